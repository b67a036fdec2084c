/*
 * Tests movement, attacks, hits, lives and the in-game keys on level 3 with its map cleared. Only
 * the edge columns and the floor from row 7 are solid, so any tile a test places is the only
 * obstacle. Each test presses keys, paints frames and checks player.state, map position, health
 * and screenState. The states compared are 0 standing, 1 walking, 2 jumping, 3 falling, 3 plus the
 * weapon type for a shot, 7 an air attack and 9 hurt. Timings count frames from the press, so an
 * extra or missing frame shifts every later check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class PlayerTest {
    Sprite player;

    /**
     * Level 3 on an empty map with its floor on row 7: the player stands at map (52, 112), and
     * the camera never scrolls vertically there.
     */
    @Before
    public void onFlatGround() {
        player = Play.level(3);
        Play.flatMap(7);
        // Weapon 3 is used unless a test changes it, and the frame applies the new map before the
        // test starts.
        GameCanvas.weaponType = 3;
        Play.frames(1);
    }

    void hitByAShot() {
        // A kind-4 enemy placed 10 pixels above the player's y hits on the next frame.
        GameCanvas.addEnemy(4, player.x, player.y - 10, 0);
        Play.frames(1);
    }

    int shotRow() {
        for (int i = 0; i < GameCanvas.projectiles.length; i++) {
            if (GameCanvas.projectiles[i][0] == 1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void walksAStepAFrameAndStopsAtAWall() {
        // A tile on row 6, just above the floor, at map x 128.
        GameCanvas.tileMap[8][6] = 80;
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        Play.frames(1);
        assertEquals(1, player.state);
        // The player moves 4 pixels a step: 52 + 4 * 17 = 120, 8 short of the tile, where the walk
        // stops.
        assertEquals(56, Play.mapX(player));
        Play.frames(30);
        assertEquals(120, Play.mapX(player));
        Play.release(GameCanvas.KEY_RIGHT_ARROW);
        assertEquals(0, player.state);
    }

    @Test
    public void crouchesAndStandsUp() {
        Play.press(GameCanvas.KEY_DOWN_ARROW);
        Play.frames(1);
        assertTrue(GameCanvas.crouching);
        assertEquals(21, player.height);
        Play.press(GameCanvas.KEY_UP_ARROW);
        Play.frames(1);
        assertFalse(GameCanvas.crouching);
        assertEquals(30, player.height);
        assertEquals(0, player.state);
    }

    @Test
    public void jumpsForwardAndLands() {
        Play.press(GameCanvas.KEY_UP_ARROW);
        // The press alone starts the jump, with no frame painted.
        assertEquals(2, player.state);
        Play.frames(3);
        // Three frames rise 28 pixels, and by the seventh the player is back on the floor 28
        // pixels ahead.
        assertEquals(112 - 28, Play.mapY(player));
        Play.frames(4);
        assertEquals(0, player.state);
        assertEquals(112, Play.mapY(player));
        assertEquals(52 + 28, Play.mapX(player));
    }

    @Test
    public void fallsFromALedgeAndLands() {
        for (int col = 1; col < 5; col++) {
            // A ledge on row 5 over columns 1 to 4, with its top at map y 80 and its right end at
            // x 80.
            GameCanvas.tileMap[col][5] = 80;
        }
        player.y = 80 + GameCanvas.cameraY;
        Play.frames(1);
        assertEquals(0, player.state);
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        for (int i = 0; i < 10 && player.state == 1; i++) {
            Play.frames(1);
        }
        assertEquals(3, player.state);
        // The fall starts once the player walks past column 4.
        assertTrue(Play.mapX(player) >= 80);
        Play.frames(5);
        assertEquals(0, player.state);
        assertEquals(112, Play.mapY(player));
    }

    @Test
    public void eachWeaponFiresOneShotOfItsTypeThatFlies() {
        for (int weapon = 1; weapon <= 3; weapon++) {
            GameCanvas.weaponType = (byte) weapon;
            // A fresh pool for each weapon, so the single-shot count below holds for each.
            GameCanvas.projectiles = new int[10][5];
            Play.press(GameCanvas.KEY_NUM5);
            assertEquals(3 + weapon, player.state);
            Play.frames(1);
            int row = shotRow();
            assertEquals(weapon, GameCanvas.projectiles[row][4]);
            // 17 here and 18 in the left-facing test below tell the direction.
            assertEquals(17, GameCanvas.projectiles[row][1]);
            int x = GameCanvas.projectiles[row][2] - GameCanvas.cameraX;
            Play.frames(1);
            // The camera offset is taken out, so a scroll can't hide the 8 pixels a frame.
            assertEquals(x + 8, GameCanvas.projectiles[row][2] - GameCanvas.cameraX);
            Play.frames(3);
            assertEquals(0, player.state);
            assertEquals(1, Play.shotsInFlight());
            assertEquals(30, player.height);
        }
    }

    @Test
    public void airAttackFiresOneShotAndEndsTheJump() {
        Play.press(GameCanvas.KEY_UP_ARROW);
        Play.frames(2);
        Play.press(GameCanvas.KEY_NUM5);
        assertEquals(7, player.state);
        Play.frames(1);
        assertEquals(1, Play.shotsInFlight());
        Play.frames(4);
        assertEquals(0, player.state);
        assertEquals(1, Play.shotsInFlight());
        assertEquals(112, Play.mapY(player));
    }

    @Test
    public void aHitTakesHealthAndLeavesThePlayerUnhurtableForAWhile() {
        hitByAShot();
        // hurt is set by the frame that placed the shot, and health drops by one on the next
        // frame.
        assertTrue(GameCanvas.hurt);
        assertEquals(9, player.state);
        Play.frames(1);
        assertEquals(2, GameCanvas.health);
        hitByAShot();
        Play.frames(1);
        assertEquals(2, GameCanvas.health);
        Play.frames(4);
        assertEquals(0, player.state);
        // hurtStart is moved 3000 back so the next frame ends the unhurtable time.
        GameCanvas.hurtStart -= 3000;
        Play.frames(1);
        assertFalse(GameCanvas.hurt);
        hitByAShot();
        Play.frames(1);
        assertEquals(1, GameCanvas.health);
    }

    @Test
    public void healthGoneCostsALifeAndTheLevelReloads() {
        player.lives = 2;
        GameCanvas.health = 1;
        GameCanvas.weaponType = 1;
        hitByAShot();
        // After 8 frames the lost-life screen (-2) shows with one life fewer. 33 frames later
        // loading starts, and 15 after that play resumes at the level's start with full health.
        Play.frames(8);
        assertEquals(-2, GameCanvas.screenState);
        assertEquals(1, player.lives);
        Play.frames(33);
        assertEquals(-1, GameCanvas.screenState);
        assertEquals(3, GameCanvas.weaponType);
        Play.frames(15);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(3, GameCanvas.health);
        assertEquals(3, GameCanvas.levelIndex);
        assertEquals(52, Play.mapX(player));
    }

    @Test
    public void noLivesLeftEndsInGameOverAndTheMenu() {
        // With no lives left, the count goes to -1, and game over (state 2) leads to the menu with
        // no game running.
        player.lives = 0;
        GameCanvas.health = 1;
        hitByAShot();
        Play.frames(8);
        assertEquals(-1, player.lives);
        Play.frames(33);
        assertEquals(2, GameCanvas.screenState);
        Play.frames(9);
        assertEquals(-3, GameCanvas.screenState);
        assertEquals(-1, GameCanvas.levelIndex);
    }

    @Test
    public void theClockRunningOutCostsALife() {
        player.lives = 2;
        GameCanvas.secondsLeft = 0;
        GameCanvas.secondFrames = 0;
        Play.frames(8);
        assertEquals(0, GameCanvas.health);
        assertEquals(9, player.state);
        Play.frames(8);
        assertEquals(-2, GameCanvas.screenState);
        assertEquals(1, player.lives);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() {
        Play.press(GameCanvas.KEY_SOFTKEY2);
        assertEquals(-7, GameCanvas.screenState);
        Play.frames(1);
        // Painting while paused leaves frameReady at 0, and arrow keys are ignored.
        assertEquals(0, GameCanvas.frameReady);
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        assertEquals(-7, GameCanvas.screenState);
        Play.press(GameCanvas.KEY_SOFTKEY2);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(1, GameCanvas.frameReady);
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndContinueResumes() {
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(-3, GameCanvas.screenState);
        // The menu keeps levelIndex, so its first item continues the game instead of starting a
        // new one.
        assertEquals(3, GameCanvas.levelIndex);
        Play.frames(1);
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(52, Play.mapX(player));
    }

    @Test
    public void starTogglesSound() {
        GameCanvas.soundEnabled = true;
        Play.press(GameCanvas.KEY_STAR);
        assertFalse(GameCanvas.soundEnabled);
        Play.press(GameCanvas.KEY_STAR);
        assertTrue(GameCanvas.soundEnabled);
    }

    // The rules play rests on

    @Test
    public void shotsFlyTheWayThePlayerFacesUntilAWall() {
        // A tile at column 1, row 5, in the path of a shot fired left.
        GameCanvas.tileMap[1][5] = 80;
        // Pressed and released with no frame between, so the player turns left without stepping.
        Play.press(GameCanvas.KEY_LEFT_ARROW);
        Play.release(GameCanvas.KEY_LEFT_ARROW);
        Play.press(GameCanvas.KEY_NUM5);
        Play.frames(1);
        int row = shotRow();
        assertEquals(18, GameCanvas.projectiles[row][1]);
        Play.frames(3);
        assertEquals(0, Play.shotsInFlight());
    }

    @Test
    public void weaponOneStepsBackButNeverIntoAWall() {
        GameCanvas.weaponType = 1;
        for (int row = 0; row < 7; row++) {
            // A full-height wall over x 32 to 47, to the left of the player.
            GameCanvas.tileMap[2][row] = 80;
        }
        for (int i = 0; i < 6; i++) {
            Play.press(GameCanvas.KEY_NUM5);
            Play.frames(5);
        }
        // Six shots step the player back only to 55, 7 pixels clear of the wall's right edge at
        // 48.
        assertEquals(48 + 7, Play.mapX(player));
        assertEquals(30, player.height);
    }

    @Test
    public void aHitInTheAirKnocksThePlayerDownOnLanding() {
        Play.press(GameCanvas.KEY_UP_ARROW);
        Play.frames(2);
        hitByAShot();
        // A hit in the air turns the jump into a fall and sets hitInAir.
        assertEquals(3, player.state);
        assertTrue(GameCanvas.hitInAir);
        Play.frames(6);
        // The knock-down starts on landing and ends 6 frames later, with one health lost.
        assertEquals(9, player.state);
        assertEquals(112, Play.mapY(player));
        Play.frames(6);
        assertEquals(0, player.state);
        assertFalse(GameCanvas.hitInAir);
        assertEquals(2, GameCanvas.health);
    }

    @Test
    public void keysActOnlyWhileStanding() {
        Play.press(GameCanvas.KEY_UP_ARROW);
        Play.frames(1);
        Play.press(GameCanvas.KEY_DOWN_ARROW);
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        assertFalse(GameCanvas.crouching);
        assertEquals(2, player.state);
    }
}
