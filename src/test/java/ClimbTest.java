/*
 * Ledge hanging and pull-up, letting go, falling into a wall, the hang states' animation, climbing
 * the rope and riding the platforms. Each test puts the hero on a known spot of the level maps and
 * waits on his state numbers and position.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ledges, falling into a wall, the rope and the moving platforms. */
public class ClimbTest extends MidletHarness
{
	/** Level 1: jumps at the wall of the block at columns 36..40 (top 216) and hangs from it. */
	static void hangFromLedge()
	{
		playLevel( 1 );
		// Column 35 on row 12's top, one column short of the block.
		placeHero( 35, 12 );
		press( RIGHT );
		tap( UP );
		// State 3 is the hang.
		waitFor( () -> game.hero.state == 3 );
		release( RIGHT );
		// The block's left edge less the hero's width (864 - 24), with his hands on row 9's top.
		assertEquals( 840, game.hero.posX );
		assertEquals( 216, game.hero.posY );
	}

	@Test
	public void hangsFromALedgeAndPullsUpOntoIt()
	{
		hangFromLedge();
		tap( UP );
		waitFor( () -> game.hero.state == 16 );
		waitFor( () -> game.hero.state == 0 );
		// Two more ticks show he stays on top of the block once standing.
		ticks( 2 );
		assertEquals( 864, game.hero.posX );
		assertEquals( 216 - 63, game.hero.posY );
	}

	@Test
	public void downLetsGoAndTheOtherDirectionJumpsOff()
	{
		hangFromLedge();
		tap( DOWN );
		waitFor( () -> game.hero.state == 0 );
		// 288 - 63: standing again on row 12.
		assertEquals( 225, game.hero.posY );

		hangFromLedge();
		tap( LEFT );
		waitFor( () -> game.hero.state == 2 );
		assertEquals( -1, game.hero.facing );
	}

	@Test
	public void fallingIntoAWallHeCannotGrabEndsInDeath()
	{
		playLevel( 1 );
		synchronized( game )
		{
			// Filling row 7 above row 8 leaves the wall no open top, so there is nothing to grab
			// and the fall ends in hitWall.
			game.tileMap[ 8 ][ 36 ] = '#';
			game.tileMap[ 7 ][ 36 ] = '#';
			game.hero.posX = 840;
			game.hero.posY = 204;
			game.hero.state = 6;
		}
		press( RIGHT );
		waitFor( () -> game.hero.hitWall );
		release( RIGHT );
		waitFor( () -> game.hero.state == 5 );
		waitFor( () -> game.gameState == 9 );
	}

	/** States 9 and 13 draw from the jump row, and a flash still runs out in them. */
	static void flashIn( int state )
	{
		synchronized( game )
		{
			game.hero.state = (byte) state;
			game.hero.flashing = true;
		}
		waitFor( () -> !game.hero.flashing );
		assertEquals( 10, game.hero.spriteIndex );
	}

	@Test
	public void theHangStatesDrawAndFlash()
	{
		playLevel( 1 );
		flashIn( 9 );
		flashIn( 13 );
	}

	@Test
	public void climbsTheRopeAndOffItsTopOntoTheLedgeBeside()
	{
		playLevel( 2 );
		placeHero( 32, 12 );
		tap( UP );
		// State 26 is on the rope; its y there is the base for the climb.
		waitFor( () -> game.hero.state == 26 );
		int bottom = game.hero.posY;
		press( RIGHT );
		press( UP );
		waitFor( () -> game.hero.state == 6 );
		// He leaves the rope's top falling, with his feet above row 6's top.
		assertTrue( game.hero.posY + 63 <= 144 );
		// The knots move 2 per pixel climbed, so the offset goes negative as he rises.
		assertEquals( 2 * ( game.hero.posY - bottom ), game.ropeOffset );
		release( UP );
		waitFor( () -> game.hero.state == 0 );
		release( RIGHT );
		// Lands on row 7's top, 168.
		assertEquals( 168 - 63, game.hero.posY );
	}

	@Test
	public void ridesBothPlatformsOnLevelThree()
	{
		playLevel( 3 );
		placeHero( 12, 12 );
		// 'v' means the vertical platform at column 14, row 10 is out.
		waitFor( () -> game.tileMap[ 10 ][ 14 ] == 'v' );
		synchronized( game )
		{
			game.hero.posX = 330;
			game.hero.posY = 150;
		}
		waitFor( () -> ( game.hero.posY < 160 ) && ( game.hero.state == 0 ) );
		waitFor( () -> game.hero.posY > 190 );

		synchronized( game )
		{
			game.hero.posX = 552;
			game.hero.posY = 100;
		}
		waitFor( () -> game.tileMap[ 8 ][ 23 ] == 'h' );
		// He is carried right and then back left, standing at the same height.
		waitFor( () -> ( game.hero.posX > 570 ) && ( game.hero.posY == 192 - 60 ) );
		waitFor( () -> ( game.hero.posX < 534 ) && ( game.hero.posY == 192 - 60 ) );

		placeHero( 50, 12 );
		// Far off, both platforms' markers return to capitals.
		waitFor( () -> ( game.tileMap[ 8 ][ 23 ] == 'H' ) && ( game.tileMap[ 10 ][ 14 ] == 'V' ) );
	}
}
