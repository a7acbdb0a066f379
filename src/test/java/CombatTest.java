/*
 * Combat: enemies spawn from the map when in view and go back when out of it; the sword and the
 * missile hit them; landing on one hurts it; and their strikes and shots take health. Helpers find
 * the first live enemy and the first element of a type.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Enemies from the map, the sword, the missile, landing, and enemies striking and shooting. */
public class CombatTest extends MidletHarness
{
	static Enemy enemy()
	{
		for( int i = 0; i < game.enemies.length; i++ )
		{
			if( game.enemies[ i ] != null )
			{
				return game.enemies[ i ];
			}
		}
		return null;
	}

	static Element element( int type )
	{
		for( int i = 0; i < game.elements.size(); i++ )
		{
			if( ( (Element) game.elements.elementAt( i ) ).type == type )
			{
				return (Element) game.elements.elementAt( i );
			}
		}
		return null;
	}

	@Test
	public void enemiesComeOutOfTheMapInViewAndGoBackWhenTheyLeaveIt()
	{
		playLevel( 1 );
		assertNull( enemy() );
		placeHero( 10, 12 );
		waitFor( () -> enemy() != null );
		assertEquals( 0, enemy().type );
		// Spawning clears the enemy's marker from the map.
		assertEquals( '.', game.tileMap[ 11 ][ 14 ] );

		placeHero( 2, 12 );
		waitFor( () -> enemy() == null );
		// Out of the widened view, the enemy is gone and its marker is back.
		assertEquals( '0', game.tileMap[ 11 ][ 14 ] );
	}

	@Test
	public void theSwordKillsAnEnemyWithTheKillSoundAndABlast()
	{
		game.sound.stopAll();
		game.sound.playTrack4();
		playLevel( 1 );
		placeHero( 12, 12 );
		// Waits for the enemy to walk within sword reach.
		waitFor( () -> ( enemy() != null ) && ( enemy().posX < 324 ) );
		Enemy e = enemy();
		tap( FIRE );
		waitFor( () -> e.hits == 1 );
		waitFor( () -> game.hero.state == 0 );
		tap( FIRE );
		// Type 0 takes 2 hits, so the second blow starts its death.
		waitFor( () -> e.dying );
		// A type 5 element, the sword kill's blast, appears.
		assertNotNull( element( 5 ) );
		waitFor( () -> game.sound.players[ 3 ].getState() == Player.STARTED );
		waitFor( () -> enemy() == null );
		assertEquals( '.', game.tileMap[ 11 ][ 14 ] );
	}

	@Test
	public void theMissileFliesForwardAndDownAndHitsTheEnemyInItsWay()
	{
		playLevel( 1 );
		placeHero( 10, 12 );
		waitFor( () -> enemy() != null );
		Element[] missile = new Element[ 1 ];
		tap( FIRE );
		waitFor( () -> ( missile[ 0 ] = element( 0 ) ) != null );
		// The missile moves 5 across and 11 down each tick, facing right.
		assertEquals( 5, missile[ 0 ].dx );
		assertEquals( 11, missile[ 0 ].dy );
		waitFor( () -> enemy().dying );
		// The missile ended on screen, so a low blast, type 4, is left.
		waitFor( () -> element( 4 ) != null );

		placeHero( 12, 12 );
		game.hero.facing = -1;
		tap( FIRE );
		waitFor( () -> ( missile[ 0 ] = element( 0 ) ) != null );
		assertEquals( -5, missile[ 0 ].dx );
		assertEquals( 11, missile[ 0 ].dy );
	}

	@Test
	public void landingOnAnEnemyHurtsIt()
	{
		playLevel( 1 );
		placeHero( 10, 12 );
		waitFor( () -> enemy() != null );
		Enemy e = enemy();
		synchronized( game )
		{
			game.hero.posX = e.posX + 8;
			game.hero.posY = e.posY - 100;
		}
		waitFor( () -> e.hits > 0 );
	}

	@Test
	public void enemiesStrikeAndShootAndEachHitTakesSevenHealth()
	{
		playLevel( 1 );
		placeHero( 12, 12 );
		waitFor( () -> game.hero.flashing );
		// One hit takes health from 100 to 93.
		waitFor( () -> game.health == 93 );

		playLevel( 2 );
		placeHero( 11, 12 );
		Element[] shot = new Element[ 1 ];
		waitFor( () -> ( shot[ 0 ] = element( 1 ) ) != null );
		// An enemy shot, type 1, flies left 12 a tick, level.
		assertEquals( -12, shot[ 0 ].dx );
		assertEquals( 0, shot[ 0 ].dy );
		waitFor( () -> game.hero.flashing );
		// The level reload reset health to 100, so this is again exactly one hit.
		assertEquals( 93, game.health );
	}
}
