package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {	   

	    private int translateMotoKeyToVxxxFull(int paramInt) {
	    	switch (paramInt)
	        {
	      	case -1:
	      		paramInt = 1;
	      		break;
	      	case -2:
	      		paramInt = 2;
	      		break;
	      	case -5:
	      		paramInt = 5;
	      		break;
	      	case -6:
	      		paramInt = 6;
	      		break;
	      	case -20:
	      		paramInt = 20;
	      		break;
	      	case -21:
	      		paramInt = 21;
	      		break;
	      	case -22:
	      		paramInt = 22;
	      		break;
	      	default:
	      		break;
	        }    
	    	return paramInt;
	    }
	    
	    public void KEYPRESSED(int paramInt)
	    {
	    }

	    public void keyPressed(int paramInt)
	    {
	    	paramInt = translateMotoKeyToVxxxFull(paramInt);
	    	
	    	KEYPRESSED(paramInt);
	    }

	    public void KEYRELEASED(int paramInt)
	    {	    
	    }

	    public void keyReleased(int paramInt)
	    {
	    	paramInt = translateMotoKeyToVxxxFull(paramInt);
	    	
	    	KEYRELEASED(paramInt);
	    }

	    public void KEYREPEATED(int paramInt)
	    {	    	
	    }

	    public void keyRepeated(int paramInt)
	    {
	    	paramInt = translateMotoKeyToVxxxFull(paramInt);
	    	
	    	KEYREPEATED(paramInt);
	    }
	    
		public int getGameAction(int paramInt)
	    {
	    	switch (paramInt)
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
	    			return super.getGameAction(paramInt);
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
