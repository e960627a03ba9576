/*
 * Entry point that puts a single shared GameCanvas on the display and forwards startApp and
 * pauseApp to its showNotify and hideNotify. The display, the canvas and the running instance are
 * static, so other code can reach them.
 */
package selvatro.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class ClientMIDlet extends MIDlet {
	public static Display display;
	public static GameCanvas gameView;
	public static ClientMIDlet instance;

	public ClientMIDlet() {
		display = Display.getDisplay(this);

		// The canvas is built and shown only on the first construction; a later instance reuses
		// it.
		if (gameView == null) {
			gameView = new GameCanvas();
			display.setCurrent(gameView);
		}

		instance = this;
	}

	protected void startApp() {
		gameView.showNotify();
	}

	protected void pauseApp() {
		gameView.hideNotify();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	public final void exitApp() {
		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
		}
	}
}
