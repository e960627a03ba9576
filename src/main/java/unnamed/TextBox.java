/*
 * Wraps a string into lines and draws them as a box of centred text at the top, middle or bottom
 * of the screen. The box is either a filled rectangle with a border or a nine-slice background
 * image. setText must run before paint, because it sets the box width, the wrapped lines and the
 * height that paint uses to place both box and text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBox
{

    private int lineHeight;
    private final byte top = 30;
    private byte align = Graphics.HCENTER;
    public String[] lines;
    private int width;
    private int height;
    private int bgColor = 0;
    private int borderColor = 0;
    private int textColor = 0x55CCEE;
    private Image background;
    private int padX = 2;
    private int padY = 2;

    public TextBox()
    {
        this.lineHeight = Screen.font.getHeight();
    }

    /**
     * With a background image, the padding also sets the nine-slice border sizes passed to
     * drawNineSlice.
     */
    public TextBox(Image background, int padX, int padY)
    {
        this.lineHeight = Screen.font.getHeight();

        this.background = background;
        this.padY = padY;
        this.padX = padX;
    }

    public void setText(String text, int width)
    {
        this.width = width;
        this.lines = GameUtils.wrapText(text, width - padX * 2);
        // Padding applies to both sides. Lines wrap to width minus 2 × padX, and 3 lines with a 16
        // px font and padY 2 give a height of 52.
        this.height = (padY * 2) + (this.lines.length * Screen.font.getHeight());
    }

    // position: 0 = near the top, 1 = centered, 2 = near the bottom
    public void paint(Graphics g, byte position)
    {
        if (this.background == null)
        {
            switch (position)
            {
                case 0:
                    g.setColor(bgColor);
                    // Screen.width - width >> 1 parses as (Screen.width - width) >> 1, which
                    // centres the box. drawRect covers one pixel more than fillRect in each
                    // direction.
                    g.fillRect(Screen.width - width >> 1, top, width, height);
                    g.setColor(borderColor);
                    g.drawRect(Screen.width - width >> 1, top, width, height);
                    break;
                case 1:
                    g.setColor(bgColor);
                    g.fillRect(Screen.width - width >> 1, Screen.height - height >> 1, width, height);
                    g.setColor(borderColor);
                    g.drawRect(Screen.width - width >> 1, Screen.height - height >> 1, width, height);
                    break;
                case 2:
                    g.setColor(bgColor);
                    // Position 2 keeps the same 30 px margin from the bottom that position 0 keeps
                    // from the top. With a 320 px screen and height 52, the box starts at y 238.
                    g.fillRect(Screen.width - width >> 1, Screen.height - height - top, width, height);
                    g.setColor(borderColor);
                    g.drawRect(Screen.width - width >> 1, Screen.height - height - top, width, height);
                    break;
            }
        }
        else
        {
            switch (position)
            {
                case 0:
                    GameUtils.drawNineSlice(this.background, g, Screen.width - width >> 1, top, width, height, padX, padY);
                    break;
                case 1:
                    GameUtils.drawNineSlice(this.background, g, Screen.width - width >> 1, Screen.height - height >> 1, width, height, padX, padY);
                    break;
                case 2:
                    GameUtils.drawNineSlice(this.background, g, Screen.width - width >> 1, Screen.height - height - top, width, height, padX, padY);
                    break;

            }
        }
        g.setColor(textColor);
        int row = 0;
        // Rows start padY below the box top and are lineHeight apart. Each is drawn at the screen
        // centre with HCENTER, so every line is centred on its own. A position outside 0 to 2
        // draws neither box nor text.
        while (row < lines.length)
        {
            switch (position)
            {
                case 0:
                    g.drawString(lines[row], Screen.width >> 1, top + padY + (row * lineHeight), Graphics.TOP | align);
                    break;
                case 1:
                    g.drawString(lines[row], Screen.width >> 1, (Screen.height - height >> 1) + padY + (row * lineHeight), Graphics.TOP | align);
                    break;
                case 2:
                    g.drawString(lines[row], Screen.width >> 1, Screen.height - height - top + padY + (row * lineHeight), Graphics.TOP | align);
                    break;
            }
            row++;
        }
    }
}
