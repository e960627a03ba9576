/*
 * Splash scene that shows the cover and logo for a moment, then overlays a sound prompt whose
 * answer moves on to LogoScene. stage selects both drawing and logic, and the three images load
 * when the scene is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScene extends Scene {

	public byte stage;

	Image coverImage = ImageLoader.loadImage("/image/cover1.png");
	Image soundAskImage = ImageLoader.loadImage("/logo/soundAsk.png");
	Image logoImage = ImageLoader.loadImage("/logo/logo2.png");

	public void render(Graphics g) {
		switch (stage) {
			case 0:
				paintCover(g);
				break;
			case 1:
				paintSoundAsk(g);
				break;
		}
	}

	public void update() {
		switch (stage) {
			case 0:
				tickCover();
				break;
			case 1:
				checkSoundAsk();
				break;
		}
	}

	public void setStage(byte stage) {
		this.stage = stage;
	}

	private void paintSoundAsk(Graphics g) {
		paintCover(g);
		g.drawImage(soundAskImage, Screen.screenWidth >> 1, Screen.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private int timer;

	private void paintCover(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.drawImage(coverImage, Screen.screenWidth >> 1, Screen.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(logoImage, Screen.screenWidth >> 1, (Screen.screenHeight >> 1) + 5, Graphics.TOP | Graphics.HCENTER);
	}

	private void checkSoundAsk() {
		// Key 32768 keeps the sound as it is; key 65536 first sets GameData.sound.volume to 0.
		if (InputState.consumeKey(32768)) {
			GameCanvas.setScene(new LogoScene());
		}
		if (InputState.consumeKey(65536)) {
			GameData.sound.volume = 0;
			GameCanvas.setScene(new LogoScene());
		}
	}

	/**
	 * The cover stage lasts 21 updates; input is cleared so a key pressed meanwhile does not
	 * answer the prompt.
	 */
	private void tickCover() {
		this.timer++;
		if (this.timer > 20) {
			InputState.reset();
			setStage((byte) 1);
		}
	}
}
