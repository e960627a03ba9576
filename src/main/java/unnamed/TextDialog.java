/*
 * A typewriter-style dialog box that reveals marked-up text one character at a time, wraps it to
 * the box width, and pages through lines by scrolling them out. setPages parses a page's markup
 * (/A, /C, /T commands) into plain characters plus change tables keyed by character index. update
 * then advances typing or scrolling each tick, and paint draws the matching state. Typed text is
 * stored as runs: a string, a color and an {x offset, line} pair, pushed when a line ends or the
 * color changes. A full or finished page waits for a key, scrolls out, then resumes typing or
 * moves to the next page.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TextDialog {

    /**
     * -1 means no portrait, 0 a single image, 1 a frame from a sprite sheet; /A markup changes it
     * at a given character index.
     */
    private byte frameType = FRAME_NONE;
    private short frameIndex;
    /**
     * Frame of the sprite sheet that paintFrame draws when frameType is FRAME_SPRITE_SHEET.
     */
    private byte frameVariant;
    private Image frameImage;
    private SpriteSheet frameSprite;
    private Piece frameEffect;

    /**
     * SHOW types text, HOLD scrolls it out, and CLOSE ends the dialog. NEXT_PAGE only passes
     * through: setState moves on to SHOW or CLOSE at once.
     */
    public static final byte TEXT_SHOW = 0;
    public static final byte TEXT_HOLD = 1;
    public static final byte TEXT_CLOSE = 2;
    public static final byte TEXT_NEXT_PAGE = 3;

    // 帧类型
    private static final byte FRAME_NONE = -1;
    private static final byte FRAME_IMAGE = 0;
    private static final byte FRAME_SPRITE_SHEET = 1;

    private byte state = TEXT_SHOW;
    private Image backgroundImage;

    private int fillColor = 0x999999;
    private int borderColor = 0;

    private Font previewFont;
    private Font textFont;
    private String[] pages;
    private int pageIndex;

    /**
     * Rows are {charIndex, value}; imageChanges rows are {charIndex, type, index, variant}. A row
     * applies once typing reaches its index, and among reached rows the last one wins.
     */
    private int[][] speedChanges;
    private int[][] colorChanges;
    private int[][] imageChanges;
    private String speakerName;

    private int textAnchor = Graphics.LEFT | Graphics.TOP;

    /**
     * typeNextChar types once the timer has counted past this value, so a delay of 1 types one
     * character every 2 ticks and 0 types one per tick.
     */
    private int charDelay = 1;
    private int textColor = 0xFFFFFF;
    /**
     * Color of the run being built. When textColor differs from it, that run is closed in this
     * color.
     */
    private int lastColor = textColor;

    /**
     * Three parallel vectors of equal length; element i of each describes one drawn run.
     */
    private Vector colorRuns;
    private Vector offsetRuns;
    private Vector textRuns;

    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int paddingX;
    private int paddingY;

    /**
     * Page text with the markup removed; the indexes in the change tables point into this array.
     */
    private char[] chars;

    private String shownText;
    /**
     * Text of the run being typed; it is not yet in textRuns and is drawn separately in the
     * current color.
     */
    private String currentLine;

    private int ideographWidth;
    private int latinWidth;

    private int lineHeight;
    private int lineCount;
    /**
     * currentChar is the next character to type and is the one previewed; typedChar is the last
     * one typed.
     */
    private char typedChar;
    private char currentChar;
    private int charIndex;

    /**
     * x of the next character relative to the text area; runOffsetX is where the current run
     * starts.
     */
    private int penX;
    private int runOffsetX;
    private int charTimer;
    private int lineIndex;


    /**
     * scrollStep is half a line height; scrollOffset grows by it each HOLD tick.
     */
    private int scrollStep;
    private int scrollOffset;

    private boolean pageFull;
    private boolean textFinished;
    private boolean holding;
    /**
     * Starts true, so isClosed reports true until the first page is loaded.
     */
    private boolean closed = true;

    private boolean showButtons;
    private int buttonTextColor = 0;

    public TextDialog(int width, int lines, byte layout, Image bg, int padX, int padY, boolean enableButtons) {
        this.colorRuns = new Vector(20);
        this.offsetRuns = new Vector(20);
        this.textRuns = new Vector(20);
        // previewFont draws only the preview character; textFont measures and draws all typed text.
        this.previewFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // setBackground must come before setBox, because layout reads backgroundImage and
        // paddingY.
        setBackground(bg, padX, padY);
        setBox(width, lines, layout, enableButtons);
    }

    /**
     * Only SHOW and HOLD draw; a closed dialog draws nothing.
     */
    public void paint(Graphics g) {
        switch (state) {
            case TEXT_HOLD:
                this.paintScrolling(g);
                break;
            case TEXT_SHOW:
                this.paintTyping(g);
                break;
        }
    }

    /**
     * Centers the box horizontally and picks boxY. Align 1 centers it vertically on the screen, 2
     * within the lower half, and 0 within the upper half. The height used counts the lines plus
     * one for the buttons, and adds top and bottom padding only when a background image is set.
     * For example, screen height 320, 3 lines of 13 px, buttons and padding 8 give 4*13+16=68, and
     * align 2 gives 160+((160-68)>>1)=206. lineHeight is set by initText, so a call before any
     * page is loaded counts lines as 0 px.
     */
    public void layout(byte align) {
        this.boxX = Screen.width - this.boxWidth >> 1;
        switch (align) {
            case 1:
                this.boxY = this.backgroundImage != null ? Screen.height - ((this.lineCount + (showButtons ? 1 : 0)) * this.lineHeight + 2 * this.paddingY) >> 1 : Screen.height - (this.lineCount + (showButtons ? 1 : 0)) * this.lineHeight >> 1;
                break;
            case 2:
                this.boxY = this.backgroundImage != null ? (Screen.height >> 1) + ((Screen.height >> 1) - ((this.lineCount + (showButtons ? 1 : 0)) * this.lineHeight + 2 * this.paddingY) >> 1) : (Screen.height >> 1) + ((Screen.height >> 1) - (this.lineCount + (showButtons ? 1 : 0)) * this.lineHeight >> 1);
                break;
            case 0:
                this.boxY = this.backgroundImage != null ? (Screen.height >> 1) - ((this.lineCount + (showButtons ? 1 : 0)) * this.lineHeight + 2 * this.paddingY) >> 1 : (Screen.height >> 1) - (this.lineCount + (showButtons ? 1 : 0)) * this.lineHeight >> 1;
        }
    }

    /**
     * Anchored bottom-left at the box's top-left corner, so the portrait sits just above the box.
     */
    private void paintFrame(Graphics g) {
        switch (frameType) {
            case FRAME_SPRITE_SHEET:
                if (this.frameSprite != null) {
                    this.frameSprite.drawFrame(frameVariant, g, boxX, boxY, Sprite.TRANS_NONE, Graphics.LEFT | Graphics.BOTTOM);
                }
                break;
            case FRAME_IMAGE:
                if (this.frameImage != null) {
                    g.drawImage(this.frameImage, boxX, boxY, Graphics.LEFT | Graphics.BOTTOM);
                }
                break;
        }
    }

    /**
     * Checks every /A row whose index has been reached and switches the portrait whenever that row
     * differs from the current one, so the last reached row wins. Both kinds come from image group
     * 3: type 1 cuts head image 1 into 5 frames in one row, and type 0 uses head image 0. The
     * stored frameIndex is only compared here and does not choose the image.
     */
    private void applyFrameChanges() {
        if (this.imageChanges != null) {
            for (int i = 0; i < this.imageChanges.length; ++i) {
                if (this.charIndex >= this.imageChanges[i][0] && (frameType != this.imageChanges[i][1] || frameIndex != this.imageChanges[i][2] || frameVariant != this.imageChanges[i][3])) {
                    frameType = (byte) this.imageChanges[i][1];
                    frameIndex = (short) this.imageChanges[i][2];
                    frameVariant = (byte) this.imageChanges[i][3];
                    switch (frameType) {
                        case FRAME_NONE:
                            clearFrames();
                            break;
                        case FRAME_SPRITE_SHEET:
                            frameSprite = new SpriteSheet(ResourceCache.getImage((byte) 3, (short) 1), (byte) 5, (byte) 1, 0, 0);
                            break;
                        case FRAME_IMAGE:
                            frameImage = ResourceCache.getImage((byte) 3, (short) 0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * parseMarkup appends to any existing table, so the tables must be dropped before a new page
     * is parsed.
     */
    private void clearResources() {
        this.clearFrames();
        this.speedChanges = null;
        this.colorChanges = null;
        this.imageChanges = null;
    }

    private void clearFrames() {
        this.frameImage = null;
        this.frameSprite = null;
        this.frameEffect = null;
    }

    //设置内容
    private void setText(String text) {
        this.initText(text);
    }

    //设置页
    public void setPages(String[] pages) {
        this.pages = pages;
        this.pageIndex = 0;
        this.initText(this.pages[0]);
    }

    public void update() {
        switch (state) {
            case TEXT_SHOW:
                this.handleInput();
                break;
            case TEXT_HOLD:
                this.scroll();
        }

        // Key mask 65536 closes the dialog from any state, but only while the buttons are shown.
        if (showButtons && InputState.consumeKey(65536)) {
            this.setState(TEXT_CLOSE);
        }
    }

    /**
     * Moves the run being typed into the vectors with the color it was typed in (lastColor) and
     * its start position, then starts an empty run at the pen. Because a color change also calls
     * this, a line can split into runs: "ab" in white then "cd" in red become runs at x=0 and
     * x=width("ab").
     */
    private void pushRun() {
        this.textRuns.addElement(this.currentLine);
        this.colorRuns.addElement(new Integer(this.lastColor));
        this.offsetRuns.addElement(new int[]{this.runOffsetX, this.lineIndex});
        this.currentLine = "";
        this.runOffsetX = this.penX;
    }

    private void advanceLine() {
        // The run is pushed before the line number increases, so it is stored on the line it was
        // typed on.
        this.endLine();
        ++this.lineIndex;
        if (this.lineIndex >= this.lineCount) {
            this.lineIndex = 0;
            this.pageFull = true;
        }
    }

    private void endLine() {
        this.shownText = "";
        // penX is reset before pushRun, so the next run starts at x 0.
        this.penX = 0;
        this.pushRun();
    }

    private void setBox(int width, int lineCount, byte layout, boolean enableButtons) {
        this.boxWidth = width;
        this.lineCount = lineCount;
        this.showButtons = enableButtons;
        this.layout(layout);
    }

    private void setPadding(int padX, int padY) {
        this.paddingX = padX;
        this.paddingY = padY;
    }

    //语法分析
    private void parseMarkup(String text) {
        String rawText = "";

        for (int i = 0; i < text.length(); ++i) {
            char currentChar = text.charAt(i);
            switch (currentChar) {
                case '/':
                    ++i;
                    char commandType = text.charAt(i);
                    int startIndex;
                    String paramStr;
                    int endIndex;
                    switch (commandType) {
                        // /A[type][index][variant]: three bracketed numbers with nothing between
                        // the brackets, since each step skips exactly "][".
                        case 'A':
                            i += 2;
                            startIndex = i;
                            endIndex = text.indexOf(']', startIndex);
                            paramStr = text.substring(startIndex, endIndex);
                            i = endIndex;
                            if (this.imageChanges == null) {
                                this.imageChanges = new int[1][4];
                                this.imageChanges[0][0] = rawText.length();
                                this.imageChanges[0][1] = Integer.parseInt(paramStr);
                                i += 2;
                                startIndex = i;
                                endIndex = text.indexOf(']', startIndex);
                                paramStr = text.substring(startIndex, endIndex);
                                i = endIndex;
                                this.imageChanges[0][2] = Integer.parseInt(paramStr);
                                i += 2;
                                startIndex = i;
                                endIndex = text.indexOf(']', startIndex);
                                paramStr = text.substring(startIndex, endIndex);
                                i = endIndex;
                                this.imageChanges[0][3] = Integer.parseInt(paramStr);
                            } else {
                                // Each command grows its table by one row at the end, which keeps
                                // rows in text order; the update loops rely on that order so that
                                // later rows override earlier ones.
                                int[][] newChanges = new int[this.imageChanges.length + 1][4];
                                System.arraycopy(this.imageChanges, 0, newChanges, 0, this.imageChanges.length);
                                newChanges[this.imageChanges.length][0] = rawText.length();
                                newChanges[this.imageChanges.length][1] = Integer.parseInt(paramStr);
                                i += 2;
                                startIndex = i;
                                endIndex = text.indexOf(']', startIndex);
                                paramStr = text.substring(startIndex, endIndex);
                                i = endIndex;
                                newChanges[this.imageChanges.length][2] = Integer.parseInt(paramStr);
                                i += 2;
                                startIndex = i;
                                endIndex = text.indexOf(']', startIndex);
                                paramStr = text.substring(startIndex, endIndex);
                                i = endIndex;
                                newChanges[this.imageChanges.length][3] = Integer.parseInt(paramStr);
                                this.imageChanges = newChanges;
                            }
                            break;
                        // /C[rrggbb]: the value is parsed as hexadecimal.
                        case 'C':
                            i += 2;
                            startIndex = i;
                            endIndex = text.indexOf(']', startIndex);
                            paramStr = text.substring(startIndex, endIndex);
                            i = endIndex;
                            if (this.colorChanges == null) {
                                this.colorChanges = new int[1][2];
                                this.colorChanges[0][0] = rawText.length();
                                this.colorChanges[0][1] = Integer.parseInt(paramStr, 16);
                            } else {
                                int[][] newChanges = new int[this.colorChanges.length + 1][2];
                                System.arraycopy(this.colorChanges, 0, newChanges, 0, this.colorChanges.length);
                                newChanges[this.colorChanges.length][0] = rawText.length();
                                newChanges[this.colorChanges.length][1] = Integer.parseInt(paramStr,16);
                                this.colorChanges = newChanges;
                            }
                            break;
                        // /T[n]: a decimal character delay that applies from this point on.
                        case 'T':
                            i += 2;
                            startIndex = i;
                            endIndex = text.indexOf(']', startIndex);
                            paramStr = text.substring(startIndex, endIndex);
                            i = endIndex;
                            if (this.speedChanges == null) {
                                this.speedChanges = new int[1][2];
                                this.speedChanges[0][0] = rawText.length();
                                this.speedChanges[0][1] = Integer.parseInt(paramStr);
                            } else {
                                int[][] newChanges = new int[this.speedChanges.length + 1][2];
                                System.arraycopy(this.speedChanges, 0, newChanges, 0, this.speedChanges.length);
                                newChanges[this.speedChanges.length][0] = rawText.length();
                                newChanges[this.speedChanges.length][1] = Integer.parseInt(paramStr);
                                this.speedChanges = newChanges;
                            }
                            break;
                        // '/' followed by any other letter is not a command; both characters are
                        // kept as text.
                        default:
                            rawText = rawText + text.charAt(i - 1);
                            rawText = rawText + commandType;
                            break;
                    }
                    break;
                default:
                    rawText = rawText + currentChar;
                    break;
            }
        }

        this.chars = rawText.toCharArray();
    }

    private void paintBackground(Graphics g) {
        // Without a background image the box is a filled rectangle with a 1-pixel border. With
        // one, GameUtils.drawNineSlice draws it at box size using the padding values.
        if (this.backgroundImage == null) {
            g.setColor(this.fillColor);
            g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            g.setColor(this.borderColor);
            g.drawRect(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1);
        } else {
            GameUtils.drawNineSlice(this.backgroundImage, g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, this.paddingX, this.paddingY);
        }
        // The two labels sit at the bottom corners, inside the padding.
        if (showButtons) {
            g.setColor(buttonTextColor);
            g.drawString("确定", this.boxX + this.paddingX, this.boxY + this.boxHeight - this.paddingY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("跳过", this.boxX + this.boxWidth - this.paddingX, this.boxY + this.boxHeight - this.paddingY, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // The name tab is drawn directly above the box, one font height plus padding tall, and the
        // name's bottom edge rests on boxY.
        if (this.speakerName != null) {
            GameUtils.drawNineSlice(this.backgroundImage, g, this.boxX, this.boxY - Screen.font.getHeight() - this.paddingY, Screen.font.stringWidth(this.speakerName) + 2 * this.paddingY, Screen.font.getHeight() + 2 * this.paddingY, this.paddingX, this.paddingY);
            g.setColor(0xCFBFB3);
            g.drawString(this.speakerName, this.boxX + this.paddingX, this.boxY, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private void initText(String text) {
        // Must run before parseMarkup, because parsing appends rows to the change tables.
        this.clearResources();
        // Runs left by a dialog closed mid-text would be drawn with the new text.
        this.clearRuns();
        this.runOffsetX = 0;
        this.parseMarkup(text);
        this.shownText = "";
        this.currentLine = "";
        this.ideographWidth = this.textFont.stringWidth("斌");
        this.latinWidth = this.textFont.stringWidth("S");
        // One pixel of spacing between lines.
        this.lineHeight = this.textFont.getHeight() + 1;
        // For example, 3 lines with buttons, a 12-pixel font and padding 8 give 4*13+16=68.
        this.boxHeight = ((showButtons ? lineCount + 1 : lineCount) * this.lineHeight) + this.paddingY * 2;
        this.charIndex = 0;
        // A page with no characters after markup leaves chars empty and this read throws, so each
        // page needs at least one plain character.
        this.currentChar = this.chars[this.charIndex];
        this.penX = 0;
        this.charTimer = 0;
        this.lineIndex = 0;
        this.scrollStep = this.lineHeight >> 1;
        this.closed = false;
        this.pageFull = false;
        this.textFinished = false;
        this.holding = false;
        // Rows at index 0 are applied now, so text that opens with /T or /C uses those values from
        // its first character.
        this.setState(TEXT_SHOW);
        this.updateSpeed();
        this.updateColor();
    }

    /**
     * Runs are shifted up by scrollOffset and clipped to the text area so that lines disappear at
     * its top edge. The clip is then reset to the whole screen, so the portrait above the box can
     * still be drawn.
     */
    private void paintScrolling(Graphics g) {
        this.paintBackground(g);
        g.setClip(boxX + paddingX, boxY + paddingY, boxWidth - 2 * paddingX, boxHeight - 2 * paddingY);
        g.setFont(textFont);
        Enumeration texts = this.textRuns.elements();
        Enumeration colors = this.colorRuns.elements();
        Enumeration offsets = this.offsetRuns.elements();
        while (texts.hasMoreElements()) {
            g.setColor(((Integer) colors.nextElement()).intValue());
            int[] offset = (int[]) offsets.nextElement();
            g.drawString((String) texts.nextElement(), this.boxX + this.paddingX + offset[0], this.boxY + this.paddingY - this.scrollOffset + offset[1] * this.lineHeight, this.textAnchor);
        }
        g.setClip(0, 0, Screen.width, Screen.height);
        paintFrame(g);
    }

    private void paintTyping(Graphics g) {
        this.paintBackground(g);
        g.setFont(textFont);
        Enumeration texts = this.textRuns.elements();
        Enumeration colors = this.colorRuns.elements();
        Enumeration offsets = this.offsetRuns.elements();
        while (texts.hasMoreElements()) {
            g.setColor(((Integer) colors.nextElement()).intValue());
            int[] offset = (int[]) offsets.nextElement();
            g.drawString((String) texts.nextElement(), this.boxX + this.paddingX + offset[0], this.boxY + this.paddingY + offset[1] * this.lineHeight, this.textAnchor);
        }
        // The run being typed uses the current color; finished runs keep the colors they were
        // stored with.
        g.setColor(this.textColor);
        g.drawString(this.currentLine, this.boxX + this.paddingX + this.runOffsetX, this.boxY + this.paddingY + this.lineIndex * this.lineHeight, this.textAnchor);
        if (!this.pageFull && !this.textFinished) {
            g.setFont(previewFont);
            // The next character is previewed in previewFont at the pen position. It is shifted up
            // by half the height difference to sit on the line, so a 16-pixel font on 13-pixel
            // lines moves up 1 pixel.
            g.drawChar(this.currentChar, this.boxX + this.paddingX + this.penX, this.boxY + this.paddingY + this.lineIndex * this.lineHeight - (this.previewFont.getHeight() - this.lineHeight) / 2, this.textAnchor);
        }
        paintFrame(g);
    }

    /**
     * Types until the page fills or the text ends within a single update. charTimer still gates
     * each character, so the loop just makes more passes. holding is then cleared so the next page
     * types at normal speed.
     */
    private void fastForward() {
        while (!this.pageFull && !this.textFinished) {
            this.typeNextChar();
        }
        this.holding = false;
    }

    /**
     * Change rows are applied before typing, so a row at index n takes effect for the character at
     * n.
     */
    private void typeNextChar() {
        this.updateSpeed();
        this.updateColor();
        this.applyFrameChanges();
        if (this.charTimer++ >= this.charDelay) {
            this.charTimer = 0;
            // A newline is never drawn: it ends the line, or ends the text if it is the last
            // character.
            if (this.currentChar == '\n') {
                ++this.charIndex;
                if (this.charIndex < this.chars.length) {
                    this.currentChar = this.chars[this.charIndex];
                    this.advanceLine();
                } else {
                    this.endLine();
                    this.textFinished = true;
                }
            } else {
                ++this.charIndex;
                this.typedChar = this.currentChar;
                // The last character is added without a width check; then the run is closed and
                // the text marked finished.
                if (this.charIndex >= this.chars.length) {
                    this.shownText += this.typedChar;
                    this.currentLine += this.typedChar;
                    this.endLine();
                    this.textFinished = true;
                } else {
                    this.currentChar = this.chars[this.charIndex];
                    // The character is added only if it fits in the inner width (box width minus
                    // both paddings). Then, if the next character would not fit, the line ends
                    // early. For example, with inner width 100, penX 92 and a 6-pixel character,
                    // penX becomes 98; a 12-pixel next character gives 110 ≥ 100, so advanceLine
                    // runs.
                    if (this.penX + this.textFont.charWidth(this.typedChar) < this.boxWidth - 2 * this.paddingX) {
                        this.penX += this.textFont.charWidth(this.typedChar);
                        this.shownText += this.typedChar;
                        this.currentLine += this.typedChar;
                    }

                    if (this.penX + this.textFont.charWidth(this.currentChar) >= this.boxWidth - 2 * this.paddingX) {
                        this.advanceLine();
                    }
                }
            }
        }
    }

    private void clearRuns() {
        // Also resets scrolling, so the next page starts unscrolled.
        this.scrollOffset = 0;
        this.colorRuns.removeAllElements();
        this.offsetRuns.removeAllElements();
        this.textRuns.removeAllElements();
    }

    public void setBackground(Image img, int padX, int padY) {
        this.backgroundImage = img;
        this.setPadding(padX, padY);
    }

    /**
     * Takes the color of the last reached row. If it differs from the run's color, the run so far
     * is closed in the old color and a new one begins.
     */
    private void updateColor() {
        if (this.colorChanges != null) {
            for (int i = 0; i < this.colorChanges.length; ++i) {
                if (this.charIndex >= this.colorChanges[i][0]) {
                    this.textColor = this.colorChanges[i][1];
                }
            }

            if (this.textColor != this.lastColor) {
                this.pushRun();
                this.lastColor = this.textColor;
            }
        }
    }

    private void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
            // Either closes after the last page or loads the next page. setText already sets SHOW
            // through initText, so the second setState(TEXT_SHOW) changes nothing more.
            case TEXT_NEXT_PAGE:
                ++this.pageIndex;
                if (this.pageIndex >= this.pages.length) {
                    this.setState(TEXT_CLOSE);
                } else {
                    this.setText(this.pages[this.pageIndex]);
                    this.setState(TEXT_SHOW);
                }
                break;
            case TEXT_CLOSE:
                closed = true;
                break;
        }
    }

    /**
     * The last reached row wins. charDelay is not reset between pages, so a delay carries over
     * until a new /T row applies.
     */
    private void updateSpeed() {
        if (this.speedChanges != null) {
            for (int i = 0; i < this.speedChanges.length; ++i) {
                if (this.charIndex >= this.speedChanges[i][0]) {
                    this.charDelay = this.speedChanges[i][1];
                }
            }
        }
    }

    private void scroll() {
        scrollOffset += scrollStep;
        if (scrollOffset > boxHeight - 2 * paddingY) {
            this.clearRuns();
            if (this.textFinished) {
                this.setState(TEXT_NEXT_PAGE);
            } else {
                this.setState(TEXT_SHOW);
            }
        }
    }

    /**
     * Checks in this order: finished text, full page, held key, normal typing. Key mask 49184
     * starts the scroll-out at a full or finished page. During typing the same key sets holding,
     * so the next update fast-forwards.
     */
    private void handleInput() {
        if (this.textFinished) {
            //单击执行
            if (InputState.consumeKey(49184)) {
                this.setState(TEXT_HOLD);
            }
        } else if (this.pageFull) {
            //单击执行
            if (InputState.consumeKey(49184)) {
                // pageFull is cleared before scrolling so that typing can resume once the scroll
                // ends.
                this.pageFull = false;
                this.setState(TEXT_HOLD);
            }
        } else if (this.holding) {
            this.fastForward();
        } else {
            this.typeNextChar();
            if (InputState.consumeKey(49184)) {
                this.holding = true;
            }
        }
    }

    /**
     * True before the first page is loaded, after the last page, and after the close key.
     */
    public boolean isClosed() {
        return closed;
    }
}
