/*
 * Plays from the main menu through the ends of all three levels, checking the music, the level-up
 * track, that input is ignored while a level is complete, and the health and position reset on
 * each new level.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the menu through the three levels' ends and back, with the music and the level-up. */
public class LevelTest extends MidletHarness
{
	static void reachTheEnd()
	{
		// Column 54 is short of the end; health 50 shows the reset on the next level.
		placeHero( 54, 12 );
		game.health = 50;
		press( RIGHT );
		waitFor( () -> game.gameState == 18 );
		release( RIGHT );
	}

	@Test
	public void eachLevelEndPlaysTheLevelUpAndLoadsTheNextAndTheLastReturnsToTheMenu()
	{
		assertEquals( 0, game.gameState );
		tap( FIRE );
		waitFor( () -> game.gameState == 1 );
		// Starting a level stops the menu music.
		assertTrue( game.sound.players[ 0 ].getState() != Player.STARTED );

		reachTheEnd();
		waitFor( () -> game.sound.players[ 1 ].getState() == Player.STARTED );
		// Input is ignored while the level is complete: the walk goes on and Up does not jump.
		tap( UP );
		ticks( 3 );
		assertEquals( 1, game.hero.state );
		waitFor( () -> game.gameState == 1 );
		assertEquals( 2, Game.level );
		assertEquals( 100, game.health );
		assertEquals( 48, game.hero.posX );

		reachTheEnd();
		waitFor( () -> ( game.gameState == 1 ) && ( Game.level == 3 ) );
		reachTheEnd();
		waitFor( () -> game.gameState == 0 );
		waitFor( () -> game.sound.players[ 0 ].getState() == Player.STARTED );
	}
}
