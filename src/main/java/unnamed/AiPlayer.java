/*
 * Computer-controlled opponent layered on the Player state machine. The constructor maps the level
 * to a move speed and a clamped difficulty, and serve may shift the start position. update runs
 * the base tick first, then walks toward a predicted ball point while idle and starts the serve
 * meter while waiting to serve; wantsToSwing then times the serve. onBallReturned picks aim and
 * hit mode from the match intensity and player A's position and swing before calling hitTowards,
 * and leaves retreating, canAttack and minZ set for later ticks.
 */
package unnamed;

public class AiPlayer extends Player {
    /**
     * Idle movement goal; an x of -1 is the marker for standing still this tick.
     */
    private Vector3 target = new Vector3();
    private boolean retreating;
    /**
     * Allows one reply to a strong swing by player A; serve grants it only to the receiving side
     * and onBallReturned spends it.
     */
    private boolean canAttack;
    private int minZ = 5546;
    private int difficulty;
    private boolean useLob;

    /**
     * Level -1, 0, 1 and anything higher give speeds 100, 120, 130 and 140; difficulty is the
     * level with -1 raised to 0.
     */
    public AiPlayer(Match match, int side, int level) {
        super(match, side);
        if (level == -1) {
            this.moveSpeed = 100;
        } else if (level == 0) {
            this.moveSpeed = 120;
        } else if (level == 1) {
            this.moveSpeed = 130;
        } else {
            this.moveSpeed = 140;
        }
        if (level < 0) {
            level = 0;
        }
        this.difficulty = level;
    }

    protected int getMaxVerticalGap() {
        return 2560;
    }

    public void serve(boolean ready, boolean flipped) {
        super.serve(ready, flipped);
        this.retreating = ready;
        // Intensity 0 always shifts the player 1350 to a random side and intensity 5 never does;
        // other intensities shift only when the random value modulo intensity + 1 is 0.
        if ((this.match.getIntensity() == 0 || GameScreen.nextRandom() % (this.match.getIntensity() + 1) == 0) && this.match.getIntensity() != 5) {
            if (GameScreen.nextRandom() % 2 == 0) {
                this.position.x += 1350;
            } else {
                this.position.x -= 1350;
            }
        }
        this.canAttack = !ready;
    }

    public void update() {
        super.update();
        Shot shot = this.match.getRally();
        Vector3 vel = shot.getVelocity();
        Vector3 ball = shot.getPosition();
        if (this.state == 0) {
            if (vel.z > 0) {
                if (ball.z > this.position.z + 3200) {
                    this.target.x = -1;
                } else if (Math.abs(ball.z - this.position.z) > 1280) {
                    this.target.x = ball.x + vel.x * 15;
                    this.target.z = ball.z + vel.z * 15;
                } else {
                    this.target.x = ball.x;
                    this.target.z = this.position.z;
                }
            } else if (this.retreating) {
                this.target.x = 0;
                this.target.z = 4160;
            } else {
                this.target.x = -1;
            }
            // Each axis moves in fixed moveSpeed steps, so the player settles within one step of
            // the target; minZ blocks steps toward smaller z.
            if (this.target.x != -1) {
                if (this.position.x > this.target.x) {
                    this.position.x -= this.moveSpeed;
                }
                if (this.position.x < this.target.x) {
                    this.position.x += this.moveSpeed;
                }
                if (this.position.z > this.target.z && this.position.z > this.minZ) {
                    this.position.z -= this.moveSpeed;
                }
                if (this.position.z < this.target.z) {
                    this.position.z += this.moveSpeed;
                }
            }
        } else if (this.state == 2 && this.cycle == -1 && !this.match.getScreen().isMessageActive()) {
            this.cycle = 0;
            this.useLob = GameScreen.nextRandom() % (7 + this.match.getIntensity()) == 0;
        }
    }

