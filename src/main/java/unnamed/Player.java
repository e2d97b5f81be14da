/*
 * Shared court-player logic: score counters, a position and a per-tick state machine. State 0
 * waits or watches for a ball heading its way, 1 swings at an incoming ball, 2 waits to serve with
 * the ball parked off court, and 3 tosses and hits the serve. update mutates the rally Shot's
 * position and velocity vectors in place, and hitTowards sets the outgoing velocity, resets the
 * shot and hands play to the other side through switchSide. Subclasses supply wantsToSwing and may
 * override onBallReturned, adjustTarget and getMaxVerticalGap, while getStrokeType and
 * getAnimationFrame turn the state into a stroke kind and a frame index.
 */
package unnamed;

public abstract class Player {
    protected Match match;
    protected Vector3 aim = new Vector3();
    protected Vector3 position = new Vector3();
    protected int moveSpeed = 200;
    protected int state = 0;
    protected int stateTicks = 100;
    /**
     * Serve-meter phase: -1 until started, +2 per tick while waiting to serve, wrapped past 80 by
     * getSwingStrength.
     */
    protected int cycle;
    /**
     * A new return is taken only after more than 10 ticks.
     */
    protected int ticksSinceHit;
    public int reserve = 0;
    protected boolean defensive = true;
    /**
     * Selects one of the two swings from the ball's side of the player, inverted for side 2.
     */
    protected boolean reversed;
    /**
     * Set when the ball passes out of reach during a swing; it blocks further hits and swings
     * until the ball belongs to the other side again.
     */
    protected boolean hitPending;
    protected boolean flipped;
    protected boolean pendingEvent;
    /**
     * 3 prints as "40"; awardPoint drops a 4–4 score back to 3–3.
     */
    protected int gamePoints;
    protected int games;
    protected int ballsReturned;
    private int interceptPoint;
    private int stepMode;
    protected int side;

    public Player(Match match, int side) {
        this.match = match;
        this.side = side;
    }

    public int getBallsReturned() {
        return this.ballsReturned;
    }

    public void resetGamePoints() {
        this.gamePoints = 0;
    }

    public void winGame() {
        this.games++;
    }

    public int getGames() {
        return this.games;
    }

    public void winPoint() {
        this.gamePoints += 1;
    }

    public void setForty() {
        this.gamePoints = 3;
    }

    public int getGamePoints() {
        return this.gamePoints;
    }

    public int getState() {
        return this.state;
    }

    private void setState(int newState) {
        this.state = newState;
    }

    public String getScoreText() {
        switch (this.gamePoints) {
            case 0:
                return "0";
            case 1:
                return "15";
            case 2:
                return "30";
            case 3:
                return "40";
            case 4:
                return "45";
            default:
                return "";
        }
    }

    /**
     * The server starts in state 2 at x ±2080, the receiver in state 0 at the opposite x, both at
     * z ±8320 by side.
     */
    public void serve(boolean ready, boolean flipped) {
        this.flipped = flipped;
        this.ballsReturned = 0;
        this.position.x = 0;
        this.position.y = 0;
        if (this.side == 1) {
            this.position.z = -8320;
        } else {
            this.position.z = 8320;
        }
        this.ticksSinceHit = 0;
        this.cycle = -1;
        if (ready) {
            if (flipped) {
                this.position.x = -2080;
            } else {
                this.position.x = 2080;
            }
            setState(2);
        } else {
            if (flipped) {
                this.position.x = 2080;
            } else {
                this.position.x = -2080;
            }
            setState(0);
        }
    }

    protected int getMaxVerticalGap() {
        return 2560;
    }

