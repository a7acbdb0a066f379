/*
 * Drives the live game from the test thread: key helpers call the canvas's key handlers as the
 * device would, and waits poll its fields while the game loop keeps running.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet once a test JVM as its host does (MicroEmulator, headless), and drives its
 * Game with key events. Each test class runs in a JVM of its own.
 */
public abstract class MidletHarness
{
	static Game	game;

	@BeforeClass
	public static void startMidlet()
	{
		// Started only once per JVM, whatever the number of tests.
		if( game == null )
		{
			Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "ChristmasFrenzy" } );
			waitFor( () -> ChristmasFrenzy.canvas != null );
			game = ChristmasFrenzy.canvas;
		}
	}

	static void waitFor( BooleanSupplier condition )
	{
		// Each wait fails after 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while( !condition.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			sleep( 10 );
		}
	}

	static void sleep( long ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch( InterruptedException e )
		{
		}
	}

	/** Waits out n ticks of the game loop. */
	static void ticks( int n )
	{
		// 85 ms a tick, a little over the loop's 80 ms period.
		sleep( 85L * n );
	}

	static void press( int keyCode )
	{
		game.keyPressed( keyCode );
	}

	static void release( int keyCode )
	{
		game.keyReleased( keyCode );
	}

	/**
	 * Press and release together land within one tick, as a one-tick tap.
	 */
	static void tap( int keyCode )
	{
		press( keyCode );
		release( keyCode );
	}

	/** Loads level n as Start does, and waits until the hero stands. */
	static void playLevel( int n )
	{
		// Holding the monitor keeps a tick from running on a half-loaded level.
		synchronized( game )
		{
			Game.level = n;
			game.loadLevel();
		}
		waitFor( () -> ( game.hero.state == 0 ) && Game.onGround );
	}

	/** Puts the hero at tile column c, standing on row r's top. */
	static void placeHero( int c, int r )
	{
		synchronized( game )
		{
			game.hero.posX = c * 24;
			// Row 12 gives 288 - 63 = 225.
			game.hero.posY = ( r * 24 ) - game.hero.height;
			game.hero.state = 0;
		}
		ticks( 2 );
	}

	/**
	 * Number keys, so keyMask maps them through numberKeyMasks.
	 */
	static final int	LEFT	= Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
			FIRE = Canvas.KEY_NUM5;
}
