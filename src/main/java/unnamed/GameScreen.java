/*
 * Main canvas that runs the whole game as a state machine (0 intro, 1 match, 2
 * splash/interstitial, 3 fade transition, 4 result, 5 opponent selection); paint dispatches to one
 * draw method per state. A background thread repaints, advances the Match twice per frame while in
 * state 1, then blocks in waitForFrame until paint calls releaseFrame, so logic and drawing stay
 * in step. Key hooks set boolean input flags that the draw methods and Match read. Most state
 * changes pass through state 2: requestState stores a target in nextState, and drawSplash jumps
 * there a few frames later, with -1 and -3 opening MenuScreen and -2 starting a match.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import main.MainMIDlet;

public class GameScreen extends FullCn implements Runnable, CommandListener
{

  private final MainMIDlet midlet;

  // State variables

  private Image screenImage;
  /**
   * Off-screen image that paint draws into before copying to the display; it is created lazily on
   * the first paint at the fixed screen size.
   */
  private Image backBuffer;
  private Graphics backGraphics;

  private Thread gameThread = null;

  /**
   * Current scene number, chosen in paint's switch; changed through setState so that frameCounter
   * and screenImage are reset with it.
   */
  private int state = 0;

  /**
   * Target for the splash screen to jump to: a state number, or -1/-3 to open MenuScreen with
   * false/true, or -2 to start the match.
   */
  private int nextState;
  /**
   * State restored when drawSplash opens the menu, so the game can resume the scene it left.
   */
  private int returnState;
  
  public static int screenWidth;
  public static int screenHeight;
  
  private boolean failed;

  public OptionsStore settings;

  // Input state
         
  public boolean upPressed, downPressed, leftPressed, rightPressed, firePressed;

  private boolean rendering;
  private boolean useOffscreen;

  private Match match;
  private CourtView stage;
  
  // Music

  private Player music;

  // Selection

  public static final String[] opponentNames = { "Sergei Ivanov", "Lisa Gallagher", "James Donovan", "Ming Lao" };

  public static final String[] opponentShortNames = {"SERGEI", "LISA", "JAMES", "MING"};

  public static final String[] opponentTitles =
      { Strings.texts[14], Strings.texts[15], Strings.texts[16], Strings.texts[17] };

  private boolean actionPending = false;

  /**
   * Frames drawn in the current state; setState sets -1 and paint adds one after drawing, so the
   * first frame of a state sees -1 and the next sees 0.
   */
  private int frameCounter;

  private boolean introActive, commandAdded;

  private int logoOffset;

  /**
   * Winner passed to recordResult, or -1 while the current match has none; drawResult shows the
   * winner image only for 1.
   */
  private int roundResult;

  private Sprite opponentSprite;
  private Sprite arrowSprite;

  private int selectedOpponent;

  /**
   * -1 while idle; counts frames once fire starts the fade out of the selection screen.
   */
  private int fadeOutTimer = -1;
  /**
   * True after the player switches opponent, so drawSelection repaints only part of the backdrop
   * and wipes it in from row 38.
   */
  private boolean selectionMode = false;

  private Fade fade;

  private boolean showSplash = true;

  private int frameSkips = 0;

  /**
   * Incremented by run each time updateMatch returns true; at 20 drawMatch starts the closing
   * fade.
   */
  private int matchTicks = 0;

  /**
   * Monitor for the handshake between paint and run; frameReady is 1 once paint has finished a
   * frame that run has not yet consumed.
   */
  public Integer frameLock = new Integer(0);
  public int frameReady;
  private int fps;
  private int frameCount;
  private long fpsWindowStart;

  private Throwable lastError;

  /**
   * Sizes come from FullCn's fixed getWidth/getHeight. Starting with nextState 0 and state 2 shows
   * the splash first and then the intro; midlet is assigned in finally so it is set even when the
   * setup throws.
   */
  public GameScreen( MainMIDlet Midlet )
  {
    try
    {
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      
      useOffscreen = true;

      settings = new OptionsStore( );

      nextState = 0;
      setState( 2 );
    }
    catch (Throwable th)
    {
      handleError(th);
    }
    finally
    {
      midlet = Midlet;
    }
  }

  /**
   * The single screen command: from the intro it opens the menu with false, anywhere else with
   * true, in both cases via the splash and returning to the current state.
   */
  public void commandAction( Command c, Displayable d )
  {
    returnState = state;
    if ( state == 0 )
      nextState = -1;
    else
      nextState = -3;

    setState( 2 );
  }

  /**
   * Reads and clears the any-key flag, so one press is seen once.
   */
  public boolean consumeAction()
  {
    boolean ret = actionPending;
    actionPending = false;
    return ret;
  }

  public void selectOpponent( int i )
  {
    startMatch(i);
  }

  /**
   * roundResult -1 lets recordResult accept the first report for this match, and clearing the
   * flags stops held keys carrying into play. The screen image is dropped and the collector run
   * before Match is built, freeing memory; -2 makes the splash create a fade and enter state 1.
   */
  public void startMatch( int opponent )
  {
    roundResult = -1;
    matchTicks = 0;
    leftPressed = false; rightPressed = false; upPressed = false; downPressed = false; firePressed = false;

    screenImage = null;
    System.gc();

    match = new Match(this, stage, screenWidth, screenHeight, opponent, opponentShortNames[opponent]);

    requestState(-2);
  }

  /**
   * Each call makes a new thread; run keeps looping only while it is still the thread stored in
   * gameThread.
   */
  public void startThread()
  {
    gameThread = new Thread( this );
    gameThread.start();
  }

  public void stopThread()
  {
    // Nulling the field ends run at its next loop check; the thread is not interrupted.
    gameThread = null;
  }

  public void paint(Graphics g)
  {
    try
    {
      Graphics rawScreenGraphics = g;
      // useOffscreen is set true in the constructor, so drawing always goes through backBuffer.
      if ( !this.isDoubleBuffered() || useOffscreen )
      {
        if ( backBuffer == null )
        {
          backBuffer = Image.createImage(screenWidth, screenHeight);
          backGraphics = backBuffer.getGraphics();
        }

        g = backGraphics;
      }

        switch ( state )
        {
          case 0:
            drawIntro(g);
            break;
          case 1:
            drawMatch(g);
            break;
          case 2:
            drawSplash(g);
            break;
          case 3:
            drawTransition(g);
            break;
          case 4:
            drawResult(g);
            break;
          case 5:
            drawSelection(g);
            break;
          default:
            break;
        }

      if ( lastError != null )
      {
        String s = lastError.toString();
        g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      // Incremented after the state's draw, which is why new states start at -1.
      frameCounter++;

      if ( !this.isDoubleBuffered() || useOffscreen )
        rawScreenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

      // Wakes run, which is blocked in waitForFrame.
      releaseFrame();
    }
    catch (Throwable th)
    {
      handleError(th);
    }
  }

  /**
   * Routes the change through the splash, with the target waiting in nextState.
   */
  public void requestState( int n )
  {
    nextState = n;
    setState( 2 );
  }

  public void setState( int n )
  {
    // Clearing rendering lets run fall back to its 33 ms pacing until the new scene's draw sets it
    // again.
    rendering = false;
    screenImage = null;
    state = n;
    frameCounter = -1;
    System.gc();
  }

  ////////////////////
  // Splash screen  //
  ////////////////////
  
  private void playMusic( String file )
  {
	  // Plays only when sound is enabled; any failure to load or play is ignored, leaving the game
	  // silent.
	  if ( settings.isSound() ) 
	  {
		  try
		  {
			  InputStream is = getClass().getResourceAsStream(file+".mid"); 
	
			  music = Manager.createPlayer( is, "audio/midi");
			  music.prefetch();
			  music.start();
		  }
		  catch (Throwable e)
		  {
		  }
	  }
  }
  
  public void stopMusic() 
  {
	  try
	  {
	  if ( music != null ) 
		  music.stop();
	  }
	  catch (Throwable e)
	  {
	  }
  }

  private void drawIntro( Graphics g ) throws Exception
  {
    rendering = true;

    // The court view is built once, on the first intro frame, and reused by every match.
    if ( stage == null )
      stage = new CourtView( screenWidth, screenHeight );
    
    if ( screenImage == null )
    {
      screenImage = loadImage( "/logo.png" );
      // Centres a logo wider than the screen, e.g. 200 wide on 176 gives -12.
      if ( screenImage.getWidth() > screenWidth )
        logoOffset = -(screenImage.getWidth()-screenWidth)/2;

      introActive = false;
      fade = new Fade( screenWidth, screenHeight, 1, 0xFFFFFF );
      fade.mode = 1;
      
      playMusic("/intro");
    }

    // The command is added once for the life of the canvas.
    if ( !commandAdded )
    {
      addCommand( new Command( Strings.texts[38], Command.SCREEN, 1 ) );
      setCommandListener( this );
      commandAdded = true;
    }

    flush(g);

    // introActive is set by any key in state 0; the fade then runs until drawStep returns false,
    // after which the splash opens the menu.
    if ( introActive )
    {
      if ( !fade.drawStep(g) )
      {
        introActive = false;
        returnState = state;
        setState(2);
        nextState = -1;
      }
    }
  }

  /**
   * Only the first report per match is kept, since startMatch resets roundResult to -1.
   */
  public void recordResult( int winner, int playerGames, int opponentGames )
  {
    if ( roundResult == -1 )
    {
      roundResult = winner;

      try
      {
        int won = settings.getResult(selectedOpponent, 1);
        int lost = settings.getResult(selectedOpponent, 2);

        // On a win the stored record is replaced when it was not a win or the new margin is
        // larger: stored 6-4, new 6-2 replaces it.
        if ( playerGames > opponentGames )
        {
          if ( won <= lost || won-lost < playerGames-opponentGames )
            settings.setResult(selectedOpponent, playerGames, opponentGames);
        }
        else
        {
          // On a loss it is replaced only when the stored record is not a win and its won count is
          // at most playerGames: stored 2-6, new 3-6 replaces it.
          if ( won <= lost && won <= playerGames )
            settings.setResult(selectedOpponent, playerGames, opponentGames);
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  private void drawSelection( Graphics g )
  {
    rendering = true;

    // The backdrop is rebuilt on the first counted frame of the scene and after each opponent
    // change, which resets frameCounter to -1.
    if ( frameCounter == 0 )
    {
      if ( opponentSprite == null )
        opponentSprite = new Sprite("/opponents.png", 44, 50, true);
      if ( arrowSprite == null )
        arrowSprite = new Sprite("/arrows.png", 9, 13, true);

      if ( !selectionMode || screenImage == null )
        screenImage = Image.createImage( screenWidth, screenHeight );

      Graphics ig = screenImage.getGraphics();

      // Mirrored vertical gradient: row i and row screenHeight-i get the same colour, mixed in
      // 64ths from (41,101,163) at the edges to (136,195,255) at mid-screen. At i=0 the first
      // weight is 64 and the second 0, giving 41*64>>6 = 41 red.
      for ( int i=0; i <= screenHeight/2; i++ )
      {
        ig.setColor(
          ((41*(((screenHeight/2-i)<<6)/(screenHeight/2))
          + 136*((i<<6)/(screenHeight/2))) >> 6 << 16) |
          ((101*(((screenHeight/2-i)<<6)/(screenHeight/2))
          + 195*((i<<6)/(screenHeight/2))) >> 6 << 8) |
          ((163*(((screenHeight/2-i)<<6)/(screenHeight/2))
          + 255*((i<<6)/(screenHeight/2))) >> 6));

        if ( !selectionMode )
          ig.drawLine(0, i, screenWidth, i);

        ig.drawLine(0, (screenHeight-i), screenWidth, (screenHeight-i));

        // After an opponent change only the rows from the bottom edge up to i=36 are repainted,
        // and the heading is not redrawn.
        if ( i > 35 && selectionMode )
          break;
      }

      if ( !selectionMode )
        drawText(Strings.texts[39], -1, 20, 0, ig);

      opponentSprite.draw(
        screenWidth/2-opponentSprite.getWidth()/2, screenHeight/2-opponentSprite.getHeight()/2, selectedOpponent, ig);

      drawText(opponentNames[selectedOpponent], -1, 93, 0, ig);

      drawText(opponentTitles[selectedOpponent], -1, 105, 0, ig);

      int won = settings.getResult(selectedOpponent, 1);
      int lost = settings.getResult(selectedOpponent, 2);

      // The record is shown only once a result exists, in the red style 2 when losses exceed wins.
      if ( won != 0 || lost != 0 )
        drawText("("+won+" - "+lost+")", -1, 117, won < lost ? 2 : 0, ig);
    }

    if ( selectionMode )
    {
      // Wipe: the clip is one row that moves down each frame from row 38, and the back buffer
      // keeps the rows drawn earlier.
      if ( frameCounter < screenHeight-38 )
        g.setClip(0, frameCounter+1+38-1, screenWidth, 1);
      else
        clipToScreen(g);

      g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      if ( frameCounter < screenHeight )
        g.setClip(0, frameCounter, screenWidth, frameCounter);
      else
        clipToScreen(g);

      g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Arrows appear once the reveal passes mid-screen; the left one only when an earlier opponent
    // exists, the right one only before the last of the four.
    if ((frameCounter > screenHeight/2 && !selectionMode) || (frameCounter+38 > screenHeight/2 && selectionMode) )
    {
      if ( selectedOpponent > 0 )
        arrowSprite.draw(20, screenHeight/2-4, 0, g);
      if ( selectedOpponent < 3 )
        arrowSprite.draw(screenWidth-30+6, screenHeight/2-4, 1, g);
    }

    // The frameCounter > 10 check limits a held key to one move per rebuild; resetting
    // frameCounter to -1 makes the next frame rebuild the backdrop.
    if ( leftPressed && frameCounter > 10 && selectedOpponent > 0 )
    {
        frameCounter = -1;
        selectedOpponent--;
        selectionMode = true;
    }
    if ( rightPressed && frameCounter > 10 && selectedOpponent < 3 )
    {
        frameCounter = -1;
        selectedOpponent++;
        selectionMode = true;
    }

    // Fire starts a fade to black; firePressed is cleared so it triggers once.
    if ( firePressed )
    {
      fadeOutTimer = 0;
      fade = new Fade( screenWidth, screenHeight, 1, 0 );
      fade.mode = 1;
      firePressed = false;
    }

    if ( fadeOutTimer >= 0 )
    {
      fadeOutTimer++;
      clipToScreen(g);
      // When the fade ends the sprites are freed before the match is built, then music stops.
      if (!fade.drawStep(g)) {
        fadeOutTimer = -1;

        opponentSprite = null;
        arrowSprite = null;
        System.gc();

        selectOpponent(selectedOpponent);
        selectionMode = false;
        stopMusic();
      }
    }
  }

  /**
   * Draws a string with a black outline and a per-row colour gradient. t selects the style: 0 and
   * 2 use the small plain font, others bold medium; -1 for x or y centres on that axis.
   */
  public static void drawText(String string, int x, int y, int t, Graphics g)
  {
    if ( t == 0 || t == 2 )
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL));
    else
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM));

    if ( y == -1 )
      y = screenHeight/2-g.getFont().getHeight()/2;
    if ( x == -1 )
      x = screenWidth/2-g.getFont().stringWidth(string)/2;

    clipToScreen(g);
    // Eight black copies offset by one pixel form the outline.
    g.setColor(0x000000);
    g.drawString(string, x+1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(string, x-1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(string, x, y+1, Graphics.TOP | Graphics.LEFT);
    g.drawString(string, x, y-1, Graphics.TOP | Graphics.LEFT);

    g.drawString(string, x+1, y+1, Graphics.TOP | Graphics.LEFT);
    g.drawString(string, x-1, y-1, Graphics.TOP | Graphics.LEFT);
    g.drawString(string, x+1, y-1, Graphics.TOP | Graphics.LEFT);
    g.drawString(string, x-1, y+1, Graphics.TOP | Graphics.LEFT);

    int r = 255;
    int gr = 209;
    int b = 26;
    if ( t == 1 )
    {
      r = 27;
      gr = 85;
      b = 215;
    }
    else if ( t == 2 )
    {
      r = 0xFF;
      gr = 0x00;
      b = 0x00;
    }

    int dv = 40;
    if ( t == 1 )
      dv = 15;
    int h = g.getFont().getHeight();
    // Each font row is drawn separately, brightened by dv per row and capped at 255: style 0 goes
    // (255,209,26), (255,249,66), (255,255,106).
    for ( int j=0; j < h; j++ )
    {
      g.setClip(0, y+j, screenWidth, y+j);

      g.setColor(r<<16|gr<<8|b);
      g.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);

      r += dv;
      if ( r > 255 )
        r = 255;
      gr += dv;
      if ( gr > 255 )
        gr = 255;
      b += dv;
      if ( b > 255 )
        b = 255;
    }

    // Restores the clip changed by the row loop.
    clipToScreen(g);
  }

  ////////////////////////
  // Winner/loser scene //
  ////////////////////////

  private void drawResult( Graphics g )
  {
    rendering = true;

    if ( screenImage == null )
    {
      if ( roundResult == 1 )
      {
        screenImage = loadImage( "/winner.png" );
        playMusic("/winner");
      }
      else
      {
        screenImage = loadImage( "/looser.png" );
        playMusic("/looser");
      }
    }

    flush(g);

    // Leaves for the menu after 160 frames, or after 40 on a key press; a press made earlier stays
    // pending in actionPending and is taken at frame 41.
    if ( frameCounter > 200-40 || (frameCounter > 40 && consumeAction()) )
    {
      returnState = state;
      nextState = -1;
      setState(2);
    }
  }

  // Transitional fades

  private void flush( Graphics g )
  {
    clipToScreen(g);
    g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  private void drawTransition( Graphics g )
  {
    rendering = true;
    g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    // drawStep returning true ends the transition; frameCounter is set to 0 after setState's -1.
    if ( fade.drawStep(g) )
    {
      setState(1);
      frameCounter = 0;
    }
  }

  private void drawSplash( Graphics g ) throws Exception
  {
    if ( showSplash )
    {
      clipToScreen(g);
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);

      if ( screenImage == null )
        screenImage = loadImage( "/gflogo.png" );

      g.drawImage(screenImage, screenWidth/2-screenImage.getWidth()/2, screenHeight/2-screenImage.getHeight()/2, Graphics.TOP | Graphics.LEFT);
      drawText(Strings.texts[18], -1, screenHeight-24, 0, g);
      drawText("(C)2003 SAMPLESOFT", -1, screenHeight-12, 0, g);
    }
    else
    {
      drawText(Strings.texts[18], -1, -1, 0, g);
    }

    // With paint counting -1, 0, 1, 2, the switch happens on the fourth splash frame. For -1 and
    // -3 the state is restored directly, without setState, before MenuScreen is shown.
    if ( frameCounter == 2 )
    {
      showSplash = false;

      if ( nextState == -1 )
      {
        state = returnState;
        midlet.setScreen(new MenuScreen(midlet, this, false));
      }
      else if ( nextState == -3 )
      {
      	state = returnState;
        midlet.setScreen(new MenuScreen(midlet, this, true));
      }
      else if ( nextState == -2 )
      {
        fade = new Fade( screenWidth, screenHeight, 0, 0 );
        setState(1);
      }
      else
        setState(nextState);
    }
  }

  public void redrawMatch()
  {
    if ( match != null )
      match.markDirty();
  }
  private synchronized void drawMatch( Graphics g ) throws Exception
  {
    // frameReady still 1 means run has not consumed the last frame, so the next paint is forced to
    // be full and a skip is counted.
    if ( frameReady != 0 )
    {
        match.markDirty();
        frameSkips++;
    }

    match.paint(g);
    g.setClip(0,0,screenWidth,screenHeight);

    // The closing fade is created once, at tick 20, then stepped each frame until it ends and the
    // result scene follows.
    if ( matchTicks == 20 )
    {
        fade = new Fade( screenWidth, screenHeight, 1, 0xFFFFFF );
        fade.mode = 1;
    }

    if ( matchTicks >= 20 )
    {
        if ( !fade.drawStep(g) )
            setState(4);
    }
  }


  // PAINT LIBRARY

  public void releaseFrame()
  {
    synchronized(frameLock) {
     frameReady = 1;
     frameLock.notifyAll();
    }
  }

  /**
   * Blocks until paint has released a frame, then consumes it; interrupts are ignored and waiting
   * resumes.
   */
  public void waitForFrame()
  {
    synchronized(frameLock) {
      while ( frameReady <= 0 )
      {
        try {
          frameLock.wait();
        } catch (InterruptedException ex1) {
        }
      }
      frameReady = 0;
    }
  }
  
  // THREADING

  public void run()
  {
    try
    {
      Thread currentThread = Thread.currentThread();

      fpsWindowStart = System.currentTimeMillis();
      frameCount = 0;

      while ( currentThread == gameThread )
      {
        long frameStartTime = System.currentTimeMillis();

        repaint();

        // Match logic advances twice per displayed frame.
        if ( state == 1 && match != null )
        {
            if ( match.updateMatch() )
                matchTicks++;
            if ( match.updateMatch() )
                matchTicks++;
        }

         serviceRepaints();

         waitForFrame();

        long frameEndTime = System.currentTimeMillis();
         
        // Targets 33 ms per frame, so a 20 ms frame sleeps 13 ms; scenes that set rendering sleep
        // the 5 ms minimum instead.
        int wait = (int)(33-(frameEndTime-frameStartTime));
        if ( rendering )
          wait = 0;
        if ( wait < 5 )
          wait = 5;

        Thread.sleep(wait);

        if (lastError != null) {
          return;
        }

        // For every window over 2 s, fps = frames*1000/elapsed, e.g. 50 frames in 2500 ms gives
        // 20.
        if ( System.currentTimeMillis()-fpsWindowStart > 2000 )
        {
          fps = (int)(frameCount*1000/(System.currentTimeMillis()-fpsWindowStart));
          fpsWindowStart = System.currentTimeMillis();
          frameCount = 0;
        }

        frameCount++;
      }
    }
    catch (Throwable th)
    {
      handleError(th);
    }
  }

  // BUTTON CONTROL

  public void KEYPRESSED(int keyCode)
  {
    try
    {
      // Any key counts as an action for consumeAction.
      actionPending = true;
      int key = this.getGameAction(keyCode);
      char c = (char)keyCode;

      // '#' prints memory use and fps to the console.
      if ( c == '#' )
      {
        System.gc();
        System.out.println("total: "+Runtime.getRuntime().totalMemory());
        System.out.println("free: "+Runtime.getRuntime().freeMemory());
        System.out.println("used: "+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()));
        System.out.println("fps: "+fps);
      }
      else if ( state != 0 &&
               (keyCode == -6 || keyCode == -7 ||
               keyCode == 22 || keyCode == 21) )
      {
        // Outside the intro, keyCode -7, 21, 22 or -6 opens the menu with true, returning to this
        // state; 21 and 22 also arrive as the translated -21 and -22.
        returnState = state;
        nextState = -3;
        setState(2);
      }
      else if ( state == 1 || state == 5 )
      {
        // The first matching direction wins, so one press sets one flag; each is checked both as a
        // digit character and as a game action.
        if ( c == '6' || key == Canvas.RIGHT )
          rightPressed = true;
        else if ( c == '4' || key == Canvas.LEFT )
          leftPressed = true;
        else if ( c == '2' || key == Canvas.UP )
          upPressed = true;
        else if ( c == '8' || key == Canvas.DOWN )
          downPressed = true;
        else if ( c == '5' || c == '7' || key == Canvas.FIRE ||
                 keyCode == -14 || keyCode == -5 || keyCode == -13 || keyCode == -15 )
          firePressed = true;
      }
      else if ( state == 0 )
        introActive = true;
    }
    catch (Throwable th)
    {
      handleError(th);
    }
  }

  public void KEYRELEASED(int keyCode)
  {
    int key = this.getGameAction(keyCode);
    char c = (char)keyCode;

    // Releases clear the same flags, mirroring KEYPRESSED.
    if ( state == 1 || state == 5 )
    {
      if ( c == '6' || key == Canvas.RIGHT )
        rightPressed = false;
      else if ( c == '4' || key == Canvas.LEFT )
        leftPressed = false;
      else if ( c == '2' || key == Canvas.UP )
        upPressed = false;
      else if ( c == '8' || key == Canvas.DOWN )
        downPressed = false;
      else if ( c == '5' || c == '7' || key == Canvas.FIRE ||
                 keyCode == -14 || keyCode == -5 || keyCode == -13 || keyCode == -15 )
        firePressed = false;
    }

    if ( c == '#' )
    {
      failed = false;
    }
  }

  private void handleError( Throwable th )
  {
    failed = true;
    th.printStackTrace();
  }

  public static void clipToScreen(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight*2);
  }

  /**
   * Returns null when the image can't be created.
   */
  public static Image loadImage( String filename )
  {
  	Image raw_img = null;

  	try
  	{
  		raw_img = Image.createImage(filename);
  	}
  	catch(Exception e)
  	{
  		e.printStackTrace();
  	}

  	return raw_img;
  }
  
  /**
   * Filled once by the static block; nextRandom walks it and wraps after 1000 values, so the
   * sequence repeats every 1000 calls and is the same on every run.
   */
  private static int randomTable[] = new int[1000];
  private static int randomIndex = 0;
  
  // Fixed-seed table of non-negative pseudo-random values
  static
  {
	  Random r = new Random(0);
	  for ( int i=0; i < randomTable.length; i++ )
	  {
		  int n = r.nextInt();
		  if ( n < 0 )
			  n = -n;
		  randomTable[i] = n;
	  }
  }
  
  public static int nextRandom()
  {
	  if ( randomIndex >= randomTable.length )
		  randomIndex = 0;
	  
	  return randomTable[randomIndex++];
  }

}