    /**
     * A lob swings once strength exceeds 20; a normal serve needs strength above 35 + 4 ×
     * difficulty (43 at difficulty 2) and also a 0 from the random value modulo 5 on that tick.
     */
    public boolean wantsToSwing() {
        if (this.useLob) {
            if (getSwingStrength() <= 10 || getSwingStrength() <= 20) {
                return false;
            }
            return true;
        } else if (getSwingStrength() <= 35 + (this.difficulty * 4) || GameScreen.nextRandom() % 5 != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Mode 1 is the default; the branches below may switch to 2 or 3, which select other
     * trajectories in hitTowards.
     */
    protected void onBallReturned(Vector3 ball, Vector3 vel) {
        super.onBallReturned(ball, vel);
        int intensity = this.match.getIntensity();
        if (intensity >= 4) {
            if (GameScreen.nextRandom() % 3 != 0) {
                if (this.match.getPlayerA().getPosition().x > 0) {
                    this.aim.x = -2880;
                } else {
                    this.aim.x = 2880;
                }
            } else {
                this.aim.x = ((GameScreen.nextRandom() % 100) - 50) << 6;
            }
        } else {
            this.aim.x = ((GameScreen.nextRandom() % 100) - 50) << 6;
            // Long rallies go wide to the ball's side: at intensity 2 this needs 7 returns and
            // |ball.x| above 2080.
            if (intensity <= 3 && this.ballsReturned >= 3 + (intensity * 2) && Math.abs(ball.x) > 2080) {
                if (ball.x > 0) {
                    this.aim.x = 5660;
                } else {
                    this.aim.x = -5660;
                }
            }
        }
        this.aim.z = -7680;
        int method = 1;
        if (intensity == 4) {
            if (GameScreen.nextRandom() % 4 == 0 && Math.abs(this.aim.x) < 2752) {
                method = 3;
            }
        } else if (intensity == 5 && GameScreen.nextRandom() % 4 == 0) {
            method = 3;
        }
        // One-time reply to player A swinging at strength 80 or more.
        if (this.match.getPlayerA().getSwingStrength() >= 80 && this.canAttack) {
            if (GameScreen.nextRandom() % (2 + this.difficulty) == 0 && intensity < 2) {
                if (GameScreen.nextRandom() % 3 == 0) {
                    if (GameScreen.nextRandom() % 2 == 0) {
                        this.aim.x = 10320;
                    } else {
                        this.aim.x = -10320;
                    }
                }
                method = 2;
            } else if (intensity <= 3) {
                this.aim.x = 0;
                method = 2;
            } else if (GameScreen.nextRandom() % 3 == 0 && intensity != 5) {
                this.aim.x = ball.x;
            }
            this.canAttack = false;
        } else if (intensity >= 4 && GameScreen.nextRandom() % (10 - intensity) == 0) {
            this.aim.z += 5120;
            if (ball.x < 0) {
                this.aim.x = 2773;
            } else {
                this.aim.x = -2773;
            }
            method = 1;
        }
        // Player A with |z| below 40 << 6 = 2560 draws a deep mode-2 ball; at difficulty 2 the
        // modulo is 1, so outside intensity 5 this always fires.
        if (Math.abs(this.match.getPlayerA().getPosition().z) >> 6 < 40 && ((intensity == 5 && GameScreen.nextRandom() % 3 != 0) || (GameScreen.nextRandom() % (3 - this.difficulty) == 0 && intensity != 5))) {
            this.aim.z = -7680;
            method = 2;
        }
        hitTowards(ball, this.aim, vel, method);
        if (intensity > 2) {
            if (intensity == 5) {
                this.retreating = true;
            } else {
                this.retreating = GameScreen.nextRandom() % (intensity + 1) != 0;
            }
        } else {
            this.retreating = false;
        }
        if (this.ballsReturned > 3 + intensity && GameScreen.nextRandom() % 2 == 0) {
            this.retreating = false;
        }
        this.minZ = 5546;
    }

    protected void adjustTarget(Vector3 aim) {
        // Jitters the serve aim 1920 sideways, and only while this player has fewer than 3 game
        // points.
        if (GameScreen.nextRandom() % (8 - this.match.getIntensity()) == 0 && getGamePoints() < 3) {
            if (GameScreen.nextRandom() % 2 == 0) {
                aim.x -= 1920;
            } else {
                aim.x += 1920;
            }
        }
    }
}
