package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Screen size and the shared font. Every layout is centred on a 240 x 320 screen; GameCanvas
 * fills the rest of a larger canvas white.
 */
public class Screen {

    public static int width = 240;
    public static int height = 320;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Box widths, despite their names: defaultFont for the tutorial TextDialog, textColor for
     * PuzzleScreen's message box and messageColor for MenuCanvas's.
     */
    public static int defaultFont = 200;
    public static int textColor = 180;
    public static int messageColor = 180;
}
