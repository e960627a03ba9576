package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * A GameUtils contains utility functions to make easy the operation of other game objects.
 */
public class GameUtils
{

    /**
     * Random number generator.
     */
    private static Random random;

    static
    {
        // Seeded once, when the class is loaded, from the current time.
        random = new Random( System.currentTimeMillis() );
    }

    /**
     * Returns a pseudo-random non-negative 32-bit integer.
     *
     * @return random non-negative integer
     */
    public static int nextNonNegative()
    {
        // Shifting left and then unsigned right clears the sign bit, giving 0 to 2147483647; -1
        // becomes 2147483647. Unlike Math.abs, this also works for Integer.MIN_VALUE, which
        // becomes 0.
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Calculates a random value of the defined range.
     *
     * @param min minimum value
     * @param max maximum value
     * @return a random number
     */
    public static int randomInRange( int min, int max )
    {

        // The remainder of a non-negative random value divided by (max - min + 1)
        // lies in 0 to (max - min); adding min moves it into min to max.
        return nextNonNegative() % ( max - min + 1 ) + min;
    }

    /**
     * Reads the first record of a record store, or replaces the store with the given data.
     *
     * @param readMode  true to read, false to write
     * @param writeData the data to write; null only deletes the store
     * @param name      the record store name
     * @return the data read, or null when writing or when nothing could be read
     */
    public static final byte[] accessRecord( boolean readMode, byte[] writeData, String name )
    {
        byte[] data = null;

        if ( !readMode )
        {

            try
            {
                // In write mode the store is deleted first, so a write normally finds it empty and
                // goes through addRecord. A failed deletion, for example when no store exists yet,
                // is ignored; null data stops there, other data is written.
                RecordStore.deleteRecordStore( name );
            }
            catch ( Exception e )
            {
                // ignored
            }

            if ( writeData == null )
                return null;
        }

        // tells whether the store already holds a record
        boolean recordsExists;

        try
        {

            // Passing true creates the store when it is missing, so reading an absent store leaves
            // an empty store behind and returns null.
            RecordStore rsOptions = RecordStore.openRecordStore( name, true );

            if ( rsOptions.getNumRecords() == 0 )
            {
                recordsExists = false;

                if ( !readMode )
                    rsOptions.addRecord( writeData, 0, writeData.length );
            }
            else
                recordsExists = true;

            if ( recordsExists )
            {
                if ( readMode )
                {
                    // Record stores number records from 1, so id 1 is the first record added to a
                    // fresh store.
                    data = rsOptions.getRecord( 1 );
                }
                else
                {
                    // Reached only when the earlier deletion failed and the store still held
                    // records; the first record is overwritten in place.
                    rsOptions.setRecord( 1, writeData, 0, writeData.length );
                }
            }

            rsOptions.closeRecordStore();
        }
        catch ( Exception e )
        {
            // ignored
        }

        // Any record store failure is swallowed, and the caller only sees null.
        return data;
    }

    /**
     * Splits a text into lines that fit the given width, also breaking at line break characters.
     *
     * @param text  the text to split
     * @param width the maximum line width in pixels
     * @return the lines of the text
     */
    public static String[] wrapText( String text, int width )
    {
        Vector tempReader = new Vector();
        char[] chars = text.toCharArray();
        String charBuffer = null;
        int t = 0;

        for ( int i = 0; i < chars.length; i++ )
        {
            // Width of the current line including char i. Reaching width ends the line before char
            // i, so every line is narrower than width.
            if ( Screen.font.charsWidth( chars, t, ( i + 1 ) - t ) >= width )
            {
                // the line is full without the current character
                charBuffer = new String( chars, t, i - t );
                tempReader.addElement( charBuffer );
                // t moves to char i, and i-- cancels the loop's i++, so char i starts the next
                // line.
                t = i--;

                // the current character is examined again for the next line
            }
            else if ( chars[ i ] == '\n' ) // detects the line break character
            {
                // gets the line of text of the line and goes to a new one
                charBuffer = new String( chars, t, i - t );
                tempReader.addElement( charBuffer );
                // t skips the '\n', and i-- cancels the loop increment, so the next pass starts
                // after it. Line breaks never appear in the lines.
                t = ++i;
                i--;
            }
            else if ( chars.length - 1 == i )
            {
                // adds the remaining text as the last line
                charBuffer = new String( chars, t, ( i + 1 ) - t );
                tempReader.addElement( charBuffer );
            }
        }

        String[] reader = new String[ tempReader.size() ];

        for ( int i = 0; i < reader.length; i++ )
            reader[ i ] = ( String )tempReader.elementAt( i );

        return reader;
    }

    /**
     * Reads an UTF8 string from a resource file.
     *
     * @param resourceName the name of the resource file
     * @return the content of the UTF8 string contained in the file
     */
    public static String readUtfResource( String resourceName )
    {

        String fileContent = null;

        // The resource is looked up through the class of Object, so the name should be absolute
        // with a leading '/'. A relative name resolves against the package of Object.
        InputStream is = new Object().getClass().getResourceAsStream( resourceName );
        DataInputStream dis = new DataInputStream( is );

        try
        {

            // readUTF expects the two-byte length prefix written by DataOutput.writeUTF, which
            // limits the content to 65535 encoded bytes.
            fileContent = dis.readUTF();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch ( IOException e )
            {
                // ignored
            }
        }

        return fileContent;
    }

    /**
     * Renders a number in the game composed of independent number images
     *
     * @param g     graphics context used for drawing
     * @param sheet the sheet containing the digits to build the number
     * @param num   the number to be converted to digits
     * @param x     horizontal position of the number rendering
     * @param y     vertical position of the number rendering
     * @param corner corner of the drawn number to relate its position
     */
    public static void drawNumber( Graphics g, SpriteSheet sheet, int num, int x, int y, int corner )
    {
        int width = sheet.getFrameWidth();

        // converts the number to an array of digits
        String drawnNumber = String.valueOf( num );

        // num must be non-negative: each char of its decimal form becomes a frame index 0 to 9,
        // and '-' would not.
        byte[] digits = new byte[ drawnNumber.length() ];
        int length = drawnNumber.length();
        boolean even = true;

        if ( length % 2 != 0 )
            even = false;

        for ( int i = digits.length - 1; i >= 0; i-- )
            digits[ i ] = ( byte )( drawnNumber.charAt( i ) - '0' );

        // each horizontal alignment lays the digits out differently
        switch ( corner )
        {
            // Anchors other than the nine listed here draw nothing.
            case Graphics.TOP | Graphics.LEFT:
            case Graphics.BOTTOM | Graphics.LEFT:
            case Graphics.VCENTER | Graphics.LEFT:
                // digits are laid out to the right of x
                for ( int i = 0; i < digits.length; i++ )
                    sheet.drawFrame( digits[ i ], g, ( i * width ) + x, y, 0, corner );
                break;

            // For 3 digits of width 8 at x = 100, the digits are anchored by their right edges at
            // 84, 92 and 100.
            case Graphics.TOP | Graphics.RIGHT:
            case Graphics.BOTTOM | Graphics.RIGHT:
            case Graphics.VCENTER | Graphics.RIGHT:
                // digits are laid out to the left of x, starting from the last one
                for ( int i = digits.length - 1; i >= 0; i-- )
                    sheet.drawFrame( digits[ i ], g, x - ( ( length - i - 1 ) * width ), y, 0, corner );
                break;

            case Graphics.TOP | Graphics.HCENTER:
            case Graphics.BOTTOM | Graphics.HCENTER:
            case Graphics.VCENTER | Graphics.HCENTER:
                for ( int i = 0; i < digits.length; i++ )
                {
                    // With width 8 at x = 100, three digits center at 92, 100 and 108, and two
                    // digits center at 96 and 104.
                    if ( even ) // an even digit count is shifted by half a digit to stay centered
                        sheet.drawFrame( digits[ i ], g, x + ( ( i - length / 2 ) * width ) + width / 2, y, 0, corner );
                    else
                        sheet.drawFrame( digits[ i ], g, x + ( ( i - length / 2 ) * width ), y, 0, corner );
                }
                break;
        }
    }

    /**
     * Renders a number preceded by a label frame from the same sheet.
     *
     * @param labelIndex 0 selects frame 10 as label, any other value frame 11
     */
    public static void drawNumberWithLabel(Graphics g, SpriteSheet sheet, int number, int x, int y, int corner, byte labelIndex )
    {
        int charWidth = sheet.getFrameWidth();
        // Width of the digits only; the label adds one more frame width.
        short totalWidth = ( short )( String.valueOf( number ).length() * charWidth );
        int label = labelIndex == 0 ? 10 : 11;

        switch ( corner )
        {
            case Graphics.TOP | Graphics.LEFT:
            case Graphics.BOTTOM | Graphics.LEFT:
            case Graphics.VCENTER | Graphics.LEFT:
                sheet.drawFrame( label, g, x, y, 0, corner );
                // The label takes the first frame width, so the digits start one frame to its
                // right.
                drawNumber( g, sheet, number, x + charWidth, y, corner);
                break;

            case Graphics.TOP | Graphics.RIGHT:
            case Graphics.BOTTOM | Graphics.RIGHT:
            case Graphics.VCENTER | Graphics.RIGHT:
                drawNumber( g, sheet, number, x, y, corner );
                // The digits end at x, so x - totalWidth puts the label's right edge against the
                // first digit.
                sheet.drawFrame( label, g, x - totalWidth, y, 0, corner );
                break;

            case Graphics.TOP | Graphics.HCENTER:
            case Graphics.BOTTOM | Graphics.HCENTER:
            case Graphics.VCENTER | Graphics.HCENTER:
                // The digits stay centered on x and the label sits against their left side, so the
                // whole group is half a frame left of center. For 3 digits of width 8 at x = 100,
                // the label centers at 84 and the digits at 92, 100 and 108.
                sheet.drawFrame( label, g, x - (totalWidth + charWidth) / 2, y, 0, corner );
                drawNumber( g, sheet, number, x, y, corner );
                break;
        }
    }

    /**
     * Draws text with a one-pixel outline and restores the previous color afterwards, so the
     * caller's color is unchanged.
     */
    public static void drawOutlinedText( Graphics g, String text, int x, int y, int anchor, int textCol, int outlineCol )
    {
        int prevCol = g.getColor();
        
        // draws the outline by offsetting the text by one pixel in all eight directions.
        g.setColor( outlineCol );

        g.drawString( text, x + 1, y, anchor );
        g.drawString( text, x - 1, y, anchor );
        g.drawString( text, x, y + 1, anchor );
        g.drawString( text, x, y - 1, anchor );
       
        g.drawString( text, x + 1, y + 1, anchor );
        g.drawString( text, x - 1, y - 1, anchor );

        g.drawString( text, x - 1, y + 1, anchor );
        g.drawString( text, x + 1, y - 1, anchor );

        // draws the origin text over the outline.
        g.setColor( textCol );
        
        g.drawString( text, x, y, anchor );
        
        g.setColor( prevCol );
    }

    /**
     * Draws an image as a 3x3 grid: the corners are drawn once and the edges and the
     * center are tiled to fill the target size. Nothing is drawn if the target is
     * smaller than two corners in either direction.
     *
     * @param src       Image to draw
     * @param g         Graphics context for rendering the sprite
     * @param x         X coordinate for the top-left target corner
     * @param y         Y coordinate for the top-left target corner
     * @param width     Width of the scaled container
     * @param height    Height of the scaled container
     * @param cornerWidth Width of the source image's corner
     * @param cornerHeight Height of the source image's corner
     */
    public static void drawNineSlice( Image src, Graphics g, int x, int y, int width, int height, int cornerWidth, int cornerHeight )
    {

        // the target must be at least as large as two corners
        if ( width < ( cornerWidth << 1 ) || height < ( cornerHeight << 1 ) )
            return;

        // calculate sizes of the slicing areas
        int srcMiddleWidth = src.getWidth() - ( cornerWidth << 1 );
        // Both middle sizes must be positive, because the tiling loops below subtract them on
        // every step.
        int srcMiddleHeight = src.getHeight() - ( cornerHeight << 1 );

        int dstWidth, dstHeight;
        int currX, currY;

        // top-left
        g.drawRegion( src, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
        // top-right
        g.drawRegion( src, cornerWidth + srcMiddleWidth, 0, cornerWidth, cornerHeight, Sprite.TRANS_NONE, x + ( width - cornerWidth ), y, Graphics.TOP | Graphics.LEFT );
        // bottom-left
        g.drawRegion( src, 0, cornerHeight + srcMiddleHeight, cornerWidth, cornerHeight, Sprite.TRANS_NONE, x, y + ( height - cornerHeight ), Graphics.TOP | Graphics.LEFT );
        // bottom-right
        g.drawRegion( src, cornerWidth + srcMiddleWidth, cornerHeight + srcMiddleHeight, cornerWidth, cornerHeight, Sprite.TRANS_NONE, x + ( width - cornerWidth ), y + ( height - cornerHeight ), Graphics.TOP | Graphics.LEFT );

        int column = 0;

        // upper and lower middle (minus corners)
        for ( dstWidth = width; dstWidth - ( cornerWidth << 1 ) > 0; dstWidth -= srcMiddleWidth )
        {
            // Full tiles are drawn while more than one middle width remains, then one partial
            // tile. For width 50, corners of 5 and a middle of 16, the 40 pixels fill as 16, 16
            // and 8.
            if ( dstWidth - ( cornerWidth << 1 ) > srcMiddleWidth )
            {
                g.drawRegion( src, cornerWidth, 0, srcMiddleWidth, cornerHeight, Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y, Graphics.TOP | Graphics.LEFT );
                g.drawRegion( src, cornerWidth, cornerHeight + srcMiddleHeight, srcMiddleWidth, cornerHeight, Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y + height - cornerHeight, Graphics.TOP | Graphics.LEFT );
            }
            else
            {
                g.drawRegion( src, cornerWidth, 0, dstWidth - ( cornerWidth << 1 ), cornerHeight, Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y, Graphics.TOP | Graphics.LEFT );
                g.drawRegion( src, cornerWidth, cornerHeight + srcMiddleHeight, dstWidth - ( cornerWidth << 1 ), cornerHeight, Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y + height - cornerHeight, Graphics.TOP | Graphics.LEFT );
            }

            column++;
        }

        int row = 0;

        // left and right middle (minus corners)
        for ( dstHeight = height; dstHeight - ( cornerHeight << 1 ) > 0; dstHeight -= srcMiddleHeight )
        {
            if ( dstHeight - ( cornerHeight << 1 ) > srcMiddleHeight )
            {
                g.drawRegion( src, 0, cornerHeight, cornerWidth, srcMiddleHeight, Sprite.TRANS_NONE, x, y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
                g.drawRegion( src, cornerWidth + srcMiddleWidth, cornerHeight, cornerWidth, srcMiddleHeight, Sprite.TRANS_NONE, x + width - cornerWidth, y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
            }
            else
            {
                g.drawRegion( src, 0, cornerHeight, cornerWidth, dstHeight - ( cornerHeight << 1 ), Sprite.TRANS_NONE, x, y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
                g.drawRegion( src, cornerWidth + srcMiddleWidth, cornerHeight, cornerWidth, dstHeight - ( cornerHeight << 1 ), Sprite.TRANS_NONE, x + width - cornerWidth, y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
            }

            row++;
        }

        row = 0;

        // center area of the sprite (minus edges)
        for ( currY = height; currY - ( cornerHeight << 1 ) > 0; currY -= srcMiddleHeight )
        {
            // column restarts for each row, so the x offsets begin at the left edge again.
            column = 0;

            for ( currX = width; currX - ( cornerWidth << 1 ) > 0; currX -= srcMiddleWidth )
            {
                // Draws a full tile, or the tile cut to the remaining height in the last row, to
                // the remaining width in the last column, or to both in the last corner.
                if ( currX - ( cornerWidth << 1 ) > srcMiddleWidth && currY - ( cornerHeight << 1 ) > srcMiddleHeight )
                    g.drawRegion( src, cornerWidth, cornerHeight, srcMiddleWidth, srcMiddleHeight, Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
                else if ( currX - ( cornerWidth << 1 ) > srcMiddleWidth && currY - ( cornerHeight << 1 ) <= srcMiddleHeight )
                    g.drawRegion( src, cornerWidth, cornerHeight, srcMiddleWidth, currY - ( cornerHeight << 1 ), Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
                else if ( currX - ( cornerWidth << 1 ) <= srcMiddleWidth && currY - ( cornerHeight << 1 ) > srcMiddleHeight )
                    g.drawRegion( src, cornerWidth, cornerHeight, currX - ( cornerWidth << 1 ), srcMiddleHeight, Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );
                else
                    g.drawRegion( src, cornerWidth, cornerHeight, currX - ( cornerWidth << 1 ), currY - ( cornerHeight << 1 ), Sprite.TRANS_NONE, x + cornerWidth + ( column * srcMiddleWidth ), y + cornerHeight + ( row * srcMiddleHeight ), Graphics.TOP | Graphics.LEFT );

                column++;
            }

            row++;
        }
    }

}
