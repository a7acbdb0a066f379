/*
 * Runs the game on a canvas whose own thread ticks about every 80 ms. Each tick first latches the
 * key events gathered since the last one into per-tick masks, then runs either a two-entry menu or
 * one frame of a level, all drawn into an off-screen image that paint only copies. A level comes
 * from a text resource as a char grid. As the camera scrolls over it, enemy and platform markers
 * in view become Enemy and Element objects. A level frame fixes ground contact and the camera,
 * draws tiles and elements, finds ledge and rope for the hero, moves him and pushes him out of
 * walls, then draws enemies and the health bar and checks for death or the level's end. tick and
 * the key handlers share the canvas's monitor.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas everything runs in. run() ticks the game about every 80 ms: the menus, or the level
 * with its tiles, elements, hero and enemies, all drawn into a buffer that paint() shows. gameState
 * 0 is the main menu, 1 playing, 9 the game-over menu and 18 a completed level.
 */
public class Game extends Canvas implements Runnable
{
	public Hero				hero;
	/**
	 * Eight slots, null when free: spawnEnemy fills the first free one and updateLevel empties a
	 * slot once its enemy is dead.
	 */
	public Enemy[]			enemies;
	/**
	 * Live Element objects; each level tick draws them in the order added and drops the finished
	 * ones.
	 */
	Vector					elements		= new Vector();
	SoundManager			sound;

	/**
	 * The level, one char per 24x24 tile, [row][col]: '#' solid, '|' rope, '*' the level's end,
	 * '@' the hero's start, '0' to '3' an enemy of that type, 'H' and 'V' a horizontal and a
	 * vertical platform (32 is added while its Element is out), anything else open.
	 */
	public char[][]			tileMap;
	/**
	 * 1-based and static; loadLevel reads "/level" + level + ".txt", and passing level 3 returns
	 * to the main menu.
	 */
	public static int		level			= 1;

	public int				gameState;
	public int				menuIndex;
	/**
	 * Top of the first menu bar; each entry is a 24-pixel bar below the one before.
	 */
	public int				menuOffsetY;
	/**
	 * Counts ticks spent in state 18; the next level loads on the 16th.
	 */
	private int				stateTimer;
	/**
	 * Reset to 100 on every load; it is also the red bar's width in pixels, floored at 0.
	 */
	public int				health;

	/**
	 * Set at the start of every level tick from a 1-pixel strip just under the hero's feet, across
	 * his full width.
	 */
	public static boolean	onGround;
	/**
	 * Filled by findLedgeAndRope each tick: grabX and grabY are the posX and posY the hero takes
	 * to hang from the ledge found.
	 */
	public static boolean	canGrab;
	public int				grabX;
	public int				grabY;
	public static boolean	nearRope;
	public static boolean	ropeLocked;
	/**
	 * The posX that centres the hero on the rope column found this tick.
	 */
	public int				ropeX;
	/**
	 * Scroll of the rope's knots; zeroed on each load, and drawTiles wraps it into 0..7, so it may
	 * go negative.
	 */
	public int				ropeOffset;

	/**
	 * The middle of the view in quarter pixels; Hero places himself at XOFF >> 2 and the camera
	 * keeps him at viewOffsetX.
	 */
	public static int		XOFF;
	public int				viewOffsetX;
	/**
	 * Top-left of the view in map pixels, clamped each tick so the view never leaves the map.
	 */
	private int				cameraX;
	private int				cameraY;

	/**
	 * tick draws every frame here; paint only copies it to the screen.
	 */
	private Image			buffer;

	// Key masks of this tick, and those gathered by the key events since the last one.
	private static int		keysHeld, keysPressed, keysReleased;
	private int				keysDown, pressedSinceTick, releasedSinceTick;

	/**
	 * Masks of the number keys 0 to 9: 1 is Up (2), 2 key 3, 4 Right (6), 8 key 9, 16 Down (8),
	 * 32 key 7, 64 Left (4), 128 key 1 and 256 Fire (5).
	 */
	private static final int	numberKeyMasks[]	= { 0, 128, 1, 2, 64, 256, 4, 32, 16, 8 };

	public static boolean	soundEnabled;

