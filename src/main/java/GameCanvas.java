/*
 * Runs a small side-scrolling action game on a 128 by 128 full-screen canvas. The run loop asks
 * for a repaint, waits until paint or a key handler sets frameReady, then sleeps out the rest of a
 * 94 ms frame. paint picks what to draw from screenState, and the key handlers move between
 * screens by changing screenState, menuIndex and stateTimer. All game state lives in static fields
 * shared by paint, the key handlers and the Sprite objects, which are each handed the same player.
 * During play, drawWorld moves the camera and passes the frame's scroll delta to the enemy,
 * sprite, player and boss drawing, and each shifts its screen coordinates by that delta before
 * updating and drawing.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Because the state is static, the static helpers (addScore, addSprite, addEnemy, playSound,
 * drawText, drawBackground, loadBossSheets, toTileCoords) can be called without a reference to the
 * canvas. run is the frame loop and the key handlers are called by the platform; both sides read
 * and write the same statics without locking.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Only run uses it, to end the application once running drops to 0.
     */
    static ESM midlet;
    /**
     * Shared generator for every random roll: tile spawns, hazard releases and the kinds created
     * when some sprites die. loadLevelMap also uses its class, only as a handle for
     * getResourceAsStream, which it calls with an absolute path.
     */
    static Random random = new Random();
    /**
     * Created once in the constructor and kept for the whole session; every Sprite constructed
     * here receives it, and initStage repositions and resets it for each stage. x is its
     * horizontal centre and y its feet in screen pixels, since drawPlayer takes the top-left
     * corner as x - width / 2 and y - height.
     */
    static Sprite player;
    /**
     * Up to 74 sprite slots, where null marks a free slot. initStage makes a fresh array for each
     * stage. Boss spawns on levels 0 and 2 and the level-3 mid-boss deaths set it to null, which
     * also stops drawSprites from drawing anything; addSprite creates a new array on the next add.
     */
    static Sprite[] sprites = null;
    /**
     * At most one boss at a time; drawWorld calls drawBoss only while this is non-null. The
     * level-3 mid-boss deaths clear it, and initStage case 7 clears it at the start of each stage.
     */
    static Sprite boss = null;
    /**
     * Loaded for the current level from "/im/bg" plus levelIndex during loading. It holds the
     * tiles, the backdrop band and the images of sprite kinds 4, 11, 13 and 14.
     */
    static Image tileSheet;
    /**
     * Loaded once in the constructor. Besides the player's poses it supplies the projectile images
     * and the images of sprite kinds 16 to 19.
     */
    static Image playerSheet;
    /**
     * Fetched anew from the current Graphics at the start of every paint. drawSpriteTransformed
     * draws through it, so it holds only for draws made during the paint that fetched it.
     */
    static DirectGraphics directGraphics;
    /**
     * Per-level enemy images. drawLoadingBar loads "/im/d" plus the level, and level 3 starts with
     * d2. Boss spawns on levels 0 and 2 set it to null, and the level-3 mid-boss deaths swap in d1
     * and then d2 through loadEnemySheet. While it is null drawSprites skips every sprite, though
     * updateEnemies still runs.
     */
    static Image enemySheet;
    /**
     * Boss images from loadBossSheets; updateEnemies also draws the short-lived kind 20 from it.
     * initStage case 7 drops it at the start of each stage.
     */
    static Image characterSheet;
    /**
     * Loaded once in the constructor. It holds the HUD digits and icons, the menu cursor, the
     * three drawDeathIcon frames and most hazard images.
     */
    static Image uiSheet;
    /**
     * Scratch image slot with two uses. drawIntroSlides loads each full-screen slide into it,
     * draws it once and clears it, and loadBossSheets(3) loads "/im/s.png" into it for the parts
     * of boss kind 0.
     */
    static Image auxSheet;
    /**
     * Three tones built once at loading step 4 and kept for the session. Index 1 is played on the
     * first frame of a stage and index 2 on the -2 screen.
     */
    static Sound[] sounds;
    /**
     * Time at which the run loop asked for the current frame; run subtracts it from the time after
     * paint to get frameDelta.
     */
    static long lastFrameTime;
    static long frameDelta;
    /**
     * Counter whose range and meaning depend on screenState. In play, paint wraps it 0 to 7 every
     * frame, and that 8-frame cycle drives animation phases, tile spawn rolls and the HUD clock.
     * The help screen wraps it mod 6 for the arrow blink, loading counts it up to 15, and the two
     * wipes add 2 per frame up to 66. The intro, story and game-over screens count frames with it.
     */
    static int stateTimer = 0;
    /**
     * Reused by several screens: the main menu cursor (0 to 4), the help page number (0 to 5), and
     * in drawIntroSlides the number of slides already drawn (1 to 3). Entering help sets it to 0,
     * and leaving the intro resets it to 0 for the menu.
     */
    static int menuIndex = 0;
    /**
     * Target length of a frame in milliseconds. run sleeps for whatever part of it paint did not
     * use, so the game runs at about 10 frames per second at most (1000 / 94 is about 10.6).
     */
    static long frameDelay = 94L;
    /**
     * -1 means no game in progress. The menu's entry 0 then starts a new game, entry 3 opens the
     * about page, and soft key 2 on the menu does nothing. Values 0 to 3 select the stage map,
     * tile sheet, enemy sheet and story part, and drawTransitionIn adds 1 after a stage is
     * cleared.
     */
    static byte levelIndex;
    /**
     * Selects what paint draws: -7 pause, -6 help pages, -5 settings, -4 about, -3 main menu, -2
     * wipe leading to a reload of the stage or to game over, -1 loading bar, 0 intro slides, 1
     * play, 2 game over, 3 wipe before the next stage, 4 story part 4, 5 story for the current
     * level. The constructor starts at 0.
     */
    static byte screenState;
    /**
     * Handshake with run: run sets it to 0 before each repaint and spins until it is non-zero.
     * Screens that show nothing new until a key arrives (menu, settings, about, pause) leave it at
     * 0 so the loop stalls. Their key handlers set it to 1 to get the next repaint.
     */
    static byte frameReady = 1;
    /**
     * The exit entry of the main menu clears it; run then leaves its loop and shuts the
     * application down.
     */
    static byte running = 1;
    static byte weaponType; // The player's weapon (1-3)
    /**
     * Set when a hit lands while the player is in state 2, 3 or 7; drawPlayer then shows the
     * single fixed state-3 pose. initStage case 8 clears it.
     */
    static boolean hitInAir = false;
    /**
     * keyPressed sets player.height to 21 when crouching starts and back to 30 when the player
     * stands. drawPlayer uses it to swap in the shorter 9-pixel lower piece.
     */
    static boolean crouching = false;
    /**
     * Fixed pool of 20 hazards and effects, each an int[5] of {active flag, kind, x, y, counter}.
     * A slot with [0] == 0 is free and addEnemy reuses it. For kinds 20 and 21 the counter is a
     * remaining lifetime. For the moving kinds it is the number of extra frames the entry may stay
     * in a wall before it is removed. initStage allocates the pool empty for each stage.
     */
    static int[][] enemies;
    /**
     * Fixed pool of 10 projectiles, each an int[5] of {active flag, direction kind 17 or 18, x, y,
     * weaponType when fired}. A slot with [0] == 0 is free. initStage allocates it empty for each
     * stage.
     */
    static int[][] projectiles;
// Level state
    static int cameraX;
    static int cameraY;
    /**
     * Map indexed [column][row], 120 columns by 16 rows on levels 0 and 2 and by 8 rows on levels
     * 1 and 3, each tile 16 pixels. Values above 79 count as solid when projectiles and hazards
     * test it. Some values are spawn markers that drawWorld overwrites the first time they are
     * scanned, so each spawns once per load. The boss code also writes solid values (80, 111) into
     * whole columns to wall in a fight.
     */
    static byte[][] tileMap;
    static int cameraMinY; // Lowest camera Y
    /**
     * initStage sets it to 0. Boss and lock markers set it to -16 * (col - 8) so the view cannot
     * scroll back left of column col - 8; a marker at column 100 gives -1472.
     */
    static int cameraMaxX; // Highest camera X
    static int cameraMinX; // Lowest camera X
    /**
     * Set when a hazard hit lands, and it blocks further hits while set. drawPlayer skips the
     * player on frames where stateTimer % 3 == 2, so the player blinks. hurtStart and hurtCheck
     * record the time of the hit.
     */
    static boolean hurt;
    static long hurtStart;
    static long hurtCheck;
    /**
     * Reset to 0 by initStage. Value 4 switches walking to moveSpeed (6 while a direction key is
     * held, 2 after release), enables the 1-pixel bob on level 1 and can shrink the camera step.
     * Value 1 stops the up key from starting state 2.
     */
    static byte controlMode;
    /**
     * How far the curtain has opened from the centre at the start of play. paint grows it by 3 per
     * frame until it passes 64, and plays the start tone only on the first of those frames.
     */
    static byte curtainOpen = 0;
    /**
     * Capped at 9999999 by addScore, so it never needs more than seven HUD digits.
     */
    static int score = 0;
    /**
     * Points gathered toward the next extra life; addScore subtracts 10000 each time it passes
     * 9999.
     */
    static int lifeScore = 0;
    /**
     * Lower part of the HUD clock. drawHud lowers it once per 8-frame cycle (when stateTimer is
     * 4). When it drops below 0 it becomes 59 and secondsLeft goes down by 1. From initStage's 10
     * and 0, the first tick gives 9 and 59, and the clock runs out on the 601st tick, about 4800
     * frames into the stage.
     */
    static byte secondFrames;
    /**
     * Higher part of the HUD clock; reaching -1 puts the player in state 9 with health 0, see
     * drawHud.
     */
    static byte secondsLeft;
    /**
     * Toggled by the star key in play and by the sound settings page. playSound does nothing while
     * it is false, and drawHud colours its sound icon from it.
     */
    static boolean soundEnabled;
    /**
     * Drawn as a bar 10 pixels per unit, so 3 fills the bar's 30-pixel interior exactly. initStage
     * and a new game set it to 3, and the HUD clock running out sets it to 0.
     */
    static byte health = 3; // Health bar units
    static boolean paused = false;
    static long stageStartTime;
    static long stageTimer;
