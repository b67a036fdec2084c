/*
 * Drives the menu screens by setting GameCanvas's static fields, pressing keys and painting frames
 * through Play, then reading screenState, menuIndex and the settings back. Before every test,
 * onTheMenu puts the canvas on the main menu (-3) with the cursor on item 0. The tests rely on the
 * canvas's state codes: -4 about, -5 settings, -6 help, 5 story, -1 loading and 1 play. The last
 * test runs the canvas as a Runnable on its own thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MenuTest {
    @Before
    public void onTheMenu() {
        Play.menu();
    }

    @Test
    public void introSlidesLeadToTheMainMenuAndAKeySkipsAhead() {
        // State 0 shows intro slides numbered by menuIndex, and one frame moves from 0 to 1.
        GameCanvas.screenState = 0;
        GameCanvas.menuIndex = 0;
        Play.frames(1);
        assertEquals(1, GameCanvas.menuIndex);
        // A key sets the timer to 11 at once. From there, slide 2 comes after one frame, slide 3
        // after eight more, and the menu after sixteen.
        Play.press(GameCanvas.KEY_NUM5);
        assertEquals(11, GameCanvas.stateTimer);
        Play.frames(1);
        assertEquals(2, GameCanvas.menuIndex);
        Play.frames(8);
        assertEquals(3, GameCanvas.menuIndex);
        Play.frames(15);
        assertEquals(0, GameCanvas.screenState);
        Play.frames(1);
        assertEquals(-3, GameCanvas.screenState);
        assertEquals(0, GameCanvas.menuIndex);
    }

    @Test
    public void menuCursorWrapsAround() {
        // Up from item 0 wraps to 4, so the menu has five items.
        Play.press(GameCanvas.KEY_UP_ARROW);
        assertEquals(4, GameCanvas.menuIndex);
        Play.press(GameCanvas.KEY_DOWN_ARROW);
        assertEquals(0, GameCanvas.menuIndex);
        Play.press(GameCanvas.KEY_DOWN_ARROW);
        assertEquals(1, GameCanvas.menuIndex);
    }

    @Test
    public void eachSettingsPageFlipsAndTicksItsOwnSetting() {
        GameCanvas.menuIndex = 1;
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(-5, GameCanvas.screenState);
        GameCanvas.inSoundSettings = true;
        GameCanvas.soundEnabled = true;
        GameCanvas.vibrationEnabled = true;
        Play.press(GameCanvas.KEY_DOWN_ARROW);
        assertFalse(GameCanvas.soundEnabled);
        assertTrue(GameCanvas.vibrationEnabled);
        assertEquals(89, tickRow());
        // frameReady is 0 after painting this page; the page flip below sets it to 1.
        assertEquals(0, GameCanvas.frameReady);
        Play.press(GameCanvas.KEY_RIGHT_ARROW);
        assertFalse(GameCanvas.inSoundSettings);
        assertEquals(1, GameCanvas.frameReady);
        assertEquals(69, tickRow());
        // Up toggles too: vibration, which was on, goes off, and sound is left alone.
        Play.press(GameCanvas.KEY_UP_ARROW);
        assertFalse(GameCanvas.vibrationEnabled);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(89, tickRow());
        Play.press(GameCanvas.KEY_SOFTKEY2);
        assertEquals(-3, GameCanvas.screenState);
    }

    /**
     * Paints the settings page and tells which box holds the tick's lowest point: row 69 in the
     * "on" box, row 89 in the "off" box.
     */
    private static int tickRow() {
        Play.frames(1);
        int[] pixel = new int[1];
        // Reads the single pixel at (66, 69) into pixel[0]; the mask drops the alpha byte.
        Play.image.getRGB(pixel, 0, 1, 66, 69, 1, 1);
        return (pixel[0] & 0xFFFFFF) == 0xFFFFFF ? 69 : 89;
    }

    @Test
    public void helpHasSixPagesAndReturnsToItsItem() {
        GameCanvas.menuIndex = 2;
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(-6, GameCanvas.screenState);
        assertEquals(0, GameCanvas.menuIndex);
        // Eight presses stop on page 5, because help pages don't wrap as the main menu does.
        for (int i = 0; i < 8; i++) {
            Play.press(GameCanvas.KEY_DOWN_ARROW);
            Play.frames(1);
        }
        assertEquals(5, GameCanvas.menuIndex);
        Play.press(GameCanvas.KEY_UP_ARROW);
        assertEquals(4, GameCanvas.menuIndex);
        Play.press(GameCanvas.KEY_SOFTKEY2);
        assertEquals(-3, GameCanvas.screenState);
        assertEquals(2, GameCanvas.menuIndex);
    }

    @Test
    public void aboutOpensAndReturns() {
        GameCanvas.menuIndex = 3;
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(-4, GameCanvas.screenState);
        Play.frames(1);
        // Key 5 doesn't leave this screen, but the left soft key does.
        Play.press(GameCanvas.KEY_NUM5);
        assertEquals(-4, GameCanvas.screenState);
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(-3, GameCanvas.screenState);
    }

    @Test
    public void newGameShowsTheStoryThenLoadsLevelZero() {
        Play.press(GameCanvas.KEY_SOFTKEY1);
        assertEquals(5, GameCanvas.screenState);
        assertEquals(0, GameCanvas.levelIndex);
        assertEquals(3, GameCanvas.player.lives);
        // The story runs for 80 frames and loading for 15 before play starts.
        Play.frames(80);
        assertEquals(-1, GameCanvas.screenState);
        Play.frames(15);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(120, GameCanvas.tileMap.length);
        assertEquals(16, GameCanvas.tileMap[0].length);
    }

    @Test
    public void lastItemEndsTheGameLoop() throws Exception {
        GameCanvas.running = 1;
        // The canvas's run method is the game loop; running = 1 keeps it going until the last item
        // is chosen.
        Thread loop = new Thread(Play.canvas);
        loop.start();
        GameCanvas.menuIndex = 4;
        Thread.sleep(50);
        assertTrue(loop.isAlive());
        Play.press(GameCanvas.KEY_SOFTKEY1);
        // The 2-second cap keeps the test from hanging if the loop doesn't end.
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertEquals(0, GameCanvas.running);
    }
}
