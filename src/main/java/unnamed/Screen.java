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
     * Box widths: the tutorial TextDialog's, PuzzleScreen's message box's and MenuCanvas's.
     */
    public static int dialogWidth = 200;
    public static int gameMessageWidth = 180;
    public static int menuMessageWidth = 180;
}
