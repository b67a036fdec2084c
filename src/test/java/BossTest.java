/*
 * Plays each level's boss fight in the emulator. Play's helpers move the player to the boss marker
 * and play frames, and meet checks which boss kind appears. firesOneOf and beat then drive the
 * fight: one waits for the boss's shot kinds, the other shoots the boss until it reaches state 9.
 * nextLevelLoads follows the screen states that come after the fall. Both loops set health back to
 * 3 every frame, so the player outlasts any fight. The last two tests check the rules the fights
 * rest on: bosses stay out of the sprite table, each frame costs at most one hit, and touching a
 * boss hurts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BossTest {
    /**
     * Every kind fireFalling can make: 0 falls straight, 1..3 go left, and 13..15 are those
     * mirrored to the right by 16 - shot.
     */
    static final int[] FALLING = {0, 1, 2, 3, 13, 14, 15};

    /**
     * Puts the player where the level's boss marker comes into view and plays a frame.
     */
    static Sprite meet(int mapX, int mapY, int kind) {
        // One frame after the teleport, the boss must exist and be of the expected kind.
        Play.teleport(mapX, mapY);
        Play.frames(1);
        assertEquals(kind, GameCanvas.boss.kind);
        return GameCanvas.boss;
    }

    /**
     * Plays until the boss has fired one of these shot kinds, at most max frames.
     */
    static boolean firesOneOf(int[] kinds, int max) {
        for (int i = 0; i < max; i++) {
            // Health is refilled each frame, so the boss's shots never end the test early.
            GameCanvas.health = 3;
            Play.frames(1);
            for (int kind : kinds) {
                if (Play.enemyRow(kind) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shoots the boss once a frame until it falls; returns the shots it took.
     */
    static int beat(Sprite boss) {
        int shots = 0;
        // The cap of 40 shots keeps a boss that never falls from looping forever; the assertion
        // below then fails.
        while (boss.state != 9 && shots < 40) {
            GameCanvas.health = 3;
            // A fresh table holds exactly one shot. It is 8 pixels left of centre and 4 below the
            // top, so |-8| * 2 = 16 is under every boss width (30 and more), and shotHit finds it
            // inside the box.
            GameCanvas.projectiles = new int[10][5];
            GameCanvas.addProjectile(17, boss.x - 8, boss.y - boss.height + 4);
            Play.frames(1);
            shots++;
        }
        assertEquals(9, boss.state);
        return shots;
    }

    /**
     * After a level's boss falls: the closing box, then the next level's story and loading.
     */
    static void nextLevelLoads(int next) {
        Play.frames(3);
        // After 3 frames the closing box shows (state 3). After 33 more the next level's story
        // shows (state 5), which the second soft key leaves. Play (state 1) comes 15 frames later.
        assertEquals(3, GameCanvas.screenState);
        Play.frames(33);
        assertEquals(5, GameCanvas.screenState);
        assertEquals(next, GameCanvas.levelIndex);
        Play.press(GameCanvas.KEY_SOFTKEY2);
        Play.frames(15);
        assertEquals(1, GameCanvas.screenState);
    }

    @Test
    public void levelZeroBirdDropsShotsFallsAndLevelOneFollows() {
        Play.level(0);
        Sprite bird = meet(1670, 192, 3);
        assertNull(GameCanvas.sprites);
        assertNull(GameCanvas.enemySheet);
        assertTrue(firesOneOf(FALLING, 60));
        int score = GameCanvas.score;
        // Kind 3 has 10 hit points and each frame spends one shot, so it takes exactly 10.
        assertEquals(10, beat(bird));
        Play.frames(3);
        assertEquals(score + 4000, GameCanvas.score);
        nextLevelLoads(1);
    }

    @Test
    public void levelOneMonsterSurfacesFiresAndLevelTwoFollows() {
        Play.level(1);
        Sprite monster = meet(1540, 96, 7);
        int sunk = monster.y;
        assertTrue(firesOneOf(new int[] {4}, 60));
        assertTrue(monster.y < sunk);
        beat(monster);
        nextLevelLoads(2);
    }

    @Test
    public void levelTwoBeastWalksUpFiresAndLevelThreeFollows() {
        Play.level(2);
        Sprite beast = meet(1600, 224, 10);
        int x = beast.x;
        assertTrue(firesOneOf(new int[] {4}, 60));
        assertTrue(beast.x < x);
        beat(beast);
        nextLevelLoads(3);
    }

    @Test
    public void levelThreeFightsOpenTheWayAndTheLastEndsTheGame() {
        Play.level(3);
        Sprite bird = meet(490, 112, 3);
        // Both cells are solid walls (above 79) while the first fight lasts.
        assertTrue(GameCanvas.tileMap[43][0] > 79 && GameCanvas.tileMap[25][7] > 79);
        assertTrue(firesOneOf(FALLING, 60));
        Image sheet = GameCanvas.enemySheet;
        beat(bird);
        Play.frames(3);
        // Once the first boss is gone, map cell 43,5 is cleared, the camera's left bound moves,
        // and a new enemy sheet is loaded.
        assertNull(GameCanvas.boss);
        assertEquals(0, GameCanvas.tileMap[43][5]);
        assertEquals(-1104, GameCanvas.cameraMinX);
        assertNotSame(sheet, GameCanvas.enemySheet);
        assertEquals(1, GameCanvas.screenState);

        Sprite monster = meet(840, 112, 7);
        assertEquals(-688, GameCanvas.cameraMaxX);
        assertTrue(GameCanvas.tileMap[77][0] > 79);
        sheet = GameCanvas.enemySheet;
        beat(monster);
        Play.frames(3);
        assertEquals(0, GameCanvas.tileMap[77][5]);
        assertEquals(-1792, GameCanvas.cameraMinX);
        assertNotSame(sheet, GameCanvas.enemySheet);

        Sprite demon = meet(1720, 112, 0);
        assertEquals(-1648, GameCanvas.cameraMaxX);
        // The demon's shots are either its flat strike (4) or one of the left-going falling kinds.
        assertTrue(firesOneOf(new int[] {4, 1, 2, 3}, 80));
        beat(demon);
        Play.frames(3);
        assertEquals(4, GameCanvas.screenState);
        // The last boss ends the game: 68 frames after state 4, the screen state is -3 and
        // levelIndex is -1.
        Play.frames(68);
        assertEquals(-3, GameCanvas.screenState);
        assertEquals(-1, GameCanvas.levelIndex);
    }

    // The rules the fights rest on

    @Test
    public void bossesStayOutOfTheSpriteTableAndTakeOneHitPerShot() {
        Play.level(2);
        // A boss built directly returns before addSprite, so no table row holds kind 10.
        new Sprite((byte) 10, 60, 112, GameCanvas.player);
        assertNull(Play.sprite(10));
        Sprite beast = meet(1600, 224, 10);
        int hitPoints = beast.hitPoints;
        GameCanvas.addProjectile(17, beast.x - 8, beast.y - 10);
        // This shot is 50 pixels above the feet, over the top of the 36-tall box, so it misses and
        // stays in flight.
        GameCanvas.addProjectile(17, beast.x - 8, beast.y - 50);
        Play.frames(1);
        assertEquals(hitPoints - 1, beast.hitPoints);
        assertEquals(1, Play.shotsInFlight());
    }

    @Test
    public void touchingABossHurtsThePlayer() {
        Sprite player = Play.level(2);
        Sprite beast = meet(1600, 224, 10);
        // With equal centres the boxes overlap. The player stands on the ground, so it is knocked
        // down (state 9) rather than falling.
        beast.x = player.x;
        Play.frames(1);
        assertTrue(GameCanvas.hurt);
        assertEquals(9, player.state);
    }
}
