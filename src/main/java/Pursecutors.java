import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Pursecutors extends MIDlet
{
	public Display display = Display.getDisplay(this);
	public Thread gameThread;

	public void startApp()
	{
		// A resume keeps the screens and the game that the first start built.
		if(gameThread != null)
			return;

		// The splash runs on its own thread so startApp returns without waiting out the delay.
		SplashScreen splash = new SplashScreen(display, this);
		display.setCurrent(splash);

		gameThread = new Thread(splash);
		gameThread.start();
	}

	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}
}
