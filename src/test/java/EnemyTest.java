/*
 * Plays the enemy, platform, ride and pickup rules level by level in the emulator. Each test
 * teleports to a map marker, then uses awaitSprite and awaitState to wait, frame by frame, for a
 * sprite of a kind and for its changes of state. Health is refilled in these loops, so contact
 * never ends a test early. rollAlways fixes the game's random numbers where a marker's roll or a
 * drop must come out a set way, and the test puts a fresh Random back afterwards. A test clears
 * GameCanvas.sprites before it moves on to a second figure, so sprites from the first scene can't
 * get in the way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class EnemyTest {
    /**
     * Every roll of the game's generator gives this value.
     */
    static void rollAlways(final int value) {
        // Only nextInt is overridden; every other method of Random stays random.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /**
     * Plays frames until a sprite of this kind is in the table, at most max.
     */
    static Sprite awaitSprite(int kind, int max) {
        for (int i = 0; i < max && Play.sprite(kind) == null; i++) {
            GameCanvas.health = 3;
            Play.frames(1);
        }
        return Play.sprite(kind);
    }

    /**
     * Plays frames until the sprite is in this state, at most max; true if it got there.
     */
    static boolean awaitState(Sprite sprite, int state, int max) {
        for (int i = 0; i < max && sprite.state != state; i++) {
            GameCanvas.health = 3;
            Play.frames(1);
        }
        return sprite.state == state;
    }

    static void shoot(Sprite target) {
        // The shot sits at the target's centre and 5 pixels above its feet, strictly inside any
        // box more than 5 tall.
        GameCanvas.addProjectile(17, target.x, target.y - 5);
    }

    @Test
    public void levelZeroMarkerRaisesAnEnemyThatHuntsSinksAndRises() {
        Sprite player = Play.level(0);
        Play.frames(1);
        assertNull(Play.sprite(1));
        Play.teleport(150, 176);
        Sprite enemy = awaitSprite(1, 5);
        assertEquals(0, GameCanvas.tileMap[14][7]);
        assertEquals(15 * 16, Play.mapX(enemy));
        assertEquals(176, Play.mapY(enemy));
        assertEquals(0, enemy.state);
        // The kind 1 cycle: it waits (0), hunts the player (1), sinks (2), comes up again (8) and
        // waits (0).
        assertTrue(awaitState(enemy, 1, 6));
        int distance = Math.abs(enemy.x - player.x);
        Play.frames(4);
        assertTrue(Math.abs(enemy.x - player.x) < distance);
        assertTrue(awaitState(enemy, 2, 20));
        assertTrue(awaitState(enemy, 8, 6));
        assertTrue(awaitState(enemy, 0, 14));
    }

    @Test
    public void aShotKillsAnEnemyForAHundredPointsAndADropCanFollow() {
        Play.level(0);
        Play.teleport(150, 176);
        Sprite enemy = awaitSprite(1, 5);
        rollAlways(14);
        int score = GameCanvas.score;
        shoot(enemy);
        Play.frames(1);
        assertEquals(9, enemy.state);
        // The hit freed the shot.
        assertEquals(0, Play.shotsInFlight());
        Play.frames(4);
        assertNull(Play.sprite(1));
        assertEquals(score + 100, GameCanvas.score);
        // With every roll at 14, the dead enemy leaves pickup kind 18.
        assertNotNull(Play.sprite(18));
        GameCanvas.random = new Random();
    }

    @Test
    public void levelZeroGuardGrowsAndItsShotHurts() {
        Sprite player = Play.level(0);
        Play.teleport(280, 176);
        Sprite guard = awaitSprite(2, 5);
        assertEquals(0, guard.state);
        Play.frames(1);
        // Kind 2's height is 5 * (frame + 1), so one frame into its growth it lies between 5 and
        // 30.
        assertTrue(guard.height > 5 && guard.height < 30);
        for (int i = 0; i < 30 && Play.enemyRow(4) < 0; i++) {
            Play.frames(1);
        }
        assertEquals(2, guard.state);
        for (int i = 0; i < 40 && !GameCanvas.hurt; i++) {
            Play.frames(1);
        }
        assertEquals(9, player.state);
        Play.frames(1);
        // The health unit is taken at the first update after the hit.
        assertEquals(2, GameCanvas.health);
    }

    @Test
    public void levelOneFlyerComesAtThePlayerAndRiserShootsUpward() {
        Sprite player = Play.level(1);
        Play.teleport(700, 96);
        Sprite flyer = awaitSprite(5, 5);
        int distance = Math.abs(flyer.x - player.x) + Math.abs(flyer.y - player.y);
        Play.frames(3);
        assertTrue(Math.abs(flyer.x - player.x) + Math.abs(flyer.y - player.y) < distance);
        // Clearing the table keeps the flyer out of the riser's scene.
        GameCanvas.sprites = null;
        Play.teleport(880, 96);
        Sprite riser = awaitSprite(6, 5);
        int sunk = riser.y;
        assertTrue(awaitState(riser, 1, 15));
        assertTrue(Play.enemyRow(21) >= 0);
        assertTrue(awaitState(riser, 2, 20));
        // The rise stops once y reaches the player's feet. Equality means the 2-pixel steps met
        // the feet exactly.
        assertEquals(player.y, riser.y);
        assertTrue(Play.enemyRow(5) >= 0 || Play.enemyRow(6) >= 0);
        assertTrue(awaitState(riser, 0, 30));
        // Sinking spends the same count of 2-pixel steps, so the riser ends at its starting depth.
        assertEquals(sunk, riser.y);
    }

    @Test
    public void levelTwoMarkersRollAWalkerAndAFlyer() {
        Play.level(2);
        Play.teleport(100, 240);
        rollAlways(15);
        Sprite walker = awaitSprite(8, 8);
        GameCanvas.random = new Random();
        assertEquals(7, GameCanvas.tileMap[10][11]);
        assertEquals(240, Play.mapY(walker));
        int x = walker.x;
        assertTrue(awaitState(walker, 1, 10));
        assertTrue(awaitState(walker, 2, 30));
        assertTrue(walker.x < x);
        assertTrue(Play.enemyRow(4) >= 0);
        GameCanvas.sprites = null;
        Play.teleport(650, 128);
        rollAlways(15);
        Sprite flyer = awaitSprite(9, 8);
        GameCanvas.random = new Random();
        assertEquals(0, flyer.state);
        shoot(flyer);
        Play.frames(1);
        // Kind 9 in state 0 ignores the shot.
        assertEquals(0, flyer.state);
        assertTrue(awaitState(flyer, 1, 12));
        int distance = Math.abs(flyer.x - GameCanvas.player.x);
        Play.frames(2);
        assertTrue(Math.abs(flyer.x - GameCanvas.player.x) < distance);
        shoot(flyer);
        Play.frames(1);
        assertEquals(9, flyer.state);
    }

    @Test
    public void pickupsChangeTheWeaponAndTheHealth() {
        Sprite player = Play.level(0);
        Play.frames(12);
        Play.press(GameCanvas.KEY_LEFT_ARROW);
        // Walking left from the level 0 start reaches a kind 16 pickup, which gives weapon 1 and
        // leaves the table.
        for (int i = 0; i < 20 && GameCanvas.weaponType != 1; i++) {
            Play.frames(1);
        }
        assertEquals(1, GameCanvas.weaponType);
        assertNull(Play.sprite(16));
        Play.release(GameCanvas.KEY_LEFT_ARROW);
        Play.press(GameCanvas.KEY_NUM5);
        Play.frames(1);
        // The attack key starts a ground attack (state 4), which fires on its first frame.
        assertEquals(4, player.state);
        assertEquals(1, GameCanvas.projectiles[0][4]);

        Play.level(2);
        Play.teleport(340, 192);
        GameCanvas.health = 2;
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        // Walking right reaches a kind 19 pickup, which brings health back to 3.
        for (int i = 0; i < 12 && GameCanvas.health < 3; i++) {
            Play.frames(1);
        }
        assertEquals(3, GameCanvas.health);
        assertNull(Play.sprite(19));
    }

    @Test
    public void platformCarriesThePlayerOverThePit() {
        Sprite player = Play.level(0);
        Play.teleport(460, 176);
        Sprite platform = awaitSprite(11, 5);
        assertEquals(176, Play.mapY(platform));
        player.x = platform.x;
        player.y = platform.y;
        int start = Play.mapX(player);
        int farthest = start;
        for (int i = 0; i < 40; i++) {
            Play.frames(1);
            // The platform carries the player the same distance each frame, so their centres stay
            // equal.
            assertEquals(platform.x, player.x);
            assertEquals(176, Play.mapY(player));
            farthest = Math.max(farthest, Play.mapX(player));
        }
        // 48 is 24 frames at 2 pixels, the outward run of a kind 11 platform that starts at tile
        // 31.
        assertEquals(31 * 16 + 48, farthest);
        assertTrue(Play.mapX(player) < farthest);
    }

    @Test
    public void rideCarriesThePlayerInControlModeFour() {
        Sprite player = Play.level(1);
        for (int i = 0; i < 200 && GameCanvas.controlMode != 4; i++) {
            if (player.state == 0) {
                Play.press(GameCanvas.KEY_RIGHT_ARROW);
            }
            Play.frames(1);
        }
        assertEquals(4, GameCanvas.controlMode);
        Play.release(GameCanvas.KEY_RIGHT_ARROW);
        Sprite ride = Play.sprite(4);
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        // With the right key held on the ride, the speed is 6; the ride moves 3 on each of its two
        // updates a frame, so it keeps pace.
        assertEquals(6, player.moveSpeed);
        int gap = ride.x - player.x;
        int x = Play.mapX(player);
        Play.frames(5);
        // 5 frames at 6 pixels make 30, and the unchanged gap shows the ride moved just as far.
        assertEquals(x + 30, Play.mapX(player));
        assertEquals(gap, ride.x - player.x);
        Play.release(GameCanvas.KEY_RIGHT_ARROW);
        assertEquals(2, player.moveSpeed);
        Play.frames(3);
        // After release the speed is 2, and 3 frames at 2 pixels add 6, for 36 in all.
        assertEquals(x + 36, Play.mapX(player));
        assertEquals(96, Play.mapY(player));
        assertTrue(Play.mapX(player) > 13 * 16);
    }
}
