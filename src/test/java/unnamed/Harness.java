package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.MainMIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet once in MicroEmulator headless; each paint the host makes lets the game loop take a step. */
final class Harness
{
  /**
   * Polled by until until it holds or time runs out.
   */
  interface Condition
  {
    boolean holds() throws Exception;
  }

  static MainMIDlet midlet;
  static GameScreen game;
  /** Each frame seen until the intro stood: state, then the pixels at the centre and a corner. */
  static final List<String> startup = new ArrayList<String>();

  /**
   * Starts the emulator once per JVM; later calls return the same game. It waits for the
   * GameScreen, then for the intro: state 0, screenImage loaded and a frame counted.
   */
  static synchronized GameScreen start() throws Exception
  {
    if ( game == null )
    {
      // The MIDlet's classes must come from the test's own loader, or the casts to MainMIDlet and
      // GameScreen would fail.
      Headless.main(new String[] { "--usesystemclassloader", "main.MainMIDlet" });
      while ( !(current() instanceof GameScreen) )
        Thread.sleep(1);
      midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
      game = (GameScreen) current();
      until(new Condition() { public boolean holds() throws Exception
      {
        if ( get(game, "backBuffer") != null )
        {
          // Each distinct frame is kept once, so the list stays short however often it is polled.
          String frame = state() + " " + Integer.toHexString(pixel(88, 100)) + " " + Integer.toHexString(pixel(5, 5));
          if ( !startup.contains(frame) )
            startup.add(frame);
        }
        return state() == 0 && get(game, "screenImage") != null && frameCounter() > 0;
      } });
    }
    return game;
  }

  /** A match of the game's own classes against the first opponent, beside the running game. */
  static Match newMatch() throws Exception
  {
    start();
    // A fresh GameScreen and a 176 by 205 court, the size every pixel read assumes.
    return new Match(new GameScreen(midlet), new CourtView(176, 205), 176, 205, 0, "SERGEI");
  }

  static DisplayAccess host()
  {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static Displayable current()
  {
    MIDlet m = MIDletBridge.getCurrentMIDlet();
    return m == null ? null : Display.getDisplay(m).getCurrent();
  }

  static void until( Condition c ) throws Exception
  {
    // Any wait fails after 30 seconds.
    long end = System.currentTimeMillis() + 30000;
    while ( !c.holds() )
    {
      if ( System.currentTimeMillis() > end )
        throw new AssertionError("timed out waiting");
      // Without this repaint the game loop would not step while a condition is awaited.
      if ( game != null )
        game.repaint();
      Thread.sleep(1);
    }
  }

  static void untilState( final int n ) throws Exception
  {
    until(new Condition() { public boolean holds() throws Exception { return state() == n; } });
  }

  static void untilCurrent( final Class<?> type ) throws Exception
  {
    until(new Condition() { public boolean holds() { return type.isInstance(current()); } });
  }

  static void untilTitle( final String title ) throws Exception
  {
    until(new Condition() { public boolean holds() { return title.equals(current().getTitle()); } });
  }

  /** A key pressed on the phone and let go after a short while. */
  static void press( int keyCode ) throws Exception
  {
    host().keyPressed(keyCode);
    // The pauses give the game loop time to see the key down and then up.
    Thread.sleep(30);
    host().keyReleased(keyCode);
    Thread.sleep(30);
  }

  /** A command chosen on the current screen, as the host hands it on to the screen's listener. */
  static void command( String label, int type )
  {
    host().commandAction(new Command(label, type, 1), current());
  }

  /** An item chosen in the current list. */
  static void select( String item )
  {
    javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
    for ( int i=0; i < list.size(); i++ )
      if ( list.getString(i).equals(item) )
        list.setSelectedIndex(i, true);
    // If no item matches, the selection is left as it was and SELECT_COMMAND is still sent.
    host().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
  }

  static int state() throws Exception
  {
    return ((Integer) get(game, "state")).intValue();
  }

  static int frameCounter() throws Exception
  {
    return ((Integer) get(game, "frameCounter")).intValue();
  }

  /** Rows of the frame the game last painted. */
  static int[] rows( int y, int rows ) throws Exception
  {
    // Assumes a back buffer 176 pixels wide.
    int[] rgb = new int[176*rows];
    ((Image) get(game, "backBuffer")).getRGB(rgb, 0, 176, 0, y, 176, rows);
    return rgb;
  }

  static int pixel( int x, int y ) throws Exception
  {
    // Alpha is dropped so pixels compare with plain RGB values.
    return rows(y, 1)[x] & 0xFFFFFF;
  }

  /** A field of the game's own objects, looked up in the class that declares it. */
  static Object get( Object o, String name ) throws Exception
  {
    // getDeclaredField sees only one class's own fields, so the search walks up and rethrows at
    // the top.
    for ( Class<?> c = o.getClass(); ; c = c.getSuperclass() )
    {
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      }
      catch (NoSuchFieldException e)
      {
        if ( c.getSuperclass() == null )
          throw e;
      }
    }
  }
}
