/*
 * Runs one enemy per instance. The game calls draw() each frame, which first calls update() to
 * advance the behaviour and then blits the chosen sprite region. update() branches on type: types
 * 0, 1 and 3 turn toward the hero when he is within reach, run an attack animation and set the
 * hero flashing when their attack box overlaps him; type 0 also patrols, and type 2 fires Element
 * projectiles instead. hitByHero() reads the hero's state and frame to apply damage, and once hits
 * reach maxHits a dying sequence ends with dead set. pushPlayerOut() keeps the hero outside the
 * enemy's body box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Enemy {

    private Game game;
    /**
     * posX, posY, width and height form the body box used for hero collisions and hits; the sprite
     * is drawn at this position plus a per-frame offset from Game.enemyOffsetsLeft or
     * Game.enemyOffsetsRight.
     */
    int posX;
    int posY;
    int width;
    int height;
    /**
     * deltaX is the enemy's centre minus the hero's centre, so a positive value means the hero is
     * to the left; deltaY compares top edges only.
     */
    int deltaX;
    int deltaY;
    /**
     * facing holds 1 or -1; it multiplies patrol steps and projectile speed, and 1 selects the
     * mirrored image and the right-hand offsets.
     */
    byte facing;
    byte type;
    /**
     * dying runs the death animation once hits reach maxHits; dead is set when that ends or the
     * isClear check fails, and nothing in this class clears either flag.
     */
    boolean dead;
    boolean dying;
    /**
     * turning makes the patrol walk cycle ping-pong animFrame between 0 and 1.
     */
    boolean turning;
    /**
     * Shared by all enemies; set by hitByHero only for the hero's state-6 attack and not cleared
     * in this class.
     */
    static boolean playerHit;
    /**
     * patrolOffset is how far the patrol has carried the enemy from its start; patrolTurns counts
     * pause steps at a leg's end, and 0 means walking.
     */
    private int patrolOffset;
    private int patrolTurns;
    public byte maxHits = 1;
    public byte hits;
    private byte imageIndex;
    private byte flip;
    /**
     * animFrame is the frame within the current pose; animTick counts updates so frames change
     * only every few calls.
     */
    public byte animFrame;
    public byte animTick;
    /**
     * Recomputed at the end of update() as Game.poseRow[pose] + animFrame; it selects four entries
     * of Game.frameRects and two of each offset table.
     */
    private byte frameIndex;
    /**
     * attackTimer counts the cooldown after a strike; while it is nonzero a melee enemy holds its
     * strike frame.
     */
    public byte attackTimer;
    public byte pose;
    private byte damage;
    /**
     * Counts dying updates; passing 50 ends the death sequence regardless of animation.
     */
    private byte deathTimer;
    int tileX;
    int tileY;
    char tileChar;
    public static Image enemyImages[];
    /**
     * Equal to the last entry of tanTable.
     */
    public static int maxTan = 14666;
    static final int tanTable[] = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 40,
        45, 49, 54, 59, 63, 68, 73, 78, 83, 88,
        93, 98, 103, 108, 113, 119, 124, 130, 136, 141,
        147, 153, 159, 166, 172, 179, 185, 192, 200, 207,
        214, 222, 230, 238, 247, 256, 265, 274, 284, 294,
        305, 316, 327, 339, 352, 365, 379, 394, 409, 426,
        443, 461, 481, 502, 524, 548, 574, 603, 633, 666,
        703, 743, 787, 837, 892, 955, 1026, 1108, 1204, 1317,
        1451, 1616, 1821, 2084, 2435, 2926, 3660, 4884, 7330, 14666
    };
    static final short sinTable[] = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 40,
        44, 48, 53, 57, 61, 66, 70, 74, 79, 83,
        87, 91, 95, 100, 104, 108, 112, 116, 120, 124,
        127, 131, 135, 139, 143, 146, 150, 154, 157, 161,
        164, 167, 171, 174, 177, 181, 184, 187, 190, 193,
        196, 198, 201, 204, 207, 209, 212, 214, 217, 219,
        221, 223, 226, 228, 230, 232, 233, 235, 237, 238,
        240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
        252, 252, 253, 254, 254, 255, 255, 255, 255, 255,
        256
    };

    /**
     * tileX, tileY and tileChar are the tile column, row and character written back into
     * game.tileMap when the isClear check in update() fails.
     */
    public Enemy(int x, int y, int w, int h, int facing, int maxHits, int type, int imageIndex, int pose, Game g, int tileX, int tileY, char tileChar) {
        game = g;
        posX = x;
        posY = y;
        width = w;
        height = h;
        // Narrowing casts keep only the low byte, so facing, type, imageIndex, pose and maxHits
        // must fit in -128..127.
        this.facing = (byte) facing;
        this.type = (byte) type;
        this.imageIndex = (byte) imageIndex;
        this.pose = (byte) pose;
        this.maxHits = (byte) maxHits;
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileChar = tileChar;
    }

    /**
     * Must run before the first draw(); imageIndex picks one of the four images. If a load throws,
     * that entry and the ones after it stay null, and draw() prints the resulting exception
     * instead of drawing.
     */
    public static void loadImages() {
        try {
            enemyImages = new Image[4];
            enemyImages[0] = Image.createImage("/enemy_1.png");
            enemyImages[1] = Image.createImage("/enemy_2.png");
            enemyImages[2] = Image.createImage("/enemy_3.png");
            enemyImages[3] = Image.createImage("/enemy_4.png");
        } catch (Exception e) {
            System.out.println("Error in Enemy Image Creation :" + e.toString());
        }
    }

    /**
     * Advances the enemy by one frame and is called only from draw(). Each break leaves the
     * switch, not the try, so the facing flip, frameIndex and death timeout below still run.
     */
    private void update(Graphics g) {
        try {
            switch (type) {
                case 0:
                    // Type 0: a melee enemy that patrols while the hero is out of reach.
                    deltaX = posX + (width >> 1) - (game.hero.posX + (game.hero.width >> 1));
                    deltaY = posY - game.hero.posY;
                    if (dying) {
                        // deathTimer also rises at the end of update(), so once animFrame holds at
                        // 2 it gains two per update and dead follows a few updates later.
                        if(deathTimer>10){
                            dead=true;
                        }
                        else{
                            if(animFrame==2)
                                deathTimer++;
                        }
                        imageIndex = 0;
                        pose = 1;
                        animTick++;
                        if (animTick > 3) {
                            animTick = 0;
                            animFrame++;
                            // Any step past frame 1 pins the frame at 2, so the death pose holds
                            // still.
                            if (animFrame >= 1) {
                                animFrame = 2;
                            }
                        }
                        break;
                    }
                    pushPlayerOut();
                    // Reach test: within 48 px vertically and closer than hero.width + width / 2
                    // between centres; with hero width 16 and enemy width 40 that is under 36 px.
                    if ((Math.abs(deltaY) < 24 * 2) && (Math.abs(deltaX) < game.hero.width + width / 2)) {
                        facing = (byte) (deltaX > 0 ? -1 : 1);
                        // Frame 1 is the strike; once reached, attackTimer counts up to 11 before
                        // the enemy drops back to frame 0, so each strike is held for about ten
                        // updates.
                        if ((animFrame == 1) || (attackTimer != 0)) {
                            attackTimer++;
                            if (attackTimer > 10) {
                                attackTimer = 0;
                                animFrame = 0;
                            }
                        } else {
                            // Otherwise the wind-up advances 0 to 1, and any frame above 1 left by
                            // another state restarts at 0.
                            animFrame = (byte) (animFrame > 1 ? 0 : animFrame + 1);
                            animFrame = animFrame < 0 ? 0 : animFrame;
                        }
                        if ((animFrame == 1) && (!game.hero.flashing)) {
                            // frameIndex still holds last update's value here. The attack box sits
                            // at the drawn sprite's offset and is twice the hero's width by his
                            // height, tested against the hero's box, also doubled in width.
                            if (Game.rectsOverlap(game.hero.posX, game.hero.posY, game.hero.width << 1, game.hero.height, posX + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1)] : Game.enemyOffsetsLeft[(frameIndex << 1)]), posY + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1) + 1] : Game.enemyOffsetsLeft[(frameIndex << 1) + 1]), game.hero.width << 1, game.hero.height)) {
                                attackTimer++;
                                // A hit lands only while the hero is not already flashing, so one
                                // strike cannot repeat until that flag is cleared elsewhere.
                                game.hero.flashing = true;
                            }
                        }
                    } else {
                        // walk back and forth, pausing and turning around at each end
                        if ((Math.abs(patrolOffset) < 24) && (patrolTurns == 0)) {
                            // Walks 3 px per update (24 >> 3) until patrolOffset reaches ±24.
                            patrolOffset += (24 >> 3) * facing;
                            posX += (24 >> 3) * facing;
                            if (turning) {
                                animFrame = (byte) (animFrame > 0 ? animFrame - 1 : 1);
                                if (animFrame <= 0) {
                                    turning = false;
                                }
                            } else {
                                animFrame = (byte) (animFrame < 1 ? animFrame + 1 : 0);
                                if (animFrame >= 1) {
                                    turning = true;
                                }
                            }
                        } else {
                            // During the pause the frame toggles every second update, and on the
                            // third toggle facing reverses and the enemy steps 6 px back. Example:
                            // stopping at offset 24 gives 18 facing left, then 14 steps of 3 px
                            // reach -24, so the patrol swings between -24 and 24.
                            animTick++;
                            if (animTick <= 1) {
                                // Leaving here skips the hit check below for this update.
                                break;
                            }
                            animTick = 0;
                            animFrame = (byte) (animFrame == 1 ? 0 : 1);
                            patrolTurns = patrolTurns > 1 ? 0 : patrolTurns + 1;
                            if (patrolTurns == 0) {
                                facing = (byte) (facing * -1);
                                patrolOffset += (24 >> 2) * facing;
                                posX += (24 >> 2) * facing;
                            }
                        }
                    }
                    if (hitByHero()) {
                        // maxHits comes from the constructor; damage is set by hitByHero().
                        hits += damage;
                        if (hits >= maxHits) {
                            dying = true;
                            animFrame = 2;
                            animTick = 2;
                            game.playSound(3);
                        }
                        // Type 0 spawns this Element on every landed hit, not only the killing
                        // one.
                        game.addElement(new Element(posX + 20, posY, 0, 0, 0, 0, false, 5, 0, 0, game));
                    }
                    break;
                // Type 1: a stationary melee enemy with a longer reach of hero.width + width * 3 /
                // 2.
                case 1:
                    deltaX = posX + (width >> 1) - (game.hero.posX + (game.hero.width >> 1));
                    deltaY = posY - game.hero.posY;
                    if (dying) {
                        // The killing hit sets animTick to 2, so dead is set on the seventh dying
                        // update, when animTick reaches 9.
                        animFrame = 2;
                        animTick++;
                        if (animTick > 8) {
                            dead = true;
                        }
                        break;
                    }
                    pushPlayerOut();
                    if ((Math.abs(deltaY) < 24 * 2) && (Math.abs(deltaX) < game.hero.width + width * 3 / 2)) {
                        facing = (byte) (deltaX > 0 ? -1 : 1);
                        if ((animFrame == 1) || (attackTimer != 0)) {
                            attackTimer++;
                            if (attackTimer > 10) {
                                attackTimer = 0;
                                animFrame = 0;
                            }
                        } else {
                            animFrame = (byte) (animFrame > 1 ? 0 : animFrame + 1);
                            animFrame = animFrame < 0 ? 0 : animFrame;
                        }
                        if ((animFrame == 1) && (!game.hero.flashing)) {
                            if (Game.rectsOverlap(game.hero.posX, game.hero.posY, game.hero.width << 1, game.hero.height, posX + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1)] : Game.enemyOffsetsLeft[(frameIndex << 1)]), posY + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1) + 1] : Game.enemyOffsetsLeft[(frameIndex << 1) + 1]), game.hero.width << 1, game.hero.height)) {
                                attackTimer++;
                                game.hero.flashing = true;
                            }
                        }
                    }
                    // While the hero is not flashing, the frame snaps back to 0 every third update
                    // and the other updates leave early, skipping the hit check; while he flashes,
                    // the frame toggles between 0 and 1 every third update.
                    if (!game.hero.flashing) {
                        animTick++;
                        if (animTick <= 2) {
                            break;
                        }
                        animTick = 0;
                        animFrame = 0;
                    } else {
                        System.out.println("t");
                        animTick++;
                        if (animTick > 2) {
                            animFrame = (byte) (animFrame == 1 ? 0 : 1);
                            animTick = 0;
                        }
                    }
                    if (hitByHero()) {
                        hits += damage;
                        if (hits >= maxHits) {
                            dying = true;
                            animFrame = 2;
                            animTick = 2;
                            game.playSound(3);
                            // Unlike types 0 and 2, type 1 adds the Element only on the killing
                            // hit.
                            game.addElement(new Element(posX + 20, posY, 0, 0, 0, 0, false, 5, 0, 0, game));
                        }
                    }
                    break;
                // Type 2: a ranged enemy that always turns toward the hero and shoots when he is
                // within reach.
                case 2:
                    deltaX = posX + (width >> 1) - (game.hero.posX + (game.hero.width >> 1));
                    deltaY = posY - game.hero.posY;
                    if (dying) {
                        if(deathTimer>10){
                            dead=true;
                        }
                        else{
                            // Frame 3 is set only by the killing hit; the next tick pins the frame
                            // at 2, after which deathTimer grows only at the end of update() and
                            // dead follows once it passes 10.
                            if(animFrame==3)
                                deathTimer++;
                        }
                        imageIndex = 2;
                        pose = 3;
                        animTick++;
                        if(animTick>3){
                            animTick = 0;
                            animFrame++;
                            if(animFrame>=1){
                                animFrame=2;
                            }
                        }
                        break;
                    }
                    pushPlayerOut();
                    facing = (byte) (deltaX > 0 ? -1 : 1);
                    if ((Math.abs(deltaY) < 24 * 2) && (Math.abs(deltaX) < game.hero.width + width * 3 / 2)) {
                        animTick++;
                        if (animTick > 3) {
                            animTick = 0;
                            // In reach, the frame toggles between 3 and 2 every fourth update, and
                            // a shot fires on each change to 2.
                            animFrame = (byte) (animFrame == 3 ? 2 : 3);
                            if (animFrame == 2) {
                                attackTimer++;
                                animTick = 0;
                                // fire a projectile towards the hero
                                game.addElement(new Element(posX + (facing > 0 ? 54 : -26), posY + 16, 3, 3, (24 * Game.cos(0) >> 9) * facing, 24 * Game.sin(0) >> 9, false, 1, 0, 0, game));
                            }
                        }
                    } else {
                        animTick++;
                        if (animTick > 2) {
                            animTick = 0;
                            animFrame = (byte) (animFrame == 0 ? 1 : 0);
                            // Out of reach, idle frames alternate 0 and 1 every third update.
                            // attackTimer keeps counting from the last shot, and past 5 it resets
                            // and sets frame 3, so the next in-reach tick changes to 2 and fires.
                            if (attackTimer != 0) {
                                attackTimer++;
                            }
                            if (attackTimer > 5) {
                                attackTimer = 0;
                                animFrame = 3;
                            }
                        }
                    }
                    if (hitByHero()) {
                        hits += damage;
                        if (hits >= maxHits) {
                            dying = true;
                            animFrame = 3;
                            animTick = 3;
                            game.playSound(3);
                        }
                        game.addElement(new Element(posX + 20, posY, 0, 0, 0, 0, false, 5, 0, 0, game));
                    }
                    break;
                // Type 3: a melee enemy whose strike frame is 2 and whose attack box takes its
                // size from Game.frameRects for the current frame.
                case 3:
                    deltaX = posX + (width >> 1) - (game.hero.posX + (game.hero.width >> 1));
                    deltaY = posY - game.hero.posY;
                    if (dying) {
                        animFrame = 3;
                        animTick++;
                        // The killing hit sets animTick to 3, so the first dying update already
                        // passes 1 and sets dead.
                        if (animTick > 1) {
                            dead = true;
                        }
                        break;
                    }
                    pushPlayerOut();
                    if ((Math.abs(deltaY) < 24 * 2) && (Math.abs(deltaX) < game.hero.width + width * 3 / 2)) {
                        facing = (byte) (deltaX > 0 ? -1 : 1);
                        if ((animFrame == 3) || (attackTimer != 0)) {
                            attackTimer++;
                            if (attackTimer > 10) {
                                attackTimer = 0;
                                animFrame = 0;
                            }
                        } else {
                            animFrame = (byte) (animFrame > 2 ? 0 : animFrame + 1);
                            animFrame = animFrame < 0 ? 0 : animFrame;
                        }
                        if ((animFrame == 2) && (!game.hero.flashing)) {
                            if (Game.rectsOverlap(game.hero.posX, game.hero.posY, game.hero.width << 1, game.hero.height, posX + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1)] : Game.enemyOffsetsLeft[(frameIndex << 1)]), posY + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1) + 1] : Game.enemyOffsetsLeft[(frameIndex << 1) + 1]), Game.frameRects[(frameIndex << 2) + 2], Game.frameRects[(frameIndex << 2) + 3])) {
                                attackTimer++;
                                game.hero.flashing = true;
                            }
                        }
                    }
                    // The 0-1-2 cycle advances every third update whether or not the hero is in
                    // reach, and hits are checked only on those updates.
                    animTick++;
                    if (animTick > 2) {
                        animTick = 0;
                        animFrame = (byte) (animFrame < 2 ? animFrame + 1 : 0);
                        if (hitByHero()) {
                            hits += damage;
                            if (hits >= maxHits) {
                                dying = true;
                                animFrame = 3;
                                animTick = 3;
                                game.playSound(3);
                                game.addElement(new Element(posX + 20, posY, 0, 0, 0, 0, false, 5, 0, 0, game));
                            }
                        }
                    }
            }

            if (facing == 1) {
                flip = Sprite.TRANS_MIRROR;
            } else {
                flip = Sprite.TRANS_NONE;
            }
            // A pose's frames are consecutive: with Game.poseRow[pose] = 5 and animFrame 2,
            // frameIndex is 7, read from frameRects[28..31] and the offsets at 14 and 15.
            frameIndex = (byte) (Game.poseRow[pose] + animFrame);
            if (dying) {
                deathTimer++;
                // Backstop that ends any dying sequence once deathTimer passes 50, even if the
                // type's own animation never sets dead.
                if (deathTimer > 50) {
                    dead = true;
                }
            }
        } catch (Exception e) {
            // Errors in the behaviour are printed and swallowed; the isClear test below is outside
            // the try and still runs.
            System.out.println("err in Enemy update in " + type + " type>>" + e);
        }
        // an enemy that leaves the visible area is put back into the tile map
        if (!dead) {
            if (!game.isClear(posX, posY, height, width)) {
                dead = true;
                game.tileMap[tileY][tileX] = tileChar;
            }
        }
    }

    /**
     * Drives update() before drawing, so an enemy that is not drawn neither moves nor attacks.
     */
    public void draw(Graphics g) {
        try {
            update(g);
            // frameRects stores source x, y, width and height per frame; the destination adds the
            // offset for the current facing, and anchor 0 is treated as top-left.
            g.drawRegion(enemyImages[imageIndex], Game.frameRects[frameIndex << 2], Game.frameRects[(frameIndex << 2) + 1], Game.frameRects[(frameIndex << 2) + 2], Game.frameRects[(frameIndex << 2) + 3], flip, posX + (facing == 1 ? Game.enemyOffsetsRight[frameIndex << 1] : Game.enemyOffsetsLeft[frameIndex << 1]), posY + (facing == 1 ? Game.enemyOffsetsRight[(frameIndex << 1) + 1] : Game.enemyOffsetsLeft[(frameIndex << 1) + 1]), 0);
        } catch (Exception e) {
            System.out.println("err in Enemy in type>>" + type + " frame>>" + animFrame + " draw>>" + e);
        }
    }

    // true when the hero's attack lands on this enemy
    public boolean hitByHero() {
        // Only hero states 6 and 10 can hurt; any other state returns false and leaves damage
        // unchanged.
        switch (game.hero.state) {
            case 6:
                // State 6 lands on hero frame 1 when the boxes touch, with touching x edges
                // counted.
                if ((game.hero.frame == 1) && (game.hero.posX + game.hero.width >= posX) && (game.hero.posX <= posX + width) && (game.hero.posY + game.hero.height > posY) && (game.hero.posY < posY + height)) {
                    damage = 1;
                    playerHit = true;
                    return true;
                }
                break;
            case 10:
                // State 10 lands on hero frame 2 using a reach box twice the hero's width, 12 px
                // higher, beside him on his facing side: a hero at x 100 with width 16 covers x
                // 116 to 148 facing right, or 68 to 100 facing left.
                if ((game.hero.frame == 2) && (Game.rectsOverlap((game.hero.facing > 0 ? game.hero.posX + game.hero.width : game.hero.posX - (game.hero.width << 1)), game.hero.posY - 12, game.hero.width << 1, game.hero.height, posX, posY, width, height))) {
                    damage = 1;
                    return true;
                }
        }
        return false;
    }

    private void pushPlayerOut() {
        // Skipped in hero state 6, so the hero may overlap the body during that attack.
        if (game.hero.state != 6) {
            if (Game.rectsOverlap(game.hero.posX, game.hero.posY, game.hero.width, game.hero.height, posX, posY, width, height)) {
                // The hero is pushed to the side his left edge is on: with the enemy at x 200 and
                // width 40, a hero of width 16 at x 190 moves to 184, and one at x 210 moves to
                // 240.
                if (game.hero.posX < posX) {
                    game.hero.posX = posX - game.hero.width;
                } else {
                    game.hero.posX = posX + width;
                }
            }
        }
    }
}