	/**
	 * Loaded once by the constructor; an exception on one image leaves it and all those after it
	 * null.
	 */
	public static Image		missileImage, enemyWeaponImage, platformImage, lowBombImage, highBombImage;

	/**
	 * Four ints per platform frame: x, y, width and height in platformImage. Element draws frames 1
	 * and 3, the left and right halves.
	 */
	public int				platformFrame;
	public int				platformFrames[]	=
												{
		0, 0, 24, 24,  24, 0, 24, 24,  48, 0, 24, 24,  72, 0, 24, 24
												};

	/**
	 * Six ints per blast frame: x, y, width and height in the blast image, then two unused.
	 */
	public int				lowBombFrames[]		=
												{
		0,  0, 24, 24, 0, 0,  24, 0, 24, 24, 0, 0,  48,  0, 24, 24, 0, 0,
		72, 0, 24, 24, 0, 0,  96, 0, 24, 24, 0, 0,  120, 0, 24, 24, 0, 0
												};
	/**
	 * The same array object as lowBombFrames, so both blasts use one frame layout.
	 */
	public int				highBombFrames[]	= lowBombFrames;

	/**
	 * Four shorts per enemy frame: x, y, width and height inside the enemy's image. Frame n
	 * starts at index n*4; poseRow gives the first frame of each pose.
	 */
	public static short		frameRects[]		=
												{
		0,   0, 40, 48,  40,  0, 40, 48,  80,  0, 40, 48,	// pose 0: type 0
		120, 0, 40, 48,  160, 0, 40, 48,  200, 0, 40, 48,	// pose 1: type 0 dying
		0,   0, 48, 48,  48,  0, 48, 48,  96,  0, 48, 48,  144, 0, 48, 48,	// pose 2: type 2
		192, 0, 48, 48,  240, 0, 48, 48,  288, 0, 48, 48,  336, 0, 48, 48,	// pose 3: type 2 dying
		0,   0, 40, 48,  40,  0, 40, 48,  80,  0, 40, 48,	// pose 4: type 1
		0,   0, 40, 48,  40,  0, 40, 48,  80,  0, 40, 48,  120, 0, 40, 48	// pose 5: type 3
												};

	/**
	 * Two bytes per enemy frame: the x and y draw offsets when facing 1. A striking frame leans 6
	 * forward.
	 */
	public static byte		enemyOffsetsRight[]	=
												{
		0, 0,  6, 0,  0, 0,  0, 0,  0, 0,  0, 0,
		0, 0,  0, 0,  0, 0,  0, 0,  0, 0,  0, 0,  0, 0,  0, 0,
		0, 0,  6, 0,  0, 0,  0, 0,  0, 0,  6, 0,  0, 0
												};
	/**
	 * The mirror of enemyOffsetsRight, used when facing is -1.
	 */
	public static byte		enemyOffsetsLeft[]	=
												{
		0, 0, -6, 0,  0, 0,  0, 0,  0, 0,  0, 0,
		0, 0,  0, 0,  0, 0,  0, 0,  0, 0,  0, 0,  0, 0,  0, 0,
		0, 0, -6, 0,  0, 0,  0, 0,  0, 0, -6, 0,  0, 0
												};
	/**
	 * Pose p runs from frame poseRow[p] up to the next entry: pose 2 covers frames 6 to 9, and
	 * pose 5 covers 17 to 20, the last of the 21 frames.
	 */
	public static byte		poseRow[]			= { 0, 3, 6, 10, 14, 17 };

	/**
	 * Per enemy type: width, height, hits it takes and its pose.
	 */
	private static final byte	enemyTypes[]	= { 40, 48, 2, 0,  40, 48, 2, 4,  48, 48, 2, 2,  40, 48, 3, 5 };

	public Game()
	{
		setFullScreenMode( true );
		// Half the width in quarter pixels: a 240-pixel screen gives 480, and XOFF >> 2 is 120.
		XOFF = getWidth() << 1;
		buffer = Image.createImage( getWidth(), getHeight() );
		Hero.loadImages();
		Enemy.loadImages();
		try
		{
			missileImage = Image.createImage( "/missile.png" );
			enemyWeaponImage = Image.createImage( "/enemy_weapon.png" );
			platformImage = Image.createImage( "/platform.png" );
			lowBombImage = Image.createImage( "/low_bomb.png" );
			highBombImage = Image.createImage( "/high_bomb.png" );
		}
		catch( Exception e )
		{
			System.out.println( "Error in Game Image Creation :" + e.toString() );
		}
		// Built before openMainMenu, which plays track 0 through it.
		sound = new SoundManager( this );
		openMainMenu();
	}

