/*
 * Drives the live MIDlet through Harness the way a player would, one job per test. The tests run
 * in name order and each leaves the MIDlet where the next expects it: job06 starts the match that
 * job07 plays and job08 finishes, and jobLast quits, so it must run last. They share the one
 * GameScreen, the set of messages seen while playing and whether keys 4 and 6 are held.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The jobs of the game, one test each, in the order a player meets them in the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
  /**
   * Pixel colours checked at the centre of the screen: the logo in the intro, and on the splash.
   */
  private static final int LOGO = 0x2966A3, SPLASH_LOGO = 0x808080;

  /**
   * Set once before all tests and used by each.
   */
  private static GameScreen game;

  @BeforeClass
  public static void start() throws Exception
  {
    game = Harness.start();
  }

  /**
   * Opens the main menu through the command labelled Strings.texts[38], unless the menu is already
   * current.
   */
  private static void openMenu() throws Exception
  {
    if ( !(Harness.current() instanceof MenuScreen) )
      Harness.command(Strings.texts[38], Command.SCREEN);
    Harness.untilCurrent(MenuScreen.class);
  }

  /**
   * The Back command on a menu screen returns to the main menu.
   */
  private static void backToMenu() throws Exception
  {
    Harness.command(Strings.texts[36], Command.BACK);
    Harness.untilCurrent(MenuScreen.class);
  }

  /** Job 1: the splash, then the intro with its music. */
  @Test
  public void job01StartShowsSplashThenIntro() throws Exception
  {
    // Harness records each startup frame as state, centre pixel and corner pixel in hex; a state 2
    // frame with the splash colour at the centre and 0 in the corner must be among them.
    assertTrue(Harness.startup.toString(), Harness.startup.contains("2 " + Integer.toHexString(SPLASH_LOGO) + " 0"));
    assertEquals(LOGO, Harness.pixel(88, 100));
    assertNotNull("the intro music was started", Harness.get(game, "music"));
  }

  /** Job 2: a key fades the intro to white and opens the main menu; Back returns to the canvas. */
  @Test
  public void job02KeyOnIntroFadesToMenu() throws Exception
  {
    // The fade paints bands from each 16-row boundary down, so row 0 white with row 15 not is a
    // fade under way, and both white is a finished one.
    final boolean[] seen = new boolean[2];
    Harness.press(Canvas.KEY_NUM5);
    Harness.until(new Harness.Condition() { public boolean holds() throws Exception
    {
      boolean top = Harness.pixel(5, 0) == 0xFFFFFF, bottom = Harness.pixel(5, 15) == 0xFFFFFF;
      seen[0] |= top && !bottom;
      seen[1] |= top && bottom;
      return Harness.current() instanceof MenuScreen;
    } });
    assertTrue("part faded", seen[0]);
    assertTrue("all white", seen[1]);

    List menu = (List) Harness.current();
    assertEquals("Pro Tennis", menu.getTitle());
    String[] items = { "New Game", "Options", "Instructions", "About", "Quit" };
    assertEquals(items.length, menu.size());
    for ( int i=0; i < items.length; i++ )
      assertEquals(items[i], menu.getString(i));

    // Back from the main menu returns to the canvas; the corner showing the logo colour again
    // shows the intro was painted afresh.
    Harness.command(Strings.texts[36], Command.BACK);
    Harness.untilCurrent(GameScreen.class);
    Harness.until(new Harness.Condition() { public boolean holds() throws Exception { return Harness.pixel(5, 5) == LOGO; } });
  }

  /** Job 3: the instructions. */
  @Test
  public void job03Instructions() throws Exception
  {
    openMenu();
    Harness.select("Instructions");
    Harness.untilTitle("Instructions");
    // The Instructions form's first item holds Strings.texts[27].
    assertEquals(Strings.texts[27], ((StringItem) ((Form) Harness.current()).get(0)).getText());
    backToMenu();
  }

  /** Job 4: the About screen. */
  @Test
  public void job04About() throws Exception
  {
    openMenu();
    Harness.select("About");
    Harness.untilTitle("About");
    StringItem item = (StringItem) ((Form) Harness.current()).get(0);
    assertTrue(item.getLabel().startsWith("Pro Tennis"));
    assertTrue(item.getText().startsWith("v1.1.3"));
    backToMenu();
  }

  /** Job 5: Sound Off is kept in the record store and starts no music; On starts it again. */
  @Test
  public void job05SoundOption() throws Exception
  {
    // The menu is current here because job04 ended on it.
    setSound("Off");
    assertFalse(game.settings.isSound());
    // A new OptionsStore reads the record store again, so this shows the setting outlived the
    // current object.
    assertFalse("kept after a restart", new OptionsStore().isSound());

    // With sound Off the music field must still hold this object after the intro reopens; with On
    // it must be replaced.
    Object music = Harness.get(game, "music");
    showIntroAgain();
    assertSame("no music while Off", music, Harness.get(game, "music"));

    openMenu();
    setSound("On");
    assertTrue(new OptionsStore().isSound());
    showIntroAgain();
    assertNotSame(music, Harness.get(game, "music"));
    // Ends on the main menu, where job06 picks New Game.
    openMenu();
  }

  private static void setSound( String value ) throws Exception
  {
    Harness.select("Options");
    Harness.untilTitle("Options");
    Harness.select("Sound");
    Harness.untilTitle("Sound");
    // Index 0 of the Sound list is On and 1 is Off; the list opens on the current setting.
    assertEquals(game.settings.isSound() ? 0 : 1, ((List) Harness.current()).getSelectedIndex());
    Harness.select(value);
    Harness.untilTitle("Options");
    // Back from the Options list returns to the main menu.
    Harness.command(Strings.texts[36], Command.BACK);
    Harness.untilCurrent(MenuScreen.class);
  }

  /** Back to the canvas, and the intro opened anew as End Game opens it. */
  private static void showIntroAgain() throws Exception
  {
    Harness.command(Strings.texts[36], Command.BACK);
    Harness.untilCurrent(GameScreen.class);
    // Reopens the intro by asking for state 0 directly, and waits until the intro image is ready.
    game.requestState(0);
    Harness.until(new Harness.Condition() { public boolean holds() throws Exception
    {
      return Harness.state() == 0 && Harness.get(game, "screenImage") != null;
    } });
  }

  /** Job 6: browsing the opponents stops at the first and the last; 5 starts the match. */
  @Test
  public void job06ChooseOpponent() throws Exception
  {
    Harness.select("New Game");
    // State 5 is the opponent chooser.
    Harness.untilState(5);
    untilPainted();
    assertEquals(0, selected());
    // Only a right arrow on the first opponent: x 154 must be white at row 100, x 22 not.
    assertFalse("no left arrow", Harness.pixel(22, 100) == 0xFFFFFF);
    assertEquals(0xFFFFFF, Harness.pixel(154, 100));

    Harness.press(Canvas.KEY_NUM4);
    untilPainted();
    assertEquals(0, selected());
    // Four presses of 6 from opponent 0 stop at 3: the fourth gives Math.min(4, 3).
    for ( int i=1; i <= 4; i++ )
    {
      Harness.press(Canvas.KEY_NUM6);
      untilPainted();
      assertEquals(Math.min(i, 3), selected());
    }
    assertEquals(0xFFFFFF, Harness.pixel(22, 100));
    assertFalse("no right arrow", Harness.pixel(154, 100) == 0xFFFFFF);

    // Three presses of 4 from opponent 3 return to 0, whose match is against SERGEI once 5 moves
    // to state 1.
    for ( int i=0; i < 3; i++ )
    {
      Harness.press(Canvas.KEY_NUM4);
      untilPainted();
    }
    assertEquals(0, selected());
    Harness.press(Canvas.KEY_NUM5);
    Harness.untilState(1);
    Match match = (Match) Harness.get(game, "match");
    assertEquals("SERGEI", match.getName());
  }

  private static int selected() throws Exception
  {
    return ((Integer) Harness.get(game, "selectedOpponent")).intValue();
  }

  private static void untilPainted() throws Exception
  {
    // Waits until frameCounter is above 110.
    Harness.until(new Harness.Condition() { public boolean holds() throws Exception { return Harness.frameCounter() > 110; } });
  }

  /** Job 7: serves, rallies in which both players reach and return the ball, points and the first game. */
  @Test
  public void job07PlayMatch() throws Exception
  {
    // The highest returned-ball count seen for each player, and whether the colours the assertions
    // take as player, computer and ball, and a message, were ever drawn.
    final Match match = (Match) Harness.get(game, "match");
    final int[] returned = new int[2];
    final boolean[] drawn = new boolean[4];
    playUntil(new Harness.Condition() { public boolean holds() throws Exception
    {
      returned[0] = Math.max(returned[0], match.getPlayerA().getBallsReturned());
      returned[1] = Math.max(returned[1], match.getPlayerB().getBallsReturned());
      drawn[0] |= shows(0x0000FF);
      drawn[1] |= shows(0xFF00FF);
      drawn[2] |= shows(0xFFFF00);
      drawn[3] |= showsMessage();
      // Stops at the first game message, so exactly one game has been played.
      return messages.contains("GAME PLAYER!") || messages.contains("GAME COMPUTER");
    } });
    assertEquals(1, match.getPlayerA().getGames() + match.getPlayerB().getGames());
    assertTrue("the player and the computer, then the ball drawn", drawn[0] && drawn[1] && drawn[2]);
    assertTrue("a message drawn over the court", drawn[3]);
    assertTrue("the player returned a ball", returned[0] > 0);
    assertTrue("the computer returned a ball", returned[1] > 0);
    assertTrue(messages.toString(), messages.contains("YOU WON THE BALL") || messages.contains("SERGEI WON THE BALL"));
  }

  /** Job 8: the third game ends the match; the result screen, then the result kept and shown on the chooser. */
  @Test
  public void job08MatchResult() throws Exception
  {
    Match match = (Match) Harness.get(game, "match");
    // Plays the same match on from job07 until it leaves state 1, then waits for the result screen
    // in state 4.
    playUntil(new Harness.Condition() { public boolean holds() throws Exception { return Harness.state() != 1; } });
    Harness.untilState(4);
    int won = match.getPlayerA().getGames(), lost = match.getPlayerB().getGames();
    // Exactly one of the two players reached three games.
    assertTrue(won == 3 ^ lost == 3);
    assertTrue(messages.toString(), messages.contains(won == 3 ? "MATCH WON!" : "MATCH LOST!"));
    // The centre of the result picture depends on whether the match was won.
    final int picture = won == 3 ? 0xFFD11A : 0x404040;
    Harness.until(new Harness.Condition() { public boolean holds() throws Exception { return Harness.pixel(88, 100) == picture; } });
    // The result is stored for opponent 0 as games won and lost.
    assertEquals(won, game.settings.getResult(0, 1));
    assertEquals(lost, game.settings.getResult(0, 2));

    // 0 leaves the result screen for the main menu.
    Harness.press(Canvas.KEY_NUM0);
    Harness.untilCurrent(MenuScreen.class);
    Harness.select("New Game");
    Harness.untilState(5);
    untilPainted();
    // The 13 rows from y 117 on the chooser hold the stored result: a red pixel has full red and
    // equal green and blue below full, a yellow one has full red and green above blue, e.g.
    // 0xFFD11A.
    int[] rgb = Harness.rows(117, 13);
    boolean red = false, yellow = false;
    for ( int i=0; i < rgb.length; i++ )
    {
      int r = rgb[i] >> 16 & 0xFF, g = rgb[i] >> 8 & 0xFF, b = rgb[i] & 0xFF;
      red |= r == 0xFF && g == b && g < 0xFF;
      yellow |= r == 0xFF && g > b;
    }
    assertEquals("the result, in red when lost", won < lost, red);
    assertEquals(won > lost, yellow);
  }

  /**
   * Collected by playUntil over job07 and job08 together, so job08 also sees job07's messages.
   */
  private static final Set<String> messages = new HashSet<String>();
  /**
   * Whether playUntil is holding 4 or 6 down, so each key is pressed once and released once.
   */
  private static boolean left, right;

  /** Plays as a person does: serves with 5, runs at the coming ball with 4 and 6, and skips the pause after a point with 0. */
  private static void playUntil( Harness.Condition done ) throws Exception
  {
    Match match = (Match) Harness.get(game, "match");
    Player you = match.getPlayerA();
    // Five minutes at most before the match is taken to be stuck.
    long end = System.currentTimeMillis() + 300000, shown = 0;
    String last = null;
    while ( true )
    {
      // Records each new message and when it appeared; the same text shown twice in a row counts
      // once.
      String message = (String) Harness.get(match.getScreen(), "message");
      if ( message != null && !message.equals(last) )
      {
        messages.add(message);
        shown = System.currentTimeMillis();
      }
      last = message;
      if ( done.holds() )
        break;
      assertTrue("the match goes on", System.currentTimeMillis() < end);
      // Player state 2 with no message showing is taken as the moment to serve: 5 is held for 150
      // ms.
      if ( you.getState() == 2 && !match.getScreen().isMessageActive() )
      {
        Harness.host().keyPressed(Canvas.KEY_NUM5);
        Thread.sleep(150);
        Harness.host().keyReleased(Canvas.KEY_NUM5);
      }
      Vector3 ball = match.getRally().getPosition(), velocity = match.getRally().getVelocity();
      // Aim is the ball's x about 15 steps ahead less the player's x: ball x 1000, x velocity 20
      // and player x 500 give 800, above 400, so 6 is held.
      int aim = ball.x + velocity.x*15 - you.getPosition().x;
      // The player only moves while in state 0, on side 1, with the ball's z falling.
      boolean coming = you.getState() == 0 && match.getSide() == 1 && velocity.z < 0;
      left = hold(Canvas.KEY_NUM4, coming && aim < -400, left);
      right = hold(Canvas.KEY_NUM6, coming && aim > 400, right);
      // 150 ms after a message appears, 0 skips the pause after the point.
      if ( shown != 0 && System.currentTimeMillis() - shown > 150 )
      {
        shown = 0;
        Harness.host().keyPressed(Canvas.KEY_NUM0);
        Harness.host().keyReleased(Canvas.KEY_NUM0);
      }
      Thread.sleep(5);
    }
    // Lets both keys go so the next test starts with none held.
    left = hold(Canvas.KEY_NUM4, false, left);
    right = hold(Canvas.KEY_NUM6, false, right);
  }

  /**
   * Sends a press or release only when the wanted state differs from the held one, and returns the
   * wanted state.
   */
  private static boolean hold( int keyCode, boolean down, boolean held )
  {
    if ( down && !held )
      Harness.host().keyPressed(keyCode);
    if ( !down && held )
      Harness.host().keyReleased(keyCode);
    return down;
  }

  private static boolean shows( int colour ) throws Exception
  {
    // Scans every pixel of the 205 rows for the exact colour, ignoring alpha.
    int[] rgb = Harness.rows(0, 205);
    for ( int i=0; i < rgb.length; i++ )
      if ( (rgb[i] & 0xFFFFFF) == colour )
        return true;
    return false;
  }

  /** A message's text, in the rows below 38 where CourtView draws it: its blue shades keep green 58 above red. */
  private static boolean showsMessage() throws Exception
  {
    int[] rgb = Harness.rows(38, 16);
    for ( int i=0; i < rgb.length; i++ )
      if ( (rgb[i] & 0xFF) == 0xFF && (rgb[i] >> 8 & 0xFF) - (rgb[i] >> 16 & 0xFF) == 58 )
        return true;
    return false;
  }

  /** Job 9: the in-game menu: Continue returns to the match; New Game and End Game ask first. */
  @Test
  public void job09InGameMenu() throws Exception
  {
    // job08 ended on the chooser, so 5 starts a new match.
    Harness.press(Canvas.KEY_NUM5);
    Harness.untilState(1);
    Object match = Harness.get(game, "match");

    inGameMenu();
    Harness.select("Continue Game");
    Harness.untilCurrent(GameScreen.class);
    assertEquals(1, Harness.state());
    assertSame(match, Harness.get(game, "match"));

    inGameMenu();
    Harness.select("New Game");
    // Yes on New Game returns to the chooser, where 5 starts another match.
    confirm("Yes", Command.OK);
    Harness.untilState(5);
    Harness.press(Canvas.KEY_NUM5);
    Harness.untilState(1);

    inGameMenu();
    Harness.select("End Game");
    // No on End Game returns to the in-game menu; Yes there ends the match and shows the intro in
    // state 0.
    confirm("No", Command.BACK);
    Harness.untilCurrent(MenuScreen.class);
    Harness.select("End Game");
    confirm("Yes", Command.OK);
    Harness.untilCurrent(GameScreen.class);
    Harness.untilState(0);
  }

  private static void inGameMenu() throws Exception
  {
    // -7 during a match opens the in-game menu of seven items.
    Harness.press(-7);
    Harness.untilCurrent(MenuScreen.class);
    List menu = (List) Harness.current();
    assertEquals(7, menu.size());
    assertEquals("Continue Game", menu.getString(0));
    assertEquals("End Game", menu.getString(1));
  }

  private static void confirm( String answer, int type ) throws Exception
  {
    Harness.untilTitle("Confirmation");
    assertEquals("Are you sure?", ((StringItem) ((Form) Harness.current()).get(0)).getText());
    Harness.command(answer, type);
  }

  /** Job 11: pausing stops the game loop; starting again shows the canvas and runs it. */
  @Test
  public void job11PauseAndResume() throws Exception
  {
    MIDletAccess host = MIDletBridge.getMIDletAccess(Harness.midlet);
    host.pauseApp();
    // Gives the loop time to stop, then the frame counter must not move in the next 300 ms.
    Thread.sleep(200);
    int frame = Harness.frameCounter();
    Thread.sleep(300);
    assertEquals(frame, Harness.frameCounter());

    // Starting the MIDlet again shows the canvas, and the counter must move on.
    host.startApp();
    Harness.untilCurrent(GameScreen.class);
    Thread.sleep(300);
    assertTrue(Harness.frameCounter() > frame);
  }

  /** Job 12: # prints the memory and the frame rate. */
  @Test
  public void job12DebugKey() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is captured so the printed lines can be checked, and restored in the finally
    // block even if the key press fails.
    System.setOut(new PrintStream(printed, true));
    try
    {
      Harness.press(Canvas.KEY_POUND);
    }
    finally
    {
      System.setOut(out);
    }
    String s = printed.toString();
    assertTrue(s, s.contains("total: ") && s.contains("free: ") && s.contains("used: ") && s.contains("fps: "));
  }

  /** Job 10, run last: Quit ends the MIDlet and the host takes over. */
  @Test
  public void jobLastQuit() throws Exception
  {
    openMenu();
    Harness.select("Quit");
    // The host takes over once its current MIDlet is no longer this one; the game thread field
    // must then be null.
    Harness.until(new Harness.Condition() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() != Harness.midlet; } });
    assertNull(Harness.get(game, "gameThread"));
  }
}
