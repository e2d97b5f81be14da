/*
 * Draws one frame of a sprite strip: draw clips to a width by height box at x, y and shifts the
 * whole image so the chosen frame lands in it. With mirrored set, frames run left to right;
 * otherwise they are stacked top to bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    private Image image;
    private boolean mirrored;
    private boolean isServe;
    private int width;
    private int height;
    
    public Sprite(String name, int spriteWidth, int spriteHeight, boolean mirrored)
    {
        this(name, spriteWidth, spriteHeight, mirrored, false);
    }
    
    public Sprite(String name, int spriteWidth, int spriteHeight, boolean mirrored, boolean serve)
    {
        this.width = spriteWidth;
        this.height = spriteHeight;
        this.mirrored = mirrored;
        this.isServe = serve;
        
        image = GameScreen.loadImage(name);
    }
    
    public void draw(int x, int y, int sprite, Graphics graphics)
    {
        graphics.setClip(x, y, this.width, this.height);
        if (this.mirrored) {
            // A frame index past the image width is taken from a second row. E.g. width 13, height
            // 19 on a 52-pixel-wide image, frame 5: 65 >= 52, so the image shifts 13 left and 19
            // up.
            if (isServe) {
                if (this.width * sprite >= image.getWidth()) {
                    graphics.drawImage(this.image, x - (width * sprite - image.getWidth()), y - this.height, Graphics.LEFT | Graphics.TOP);
                }
                else {
                    graphics.drawImage(this.image, x - width * sprite, y, Graphics.LEFT | Graphics.TOP);
                }
            }
            else {
                graphics.drawImage(this.image, x - width * sprite, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        else {
            graphics.drawImage(this.image, x, y - height * sprite, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * The clip starts spriteY rows below y but the image is not moved down, so only the frame's
     * rows from spriteY onward show.
     */
    public void drawAt(int x, int y, int spriteY, int sprite, Graphics graphics)
    {
        graphics.setClip(x, y + spriteY, width, height);
        if (mirrored) {
            graphics.drawImage(image, x - width * sprite, y, Graphics.LEFT | Graphics.TOP);
        }
        else {
            graphics.drawImage(image, x, y - height * sprite, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
}
