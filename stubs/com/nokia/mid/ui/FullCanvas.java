package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (no registry serves it): a Canvas that takes the whole
 * screen, so the soft keys reach keyPressed as raw key codes (the right one as -7).
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}

	/**
	 * The phone turns the 4 and 6 keys into LEFT and RIGHT; the emulator's device does not.
	 */
	public int getGameAction(int keyCode)
	{
		if(keyCode == KEY_NUM4)
			return LEFT;

		if(keyCode == KEY_NUM6)
			return RIGHT;

		return super.getGameAction(keyCode);
	}
}
