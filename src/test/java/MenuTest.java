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
        GameCanvas.screenState = 0;
        GameCanvas.menuIndex = 0;
        Play.frames(1);
        assertEquals(1, GameCanvas.menuIndex);
        Play.press(53);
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
        Play.press(-1);
        assertEquals(4, GameCanvas.menuIndex);
        Play.press(-2);
        assertEquals(0, GameCanvas.menuIndex);
        Play.press(-2);
        assertEquals(1, GameCanvas.menuIndex);
    }

    @Test
    public void settingsFlipSoundAndVibrationAndReturn() {
        GameCanvas.menuIndex = 1;
        Play.press(-6);
        assertEquals(-5, GameCanvas.screenState);
        boolean sound = GameCanvas.soundEnabled;
        boolean vibration = GameCanvas.vibrationEnabled;
        Play.press(-2);
        assertEquals(!sound, GameCanvas.soundEnabled);
        assertEquals(!vibration, GameCanvas.vibrationEnabled);
        Play.frames(1);
        assertEquals(0, GameCanvas.frameReady);
        boolean page = GameCanvas.inSoundSettings;
        Play.press(-4);
        assertEquals(!page, GameCanvas.inSoundSettings);
        assertEquals(1, GameCanvas.frameReady);
        Play.press(-7);
        assertEquals(-3, GameCanvas.screenState);
    }

    @Test
    public void helpHasSixPagesAndReturnsToItsItem() {
        GameCanvas.menuIndex = 2;
        Play.press(-6);
        assertEquals(-6, GameCanvas.screenState);
        assertEquals(0, GameCanvas.menuIndex);
        for (int i = 0; i < 8; i++) {
            Play.press(-2);
            Play.frames(1);
        }
        assertEquals(5, GameCanvas.menuIndex);
        Play.press(-1);
        assertEquals(4, GameCanvas.menuIndex);
        Play.press(-7);
        assertEquals(-3, GameCanvas.screenState);
        assertEquals(2, GameCanvas.menuIndex);
    }

    @Test
    public void aboutOpensAndReturns() {
        GameCanvas.menuIndex = 3;
        Play.press(-6);
        assertEquals(-4, GameCanvas.screenState);
        Play.frames(1);
        Play.press(53);
        assertEquals(-4, GameCanvas.screenState);
        Play.press(-6);
        assertEquals(-3, GameCanvas.screenState);
    }

    @Test
    public void newGameShowsTheStoryThenLoadsLevelZero() {
        Play.press(-6);
        assertEquals(5, GameCanvas.screenState);
        assertEquals(0, GameCanvas.levelIndex);
        assertEquals(3, GameCanvas.player.lives);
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
        Thread loop = new Thread(Play.canvas);
        loop.start();
        GameCanvas.menuIndex = 4;
        Thread.sleep(50);
        assertTrue(loop.isAlive());
        Play.press(-6);
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertEquals(0, GameCanvas.running);
    }
}
