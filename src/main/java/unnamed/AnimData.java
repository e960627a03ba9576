package unnamed;

public class AnimData {

    public short[] tableA;
    public short[] tableB;
    public short[] tableC;
    public short[] tableD;

    public int[] intsA;
    public int[] intsB;
    public int[] intsC;
    public int[] intsD;

    public short[] tableE;
    public short[] tableF;
    short[] tableG;
    short[] tableH;

    /**
     * Protected, so only package code and subclasses create instances.
     */
    protected AnimData() {
    }
}
