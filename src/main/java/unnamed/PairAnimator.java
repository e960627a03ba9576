package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A PairAnimator draws and animates two blocks at their grid positions. It also keeps track of
 * the animation frame and checks whether the map still holds its tile at both cells.
 */
public class PairAnimator
{

    /**
     * Set once either cell of the map no longer holds the tile of this pair.
     */
    private boolean collided;

    /**
     * Screen position of the grid origin the blocks are drawn relative to.
     */
    private short originX, originY;
    
    /**
     * The sequence of frames to represent the animation.
     */
    private byte[] frameSequence = { 0, 1, 2, 1 };

    /**
     * Represents how long each frame will stay on the screen while animating it.
     */
    private byte[] frameDurations = { 2, 2, 2, 2 };

    /**
     * The sprite resource for this animation.
     */
    private SpriteSheet sprite;

    /**
     * Current frame and ticks for animation.
     */
    private byte frameTicks, frameIndex;

    /**
     * The positions of the two blocks in the grid as { row, column }.
     */
    private byte[] headCell, tailCell;

    /**
     * The map of the game so we can check for collisions against it.
     */
    private byte[][] map;

    /**
     * The tile value the map is expected to hold at both cells.
     */
    private byte tile;

    /**
     * Creates a new pair of blocks ready to be drawn, animated and rendered on the screen.
     *
     * @param map    the game map to check for collisions
     * @param head   position of the first block of the pair in the grid
     * @param tail   position of the second block of the pair in the grid
     * @param tile   the tile value expected at both cells
     * @param x      horizontal position of the grid origin
     * @param y      vertical position of the grid origin
     */
    public PairAnimator( byte[][] map, byte[] head, byte[] tail, byte tile, short x, short y )
    {
        this.map = map;
        this.headCell = head;
        this.tailCell = tail;
        this.tile = tile;
        this.originX = x;
        this.originY = y;
        // frameSequence uses frames 0 to 2, so the sheet loaded here has to provide at least three
        // frames.
        this.sprite = new SpriteSheet( ResourceCache.getImage( ( byte ) 1, ( short ) 3 ), ( byte ) 3, ( byte ) 1, 0, 0 );
    }

    /**
     * Draws the animated blocks on the right grid position.
     *
     * @param g the graphics context for rendering the object
     */
    public void draw( Graphics g )
    {
        // Cells are { row, column }: the column gives x and the row gives y, at 20 pixels per
        // cell, and each block is centered on that point. For example, column 3, row 2 with the
        // origin at (10, 40) draws at (70, 80).
        sprite.drawFrame( frameSequence[ frameIndex ], g, originX + headCell[ 1 ] * 20, originY + headCell[ 0 ] * 20, 0, Graphics.HCENTER | Graphics.VCENTER );
        sprite.drawFrame( frameSequence[ frameIndex ], g, originX + tailCell[ 1 ] * 20, originY + tailCell[ 0]  * 20, 0, Graphics.HCENTER | Graphics.VCENTER );
    }

    /**
     * Updates and animates the blocks. It also checks whether the map still holds the tile
     * at both cells of the pair.
     */
    public void update()
    {
        // animates the blocks
        advanceFrame();
        
        // if the map no longer holds the tile at either cell, it will set collided to true.
        if ( map[ headCell[ 0 ] ][ headCell[ 1 ] ] != tile )
           collided = true;        
        // Both cells are checked on every update, and nothing in this class clears collided again,
        // so one mismatch is permanent.
        if ( map[ tailCell[ 0 ] ][ tailCell[ 1 ] ] != tile )
           collided = true;
    }

    /**
     * Moves to the next frame to draw and animate each of the blocks.
     */
    private void advanceFrame()
    {
        frameTicks++;
        
        // The test is > rather than >=, so a frame stays for its duration plus one tick. With
        // durations of 2, each frame shows for 3 ticks and the four-frame cycle takes 12 updates.
        if ( frameTicks > frameDurations[ frameIndex ] )
        {
            frameTicks = 0;
            frameIndex++;

            // The wrap uses the length of frameDurations while draw indexes frameSequence, so both
            // arrays must keep the same length.
            if ( frameIndex >= frameDurations.length )
                frameIndex = 0;
        }
    }

    /**
     * Tells if a pair of blocks has collided or not.
     * 
     * @return if a pair of blocks has collided
     */
    public boolean getCollided()
    {
        return collided;
    }
}
