/*
 * The run starts on the main menu at its first entry with the menu music on; choosing Exit ends
 * the MIDlet, which clears its canvas.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExitTest extends MidletHarness
{
	@Test
	public void startsOnTheMainMenuWithMusicAndExitDestroysTheMidlet()
	{
		assertEquals( 0, game.gameState );
		assertEquals( 0, game.menuIndex );
		waitFor( () -> game.sound.players[ 0 ].getState() == Player.STARTED );

		tap( DOWN );
		waitFor( () -> game.menuIndex == 1 );
		tap( FIRE );
		waitFor( () -> ChristmasFrenzy.canvas == null );
	}
}