// Settings
    static boolean vibrationEnabled = true;
    /**
     * Chooses which settings page drawSettings shows and which flag the up and down keys flip; the
     * left and right keys swap it.
     */
    static boolean inSoundSettings = true;

    /**
     * Starts on the intro slides with no game in progress and sound on. The two images loaded here
     * are kept for the whole session. If a load throws, the exception is printed and that image,
     * and any loaded after it in the same try, stay null.
     */
    public GameCanvas(ESM midlet) {
        GameCanvas.midlet = midlet;
        player = new Sprite();
        screenState = 0;
        levelIndex = -1;
        soundEnabled = true;
        try {
            uiSheet = Image.createImage("/im/t.png");
            playerSheet = Image.createImage("/im/by.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the old enemy sheet before decoding "/im/d" plus index, so the two images are never
     * referenced at once. On failure the sheet stays null and drawSprites then skips all sprites.
     * It is used when a level-3 mid-boss dies.
     */
    void loadEnemySheet(int index) {
        enemySheet = null;
        try {
            enemySheet = Image.createImage("/im/d" + index + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the map as 120 column records: each read fills one tileMap column, so the file is
     * column-major, 1920 bytes for a 16-row level and 960 for an 8-row level. Any other level
     * leaves tileMap null; the first read then throws and the catch prints it.
     */
    void loadLevelMap(int level) {
        tileMap = null;
        try {
            InputStream in = random.getClass().getResourceAsStream("/l" + level + ".map");
            switch (level) {
                case 0:
                case 2:
                    tileMap = new byte[120][16];
                    break;
                case 1:
                case 3:
                    tileMap = new byte[120][8];
                    break;
                default:
                    break;
            }
            for (int col = 0; col < 120; col++) {
                in.read(tileMap[col]);
            }
            in.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Performs one slice of stage setup per loading frame. drawLoadingBar raises stateTimer and
     * then calls this, so each case runs on exactly one frame, in the order 2, 3, 4, 5, 7, 8;
     * values 1, 6 and 9 to 15 do nothing. The sprite array exists before case 7 creates the
     * level's first sprites. drawLoadingBar loads the enemy and tile sheets on the same frame as
     * case 3, just before calling this.
     */
    void initStage() {
        switch (stateTimer) {
            // A fresh 74-slot array, so no sprite from the last attempt or stage survives.
            case 2:
                sprites = null;
                sprites = new Sprite[74];
                break;
            // Resets the per-stage state: full health, the clock at 10 and 0, the curtain closed
            // so paint replays the opening, and empty hazard and projectile pools. Score, lives
            // and weaponType are not touched here, so they carry over between stages and retries.
            case 3:
                stageTimer = 0L;
                stageStartTime = 0L;
                hurtCheck = 0L;
                hurtStart = 0L;
                health = 3;
                curtainOpen = 0;
                menuIndex = 0;
                controlMode = 0;
                secondsLeft = 10;
                secondFrames = 0;
                enemies = null;
                enemies = new int[20][5];
                projectiles = null;
                projectiles = new int[10][5];
                break;
            // Only the first stage load builds the tones; later loads skip this because sounds is
            // no longer null.
            case 4:
                if (sounds == null) {
                    try {
                        sounds = new Sound[3];
                        byte[] deathTone = {2, 74, 58, 64, 4, 0, 13, 24, -126, -80, 49, 2, -80, 35, 0, 0};
                        byte[] spareTone = {2, 74, 58, 64, 4, 0, 15, 24, -125, 20, 49, 67, 16, 73, 24, 0, 0};
                        byte[] stageStartTone = {2, 74, 58, 64, 4, 0, 19, 28, -125, 20, 53, 67, 20, 43, 3, 16, 73, 22, 0, 0};
                        for (int n = 0; n < 10; n++) {
                            sounds[0] = new Sound(spareTone, Sound.FORMAT_TONE);
                            sounds[1] = new Sound(stageStartTone, Sound.FORMAT_TONE);
                            sounds[2] = new Sound(deathTone, Sound.FORMAT_TONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            // Loading the map again also restores every spawn marker and wall that the previous
            // attempt overwrote.
            case 5:
                loadLevelMap(levelIndex);
                break;
            // Places the player and camera for the level. On levels 0 and 2 it also creates two
            // starting sprites of kinds 16 to 19, whose images come from playerSheet. The boss and
            // its sheet are dropped first, so a retry after a boss fight starts without them.
            // cameraMinY limits how far the view may scroll down: 80 pixels on level 0. Level 2
            // starts at its lowest point, -128, the bottom half of a 256-pixel map. The 8-row maps
            // of levels 1 and 3 fit the screen and do not scroll vertically.
            case 7:
                boss = null;
                characterSheet = null;
                System.gc();
                switch (levelIndex) {
                    case 0:
                        new Sprite((byte) 16, 28, 176, player);
                        new Sprite((byte) 18, 1068, 160, player);
                        player.x = 84;
                        player.y = 96;
                        cameraX = 0;
                        cameraY = 0;
                        cameraMinY = -80;
                        break;
                    case 1:
                        player.x = 52;
                        player.y = 84;
                        cameraX = 0;
                        cameraY = 0;
                        cameraMinY = 0;
                        break;
                    case 2:
                        new Sprite((byte) 19, 380, 64, player);
                        new Sprite((byte) 16, 860, 0, player);
                        player.x = 52;
                        player.y = 112;
                        cameraX = 0;
                        cameraY = -128;
                        cameraMinY = -128;
                        break;
                    case 3:
                        player.x = 52;
                        player.y = 112;
                        cameraX = 0;
                        cameraY = 0;
                        cameraMinY = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Final reset: the player is idle and standing, with no speed or pending action.
            // cameraMinX -1792 lets the view reach the last screen of the 120-column map: 120 * 16
            // - 128 = 1792.
            case 8:
                player.state = 0;
                player.moveSpeed = 0;
                player.actionTimer = 0;
                crouching = false;
                hitInAir = false;
                cameraMaxX = 0;
                cameraMinX = -1792;
                break;
            default:
                break;
        }
    }

    /**
     * Advances a sprite's death animation by one frame. Once frames 0, 1 and 2 have been shown
     * (frame passes 2), it sets state 10 and awards 100 points. Callers draw drawDeathIcon with
     * the frame before calling this. Some then roll to create a sprite of kind 16 to 19 when frame
     * has just become 2, which happens on exactly one frame.
     */
    void updateDying(Sprite sprite) {
        sprite.frame++;
        if (sprite.frame > 2) {
            sprite.state = 10;
            sprite.frame = 0;
            addScore(100);
        }
    }

    /**
     * Adds to both the capped score and the extra-life counter. Example: lifeScore 9950 plus 100
     * gives 10050, which drops to 50 and grants a life. At most one life is granted per call, and
     * lives stop at 9, matching the single lives digit drawHud shows.
     */
    static void addScore(int points) {
        score += points;
        if (score > 9999999) {
            score = 9999999;
        }
        lifeScore += points;
        if (lifeScore > 9999) {
            lifeScore -= 10000;
            if (player.lives < 9) {
                player.lives++;
            }
        }
    }

    /**
     * Puts a sprite into the first free slot and returns that index, or -1 when all 74 slots are
     * taken. When the array is null it is created here, so a sprite added after a boss spawn or
     * mid-boss death cleared the array still gets a slot. The index fits in a byte since 74 is
     * below 128.
     */
    static byte addSprite(Sprite sprite) {
        if (sprites == null) {
            sprites = new Sprite[74];
        }
        for (byte i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                sprites[i] = sprite;
                return i;
            }
        }
        return -1;
    }

    /**
     * Stops all three tones before starting one, so tones never overlap, then plays the chosen
     * tone once. Nothing happens before initStage has built the tones or while sound is off.
     */
    static void playSound(int index) {
        if (sounds != null && soundEnabled) {
            for (int i = 0; i < 3; i++) {
                sounds[i].stop();
            }
            sounds[index].setGain(200);
            sounds[index].play(1);
        }
    }

    /**
     * Fires into the first free slot. When all 10 are in flight it returns false and the shot is
     * dropped. The current weaponType is stored with the shot, so its image stays the same if the
     * weapon changes while it flies.
     */
    static boolean addProjectile(int kind, int x, int y) {
        for (int i = 0; i < projectiles.length; i++) {
            if (projectiles[i][0] == 0) {
                projectiles[i][0] = 1;
                projectiles[i][1] = kind;
                projectiles[i][2] = x;
                projectiles[i][3] = y;
                projectiles[i][4] = weaponType;
                return true;
            }
        }
        return false;
    }

    /**
     * Called once per gameplay frame from drawPlayer, before the player is drawn, so shots appear
     * beneath the player. Each live shot is first moved by the frame's camera delta to keep its
     * map position, then culled when its x leaves -12 to 140, the screen plus a margin. A shot on
     * a solid tile (value above 79) is drawn one last time at the contact point and its slot
     * freed. Otherwise it moves 8 pixels after drawing, right for kind 17 and left for kind 18.
     */
    void updateProjectiles(Graphics graphics, byte dx, byte dy) {
        for (int i = 0; i < projectiles.length; i++) {
            if (projectiles[i][0] == 1) {
                projectiles[i][2] += dx;
                projectiles[i][3] += dy;
                if (projectiles[i][2] <= 140 && projectiles[i][2] >= -12) {
                    boolean hitWall = false;
                    // Only the tile under the shot's anchor point (x, y) is tested; toTileCoords
                    // turns the screen point into map indices.
                    int[] tile = toTileCoords(projectiles[i][2], projectiles[i][3]);
                    if (tileMap[tile[0]][tile[1]] > 79) {
                        hitWall = true;
                    }
                    switch (projectiles[i][1]) {
                        case 17:
                            if (projectiles[i][4] == 1) {
                                drawSprite(graphics, projectiles[i][2], projectiles[i][3], playerSheet, 65, 39, 13, 9);
                            } else if (projectiles[i][4] == 2) {
                                drawSprite(graphics, projectiles[i][2], projectiles[i][3], playerSheet, 17, 47, 12, 3);
                            } else {
                                drawSprite(graphics, projectiles[i][2], projectiles[i][3], playerSheet, 96, 69, 6, 3);
                            }
                            if (hitWall) {
                                projectiles[i][0] = 0;
                                break;
                            }
                            projectiles[i][2] += 8;
                            break;
                        case 18:
                            if (projectiles[i][4] == 1) {
                                // Leftward weapon-1 and weapon-2 images are drawn 14 pixels left
                                // of x, while the weapon-3 image is drawn at x.
                                drawSpriteTransformed(graphics, projectiles[i][2] - 14, projectiles[i][3], playerSheet, 43, 39, 13, 9,
                                        DirectGraphics.FLIP_HORIZONTAL);
                            } else if (projectiles[i][4] == 2) {
                                drawSpriteTransformed(graphics, projectiles[i][2] - 14, projectiles[i][3], playerSheet, 92, 47, 12, 3,
                                        DirectGraphics.FLIP_HORIZONTAL);
                            } else {
                                drawSpriteTransformed(graphics, projectiles[i][2], projectiles[i][3], playerSheet, 19, 69, 6, 3,
                                        DirectGraphics.FLIP_HORIZONTAL);
                            }
                            if (hitWall) {
                                projectiles[i][0] = 0;
                                break;
                            }
                            projectiles[i][2] -= 8;
                            break;
                        default:
                            break;
                    }
                } else {
                    projectiles[i][0] = 0;
                }
            }
        }
    }

    /**
     * Same first-free-slot pool as addProjectile; it returns false and drops the entry when all 20
     * slots are busy. hp becomes the counter in slot [4], whose meaning depends on the kind.
     */
    public static boolean addEnemy(int kind, int x, int y, int hp) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][0] == 0) {
                enemies[i][0] = 1;
                enemies[i][1] = kind;
                enemies[i][2] = x;
                enemies[i][3] = y;
                enemies[i][4] = hp;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at the start of drawSprites each gameplay frame. Every live entry is shifted by the
     * camera delta, then culled once x leaves -12 to 140. Kind 21 is a timed effect that never
     * touches the player. For every other kind the player hit test comes before any drawing, so an
     * entry that hits the player is freed without being drawn that frame. Kind 20 is a timed
     * effect. The remaining kinds test the tile under them, draw, and then either spend frames
     * stuck in a wall or move by a fixed velocity.
     */
    void updateEnemies(Graphics graphics, byte dx, byte dy) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][0] == 1) {
                enemies[i][2] += dx;
                enemies[i][3] += dy;
                if (enemies[i][2] >= -12 && enemies[i][2] <= 140) {
                    if (enemies[i][1] == 21) {
                        // Shows one image while the counter is above 4 and a second image for its
                        // last five frames (4 down to 0). The entry is freed once the counter goes
                        // below 0.
                        if (enemies[i][4] > 4) {
                            drawSprite(graphics, enemies[i][2] - 8, enemies[i][3] - 10, enemySheet, 0, 39, 15, 10);
                        } else {
                            drawSprite(graphics, enemies[i][2] - 8, enemies[i][3] - 16, enemySheet, 18, 33, 16, 16);
                        }
                        enemies[i][4]--;
                        if (enemies[i][4] < 0) {
                            enemies[i][0] = 0;
                        }
                    } else if (enemies[i][2] > player.x - player.width / 2 && enemies[i][2] < player.x + player.width / 2
                            && enemies[i][3] > player.y - player.height && enemies[i][3] < player.y) {
                        // The hit box takes x strictly inside the player's width around player.x,
                        // and y strictly between the top (y - height) and the feet at player.y.
                        // States 0, 1, 4, 5 and 6 knock the player into state 9. States 2, 3 and 7
                        // instead put the player in state 3 with hitInAir set. States 8 and above,
                        // or a hurt already in progress, take no damage.
                        if (!hurt && player.state != 2 && player.state != 3 && player.state < 7) {
                            hurt = true;
                            hurtStart = System.currentTimeMillis();
                            hurtCheck = hurtStart;
                            player.state = 9;
                            player.frame = 0;
                        } else if (!hurt && (player.state == 2 || player.state == 7 || player.state == 3)) {
                            hurt = true;
                            hurtStart = System.currentTimeMillis();
                            hurtCheck = hurtStart;
                            player.frame = 0;
                            player.state = 3;
                            hitInAir = true;
                            player.actionTimer = 0;
                        }
                        // The entry is used up by the touch even when the player was immune (hurt
                        // already set, or state 8 and above).
                        enemies[i][0] = 0;
                    } else if (enemies[i][1] == 20) {
                        // Cycles three images by counter % 6: 5 shows the first, 3 and 4 the
                        // second, 0 to 2 the third. Spawned with 16, it lives 17 frames as the
                        // counter runs from 16 down to 0, and it is freed when the counter reaches
                        // -1.
                        if (enemies[i][4] % 6 > 4) {
                            drawSprite(graphics, enemies[i][2] - 5, enemies[i][3], characterSheet, 29, 25, 10, 10);
                        } else if (enemies[i][4] % 6 > 2) {
                            drawSprite(graphics, enemies[i][2] - 5, enemies[i][3], characterSheet, 39, 25, 10, 10);
                        } else {
                            drawSprite(graphics, enemies[i][2] - 5, enemies[i][3], characterSheet, 91, 25, 10, 10);
                        }
                        enemies[i][4]--;
                        if (enemies[i][4] < 0) {
                            enemies[i][0] = 0;
                        }
                    } else {
                        // The moving kinds share one pattern: test the tile at (x, y), draw, and
                        // on a solid tile spend one counter unit instead of moving. With counter 0
                        // the first wall frame frees the entry; a counter of n keeps it in the
                        // wall for n more frames. Per-frame velocity (dx, dy) by kind: 0 and 16
                        // (0, 4); 1 (-1, 3); 2 (-2, 2); 3 (-3, 1); 4 (-4, 0); 5 (-3, -1); 6 (-2,
                        // -2); 10 (2, -2); 11 (3, -1); 12 (4, 0); 13 (3, 1); 14 (2, 2); 15 (1, 3).
                        boolean hitWall = false;
                        int[] tile = toTileCoords(enemies[i][2], enemies[i][3]);
                        if (tileMap[tile[0]][tile[1]] > 79) {
                            hitWall = true;
                        }
                        switch (enemies[i][1]) {
                            case 0:
                                drawSprite(graphics, enemies[i][2], enemies[i][3] - 8, uiSheet, 0, 16, 5, 8);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    // On every wall frame that does not free them, kinds 0 to 3
                                    // and 13 to 15 also spawn a kind-20 effect with a 16-frame
                                    // counter a few pixels above the contact point. Kinds 4 to 6,
                                    // 10 to 12 and 16 only lose the counter unit.
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 12, 16);
                                    break;
                                }
                                enemies[i][3] += 4;
                                break;
                            case 1:
                                drawSprite(graphics, enemies[i][2], enemies[i][3] - 7, uiSheet, 17, 0, 7, 7);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 11, 16);
                                    break;
                                }
                                enemies[i][2]--;
                                enemies[i][3] += 3;
                                break;
                            case 2:
                                drawSprite(graphics, enemies[i][2], enemies[i][3] - 7, uiSheet, 17, 7, 7, 7);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 10, 16);
                                    break;
                                }
                                enemies[i][2] -= 2;
                                enemies[i][3] += 2;
                                break;
                            case 3:
                                drawSprite(graphics, enemies[i][2], enemies[i][3] - 6, uiSheet, 17, 14, 7, 6);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 9, 16);
                                    break;
                                }
                                enemies[i][2] -= 3;
                                enemies[i][3]++;
                                break;
                            case 4:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3], uiSheet, 13, 21, 8, 5, DirectGraphics.FLIP_HORIZONTAL);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][2] -= 4;
                                break;
                            case 5:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3], uiSheet, 33, 17, 7, 7, DirectGraphics.ROTATE_270);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][2] -= 3;
                                enemies[i][3]--;
                                break;
                            case 6:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3], uiSheet, 26, 17, 7, 6, DirectGraphics.ROTATE_270);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][2] -= 2;
                                enemies[i][3] -= 2;
                                break;
                            case 10:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3], uiSheet, 13, 26, 7, 7, DirectGraphics.ROTATE_180);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][2] += 2;
                                enemies[i][3] -= 2;
                                break;
                            case 11:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3], uiSheet, 13, 20, 7, 6, DirectGraphics.ROTATE_180);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][2] += 3;
                                enemies[i][3]--;
                                break;
                            case 12:
                                drawSprite(graphics, enemies[i][2], enemies[i][3], uiSheet, 16, 21, 8, 5);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][2] += 4;
                                break;
                            case 13:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3] - 6, uiSheet, 13, 14, 7, 6,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 9, 16);
                                    break;
                                }
                                enemies[i][2] += 3;
                                enemies[i][3]++;
                                break;
                            case 14:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3] - 7, uiSheet, 13, 7, 7, 7,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 10, 16);
                                    break;
                                }
                                enemies[i][2] += 2;
                                enemies[i][3] += 2;
                                break;
                            case 15:
                                drawSpriteTransformed(graphics, enemies[i][2], enemies[i][3] - 7, uiSheet, 13, 0, 7, 7,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                        break;
                                    }
                                    addEnemy(20, enemies[i][2], enemies[i][3] - 3 - 8, 16);
                                    break;
                                }
                                enemies[i][2]++;
                                enemies[i][3] += 3;
                                break;
                            // Kind 16 falls 4 pixels per frame and is drawn from enemySheet rather
                            // than uiSheet. Level 0's value-4 tiles spawn it with counter 0, so it
                            // vanishes on its first wall contact.
                            case 16:
                                drawSprite(graphics, enemies[i][2], enemies[i][3], enemySheet, 31, 18, 12, 12);
                                if (hitWall) {
                                    enemies[i][4]--;
                                    if (enemies[i][4] < 0) {
                                        enemies[i][0] = 0;
                                    }
                                    break;
                                }
                                enemies[i][3] += 4;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // An entry that leaves the screen horizontally is freed; there is no vertical
                    // cull.
                    enemies[i][0] = 0;
                }
            }
        }
    }

    /**
     * Converts a screen point to map indices: {column, row, x within tile, y within tile}.
     * Example: x 40 with cameraX -100 gives column 140 / 16 = 8 and offset 12. Java division
     * truncates toward zero, so points up to 15 pixels left of or above the map still give column
     * or row 0, with a negative offset. Callers index tileMap with the result directly, so the
     * point must lie inside the map.
     */
    public static int[] toTileCoords(int x, int y) {
        int[] coords = {0, 0, 0, 0};
        coords[0] = (x - cameraX) / 16;
        coords[1] = (y - cameraY) / 16;
        coords[2] = (x - cameraX) % 16;
        coords[3] = (y - cameraY) % 16;
        return coords;
    }

    /**
     * The frame loop. Each pass stamps the time, clears frameReady, requests a repaint and yields
     * until paint or a key handler sets frameReady again. On screens whose paint leaves it at 0,
     * the loop waits here for a key. It then sleeps for the rest of frameDelay. When running drops
     * to 0 the loop ends and the application is destroyed.
     */
    public void run() {
        while (running != 0) {
            lastFrameTime = System.currentTimeMillis();
            frameReady = 0;
            repaint();
            while (frameReady == 0) {
                Thread.yield();
            }
            try {
                // Example: a frame that took 30 ms sleeps 64 ms. A frame or key wait of 94 ms or
                // more gets no sleep and no collection call, and a frameDelta of 0 also skips
                // both.
                frameDelta = System.currentTimeMillis() - lastFrameTime;
                if (frameDelta > 0L && frameDelta < frameDelay) {
                    Thread.sleep(frameDelay - frameDelta);
                    System.gc();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        midlet.notifyDestroyed();
        midlet.destroyApp(true);
    }

    // Draw a rectangular sub-region of a sprite sheet
    public void drawSprite(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        // Draws the whole sheet, offset so that (srcX, srcY) lands on (x, y), and the clip lets
        // only the width x height window through. Example: srcX 65 drawn at x 10 puts the sheet at
        // -55. Afterwards the clip goes back to the full screen. Every other draw relies on that
        // reset, and any clip a caller had set is lost.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 128, 128);
    }

    // Draw a sprite with a transform (flip/rotate)
    public void drawSpriteTransformed(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height, int transform) {
        // Same window trick with a DirectGraphics flip or rotation. The offset applies to the
        // transformed sheet, so srcX and srcY are coordinates in the flipped or rotated image.
        // After a horizontal flip a region sits at sheetWidth - srcX - width, which is why each
        // mirrored call uses a different source x from its plain twin. This uses the
        // directGraphics fetched by the current paint.
        graphics.setClip(x, y, width, height);
        directGraphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT, transform);
        graphics.setClip(0, 0, 128, 128);
    }

    /**
     * Draws the boss each gameplay frame. It shifts the boss by the camera delta, lets its physics
     * and animation update, then builds the current pose from several sheet regions chosen by
     * kind, state and frame. left and top come from the bottom-centre anchor, as for the player.
     * For each kind, state 9 is the death sequence: three drawDeathIcon frames, 4000 points, then
     * a change of screen or, for the level-3 mid-bosses, a reopening of the level.
     */
    void drawBoss(Graphics graphics, byte dx, byte dy) {
        boss.x += dx;
        boss.y += dy;
        boss.updatePhysics();
        boss.updateAnimation();
        int left = boss.x - boss.width / 2;
        int top = boss.y - boss.height;
        // Kind 0 comes from level 3's value-35 marker and is the one kind drawn partly from
        // auxSheet, which loadBossSheets(3) fills just before that spawn. Kinds 3, 7 and 10 come
        // from the markers of levels 0, 1 and 2, and kinds 3 and 7 return as level 3's two
        // mid-bosses.
        switch (boss.kind) {
            case 0:
                switch (boss.state) {
                    // States 0 and 11 show one standing pose, skipped whenever frame % 3 == 1, so
                    // the boss flickers one frame in three. Each pose is drawn back to front from
                    // separate pieces. The facing != 0 branch uses mirrored regions with different
                    // source x values and offsets.
                    case 0:
                    case 11:
                        if (boss.frame % 3 != 1) {
                            if (boss.facing == 0) {
                                drawSprite(graphics, left + 3, top + 34, characterSheet, 45, 0, 13, 18);
                                drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                drawSpriteTransformed(graphics, left - 32, top - 6, auxSheet, 0, 0, 36, 39, DirectGraphics.FLIP_HORIZONTAL);
                                drawSprite(graphics, left - 4, top + 4, characterSheet, 32, 0, 13, 22);
                            } else {
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSprite(graphics, left + 28, top - 6, auxSheet, 50, 0, 36, 39);
                                drawSpriteTransformed(graphics, left + 20, top + 4, characterSheet, 35, 0, 13, 22, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }
                        boss.frame++;
                        break;
                    case 1:
                        // A four-frame cycle by frame % 4; only the bottom piece changes between
                        // frames, and the upper pieces repeat the standing pose.
                        switch (boss.frame % 4) {
                            case 0:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 7, top + 34, characterSheet, 64, 39, 18, 15);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left - 32, top - 6, auxSheet, 0, 0, 36, 39, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSprite(graphics, left - 4, top + 4, characterSheet, 32, 0, 13, 22);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 9, top + 34, characterSheet, 0, 39, 18, 16, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSprite(graphics, left + 28, top - 6, auxSheet, 50, 0, 36, 39);
                                drawSpriteTransformed(graphics, left + 20, top + 4, characterSheet, 35, 0, 13, 22, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 1:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 7, top + 34, characterSheet, 58, 0, 13, 16);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left - 32, top - 6, auxSheet, 0, 0, 36, 39, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSprite(graphics, left - 4, top + 4, characterSheet, 32, 0, 13, 22);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 11, 0, 13, 16, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSprite(graphics, left + 28, top - 6, auxSheet, 50, 0, 36, 39);
                                drawSpriteTransformed(graphics, left + 20, top + 4, characterSheet, 35, 0, 13, 22, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 2:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 2, top + 34, characterSheet, 41, 39, 23, 15);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left - 32, top - 6, auxSheet, 0, 0, 36, 39, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSprite(graphics, left - 4, top + 4, characterSheet, 32, 0, 13, 22);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 7, top + 34, characterSheet, 0, 39, 16, 16, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSprite(graphics, left + 28, top - 6, auxSheet, 50, 0, 36, 39);
                                drawSpriteTransformed(graphics, left + 20, top + 4, characterSheet, 35, 0, 13, 22, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 3:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 8, top + 34, characterSheet, 45, 0, 13, 18);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left - 32, top - 6, auxSheet, 0, 0, 36, 39, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSprite(graphics, left - 4, top + 4, characterSheet, 32, 0, 13, 22);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSprite(graphics, left + 28, top - 6, auxSheet, 50, 0, 36, 39);
                                drawSpriteTransformed(graphics, left + 20, top + 4, characterSheet, 35, 0, 13, 22, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            default:
                                break;
                        }
                        boss.frame++;
                        break;
                    case 2:
                        // A sequence indexed by frame directly: frames 0 and 1, then 2, then 3 and
                        // 4. Frames past 4 draw nothing while frame keeps counting.
                        switch (boss.frame) {
                            case 0:
                            case 1:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 3, top + 34, characterSheet, 45, 0, 13, 18);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSprite(graphics, left + 12, top - 21, auxSheet, 50, 0, 36, 39);
                                    drawSprite(graphics, left + 1, top + 5, characterSheet, 0, 42, 22, 12);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 14, top - 21, auxSheet, 0, 0, 36, 39, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 9, top + 5, characterSheet, 60, 42, 22, 12, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 2:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 5, top + 34, characterSheet, 45, 0, 13, 18);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left + 10, top + 13, auxSheet, 21, 50, 36, 39, DirectGraphics.ROTATE_270);
                                    drawSprite(graphics, left + 36, top + 22, auxSheet, 0, 34, 32, 26);
                                    drawSprite(graphics, left + 1, top + 5, characterSheet, 64, 19, 17, 16);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 13, top + 10, auxSheet, 0, 21, 36, 39, DirectGraphics.ROTATE_180);
                                drawSpriteTransformed(graphics, left - 34, top + 22, auxSheet, 54, 34, 32, 25, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 12, top + 5, characterSheet, 1, 19, 17, 16, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 3:
                            case 4:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 3, top + 34, characterSheet, 45, 0, 13, 18);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSprite(graphics, left - 44, top + 7, auxSheet, 0, 0, 50, 33);
                                    drawSprite(graphics, left - 50, top - 2, auxSheet, 34, 39, 50, 21);
                                    drawSprite(graphics, left - 9, top + 4, characterSheet, 22, 43, 19, 11);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 26, top + 7, auxSheet, 36, 0, 50, 33, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 32, top - 2, auxSheet, 2, 39, 50, 21, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 23, top + 4, characterSheet, 41, 43, 19, 11, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            default:
                                break;
                        }
                        boss.frame++;
                        break;
                    case 3:
                        // Frames 0 to 2 show one pose and 3 and 4 another; later frames draw
                        // nothing while frame keeps counting.
                        switch (boss.frame) {
                            case 0:
                            case 1:
                            case 2:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 3, top + 34, characterSheet, 45, 0, 13, 18);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left - 20, top + 16, auxSheet, 0, 21, 30, 39, DirectGraphics.ROTATE_180);
                                    drawSprite(graphics, left + 3, top + 8, characterSheet, 71, 0, 7, 19);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 24, top + 16, auxSheet, 28, 50, 32, 36, DirectGraphics.ROTATE_270);
                                drawSpriteTransformed(graphics, left + 23, top + 8, characterSheet, 4, 0, 7, 19, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 3:
                            case 4:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 3, top + 34, characterSheet, 45, 0, 13, 18);
                                    drawSprite(graphics, left, top, characterSheet, 0, 0, 32, 42);
                                    drawSpriteTransformed(graphics, left - 35, top + 13, auxSheet, 0, 21, 36, 39, DirectGraphics.ROTATE_180);
                                    drawSprite(graphics, left - 9, top + 4, characterSheet, 46, 19, 18, 20);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 10, top + 34, characterSheet, 24, 0, 13, 18, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left, top, characterSheet, 50, 0, 32, 42, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 33, top + 13, auxSheet, 21, 50, 39, 36, DirectGraphics.ROTATE_270);
                                drawSpriteTransformed(graphics, left + 23, top + 4, characterSheet, 18, 19, 18, 20, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            default:
                                break;
                        }
                        boss.frame++;
                        break;
                    // Shows the three death frames 10 pixels above the feet. Once frame passes 2
                    // it adds 4000 points and switches to screen 4, story part 4, with stateTimer
                    // 0; boss itself stays set.
                    case 9:
                        drawDeathIcon(graphics, boss.frame, boss.x, boss.y - 10);
                        boss.frame++;
                        if (boss.frame > 2) {
                            addScore(4000);
                            stateTimer = 0;
                            screenState = 4;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Kind 3 draws four pieces per pose. State 1 cycles three poses over six frames by
            // frame % 6, two frames each.
            case 3:
                switch (boss.state) {
                    case 0:
                        if (boss.facing == 0) {
                            drawSprite(graphics, left, top, characterSheet, 71, 0, 26, 33);
                            drawSprite(graphics, left - 15, top + 4, characterSheet, 35, 29, 33, 21);
                            drawSprite(graphics, left - 8, top + 1, characterSheet, 87, 41, 10, 12);
                            drawSprite(graphics, left - 15, top + 4, characterSheet, 68, 33, 20, 10);
                        } else {
                            drawSpriteTransformed(graphics, left, top + 4, characterSheet, 34, 29, 28, 21, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 13, top, characterSheet, 0, 0, 26, 33, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left + 13, top + 1, characterSheet, 0, 41, 10, 12, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left + 10, top + 17, characterSheet, 9, 33, 20, 10, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        boss.frame++;
                        break;
                    case 1:
                        switch (boss.frame % 6) {
                            case 0:
                            case 1:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 6, top - 11, characterSheet, 0, 19, 35, 31);
                                    drawSprite(graphics, left, top + 15, characterSheet, 35, 29, 33, 17);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left, top + 15, characterSheet, 29, 33, 33, 17, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 8, top - 11, characterSheet, 62, 19, 35, 31, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 2:
                            case 3:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left, top + 15, characterSheet, 35, 33, 33, 17);
                                    drawSprite(graphics, left + 5, top, characterSheet, 0, 0, 34, 19);
                                    drawSprite(graphics, left + 25, top + 19, characterSheet, 0, 50, 13, 7);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left, top + 15, characterSheet, 29, 33, 33, 17, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 6, top, characterSheet, 63, 0, 34, 19, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 6, top + 19, characterSheet, 84, 50, 13, 7, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 4:
                            case 5:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left - 2, top + 13, characterSheet, 68, 33, 20, 10);
                                    drawSprite(graphics, left + 5, top + 1, characterSheet, 87, 41, 10, 12);
                                    drawSprite(graphics, left, top + 4, characterSheet, 35, 29, 28, 21);
                                    drawSprite(graphics, left + 15, top, characterSheet, 71, 0, 26, 33);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left, top + 4, characterSheet, 34, 29, 28, 21, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 13, top, characterSheet, 0, 0, 26, 33, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 13, top + 1, characterSheet, 0, 41, 10, 12, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 10, top + 17, characterSheet, 9, 33, 20, 10, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            default:
                                break;
                        }
                        boss.frame++;
                        break;
                    case 2:
                        if (boss.facing == 0) {
                            drawSprite(graphics, left - 16, top + 1, characterSheet, 35, 29, 33, 21);
                            drawSprite(graphics, left - 8, top, characterSheet, 88, 33, 8, 6);
                            drawSprite(graphics, left - 15, top + 16, characterSheet, 68, 43, 19, 10);
                            drawSprite(graphics, left, top, characterSheet, 43, 0, 28, 29);
                        } else {
                            drawSpriteTransformed(graphics, left, top + 1, characterSheet, 29, 29, 33, 21, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 12, top, characterSheet, 26, 0, 36, 29, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left, top, characterSheet, 2, 33, 8, 6, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left + 20, top + 16, characterSheet, 10, 43, 19, 10, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        boss.frame++;
                        break;
                    case 9:
                        drawDeathIcon(graphics, boss.frame, boss.x, boss.y - 10);
                        boss.frame++;
                        if (boss.frame > 2) {
                            addScore(4000);
                            // On levels other than 3 this ends the stage through the screen-3
                            // wipe. On level 3 this kind is the first mid-boss. The boss and
                            // sprites are dropped, and the view may again scroll right as far as
                            // -1104, showing columns 69 to 76. Wall column 43, rows 0 to 5, is
                            // cleared, and enemy sheet 1 is loaded for the next section.
                            if (levelIndex != 3) {
                                stateTimer = 0;
                                screenState = 3;
                            } else {
                                boss = null;
                                sprites = null;
                                System.gc();
                                cameraMinX = -1104;
                                for (int row = 0; row < 6; row++) {
                                    tileMap[43][row] = 0;
                                }
                                loadEnemySheet(1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Kind 7 draws one 44 to 48-pixel-wide region per pose. In states 0 to 2 this code
            // does not advance frame, unlike the other kinds.
            case 7:
                switch (boss.state) {
                    case 0:
                        if (boss.facing == 0) {
                            drawSprite(graphics, left, top - 4, characterSheet, 0, 0, 45, 34);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top - 4, characterSheet, 92, 0, 48, 34, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    // Three poses chosen by frame % 3.
                    case 1:
                        switch (boss.frame % 3) {
                            case 0:
                                if (boss.facing == 1) {
                                    drawSprite(graphics, left, top - 4, characterSheet, 0, 0, 45, 34);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left, top - 4, characterSheet, 92, 0, 45, 34, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 1:
                                if (boss.facing == 1) {
                                    drawSprite(graphics, left - 2, top - 4, characterSheet, 45, 0, 48, 34);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left + 2, top - 4, characterSheet, 44, 0, 48, 34, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 2:
                                if (boss.facing == 0) {
                                    drawSpriteTransformed(graphics, left, top - 4, characterSheet, 0, 0, 44, 32, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                }
                                drawSprite(graphics, left, top - 4, characterSheet, 93, 0, 44, 32);
                                break;
                            default:
                                break;
                        }
                        break;
                    // State 2 shows one pose while frame is 5 to 7 and another otherwise.
                    case 2:
                        if (boss.frame > 4 && boss.frame < 8) {
                            if (boss.facing == 0) {
                                drawSpriteTransformed(graphics, left, top - 4, characterSheet, 0, 0, 44, 32, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            }
                            drawSprite(graphics, left, top - 4, characterSheet, 93, 0, 44, 32);
                            break;
                        }
                        if (boss.facing == 1) {
                            drawSprite(graphics, left - 2, top - 4, characterSheet, 45, 0, 48, 34);
                            break;
                        }
                        drawSpriteTransformed(graphics, left + 2, top - 4, characterSheet, 44, 0, 48, 34, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    // Kind 7's death frames sit 14 pixels above the feet. On level 3 it is the
                    // second mid-boss: cameraMinX returns to -1792 so the rest of the map can be
                    // reached, column 77 rows 0 to 5 is cleared, the boss and sprites are dropped,
                    // and enemy sheet 2 is loaded. On other levels the stage ends through the
                    // screen-3 wipe.
                    case 9:
                        drawDeathIcon(graphics, boss.frame, boss.x, boss.y - 14);
                        boss.frame++;
                        if (boss.frame > 2) {
                            addScore(4000);
                            if (levelIndex != 3) {
                                stateTimer = 0;
                                screenState = 3;
                            } else {
                                cameraMinX = -1792;
                                for (int row = 0; row < 6; row++) {
                                    tileMap[77][row] = 0;
                                }
                                boss = null;
                                sprites = null;
                                System.gc();
                                loadEnemySheet(2);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Kind 10, the boss of level 2, draws four pieces per pose. States 1 and 3 share a
            // two-pose cycle by frame % 4, two frames each, and this code does not advance frame
            // outside state 9.
            case 10:
                switch (boss.state) {
                    case 0:
                        if (boss.facing == 0) {
                            drawSprite(graphics, left + 49, top + 18, characterSheet, 55, 36, 22, 4);
                            drawSprite(graphics, left + 5, top + 11, characterSheet, 90, 0, 50, 25);
                            drawSprite(graphics, left + 21, top + 7, characterSheet, 51, 0, 39, 33);
                            drawSprite(graphics, left, top - 1, characterSheet, 107, 25, 27, 15);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top + 18, characterSheet, 63, 36, 22, 4, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left + 16, top + 11, characterSheet, 0, 0, 50, 25, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left + 12, top + 7, characterSheet, 50, 0, 39, 33, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left + 46, top - 4, characterSheet, 6, 25, 27, 15, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 1:
                    case 3:
                        switch (boss.frame % 4) {
                            case 0:
                            case 1:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 49, top + 18, characterSheet, 55, 36, 22, 4);
                                    drawSprite(graphics, left + 5, top + 11, characterSheet, 90, 0, 50, 25);
                                    drawSprite(graphics, left + 21, top + 7, characterSheet, 51, 0, 39, 33);
                                    drawSprite(graphics, left, top - 1, characterSheet, 107, 25, 27, 15);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left, top + 18, characterSheet, 63, 36, 22, 4, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 16, top + 11, characterSheet, 0, 0, 50, 25, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 12, top + 7, characterSheet, 50, 0, 39, 33, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 46, top - 4, characterSheet, 6, 25, 27, 15, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 2:
                            case 3:
                                if (boss.facing == 0) {
                                    drawSprite(graphics, left + 47, top + 18, characterSheet, 29, 36, 23, 5);
                                    drawSprite(graphics, left + 5, top + 11, characterSheet, 90, 0, 50, 25);
                                    drawSprite(graphics, left + 19, top - 12, characterSheet, 0, 0, 51, 26);
                                    drawSprite(graphics, left, top, characterSheet, 107, 25, 27, 15);
                                    break;
                                }
                                drawSpriteTransformed(graphics, left, top + 18, characterSheet, 88, 36, 23, 5, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 14, top + 11, characterSheet, 0, 0, 50, 25, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 1, top - 12, characterSheet, 89, 0, 51, 26, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 42, top - 4, characterSheet, 6, 25, 27, 15, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (boss.facing == 0) {
                            drawSprite(graphics, left + 28, top + 18, characterSheet, 82, 35, 23, 6);
                            drawSprite(graphics, left - 20, top + 7, characterSheet, 107, 25, 27, 15);
                            drawSprite(graphics, left - 14, top + 11, characterSheet, 90, 0, 50, 25);
                            drawSprite(graphics, left, top - 12, characterSheet, 0, 0, 51, 26);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top + 18, characterSheet, 35, 35, 23, 6, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left + 15, top + 11, characterSheet, 0, 0, 50, 25, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left, top - 12, characterSheet, 89, 0, 51, 26, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left + 43, top - 4, characterSheet, 6, 25, 27, 15, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    // Kind 10 always ends the stage through the screen-3 wipe.
                    case 9:
                        drawDeathIcon(graphics, boss.frame, boss.x, boss.y - 10);
                        boss.frame++;
                        if (boss.frame > 2) {
                            stateTimer = 0;
                            screenState = 3;
                            addScore(4000);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the three-frame death animation shared by sprites and bosses. Each image is roughly
     * centred on x and placed above y, and any frame of 2 or more repeats the last image.
     */
    void drawDeathIcon(Graphics graphics, int frame, int x, int y) {
        if (frame == 0) {
            drawSprite(graphics, x - 5, y - 20, uiSheet, 0, 0, 9, 16);
        } else if (frame == 1) {
            drawSprite(graphics, x - 6, y - 32, uiSheet, 24, 0, 13, 26);
        } else {
            drawSprite(graphics, x - 4, y - 36, uiSheet, 9, 0, 8, 23);
        }
    }

    /**
     * Draws every sprite each gameplay frame, after updateEnemies has drawn the hazard pool
     * underneath. Each sprite is shifted by the camera delta. Only sprites whose x is within -64
     * to 192, one screen plus 64 pixels either side, are updated and drawn; the rest still shift
     * with the camera. Inside the kind switch, continue and break act the same, since nothing
     * follows the switch in the loop body.
     */
    void drawSprites(Graphics graphics, byte dx, byte dy) {
        updateEnemies(graphics, dx, dy);
        // Nothing here is drawn while either is null, which is the case during boss fights on
        // levels 0 and 2.
        if (sprites != null && enemySheet != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].x += dx;
                    sprites[i].y += dy;
                    if (sprites[i].x >= -64 && sprites[i].x <= 192) {
                        sprites[i].updateBehavior();
                        sprites[i].updateMovement();
                        // The updates can empty this slot. The method then returns, and the
                        // remaining sprites are neither updated nor drawn this frame.
                        if (sprites[i] == null) {
                            return;
                        }
                        // Top-left corner from the bottom-centre anchor, as for the player and the
                        // boss. Kinds 4, 11, 13, 14 and 16 to 19 ignore it and position from x and
                        // y directly.
                        int left = sprites[i].x - sprites[i].width / 2;
                        int top = sprites[i].y - sprites[i].height;
                        switch (sprites[i].kind) {
                            // Kind 1's state 0 runs six frames: three images over frames 0 to 4 (0
                            // and 1, 2 and 3, 4), nothing on frame 5, then state 1. State 1
                            // alternates two images by frame, which this code does not advance.
                            // State 2 plays roughly the state-0 images in reverse over six frames
                            // and then sets state 8.
                            case 1:
                                switch (sprites[i].state) {
                                    case 0:
                                        switch (sprites[i].frame) {
                                            case 0:
                                            case 1:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 30, 0, 15, 18);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 45, 0, 15, 18, DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            case 2:
                                            case 3:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 45, 0, 15, 25);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 30, 0, 15, 25, DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            case 4:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 75, 0, 15, 28);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 0, 0, 15, 28, DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            default:
                                                break;
                                        }
                                        sprites[i].frame++;
                                        if (sprites[i].frame > 5) {
                                            sprites[i].state = 1;
                                            sprites[i].frame = 0;
                                        }
                                        continue;
                                    case 1:
                                        switch (sprites[i].frame) {
                                            case 0:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 60, 0, 15, 28);
                                                    continue;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 15, 0, 15, 28, DirectGraphics.FLIP_HORIZONTAL);
                                                continue;
                                            case 1:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 75, 0, 15, 28);
                                                    continue;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 0, 0, 15, 28, DirectGraphics.FLIP_HORIZONTAL);
                                                continue;
                                            default:
                                                continue;
                                        }
                                    case 2:
                                        switch (sprites[i].frame) {
                                            case 0:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 75, 0, 15, 29);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 0, 0, 15, 29, DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            case 1:
                                            case 2:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 45, 0, 15, 25);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 30, 0, 15, 25, DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            case 3:
                                            case 4:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 30, 0, 15, 18);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 45, 0, 15, 18, DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            default:
                                                break;
                                        }
                                        sprites[i].frame++;
                                        if (sprites[i].frame > 5) {
                                            sprites[i].state = 8;
                                            sprites[i].frame = 0;
                                        }
                                        continue;
                                    case 9:
                                        drawDeathIcon(graphics, sprites[i].frame, sprites[i].x, sprites[i].y);
                                        updateDying(sprites[i]);
                                        // On the one frame where the death frame has just reached
                                        // 2, a 1-in-15 roll (only remainder 14 passes) creates a
                                        // sprite of kind 16, 17 or 18 at this sprite's position.
                                        if (sprites[i].frame == 2 && Math.abs(random.nextInt()) % 15 > 13) {
                                            new Sprite((byte) (16 + Math.abs(random.nextInt()) % 3), sprites[i].x,
                                                    sprites[i].y, player);
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            // Kind 2's state 0 draws a region as tall as the sprite's current
                            // height for six frames, then state 1. State 2 shows another image for
                            // six frames and returns to state 1. Its death has no roll.
                            case 2:
                                switch (sprites[i].state) {
                                    case 0:
                                        if (sprites[i].facing == 0) {
                                            drawSprite(graphics, left, top, enemySheet, 15, 0, 15, sprites[i].height);
                                        } else {
                                            drawSpriteTransformed(graphics, left, top, enemySheet, 60, 0, 15, sprites[i].height,
                                                    DirectGraphics.FLIP_HORIZONTAL);
                                        }
                                        sprites[i].frame++;
                                        if (sprites[i].frame > 5) {
                                            sprites[i].state = 1;
                                            sprites[i].frame = 0;
                                        }
                                        continue;
                                    case 1:
                                        if (sprites[i].facing == 0) {
                                            drawSprite(graphics, left, top, enemySheet, 15, 0, 15, 30);
                                            continue;
                                        }
                                        drawSpriteTransformed(graphics, left, top, enemySheet, 60, 0, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                                        continue;
                                    case 2:
                                        if (sprites[i].facing == 0) {
                                            drawSprite(graphics, left, top, enemySheet, 0, 0, 15, 30);
                                        } else {
                                            drawSpriteTransformed(graphics, left, top, enemySheet, 75, 0, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                                        }
                                        sprites[i].frame++;
                                        if (sprites[i].frame > 5) {
                                            sprites[i].state = 1;
                                            sprites[i].frame = 0;
                                        }
                                        continue;
                                    case 9:
                                        drawDeathIcon(graphics, sprites[i].frame, sprites[i].x, sprites[i].y);
                                        updateDying(sprites[i]);
                                        continue;
                                    default:
                                        continue;
                                }
                            // Kind 4 gets a second movement and behaviour update in the same
                            // frame, then is drawn from tileSheet 24 pixels left of x. It sits 2
                            // pixels lower during the first half of each 8-frame cycle (stateTimer
                            // 0 to 3), the same phase as the player's level-1 bob.
                            case 4: {
                                sprites[i].updateMovement();
                                sprites[i].updateBehavior();
                                int bob = 0;
                                if (stateTimer < 4) {
                                    bob = 2;
                                }
                                if (sprites[i].facing == 0) {
                                    drawSprite(graphics, sprites[i].x - 24, sprites[i].y - sprites[i].height + bob, tileSheet, 0, 5,
                                            48, 11);
                                    break;
                                }
                                drawSpriteTransformed(graphics, sprites[i].x - 24, sprites[i].y - sprites[i].height + bob, tileSheet, 32, 5, 48,
                                        11, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            }
                            // Kind 5 is drawn only in states 1 and 9. In state 1 it shows one
                            // image when frame % 3 == 1 and a lower one otherwise.
                            case 5:
                                switch (sprites[i].state) {
                                    case 1:
                                        if (sprites[i].frame % 3 == 1) {
                                            if (sprites[i].facing == 0) {
                                                drawSprite(graphics, left, top, enemySheet, 15, 9, 21, 12);
                                                continue;
                                            }
                                            drawSpriteTransformed(graphics, left, top, enemySheet, 0, 9, 21, 12, DirectGraphics.FLIP_HORIZONTAL);
                                            continue;
                                        }
                                        if (sprites[i].facing == 0) {
                                            drawSprite(graphics, left, top, enemySheet, 15, 22, 21, 10);
                                            continue;
                                        }
                                        drawSpriteTransformed(graphics, left, top, enemySheet, 0, 22, 21, 10, DirectGraphics.FLIP_HORIZONTAL);
                                        continue;
                                    case 9:
                                        drawDeathIcon(graphics, sprites[i].frame, sprites[i].x, sprites[i].y);
                                        updateDying(sprites[i]);
                                        continue;
                                    default:
                                        continue;
                                }
                            // Kind 6 has one image for states 0, 1 and 3 and another for state 2.
                            // Its death roll places the new sprite at y 96 rather than at its own
                            // y.
                            case 6:
                                switch (sprites[i].state) {
                                    case 0:
                                    case 1:
                                    case 3:
                                        if (sprites[i].facing == 0) {
                                            drawSprite(graphics, left, top, enemySheet, 0, 0, 15, 20);
                                            continue;
                                        }
                                        drawSpriteTransformed(graphics, left, top, enemySheet, 21, 0, 15, 20, DirectGraphics.FLIP_HORIZONTAL);
                                        continue;
                                    case 2:
                                        if (sprites[i].facing == 0) {
                                            drawSprite(graphics, left, top, enemySheet, 0, 20, 15, 19);
                                            continue;
                                        }
                                        drawSpriteTransformed(graphics, left, top, enemySheet, 21, 20, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                                        continue;
                                    case 9:
                                        drawDeathIcon(graphics, sprites[i].frame, sprites[i].x, sprites[i].y);
                                        updateDying(sprites[i]);
                                        if (sprites[i].frame == 2 && Math.abs(random.nextInt()) % 15 > 13) {
                                            new Sprite((byte) (16 + Math.abs(random.nextInt()) % 3), sprites[i].x, 96, player);
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            // Kind 8's state 0 flickers like boss kind 0, with nothing drawn when
                            // frame % 3 == 1. State 1 alternates two poses that differ only in the
                            // bottom piece. State 2 plays a three-frame sequence and returns to
                            // state 0. Its death roll is 1 in 16 and can create kind 16, 17, 18 or
                            // 19.
                            case 8:
                                switch (sprites[i].state) {
                                    case 0:
                                        if (sprites[i].frame % 3 != 1) {
                                            if (sprites[i].facing == 0) {
                                                drawSprite(graphics, left + 15, top, enemySheet, 0, 0, 15, 20);
                                                drawSprite(graphics, left + 18, top + 20, enemySheet, 67, 15, 14, 10);
                                                drawSprite(graphics, left + 1, top + 5, enemySheet, 49, 20, 15, 15);
                                            } else {
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 74, 0, 15, 20, DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left - 3, top + 20, enemySheet, 8, 0, 14, 10,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left + 14, top + 5, enemySheet, 25, 20, 15, 15,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                            }
                                        }
                                        sprites[i].frame++;
                                        continue;
                                    case 1:
                                        switch (sprites[i].frame) {
                                            case 0:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left + 15, top, enemySheet, 0, 0, 15, 20);
                                                    drawSprite(graphics, left + 21, top + 20, enemySheet, 67, 15, 14, 10);
                                                    drawSprite(graphics, left + 1, top + 5, enemySheet, 49, 20, 15, 15);
                                                    continue;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 74, 0, 15, 20, DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left - 3, top + 20, enemySheet, 8, 0, 14, 10,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left + 14, top + 5, enemySheet, 25, 20, 15, 15,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                continue;
                                            case 1:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left + 15, top, enemySheet, 0, 0, 15, 20);
                                                    drawSprite(graphics, left + 24, top + 20, enemySheet, 81, 15, 14, 10);
                                                    drawSprite(graphics, left + 1, top + 5, enemySheet, 49, 20, 15, 15);
                                                    continue;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 74, 0, 15, 20, DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left - 3, top + 20, enemySheet, 0, 15, 8, 10,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left + 14, top + 5, enemySheet, 25, 20, 15, 15,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                continue;
                                            default:
                                                continue;
                                        }
                                    case 2:
                                        switch (sprites[i].frame) {
                                            case 0:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left + 15, top, enemySheet, 15, 20, 16, 15);
                                                    drawSprite(graphics, left + 17, top + 15, enemySheet, 0, 20, 15, 15);
                                                    drawSpriteTransformed(graphics, left + 29, top - 14, enemySheet, 25, 20, 15, 15,
                                                            DirectGraphics.FLIP_HORIZONTAL);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 58, 20, 16, 15,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left - 4, top + 15, enemySheet, 74, 20, 15, 15,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSprite(graphics, left - 14, top - 14, enemySheet, 49, 20, 15, 15);
                                                break;
                                            case 1:
                                            case 2:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left + 15, top, enemySheet, 31, 20, 18, 15);
                                                    drawSprite(graphics, left + 25, top + 15, enemySheet, 69, 0, 16, 14);
                                                    drawSprite(graphics, left - 5, top + 9, enemySheet, 64, 25, 23, 10);
                                                    break;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 40, 20, 18, 15,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left - 8, top + 15, enemySheet, 4, 0, 16, 14,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                drawSpriteTransformed(graphics, left + 15, top + 9, enemySheet, 2, 25, 23, 10,
                                                        DirectGraphics.FLIP_HORIZONTAL);
                                                break;
                                            default:
                                                break;
                                        }
                                        sprites[i].frame++;
                                        if (sprites[i].frame > 2) {
                                            sprites[i].state = 0;
                                            sprites[i].frame = 0;
                                        }
                                        continue;
                                    case 9:
                                        drawDeathIcon(graphics, sprites[i].frame, sprites[i].x, sprites[i].y);
                                        updateDying(sprites[i]);
                                        if (sprites[i].frame == 2 && Math.abs(random.nextInt()) % 16 > 14) {
                                            new Sprite((byte) (16 + Math.abs(random.nextInt()) % 4), sprites[i].x,
                                                    sprites[i].y, player);
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            // Kind 9 draws nothing in state 0 while its frame counts up; state 1
                            // alternates two images by frame parity.
                            case 9:
                                switch (sprites[i].state) {
                                    case 0:
                                        sprites[i].frame++;
                                        continue;
                                    case 1:
                                        switch (sprites[i].frame % 2) {
                                            case 0:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 27, 0, 21, 19);
                                                    continue;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 41, 0, 21, 19, DirectGraphics.FLIP_HORIZONTAL);
                                                continue;
                                            case 1:
                                                if (sprites[i].facing == 0) {
                                                    drawSprite(graphics, left, top, enemySheet, 48, 0, 21, 20);
                                                    continue;
                                                }
                                                drawSpriteTransformed(graphics, left, top, enemySheet, 20, 0, 21, 19, DirectGraphics.FLIP_HORIZONTAL);
                                                continue;
                                            default:
                                                continue;
                                        }
                                    case 9:
                                        drawDeathIcon(graphics, sprites[i].frame, sprites[i].x, sprites[i].y);
                                        updateDying(sprites[i]);
                                        continue;
                                    default:
                                        continue;
                                }
                            // Kinds 11, 13 and 14 are two identical 16-pixel tiles side by side,
                            // the first ending at x, with their top at y rather than their bottom.
                            case 11:
                                drawSprite(graphics, sprites[i].x - 16, sprites[i].y, tileSheet, 64, 48, 16, 16);
                                drawSprite(graphics, sprites[i].x, sprites[i].y, tileSheet, 64, 48, 16, 16);
                                break;
                            case 13:
                            case 14:
                                drawSprite(graphics, sprites[i].x - 16, sprites[i].y, tileSheet, 48, 32, 16, 16);
                                drawSprite(graphics, sprites[i].x, sprites[i].y, tileSheet, 48, 32, 16, 16);
                                break;
                            // Kinds 16 to 19 share one rule: in state 0 the image is hidden while
                            // frame is 1, and in states 1 and 2 it is always shown. Each image is
                            // centred on x and ends at or just above y.
                            case 16:
                                switch (sprites[i].state) {
                                    case 0:
                                        if (sprites[i].frame != 1) {
                                            drawSprite(graphics, sprites[i].x - 8, sprites[i].y - 16, playerSheet, 61, 0, 15, 15);
                                        }
                                        continue;
                                    case 1:
                                    case 2:
                                        drawSprite(graphics, sprites[i].x - 8, sprites[i].y - 16, playerSheet, 61, 0, 15, 15);
                                        continue;
                                    default:
                                        continue;
                                }
                            case 17:
                                switch (sprites[i].state) {
                                    case 0:
                                        if (sprites[i].frame != 1) {
                                            drawSprite(graphics, sprites[i].x - 6, sprites[i].y - 8, playerSheet, 89, 53, 12, 8);
                                        }
                                        continue;
                                    case 1:
                                    case 2:
                                        drawSprite(graphics, sprites[i].x - 6, sprites[i].y - 8, playerSheet, 89, 53, 12, 8);
                                        continue;
                                    default:
                                        continue;
                                }
                            case 18:
                                switch (sprites[i].state) {
                                    case 0:
                                        if (sprites[i].frame != 1) {
                                            drawSprite(graphics, sprites[i].x - 8, sprites[i].y - 14, playerSheet, 89, 14, 15, 13);
                                        }
                                        continue;
                                    case 1:
                                    case 2:
                                        drawSprite(graphics, sprites[i].x - 8, sprites[i].y - 14, playerSheet, 89, 14, 15, 13);
                                        continue;
                                    default:
                                        continue;
                                }
                            case 19:
                                switch (sprites[i].state) {
                                    case 0:
                                        if (sprites[i].frame != 1) {
                                            drawSprite(graphics, sprites[i].x - 8, sprites[i].y - 16, playerSheet, 16, 31, 15, 15);
                                        }
                                        continue;
                                    case 1:
                                    case 2:
                                        drawSprite(graphics, sprites[i].x - 8, sprites[i].y - 16, playerSheet, 16, 31, 15, 15);
                                        continue;
                                    default:
                                        continue;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the player once per gameplay frame. player.updateState and updateFrame run first, then
     * the projectiles, so they sit beneath the player. Each state picks pieces from playerSheet:
     * facing 1 uses plain regions and facing 0 mirrored ones with adjusted offsets. While hurt, a
     * state's drawing is skipped on frames where stateTimer % 3 == 2. States 2 and 4 to 7 still
     * advance frame on those frames and can end on one.
     */
    void drawPlayer(Graphics graphics, byte dx, byte dy) {
        player.updateState();
        player.updateFrame();
        updateProjectiles(graphics, dx, dy);
        int left = player.x - player.width / 2;
        int top = player.y - player.height;
        switch (player.state) {
            // Idle pose made of three pieces; crouching swaps in a 9-pixel-high lower piece.
            case 0: {
                if (hurt && stateTimer % 3 == 2) {
                    break;
                }
                // On level 1 with controlMode 4, the whole idle pose drops 1 pixel during the
                // first half of each 8-frame cycle.
                int bob = 0;
                if (levelIndex == 1 && controlMode == 4 && stateTimer < 4) {
                    bob = 1;
                }
                if (crouching) {
                    if (player.facing == 1) {
                        drawSprite(graphics, left, top + bob, playerSheet, 0, 0, 15, 12);
                        drawSprite(graphics, left + 1, top + 12 + bob, playerSheet, 89, 27, 15, 9);
                        drawSprite(graphics, left + 2, top + 8 + bob, playerSheet, 89, 36, 14, 9);
                        break;
                    }
                    drawSpriteTransformed(graphics, left, top + bob, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                    drawSpriteTransformed(graphics, left - 1, top + 12 + bob, playerSheet, 17, 27, 15, 9, DirectGraphics.FLIP_HORIZONTAL);
                    drawSpriteTransformed(graphics, left - 1, top + 7 + bob, playerSheet, 18, 36, 14, 9, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                }
                if (player.facing == 1) {
                    drawSprite(graphics, left, top + bob, playerSheet, 0, 0, 15, 12);
                    drawSprite(graphics, left + 2, top + 12 + bob, playerSheet, 15, 0, 15, 19);
                    drawSprite(graphics, left + 2, top + 8 + bob, playerSheet, 89, 36, 14, 9);
                    break;
                }
                drawSpriteTransformed(graphics, left, top + bob, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                drawSpriteTransformed(graphics, left - 2, top + 12 + bob, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                drawSpriteTransformed(graphics, left - 1, top + 7 + bob, playerSheet, 18, 36, 14, 9, DirectGraphics.FLIP_HORIZONTAL);
                break;
            }
            // Four walking images. This code does not advance frame, and a frame past 3 is reset
            // to 0 with nothing drawn that frame.
            case 1:
                if (hurt && stateTimer % 3 == 2) {
                    break;
                }
                switch (player.frame) {
                    case 0:
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 18, 55, 22, 29);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top, playerSheet, 81, 55, 22, 29, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 1:
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 42, 56, 13, 28);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top, playerSheet, 66, 56, 13, 28, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 2:
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 55, 53, 22, 30);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top, playerSheet, 44, 53, 22, 30, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 3:
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 77, 55, 13, 28);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top, playerSheet, 31, 55, 13, 28, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    default:
                        player.frame = 0;
                        break;
                }
                break;
            // A seven-frame sequence started by the up key, frames 0 to 6, where frame 6 is the
            // idle pose. After frame 6 it returns to idle and clears moveSpeed and actionTimer. An
            // out-of-range frame is reset to 0 and then advanced to 1.
            case 2:
                if (!hurt || stateTimer % 3 != 2) {
                    switch (player.frame) {
                        case 0:
                            if (player.facing == 1) {
                                drawSprite(graphics, left, top, playerSheet, 0, 23, 15, 30);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 105, 23, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 1:
                            if (player.facing == 1) {
                                drawSprite(graphics, left, top, playerSheet, 104, 0, 17, 29);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 0, 0, 17, 29, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 2:
                            if (player.facing == 1) {
                                drawSprite(graphics, left, top, playerSheet, 14, 20, 14, 11);
                                drawSprite(graphics, left + 4, top + 11, playerSheet, 34, 8, 13, 12);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 93, 20, 14, 11, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 3, top + 11, playerSheet, 74, 8, 13, 12, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            if (player.facing == 1) {
                                drawSprite(graphics, left, top, playerSheet, 31, 29, 14, 26);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 76, 29, 14, 26, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 6:
                            if (player.facing == 1) {
                                drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                                drawSprite(graphics, left + 2, top + 12, playerSheet, 15, 0, 15, 19);
                                drawSprite(graphics, left + 2, top + 8, playerSheet, 89, 36, 14, 9);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 1, top + 7, playerSheet, 18, 36, 14, 9, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        default:
                            player.frame = 0;
                            break;
                    }
                }
                player.frame++;
                if (player.frame > 6) {
                    player.state = 0;
                    player.moveSpeed = 0;
                    player.actionTimer = 0;
                }
                break;
            case 3:
                if (hurt && stateTimer % 3 == 2) {
                    break;
                }
                // Without hitInAir, state 3 shows one pose for 10 frames and then holds a second
                // pose. With hitInAir it shows a single fixed pose.
                if (!hitInAir) {
                    if (player.frame < 10) {
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 31, 29, 14, 26);
                        } else {
                            drawSpriteTransformed(graphics, left, top, playerSheet, 76, 29, 14, 26, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        player.frame++;
                        break;
                    }
                    if (player.facing == 1) {
                        drawSprite(graphics, left, top, playerSheet, 0, 23, 13, 28);
                        break;
                    }
                    drawSpriteTransformed(graphics, left, top, playerSheet, 108, 23, 13, 28, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                }
                if (player.facing == 1) {
                    drawSprite(graphics, left, top, playerSheet, 0, 52, 18, 25);
                    break;
                }
                drawSpriteTransformed(graphics, left, top, playerSheet, 103, 52, 18, 25, DirectGraphics.FLIP_HORIZONTAL);
                break;
            // First-weapon attack over four frames (0, 1, then 2 and 3 sharing an image), each
            // with a crouching and a standing version. On the return to idle a standing player is
            // shifted 5 pixels against the facing: facing 1 gives x - 5 and facing 0 gives x + 5.
            case 4:
                if (!hurt || stateTimer % 3 != 2) {
                    switch (player.frame) {
                        case 0:
                            if (player.facing == 1) {
                                if (crouching) {
                                    drawSprite(graphics, left, top, playerSheet, 49, 7, 11, 13);
                                    drawSprite(graphics, left - 2, top + 12, playerSheet, 89, 27, 15, 9);
                                    break;
                                }
                                drawSprite(graphics, left, top, playerSheet, 49, 7, 11, 13);
                                drawSprite(graphics, left - 2, top + 8, playerSheet, 78, 38, 11, 15);
                                break;
                            }
                            if (crouching) {
                                drawSpriteTransformed(graphics, left, top, playerSheet, 61, 7, 11, 13, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 17, 27, 15, 9, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 61, 7, 11, 13, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left + 1, top + 8, playerSheet, 32, 38, 11, 15, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 1:
                            if (player.facing == 1) {
                                if (crouching) {
                                    drawSprite(graphics, left + 10, top, playerSheet, 77, 3, 27, 11);
                                    drawSprite(graphics, left + 5, top + 12, playerSheet, 89, 27, 15, 9);
                                    break;
                                }
                                drawSprite(graphics, left, top, playerSheet, 77, 3, 27, 11);
                                drawSprite(graphics, left - 4, top + 13, playerSheet, 46, 20, 17, 15);
                                break;
                            }
                            if (crouching) {
                                drawSpriteTransformed(graphics, left - 11, top, playerSheet, 17, 3, 27, 11, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 4, top + 12, playerSheet, 17, 27, 15, 9, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 17, 3, 27, 11, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left + 16, top + 13, playerSheet, 61, 20, 17, 15, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 2:
                        case 3:
                            if (player.facing == 1) {
                                if (crouching) {
                                    drawSprite(graphics, left - 5, top, playerSheet, 63, 16, 24, 22);
                                    drawSprite(graphics, left + 4, top + 12, playerSheet, 89, 27, 15, 9);
                                    break;
                                }
                                drawSprite(graphics, left, top, playerSheet, 63, 16, 24, 22);
                                drawSprite(graphics, left + 6, top + 12, playerSheet, 46, 35, 19, 15);
                                break;
                            }
                            if (crouching) {
                                drawSpriteTransformed(graphics, left + 5, top, playerSheet, 34, 16, 24, 22, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left + 5, top + 12, playerSheet, 17, 27, 15, 9, DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            }
                            drawSpriteTransformed(graphics, left, top, playerSheet, 34, 16, 24, 22, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 1, top + 12, playerSheet, 56, 35, 19, 15, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        default:
                            player.frame = 0;
                            break;
                    }
                }
                player.frame++;
                if (player.frame > 3) {
                    player.state = 0;
                    if (!crouching) {
                        player.x -= (player.facing * 2 - 1) * 5;
                    }
                }
                break;
            // Second-weapon attack: one pose, the idle pose plus two extra pieces, held for frames
            // 0 to 3, then idle.
            case 5:
                if (!hurt || stateTimer % 3 != 2) {
                    if (crouching) {
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                            drawSprite(graphics, left + 1, top + 12, playerSheet, 89, 27, 15, 9);
                            drawSprite(graphics, left + 9, top + 6, playerSheet, 93, 62, 9, 6);
                            drawSprite(graphics, left + 7, top + 9, playerSheet, 89, 45, 12, 6);
                        } else {
                            drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 1, top + 12, playerSheet, 17, 27, 15, 9, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 7, top + 6, playerSheet, 19, 62, 9, 6, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 4, top + 9, playerSheet, 20, 45, 12, 6, DirectGraphics.FLIP_HORIZONTAL);
                        }
                    } else if (player.facing == 1) {
                        drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                        drawSprite(graphics, left + 2, top + 12, playerSheet, 15, 0, 15, 19);
                        drawSprite(graphics, left + 9, top + 6, playerSheet, 93, 62, 9, 6);
                        drawSprite(graphics, left + 7, top + 9, playerSheet, 89, 45, 12, 6);
                    } else {
                        drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left - 7, top + 6, playerSheet, 19, 62, 9, 6, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left - 4, top + 9, playerSheet, 20, 45, 12, 6, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                player.frame++;
                if (player.frame > 3) {
                    player.state = 0;
                }
                break;
            // Third-weapon attack with the same timing as state 5 and different extra pieces.
            case 6:
                if (!hurt || stateTimer % 3 != 2) {
                    if (crouching) {
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                            drawSprite(graphics, left + 1, top + 12, playerSheet, 89, 27, 15, 9);
                            drawSprite(graphics, left + 7, top + 8, playerSheet, 92, 76, 9, 4);
                            drawSprite(graphics, left + 11, top + 9, playerSheet, 99, 36, 4, 8);
                        } else {
                            drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 1, top + 12, playerSheet, 17, 27, 15, 9, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left - 2, top + 8, playerSheet, 20, 76, 9, 4, DirectGraphics.FLIP_HORIZONTAL);
                            drawSpriteTransformed(graphics, left, top + 9, playerSheet, 18, 36, 4, 8, DirectGraphics.FLIP_HORIZONTAL);
                        }
                    } else if (player.facing == 1) {
                        drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                        drawSprite(graphics, left + 2, top + 12, playerSheet, 15, 0, 15, 19);
                        drawSprite(graphics, left + 7, top + 8, playerSheet, 92, 76, 9, 4);
                        drawSprite(graphics, left + 11, top + 9, playerSheet, 99, 36, 4, 8);
                    } else {
                        drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left - 2, top + 8, playerSheet, 20, 76, 9, 4, DirectGraphics.FLIP_HORIZONTAL);
                        drawSpriteTransformed(graphics, left, top + 9, playerSheet, 18, 36, 4, 8, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                player.frame++;
                if (player.frame > 3) {
                    player.state = 0;
                }
                break;
            // Attack started from state 2 by key 5, drawn per weapon over frames 0 to 6 and
            // returning to idle after frame 6, like state 2. For weapon 1, the labelled breaks
            // leave the block without drawing anything more. Frames that reach a plain break also
            // draw the idle pose after the switch.
            case 7:
                jumpAttack: {
                    if (!hurt || stateTimer % 3 != 2) {
                        if (weaponType == 1) {
                            switch (player.frame) {
                                case 0:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 15, 30);
                                        break jumpAttack;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 105, 23, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                                    break jumpAttack;
                                case 1:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 15, 30);
                                        break jumpAttack;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 105, 23, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                                    break jumpAttack;
                                case 2:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 76, 3, 28, 11);
                                        drawSprite(graphics, left, top + 11, playerSheet, 34, 8, 13, 12);
                                        break jumpAttack;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 17, 3, 28, 11, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left + 15, top + 11, playerSheet, 74, 8, 13, 12, DirectGraphics.FLIP_HORIZONTAL);
                                    break jumpAttack;
                                case 3:
                                case 4:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 63, 16, 24, 22);
                                        drawSprite(graphics, left + 13, top + 14, playerSheet, 34, 41, 11, 14);
                                        break jumpAttack;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 34, 16, 24, 22, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left, top + 14, playerSheet, 76, 41, 11, 14, DirectGraphics.FLIP_HORIZONTAL);
                                    break jumpAttack;
                                case 5:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 13, 28);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 108, 23, 13, 28, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 6:
                                    break;
                                default:
                                    player.frame = 0;
                                    break jumpAttack;
                            }
                            if (player.facing == 1) {
                                drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                                drawSprite(graphics, left + 2, top + 12, playerSheet, 15, 0, 15, 19);
                                drawSprite(graphics, left + 2, top + 8, playerSheet, 89, 36, 14, 9);
                            } else {
                                drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                                drawSpriteTransformed(graphics, left - 1, top + 7, playerSheet, 18, 36, 14, 9, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        } else if (weaponType == 2) {
                            switch (player.frame) {
                                case 0:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 15, 30);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 105, 23, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 1:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 104, 0, 17, 29);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 0, 0, 17, 29, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 2:
                                case 3:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 103, 58, 16, 26);
                                        drawSprite(graphics, left + 9, top + 4, playerSheet, 93, 62, 9, 6);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 2, 58, 16, 26, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 7, top + 4, playerSheet, 19, 62, 9, 6, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 4:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 31, 29, 14, 26);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 76, 29, 14, 26, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 5:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 13, 28);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 108, 23, 13, 28, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 6:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                                        drawSprite(graphics, left + 2, top + 12, playerSheet, 15, 0, 15, 19);
                                        drawSprite(graphics, left + 2, top + 8, playerSheet, 89, 36, 14, 9);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 1, top + 7, playerSheet, 18, 36, 14, 9, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                default:
                                    player.frame = 0;
                                    break;
                            }
                        } else {
                            switch (player.frame) {
                                case 0:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 15, 30);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 105, 23, 15, 30, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 1:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 104, 0, 17, 29);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 0, 0, 17, 29, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 2:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 49, 8, 11, 12);
                                        drawSprite(graphics, left + 2, top + 11, playerSheet, 34, 8, 13, 12);
                                        drawSprite(graphics, left + 7, top + 2, playerSheet, 32, 20, 7, 8);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 61, 8, 11, 12, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 4, top + 11, playerSheet, 74, 8, 13, 12, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 2, top + 2, playerSheet, 82, 20, 7, 8, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 3:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 49, 8, 11, 12);
                                        drawSprite(graphics, left + 2, top + 11, playerSheet, 34, 41, 11, 14);
                                        drawSprite(graphics, left + 7, top + 6, playerSheet, 92, 76, 9, 4);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 61, 8, 11, 12, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 2, top + 11, playerSheet, 76, 41, 11, 14, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 5, top + 6, playerSheet, 20, 76, 9, 4, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 4:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 103, 58, 16, 26);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 2, 58, 16, 26, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 5:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 23, 13, 28);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 108, 23, 13, 28, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                case 6:
                                    if (player.facing == 1) {
                                        drawSprite(graphics, left, top, playerSheet, 0, 0, 15, 12);
                                        drawSprite(graphics, left + 2, top + 12, playerSheet, 15, 0, 15, 19);
                                        drawSprite(graphics, left + 2, top + 8, playerSheet, 89, 36, 14, 9);
                                        break;
                                    }
                                    drawSpriteTransformed(graphics, left, top, playerSheet, 106, 0, 15, 12, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 2, top + 12, playerSheet, 91, 0, 15, 19, DirectGraphics.FLIP_HORIZONTAL);
                                    drawSpriteTransformed(graphics, left - 1, top + 7, playerSheet, 18, 36, 14, 9, DirectGraphics.FLIP_HORIZONTAL);
                                    break;
                                default:
                                    player.frame = 0;
                                    break;
                            }
                        }
                    }
                }
                player.frame++;
                if (player.frame > 6) {
                    player.state = 0;
                    player.moveSpeed = 0;
                    player.actionTimer = 0;
                }
                break;
            // Hit-reaction sequence: frames 0 and 1 show one image, 2 to 4 a flat 7-pixel-high
            // image, and nothing is drawn from frame 5 on while frame keeps counting. It is drawn
            // even while hurt, with no blinking.
            case 9:
                switch (player.frame) {
                    case 0:
                    case 1:
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 0, 52, 18, 25);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top, playerSheet, 103, 52, 18, 25, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (player.facing == 1) {
                            drawSprite(graphics, left, top, playerSheet, 30, 0, 29, 7);
                            break;
                        }
                        drawSpriteTransformed(graphics, left, top, playerSheet, 62, 0, 29, 7, DirectGraphics.FLIP_HORIZONTAL);
                        break;
                    default:
                        break;
                }
                player.frame++;
                break;
            default:
                break;
        }
    }

    /**
     * Loads boss sheet "/im/j" plus n, releasing the previous one first; n 3 also loads the
     * auxSheet parts. The level-3 mid-bosses reuse sheets 0 and 1, the sheets of the level-0 and
     * level-1 bosses. A failed load is printed and leaves the sheet null.
     */
    static void loadBossSheets(int n) {
        try {
            characterSheet = null;
            characterSheet = Image.createImage("/im/j" + n + ".png");
            if (n == 3) {
                auxSheet = null;
                auxSheet = Image.createImage("/im/s.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * Shows three full-screen slides in stateTimer windows 1 to 9, 10 to 19 and 20 to 29.
     * menuIndex records which slides have been drawn, so each image is loaded, drawn on the first
     * frame spent in its window and released at once; later frames in the window draw nothing.
     * Frames 30 to 35 draw nothing, and after frame 35 the main menu opens. Key presses jump
     * stateTimer into the next window.
     */
    synchronized void drawIntroSlides(Graphics graphics) {
        stateTimer++;
        if (stateTimer < 10) {
            if (menuIndex < 1) {
                try {
                    auxSheet = null;
                    auxSheet = Image.createImage("/im/m.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                graphics.drawImage(auxSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
                auxSheet = null;
                menuIndex = 1;
            }
            return;
        }
        if (stateTimer < 20) {
            if (menuIndex < 2) {
                try {
                    auxSheet = null;
                    auxSheet = Image.createImage("/im/q.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                graphics.drawImage(auxSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
                auxSheet = null;
                menuIndex = 2;
            }
            return;
        }
        if (stateTimer < 30) {
            if (menuIndex < 3) {
                try {
                    auxSheet = null;
                    auxSheet = Image.createImage("/im/l.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                graphics.drawImage(auxSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
                auxSheet = null;
                menuIndex = 3;
            }
            return;
        }
        if (stateTimer > 35) {
            menuIndex = 0;
            screenState = -3;
            stateTimer = 0;
            auxSheet = null;
            System.gc();
        }
    }

    /**
     * Loading screen, 15 frames long. Each frame draws the bar, raises stateTimer and runs that
     * step of initStage. On the frame that starts with stateTimer 2 it also loads the enemy and
     * tile sheets. The bar width is 8 pixels per frame from the value before the increment, full
     * at 80 pixels from the eleventh frame. After the frame that raises stateTimer to 15, the
     * player faces right and play begins with stateTimer 0.
     */
    void drawLoadingBar(Graphics graphics) {
        drawBackground(graphics);
        graphics.setColor(16777215);
        graphics.drawRect(23, 90, 81, 7);
        graphics.fillRect(22, 91, 1, 6);
        graphics.fillRect(105, 91, 1, 6);
        graphics.fillRect(21, 92, 1, 4);
        graphics.fillRect(106, 92, 1, 4);
        graphics.setColor(15845759);
        if (stateTimer < 10) {
            graphics.fillRect(24, 91, stateTimer * 8, 6);
        } else {
            graphics.fillRect(24, 91, 80, 6);
        }
        if (stateTimer == 2) {
            enemySheet = null;
            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                    try {
                        enemySheet = Image.createImage("/im/d" + levelIndex + ".png");
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                // Level 3 starts with enemy sheet 2; its mid-boss deaths later swap in sheets 1
                // and 2.
                case 3:
                    try {
                        enemySheet = Image.createImage("/im/d2.png");
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
            try {
                tileSheet = null;
                tileSheet = Image.createImage("/im/bg" + levelIndex + ".png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        stateTimer++;
        initStage();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawText(graphics, "\u52a0\u8f7d", 23, 71);
        // Animated dots: (stateTimer + 1) % 4 of 0, 1, 2 and 3 shows none, one, two and three
        // dots.
        if ((stateTimer + 1) % 4 != 0) {
            graphics.drawString(".", 50, 71, Graphics.TOP | Graphics.LEFT);
        }
        if ((stateTimer + 1) % 4 != 0 && (stateTimer + 1) % 4 != 1) {
            graphics.drawString(".", 55, 71, Graphics.TOP | Graphics.LEFT);
        }
        if ((stateTimer + 1) % 4 == 3) {
            graphics.drawString(".", 61, 71, Graphics.TOP | Graphics.LEFT);
        }
        if (stateTimer > 14) {
            player.facing = 1;
            screenState = 1;
            stateTimer = 0;
        }
    }

    /**
     * Closes the view with four black bands growing 2 pixels per frame from each edge; at 64 they
     * meet and the screen is black. When stateTimer reaches 66 it switches to story screen 5 and
     * adds 1 to levelIndex, so drawStory shows the next level's part. Entered at 0, it draws 32
     * frames and switches on the 33rd.
     */
    void drawTransitionIn(Graphics graphics) {
        graphics.setColor(0);
        stateTimer += 2;
        if (stateTimer < 66) {
            graphics.fillRect(0, 0, 128, stateTimer);
            graphics.fillRect(0, 0, stateTimer, 128);
            graphics.fillRect(128 - stateTimer, 0, stateTimer, 128);
            graphics.fillRect(0, 128 - stateTimer, 128, stateTimer);
        } else {
            stateTimer = 0;
            screenState = 5;
            levelIndex++;
        }
    }

    /**
     * The same closing wipe as drawTransitionIn. Afterwards the same level reloads (screen -1,
     * levelIndex unchanged) with weapon 3, unless lives are below 0, which leads to the game-over
     * screen instead.
     */
    private void drawTransitionOut(Graphics graphics) {
        graphics.setColor(0);
        stateTimer += 2;
        if (stateTimer < 66) {
            graphics.fillRect(0, 0, 128, stateTimer);
            graphics.fillRect(0, 0, stateTimer, 128);
            graphics.fillRect(128 - stateTimer, 0, stateTimer, 128);
            graphics.fillRect(0, 128 - stateTimer, 128, stateTimer);
        } else {
            stateTimer = 0;
            screenState = -1;
            weaponType = 3;
            if (player.lives < 0) {
                screenState = 2;
            }
        }
    }

    /**
     * Redrawn only after key presses, since paint leaves frameReady at 0. The title depends on
     * inSoundSettings. The tick sits in the first box, or 20 pixels lower in the second box when
     * the shown page's setting is off.
     */
    void drawSettings(Graphics graphics) {
        if (inSoundSettings) {
            drawBackground(graphics);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawText(graphics, " \u58f0\u97f3\u8bbe\u7f6e", 38, 41);
        } else {
            drawBackground(graphics);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawText(graphics, " \u9707\u52a8\u8bbe\u7f6e", 38, 41);
        }
        drawText(graphics, " \u5f00", 38, 60);
        drawText(graphics, " \u5173", 38, 79);
        graphics.setColor(131586);
        graphics.fillRect(61, 59, 13, 13);
        graphics.fillRect(61, 79, 13, 13);
        graphics.setColor(10044433);
        graphics.drawRect(60, 59, 13, 13);
        graphics.drawRect(60, 79, 13, 13);
        int offset = 0;
        if (inSoundSettings ? !soundEnabled : !vibrationEnabled) {
            offset = 20;
        }
        // The tick is two white strokes overdrawn by two coloured strokes a pixel or two off, all
        // shifted down by offset.
        graphics.setColor(16777215);
        graphics.drawLine(62, 64 + offset, 66, 69 + offset);
        graphics.drawLine(66, 69 + offset, 71, 60 + offset);
        graphics.setColor(15662848);
        graphics.drawLine(62, 64 + offset, 67, 67 + offset);
        graphics.drawLine(65, 67 + offset, 71, 60 + offset);
    }

    /**
     * Scrolls one story part up at 3 pixels per frame, then moves on: parts 0 to 3 lead to loading
     * (screen -1), and part 4 leads to the main menu with no game in progress. Part 0 runs 80
     * frames, parts 1 and 2 run 54, and parts 3 and 4 run 68.
     */
    void drawStory(Graphics graphics, byte part) {
        stateTimer++;
        drawBackground(graphics);
        int duration = 54;
        if (part == 0) {
            duration = 80;
        } else if (part > 2) {
            duration = 68;
        }
        if (stateTimer < duration) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            String[][] lines = {{"", "\u6708\u5168\u98df\u7684\u7b2c\u4e5d\u5929\uff0c\u9ed1\u6697",
                    "\u518d\u6b21\u7b3c\u7f69\u5927\u5730\uff0c\u8be1\u5f02\u7684",
                    "\u57ce\u5821\u51fa\u73b0\u5728\u5df4\u5df4\u62c9\u8349\u539f",
                    "\uff0c\u4eff\u4f5b\u5de8\u5927\u7684\u5e7d\u7075\u541e\u98df", "\u4e00\u5207 . . .",
                    "\u738b\u56fd\u52c7\u58eb\u57fa\u62c9\uff0c\u5728\u63a5\u53d7",
                    "\u56fd\u738b\u4efb\u547d\u540e\u524d\u5f80\u8c03\u67e5\uff0c",
                    "\u4f46\u662f\u524d\u8def\u7b49\u5f85\u4ed6\u7684\u5c06\u4f1a", "\u662f . . ."},
                    {"", "\u6d88\u706d\u602a\u9e1f\u4e4b\u540e\uff0c\u57fa\u62c9\u62fe",
                    "\u8d77\u602a\u9e1f\u6389\u843d\u7684\u4e00\u7247\u7fbd\u6bdb",
                    "\uff0c\u7fbd\u6bdb\u5ffd\u7136\u5e26\u7740\u57fa\u62c9\u98de", "\u4e86\u8d77\u6765 . . ."},
                    {"", "\u57fa\u62c9\u5728\u65e5\u8bb0\u672c\u4e0a\u5199\u5230\uff1a",
                    "\u4e00\u5207\u90fd\u662f\u9b54\u9b3c\u5728\u4f5c\u602a\uff0c",
                    "\u5b83\u4eec\u5c06\u539f\u672c\u7eaf\u6d01\u7684\u4e8b", "\u7269\u53d8\u5f97\u53ef\u6015 . . ."},
                    {"", "\u9f99\u738b\uff1a\u611f\u8c22\u4f60\u52c7\u58eb,\u4f60",
                    "\u5c06\u6211\u6551\u51fa\u5730\u72f1,\u4f46\u662f\u7531",
                    "\u4e8e\u6218\u6597\u7684\u521b\u4f24,\u6211\u4e0d\u80fd",
                    "\u7ed9\u4f60\u592a\u591a\u5e2e\u52a9,\u53ea\u80fd\u5c06",
                    "\u4f60\u4f20\u9001\u5230\u7ec8\u7ed3\u4e4b\u8def,\u90a3",
                    "\u662f\u6076\u9b54\u6700\u540e\u7684\u5bab\u6bbf."},
                    {"\u6076\u9b54\u88ab\u6d88\u706d\u4e86 , \u592a\u9633",
                    "\u518d\u6b21\u6302\u5728\u5929\u8fb9 , \u57fa\u62c9",
                    "\u88ab\u56fd\u738b\u6388\u4e8e\u9664\u9b54\u52c7\u58eb",
                    "\u7684\u52cb\u7ae0 . \u800c\u5728\u8fd9\u7247\u5149",
                    "\u660e\u7684\u5929\u7a7a , \u6076\u9b54\u9634\u5f71",
                    "\u8fd8\u4f1a\u518d\u6b21\u964d\u4e34\u5927\u5730\u4e48", " . . .  . . ."}};
            // Must match the number of entries in lines[part]: 10 for part 0, 5 for parts 1 and 2,
            // 7 for parts 3 and 4.
            int lineCount = 7;
            if (part == 0) {
                lineCount = 10;
            } else if (part == 1 || part == 2) {
                lineCount = 5;
            }
            for (int i = 0; i < lineCount; i++) {
                if (100 - 3 * stateTimer + i * 16 > 20 && 100 - 3 * stateTimer + i * 16 < 100) {
                    drawText(graphics, lines[part][i], 4, 100 - 3 * stateTimer + i * 16);
                }
            }
            // Repaints the background over the top 40 and bottom 40 pixels, so lines show only
            // between y 40 and 88 and enter and leave partly cut. The clip is then restored to the
            // full screen.
            graphics.setClip(0, 0, 128, 40);
            drawBackground(graphics);
            graphics.setClip(0, 88, 128, 40);
            drawBackground(graphics);
            graphics.setClip(0, 0, 128, 128);
            return;
        }
        // At the end of a story the counters are reset and frameReady is set here; paint sets it
        // again after this returns.
        menuIndex = 0;
        stateTimer = 0;
        frameReady = 1;
        if (part < 4) {
            screenState = -1;
        } else {
            screenState = -3;
            levelIndex = -1;
        }
    }

    /**
     * Shows the message for 8 frames (stateTimer 1 to 8), then returns to the main menu with no
     * game in progress. Soft key 1 skips the wait.
     */
    void drawGameOver(Graphics graphics) {
        stateTimer++;
        drawBackground(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (stateTimer < 9) {
            drawText(graphics, " \u6e38\u620f\u7ed3\u675f", 40, 50);
        } else {
            screenState = -3;
            levelIndex = -1;
        }
    }

    /**
     * Five entries 16 pixels apart from y 35. Entries 0 and 3 change with levelIndex, and a game
     * in progress moves the cursor left from x 30 to 22. The cursor sits at 37 + 16 * menuIndex,
     * two pixels below its entry's text.
     */
    void drawMainMenu(Graphics graphics) {
        drawBackground(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (levelIndex == -1) {
            drawText(graphics, " \u65b0\u6e38\u620f", 42, 35);
        } else {
            drawText(graphics, " \u7ee7\u7eed\u6e38\u620f", 36, 35);
        }
        drawText(graphics, " \u8bbe\u7f6e", 47, 51);
        drawText(graphics, " \u5e2e\u52a9", 47, 67);
        if (levelIndex == -1) {
            drawText(graphics, " \u5173\u4e8e", 47, 83);
        } else {
            drawText(graphics, " \u56de\u4e3b\u83dc\u5355", 36, 83);
        }
        drawText(graphics, " \u9000\u51fa", 47, 99);
        int cursorX = 30;
        if (levelIndex != -1) {
            cursorX = 22;
        }
        drawSprite(graphics, cursorX, 37 + 16 * menuIndex, uiSheet, 30, 33, 8, 9);
    }

    /**
     * Six help pages selected by menuIndex 0 to 5. The arrows blink with stateTimer, which paint
     * wraps mod 6: the down arrow shows on 3 and 4 when a later page exists, and the up arrow on 2
     * and 3 when an earlier one exists.
     */
    void drawHelpPage(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawBackground(graphics);
        if (menuIndex == 0) {
            drawText(graphics, "\u6e38\u620f\u7b80\u4ecb", 40, 11);
            drawText(graphics, "\u8fd9\u662f\u4e00\u4e2aACT\u6e38\u620f  ,  \u8bb2", 4, 27);
            drawText(graphics, "\u8ff0\u7684\u662f\u52c7\u58eb\u57fa\u62c9\u5728\u63a5\u53d7", 4, 43);
            drawText(graphics, "\u56fd\u738b\u7684\u4efb\u547d\u540e  , \u524d\u5f80\u9b54", 4, 59);
            drawText(graphics, "\u9b3c\u7684\u57ce\u5821\u53bb\u6d88\u706d\u9b3c\u602a\u7684", 4, 75);
            drawText(graphics, "\u6545\u4e8b .\u5728\u6e38\u620f\u4e2d ,\u73a9\u5bb6\u9700", 4, 91);
            drawText(graphics, "\u8981\u63a7\u5236\u4e3b\u89d2\u4e0d\u65ad\u7684\u6d88\u706d", 4, 107);
        } else if (menuIndex == 1) {
            drawText(graphics, "\u5404\u79cd\u602a\u7269 , \u6253\u6b7b\u6bcf\u5173\u7684", 4, 11);
            drawText(graphics, "BOSS ,\u6700\u540e\u624d\u80fd\u901a\u5173 .", 4, 27);
            drawText(graphics, "\u9053\u5177\u8bf4\u660e", 40, 43);
            drawText(graphics, "\u6e38\u620f\u4e2d , \u6d88\u706d\u654c\u4eba\u53ef\u4ee5", 4, 59);
            drawText(graphics, "\u968f\u673a\u6389\u843d\u4e09\u79cd\u6b66\u5668:1.\u5c0f", 4, 75);
            drawText(graphics, "\u98de\u5200 ,\u4e3b\u89d2\u7684\u521d\u59cb\u6b66\u5668;", 4, 91);
            drawText(graphics, "2.\u5f13\u7bad ; 3.\u5b9d\u5251 , \u53ef\u6325\u51fa", 4, 107);
        } else if (menuIndex == 2) {
            drawText(graphics, "\u5251\u5149 . \u5403\u5230\u540e\u4e3b\u89d2\u5c06\u4f7f", 4, 11);
            drawText(graphics, "\u7528\u76f8\u5e94\u7684\u65b0\u6b66\u5668 . \u4e5f\u4f1a", 4, 27);
            drawText(graphics, "\u6389\u843d\u76d4\u7532 ,\u589e\u52a0\u9632\u5fa1\u503c .", 4, 43);
            drawText(graphics, "\u73a9\u6cd5\u8bf4\u660e", 40, 59);
            drawText(graphics, "\u6e38\u620f\u4e2d , \u5408\u7406\u7684\u8fd0\u7528\u8df3", 4, 75);
            drawText(graphics, "\u8dc3\u548c\u8e72\u4e0b\u53ef\u4ee5\u8eb2\u907f\u654c\u4eba", 4, 91);
            drawText(graphics, "\u53d1\u5c04\u8fc7\u6765\u7684\u5b50\u5f39 .\u53e6\u5916,", 4, 107);
        } else if (menuIndex == 3) {
            drawText(graphics, "\u5728\u8df3\u8dc3\u8fc7\u7a0b\u4e2d\u6309\u4e0b\u653b\u51fb", 4, 11);
            drawText(graphics, "\u952e\u53ef\u5728\u7a7a\u4e2d\u8fdb\u884c\u8fdb\u653b .", 4, 27);
            drawText(graphics, "\u5904\u4e0b\u8e72\u72b6\u6001\u4e5f\u53ef\u4ee5\u653b\u51fb", 4, 43);
            drawText(graphics, "\u654c\u4eba . \u5728\u51fb\u6253\u67d0\u4e9bBOSS", 4, 59);
            drawText(graphics, "\u65f6\u9700\u5408\u7406\u8fd0\u7528\u9ad8\u5904\u7684\u53f0", 4, 75);
            drawText(graphics, "\u9636\u8fdb\u884c\u8df3\u8dc3\u653b\u51fb .", 4, 91);
            drawText(graphics, "\u6309\u952e\u4fe1\u606f", 40, 107);
        } else if (menuIndex == 4) {
            drawText(graphics, "\u653b\u51fb \u6570\u5b57\u952e5", 4, 11);
            drawText(graphics, "\u8df3 \u6570\u5b57\u952e2", 4, 27);
            drawText(graphics, "\u4e0b\u8e72 \u6570\u5b57\u952e8", 4, 43);
            drawText(graphics, "\u5de6\u53f3 \u6570\u5b57\u952e4|6", 4, 59);
            drawText(graphics, "\u786e\u5b9a|\u83dc\u5355 \u5de6\u8f6f\u952e", 4, 75);
            drawText(graphics, "\u6682\u505c|\u53d6\u6d88 \u53f3\u8f6f\u952e", 4, 91);
            drawText(graphics, "\u58f0\u97f3\u5f00\u5173 *\u53f7\u952e", 4, 107);
        } else {
            drawText(graphics, "\u5ba2\u670d\u4e0e\u652f\u6301", 35, 11);
            drawText(graphics, "\u793a\u4f8b\u7684\u5ba2\u670d\u7535\u8bdd:", 4, 27);
            drawText(graphics, "000-00000000", 4, 43);
            drawText(graphics, "\u793a\u4f8b\u7684\u5ba2\u670dEMAIL:", 4, 59);
            drawText(graphics, "support@games.example", 4, 75);
        }
        if (menuIndex < 5 && (stateTimer == 3 || stateTimer == 4)) {
            graphics.setColor(16777215);
            graphics.drawLine(100, 114, 104, 119);
            graphics.drawLine(104, 119, 108, 114);
            graphics.setColor(15662848);
            graphics.drawLine(100, 114, 105, 117);
            graphics.drawLine(103, 117, 108, 114);
        }
        if (menuIndex > 0 && (stateTimer == 2 || stateTimer == 3)) {
            graphics.setColor(16777215);
            graphics.drawLine(100, 111, 104, 106);
            graphics.drawLine(104, 106, 108, 111);
            graphics.setColor(15662848);
            graphics.drawLine(100, 112, 105, 108);
            graphics.drawLine(103, 108, 108, 112);
        }
    }

    /**
     * Fills the whole screen with a two-part gradient split along the diagonal. Loop one paints
     * 2-pixel rows from x = y to the right edge with blue 20 + y. Loop two paints rows from x 0 up
     * to y with blue 148 - y. Example: at y 40, x 0 to 39 get blue 108 and x 40 to 127 get blue
     * 60. The last pass of each loop has width 0.
     */
    static void drawBackground(Graphics graphics) {
        for (int i = 0; i < 65; i++) {
            graphics.setColor(100, 10, 20 + i * 2);
            graphics.fillRect(i * 2, i * 2, 128 - i * 2, 2);
        }
        for (int i = 0; i < 65; i++) {
            graphics.setColor(100, 10, 20 + i * 2);
            graphics.fillRect(0, 128 - i * 2, 128 - i * 2, 2);
        }
    }

    /**
     * A fixed page of seven text lines. paint leaves frameReady at 0, so it is drawn again only
     * after a key, and either soft key returns to the menu.
     */
    void drawAboutPage(Graphics graphics) {
        drawBackground(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawText(graphics, " \u5173\u4e8e", 48, 11);
        drawText(graphics, "\u793a\u4f8b\u65e0\u7ebf\u4ee3\u7406\u53d1\u884c", 4, 27);
        drawText(graphics, "\u53d1\u884c\u5546\u7f51\u7ad9:", 4, 43);
        drawText(graphics, "http://games.example", 4, 59);
        drawText(graphics, "\u5ba2\u670d\u7535\u8bdd\uff1a", 4, 75);
        drawText(graphics, "000-00000000", 4, 91);
        drawText(graphics, "ACME\u7248\u6743\u6240\u6709", 4, 107);
    }

    /**
     * Pause overlay: a dot grid in a level-dependent colour over rows 0 to 38 and 90 to 128, with
     * a label in the middle band. The world is not redrawn here. frameReady stays 0, so the loop
     * waits until soft key 2 resumes play.
     */
    void drawPauseScreen(Graphics graphics) {
        if (levelIndex == 0) {
            graphics.setColor(12438792);
        } else if (levelIndex != 2 && levelIndex != 1) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(15845759);
        }
        // Dots fall where row % 3 == 1 and column % 3 == 0, for example (0, 1), (3, 1) and (0, 4);
        // each is drawn as a one-point line.
        for (int row = 0; row < 39; row++) {
            for (int col = 0; col < 129; col++) {
                if (row % 3 == 1 && col % 3 == 0) {
                    graphics.drawLine(col, row, col, row);
                }
            }
        }
        for (int row = 90; row < 129; row++) {
            for (int col = 0; col < 129; col++) {
                if (row % 3 == 1 && col % 3 == 0) {
                    graphics.drawLine(col, row, col, row);
                }
            }
        }
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawText(graphics, "\u6682   \u505c", 48, 64);
        frameReady = 0;
    }

    /**
     * Draws text in two tones: the same string is drawn twice, clipped first to rows y to y + 7 in
     * the lighter colour, then to rows y + 8 to y + 15 in the darker one. The clip ends at the
     * full screen, so a caller's own clip does not survive the call.
     */
    static void drawText(Graphics graphics, String text, int x, int y) {
        graphics.setClip(0, y, 128, 8);
        graphics.setColor(255, 180, 21);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, y + 8, 128, 8);
        graphics.setColor(217, 128, 0);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 128, 128);
    }

    /**
     * Moves the camera for this frame, then draws the level's tiles, sprites, player and boss. The
     * scroll delta (dx, dy) is applied here to the camera and the player and passed on, so every
     * other object shifts with the map.
     */
    private void drawWorld(Graphics graphics) {
        byte dx = 0;
        byte dy = 0;
        // The step is 6 pixels, or 2 in controlMode 4 when moveSpeed is 2 or -2, the value
        // keyReleased sets there.
        int step = 6;
        if (controlMode == 4) {
            if (Math.abs(player.moveSpeed) == 2) {
                step = 2;
            } else {
                step = 6;
            }
        }
        // Vertical scrolling moves half a step (3 pixels at step 6) to bring the player's feet
        // toward y 80, and only while the camera stays strictly between cameraMinY and 0.
        if (player.y - step > 80 && cameraY - step > cameraMinY) {
            dy = (byte) (-step / 2);
        }
        if (player.y + step < 80 && cameraY + step < 0) {
            dy = (byte) (step / 2 + dy);
        }
        // Facing 1 scrolls when x + step < 24 or x - step > 42, which at step 6 leaves x free from
        // 18 to 48; facing 0 uses 86 and 98, so x is free from 80 to 104. Example: facing 1 at x
        // 50 gives 44 > 42, so dx is -6 and the player moves to 44; next frame 38 is not above 42
        // and scrolling stops. The limit tests are strict, so with cameraMaxX 0 and step 6,
        // cameraX -6 cannot scroll back to 0.
        if ((player.facing == 1 && player.x + step < 24 || player.facing == 0 && player.x + step < 86) && cameraX + step < cameraMaxX) {
            dx = (byte) step;
        }
        if ((player.facing == 1 && player.x - step > 42 || player.facing == 0 && player.x - step > 98) && cameraX - step > cameraMinX) {
            dx = (byte) (-step + dx);
        }
        cameraX += dx;
        cameraY += dy;
        player.x += dx;
        player.y += dy;
        // The first visible column and row; scanning nine of each covers 128 pixels plus a partial
        // tile. Example: cameraX -100 gives column 6, so columns 6 to 14 are scanned.
        int firstCol = (0 - cameraX) / 16;
        int firstRow = (0 - cameraY) / 16;
        switch (levelIndex) {
            // Level 0 fills the screen with one colour, draws a repeating backdrop band, then
            // scans 9 by 9 tiles; most values just pick a 16-pixel image and some are markers.
            case 0:
                graphics.setColor(2514868);
                graphics.fillRect(0, 0, 128, 128);
                // cameraX % 128 lies between -127 and 0, so four copies 64 pixels apart always
                // span the screen; the band repeats every 64 pixels and moves with the camera.
                drawSprite(graphics, cameraX % 128 + 64, cameraY, tileSheet, 0, 0, 64, 48);
                drawSprite(graphics, cameraX % 128 + 128, cameraY, tileSheet, 0, 0, 64, 48);
                drawSprite(graphics, cameraX % 128 + 192, cameraY, tileSheet, 0, 0, 64, 48);
                drawSprite(graphics, cameraX % 128, cameraY, tileSheet, 0, 0, 64, 48);
                for (int col = firstCol; col < firstCol + 9 && col < tileMap.length; col++) {
                    for (int row = firstRow; row < firstRow + 9 && row < tileMap[0].length; row++) {
                        switch (tileMap[col][row]) {
                            case 1:
                            case 117:
                            case 122:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 32, 16, 16);
                                break;
                            case 2:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 32, 16, 16);
                                break;
                            case 3:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 48, 16, 16);
                                break;
                            case 4:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 48, 16, 16);
                                // Every 8 frames (stateTimer 2), each visible value-4 tile rolls %
                                // 14 > 8, 5 chances in 14, to release a falling kind-16 hazard
                                // from inside it.
                                if (stateTimer == 2 && Math.abs(random.nextInt()) % 14 > 8) {
                                    // Spawns subtract this frame's delta because updateEnemies
                                    // adds it again later in the same frame, which lands the new
                                    // entry on the tile's current position. The same applies to
                                    // every Sprite created in this method, since drawSprites also
                                    // adds the delta.
                                    addEnemy(16, cameraX + col * 16 + 10 - dx, cameraY + row * 16 + 12 - dy, 0);
                                }
                                break;
                            case 5:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 48, 16, 16);
                                break;
                            case 6:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 48, 16, 16);
                                break;
                            case 7:
                            case 114:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 16);
                                break;
                            case 8:
                            case 111:
                            case 115:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 16, 16, 16);
                                break;
                            case 9:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 0, 16, 16);
                                break;
                            case 10:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 16, 16, 16);
                                break;
                            case 11:
                            case 118:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 0, 16, 16);
                                break;
                            case 12:
                            case 119:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 16, 16, 16);
                                break;
                            case 13:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 32, 16, 16);
                                break;
                            case 15:
                            case 113:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 48, 16, 16);
                                break;
                            case 20:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 48, 16, 16,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 21:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 48, 16, 16,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 22:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 48, 16, 16,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            // Boss marker: it is cleared so it fires once. It then loads the
                            // level's boss sheet and places boss kind 3 with its feet on the
                            // bottom edge of the marker's row, two columns to the right. The
                            // sprite array and enemy sheet are dropped, so the regular sprites
                            // vanish and drawSprites draws nothing for the rest of the fight.
                            case 64:
                                tileMap[col][row] = 0;
                                loadBossSheets(levelIndex);
                                boss = new Sprite((byte) 3, 16 * (col + 2) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                sprites = null;
                                enemySheet = null;
                                System.gc();
                                break;
                            // Markers 65 and 66 are cleared to empty and create kind 1 or 2
                            // several rows lower. Markers 67 to 69 draw tile 1's image, turn into
                            // tile 1, and create kind 1, 2 or 11.
                            case 65:
                                tileMap[col][row] = 0;
                                new Sprite((byte) 1, 16 * (col + 1) + cameraX - dx, 16 * (row + 4) + cameraY - dy, player);
                                break;
                            case 66:
                                tileMap[col][row] = 0;
                                new Sprite((byte) 2, 16 * (col + 2) + cameraX - dx, 16 * (row + 4) + cameraY - dy, player);
                                break;
                            case 67:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16 - dy, tileSheet, 64, 32, 16, 16);
                                tileMap[col][row] = 1;
                                new Sprite((byte) 1, 16 * (col + 1) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                break;
                            case 68:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16 - dy, tileSheet, 64, 32, 16, 16);
                                tileMap[col][row] = 1;
                                new Sprite((byte) 2, 16 * (col + 2) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                break;
                            case 69:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 32, 16, 16);
                                tileMap[col][row] = 1;
                                new Sprite((byte) 11, 16 * (col + 2) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                break;
                            case 80:
                            case 116:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 48, 16, 16);
                                break;
                            case 81:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 48, 16, 16);
                                break;
                            case 82:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 0, 16, 16,
                                        DirectGraphics.ROTATE_180);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Draw order on this level: sprites, then the player, then the boss on top.
                drawSprites(graphics, dx, dy);
                drawPlayer(graphics, dx, dy);
                if (boss != null) {
                    drawBoss(graphics, dx, dy);
                }
                break;
            // Level 1 has an 8-row map and no vertical scroll. It fills the top 96 pixels with one
            // colour, draws the repeating backdrop, then scans only rows 5 and 6, whose images are
            // 24 pixels tall. The boss is drawn first, then the player, then the sprites, and a
            // foreground pass follows.
            case 1: {
                int frameOffset = 0;
                if (stateTimer < 4) {
                    frameOffset = 1;
                }
                graphics.setColor(921133);
                graphics.fillRect(0, 0, 128, 96);
                drawSprite(graphics, cameraX % 128 + 64, cameraY, tileSheet, 0, 32, 64, 48);
                drawSprite(graphics, cameraX % 128 + 128, cameraY, tileSheet, 0, 32, 64, 48);
                drawSprite(graphics, cameraX % 128 + 192, cameraY, tileSheet, 0, 32, 64, 48);
                drawSprite(graphics, cameraX % 128, cameraY, tileSheet, 0, 32, 64, 48);
                for (int col = firstCol; col < firstCol + 9 && col < tileMap.length; col++) {
                    // On this level's 8-row map, tileMap[0].length - 1 is 7, so the loop stops
                    // after row 6 either way.
                    for (int row = 5; row < 7 && row < tileMap[0].length - 1; row++) {
                        switch (tileMap[col][row]) {
                            case 5:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 24);
                                break;
                            case 21:
                            case 116:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 0, 16, 24,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            // Boss marker: it becomes plain tile 5, creates boss kind 7, and stops
                            // the view from returning left of column col - 8. It also writes solid
                            // 111 into columns col - 10, col - 9 and col + 6 for all 8 rows.
                            // cameraMinX -1760 stops the view two columns before the map's end.
                            case 64:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 24);
                                tileMap[col][row] = 5;
                                loadBossSheets(levelIndex);
                                boss = new Sprite((byte) 7, 16 * (col + 2) + cameraX - dx, 16 * (row + 2) + cameraY - dy + 10, player);
                                cameraMaxX = -16 * (col - 8);
                                cameraMinX = -1760;
                                for (int r = 0; r < 8; r++) {
                                    tileMap[col - 9][r] = 111;
                                    tileMap[col - 10][r] = 111;
                                    tileMap[col + 6][r] = 111;
                                }
                                break;
                            // Marker 65 creates kind 4, blocks the view left of column col - 8,
                            // and makes column col - 9 solid. Markers 66 and 67 create kinds 5 and
                            // 6.
                            case 65:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 24);
                                tileMap[col][row] = 5;
                                new Sprite((byte) 4, 16 * (col + 2) + cameraX - dx + 4, 16 * (row + 1) + cameraY - dy + 10, player);
                                cameraMaxX = -16 * (col - 8);
                                for (int r = 0; r < 8; r++) {
                                    tileMap[col - 9][r] = 80;
                                }
                                break;
                            case 66:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 24);
                                tileMap[col][row] = 5;
                                new Sprite((byte) 5, 16 * (col + 3) + cameraX - dx, 16 * (row + 2) + cameraY - dy + 10, player);
                                break;
                            case 67:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 0, 16, 24,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                tileMap[col][row] = 21;
                                new Sprite((byte) 6, 16 * (col + 3) + cameraX - dx, 16 * (row + 2) + cameraY - dy + 8, player);
                                break;
                            case 80:
                            case 119:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 16, 16, 16);
                                break;
                            case 114:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 16, 16, 16);
                                drawSprite(graphics, cameraX + (col + 1) * 16, cameraY + row * 16, tileSheet, 64, 16, 16, 16);
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 16, 16, 16);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (boss != null) {
                    drawBoss(graphics, dx, dy);
                }
                drawPlayer(graphics, dx, dy);
                drawSprites(graphics, dx, dy);
                // Foreground pass over row 6 and the bottom row. Value-4 and value-20 tiles swap
                // between two images every 4 frames, in opposite phase. The row-7 strip at y 112
                // is drawn for every scanned column whatever its value.
                for (int col = firstCol; col < firstCol + 9 && col < tileMap.length; col++) {
                    switch (tileMap[col][6]) {
                        case 4:
                            if (stateTimer < 4) {
                                drawSprite(graphics, cameraX + col * 16, cameraY + 96, tileSheet, 48, 0, 16, 16);
                                break;
                            }
                            drawSprite(graphics, cameraX + col * 16, cameraY + 96, tileSheet, 16, 16, 16, 16);
                            break;
                        case 20:
                            if (stateTimer < 4) {
                                drawSprite(graphics, cameraX + col * 16, cameraY + 96, tileSheet, 16, 16, 16, 16);
                                break;
                            }
                            drawSprite(graphics, cameraX + col * 16, cameraY + 96, tileSheet, 48, 0, 16, 16);
                            break;
                        default:
                            break;
                    }
                    drawSprite(graphics, cameraX + col * 16, cameraY + 112, tileSheet, 48, 16, 16, 16);
                }
                break;
            }
            // Level 2 has no backdrop. The scan starts one column and one row before the first
            // visible one, never below 0, so images wider or taller than 16 pixels that begin
            // off-screen are still drawn.
            case 2: {
                int frameOffset = 0;
                for (int col = firstCol - 1 > 0 ? firstCol - 1 : 0; col < firstCol + 9 && col < tileMap.length; col++) {
                    for (int row = firstRow - 1 > 0 ? firstRow - 1 : 0; row < firstRow + 9 && row < tileMap[0].length; row++) {
                        switch (tileMap[col][row]) {
                            case 1:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 32, 16, 16);
                                break;
                            case 2:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 32, 16, 16);
                                break;
                            case 3:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 48, 16, 16);
                                break;
                            case 4:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 48, 16, 16);
                                break;
                            // Values 5 and 21 turn into each other, 5 into 21 at stateTimer 0 and
                            // back at 4, so these tiles alternate images every 4 frames.
                            case 5:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 0, 16, 16);
                                if (stateTimer == 0) {
                                    tileMap[col][row] = 21;
                                }
                                break;
                            case 6:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 0, 16, 32);
                                drawSpriteTransformed(graphics, cameraX + col * 16 + 16, cameraY + row * 16, tileSheet, 48, 0, 16, 32,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 21:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 16, 16, 16);
                                if (stateTimer == 4) {
                                    tileMap[col][row] = 5;
                                }
                                break;
                            case 48:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 32, 32, 32);
                                break;
                            case 50:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 48, 32, 16);
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16 + 16, tileSheet, 16, 32, 32, 16);
                                break;
                            // Boss marker: it becomes tile 4 and creates boss kind 10. Like level
                            // 0, it drops the sprite array and enemy sheet. It also blocks the
                            // view left of column col - 8 and makes column col - 9 solid for all
                            // 16 rows.
                            case 64:
                                tileMap[col][row] = 4;
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 48, 16, 16);
                                loadBossSheets(levelIndex);
                                boss = new Sprite((byte) 10, 16 * (col + 2) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                sprites = null;
                                enemySheet = null;
                                System.gc();
                                cameraMaxX = -16 * (col - 8);
                                for (int r = 0; r < 16; r++) {
                                    tileMap[col - 9][r] = 80;
                                }
                                break;
                            // Every 8 frames (stateTimer 3), a visible marker rolls 0 to 15. A
                            // roll of 8 or more, half the rolls, creates kind 8 and turns the
                            // marker into 7 so it stops; other rolls leave it to try again 8
                            // frames later.
                            case 65:
                                if (stateTimer == 3) {
                                    int roll = Math.abs(random.nextInt()) % 16;
                                    if (roll > 7) {
                                        new Sprite((byte) 8, 16 * col + cameraX - dx, 16 * (row + 4) + cameraY - dy, player);
                                        tileMap[col][row] = 7;
                                        break;
                                    }
                                    if (roll > 13) {
                                        tileMap[col][row] = 7;
                                    }
                                }
                                break;
                            // The same scheme for kind 9, which needs 10 or more, 6 rolls in 16.
                            case 66:
                                if (stateTimer == 3) {
                                    int roll = Math.abs(random.nextInt()) % 16;
                                    if (roll > 9) {
                                        new Sprite((byte) 9, 16 * col + cameraX - dx, 16 * (row + 4) + cameraY - dy, player);
                                        tileMap[col][row] = 7;
                                        break;
                                    }
                                    if (roll > 14) {
                                        tileMap[col][row] = 7;
                                    }
                                }
                                break;
                            // Values 69 and 70 become tile 1 and create kinds 13 and 14.
                            case 69:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 32, 16, 16);
                                tileMap[col][row] = 1;
                                new Sprite((byte) 13, 16 * (col + 2) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                break;
                            case 70:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 32, 16, 16);
                                tileMap[col][row] = 1;
                                new Sprite((byte) 14, 16 * (col + 2) + cameraX - dx, 16 * (row + 1) + cameraY - dy, player);
                                break;
                            case 78:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 48, 16, 16);
                                break;
                            case 80:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 32, 16, 16);
                                break;
                            // Every 8 frames, 3 rolls in 19 (16 to 18) release a kind-12 hazard
                            // moving right from this tile. Value 83 does the same on stateTimer 5
                            // with kind 4 moving left.
                            case 81:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 32, 16, 32);
                                if (stateTimer == 2 && Math.abs(random.nextInt()) % 19 > 15) {
                                    addEnemy(12, cameraX + col * 16 + 8 - dx + 12, cameraY + row * 16 + 16 - dy - 7, 0);
                                }
                                break;
                            case 83:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 32, 16, 32);
                                if (stateTimer == 5 && Math.abs(random.nextInt()) % 19 > 15) {
                                    addEnemy(4, cameraX + col * 16 + 8 - dx - 12, cameraY + row * 16 + 16 - dy - 7, 0);
                                }
                                break;
                            case 122:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 0, 16, 16);
                                break;
                            case 123:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 0, 16, 16);
                                break;
                            case 124:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 16, 16, 16);
                                break;
                            case 125:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 16, 16, 16);
                                break;
                            default:
                                break;
                        }
                    }
                }
                drawSprites(graphics, dx, dy);
                drawPlayer(graphics, dx, dy);
                if (boss != null) {
                    drawBoss(graphics, dx, dy);
                }
                break;
            }
            // Level 3 scans all 8 rows from one column before the first visible one, and empty
            // cells draw a fill image. Its markers stage three fights in turn. Value 1 starts kind
            // 3 with the view held to columns 26 to 42 (cameraMaxX -416, cameraMinX -560) between
            // solid columns 25 and 43. Value 4 starts kind 7 held to columns 43 to 76 behind
            // columns 42 and 77. Value 35 starts kind 0 from column 103 with solid column 102.
            case 3:
                for (int col = firstCol - 1 > 0 ? firstCol - 1 : 0; col < firstCol + 9 && col < tileMap.length; col++) {
                    for (int row = 0; row < 8; row++) {
                        switch (tileMap[col][row]) {
                            case 0:
                            case 115:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 32, 16, 16);
                                break;
                            case 1:
                                loadBossSheets(0);
                                boss = null;
                                // Boss spawns on this level use fixed y values, since its map
                                // never scrolls vertically. The marker becomes 9, which has no
                                // image here.
                                boss = new Sprite((byte) 3, 16 * (col + 2) + cameraX - dx, 80, player);
                                tileMap[col][row] = 9;
                                cameraMaxX = -416;
                                cameraMinX = -560;
                                for (int r = 0; r < 6; r++) {
                                    tileMap[25][r] = 80;
                                    tileMap[43][r] = 80;
                                }
                                tileMap[25][6] = 80;
                                tileMap[25][7] = 80;
                                break;
                            case 3:
                            case 111:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16 - 32, tileSheet, 80, 32, 16, 48);
                                drawSpriteTransformed(graphics, cameraX + col * 16 + 16, cameraY + row * 16 - 32, tileSheet, 32, 32, 16, 48,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 4:
                                loadBossSheets(1);
                                boss = null;
                                boss = new Sprite((byte) 7, 16 * (col + 2) + cameraX - dx, 118, player);
                                tileMap[col][row] = 9;
                                cameraMaxX = -688;
                                for (int r = 0; r < 6; r++) {
                                    tileMap[42][r] = 80;
                                    tileMap[77][r] = 80;
                                }
                                break;
                            case 5:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 48, 16, 16);
                                if (stateTimer == 0) {
                                    tileMap[col][row] = 21;
                                }
                                break;
                            case 6:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 64, 16, 16);
                                break;
                            case 7:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 0, 16, 48);
                                break;
                            case 10:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16 - 16, tileSheet, 48, 32, 32, 32);
                                break;
                            case 11:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 48);
                                break;
                            case 13:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 16, 16, 64);
                                break;
                            // Value 14 creates kind 8 and becomes 12; value 30 below creates kind
                            // 6 three columns to the left and becomes 28.
                            case 14:
                                tileMap[col][row] = 12;
                                new Sprite((byte) 8, 16 * (col + 2) + cameraX - dx, 112, player);
                                break;
                            case 15:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 48, 16, 32);
                                break;
                            case 21:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 112, 48, 16, 16);
                                if (stateTimer == 4) {
                                    tileMap[col][row] = 5;
                                }
                                break;
                            case 23:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 64, 0, 16, 48,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 26:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 32, 32, 32,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 27:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 48, 0, 16, 48,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 29:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 16, 16, 64,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 30:
                                tileMap[col][row] = 28;
                                new Sprite((byte) 6, 16 * (col - 3) + cameraX - dx, 120, player);
                                break;
                            case 31:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 48, 16, 32,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 32:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 0, 16, 32);
                                break;
                            case 35:
                                loadBossSheets(3);
                                boss = null;
                                boss = new Sprite((byte) 0, 16 * (col + 2) + cameraX - dx, 112, player);
                                tileMap[col][row] = 9;
                                cameraMaxX = -1648;
                                for (int r = 0; r < 7; r++) {
                                    tileMap[102][r] = 80;
                                }
                                break;
                            case 37:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 0, 16, 64);
                                break;
                            case 39:
                            case 117:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 32, 16, 16);
                                break;
                            case 40:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 32, 32, 16, 16,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 41:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 0, 16, 48);
                                break;
                            case 44:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 112, 0, 16, 48);
                                break;
                            case 48:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 0, 16, 32,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 51:
                            case 119:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 96, 0, 16, 48,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 53:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 112, 0, 16, 64,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 81:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 0, 64, 16, 16);
                                break;
                            case 82:
                                drawSpriteTransformed(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 112, 64, 16, 16,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 112:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 16, 16, 48);
                                drawSpriteTransformed(graphics, cameraX + col * 16 + 16, cameraY + row * 16, tileSheet, 32, 16, 16, 48,
                                        DirectGraphics.FLIP_HORIZONTAL);
                                break;
                            case 114:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 80, 0, 16, 16);
                                break;
                            case 116:
                                drawSprite(graphics, cameraX + col * 16, cameraY + row * 16, tileSheet, 16, 0, 16, 48);
                                break;
                            default:
                                break;
                        }
                    }
                }
                drawSprites(graphics, dx, dy);
                drawPlayer(graphics, dx, dy);
                if (boss != null) {
                    drawBoss(graphics, dx, dy);
                }
                // Foreground pass after the sprites, player and boss. Value 122 in row 7 draws an
                // 8-pixel strip at y 120 and, above it, a 16-pixel image that cycles through three
                // images with stateTimer 0 to 2, 3 to 5 and 6 to 7.
                for (int col = firstCol - 1 > 0 ? firstCol - 1 : 0; col < firstCol + 9 && col < tileMap.length; col++) {
                    if (tileMap[col][7] == 122) {
                        drawSprite(graphics, cameraX + col * 16, cameraY + 112 + 8, tileSheet, 64, 72, 16, 8);
                        if (stateTimer < 3) {
                            drawSprite(graphics, cameraX + col * 16, cameraY + 112 - 8, tileSheet, 64, 64, 16, 16);
                        } else if (stateTimer < 6) {
                            drawSprite(graphics, cameraX + col * 16, cameraY + 112 - 8, tileSheet, 96, 64, 16, 16);
                        } else {
                            drawSprite(graphics, cameraX + col * 16, cameraY + 112 - 8, tileSheet, 112, 64, 16, 16);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the HUD over the world each gameplay frame and runs the stage clock. Digits come from
     * a grid in uiSheet, five per row, each 6 by 7 pixels starting at y 26: digit d sits at (d % 5
     * * 6, 26 + d / 5 * 7), so 7 is at (12, 33).
     */
    private void drawHud(Graphics graphics) {
        drawSprite(graphics, 4, 10, uiSheet, 30, 33, 8, 9);
        drawSprite(graphics, 14, 12, uiSheet, 31, 271, 5, 5);
        // Lives are drawn as a single digit, which addScore's cap of 9 keeps in range.
        drawSprite(graphics, 25, 10, uiSheet, player.lives % 5 * 6, 26 + player.lives / 5 * 7, 6, 7);
        // Ticks once per 8-frame cycle; see secondFrames. When the clock passes below 0:00 the
        // player goes into state 9 with health 0 and the display shows 0:00. This repeats on every
        // later tick while play continues.
        if (stateTimer == 4) {
            secondFrames--;
        }
        if (secondFrames < 0) {
            secondsLeft--;
            secondFrames = 59;
            if (secondsLeft == -1) {
                health = 0;
                player.state = 9;
                player.frame = 0;
                secondFrames = 0;
                secondsLeft = 0;
            }
        }
        byte frames = secondFrames;
        byte seconds = secondsLeft;
        // Two digits each for secondFrames (x 60 and 66) and secondsLeft (x 43 and 49), with a
        // separator at x 56.
        drawSprite(graphics, 66, 10, uiSheet, frames % 10 % 5 * 6, 26 + frames % 10 / 5 * 7, 6, 7);
        int framesTens = frames / 10;
        drawSprite(graphics, 60, 10, uiSheet, framesTens % 5 * 6, 26 + framesTens / 5 * 7, 6, 7);
        drawSprite(graphics, 56, 12, uiSheet, 7, 17, 1, 3);
        drawSprite(graphics, 49, 10, uiSheet, seconds % 5 * 6, 26 + seconds / 5 * 7, 6, 7);
        int secondsTens = seconds / 10;
        drawSprite(graphics, 43, 10, uiSheet, secondsTens % 5 * 6, 26 + secondsTens / 5 * 7, 6, 7);
        int value = score;
        int digitX = 113;
        // Score digits are drawn right to left from x 113, 6 pixels apart, and the do-while draws
        // a single 0 for a score of 0. Example: 4100 puts 0, 0, 1 and 4 at x 113, 107, 101 and 95.
        do {
            drawSprite(graphics, digitX, 10, uiSheet, value % 10 % 5 * 6, 26 + value % 10 / 5 * 7, 6, 7);
            value /= 10;
            digitX -= 6;
        } while (value > 0);
        // The square and the arcs of the sound icon take opposite colours, and they swap when
        // sound is toggled.
        if (soundEnabled) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(65280);
        }
        graphics.fillRect(6, 119, 3, 3);
        if (!soundEnabled) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(65280);
        }
        graphics.drawArc(-12, 104, 32, 32, -20, 40);
        graphics.drawArc(-12, 106, 28, 28, -18, 36);
        graphics.drawArc(-12, 108, 24, 24, -10, 20);
        graphics.setColor(16777215);
        graphics.drawRect(89, 117, 31, 7);
        graphics.drawRect(88, 118, 33, 5);
        graphics.setColor(15845759);
        // health 0 draws an empty bar.
        graphics.fillRect(90, 119, health * 10, 4);
    }

    /**
     * Paints one frame: a full-screen clip, a fresh DirectGraphics for this Graphics, then the
     * screen chosen by screenState. Most screens set frameReady to 1 so the run loop keeps going.
     * Menu, settings and about set it to 0, and pause does so in drawPauseScreen, so these wait
     * for keys.
     */
    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (screenState) {
            case -7:
                drawPauseScreen(graphics);
                break;
            // Help is redrawn every frame so its arrows can blink.
            case -6:
                stateTimer++;
                stateTimer %= 6;
                drawHelpPage(graphics);
                frameReady = 1;
                break;
            case -5:
                drawSettings(graphics);
                frameReady = 0;
                break;
            case -4:
                drawAboutPage(graphics);
                frameReady = 0;
                break;
            case -3:
                // Sets the display light to level 100 on the menu and story screens.
                DeviceControl.setLights(0, 100);
                drawMainMenu(graphics);
                frameReady = 0;
                break;
            case -2:
                // If this screen is entered with stateTimer 0, this runs only on its second frame,
                // since drawTransitionOut adds 2 per frame after the check: 0, then 2, then 4.
                if (stateTimer == 2 && vibrationEnabled) {
                    playSound(2);
                    try {
                        DeviceControl.startVibra(20, 600L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                drawTransitionOut(graphics);
                frameReady = 1;
                break;
            case -1:
                drawLoadingBar(graphics);
                frameReady = 1;
                break;
            case 0:
                drawIntroSlides(graphics);
                frameReady = 1;
                break;
            // Gameplay frame: stateTimer wraps 0 to 7, giving the 8-frame cycle used by spawns,
            // animation phases and the clock. The world is drawn before the HUD so the HUD stays
            // on top, and the curtain is drawn last.
            case 1:
                stateTimer++;
                stateTimer %= 8;
                drawWorld(graphics);
                drawHud(graphics);
                if (curtainOpen < 65) {
                    if (curtainOpen < 3) {
                        playSound(1);
                    }
                    graphics.setColor(0);
                    curtainOpen += 3;
                    // Two black bands, one on each half of the screen, shrink by 3 pixels per
                    // frame to open the view from the centre. Drawing stops once curtainOpen
                    // reaches 66, after 22 frames.
                    graphics.fillRect(0, 0, 64 - curtainOpen, 128);
                    graphics.fillRect(64 + curtainOpen, 0, 64 - curtainOpen, 128);
                }
                frameReady = 1;
                break;
            case 2:
                drawGameOver(graphics);
                frameReady = 1;
                break;
            case 3:
                drawTransitionIn(graphics);
                frameReady = 1;
                break;
            case 4:
                DeviceControl.setLights(0, 100);
                drawStory(graphics, (byte) 4);
                frameReady = 1;
                break;
            case 5:
                DeviceControl.setLights(0, 100);
                drawStory(graphics, levelIndex);
                frameReady = 1;
                break;
            default:
                frameReady = 1;
                break;
        }
    }

    /**
     * Arrows and soft keys (KEY_SOFTKEY1 left, KEY_SOFTKEY2 right) come as FullCanvas key codes,
     * '*' and the digits as Canvas key codes.
     */
    protected void keyPressed(int keyCode) {
        switch (screenState) {
            // Only soft key 2 leaves the pause screen; setting frameReady lets the stalled loop
            // paint the world again.
            case -7:
                if (keyCode == KEY_SOFTKEY2) {
                    screenState = 1;
                    frameReady = 1;
                }
                break;
            // Up and down move between help pages 0 to 5 without wrapping. Either soft key returns
            // to the menu with the cursor on the help entry.
            case -6:
                if (keyCode != KEY_SOFTKEY1 && keyCode != KEY_SOFTKEY2) {
                    if (keyCode == KEY_UP_ARROW) {
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                        break;
                    }
                    if (keyCode == KEY_DOWN_ARROW && menuIndex < 5) {
                        menuIndex++;
                    }
                    break;
                }
                screenState = -3;
                menuIndex = 2;
                stateTimer = 0;
                break;
            case -5:
                // Soft keys return to the menu. Up or down flips soundEnabled on the sound page
                // here and vibrationEnabled on the vibration page below.
                if (keyCode != KEY_SOFTKEY2 && keyCode != KEY_SOFTKEY1) {
                    if (inSoundSettings && (keyCode == KEY_UP_ARROW || keyCode == KEY_DOWN_ARROW)) {
                        if (soundEnabled) {
                            soundEnabled = false;
                        } else {
                            soundEnabled = true;
                        }
                        frameReady = 1;
                    }
                } else {
                    screenState = -3;
                    frameReady = 1;
                }
                // Left and right swap pages. The soft keys pass this test as non-arrows and end at
                // the break below. On the sound page the vibration test fails, so each up or down
                // press flips only one flag.
                if (keyCode != KEY_LEFT_ARROW && keyCode != KEY_RIGHT_ARROW) {
                    if (!inSoundSettings && (keyCode == KEY_UP_ARROW || keyCode == KEY_DOWN_ARROW)) {
                        vibrationEnabled = !vibrationEnabled;
                        frameReady = 1;
                    }
                    break;
                }
                if (inSoundSettings) {
                    inSoundSettings = false;
                } else {
                    inSoundSettings = true;
                }
                frameReady = 1;
                break;
            // Only the soft keys leave the about page.
            case -4:
                if (keyCode != KEY_SOFTKEY2 && keyCode != KEY_SOFTKEY1) {
                    break;
                }
                screenState = -3;
                frameReady = 1;
                break;
            // Main menu: soft key 2 resumes a game in progress, the arrows move the cursor with
            // wrap-around, and soft key 1 acts on the entry. frameReady is set after any key so
            // the menu repaints.
            case -3:
                if (keyCode == KEY_SOFTKEY2) {
                    if (levelIndex != -1) {
                        screenState = 1;
                    }
                } else if (keyCode == KEY_UP_ARROW) {
                    // Adding 4 mod 5 moves up with wrap-around: from 0 it gives 4.
                    menuIndex = (menuIndex + 4) % 5;
                } else if (keyCode == KEY_DOWN_ARROW) {
                    menuIndex = (menuIndex + 1) % 5;
                } else if (keyCode == KEY_SOFTKEY1) {
                    // Entry 0 starts a new game when none is running. Health, weapon 3, three
                    // lives and score are reset here and the rest by initStage during loading;
                    // story part 0 is shown first. With a game running, the entry resumes play.
                    if (menuIndex == 0) {
                        if (levelIndex == -1) {
                            levelIndex = 0;
                            health = 3;
                            weaponType = 3;
                            player.lives = 3;
                            screenState = 5;
                            stateTimer = 0;
                            score = 0;
                            lifeScore = 0;
                        } else {
                            screenState = 1;
                        }
                    } else if (menuIndex == 1) {
                        screenState = -5;
                    } else if (menuIndex == 2) {
                        screenState = -6;
                        menuIndex = 0;
                    } else if (menuIndex == 3) {
                        // Entry 3 opens the about page or, with a game running, abandons it and
                        // stays on the menu, whose labels then change.
                        if (levelIndex == -1) {
                            screenState = -4;
                        } else {
                            screenState = -3;
                            levelIndex = -1;
                        }
                    } else {
                        // Entry 4 ends the run loop and with it the application.
                        running = 0;
                    }
                }
                frameReady = 1;
                break;
            // A key on the intro skips to the start of the next slide window. From stateTimer 30
            // on it does nothing, and the menu opens after frame 35.
            case 0:
                if (stateTimer < 10) {
                    stateTimer = 11;
                    break;
                }
                if (stateTimer < 20) {
                    stateTimer = 21;
                    break;
                }
                if (stateTimer < 30) {
                    stateTimer = 31;
                }
                break;
            // Movement and action keys act only while the player is idle (state 0), except key 5
            // during state 2, which starts the state-7 attack. The soft keys and star work in any
            // player state.
            case 1:
                if (player.state == 0) {
                    switch (keyCode) {
                        case KEY_RIGHT_ARROW:
                        case KEY_NUM6:
                            // While crouching, pressing toward the facing stands the player up,
                            // and pressing away only turns without standing.
                            if (crouching) {
                                if (player.facing == 1) {
                                    crouching = false;
                                    player.height = 30;
                                    break;
                                }
                                player.facing = 1;
                                break;
                            }
                            // In controlMode 4 a direction sets moveSpeed 6 or -6 and leaves the
                            // player in state 0; otherwise it starts walking state 1.
                            player.facing = 1;
                            if (controlMode == 4) {
                                player.moveSpeed = 6;
                                break;
                            }
                            player.state = 1;
                            break;
                        case KEY_LEFT_ARROW:
                        case KEY_NUM4:
                            if (crouching) {
                                if (player.facing == 0) {
                                    crouching = false;
                                    player.height = 30;
                                    break;
                                }
                                player.facing = 0;
                                break;
                            }
                            player.facing = 0;
                            if (controlMode == 4) {
                                player.moveSpeed = -6;
                                break;
                            }
                            player.state = 1;
                            break;
                        case KEY_DOWN_ARROW:
                        case KEY_NUM8:
                            crouching = true;
                            player.height = 21;
                            break;
                        // Always restores the standing height. From a crouch this only stands up,
                        // and controlMode 1 keeps state 2 from starting.
                        case KEY_UP_ARROW:
                        case KEY_NUM2:
                            player.height = 30;
                            if (crouching) {
                                crouching = false;
                                break;
                            }
                            if (controlMode == 1) {
                                break;
                            }
                            player.state = 2;
                            player.frame = 0;
                            player.actionTimer = 0;
                            player.width = 15;
                            break;
                        // Key 5 picks the attack state from weaponType: 1 gives state 4 with a
                        // 25-pixel standing height, 2 gives state 5, and 3 or any other value
                        // gives state 6. Crouching attacks keep the crouch height.
                        case KEY_NUM5:
                            player.frame = 0;
                            if (weaponType == 1) {
                                player.state = 4;
                                if (!crouching) {
                                    player.height = 25;
                                }
                                break;
                            }
                            if (weaponType == 2) {
                                player.state = 5;
                                if (!crouching) {
                                    player.height = 30;
                                }
                                break;
                            }
                            player.state = 6;
                            if (!crouching) {
                                player.height = 30;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (player.state == 2 && keyCode == KEY_NUM5) {
                    player.state = 7;
                }
                // Soft key 2 opens the pause screen on the next paint.
                if (keyCode == KEY_SOFTKEY2) {
                    screenState = -7;
                    break;
                }
                // Soft key 1 goes to the menu with levelIndex kept, so the menu offers to resume.
                if (keyCode == KEY_SOFTKEY1) {
                    menuIndex = 0;
                    screenState = -3;
                    frameReady = 1;
                    break;
                }
                // Star toggles sound in any player state; the HUD sound icon follows on the next
                // frame.
                if (keyCode == KEY_STAR) {
                    if (soundEnabled) {
                        soundEnabled = false;
                        break;
                    }
                    soundEnabled = true;
                }
                break;
            // On the game-over and story-part-4 screens, soft key 1 returns to the menu with no
            // game in progress.
            case 2:
            case 4:
                if (keyCode == KEY_SOFTKEY1) {
                    screenState = -3;
                    levelIndex = -1;
                    menuIndex = 0;
                    stateTimer = 0;
                    frameReady = 1;
                }
                break;
            // On a level's story, soft key 2 skips straight to loading.
            case 5:
                if (keyCode == KEY_SOFTKEY2) {
                    screenState = -1;
                    menuIndex = 0;
                    stateTimer = 0;
                    frameReady = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any key release during play ends held movement. In controlMode 4 an idle player gets
     * moveSpeed 2 toward the facing (facing 1 gives +2, facing 0 gives -2); otherwise moveSpeed is
     * cleared. A walking player returns to idle, and other states are unchanged.
     */
    protected void keyReleased(int keyCode) {
        switch (screenState) {
            case 1:
                switch (player.state) {
                    case 0:
                        if (controlMode == 4) {
                            player.moveSpeed = (byte) ((player.facing * 2 - 1) * 2);
                            return;
                        }
                        player.moveSpeed = 0;
                        return;
                    case 1:
                        player.state = 0;
                        player.moveSpeed = 0;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
