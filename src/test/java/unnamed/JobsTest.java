package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the game, one test each, in the order a player meets them in the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
  private static final int LOGO = 0x2966A3, SPLASH_LOGO = 0x808080;

  private static GameScreen game;

  @BeforeClass
  public static void start() throws Exception
  {
    game = Harness.start();
  }

  private static void openMenu() throws Exception
  {
    if ( !(Harness.current() instanceof MenuScreen) )
      Harness.command(Strings.texts[38], Command.SCREEN);
    Harness.untilCurrent(MenuScreen.class);
  }

  private static void backToMenu() throws Exception
  {
    Harness.command(Strings.texts[36], Command.BACK);
    Harness.untilCurrent(MenuScreen.class);
  }

  /** Job 1: the splash, then the intro with its music. */
  @Test
  public void job01StartShowsSplashThenIntro() throws Exception
  {
    assertTrue(Harness.startup.toString(), Harness.startup.contains("2 " + Integer.toHexString(SPLASH_LOGO) + " 0"));
    assertEquals(LOGO, Harness.pixel(88, 100));
    assertNotNull("the intro music was started", Harness.get(game, "music"));
  }

  /** Job 2: a key fades the intro to white and opens the main menu; Back returns to the canvas. */
  @Test
  public void job02KeyOnIntroFadesToMenu() throws Exception
  {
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

    Harness.command(Strings.texts[36], Command.BACK);
    Harness.untilCurrent(GameScreen.class);
    Harness.until(new Harness.Condition() { public boolean holds() throws Exception { return Harness.pixel(5, 5) == LOGO; } });
  }

  /** Job 4: the About screen. */
  @Test
  public void job04About() throws Exception
  {
    openMenu();
    Harness.select("About");
    Harness.untilCurrent(Form.class);
    Form form = (Form) Harness.current();
    assertEquals("About", form.getTitle());
    StringItem item = (StringItem) form.get(0);
    assertTrue(item.getLabel().startsWith("Pro Tennis"));
    assertTrue(item.getText().startsWith("v1.1.3"));
    backToMenu();
  }
}
