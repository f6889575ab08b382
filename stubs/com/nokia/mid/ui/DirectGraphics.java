package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API (no registry serves it): draws an image turned
 * counter-clockwise by 90, 180 or 270 degrees, through MIDP 2.0's drawRegion.
 */
public class DirectGraphics
{
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	private Graphics graphics;

	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation)
	{
		// Sprite's transforms turn clockwise.
		int transform = Sprite.TRANS_NONE;

		if(manipulation == ROTATE_90)
			transform = Sprite.TRANS_ROT270;

		else if(manipulation == ROTATE_180)
			transform = Sprite.TRANS_ROT180;

		else if(manipulation == ROTATE_270)
			transform = Sprite.TRANS_ROT90;

		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
}
