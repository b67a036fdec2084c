/*
 * Shows one GameCanvas on first start and runs it on its own thread; any setup exception ends the
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ESM extends MIDlet {
 
	static GameCanvas canvas = null;

	protected void startApp() {
		try {
			// startApp also runs on resume, so this check keeps a second canvas and thread from
			// starting.
			if (canvas == null) {
				canvas = new GameCanvas(this);
				Display.getDisplay(this).setCurrent(canvas);
				
		    	new Thread(canvas).start();
			}
		} catch (Exception e) {
			destroyApp(false);
			notifyDestroyed();
		}
	}
 
	protected void pauseApp() {
 
	}
 
	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		
	}
	
	
}
