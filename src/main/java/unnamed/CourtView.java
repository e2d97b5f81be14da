/*
 * Renders the match scene each frame: a background drawn once into an off-screen buffer, then the
 * ball with its ground shadow, two player sprites, a serve meter and overlay text. render copies
 * the buffer to the screen, and drawFrame first repaints the background under each sprite
 * rectangle recorded on the previous frame, then redraws the sprites in depth order. World
 * positions from the Match become screen points through projectPoint, which writes into the shared
 * screenPos vector; callers read screenPos right after each draw to remember where the sprite
 * went. setMatch must be called before the first render, because drawFrame reads the players and
 * rally from the match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CourtView {

    /**
     * Camera parameters read only by projectPoint: cameraAngle is the tilt passed to Trig,
     * cameraDistance is added to the rotated depth, and cameraOffsetY is added to the rotated
     * height.
     */
    private int cameraAngle;
    private int cameraDistance;
    private int cameraOffsetY;
    
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    
    private Sprite ball;
    /**
     * Indexed by the player's stroke type, so that value must stay within 0..3; slot 3 reuses
     * another slot's sprite, as set in loadSprites.
     */
    private Sprite[] playerASprites = new Sprite[4];
    private Sprite[] playerBSprites = new Sprite[4];
    private Sprite serveUi;
    /**
     * Frame used on the previous frame, kept so drawClipped erases the size of the sprite that was
     * actually drawn.
     */
    private int playerAFrame = 0;
    private int playerBFrame = 0;
    
    private Match match;
    /**
     * Scratch vectors reused by every projection; screenPos holds the last projected point and is
     * read right after each call.
     */
    private Vector3 worldPos = new Vector3();
    private Vector3 screenPos = new Vector3();
    private Image buffer;
    private String message;
    /**
     * -1 means no effect; otherwise the timer counts up by 2 per frame from 0, and at 30 (15
     * frames) the effect rectangle is erased and the timer returns to -1.
     */
    private int effectTimer = -1;
    private int effectX;
    private int effectY;
    /**
     * Top-left corners where each sprite was drawn last frame, used to restore the background
     * there before the next draw.
     */
    private int ballX;
    private int ballY;
    private int ballShadowX;
    private int ballShadowY;
    private int playerAX;
    private int playerAY;
    private int playerBX;
    private int playerBY;
    /**
     * -16 means idle and is never advanced; showMessage with text sets -15, after which drawFrame
     * adds 2 per frame.
     */
    private int messageTimer = -16;
    /**
     * Select which score panel drawFrame shows under the message.
     */
    private boolean matchEnded;
    private boolean gameEnded;
    
    public CourtView(int width, int height)
    {
        this.cameraAngle = 80;
        this.cameraDistance = -46720;
        this.cameraOffsetY = 0;
        
        this.width = width;
        this.height = height;
        this.centerX = width / 2;
        this.centerY = height / 2;
        // The background is painted into this buffer once, so each frame only copies it instead of
        // reloading the image.
        this.buffer = Image.createImage(width, height);
        
        drawBackground(buffer.getGraphics());
        loadSprites();
    }
    
    public void loadSprites()
    {
        ball = new Sprite("/ball.png", 5, 5, true);
        
        playerBSprites[0] = new Sprite("/playerb_fh.png", 14, 17, true);
        playerBSprites[1] = new Sprite("/playerb_bh.png", 18, 20, true);
        // The extra true flag makes Sprite wrap frame indices that run past the image width into a
        // second row.
        playerBSprites[2] = new Sprite("/playerb_serve.png", 13, 19, true, true);
        // Slot 3 reuses slot 1's sprite for player B, while player A's slot 3 reuses slot 0.
        playerBSprites[3] = playerBSprites[1];
        
        playerASprites[0] = new Sprite("/playera_fh.png", 24, 21, true);
        playerASprites[1] = new Sprite("/playera_bh.png", 19, 23, true);
        playerASprites[2] = new Sprite("/playera_serve.png", 17, 34, true, true);
        playerASprites[3] = playerASprites[0];

        serveUi = new Sprite("/serve_ui.png", 7, 23, true);
    }
    
    public void setMatch(Match newMatch)
    {
        this.match = newMatch;
    }

    private void drawBackground(Graphics graphics)
    {
        Image sky = GameScreen.loadImage("/court_bg_0.png");
        // Screens taller than 128 pixels get the image centred; smaller ones get it at the
        // top-left corner.
        if (this.height > 128) {
            graphics.drawImage(sky, width / 2 - sky.getWidth() / 2, height / 2 - sky.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        }
        else {
            graphics.drawImage(sky, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // Dropping the reference and requesting collection lets the loaded image be freed, since
        // its pixels now live in buffer.
        sky = null;
        System.gc();
    }

    
    public void render(Graphics graphics)
    {
        // A message whose timer has gone positive is cleared before drawing; this call also resets
        // gameEnded and matchEnded to false.
        if (this.messageTimer > 0) {
            this.showMessage(null, false, false);
        }
        graphics.drawImage(this.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        drawFrame(graphics);
    }
    
    public void drawFrame(Graphics graphics)
    {
        // Repaints the background under last frame's rectangles before the sprites move.
        drawClipped(ballX, ballY, 5, 5, graphics);
        drawClipped(ballShadowX, ballShadowY, 5, 5, graphics);
        drawClipped(playerAX, playerAY, playerASprites[playerAFrame].getWidth(), playerASprites[playerAFrame].getHeight(), graphics);
        drawClipped(playerBX, playerBY, playerBSprites[playerBFrame].getWidth(), playerBSprites[playerBFrame].getHeight(), graphics);
        
        // The ball is drawn before player B when its z exceeds B's, between the players when it
        // lies in (pAz, pBz], and after A when it is at or below A's z, so later draws cover
        // earlier ones.
        int pAz = match.getPlayerA().getPosition().z;
        int pBz = match.getPlayerB().getPosition().z;
        int bZ = match.getRally().getPosition().z;
        
        if (bZ > pBz) {
            drawBall(graphics);
        }
        
        // drawPlayer leaves the sprite's top-left in screenPos, saved here for the next frame's
        // erase.
        playerBFrame = match.getPlayerB().getStrokeType();
        drawPlayer(match.getPlayerB(), playerBSprites[playerBFrame], graphics);
        playerBX = screenPos.x;
        playerBY = screenPos.y;
        
        if (bZ <= pBz && bZ > pAz) {
            drawBall(graphics);
        }
        
        playerAFrame = match.getPlayerA().getStrokeType();
        drawPlayer(match.getPlayerA(), playerASprites[playerAFrame], graphics);
        playerAX = screenPos.x;
        playerAY = screenPos.y;
        
        if (bZ <= pAz) {
            drawBall(graphics);
        }
        
        if (effectTimer >= 30) {
            drawClipped(effectX, effectY, serveUi.getWidth(), serveUi.getHeight(), graphics);
            effectTimer = -1;
        }
        if (effectTimer != -1) {
            effectTimer += 2;
        }
        
        // A 4:3 or 3:4 game-point split shows two fixed lines, other game ends show both score
        // texts, and a match end shows both games counts plus a closing line.
        if (message != null && messageTimer >= 0) {
            this.drawMessage(message, -1, 38, graphics);
            
            Player p1 = match.getPlayerA();
            Player p2 = match.getPlayerB();
            
            if (gameEnded) {
                if (p1.getGamePoints() == 4 && p2.getGamePoints() == 3) {
                    this.drawMessage(Strings.texts[0], -1, 68, graphics);
                    this.drawMessage(Strings.texts[1], -1, 83, graphics);
                }
                else if (p1.getGamePoints() == 3 && p2.getGamePoints() == 4) {
                    this.drawMessage(Strings.texts[0], -1, 68, graphics);
                    this.drawMessage(match.getName(), -1, 83, graphics);
                }
                else {
                    this.drawMessage(Strings.texts[2], 29, 68, graphics);
                    this.drawMessage(p1.getScoreText(), 81, 68, graphics);
                    this.drawMessage(match.getName(), 29, 83, graphics);
                    this.drawMessage(p2.getScoreText(), 81, 83, graphics);
                }
            }
            else if (matchEnded) {
                this.drawMessage(Strings.texts[2], 18, 68, graphics);
                this.drawMessage(p1.getGames() + Strings.texts[3], 64, 68, graphics);
                this.drawMessage(match.getName(), 18, 83, graphics);
                this.drawMessage(p2.getGames() + Strings.texts[3], 64, 83, graphics);
                this.drawMessage(Strings.texts[4], -1, 105, graphics);
            }
            // Display length in timer units: 12 after a match end, 8 after a game end, 4
            // otherwise; once exceeded the message is dropped and the match is marked dirty.
            int timeOut = 8;
            if (matchEnded) {
                timeOut = 12;
            }
            else if (!gameEnded) {
                timeOut = 4;
            }
            if (messageTimer > timeOut) {
                message = null;
                messageTimer = -16;
                match.markDirty();
            }
        }
        
        if (messageTimer >= -15) {
            messageTimer += 2;
        }
    }
    
    public boolean isMessageActive()
    {
        // True from showMessage with text until removal, including the negative lead-in before the
        // text is drawn.
        return message != null && messageTimer >= -15;
    }
    
    public void drawMessage(String message, int x, int y, Graphics graphics)
    {
        GameScreen.drawText(message, x, y, 1, graphics);
    }
    
    /**
     * Non-null text starts the timer at -15; null clears the text and parks the timer at -16. The
     * flags are stored either way.
     */
    public void showMessage(String message, boolean gameEnded, boolean matchEnded)
    {
        this.gameEnded = gameEnded;
        this.matchEnded = matchEnded;
        if (message == null) {
            this.message = null;
            messageTimer = -16;
        }
        else {
            this.message = message;
            messageTimer = -15;
        }
    }
    
    private void drawBall(Graphics graphics)
    {
        worldPos.set(match.getRally().getPosition());
        
        // Frame from depth: ((z >> 6) + 130) * 3 / 240, clamped to 0..2. E.g. z = 0 gives 390 /
        // 240 = 1, z = -8320 gives 0, z = 7680 gives 750 / 240 = 3, clamped to 2.
        int y;
        y = (worldPos.z >> 6) + 130;
        y *= 3;
        y /= 240;
        if (y < 0) {
            y = 0;
        }
        if (y > 2) {
            y = 2;
        }
        // The shadow frame adds one step per 1500 of height, capped at 2, and is drawn from frames
        // 3..5.
        int sprite = y + worldPos.y / 1500;
        if (sprite > 2) {
            sprite = 2;
        }
        
        // Projecting with y set to 0 places the shadow on the ground below the ball.
        worldPos.y = 0;
        projectPoint(worldPos, screenPos);
        ballShadowX = screenPos.x - 3;
        ballShadowY = screenPos.y - 3;
        
        // The shadow is skipped when its screen row falls in 51..60.
        if (screenPos.y < 51 || screenPos.y > 60) {
            this.ball.draw(ballShadowX, ballShadowY, 3 + sprite, graphics);
        }
        
        // Reloaded because y was zeroed for the shadow; subtracting 3 roughly centres the 5x5
        // frame.
        worldPos.set(match.getRally().getPosition());
        projectPoint(worldPos, this.screenPos);
        ballX = screenPos.x - 3;
        ballY = screenPos.y - 3;
        ball.draw(ballX, ballY, y, graphics);
    }
    
    private void drawPlayer(Player player, Sprite sprite, Graphics graphics)
    {
        // The position projects to the player's feet; subtracting half the width and the full
        // height stands the sprite on that point.
        worldPos.set(player.getPosition());
        projectPoint(worldPos, screenPos);
        
        screenPos.x -= sprite.getWidth() / 2;
        screenPos.y -= sprite.getHeight();
        sprite.draw(screenPos.x, screenPos.y, player.getAnimationFrame(), graphics);
        
        // In state 2 serveUi frame 1 is drawn in full, then frame 0 clipped from size rows down.
        // With height 23 and strength 50, size = 23 - 1150 / 100 = 12; strength 0 gives 23,
        // leaving frame 0 outside the meter.
        if (player.getState() == 2) {
            int swingStrength = player.getSwingStrength();

            if (swingStrength < 0) {
                swingStrength = 0;
            }
            int x = screenPos.x + 24;
            int y = screenPos.y - 1;
            serveUi.draw(x, y, 1, graphics);
            int size = serveUi.getHeight() - swingStrength * serveUi.getHeight() / 100;
            serveUi.drawAt(x, y, size, 0, graphics);
        }
        else if (player.consumePendingEvent()) {
            int x = screenPos.x;
            int y = screenPos.y;

            if (player instanceof HumanPlayer) {
                x += 20;
                y += 12;
            }
            else {
                x += 21;
                y -= 2;
            }
            this.effectTimer = 0;
            this.effectX = x;
            this.effectY = y;
        }
    }
    
    /**
     * The clip stays set afterwards, so later draws are limited to it until reset.
     */
    private void drawClipped(int x, int y, int width, int height, Graphics graphics)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * E.g. src (6400, 0, 0): rotation leaves y = z = 0, z becomes -46720 and then -730 after >> 6,
     * x becomes 100, and output.x = -51200 / -730 + centerX = 70 + centerX.
     */
    private void projectPoint(Vector3 src, Vector3 output)
    {
        //just prepare some variables
        int tmp1 = 0;
        int tmp2 = 0;
        
        //get our data
        int x = src.x;
        int y = src.y;
        int z = src.z;
        
        //we start with the angle. We rotate around the horizontal axis
        tmp1 = y * Trig.cos(cameraAngle) - z * Trig.sin(cameraAngle);
        tmp2 = y * Trig.sin(cameraAngle) + z * Trig.cos(cameraAngle);
        
        //the rotated values are divided by 32768 to undo the fixed-point scale of the trig values
        y = tmp1 >> 15;
        z = tmp2 >> 15;
        
        //translate on the z axis
        z = z + this.cameraDistance;
        
        //translate on the y axis
        y = y + this.cameraOffsetY;
        
        x = x >> 6;
        y = y >> 6;
        z = z >> 6;
        
        //apply the perspective -- output.x and output.y are the screenspace coordinates
        if (z != 0) {
            output.x = (-x << 9) / z + this.centerX;
            output.y = (-y << 9) / z + this.centerY;
        }
    }
}
