/*
 * Wraps a MIDI Player with volume and looping, and also draws and handles a pause screen. load
 * creates and prefetches the player, which must happen before setVolume, play or the loop logic
 * can work. playerUpdate restarts playback on end of media according to loopCount.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {
	public int volume = 100;
	/**
	 * -1 loops forever, a positive value counts the plays still to come, and 0 means done, which
	 * also makes play() do nothing.
	 */
	public byte loopCount = -1;
	public Player player;
	public VolumeControl volumeControl;

	public void load(String fileName) {
		String type = "audio/midi";

		InputStream is = getClass().getResourceAsStream(fileName);
		try {
			player = Manager.createPlayer(is, type);
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			setVolume(this.volume);

			System.out.println("创建声音:" + fileName);

			loopCount = -1;
			is.close();
		} catch (Exception e) {
			System.out.println("创建声音异常");
			e.printStackTrace();
			try {
				is.close();
			} catch (Exception ex) {
			}
		}
	}

	public void play() {
		try {
			if (player != null && loopCount != 0) {
				player.start();
			}
		} catch (Exception ex) {
			System.out.println("播放声音异常");
			ex.printStackTrace();
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			// Example: after setLoopCount(2) and play, the first end drops the count to 1 and
			// restarts; the second end drops it to 0 and playback stays stopped.
			if (event == PlayerListener.END_OF_MEDIA) {
				player.stop();
				if (loopCount != -1) {
					if (loopCount > 0) {
						loopCount--;
						if (loopCount != 0) {
							player.start();
						}
					}
				} else {
					System.out.println("停止再启动！");
					player.start();
				}
			}
		} catch (Exception ex) {
			System.out.println("监听声音异常");
			ex.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception ex) {
			System.out.println("停止声音异常");
			ex.printStackTrace();
		}
	}

	public void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public void setVolume(int value) {
		// The stored volume is kept within 0 to 100; player must already be loaded, since its
		// control is fetched here.
		volume = value;

		if (volume > 100) {
			volume = 100;
		}

		if (volume < 0) {
			volume = 0;
		}

		volumeControl = (VolumeControl) player.getControl("VolumeControl");
		volumeControl.setLevel(value);
	}

	public int getVolume() {
		return volume;
	}

	/**
	 * Zero or negative counts mean endless looping.
	 */
	public void setLoopCount(byte count) {
		if (count > 0) {
			loopCount = count;
		} else {
			loopCount = -1;
		}
	}

	public static boolean stopped = false;
	public static byte volumeSteps = 25;
	private int blinkCounter;

	public void drawPauseScreen(Graphics g) {
		g.setColor(0x000000);
		// A black box 200 wide and three font lines high sits centred; the title's bottom (anchor
		// 33) and the prompt's top (anchor 17) both rest on the screen centre.
		g.fillRect((Screen.screenWidth - 200) >> 1, (Screen.screenHeight - (3 * Screen.font.getHeight())) >> 1, 200, 3 * Screen.font.getHeight());
		GameUtils.drawOutlinedText(g, "游戏暂停", Screen.screenWidth >> 1, Screen.screenHeight >> 1, 33, 0x88FF99, 0x000000);
		blinkCounter++;
		// The prompt shows on two of every three frames, which makes it blink.
		if (blinkCounter % 3 < 2) {
			GameUtils.drawOutlinedText(g, "请按任意键继续", Screen.screenWidth >> 1, Screen.screenHeight >> 1, 17, 0x88FF99, 0x000000);
		}
	}

	public void update() {
		// Nothing happens while no key is held or when key 1048576 is consumed. Any other key
		// clears stopped, calls play() only if GameData.sound has a volume above zero, and clears
		// the input.
		if (InputState.heldKeys == 0 || InputState.consumeKey(1048576)) {
			return;
		}

		stopped = false;
		if (GameData.sound.getVolume() > 0) {
			play();
		}
		InputState.reset();
	}
}
