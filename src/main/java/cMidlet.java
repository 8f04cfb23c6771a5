import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMidlet extends MIDlet implements Runnable
{
	CrazyBoyCanvas canvas = new CrazyBoyCanvas(this);
	Thread thread = new Thread(this);

	protected void destroyApp(boolean unconditional)
	{
		// Interrupting wakes the sleep with an InterruptedException, which run catches before
		// returning, so the repaint thread ends.
		thread.interrupt();
	}

	protected void pauseApp()
	{
	}

	
	public void run() 
	{
		try
		{
			// redraw the canvas every 100 ms until interrupted
			while(true) 
			{
				Thread.sleep(100);
				canvas.repaint();
			}
		} 
		catch(Exception e) 
		{
		}
	}
	
	protected void startApp() 
	{
		Display.getDisplay(this).setCurrent(canvas);
		
		// a resumed MIDlet keeps the thread it already runs
		if(!thread.isAlive())
			thread.start();
	}
	
}
