/*
 * Runs the game's moving objects, chosen by type: missiles (0), enemy weapons (1), sliding
 * platforms (2 horizontal, 3 vertical) and bomb animations (4, 5). Each draw call advances and
 * renders the object, retires it when it is finished or off screen, and then runs checkCollision
 * against the Game's enemies and hero. Platform ranges are measured from the static baseX and
 * baseY, which every constructor resets to 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Element
{
	private Game	game;

	public int		x;
	public int		y;
	public int		width;
	public int		height;
	public byte		dx;
	public byte		dy;
	public byte		type;
	public boolean	done;
	private int		animOffset;
	private int		travel;
	private int		travelY;
	private boolean	reversing;
	int				tileCol;
	int				tileRow;
	public byte		frameIndex	= 0;
	/**
	 * Platform travel stays between the base minus rangeBefore and the base plus rangeAfter;
	 * minPos and maxPos are recomputed on each draw.
	 */
	int				rangeBefore	= 30, rangeAfter = 30, minPos, maxPos;

	public boolean	flagged;

	static int		baseX, baseY;

	public Element( int x, int y, int width, int height, int dx, int dy, boolean done, int id, int tileCol, int tileRow, Game game )
	{
		this.game = game;
		this.x = x;
		this.y = y;

		baseX = travel = 0;
		baseY = travelY = 0;
		this.width = width;
		this.height = height;
		this.dx = (byte) dx;
		this.dy = (byte) dy;
		this.done = done;
		this.tileCol = tileCol;
		this.tileRow = tileRow;

		type = (byte) id;
	}

	public void draw( Graphics g )
	{

		try
		{
			switch( type )
			{
				case 0: //Missile
				{
					// The object moves before it is drawn and is drawn two steps behind its new
					// position: with dx 5 it moves to x + 5 but draws at x - 5.
					x += dx;
					y += dy;
					g.drawRegion( Game.missileImage, 0, 0, 7, 7, Sprite.TRANS_NONE, x - ( 2 * dx ), y - ( 2 * dy ), 0 );
					break;
				}
				case 1: //weapon enemy
				{
					x += dx;
					y += dy;
					g.drawRegion( Game.enemyWeaponImage, 0, 0, 16, 12, Sprite.TRANS_NONE, x - ( 2 * dx ), y - ( 2 * dy ), 0 );
					break;
				}
				case 2:
				{
					// The platform is drawn only on level 3, but its travel still updates on every
					// level. platformFrames holds 4 entries per frame (x, y, width, height), so
					// frame 1 ends at x + travel and frame 3 starts there.
					switch( Game.level )
					{
						case 3:
						{
							game.platformFrame = 1;
							g.drawRegion( Game.platformImage, game.platformFrames[ game.platformFrame << 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 1 ], game.platformFrames[ ( game.platformFrame << 2 ) + 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 3 ], Sprite.TRANS_NONE, ( x + travel )
									- game.platformFrames[ ( game.platformFrame << 2 ) + 2 ], y, 0 );
							game.platformFrame = 3;
							g.drawRegion( Game.platformImage, game.platformFrames[ game.platformFrame << 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 1 ], game.platformFrames[ ( game.platformFrame << 2 ) + 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 3 ], Sprite.TRANS_NONE, x + travel, y,
									0 );
							break;
						}
					}
					minPos = baseX - rangeBefore;
					maxPos = baseX + rangeAfter;
					// With dx 2 and base 0, travel climbs 0, 2, ... 30, reverses, and descends to
					// -30. A step that does not divide the range overshoots the limit by less than
					// dx.
					if( !reversing )
					{
						if( travel >= maxPos )
						{
							reversing = true;
						}
						else
						{
							travel += dx;
						}
					}
					else if( reversing )
					{
						if( travel <= minPos )
						{
							reversing = false;
						}
						else
						{
							travel -= dx;
						}
					}
					break;
				}
				case 3:
				{
					switch( Game.level )
					{
						case 3:
						{
							game.platformFrame = 1;
							g.drawRegion( Game.platformImage, game.platformFrames[ game.platformFrame << 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 1 ], game.platformFrames[ ( game.platformFrame << 2 ) + 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 3 ], Sprite.TRANS_NONE, x - game.platformFrames[ ( game.platformFrame << 2 ) + 2 ], y
									+ travelY, 0 );
							game.platformFrame = 3;
							g.drawRegion( Game.platformImage, game.platformFrames[ game.platformFrame << 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 1 ], game.platformFrames[ ( game.platformFrame << 2 ) + 2 ], game.platformFrames[ ( game.platformFrame << 2 ) + 3 ], Sprite.TRANS_NONE, x, y + travelY,
									0 );
							break;
						}
					}
					minPos = baseY - rangeBefore;
					maxPos = baseY + rangeAfter;
					if( !reversing )
					{
						if( travelY >= maxPos )
						{
							reversing = true;
						}
						else
						{
							travelY += dy;
						}
					}
					else if( reversing )
					{
						if( travelY <= minPos )
						{
							reversing = false;
						}
						else
						{
							travelY -= dy;
						}
					}
					break;
				}
				case 4:
				{
					// Each frame takes six table entries, and the first 4 are the source
					// rectangle. The image's right edge sits at x, and the image is centred
					// vertically on y.
					animOffset = ( frameIndex * 6 );
					g.drawRegion( Game.lowBombImage, game.lowBombFrames[ animOffset + 0 ], game.lowBombFrames[ animOffset + 1 ], game.lowBombFrames[ animOffset + 2 ], game.lowBombFrames[ animOffset + 3 ], Sprite.TRANS_NONE, x - ( game.lowBombFrames[ animOffset + 2 ] ), y
							- ( game.lowBombFrames[ animOffset + 3 ] >> 1 ), 0 );
					frameIndex++;
					// Frames 0 to 5 play once, one per draw.
					if( frameIndex > 5 )
					{
						done = true;
					}
					break;
				}
				case 5:
				{
					// Starts at table frame 2 and plays four frames.
					animOffset = ( ( 2 + frameIndex ) * 6 );
					g.drawRegion( Game.highBombImage, game.highBombFrames[ animOffset + 0 ], game.highBombFrames[ animOffset + 1 ], game.highBombFrames[ animOffset + 2 ], game.highBombFrames[ animOffset + 3 ], Sprite.TRANS_NONE, x - ( game.highBombFrames[ animOffset + 2 ] ), y
							- ( game.highBombFrames[ animOffset + 3 ] >> 1 ), 0 );
					frameIndex++;
					if( frameIndex > 3 )
					{
						done = true;
					}
					break;
				}
			}
		}
		catch( Exception e )
		{
			System.out.println( frameIndex + "err in Elements draw " + type + " type>>" + e );
		}

		// Off-screen objects are retired, except type 11. Tile-backed types also lower their
		// tileMap cell by 32.
		if( ( !game.isOnScreen( x, y, width, height ) ) && type != 11 ) //if shot out of bounds
		{
			done = true;
			if( ( type == 8 ) || ( type == 9 ) || ( type == 10 ) || ( type == 2 ) || ( type == 3 ) )
			{
				game.tileMap[ tileRow ][ tileCol ] -= 32;
			}
		}
		checkCollision();
	}

	private void checkCollision()
	{
		try
		{
			switch( type )
			{
				case 0: //Missile
				{
					// Each hit adds 10, so an enemy with maxHits 30 takes three missiles. The loop
					// stops at the first enemy struck, so one missile damages one enemy.
					for( int i = 0; i < game.enemies.length; ++i )
					{
						if( ( game.enemies[ i ] != null ) && ( !game.enemies[ i ].dying ) && ( Game.rectsOverlap( x, y, width, height, game.enemies[ i ].posX, game.enemies[ i ].posY, game.enemies[ i ].width, game.enemies[ i ].height ) ) )
						{
							game.enemies[ i ].hits += 10;
							if( game.enemies[ i ].hits >= game.enemies[ i ].maxHits )
							{
								game.enemies[ i ].dying = true;
								// Types below 2 restart their dying animation at frame 0 and type
								// 3 at frame 4; other types keep their current frame.
								if(game.enemies[ i ].type < 2)
								{
									game.enemies[ i ].animFrame = 0;
								}
								else if(game.enemies[ i ].type == 3)
								{
									game.enemies[ i ].animFrame = 4;
								}
								game.enemies[ i ].animTick = 0;
							}
							done = true;
							break;
						}
					}
					break;
				}
				case 1: //Enemy weapon
				{
					// Skipped while the hero is already flashing, so one flash absorbs any further
					// hits.
					if( ( !game.hero.flashing ) && ( !done ) && ( !flagged ) )
					{
						// The box leads the motion: moving left, it starts 2*|dx| right of x;
						// moving right, it starts dx left of x and the hero box sits dx to the
						// right.
						if(Game.rectsOverlap( ( x - ( ( dx < 0 ? ( dx << 1 ) : +dx ) ) ), y, width, height, ( dx < 0 ? game.hero.posX : game.hero.posX + dx ), game.hero.posY, game.hero.width, game.hero.height))
						{	
							game.hero.flashing = true;
							done = true;
						}
					}
					
					break;

				}
				case 2: //Moving horizontally
				{
					// The 48-by-24 box is centred on x + travel. A touching hero is carried to
					// that centre with its bottom 3 pixels into the platform, and onGround is set.
					if( Game.rectsOverlap( game.hero.posX, game.hero.posY, game.hero.width, game.hero.height, x + travel - ( 24 ), y, 24 * 2, 24 ) )
					{
						game.hero.posX = x + travel;
						game.hero.posY = y - ( game.hero.height - 3 );
						Game.onGround = true;
					}
					break;
				}

				case 3: //Moving vertically 
				{
					// Only y is snapped, so the hero can stand anywhere across the 48-pixel box,
					// which is 22 high.
					if( Game.rectsOverlap( game.hero.posX, game.hero.posY, game.hero.width, game.hero.height, x - ( 24 ), y + travelY, 24 * 2, 24 - 2 ) )
					{
						game.hero.posY = ( y + travelY ) - ( ( game.hero.height - 3 ) );
						Game.onGround = true;
					}
					break;
				}
			}
		}
		catch( Exception e )
		{
			System.out.println( "err in elements type " + type + " checkCollison>>" + e );
		}

	}
}