    public void update() {
        Shot shot = this.match.getRally();
        Vector3 vel = shot.getVelocity();
        Vector3 ball = shot.getPosition();
        if (this.state == 0) {
            if (this.match.getSide() == this.side) {
                this.aim.x = ball.x + vel.x * 12;
                this.aim.z = ball.z + vel.z * 12;
                // A swing starts when the ball is within 15 ticks of z travel, below 2240 now or
                // in 15 ticks, closer in x than getMaxVerticalGap, moving toward this player, and
                // no pass is pending.
                if (Math.abs(this.position.z - ball.z) < Math.abs(vel.z * 15) && ((ball.y + vel.y * 15 < 2240 || ball.y < 2240) && !this.hitPending && Math.abs(this.position.x - ball.x) < getMaxVerticalGap() && ((this.side == 1 && vel.z < 0) || (this.side == 2 && vel.z > 0)))) {
                    this.stateTicks = 0;
                    this.reversed = this.position.x < ball.x + vel.x * 15;
                    if (this.side == 2) {
                        this.reversed = !this.reversed;
                    }
                    this.hitPending = false;
                    setState(1);
                    // Predicted x 1000 gives 1400 for side 1 when not reversed, 200 for side 2
                    // when not reversed.
                    this.interceptPoint = ball.x + vel.x * 15;
                    int offset = 800;
                    if (this.reversed) {
                        if (this.side == 1) {
                            this.interceptPoint -= offset;
                        } else {
                            this.interceptPoint += offset;
                        }
                    } else if (this.side == 2) {
                        this.interceptPoint -= offset;
                    } else {
                        this.interceptPoint += offset / 2;
                    }
                }
            } else {
                this.hitPending = false;
            }
        } else if (this.state == 1) {
            if ((this.side == 1 && ball.z <= this.position.z) || (this.side == 2 && ball.z >= this.position.z)) {
                // Reach 20 and height 35 scale to a 1280 radius and 2240 height; AiPlayer's
                // onBallReturned is what calls hitTowards.
                if (isBallReachable(ball, 20, 35) && !this.hitPending && this.ticksSinceHit > 10) {
                    this.hitPending = false;
                    if (!this.defensive) {
                        vel.x = 0;
                        if (this.side == 1) {
                            vel.z = 290;
                        } else {
                            vel.z = -290;
                        }
                        vel.y = 150;
                        if (this.side == 1 && this.reversed) {
                            ball.z += 1000;
                        }
                    } else {
                        this.ticksSinceHit = 0;
                        onBallReturned(ball, vel);
                    }
                } else if (!this.hitPending) {
                    this.hitPending = true;
                }
            } else {
                // Slide a tenth of the gap each tick, capped at 150: a gap of 900 gives 90, 2000
                // gives 150.
                int step = (this.interceptPoint - this.position.x) / 10;
                if (step > 150) {
                    step = 150;
                }
                if (step < -150) {
                    step = -150;
                }
                this.position.x += step;
            }
            // A swing lasts 20 ticks before the player returns to state 0.
            if (this.stateTicks == 20) {
                if (!this.defensive && !this.hitPending && this.ticksSinceHit > 10) {
                    onBallReturned(ball, vel);
                    this.ticksSinceHit = 0;
                }
                setState(0);
            }
            this.stateTicks++;
        } else if (this.state == 2) {
            ball.x = -64000;
            ball.y = 64000;
            ball.z = 0;
            vel.y = 0;
            if (this.cycle >= 0) {
                if (wantsToSwing()) {
                    setState(3);
                    this.stateTicks = 0;
                    this.pendingEvent = true;
                }
                this.cycle += 2;
            }
        } else if (this.state == 3) {
            // Tick 16 tosses the ball up beside the player, tick 30 hits it through planShot, and
            // after tick 38 the player goes idle.
            if (this.stateTicks == 16) {
                ball.x = this.position.x + 128;
                ball.z = this.position.z;
                ball.y = 2496;
                vel.x = 30;
                vel.z = 0;
                vel.y = 140;
            }
            if (this.stateTicks == 30) {
                planShot(ball, vel);
            }
            if (this.stateTicks > 38) {
                setState(0);
            }
            this.stateTicks++;
        }
        this.ticksSinceHit++;
    }

    public boolean consumePendingEvent() {
        if (this.pendingEvent) {
            this.pendingEvent = false;
            return true;
        }
        return false;
    }

    /**
     * Triangle wave over 0–80 peaking at cycle 40, then squared: cycle 20 or 60 gives 50 and then
     * 25, cycle 40 gives 100. Every call also wraps cycle.
     */
    public int getSwingStrength() {
        if (this.cycle > 80) {
            this.cycle = 0;
        }
        int value = 0;
        if (this.cycle <= 40) {
            value = (this.cycle * 100) / 40;
        } else {
            value = ((40 - (this.cycle - 40)) * 100) / 40;
        }
        return (value * value) / 100;
    }

    protected boolean isBallReachable(Vector3 ball, int reach, int height) {
        // coordinates carry 6 fractional bits
        if (ball.y > height << 6) {
            return false;
        }
        return this.position.distanceSquared(ball) < (reach << 6) * (reach << 6);
    }

