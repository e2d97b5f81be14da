package unnamed;

import javax.microedition.lcdui.Graphics;

public class Fade
{

  /**
   * Height of each band in lines; drawStep reports the screen covered once step reaches it.
   */
  private static final int STEPS = 16;

  // 0: not started, 1: running
  public int mode;

  private int width;
  private int height;
  private int speed;
  private int colour;
  private int step;

  public Fade( int width, int height, int speed, int colour )
  {
    this.width = width;
    this.height = height;
    this.speed = speed;
    this.colour = colour;
  }

  // Paints the next step of the screen going over to the colour; false once it is covered
  public boolean drawStep( Graphics g )
  {
    if ( mode == 0 )
      return false;

    // Step grows before painting, so the first call already paints speed lines. With a speed of 0
    // it never reaches STEPS.
    step += speed;

    // Bands of the colour that grow by speed lines each step until they meet
    g.setColor(colour);
    for ( int y=0; y < height; y += STEPS )
      g.fillRect(0, y, width, step);

    // With speed 1 the sixteenth call paints full bands and returns false.
    return step < STEPS;
  }

}