	public void run()
	{
		// destroyApp clears the MIDlet's canvas, which ends the loop.
		while( ChristmasFrenzy.canvas == this )
		{
			long start = System.currentTimeMillis();
			tick();
			repaint();
			try
			{
				// Sleeps what is left of 80 ms, but never less than 10: a 30 ms tick sleeps 50 and
				// a 75 ms tick sleeps 10.
				Thread.sleep( Math.max( 10, 80 - ( System.currentTimeMillis() - start ) ) );
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	protected void paint( Graphics g )
	{
		g.drawImage( buffer, 0, 0, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Runs on the event thread; synchronized with tick, so masks never change while a tick latches
	 * them.
	 */
	protected synchronized void keyPressed( int keyCode )
	{
		int mask = keyMask( keyCode );
		keysDown |= mask;
		pressedSinceTick |= mask;
	}

	protected synchronized void keyReleased( int keyCode )
	{
		int mask = keyMask( keyCode );
		// Only keysDown loses the bit; pressedSinceTick keeps it, so a press released before the
		// next tick is still seen.
		keysDown &= ~mask;
		releasedSinceTick |= mask;
	}

	/**
	 * Number keys map through numberKeyMasks. Others map through their game action, so arrows give
	 * the same bits as 2, 4, 6, 8 and 5. A key with neither, or one for which getGameAction
	 * throws, gives 0 and does nothing.
	 */
	private int keyMask( int keyCode )
	{
		if( ( keyCode >= KEY_NUM0 ) && ( keyCode <= KEY_NUM9 ) )
		{
			return numberKeyMasks[ keyCode - KEY_NUM0 ];
		}
		try
		{
			switch( getGameAction( keyCode ) )
			{
				case UP:
					return 1;
				case RIGHT:
					return 4;
				case DOWN:
					return 16;
				case LEFT:
					return 64;
				case FIRE:
					return 256;
			}
		}
		catch( Exception e )
		{
		}
		return 0;
	}

	/**
	 * Static, so other classes can read this tick's keys: pressed only on the tick a key went
	 * down, held while down, released on the tick after.
	 */
	public static boolean isKeyPressed( int mask )
	{
		return ( keysPressed & mask ) != 0;
	}

	public static boolean isKeyHeld( int mask )
	{
		return ( keysHeld & mask ) != 0;
	}

	public static boolean isKeyReleased( int mask )
	{
		return ( keysReleased & mask ) != 0;
	}

	private synchronized void tick()
	{
		// A key pressed and released since the last tick counts as held for this one and is
		// released on the next.
		keysPressed = pressedSinceTick;
		keysHeld = keysDown | pressedSinceTick;
		keysReleased = releasedSinceTick & ~pressedSinceTick;
		// A release that came after a press in this same batch is kept for the next tick. A tap
		// within one tick is thus pressed and held now and released next tick. Every other release
		// is used up here.
		releasedSinceTick &= pressedSinceTick;
		pressedSinceTick = 0;

		Graphics g = buffer.getGraphics();
		try
		{
			if( ( gameState == 0 ) || ( gameState == 9 ) )
			{
				updateMenu( g );
			}
			else
			{
				updateLevel( g );
			}
		}
		catch( Exception e )
		{
			// A failing tick is only printed; the loop goes on with the next one.
			System.out.println( "err in game tick>>" + gameState + " " + e );
		}
	}

	private void openMainMenu()
	{
		gameState = 0;
		menuIndex = 0;
		// Puts the two bars two tiles down the screen.
		menuOffsetY = 24 * 2;
		playSound( 0 );
	}

	/**
	 * The main menu (Start, Exit) or, over the last frame of the level, the game-over menu (Retry,
	 * Menu). Up and Down move the selection and Fire takes it.
	 */
	private void updateMenu( Graphics g )
	{
		// Up (mask 1) and Down (mask 16) are clamped to entries 0 and 1.
		if( isKeyPressed( 1 ) && ( menuIndex > 0 ) )
		{
			menuIndex--;
		}
		else if( isKeyPressed( 16 ) && ( menuIndex < 1 ) )
		{
			menuIndex++;
		}
		else if( isKeyPressed( 256 ) )
		{
			// Fire acts and returns without drawing; the buffer keeps its last picture until the
			// next tick draws the new state.
			if( gameState == 0 )
			{
				if( menuIndex == 0 )
				{
					if( soundEnabled )
					{
						sound.stopAll();
					}
					// Start always begins at level 1, whatever level was reached.
					level = 1;
					loadLevel();
				}
				else
				{
					ChristmasFrenzy.instance.destroyApp( true );
				}
			}
			else if( menuIndex == 0 )
			{
				// Retry reloads the current level, since level is left as it was.
				loadLevel();
			}
			else
			{
				openMainMenu();
			}
			return;
		}

		// Only the main menu clears the screen; the game-over bars are drawn over the level's last
		// frame still in the buffer.
		if( gameState == 0 )
		{
			g.setColor( 0x102040 );
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}
		for( int i = 0; i < 2; i++ )
		{
			g.setColor( i == menuIndex ? 0xc03030 : 0x000000 );
			g.fillRect( 0, menuOffsetY + ( i * 24 ), getWidth(), 24 );
			g.setColor( 0xffffff );
			g.drawString( gameState == 0 ? ( i == 0 ? "Start" : "Exit" ) : ( i == 0 ? "Retry" : "Menu" ), getWidth() >> 1, menuOffsetY + ( i * 24 ) + 4, Graphics.TOP
					| Graphics.HCENTER );
		}
	}

	/**
	 * Reads /levelN.txt into tileMap and starts it with full health and the hero on '@'.
	 */
	void loadLevel()
	{
		try
		{
			// One row a line; every line, the last too, ends with a newline.
			InputStream in = getClass().getResourceAsStream( "/level" + level + ".txt" );
			StringBuffer row = new StringBuffer();
			Vector rows = new Vector();
			// Bytes are taken as chars one at a time, and '\r' is skipped so CRLF files read the
			// same. Rows may differ in length, which tileAt allows for.
			for( int c = in.read(); c != -1; c = in.read() )
			{
				if( c == '\n' )
				{
					rows.addElement( row.toString().toCharArray() );
					row.setLength( 0 );
				}
				else if( c != '\r' )
				{
					row.append( (char) c );
				}
			}
			in.close();
			tileMap = new char[ rows.size() ][];
			rows.copyInto( tileMap );

			for( int r = 0; r < tileMap.length; r++ )
			{
				for( int c = 0; c < tileMap[ r ].length; c++ )
				{
					if( tileMap[ r ][ c ] == '@' )
					{
						// Cleared so the start draws as open. A '@' in row 11 puts the feet at 288
						// and posY at 288 - 63 = 225.
						tileMap[ r ][ c ] = '.';
						// The hero's feet rest on the tile below the start.
						hero = new Hero( c * 24, ( ( r + 1 ) * 24 ) - 63, 24, 63, 1, false, this );
					}
				}
			}
			// The map is reread from the file, so every enemy and platform marker is back for a
			// fresh spawn.
			enemies = new Enemy[ 8 ];
			elements.removeAllElements();
			health = 100;
			ropeOffset = 0;
			// Set last, so a load that throws leaves the game in the state it was in.
			gameState = 1;
		}
		catch( Exception e )
		{
			// Any failure, such as a missing file, is only printed.
			System.out.println( "err in loadLevel>>" + level + " " + e );
		}
	}

	private void updateLevel( Graphics g )
	{
		onGround = solidAt( hero.posX, hero.posY + hero.height, hero.width, 1 );

		// Keeps the hero viewOffsetX from the left edge within the map: posX 840 and offset 120 on
		// a 60-column map 240 wide gives min(720, 1200) = 720.
		cameraX = Math.max( 0, Math.min( hero.posX - viewOffsetX, ( tileMap[ 0 ].length * 24 ) - getWidth() ) );
		// Centres the hero's middle vertically, clamped the same way.
		cameraY = Math.max( 0, Math.min( ( hero.posY + ( hero.height >> 1 ) ) - ( getHeight() >> 1 ), ( tileMap.length * 24 ) - getHeight() ) );

		g.setColor( 0x90c0f0 );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		// Everything up to the health bar is drawn in map coordinates; 422 undoes this.
		g.translate( -cameraX, -cameraY );

		drawTiles( g );

		for( int i = 0; i < elements.size(); i++ )
		{
			Element e = (Element) elements.elementAt( i );
			e.draw( g );
			// Element.draw can end an element, and done is read just after it.
			if( e.done )
			{
				// A missile that ends on screen has hit an enemy, and leaves a low blast there.
				if( ( e.type == 0 ) && isOnScreen( e.x, e.y, e.width, e.height ) )
				{
					addElement( new Element( e.x, e.y, 0, 0, 0, 0, false, 4, 0, 0, this ) );
				}
				// Steps i back so the element that moved into this slot is not skipped.
				elements.removeElementAt( i-- );
			}
		}

		// Must run before hero.update, which reads this tick's ledge and rope.
		findLedgeAndRope();

		// The old position lets keepHeroOutOfTiles undo each axis of the move apart.
		int oldX = hero.posX;
		int oldY = hero.posY;
		hero.update();
		keepHeroOutOfTiles( oldX, oldY );
		hero.draw( g );

		// Drawn after the hero, so they appear over him; a dead one frees its slot.
		for( int i = 0; i < enemies.length; i++ )
		{
			if( enemies[ i ] != null )
			{
				enemies[ i ].draw( g );
				if( enemies[ i ].dead )
				{
					enemies[ i ] = null;
				}
			}
		}

		g.translate( cameraX, cameraY );
		g.setColor( 0x000000 );
		// A black frame 104 wide: 100 pixels of health plus 2 on each side.
		g.fillRect( 2, 2, 104, 8 );
		g.setColor( 0xe02020 );
		g.fillRect( 4, 4, Math.max( 0, health ), 4 );

		if( gameState == 1 )
		{
			// Starts the dying state only once, however long health stays at or below 0.
			if( ( health <= 0 ) && ( hero.state != 5 ) )
			{
				hero.state = 5; //dying
				hero.frame = 0;
				hero.frameTimer = 0;
			}
			else if( tileAt( ( hero.posX + ( hero.width >> 1 ) ) / 24, ( hero.posY + hero.height - 1 ) / 24 ) == '*' )
			{
				gameState = 18;
				stateTimer = 0;
				playSound( 1 );
			}
		}
		else if( ( gameState == 18 ) && ( ++stateTimer > 15 ) )
		{
			level++;
			// Past level 3 the menu opens; level stays at 4 until Start sets it back.
			if( level > 3 )
			{
				openMainMenu();
			}
			else
			{
				loadLevel();
			}
		}
	}

	/**
	 * Draws the tiles in view, and brings to life the enemies and platforms whose tiles have come
	 * into it.
	 */
	private void drawTiles( Graphics g )
	{
		// Visits only the rows in view, clipped to the map: cameraY 100 on a 320-pixel screen
		// gives rows 4 to 17.
		for( int r = cameraY / 24; ( r <= ( cameraY + getHeight() - 1 ) / 24 ) && ( r < tileMap.length ); r++ )
		{
			// Stops at each row's own length, since rows may be ragged.
			for( int c = cameraX / 24; ( c <= ( cameraX + getWidth() - 1 ) / 24 ) && ( c < tileMap[ r ].length ); c++ )
			{
				char tile = tileMap[ r ][ c ];
				if( tile == '#' )
				{
					g.setColor( 0x806040 );
					g.fillRect( c * 24, r * 24, 24, 24 );
				}
				else if( tile == '*' )
				{
					g.setColor( 0xf0e040 );
					g.fillRect( c * 24 + 4, r * 24, 16, 24 );
				}
				else if( tile == '|' )
				{
					// Knots every 8 pixels, moved by ropeOffset so the rope runs as the hero climbs.
					g.setColor( 0x705020 );
					g.fillRect( c * 24 + 10, r * 24, 4, 24 );
					// Wraps a negative offset into 0..7: -10 gives -2, then 6, so knots sit at 6,
					// 14 and 22.
					for( int k = ( ( ropeOffset % 8 ) + 8 ) % 8; k < 24; k += 8 )
					{
						g.drawLine( c * 24 + 8, r * 24 + k, c * 24 + 15, r * 24 + k );
					}
				}
				else if( ( tile >= '0' ) && ( tile <= '3' ) )
				{
					// An enemy marker comes to life the first time its tile is drawn.
					spawnEnemy( c, r, tile );
				}
				else if( ( tile == 'H' ) || ( tile == 'V' ) )
				{
					// Adding 32 turns 'H' into 'h' and 'V' into 'v', so the element is made only
					// once. 'H' makes type 2 and 'V' type 3, each given its tile's column and row.
					tileMap[ r ][ c ] += 32;
					addElement( new Element( c * 24, r * 24, 24, 24, tile == 'H' ? 4 : 0, tile == 'H' ? 0 : 3, false, tile == 'H' ? 2 : 3, c, r, this ) );
				}
			}
		}
	}

	/**
	 * If all eight slots are taken the marker stays, and the spawn is tried again on each later
	 * frame while the tile is in view.
	 */
	private void spawnEnemy( int c, int r, char tile )
	{
		for( int i = 0; i < enemies.length; i++ )
		{
			if( enemies[ i ] == null )
			{
				// Row of enemyTypes for this type: type 2 gives t = 8 (48 by 48, 2 hits, pose 2),
				// and in row 10 its y is 264 - 48 = 216.
				int t = ( tile - '0' ) << 2;
				// Stands on the tile below, facing left.
				enemies[ i ] = new Enemy( c * 24, ( ( r + 1 ) * 24 ) - enemyTypes[ t + 1 ], enemyTypes[ t ], enemyTypes[ t + 1 ], -1, enemyTypes[ t + 2 ], tile - '0', tile - '0', enemyTypes[ t + 3 ], this, c, r, tile );
				tileMap[ r ][ c ] = '.';
				return;
			}
		}
	}

	/**
	 * A ledge can be grabbed where the column just ahead of the hero holds a solid tile with open
	 * space above it, its top within a tile of his hands (posY). He hangs with his hands on its
	 * top. He is at a rope while the tile at his feet in his middle column is one, and holds it
	 * centred on that column.
	 */
	private void findLedgeAndRope()
	{
		canGrab = false;
		// Looks 6 pixels past his leading edge: facing right at posX 834, (834 + 24 + 6) / 24 =
		// 36, and grabX = 36 * 24 - 24 = 840.
		int c = ( hero.facing > 0 ? hero.posX + hero.width + 6 : hero.posX - 6 ) / 24;
		// Tries the row of his hands and the row below, and stops at the first ledge found.
		for( int r = hero.posY / 24; ( r <= ( hero.posY / 24 ) + 1 ) && !canGrab; r++ )
		{
			if( ( tileAt( c, r ) == '#' ) && ( tileAt( c, r - 1 ) != '#' ) )
			{
				canGrab = true;
				grabX = ( hero.facing > 0 ? ( c * 24 ) - hero.width : ( c + 1 ) * 24 );
				grabY = r * 24;
			}
		}

		c = ( hero.posX + ( hero.width >> 1 ) ) / 24;
		nearRope = tileAt( c, ( hero.posY + hero.height - 1 ) / 24 ) == '|';
		// Centres him on the column: in column 32 with width 24, ropeX = 768 + 12 - 12 = 768.
		ropeX = ( c * 24 ) + 12 - ( hero.width >> 1 );
	}

	/**
	 * Undoes the part of the hero's move that went into solid tiles: first the vertical part, at
	 * his old x, so a fall lands on a tile's top and a jump stops under one, then the horizontal
	 * part, where a wall stops him. A fall that ends against a wall that he can't grab sets
	 * hitWall: Hero's falling state does not move him down then, so it is set only once he lands.
	 */
	private void keepHeroOutOfTiles( int oldX, int oldY )
	{
		if( ( hero.posY != oldY ) && solidAt( oldX, hero.posY, hero.width, hero.height ) )
		{
			// Snaps to the edge of the tile row: falling to posY 230 with height 63 gives 293 / 24
			// = 12 and 288 - 63 = 225, and rising to posY 100 gives (4 + 1) * 24 = 120.
			hero.posY = hero.posY > oldY ? ( ( ( hero.posY + hero.height ) / 24 ) * 24 ) - hero.height : ( ( hero.posY / 24 ) + 1 ) * 24;
		}
		if( ( hero.posX != oldX ) && solidAt( hero.posX, hero.posY, hero.width, hero.height ) )
		{
			// The same snap across, against the near side of the wall's column.
			hero.posX = hero.posX > oldX ? ( ( ( hero.posX + hero.width ) / 24 ) * 24 ) - hero.width : ( ( hero.posX / 24 ) + 1 ) * 24;
			// Only in state 6, with no ledge to grab and solid ground just below him.
			if( ( hero.state == 6 ) && !canGrab && solidAt( hero.posX, hero.posY + hero.height, hero.width, 1 ) )
			{
				hero.hitWall = true;
			}
		}
	}

	private char tileAt( int c, int r )
	{
		// Anything outside the map, or past a short row, reads as open, so only '#' inside the map
		// is solid.
		if( ( r < 0 ) || ( r >= tileMap.length ) || ( c < 0 ) || ( c >= tileMap[ r ].length ) )
		{
			return '.';
		}
		return tileMap[ r ][ c ];
	}

	/**
	 * Tests every tile the box covers, from y / 24 to (y + h - 1) / 24: a 24-wide box at x 840
	 * covers only column 35. Java division truncates toward zero, so a box starting at -5 still
	 * begins at column 0.
	 */
	private boolean solidAt( int x, int y, int w, int h )
	{
		for( int r = y / 24; r <= ( y + h - 1 ) / 24; r++ )
		{
			for( int c = x / 24; c <= ( x + w - 1 ) / 24; c++ )
			{
				if( tileAt( c, r ) == '#' )
				{
					return true;
				}
			}
		}
		return false;
	}

	public void addElement( Element e )
	{
		elements.addElement( e );
	}

	public boolean isOnScreen( int x, int y, int w, int h )
	{
		// Uses the camera set in the current tick.
		return rectsOverlap( x, y, w, h, cameraX, cameraY, getWidth(), getHeight() );
	}

	/**
	 * True while an enemy's box is still in the view, widened by two tiles each way so that one
	 * walking at its edge is not put back into the map at once.
	 */
	public boolean isClear( int x, int y, int h, int w )
	{
		return rectsOverlap( x, y, w, h, cameraX - 48, cameraY - 48, getWidth() + 96, getHeight() + 96 );
	}

	public static boolean rectsOverlap( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 )
	{
		// Strict tests, so boxes that only touch do not overlap: x 0 width 24 against x 24 is
		// false.
		return ( x1 < x2 + w2 ) && ( x2 < x1 + w1 ) && ( y1 < y2 + h2 ) && ( y2 < y1 + h1 );
	}

	/**
	 * Sine of deg degrees, scaled by 256, from Enemy.sinTable (0 to 90 degrees).
	 */
	public static int sin( int deg )
	{
		// Brings any angle, negatives too, into 0..359: -30 becomes 330.
		deg = ( ( deg % 360 ) + 360 ) % 360;
		if( deg > 180 )
		{
			// The second half is the first negated: 330 gives -sin(150), which reads index 30, so
			// the table needs entries 0 to 90 only.
			return -sin( deg - 180 );
		}
		return Enemy.sinTable[ deg > 90 ? 180 - deg : deg ];
	}

	public static int cos( int deg )
	{
		// A quarter turn ahead of sin: cos(0) reads index 90.
		return sin( deg + 90 );
	}

	/**
	 * Queues a track on the SoundManager: 0 menu, 1 level up, 2 power up, 3 enemy kill.
	 */
	public void playSound( int track )
	{
		// Any other track number does nothing.
		switch( track )
		{
			case 0:
				sound.playMenuMusic();
				break;
			case 1:
				sound.playLevelUpMusic();
				break;
			case 2:
				sound.playPowerUpMusic();
				break;
			case 3:
				sound.playEnemyKillMusic();
				break;
		}
	}
}
