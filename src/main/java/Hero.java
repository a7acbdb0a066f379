/*
 * Drives the player character as a state machine kept in state. Each tick, update first lets
 * updateInput turn Game key bits into state changes (skipped while game.gameState is 18). It then
 * runs the movement and animation for the current state and derives spriteIndex from animRow and
 * frame. draw uses spriteIndex to cut a frame from images[imageIndex] and place it with a
 * per-facing offset. The hero shares Game state such as onGround, grabX/grabY, ropeX, ropeOffset,
 * health and viewOffsetX, as well as Enemy.playerHit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Hero
{
	private Game			game;

	public int				posX;
	public int				posY;
	public int				width;
	public int				height;
	/**
	 * Either 1 or -1. It multiplies every horizontal step and selects the mirror mode and the
	 * offset table.
	 */
	public byte				facing		= 1;
	public byte				frame;
	public byte				speedLevel	= 1;
	public byte				frameTimer;
	public byte				spriteIndex;
	public byte				jumpSpeed;
	public int				jumpStep;
	public int				jumpMax;
	public boolean			atApex;
	public byte				animRow		= 0;
	/**
	 * Set by enemy weapons. While it is true, update counts flashTimer up and draw blinks the
	 * sprite.
	 */
	public boolean			flashing	= false;
	private byte			flashTimer	= 0;
	public boolean			grounded	= false;
	public boolean			blocked		= false;
	public byte				mode		= 0;
	public boolean			hitWall;

	public byte				state		= 0;
	public byte				imageIndex;
	private byte			flipMode;

	public static Image[]	images;

	/**
	 * Four shorts per sprite: the source x, y, width and height in the sheet, so sprite n starts
	 * at n * 4.
	 */
	public short frameRects[] = 
	{
    	0,   0, 30, 63,  31,   1, 30, 62,  61,   8, 41, 55,
    	102, 7, 29, 56,  131,  3, 32, 60,  163,  8, 44, 55,
    	207, 7, 41, 56,  248, 12, 31, 51,  279,  5, 34, 58,
    	313,11, 44, 52,    0,  8, 44, 59,   44,  0, 29, 67,
    	0,   0, 25, 65,   25,  0, 27, 46,   52,  0, 30, 45,
    	82,  0, 31, 34,    0,  0, 45, 57,   45,  0, 54, 57,
    	99, 19, 54, 38,  153, 37, 67, 20,    0,  0, 41, 59, 
    	42,  0, 38, 59,   80,  0, 50, 59 ,   0,  0, 23, 75,
    	23,  0, 30, 63,   54,  0, 27, 54
   	};

	/**
	 * Two bytes per sprite, the x and y added to posX/posY when drawing while facing 1;
	 * offsetsLeft does the same for facing -1.
	 */
	private byte	offsetsRight[]	=
                                	{
    	0,   0,   0,   1,  -2,   5,   2,   4,   2,   3,
    	-4,  6,  -2,   5,   2,   6,   2,   5,  -3,   6,
    	0,   0,   0,   0,   8,   0,  19,   7,  -8, -19,
    	0, -29,  -8,   4, -27,  10, -42,  26, -55,  42,
    	-5,  5,  -2,   4,  -2,   4,   0,   0,  -3,   5,
    	-3, 11
    	              				};
                                	                          
	private byte	offsetsLeft[]	=
                                	{
    	0,   0,   0,   1,  -9,   5,  -1,   4,  -4,   3,
    	-10, 6,  -9,   5,  -3,   6,  -6,   5, -11,   6,
    	0,   0,   0,   0, -12,   0, -19,   7,  -8, -19,
    	0, -29,  -7,   4,   3,  10,  19,  26,  17,  42,
    	-5,  5,   1,   4,  -8,   4,   0,   0,  -3,   5,
    	-3, 11
                                	};
    
    /**
     * First sprite index of each animRow, so the running row 1 with frames 0 to 7 gives sprites 2
     * to 9.
     */
    private byte rowOffsets [] = {0,2,10,12,16,20,23};                            
    
    public Hero( int posX, int posY, int width, int height, int facing, boolean hitWall, Game game )
	{
    	this.game	= game;
    	this.posX	= posX;
    	this.posY	= posY;
    	this.width	= ( width );
    	this.height	= ( height );
    	this.facing	=( byte ) facing;
	}

	
	public static void loadImages()
	{
		try
		{
			// A failing load is printed and stops the remaining loads, leaving those slots null.
			images = new Image[7];
			images[0] = Image.createImage( "/h_st_run.png" );
			images[5] = Image.createImage( "/h_die.png" );
			images[1] = Image.createImage( "/h_jump.png" );
			images[3] = Image.createImage( "/h_eg_hang.png" );
			images[4] = Image.createImage( "/h_sword.png" );
			images[6] = Image.createImage( "/h_ropeMove.png" );
		}
		catch( Exception e )
		{
			System.out.println( "Error in Hero Image Creation :" + e.toString() );
		}
	}

	void updateInput()
	{
		try
		{
			switch( state )
			{
				case 0: //standing
				{
					
					Enemy.playerHit = false;

					if( ( Game.isKeyPressed( 4 ) ) || ( Game.isKeyHeld( 4 ) ) )
					{
						state = 1;
						facing = 1;
					}
					else if( ( Game.isKeyPressed( 64 ) ) || ( Game.isKeyHeld( 64 ) ) )
					{
						state = 1;
						facing = -1;
					}
					// Checked after the direction keys, so a jump pressed on the same tick
					// overrides state 1. Next to an unlocked rope, the hero snaps to ropeX and
					// enters rope state 26 instead of jumping.
					if( Game.isKeyPressed( 1 ) )
					{

						if( ( Game.nearRope ) && !Game.ropeLocked )
						{
							posX = game.ropeX;
							state = 26;
							frame = 0;
						}
						else
						{
						state = 2; //jumping
						frame = -1;
						jumpMax = 3;
						jumpStep = 0;
						// The hero moves 12 pixels sideways per jump tick. The diagonal jump keys
						// 128 and 2 use 18 (12 + 6) and also set facing.
						jumpSpeed = 24 >> 1;
						atApex = false;
						}
					}

					else if( Game.isKeyPressed( 256 ) )
					{
						state = 10;
						frame = -1;
						frameTimer = 0;
					}

					//Jump and move
					else if( ( Game.isKeyPressed( 128 ) ) )
					{
						state = 2; //jumping
						frame = -1;
						jumpMax = 3;
						jumpStep = 0;
						atApex = false;
						facing = -1;
						jumpSpeed = ( 24 >> 1 ) + ( 24 >> 2 );
					}
					else if( ( Game.isKeyPressed( 2 ) ) )
					{
						state = 2; //jumping
						frame = -1;
						jumpMax = 3;
						jumpStep = 0;
						atApex = false;
						facing = 1;
						jumpSpeed = ( 24 >> 1 ) + ( 24 >> 2 );
					}
					break;
				}
				case 1: //Moving
				{
					// A release stops movement, but the held-key checks below run after it, so
					// holding the other direction keeps state 1 and turns the hero.
					if( ( Game.isKeyReleased( 4 ) ) || ( Game.isKeyReleased( 64 ) ) )
					{
						frame = 0;
						state = 0; //Stop moving
						frameTimer = 0;
					}
					if( Game.isKeyHeld( 4 ) ) //Change Direction
					{
						state = 1;
						facing = 1;
					}
					else if( Game.isKeyHeld( 64 ) )
					{
						state = 1;
						facing = -1;
					}
					else if( Game.isKeyPressed( 256 ) )
					{
						state = 10;
						frame = -1;
						frameTimer = 0;
					}
					if( Game.isKeyPressed( 1 ) )
					{
						state = 2; //jumping
						frame = -1;
						jumpMax = 3;
						jumpStep = 0;
						atApex = false;
						jumpSpeed = 24 >> 1;
					}
					break;
				}
				case 2: //Jumping must check for all controls
				{
					// Holding key 1 raises a lower jumpMax back to 3, which matters for wall jumps
					// (2) and hang jumps (1).
					if( Game.isKeyHeld( 1 ) )
						if( jumpMax < 3 )
							jumpMax++;
					break;
				}
				case 3://Climbing
				{
					if( Game.isKeyPressed( 1 ) ) //Is climbing
					{

						// With a grab point, the hero moves to it and enters pull-up state 16;
						// otherwise state 4 plays the climb finish.
						if( Game.canGrab )
						{
							state = 16;
							posX = game.grabX;
							posY = game.grabY;
						}
						else
						{
							state = 4;
							frame = 0;
						}
					}
					else if( Game.isKeyPressed( 16 ) )
					{
						state = 6;
						posY += ( 24 >> 2 );
					}

					else if( ( facing > 0 ) && ( ( Game.isKeyPressed( 64 ) ) || ( Game.isKeyPressed( 128 ) ) ) )
					{
						state = 2; //Jumping
						facing = -1;
						frame = -1;
						jumpMax = 2;
						jumpStep = 0;
						jumpSpeed = 24 >> 1;
						atApex = false;
					}
					else if( ( facing < 0 ) && ( ( Game.isKeyPressed( 4 ) ) || ( Game.isKeyPressed( 2 ) ) ) )
					{
						state = 2; //Jumping
						facing = 1;
						frame = -1;
						jumpMax = 2;
						jumpStep = 0;
						jumpSpeed = 24 >> 1;
						atApex = false;
					}
					break;
				}

				case 6:
				{ //Falling

					// A fall drifts only while a direction is held, which sets jumpSpeed to 6. A
					// grab point in reach switches to clinging state 3 at grabX/grabY.
					jumpSpeed = 0; //0 speed to fall

					if( ( Game.isKeyHeld( 4 ) ) || ( Game.isKeyHeld( 2 ) ) )
					{
						if( Game.canGrab )
						{
							state = 3; //ClimingState
							posX = game.grabX;
							posY = game.grabY;
							frame = -1; //At start
						}
						facing = 1;
						jumpSpeed = 6;
					}
					else if( ( Game.isKeyHeld( 64 ) ) || ( Game.isKeyHeld( 128 ) ) )
					{
						if( Game.canGrab )
						{
							state = 3; //ClimingState
							posX = game.grabX;
							posY = game.grabY;
							frame = -1; //At start
						}
						facing = -1;
						jumpSpeed = 6;
					}
					break;
				}
				case 9:
				{ //Hanging state
					if( Game.isKeyPressed( 1 ) )
					{
						state = 2; //jumping
						frame = -1;
						jumpMax = 1;
						jumpStep = 0;
						jumpSpeed = 24 >> 1;
						atApex = false;
					}

					else if( Game.isKeyPressed( 16 ) )
					{
						state = 13;
					}
					break;
				}
				case 13:
				{ //Hang and Pullup
					if( Game.isKeyReleased( 16 ) )
					{
						state = 9;
					}
					if( ( Game.isKeyPressed( 1 ) ) )
					{
						state = 9;
					}
					break;
				}

				case 26:
				{
					// Each tick that key 1 is held, the hero climbs 3 pixels and ropeOffset drops
					// by 6; the frame cycles 0 to 2, changing every third tick.
					if( ( Game.isKeyHeld( 1 ) ) )
					{
						game.ropeOffset -= 6;
						posY -= 3;
						frameTimer++;
						if( frameTimer > 2 )
						{
							frame++;
							frameTimer = 0;
						}
						if( frame > 2 )
						{
							frame = 0;
						}
					}
					if( Game.isKeyReleased( 1 ) )
					{
						frame = 0;
					}
					break;
				}
			}
		}
		catch( Exception e )
		{
			System.out.println( "err in updateHero>>" + e );
		}
	}

	void update()
	{
		try
		{
			
			if( game.gameState != 18 )
			{
				updateInput();
			}

			if( facing == 1 )
			{
				flipMode = Sprite.TRANS_NONE;
				game.viewOffsetX = ( Game.XOFF >> 2 ) - width;
			}
			else
			{
				flipMode = Sprite.TRANS_MIRROR;
				game.viewOffsetX = ( Game.XOFF >> 2 );
			}
			switch( state )
			{
				case 0: //standing

				{
					grounded = true;
					jumpSpeed = 0;
					mode = 0;
					animRow = 0;
					frameTimer++;
					if( frameTimer > 3 )
					{
						frame++;
						frameTimer = 0;
					}
					imageIndex = 0;
					if( frame > 1 )
						frame = 0;

					// Losing the ground while standing switches straight to falling.
					if( !Game.onGround )
					{
						imageIndex = 1;
						frame = 1;
						state = 6;
						animRow = 2;
					}

					break;
				}
				case 1: //Moving
				{
					animRow = 1;
					frame++;
					imageIndex = 0;
					if( frame > 7 )
					{
						frame = 0;
					}
					// Walking moves 10 pixels per tick and advances one frame per tick through 0
					// to 7.
					posX += ( 10 * facing );
					if( !Game.onGround )
					{

						imageIndex = 1;
						frame = 1;
						state = 6;
						animRow = 2;
						break;
					}
					break;

				}
				case 2: //Jumping
				{

					animRow = 2;
					imageIndex = 1;
					posX += ( jumpSpeed * facing );
					// Both apex branches fall. Before the apex, each tick rises 12 pixels: with
					// jumpMax 3 the hero climbs 36 pixels over three ticks while moving jumpSpeed
					// sideways each tick, and the fourth tick starts falling.
					if( ( atApex ) && ( !Game.onGround ) ) //Falling at APex
					{
						frame = 0;
						state = 6;
						posY += ( 24 >> 2 );
					}
					
					else if( ( atApex ) && ( Game.onGround ) )
					{
						frame = 0;
						state = 6;
						posY += ( 24 >> 2 );
					}
					else
					{
						if( jumpStep < jumpMax )
						{
							frame = 0;
							posY += ( -( 24 >> 1 ) );
							jumpStep++;
							if( jumpStep >= jumpMax )
								atApex = true;
						}
					}

					break;

				}

				case 3: //climbing
				{
					animRow = 3;
					imageIndex = 3;
					break;
				}
				case 4:
				{ //climbing finish  
					animRow = 3;
					imageIndex = 3;

					frame++;
					// After two ticks, the hero is lifted 48 pixels and set to fall from there.
					if( frame == 2 )
					{
						state = 6; //Falling
						posY -= ( 24 * 2 );

					}
					break;
				}

				case 5: //dying
				{
					imageIndex = 5;
					animRow = 4;

					// The frame advances every second tick. Past frame 3 it holds and switches the
					// game to state 9, resetting the menu.
					if( frameTimer < 1 )
						frameTimer++;
					else
					{
						frameTimer = 0;
						frame++;
					}
					if( frame > 3 )
					{
						frame = 3;
						game.gameState = 9;
						game.menuIndex = 0;
						game.menuOffsetY = 24 * 2;
					}
					break;
				}
				case 6:
				{ //Falling
					// After a wall hit, the die frames play and the hero is pushed 24 pixels
					// toward lower x each tick until it lands, then it enters dying state 5.
					if( hitWall )
					{
						imageIndex = 5;
						animRow = 4;
						frame = 0;
						posX -= 24;
						if( Game.onGround )
							state = 5;
					}

					else
					{

						animRow = 2;
						if( Game.onGround )
						{
							frameTimer++;
							atApex = false;
							jumpSpeed = 0;
							state = 0;
							frame = 0;
							animRow = 0;
							imageIndex = 0;
							frameTimer = 0;
							break;
						}

						else
						{
							posX += ( jumpSpeed * facing );
							frameTimer = 0;
							animRow = 2;
							imageIndex = 1;
							frame = 1;
							// Both branches fall 12 pixels. An enemy hit also knocks the hero 24
							// pixels back against facing, once, and clears the flag.
							if( Enemy.playerHit == false )
							{
								posY += ( 24 >> 1 );
							}
							else
							{
								posY += ( 24 >> 1 );
								posX -= 24 * facing;
								Enemy.playerHit = false;
							}
						}
					}
					break;
				}

				case 7:
				{
					imageIndex = 5;
					animRow = 4;

					// Uses the same timing as dying, but after frame 2 it returns to standing
					// instead of ending the game.
					if( frameTimer < 1 )
						frameTimer++;
					else
					{
						frameTimer = 0;
						frame++;
					}
					if( frame > 2 )
					{
						frame = 2;

						state = 0;
						frame = 0;
						frameTimer = 0;
					}
					break;
				}
				case 9:
				{

					animRow = 2;
					imageIndex = 1;
					frame = 0;
					// States 9 and 13 both slide 6 pixels forward and 3 down per tick until the
					// ground is lost.
					posX += ( ( 24 >> 2 ) * facing );
					posY += ( 24 >> 3 );

					if( !Game.onGround )
					{
						imageIndex = 1;
						frame = 2;
						state = 6;
						animRow = 2;
					}

					break;

				}
				case 10: //Missile
				{
					imageIndex = 4;
					animRow = 5;
					frame++;
					// The input sets frame to -1, so the missile spawns on the third tick, 74
					// ahead of or 50 behind posX and 35 below posY. Its x velocity is 24 *
					// Game.cos(300) >> 9 signed by facing, and its y velocity is the negated sine
					// term. The next tick returns to standing.
					if( frame == 2 )
					{
						game.addElement( new Element( ( posX + ( facing > 0 ? 74 : -50 ) ), ( posY + 35 ), 3, 3, facing * ( ( 24 * Game.cos( 300 ) ) >> 9 ), -( ( 24 * Game
								.sin( 300 ) ) >> 9 ), false, 0, 0, 0, game ) );
					}
					if( frame > 2 )
					{
						state = 0;
						imageIndex = 0;
						animRow = 0;
						frame = 0;
					}
					break;
				}

				case 13:
				{

					animRow = 2;
					imageIndex = 1;
					frame = 0;
					posX += ( ( 24 >> 2 ) * facing );
					posY += ( 24 >> 3 );

					if( !Game.onGround )
					{
						imageIndex = 1;
						frame = 2;
						state = 6;
						animRow = 2;
					}

					break;

				}
				case 16: //Climbing
				{
					animRow = 3;
					imageIndex = 3;
					frame++;
					// After four pull-up frames, the hero stands: it is moved up by its own height
					// and 24 pixels forward.
					if( frame > 3 )
					{
						state = 0;
						frame = 0;
						animRow = 0;
						imageIndex = 0;
						frameTimer = 0;
						posY -= ( height );
						posX += ( 24 * facing );

					}
					break;
				}
				case 17: //Climbing
				{
					animRow = 3;
					imageIndex = 3;
					posX = game.grabX;
					posY = game.grabY;

					// Plays the climb frames backwards and settles into clinging state 3 below
					// frame 3.
					frame--;

					if( frame < 3 )
					{
						state = 3;
					}
					break;
				}
				case 26:
				{
					imageIndex = 6;
					animRow = 6;
					facing = 1;

					// The rope state forces facing 1 and drops to falling once neither rope nor
					// ground is under the hero.
					if( ( !Game.nearRope ) && ( !Game.onGround ) )
					{
						imageIndex = 1;
						frame = 1;
						state = 6;
						animRow = 2;
					}

					break;
				}

			}

			//This calculates the actual sprite
			spriteIndex = (byte) ( rowOffsets[animRow] + frame );

			// A hit costs 7 health on the first flashing tick only, and flashing ends after 16
			// ticks.
			if( flashing )
			{
					if( flashTimer == 0 ) game.health -= 7;
				
				flashTimer++;

				if( flashTimer > 15 )
				{
					flashing = false;
					flashTimer = 0;
				}
			}
			

		}
		catch( Exception e )
		{
			System.out.println( "err in hero update>>" + state + " " + e );
		}
	}

    public void draw( Graphics g )
	{
		try
		{
			// Outside flashing, flashTimer is 0, so the hero is always drawn. While flashing, odd
			// ticks skip the draw to blink, except while dying.
			if( ( flashTimer % 2 == 0 ) || ( state == 5 ) ) //Must be flashing
			{
				
				g.drawRegion(  images[imageIndex], frameRects[ spriteIndex * 4 ], frameRects[ spriteIndex * 4 + 1 ], frameRects[ spriteIndex * 4 + 2 ], frameRects[ spriteIndex * 4 + 3 ], flipMode,  
						posX+(( facing == 1? offsetsRight[ spriteIndex * 2 ] : offsetsLeft[ spriteIndex * 2 ])), posY+(( facing == 1? offsetsRight[ spriteIndex * 2 + 1 ] : offsetsLeft[ spriteIndex * 2 + 1 ])), 0 );
				
			}
		}
		catch( Exception e )
		{
			System.out.println( "err in hero draw>>" + e + "" + state );
		}
	}
}
