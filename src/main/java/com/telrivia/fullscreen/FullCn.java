/*
 * Full-screen Canvas base that rewrites seven negative key codes to their positive values before
 * forwarding press, release and repeat events to the uppercase hooks that subclasses override. It
 * maps both signed and unsigned forms, plus the number keys, to game actions, and reports a fixed
 * screen size instead of the device's.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {	   

	    /**
	     * Only -1, -2, -5, -6, -20, -21 and -22 are negated; any other code, such as -7 or a
	     * digit, is returned unchanged.
	     */
	    private int translateMotoKeyToVxxxFull(int keyCode) {
	    	switch (keyCode)
	        {
	      	case -1:
	      		keyCode = 1;
	      		break;
	      	case -2:
	      		keyCode = 2;
	      		break;
	      	case -5:
	      		keyCode = 5;
	      		break;
	      	case -6:
	      		keyCode = 6;
	      		break;
	      	case -20:
	      		keyCode = 20;
	      		break;
	      	case -21:
	      		keyCode = 21;
	      		break;
	      	case -22:
	      		keyCode = 22;
	      		break;
	      	default:
	      		break;
	        }    
	    	return keyCode;
	    }
	    
	    public void KEYPRESSED(int keyCode)
	    {
	    }

	    /**
	     * Each platform callback translates first, so the hooks see 6 where the device sent -6.
	     */
	    public void keyPressed(int keyCode)
	    {
	    	keyCode = translateMotoKeyToVxxxFull(keyCode);
	    	
	    	KEYPRESSED(keyCode);
	    }

	    public void KEYRELEASED(int keyCode)
	    {	    
	    }

	    public void keyReleased(int keyCode)
	    {
	    	keyCode = translateMotoKeyToVxxxFull(keyCode);
	    	
	    	KEYRELEASED(keyCode);
	    }

	    public void KEYREPEATED(int keyCode)
	    {	    	
	    }

	    public void keyRepeated(int keyCode)
	    {
	    	keyCode = translateMotoKeyToVxxxFull(keyCode);
	    	
	    	KEYREPEATED(keyCode);
	    }
	    
		/**
		 * Both forms are accepted because callers may pass raw or translated codes, e.g. -2 and 2
		 * both give LEFT; 21 and 22 map to 0, meaning no game action. Other codes fall to Canvas,
		 * with 0 if the platform throws.
		 */
		public int getGameAction(int keyCode)
	    {
	    	switch (keyCode)
	    	{
	      	case 20:
	      	case KEY_NUM5:
	      	case -20:
	           return FIRE;
	      	case 21:
	      	case -21:
	           return 0;
	      	case 22:
	      	case -22:
	           return 0;
	      	case KEY_NUM4:
	      	case -2:
	      	case 2:
	           return LEFT;
	      	case 6:
	      	case KEY_NUM8:
	      	case -6:
	           return DOWN;
	      	case 1:
	      	case -1:
	      	case KEY_NUM2:
	           return UP;
	      	case 5:
	      	case KEY_NUM6:
	      	case -5:
	           return RIGHT;  	
	    	default:
	    		try {
	    			return super.getGameAction(keyCode);
	    		}
	    		catch (Exception e)
	    		{
	    			return 0;
	    		}
	    	}
	    }

	    public int getWidth()
	    {
	      return 176;
	    }

	    public int getHeight()
	    {
	      return 205;
	    }

	    protected FullCn()
	    {
	      setFullScreenMode(true);
	    }
	  }
