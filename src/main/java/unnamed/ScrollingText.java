package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 *  A ScrollingText is a class that implements an uneditable multi-line text object that 
 *  scrolls vertically back and forth when the text does not fit into its area.
 *
 */
public class ScrollingText
{
    
    /**
     * Represents the scrolling animation states.
     */
    public byte stateUp = 0;
    /**
     * The state values are plain instance fields; state is only ever compared against them.
     */
    public byte stateDown = 1;
    
    public String[] lines;

    private int width, height;
    
    /**
     * Amount added to or subtracted from the scrolling offset on each update.
     */
    private int scrollStep = 2;

    /**
     * Pixels the text is moved up; 0 shows the first line at the top of the area.
     */
    public int scrollOffset;

    private int lineHeight;
    
    private int textColor = 0x55ccee;
    
    /**
     * Starting in stateDown at offset 0, the text first pauses at the top before it scrolls.
     */
    public byte state = stateDown;
    
    /**
     * Time that the scrolling animation will wait before scrolling to the opposite direction.
     */
    public byte pauseCounter;
    public final byte pauseLimit = 5;
    
    public boolean fitsOneLine;
    
    public ScrollingText( String text, int width, int height )
    {
        this.width = width;
        this.height = height;
        // One extra pixel of spacing between lines.
        lineHeight = Screen.font.getHeight() + 1;

        // Measured on the whole text, so when it fits, paint draws only lines[0], centered in the
        // area.
        if ( Screen.font.stringWidth( text ) <= width )
            fitsOneLine = true;
        else
            fitsOneLine = false;

        lines = GameUtils.wrapText( text, width );
    }

    /**
     * Sets a new text for the object. The text is wrapped to the specified width and 
     * stored as an array of lines. The scrolling is reset to the starting state.
     *
     * @param text  the new text to display
     */
    public void setText( String text )
    {
        // Resetting first keeps an offset from the previous text from being applied to the new
        // lines.
        reset();
        
        if( Screen.font.stringWidth( text ) <= width )
            fitsOneLine = true;
        else
            fitsOneLine = false;
        
        lines = GameUtils.wrapText( text, width );
    }

    /**
     * Renders the visible portion of the text within the defined clipping region.
     *
     * @param g the graphics context used for drawing.
     * @param x horizontal position where the text will be drawn
     * @param y vertical position where the text will be drawn
     */
    public void paint( Graphics g, int x, int y )
    {
        // Drawing is limited to the text area, so lines shifted partly out of it are cut off.
        g.setClip( x, y, width, height );
        g.setColor( textColor );
        
        // first line that is at least partly visible at the current offset
        int startLine = scrollOffset / lineHeight;

        // if the text fits in one line it is drawn centered in the area
        if ( fitsOneLine )
             g.drawString( lines[ 0 ], x + ( width / 2 ),  y + ( height  / 2 ), Graphics.BASELINE | Graphics.HCENTER );
        else
        // draws the lines from the first visible one on, one line height apart, shifted
        // by the part of the offset that falls inside the first line.
            for ( int i = 0; i < lines.length; i++ )
                // prevents reading past the last line.
                if ( i + startLine < lines.length )
                    g.drawString( lines[ i + startLine ], x, y - ( scrollOffset - startLine * lineHeight ) + i * lineHeight, Graphics.TOP | Graphics.LEFT );

        // Restores a full-screen clip, not the clip that was active before paint.
        g.setClip( 0, 0, Screen.width, Screen.height );
    }

    /**
     * Updates the scrolling animation. It switches between scrolling upward and 
     * downward states, scrolling gradually until it reaches the end of the text. 
     * The maximum value for the state change is defined by the pauseLimit constant; once it
     * reaches it it will change the state of the scrolling animation.
     */
    public void scroll()
    {
        if ( state == stateUp )
        {
            scrollOffset += scrollStep;
            
            // Overflow is the text height minus the area height. When it is not positive the text
            // fits: the offset stays 0 and the state stays stateUp.
            if ( ( lines.length  * lineHeight ) - height > 0 )
            {
                // For example, 5 lines of 13 pixels in a 40 pixel area give a largest offset of
                // 25.
                if ( scrollOffset > ( lines.length  * lineHeight ) - height ) // stops once the last lines are showing.
                {              
                    scrollOffset = ( lines.length  * lineHeight ) - height;
                    pauseCounter++;
                
                    // The counter goes up once per update while the offset is pinned, so the pause
                    // lasts pauseLimit + 1 = 6 updates. The same holds at the top.
                    if ( pauseCounter > pauseLimit ) // changes state of animation when the last lines are showing
                    {                      
                        pauseCounter = 0;
                        state = stateDown;
                    }
                }
            }
            else
                scrollOffset = 0;
            
        }
        else
        {
            scrollOffset -= scrollStep;                       
              
            if ( scrollOffset <= 0 )
            {
                scrollOffset = 0;
                pauseCounter++;
                
                if ( pauseCounter > pauseLimit ) // changes state of animation when the first lines are showing
                {
                    pauseCounter = 0;
                    state = stateUp;
                }
            }
            
        }
    }

    /**
     * Resets the scrolling offset, the state and the pause counter to their initial values.
     */
    private void reset()
    {
        scrollOffset = 0;
        state = stateDown;
        pauseCounter = 0;
    }
    
}
