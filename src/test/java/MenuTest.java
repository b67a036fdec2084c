import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MenuTest {
    static Graphics screen = Image.createImage(128, 128).getGraphics();

    @Test
    public void introSlidesLeadToTheMainMenu() {
        GameCanvas canvas = new GameCanvas(new ESM());
        for (int i = 0; i < 40; i++) {
            canvas.paint(screen);
        }
        assertEquals(-3, GameCanvas.screenState);
    }
}
