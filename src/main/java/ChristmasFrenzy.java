/*
 * Starts the game once: the first startApp creates a single Game, makes it the current display and
 * runs it on a new thread, and later startApp calls reuse it. Pausing returns a hero in state 1 to
 * state 0.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ChristmasFrenzy extends MIDlet
{

	static ChristmasFrenzy	instance;
	static Game				canvas		= null;
	
	public ChristmasFrenzy()
	{
			instance = this;
	}

	public void startApp() 
	{
		if( canvas == null )
		{
			canvas = new Game();

			Display.getDisplay( this ).setCurrent( canvas );

			new Thread( canvas ).start();
		}
	}

	public void pauseApp() 
	{
		try
		{
			notifyPaused();
			if( canvas.hero.state == 1 )
			{
				canvas.hero.state = 0;
			}
		}
		catch( Exception e )
		{

		}
	}

	public void destroyApp( boolean unconditional ) 
	{
		try
		{
			// Clearing the canvas ends its game loop.
			canvas = null;
			Display.getDisplay( this ).setCurrent( null );

			notifyDestroyed();
		}
		catch( Exception e )
		{

		}
	}
}
