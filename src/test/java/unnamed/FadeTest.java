/*
 * Checks the fade on a real image in the emulator: a fade never started ends at its first step,
 * and a started one needs a bounded number of steps and leaves every pixel in its colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FadeTest
{
  @Test
  public void aRunningFadeCoversTheScreenInBoundedStepsAndOneNotStartedEndsAtOnce() throws Exception
  {
    Harness.start();
    Image image = Image.createImage(176, 205);
    Graphics g = image.getGraphics();

    assertFalse(new Fade(176, 205, 0, 0).drawStep(g));

    Fade fade = new Fade(176, 205, 1, 0xFF0000);
    fade.mode = 1;
    // At speed 1 the 16th call makes step 16 and returns false, so steps reaches 16 at most; the
    // bands then cover 16 rows each from every multiple of 16, which reaches row 204.
    int steps = 1;
    while ( fade.drawStep(g) )
      assertTrue("bounded", ++steps <= 16);

    int[] rgb = new int[176*205];
    image.getRGB(rgb, 0, 176, 0, 0, 176, 205);
    for ( int i=0; i < rgb.length; i++ )
      assertEquals(0xFF0000, rgb[i] & 0xFFFFFF);
  }
}
