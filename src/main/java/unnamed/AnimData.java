/*
 * Plain holder for animation tables kept as parallel short and int arrays, which the map loader
 * returns per animation id.
 */
package unnamed;

public class AnimData {

    public short[] animations;
    public short[] steps;
    public short[] ops;
    public short[] regions;

    public int[] arcs;
    public int[] lines;
    public int[] rects;
    public int[] roundRects;

    public short[] tableE;
    public short[] regionStarts;
    short[] frameRanges;
    short[] bounds;

    protected AnimData() {
    }
}
