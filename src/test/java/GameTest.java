/*
 * Walking with number keys and arrows, a one-tick tap, walls, straight and diagonal jumps, death
 * with the game-over menu and its two entries, and pausing while walking.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Start, walking, jumping, death and the game-over menu. */
public class GameTest extends MidletHarness
{
	@Test
	public void walksRightAndLeftWithNumberKeysAndArrows()
	{
		playLevel( 1 );
		int x = game.hero.posX;
		press( RIGHT );
		waitFor( () -> game.hero.posX >= x + 30 );
		assertEquals( 1, game.hero.state );
		release( RIGHT );
		waitFor( () -> game.hero.state == 0 );

		// The device's own LEFT code goes through the game-action path of keyMask.
		int left = game.getKeyCode( Canvas.LEFT );
		int back = game.hero.posX;
		press( left );
		waitFor( () -> game.hero.posX <= back - 20 );
		assertEquals( -1, game.hero.facing );
		release( left );
		waitFor( () -> game.hero.state == 0 );
	}

	@Test
	public void aTapWithinOneTickTakesOneStep()
	{
		playLevel( 1 );
		int x = game.hero.posX;
		tap( RIGHT );
		// A tap inside one tick still takes exactly one 10-pixel step.
		waitFor( () -> game.hero.posX == x + 10 );
		waitFor( () -> game.hero.state == 0 );
		ticks( 2 );
		assertEquals( x + 10, game.hero.posX );
	}

	@Test
	public void wallsStopTheHero()
	{
		playLevel( 1 );
		press( LEFT );
		// The wall in column 0 stops him at its right edge.
		waitFor( () -> game.hero.posX == 24 );
		ticks( 3 );
		release( LEFT );
		assertEquals( 24, game.hero.posX );
	}

	@Test
	public void jumpsStraightAndDiagonallyAndLandsOnTheGround()
	{
		playLevel( 1 );
		int ground = game.hero.posY;
		tap( UP );
		waitFor( () -> game.hero.posY == ground - 36 );
		waitFor( () -> game.hero.state == 0 );
		assertEquals( ground, game.hero.posY );

		int x = game.hero.posX;
		// Key 3 gives mask 2, the up-right jump.
		tap( Canvas.KEY_NUM3 );
		waitFor( () -> game.hero.state == 2 );
		waitFor( () -> game.hero.state == 0 );
		assertEquals( ground, game.hero.posY );
		assertEquals( x + 4 * 18, game.hero.posX );
	}

	@Test
	public void withNoHealthTheHeroDiesAndRetryRestartsTheLevel()
	{
		playLevel( 1 );
		game.health = 0;
		waitFor( () -> game.gameState == 9 );
		assertEquals( 5, game.hero.state );
		assertEquals( 0, game.menuIndex );
		// The game-over menu reuses the main menu's bar position.
		assertEquals( 48, game.menuOffsetY );

		tap( FIRE );
		waitFor( () -> game.gameState == 1 );
		assertEquals( 100, game.health );
		assertEquals( 0, game.hero.state );
	}

	@Test
	public void theGameOverMenuLeadsToTheMainMenuWhereStartShowsLevelOne()
	{
		playLevel( 2 );
		game.health = 0;
		waitFor( () -> game.gameState == 9 );
		tap( DOWN );
		waitFor( () -> game.menuIndex == 1 );
		tap( FIRE );
		waitFor( () -> game.gameState == 0 );

		tap( FIRE );
		waitFor( () -> game.gameState == 1 );
		assertEquals( 1, Game.level );
		assertEquals( 48, game.hero.posX );
		// Start reloads level 1 from its file, so its enemy marker is back.
		assertEquals( '0', game.tileMap[ 11 ][ 14 ] );
	}

	@Test
	public void pauseStopsAWalkingHeroAndStartingAgainMakesNoSecondCanvas()
	{
		playLevel( 1 );
		press( RIGHT );
		waitFor( () -> game.hero.state == 1 );
		// Holding the monitor means no tick runs between the pause and the check.
		synchronized( game )
		{
			ChristmasFrenzy.instance.pauseApp();
			assertEquals( 0, game.hero.state );
			release( RIGHT );
		}
		ChristmasFrenzy.instance.startApp();
		assertSame( game, ChristmasFrenzy.canvas );
	}
}
