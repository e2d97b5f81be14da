/*
 * Runs one match between a HumanPlayer on side 1 and an AiPlayer on side 2, owning the current
 * Shot, both players, the score and the adaptive intensity. updateMatch is the per-tick step: it
 * updates both players and then the shot, counts rallyTimer after a fault or point and pointTimer
 * after a game, and when a pause ends calls resetRally or reports the result. ballInNet and
 * awardPoint ignore calls once pendingWinner is set, until resetRally clears it. After each point
 * adjustIntensity retunes the value the AI reads through getIntensity.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Match {
    private int width;
    private int height;
    private GameScreen controller;
    private Shot rally;
    private Player playerA;
    private Player playerB;
    /**
     * Side number of the player due to play the ball: the server's side at reset, flipped by
     * switchSide each time a shot is hit.
     */
    private int side;
    /**
     * -1 while the rally is open, the winning side after a point, or 123 after a fault.
     */
    private int pendingWinner;
    private int rallyTimer;
    private int pointTimer;
    private Player lastScorer;
    private boolean secondServe;
    /**
     * Set by a fault so the next resetRally keeps the serve position and serveCount.
     */
    private boolean serveActive;
    private boolean serverOnLeft = true;
    private String playerName;
    private int level;
    private int intensity = 3;
    /**
     * Faults in the current point; once nonzero, a serve into the net loses the point instead.
     */
    private int serveCount = 0;
    private int deuceCount;
    private CourtView screen;
    private boolean needsFullRedraw = true;
    private boolean dirty;

    public Match(GameScreen controller, CourtView screen, int w, int h, int level, String name) {
        this.controller = controller;
        this.width = w;
        this.height = h;
        this.screen = screen;
        this.playerName = name;
        this.rally = new Shot(this);
        // The caller's level is shifted down by one; e.g. 3 becomes 2 and gives intensity 5, while
        // 0 becomes -1, which the AI receives as is and which is stored as 0.
        level--;
        this.playerA = new HumanPlayer(this, 1);
        this.playerB = new AiPlayer(this, 2, level);
        if (level == -1) {
            this.intensity = 1;
        } else if (level == 0) {
            this.intensity = 2;
        } else if (level == 1) {
            this.intensity = 4;
        } else {
            this.intensity = 5;
        }
        if (level < 0) {
            level = 0;
        }
        this.level = level;
        // resetRally runs last because it calls serve on both players and showMessage on the
        // screen.
        screen.setMatch(this);
        resetRally();
    }

    public String getName() {
        return this.playerName;
    }

    public CourtView getScreen() {
        return this.screen;
    }

    public int getIntensity() {
        return this.intensity;
    }

    /**
     * The ±1 step is skipped once both sides have 3 or more points and a deuce occurred; a lead of
     * two adds 2 for A or subtracts 1 for B; clamps are 0–3, 1–4, 2–5 by level. Example: level 1,
     * intensity 4, A to 3–0 gives 5, then 7, clamped to 4.
     */
    public void adjustIntensity(boolean playerWon) {
        if (this.playerA.getGamePoints() < 3 || this.playerB.getGamePoints() < 3 || this.deuceCount < 1) {
            if (playerWon) {
                this.intensity++;
            } else {
                this.intensity--;
            }
        }
        if (this.playerA.getGamePoints() - this.playerB.getGamePoints() > 1) {
            this.intensity += 2;
        } else if (this.playerB.getGamePoints() - this.playerA.getGamePoints() > 1) {
            this.intensity--;
        }
        if (this.level == 0 && this.intensity < 0) {
            this.intensity = 0;
        }
        if (this.level == 1 && this.intensity < 1) {
            this.intensity = 1;
        }
        if (this.level == 2 && this.intensity < 2) {
            this.intensity = 2;
        }
        if (this.level == 0 && this.intensity > 3) {
            this.intensity = 3;
        }
        if (this.level == 1 && this.intensity > 4) {
            this.intensity = 4;
        }
        if (this.level == 2 && this.intensity > 5) {
            this.intensity = 5;
        }
    }

    private void resetRally() {
        // A fresh point toggles the serve position; after a fault it stays.
        if (!this.serveActive) {
            this.secondServe = !this.secondServe;
            this.serveCount = 0;
        }
        this.playerA.serve(this.serverOnLeft, !this.secondServe);
        this.playerB.serve(!this.serverOnLeft, !this.secondServe);
        if (this.serverOnLeft) {
            this.side = 1;
        } else {
            this.side = 2;
        }
        this.rally = new Shot(this);
        this.rallyTimer = -1;
        this.dirty = true;
        this.pendingWinner = -1;
        this.pointTimer = -1;
        this.serveActive = false;
        this.screen.showMessage(null, false, false);
        // Player A one point from the game (3 against fewer, or 4 against 3) gets texts[5] with 2
        // or more games, else texts[6]; the next block mirrors this for B.
        if ((this.playerA.getGamePoints() == 3 && this.playerB.getGamePoints() < 3) || (this.playerA.getGamePoints() == 4 && this.playerB.getGamePoints() == 3)) {
            if (this.playerA.getGames() >= 2) {
                this.screen.showMessage(Strings.texts[5], false, false);
            } else {
                this.screen.showMessage(Strings.texts[6], false, false);
            }
        }
        if ((this.playerA.getGamePoints() < 3 && this.playerB.getGamePoints() == 3) || (this.playerA.getGamePoints() == 3 && this.playerB.getGamePoints() == 4)) {
            if (this.playerB.getGames() >= 2) {
                this.screen.showMessage(Strings.texts[5], false, false);
            } else {
                this.screen.showMessage(Strings.texts[6], false, false);
            }
        }
    }

    public void switchSide() {
        if (this.side == 1) {
            this.side = 2;
        } else {
            this.side = 1;
        }
    }

    public int getSide() {
        return this.side;
    }

    public void markDirty() {
	    this.dirty = true;
    }

	public void paint(Graphics graphics) {
        if (this.needsFullRedraw || this.dirty) {
            this.screen.render(graphics);
            this.needsFullRedraw = false;
            this.dirty = false;
        }
		this.screen.drawFrame(graphics);
	}

    public boolean updateMatch() {
        this.playerA.update();
        this.playerB.update();
        this.rally.step();
        // A rally pause runs only while no game pause does; it ends once the counter passes 23, or
        // passes 3 when an action is consumed.
        if (this.pointTimer < 0) {
            if (this.rallyTimer > 23 || (this.controller.consumeAction() && this.rallyTimer > 3)) {
                resetRally();
            }
        }
        if (this.rallyTimer != -1) {
            this.rallyTimer++;
        }
        if (this.pointTimer >= 0) {
            this.pointTimer++;
        }
        if (this.pointTimer > 23 || (this.controller.consumeAction() && this.pointTimer > 3)) {
            // Three games win the match; otherwise the server swaps and the deuce count restarts.
            if (this.lastScorer.getGames() >= 3) {
                int winner = this.lastScorer == this.playerA ? 1 : 2;
                this.controller.recordResult(winner, this.playerA.getGames(), this.playerB.getGames());
                return true;
            }
            this.serverOnLeft = !this.serverOnLeft;
            this.deuceCount = 0;
            resetRally();
        }
        return false;
    }

    public void ballInNet() {
        if (this.pendingWinner != -1) {
            return;
        }
        // With side 1 due to play, B's ball is in the net; if B has no returns this point and no
        // fault has happened, it was a first serve and counts as a fault, otherwise A scores.
        if (getSide() == 1) {
            if (this.playerB.getBallsReturned() != 0 || this.serveCount != 0) {
                awardPoint(1, 3);
            } else {
                fault();
            }
        } else if (this.playerA.getBallsReturned() != 0 || this.serveCount != 0) {
            awardPoint(2, 3);
        } else {
            fault();
        }
    }

    public void fault() {
        // 123 only needs to differ from -1, so it blocks scoring until reset.
        this.pendingWinner = 123;
        this.rallyTimer = 0;
        this.serveCount++;
        this.serveActive = true;
        this.screen.showMessage(Strings.texts[7], false, false);
    }

    public void awardPoint(int side, int reason) {
        String winnerName;
        if (this.pendingWinner != -1) {
            return;
        }
        if (side == 1) {
            winnerName = Strings.texts[8];
        } else {
            winnerName = getName() + Strings.texts[9];
        }
        this.pendingWinner = side;
        this.rallyTimer = 0;
        Player winner;
        Player loser;
        if (side == 1) {
            winner = this.playerA;
            loser = this.playerB;
        } else {
            winner = this.playerB;
            loser = this.playerA;
        }
        boolean gameWon = false;
        winner.winPoint();
        // 4 against fewer than 3 wins; 4–4 drops both to 3; else 5 wins. E.g. 3–3 goes to 4–3,
        // then 5–3 wins the game or 4–4 returns to 3–3.
        if (winner.getGamePoints() >= 4 && loser.getGamePoints() < 3) {
            winnerName = scoreGame(side, winner);
            gameWon = true;
        } else if (winner.getGamePoints() == 4 && loser.getGamePoints() == 4) {
            this.deuceCount++;
            winner.setForty();
            loser.setForty();
        } else if (winner.getGamePoints() >= 5) {
            winnerName = scoreGame(side, winner);
            gameWon = true;
        }
        // Runs after scoreGame, so a won game is judged from 0–0.
        adjustIntensity(side == 1);
        if (winner.getGames() >= 3) {
            this.screen.showMessage(winnerName, false, false);
        } else {
            this.screen.showMessage(winnerName, !gameWon, gameWon);
        }
    }

    /**
     * Adds the game, picks the text by side and by whether the match is won, starts pointTimer and
     * clears both point counts.
     */
    private String scoreGame(int side, Player winner) {
        winner.winGame();
        String msg;
        if (side == 1) {
            if (winner.getGames() >= 3) {
                msg = Strings.texts[10];
            } else {
                msg = Strings.texts[11];
            }
        } else if (winner.getGames() >= 3) {
            msg = Strings.texts[12];
        } else {
            msg = Strings.texts[13];
        }
        this.lastScorer = winner;
        this.pointTimer = 0;
        this.playerA.resetGamePoints();
        this.playerB.resetGamePoints();
        return msg;
    }

    public GameScreen getController() {
        return this.controller;
    }

    public Shot getRally() {
        return this.rally;
    }

    public Player getPlayerA() {
        return this.playerA;
    }

    public Player getPlayerB() {
        return this.playerB;
    }
}
