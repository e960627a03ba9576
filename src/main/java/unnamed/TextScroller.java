/*
 * Scrollable text box. The constructor reads a UTF resource, and wrapText splits it into lines
 * narrower than width. draw shows the lines visible at scrollOffset, plus a scroll bar when the
 * text overflows, and scroll moves the offset on key input. scrollOffset is in pixels, from 0 to
 * the text height minus height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextScroller {

	private int scrollOffset;
	private int lineHeight;
	private int visibleLines;
	private String[] lines;
	private int width, height;
	private Vector lineBuffer;

	private final int margin = 5;
	private int thumbColor = 0x88FF99;
	private int textColor = 0x88FF99;
	private int trackColor = 0x4D9056;

	public TextScroller(int w, int h, String value) {
		width = w;
		height = h;
		lineHeight = Screen.font.getHeight() + 1;
		// One line more than fit is drawn, so a line scrolled partly in at the bottom still shows;
		// h=100 and lineHeight=13 give 7+2=9 lines.
		visibleLines = h / lineHeight + (h % lineHeight > 0 ? 2 : 1);

		wrapText(GameUtils.readUtfResource(value));
	}

	private void wrapText(final String source) {
		lineBuffer = new Vector();
		int lineStart = 0;
		char[] chars = source.toCharArray();
		String s = null;

		for (int i = 0; i < chars.length; i++) {
			//加上当前字符后超出宽度时换行
			if (Screen.font.charsWidth(chars, lineStart, i + 1 - lineStart) >= width) {
				s = new String(chars, lineStart, i - lineStart);
				lineBuffer.addElement(s);
				lineStart = i;
				i--;
			} else if (chars[i] == '\n') {
				s = new String(chars, lineStart, i - lineStart);
				lineBuffer.addElement(s);
				// Skips the newline: lineStart moves past it, and i-- cancels the loop's
				// increment.
				lineStart = ++i;
				i--;
			} else {
				if (i == chars.length - 1) {
					s = new String(chars, lineStart, i + 1 - lineStart);
					lineBuffer.addElement(s);
				}
			}
		}

		lines = new String[lineBuffer.size()];

		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) lineBuffer.elementAt(i);
		}
	}

	public void draw(Graphics g, int x, int y) {
		// 画滚动条
		if (lines.length * lineHeight - height > 0) {
			g.setColor(trackColor);
			g.fillRect(x + width + 4, y, 2, height);
			g.setColor(thumbColor);
			// The thumb is height² divided by the text height, and it travels over the rest of the
			// track. For example, 20 lines of 13 pixels in a 100-pixel box give a 38-pixel thumb
			// that moves 80*62/160 = 31 pixels at offset 80.
			g.fillRect(x + width + 3, y + scrollOffset * (height - height * height / (lines.length * lineHeight)) / (lines.length * lineHeight - height), 4, height * height / (lines.length * lineHeight));
		}

		g.setColor(textColor);
		g.setClip(x, y, width, height);
		// ls is the first line shown; drawing shifts up by the remainder, so lines scroll pixel by
		// pixel.
		int ls = scrollOffset / lineHeight;

		for (int i = 0; i < visibleLines; i++) {
			if (i + ls < lines.length) {
				g.drawString(lines[i + ls], x, y - (scrollOffset - ls * lineHeight) + i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}

		// The clip goes back to the full screen, not to its previous value.
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	public void scroll() {
		// margin is the step in pixels; key mask 1028 lowers the offset and 2304 raises it.
		if (InputState.isPressed(1028)) {
			scrollOffset -= margin;

			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}
		}

		if (InputState.isPressed(2304)) {
			scrollOffset += margin;

			if (lines.length * lineHeight - height > 0) {
				if (scrollOffset > lines.length * lineHeight - height) {
					scrollOffset = lines.length * lineHeight - height;
				}
			} else {
				scrollOffset = 0;
			}
		}
	}

	public void resetScroll() {
		scrollOffset = 0;
	}
}
