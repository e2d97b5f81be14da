/*
 * MIDlet lifecycle glue: it builds one GameScreen, shows it and starts its thread on start, stops
 * that thread on pause or destroy, and quit tears down before telling the platform it is done.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class MainMIDlet extends MIDlet
{	
	private final GameScreen game;
	
	public MainMIDlet()
	{
		this.game = new GameScreen(this);
	}

	public void startApp()
	{
		setScreen(game);
		
		game.startThread();
	}

	public void setScreen( Displayable d )
	{
		Display.getDisplay(this).setCurrent(d);
	}
	
	public void pauseApp()
	{
		game.stopThread();
	}

	public void destroyApp(boolean unconditional)
	{
		game.stopThread();
	}
	
	public void quit()
	{
		destroyApp(false);
      	notifyDestroyed();
	}
}
