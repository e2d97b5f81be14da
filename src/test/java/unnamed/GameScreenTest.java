/*
 * Checks that the stored result against an opponent only changes when a match does better: a win
 * over any loss, a wider win over a narrower one, a narrower loss over a wider one.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameScreenTest
{
  /** A match against the first opponent, begun as startMatch begins it, ends with these games. */
  private static String keep( GameScreen screen, int won, int lost ) throws Exception
  {
    // Putting roundResult back to -1 makes each call count as the first result of a new match; the
    // direct call near the end skips this and is ignored.
    Field roundResult = GameScreen.class.getDeclaredField("roundResult");
    roundResult.setAccessible(true);
    roundResult.setInt(screen, -1);
    // The first argument is 1 when the player won more games and 2 otherwise.
    screen.recordResult(won > lost ? 1 : 2, won, lost);
    return screen.settings.getResult(0, 1) + "-" + screen.settings.getResult(0, 2);
  }

  @Test
  public void theBestResultAgainstAnOpponentIsKept() throws Exception
  {
    Harness.start();
    GameScreen screen = new GameScreen(Harness.midlet);
    // The stored results persist, so they are read first and written back in the finally block.
    int won = screen.settings.getResult(0, 1), lost = screen.settings.getResult(0, 2);
    try
    {
      // Zeroing the result first means the 1-3 loss is always kept.
      screen.settings.setResult(0, 0, 0);
      assertEquals("1-3", keep(screen, 1, 3));
      assertEquals("a worse loss", "1-3", keep(screen, 0, 3));
      assertEquals("2-3", keep(screen, 2, 3));
      assertEquals("a win beats a loss", "3-2", keep(screen, 3, 2));
      assertEquals("a wider win", "3-0", keep(screen, 3, 0));
      assertEquals("a narrower win", "3-0", keep(screen, 3, 1));
      assertEquals("a loss after a win", "3-0", keep(screen, 2, 3));

      screen.recordResult(2, 0, 3);
      assertEquals("only the first result of a match", "3-0", screen.settings.getResult(0, 1) + "-" + screen.settings.getResult(0, 2));
    }
    finally
    {
      screen.settings.setResult(0, won, lost);
    }
  }
}
