/*
 * Checks the four levels two ways: by playing each from a new game until its boss appears, and by
 * reading the tile map that loadLevelMap leaves in GameCanvas.tileMap. The play tests share the
 * game's static state through Play, while the rule tests only load maps. Maps are indexed
 * [column][row] and are 120 columns wide, with 16-pixel tiles and values above 79 counted as
 * solid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class LevelMapTest {
    /**
     * Loads the level from its file as a new game does and walks right until the boss marker
     * fires; returns the player's map x there.
     */
    int walkToTheBoss(int level, int bossKind) {
        Play.level(level);
        // State 1 is play; if play had not begun, walkToBoss would press keys on another screen.
        assertEquals(1, GameCanvas.screenState);
        // Stops once GameCanvas.boss is set, or after 3000 frames with it still null.
        Play.walkToBoss(3000);
        assertEquals(bossKind, GameCanvas.boss.kind);
        assertEquals(1, GameCanvas.screenState);
        return Play.mapX(GameCanvas.player);
    }

    @Test
    public void levelZeroLeadsToTheBirdInItsArena() {
        assertTrue(walkToTheBoss(0, 3) >= 1600);
        // 111 * 16 = 1776, the left edge of column 111.
        assertEquals(111 * 16, Play.mapX(GameCanvas.boss));
        assertEquals(192, Play.mapY(GameCanvas.boss));
    }

    @Test
    public void levelOneIsCrossedOnTheRide() {
        Play.level(1);
        // The count is the frames spent in control mode 4, so more than 20 shows the ride was
        // taken.
        assertTrue(Play.walkToBoss(3000) > 20);
        assertEquals(7, GameCanvas.boss.kind);
        // -16 * 92 = -1472, the camera offset at which column 100 enters the 8-column view at its
        // right edge.
        assertEquals(-16 * (100 - 8), GameCanvas.cameraMaxX);
        assertTrue(Play.mapX(GameCanvas.boss) > 100 * 16);
    }

    @Test
    public void levelTwoClimbsAndDropsToTheBeast() {
        assertTrue(walkToTheBoss(2, 10) >= 96 * 16);
        assertEquals(224, Play.mapY(GameCanvas.boss));
    }

    @Test
    public void levelThreeReachesItsFirstFight() {
        assertTrue(walkToTheBoss(3, 3) > 26 * 16);
        // These are offsets of 26 and 35 columns, which leaves the camera 144 pixels of travel in
        // this fight.
        assertEquals(-416, GameCanvas.cameraMaxX);
        assertEquals(-560, GameCanvas.cameraMinX);
    }

    // The rules the layouts rest on

    static byte[][] load(int level) {
        Play.canvas.loadLevelMap(level);
        return GameCanvas.tileMap;
    }

    /**
     * Scans column by column, so it gives the leftmost column holding the value, or -1.
     */
    static int find(byte[][] map, int value) {
        for (int col = 0; col < 120; col++) {
            for (int row = 0; row < map[0].length; row++) {
                if (map[col][row] == value) {
                    return col;
                }
            }
        }
        return -1;
    }

    static boolean solid(byte[][] map, int mapX, int mapY) {
        // Integer division maps pixels to tiles; for example, (1068, 159) is column 66, row 9.
        return map[mapX / 16][mapY / 16] > 79;
    }

    @Test
    public void shotsCanNotLeaveAnyMap() {
        for (int level = 0; level < 4; level++) {
            byte[][] map = load(level);
            int rows = map[0].length;
            for (int row = 0; row < rows; row++) {
                assertTrue(map[119][row] > 79);
            }
            for (int col = 0; col < 120; col++) {
                assertTrue(map[col][rows - 1] > 79);
                // Rising shots fly in levels 1 and 3
                assertTrue(level % 2 == 0 || map[col][0] > 79);
            }
        }
    }

    @Test
    public void noStartOrPickupLiesInsideASolidTile() {
        byte[][] map = load(0);
        assertFalse(solid(map, 84, 96) || solid(map, 28, 175) || solid(map, 1068, 159));
        map = load(1);
        assertFalse(solid(map, 52, 83));
        map = load(2);
        assertFalse(solid(map, 52, 239) || solid(map, 380, 191) || solid(map, 860, 127));
        map = load(3);
        assertFalse(solid(map, 52, 111));
    }

    @Test
    public void levelZeroArenaCanNotBeLeftForTheDroppers() {
        byte[][] map = load(0);
        // The first column holding 64, which level one's test also takes as the boss.
        int boss = find(map, 64);
        for (int col = boss - 24; col < 120; col++) {
            assertTrue(map[col][5] != 4);
        }
        // The ledge above the arena floor is higher than a jump of 28
        int arenaFloor = 12;
        for (int col = 100; col < 119; col++) {
            // Columns 100 to 118 have a solid floor on row 12 and an empty tile on row 11, except
            // the boss column.
            assertTrue(map[col][arenaFloor] > 79 && map[col][arenaFloor - 1] == 0 || col == boss);
        }
        // Column 99 is solid two tiles, or 32 pixels, above the floor, which is more than a
        // 28-pixel jump.
        assertTrue(map[99][arenaFloor - 2] > 79);
        assertTrue(boss - 8 >= 100);
    }

    @Test
    public void levelOneMarkersSitWhereItsScanAndArenaFit() {
        byte[][] map = load(1);
        for (int col = 0; col < 120; col++) {
            for (int row = 0; row < 8; row++) {
                assertTrue(map[col][row] < 64 || map[col][row] > 67 || row == 5 || row == 6);
            }
        }
        assertTrue(find(map, 65) >= 9);
        int boss = find(map, 64);
        // A boss at column 111 would need columns 101 to 117.
        assertTrue(boss - 10 > 0 && boss + 6 <= 117);
    }

    @Test
    public void levelThreeTriggersComeIntoViewPastTheirCameraLimits() {
        byte[][] map = load(3);
        int[][] fights = {{1, 416}, {4, 688}, {35, 1648}};
        for (int[] fight : fights) {
            // A column comes into view when the view's left edge reaches (col - 8) * 16
            assertTrue((find(map, fight[0]) - 8) * 16 > fight[1]);
        }
        // Each marker lies more than 2 columns before column 43, 77 and 119 respectively.
        assertTrue(find(map, 1) + 2 < 43 && find(map, 4) + 2 < 77 && find(map, 35) + 2 < 119);
        int[] walls = {25, 42, 43, 77, 102};
        for (int col : walls) {
            for (int row = 1; row < 7; row++) {
                assertTrue(map[col][row] < 80);
            }
        }
        // Enemy markers match the sheet of each stretch: kind 8 outside the fights, kind 6 between
        assertTrue(find(map, 14) < 25 && find(map, 30) > 43 && find(map, 30) < find(map, 4));
    }
}
