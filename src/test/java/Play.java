/*
 * One GameCanvas, built once and shared by every test class, is driven directly. menu, level and
 * teleport write its static fields to reach a state without playing to it. Sprites hold screen
 * coordinates, so mapX and mapY subtract the camera offset, and teleport moves every sprite with
 * the camera to keep map positions. Because the state is static, whatever one helper leaves stays
 * until a test resets it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the game as its loop does: frames are paint calls on an offscreen 128x128 image, keys go
 * through keyPressed and keyReleased.
 */
class Play {
    static Image image = Image.createImage(128, 128);
    static Graphics screen = image.getGraphics();
    static GameCanvas canvas = new GameCanvas(new ESM());

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(screen);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
    }

    static void release(int key) {
        canvas.keyReleased(key);
    }

    /**
     * The main menu with no game running and the cursor on the first item.
     */
    static void menu() {
        GameCanvas.screenState = -3;
        GameCanvas.levelIndex = -1;
        GameCanvas.menuIndex = 0;
        GameCanvas.stateTimer = 0;
    }

    /**
     * A new game from the main menu, moved on to the given level: the story is skipped with the
     * right soft key and the loading bar runs until play begins.
     */
    static Sprite level(int level) {
        menu();
        // On item 0 the left soft key starts a new game on the story screen with level 0.
        // Overwriting levelIndex before the right soft key skips the story makes the load pick the
        // given level.
        press(GameCanvas.KEY_SOFTKEY1);
        GameCanvas.levelIndex = (byte) level;
        press(GameCanvas.KEY_SOFTKEY2);
        // 15 frames are what the loading bar takes, as MenuTest also checks.
        frames(15);
        return GameCanvas.player;
    }

    /**
     * Replaces the loaded map with an empty one of the level's size: solid edge columns and a
     * solid floor from row floorRow down.
     */
    static void flatMap(int floorRow) {
        // Keeps the loaded level's row count, so the map keeps its size.
        int rows = GameCanvas.tileMap[0].length;
        GameCanvas.tileMap = new byte[120][rows];
        for (int col = 0; col < 120; col++) {
            for (int row = 0; row < rows; row++) {
                if (col == 0 || col == 119 || row >= floorRow) {
                    // 80 is the lowest value the tests count as solid.
                    GameCanvas.tileMap[col][row] = 80;
                }
            }
        }
    }

    /**
     * Moves the view and the player to a map position, as if the player had walked there. The
     * sprites in the table keep their map positions.
     */
    static void teleport(int mapX, int mapY) {
        // The player is put at screen x 48 unless that would scroll past the map's left edge. mapX
        // 52 gives cameraX -4 and screen x 48, while mapX 30 gives cameraX 0 and screen x 30. Y
        // works the same way at screen y 96, clamped by cameraMinY.
        int dx = Math.min(0, 48 - mapX) - GameCanvas.cameraX;
        int dy = Math.max(GameCanvas.cameraMinY, Math.min(0, 96 - mapY)) - GameCanvas.cameraY;
        GameCanvas.cameraX += dx;
        GameCanvas.cameraY += dy;
        // The delta, not the new offset, is added, so each sprite keeps its map position.
        for (int i = 0; GameCanvas.sprites != null && i < GameCanvas.sprites.length; i++) {
            if (GameCanvas.sprites[i] != null) {
                GameCanvas.sprites[i].x += dx;
                GameCanvas.sprites[i].y += dy;
            }
        }
        GameCanvas.player.x = mapX + GameCanvas.cameraX;
        GameCanvas.player.y = mapY + GameCanvas.cameraY;
    }

    static int mapX(Sprite sprite) {
        return sprite.x - GameCanvas.cameraX;
    }

    static int mapY(Sprite sprite) {
        return sprite.y - GameCanvas.cameraY;
    }

    static int shotsInFlight() {
        int count = 0;
        for (int i = 0; i < GameCanvas.projectiles.length; i++) {
            // Sums column 0, which the tests read as a 1 for each shot in flight.
            count += GameCanvas.projectiles[i][0];
        }
        return count;
    }

    /**
     * The first row of the enemy pool in use with this kind, or -1.
     */
    static int enemyRow(int kind) {
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            if (GameCanvas.enemies[i][0] == 1 && GameCanvas.enemies[i][1] == kind) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first sprite of this kind in the table, or null.
     */
    static Sprite sprite(int kind) {
        for (int i = 0; GameCanvas.sprites != null && i < GameCanvas.sprites.length; i++) {
            if (GameCanvas.sprites[i] != null && GameCanvas.sprites[i].kind == kind) {
                return GameCanvas.sprites[i];
            }
        }
        return null;
    }

    /**
     * Holds right and plays until the level's boss appears, jumping where a wall stops the
     * player and steering the ride where it stands on it. Health is kept full, so enemies on the
     * way only slow it down. Returns the frames spent on the ride (control mode 4).
     */
    static int walkToBoss(int maxFrames) {
        Sprite player = GameCanvas.player;
        int lastX = mapX(player);
        int riding = 0;
        for (int i = 0; i < maxFrames && GameCanvas.boss == null; i++) {
            // Adds 1 for each frame in control mode 4; modes below 4 add nothing.
            riding += GameCanvas.controlMode / 4;
            GameCanvas.health = 3;
            // Compared with the position before the last frame, so a blocked step shows as no
            // change.
            boolean stuck = mapX(player) == lastX;
            // Releasing first returns the player to state 0, where the next pass presses up to
            // jump the wall or right to walk on.
            if (player.state == 1 && (stuck || GameCanvas.controlMode == 4)) {
                release(GameCanvas.KEY_RIGHT_ARROW);
            } else if (player.state == 0) {
                press(stuck ? GameCanvas.KEY_UP_ARROW : GameCanvas.KEY_RIGHT_ARROW);
            }
            lastX = mapX(player);
            frames(1);
        }
        return riding;
    }
}
