/*
 * Checks the scoring of a Match built by Harness against the first opponent, calling awardPoint
 * and updateMatch directly instead of playing rallies. After each point the helpers keep calling
 * updateMatch until pendingWinner is back to -1, the sign that the next serve is ready, and report
 * whether the match has ended.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest
{
  private static Object message( Match match ) throws Exception
  {
    return Harness.get(match.getScreen(), "message");
  }

  /** Awards the point, then lets the match run until the next serve is ready; true once the match is over. */
  private static boolean point( Match match, int side ) throws Exception
  {
    // Side 1 is the player and side 2 the computer.
    match.awardPoint(side, 1);
    return untilNextServe(match);
  }

  private static boolean untilNextServe( Match match ) throws Exception
  {
    // updateMatch returning true means the match is over; that ends the wait at once.
    while ( ((Integer) Harness.get(match, "pendingWinner")).intValue() != -1 )
      if ( match.updateMatch() )
        return true;
    return false;
  }

  @Test
  public void deuceAndAdvantageThenGamesToThree() throws Exception
  {
    Match match = Harness.newMatch();
    Player you = match.getPlayerA(), computer = match.getPlayerB();
    // Three points each give 40-40.
    for ( int i=0; i < 3; i++ )
    {
      point(match, 1);
      point(match, 2);
    }
    assertEquals("40", you.getScoreText());
    assertEquals("40", computer.getScoreText());

    // Advantage puts the player on 4 points; the computer's next point brings both back to 3.
    match.awardPoint(1, 1);
    assertEquals("YOU WON THE BALL", message(match));
    assertEquals(4, you.getGamePoints());
    untilNextServe(match);
    point(match, 2);
    assertEquals("deuce again", 3, you.getGamePoints());
    assertEquals(3, computer.getGamePoints());
    // The computer's advantage, then one more point, wins the game and resets its points to 0.
    point(match, 2);
    assertEquals(0, computer.getGames());
    match.awardPoint(2, 1);
    assertEquals("GAME COMPUTER", message(match));
    assertEquals(1, computer.getGames());
    assertEquals(0, computer.getGamePoints());
    untilNextServe(match);

    for ( int i=0; i < 4; i++ )
      point(match, 1);
    assertEquals(1, you.getGames());

    // Four points win the computer's second game and three more take it to 40-0, none of them
    // ending the match; the next point is the match ball, and winning it gives three games.
    for ( int i=0; i < 7; i++ )
      assertFalse(point(match, 2));
    assertEquals("MATCH BALL!", message(match));
    match.awardPoint(2, 1);
    assertEquals("MATCH LOST!", message(match));
    assertTrue("the match is over", untilNextServe(match));
    assertEquals(3, computer.getGames());
  }

  @Test
  public void aServeInTheNetIsAFaultAndASecondFaultLosesThePoint() throws Exception
  {
    Match match = Harness.newMatch();
    serveIntoTheNet(match);
    assertEquals("FAULT!", message(match));
    assertEquals(0, match.getPlayerB().getGamePoints());

    untilNextServe(match);
    serveIntoTheNet(match);
    assertEquals("SERGEI WON THE BALL", message(match));
    assertEquals(1, match.getPlayerB().getGamePoints());
  }

  /** The player's serve, low over the net: the ball now travels to the computer's side. */
  private static void serveIntoTheNet( Match match )
  {
    // The ball is placed on the player's half moving toward the computer, and its height is set to
    // 512 just before the second step, which the assertions show ends in a fault.
    match.switchSide();
    Shot ball = match.getRally();
    ball.getPosition().z = -300;
    ball.getVelocity().z = 200;
    ball.step();
    ball.getPosition().y = 512;
    ball.step();
  }
}
