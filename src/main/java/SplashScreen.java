/*
 * Shows a logo centred on white, then after 200 ms builds the menu screen and makes it current.
 * Pursecutors starts run on its own thread right after making this screen current; a failed logo
 * load is ignored and leaves logo null.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends FullCanvas implements Runnable
{
	public Display display;
	public MIDlet midlet;
	public int screenWidth, screenHeight;
	public Image logo = null;

	public SplashScreen(Display display, MIDlet midlet)
	{
		this.display = display;
		this.midlet = midlet;

		screenWidth = getWidth();
		screenHeight = getHeight();

		try
		{
			logo = Image.createImage("/icons/cellmedia.png");
		}

		catch(Exception e) {}
	}

	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(logo, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
	}

	// Show the menu after a short delay:
	public void run()
	{
		try
		{
			Thread.sleep(200);
		}

		catch(Exception e) {}

		MenuCanvas menu = new MenuCanvas(display, midlet);
		display.setCurrent(menu);

		// The logo is dropped once the menu is shown.
		logo = null;
	}
}
