/*
 * Checks where a landing ball sends the point: out of the court to the receiver's opponent, and a
 * second bounce in the court to the hitter.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShotTest
{
  /** The player's shot reaches the computer's side and comes down at x. */
  private static void landAt( Match match, int x )
  {
    // The ball is put on the computer's side, low and falling, so one step brings it down at x.
    Shot ball = match.getRally();
    ball.getPosition().x = x;
    ball.getPosition().z = 4000;
    ball.getPosition().y = 10;
    ball.getVelocity().y = -50;
    ball.step();
  }

  @Test
  public void aBallOutLosesTheHittersPointAndASecondBounceTheReceivers() throws Exception
  {
    Match out = Harness.newMatch();
    out.switchSide();
    // At x 6000 the player's shot is out and the computer gains the point.
    landAt(out, 6000);
    assertEquals(1, out.getPlayerB().getGamePoints());
    assertEquals(0, out.getPlayerA().getGamePoints());

    Match in = Harness.newMatch();
    in.switchSide();
    // At x 0 the first bounce is in and gives no point; the second gives the point to the player.
    landAt(in, 0);
    assertEquals("one bounce in the court", 0, in.getPlayerA().getGamePoints() + in.getPlayerB().getGamePoints());
    landAt(in, 0);
    assertEquals(1, in.getPlayerA().getGamePoints());
    assertEquals(0, in.getPlayerB().getGamePoints());
  }
}
