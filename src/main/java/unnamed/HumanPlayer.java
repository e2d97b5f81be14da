/*
 * Turns controller input into movement and shots for the player it controls. update reads keys by
 * state: state 0 moves the player and builds or drains power, state 1 latches the directions
 * pressed, state 2 starts the serve cycle on a fresh fire press. When the ball is returned,
 * onBallReturned combines live or latched directions, match intensity and stored power into an aim
 * point and a hitTowards mode.
 */
package unnamed;

public class HumanPlayer extends Player {

    /**
     * Grows by moveSpeed per update while down is held and falls by twice that otherwise, so it
     * can go negative.
     */
    private int power;
    private boolean swingUp;
    private boolean swingDown;
    private boolean swingLeft;
    private boolean swingRight;
    private boolean fireHeld;
    
    public HumanPlayer(Match match, int playerIndex)
    {
        super(match, playerIndex);
        moveSpeed = 200;
        defensive = false;
    }
    
    public void serve(boolean serve, boolean firstServe)
    {
        super.serve(serve, firstServe);
        // Remembers whether fire was already down when the serve began, so that press cannot
        // launch the serve.
        fireHeld = match.getController().firePressed;
    }
    
    public void update()
    {
        super.update();
        
        if (state == 0) {
            
            //move
            if (match.getController().leftPressed) {
                position.x = position.x - moveSpeed;
            }
            else if (match.getController().rightPressed){
                position.x = position.x + moveSpeed;
            }
            
            // Depth movement and power change are frozen while player B is in state 2 or 3.
            if (match.getPlayerB().getState() != 2 && match.getPlayerB().getState() != 3) {
                if (match.getController().upPressed) {
                    position.z = position.z + this.moveSpeed;
                    // Forward movement is capped at z = -1280.
                    if (position.z > -1280) {
                        position.z = -1280;
                    }
                }
                else if (match.getController().downPressed) {
                    position.z = position.z - moveSpeed;
                }
                
                //power builds up while down is held
                if (match.getController().downPressed) {
                    // A fresh hold starts from 0 even after a long drain.
                    if (power < 0) {
                        power = 0;
                    }
                    this.power = this.power + moveSpeed;
                }
                else {
                    this.power = power - moveSpeed * 2;
                }
            }
            
            // Cleared here so only directions pressed after leaving state 0 are latched.
            this.swingDown = false;
            this.swingUp = false;
            this.swingRight = false;
            this.swingLeft = false;
        }
        else if (state == 1) {
            if (match.getController().leftPressed) {
                this.swingLeft = true;
            }
            if (match.getController().rightPressed) {
                this.swingRight = true;
            }
            if (match.getController().upPressed) {
                this.swingUp = true;
            }
            if (match.getController().downPressed) {
                this.swingDown = true;
            }
        }
        else if (state == 2) {
            // Waits for fire to be released; a new press then sets cycle to 0 if it is -1 and no
            // message is active.
            if (fireHeld) {
                if (!match.getController().firePressed) {
                    fireHeld = false;
                }
            }
            else if (match.getController().firePressed) {
                if (cycle == -1 && !match.getScreen().isMessageActive()) {
                    cycle = 0;
                }
            }
        }
    }
    
    protected void adjustTarget(Vector3 target)
    {
        // When nextRandom is even, a held left or right shifts the target 2240 units that way;
        // holding both cancels.
        if (GameScreen.nextRandom() % 2 == 0) {
            if (match.getController().leftPressed) {
                target.x = target.x - 2240;
            }
            if (match.getController().rightPressed) {
                target.x = target.x + 2240;
            }
        }
    }
    
    protected void onBallReturned(Vector3 ballPosition, Vector3 ballVelocity)
    {
        super.onBallReturned(ballPosition, ballVelocity);
        
        // Keys held at contact win over latched ones; among latched keys left beats right and up
        // beats down.
        boolean left = false;
        boolean right = false;
        if (match.getController().leftPressed || match.getController().rightPressed) {
            left = match.getController().leftPressed;
            right = match.getController().rightPressed;
        }
        else {
            left = swingLeft;
            if (!left) {
                right = swingRight;
            }
        }
        
        boolean up = false;
        boolean down = false;
        if (match.getController().upPressed || match.getController().downPressed) {
            up = match.getController().upPressed;
            down = match.getController().downPressed;
        }
        else {
            up = swingUp;
            if (!up) {
                down = swingDown;
            }
        }
        
        // 960 normally, 128 when aiming up or intensity is at most 3, giving aim.x of ±3200 or
        // ±4032; with no side key aim.x follows the ball.
        int amplitude = 960;
        if (up || match.getIntensity() <= 3) {
            amplitude = 128;
        }
        
        if (left) {
            aim.x = -(4160 - amplitude);
        }
        else {
            if (right) {
                aim.x = 4160 - amplitude;
            }
            else {
                aim.x = ballPosition.x;
            }
        }
        
        if (down) {
            aim.z = 3520;
        }
        else {
            aim.z = 8256;
        }
        
        // Power >> 6 above 50 needs at least 3264, i.e. 17 straight updates of down at 200 (3400
        // >> 6 = 53); that forces aim (0, 5440) and mode 2. Otherwise mode 5 when the ball is
        // within 1920 of z = 0, else mode 1.
        if (power >> 6 > 50) {
            aim.x = 0;
            aim.z = 5440;
            hitTowards(ballPosition, aim, ballVelocity, 2);
        }
        else if ((Math.abs(ballPosition.z) >> 6) < 30) {
            hitTowards(ballPosition, aim, ballVelocity, 5);
        }
        else {
            hitTowards(ballPosition, aim, ballVelocity, 1);
        }
    }
    
    /**
     * True whenever fire is not held.
     */
    public boolean wantsToSwing()
    {
        return !match.getController().firePressed;
    }
}