    /**
     * Aims the serve at x ±2773 by flipped and z ±7360 into the other half, lets the subclass
     * jitter it, and hits with mode 4.
     */
    protected void planShot(Vector3 ball, Vector3 vel) {
        if (this.flipped) {
            this.aim.x = 2773;
        } else {
            this.aim.x = -2773;
        }
        this.aim.y = 0;
        if (this.side == 1) {
            this.aim.z = 7360;
        } else {
            this.aim.z = -7360;
        }
        adjustTarget(this.aim);
        hitTowards(ball, this.aim, vel, 4);
    }

    protected void adjustTarget(Vector3 aim) {
    }

    protected void onBallReturned(Vector3 ball, Vector3 vel) {
        this.ballsReturned++;
    }

    /**
     * Each axis gets the gap to the target divided by the mode's divisor, plus an upward term.
     * Mode 4 depends on strength: 100 gives divisor 21 and lift 80, 0 gives 33 and 100. Modes 3
     * and 5 also overwrite from.y; any other mode, including 2, uses 42 and 350.
     */
    protected void hitTowards(Vector3 from, Vector3 to, Vector3 out, int mode) {
        int divisor;
        if (this.match.getRally().getBounceCount() >= 2) {
            return;
        }
        this.stepMode = mode;
        if (mode == 1) {
            divisor = 30;
            out.x = (to.x - from.x) / divisor;
            out.z = (to.z - from.z) / divisor;
            out.y = (to.y - from.y) / divisor;
            out.y += 250 - (from.y / 40);
        } else if (mode == 4) {
            divisor = 33 - (getSwingStrength() / 8);
            out.x = (to.x - from.x) / divisor;
            out.z = (to.z - from.z) / divisor;
            out.y = (to.y - from.y) / divisor;
            out.y += 100 - (getSwingStrength() / 5);
        } else if (mode == 3) {
            out.x = (to.x - from.x) / 29;
            out.z = (to.z - from.z) / 29;
            out.y = (to.y - from.y) / 29;
            from.y = 250;
            out.y += 240;
        } else if (mode == 5) {
            out.x = (to.x - from.x) / 20;
            out.z = (to.z - from.z) / 20;
            out.y = (to.y - from.y) / 20;
            out.y = 0;
            from.y = 1280;
        } else {
            out.x = (to.x - from.x) / 42;
            out.z = (to.z - from.z) / 42;
            out.y = (to.y - from.y) / 42;
            out.y += 350;
        }
        this.match.getRally().reset();
        this.match.switchSide();
    }

    public abstract boolean wantsToSwing();

    public int getStrokeType() {
        // 3 while idle or waiting to serve, 2 during the serve, 0 or 1 for the two swings.
        if (this.state == 0 || this.state == 2) {
            return 3;
        }
        if (this.state == 1) {
            if (this.reversed) {
                return 0;
            }
            return 1;
        } else if (this.state == 3) {
            return 2;
        } else {
            return 0;
        }
    }

    public Vector3 getPosition() {
        return this.position;
    }

    /**
     * Serve frames are stateTicks / 2 capped at 18; swing frames spread 20 ticks over 10 or 11
     * frames (13 for side 2 reversed), clamped to 0..maxFrame-1; e.g. side 1 not reversed at tick
     * 10 gives 550 / 100 = 5, minus 1 = 4.
     */
    public int getAnimationFrame() {
        int maxFrame = 0;
        if (this.state == 0) {
            return 0;
        }
        if (this.state == 3) {
            int returnVal = this.stateTicks / 2;
            if (returnVal >= 19) {
                returnVal = 18;
            }
            return returnVal;
        } else if (this.state == 2) {
            return 0;
        } else {
            if (this.reversed) {
                maxFrame = 10;
            } else {
                maxFrame = 11;
            }
            if (this.side == 2 && this.reversed) {
                maxFrame += 3;
            }
            int frame = 0;
            if (this.side == 1 && this.reversed) {
                frame = (((this.stateTicks * 100) / 20) * (maxFrame + 2)) / 100;
                frame -= 2;
            } else if (this.side == 1 && !this.reversed) {
                frame = (((this.stateTicks * 100) / 20) * maxFrame) / 100;
                frame--;
            } else {
                frame = (((this.stateTicks * 100) / 20) * (maxFrame + 1)) / 100;
            }
            if (this.side == 1 && this.reversed) {
                frame--;
            }
            if (frame < 0) {
                frame = 0;
            }
            if (frame >= maxFrame) {
                frame = maxFrame - 1;
            }
            return frame;
        }
    }
}
