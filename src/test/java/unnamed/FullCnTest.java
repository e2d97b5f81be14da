/*
 * Checks that the full-screen canvas turns the host's negative key codes into positive ones before
 * its upper-case key hooks see them, and that number keys and those codes give game actions.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.telrivia.fullscreen.FullCn;

public class FullCnTest
{
  private static FullCn canvas( final StringBuffer keys ) throws Exception
  {
    Harness.start();
    // Each hook call is written as a letter and the code, so the order and translation of all
    // calls can be compared as one string.
    return new FullCn()
    {
      protected void paint( Graphics g ) {}
      public void KEYPRESSED( int keyCode ) { keys.append("p" + keyCode + " "); }
      public void KEYRELEASED( int keyCode ) { keys.append("r" + keyCode + " "); }
      public void KEYREPEATED( int keyCode ) { keys.append("t" + keyCode + " "); }
    };
  }

  @Test
  public void motorolaKeyCodesAreTranslatedOnPressReleaseAndRepeat() throws Exception
  {
    StringBuffer keys = new StringBuffer();
    FullCn canvas = canvas(keys);
    // The expected string shows -1 to -22 arriving negated while -7 passes unchanged and KEY_NUM5
    // arrives as its character code 53.
    int[] codes = { -1, -2, -5, -6, -20, -21, -22, -7, Canvas.KEY_NUM5 };
    for ( int i=0; i < codes.length; i++ )
      canvas.keyPressed(codes[i]);
    canvas.keyReleased(-20);
    canvas.keyRepeated(-6);
    canvas.keyRepeated(Canvas.KEY_NUM6);
    assertEquals("p1 p2 p5 p6 p20 p21 p22 p-7 p53 r20 t6 t54 ", keys.toString());
  }

  @Test
  public void numberKeysAndMotorolaCodesGiveTheGameActions() throws Exception
  {
    FullCn canvas = canvas(new StringBuffer());
    // Each row starts with the action expected and lists the keys that must give it; the last row
    // expects 0 for 21 and 22 in either sign.
    int[][] actions = {
      { Canvas.FIRE, Canvas.KEY_NUM5, 20, -20 },
      { Canvas.UP, Canvas.KEY_NUM2, 1, -1 },
      { Canvas.DOWN, Canvas.KEY_NUM8, 6, -6 },
      { Canvas.LEFT, Canvas.KEY_NUM4, 2, -2 },
      { Canvas.RIGHT, Canvas.KEY_NUM6, 5, -5 },
      { 0, 21, -21, 22, -22 } };
    for ( int i=0; i < actions.length; i++ )
      for ( int j=1; j < actions[i].length; j++ )
        assertEquals("key " + actions[i][j], actions[i][0], canvas.getGameAction(actions[i][j]));
    // -3 is not in the table, so it keeps the mapping the host gives it.
    assertEquals("the host's own codes", Canvas.LEFT, canvas.getGameAction(-3));
  }
}
