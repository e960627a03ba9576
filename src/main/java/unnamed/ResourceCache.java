/*
 * Lazily loads images and animation data on first request and caches them in fixed static arrays
 * of 20 slots each. init must run first; before it, getImage and getAnimData return null. getImage
 * maps a group number 0–3 to one of four image arrays and a resource path prefix, loads the file
 * if the slot is empty, and returns the cached entry after that. getImageSet wraps single group-0
 * images in one-element arrays by set id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ResourceCache {

    /**
     * After init each array has 20 slots, so ids 0–19 can be cached; a slot stays null until it is
     * first requested.
     */
    public static AnimData[] animData;
    public static Image[] anuImages;
    public static Image[] commonImages;
    public static Image[] numberImages;
    public static Image[] headImages;

    /**
     * Calling init again replaces every array, which drops all cached entries.
     */
    public static void init() {
        animData = new AnimData[20];
        anuImages = new Image[20];
        commonImages = new Image[20];
        numberImages = new Image[20];
        headImages = new Image[20];
    }

    /**
     * Returns the cached image, loading it on first use. For example, group 2 with id 7 loads
     * /image/num7.png into numberImages[7]. Groups outside 0–3 return null without loading.
     */
    public static Image getImage(byte group, short id) {
        if (getImageArray(group) == null) {
            return null;
        }

        try {
            if (getImageArray(group)[id] == null) {
                switch (group) {
                    case 0:
                        getImageArray(group)[id] = ImageLoader.loadImage("/anu/anu" + id + ".png");
                        break;
                    case 1:
                        getImageArray(group)[id] = ImageLoader.loadImage("/image/common" + id + ".png");
                        break;
                    case 2:
                        getImageArray(group)[id] = ImageLoader.loadImage("/image/num" + id + ".png");
                        break;
                    case 3:
                        getImageArray(group)[id] = ImageLoader.loadImage("/image/head" + id + ".png");
                        break;
                }
                return getImageArray(group)[id];
            } else {
                return getImageArray(group)[id];
            }
        } catch (Exception e) {
            // An id outside 0–19 ends up here; the message prints the group and id for tracing.
            System.out.println("资源初始化ID下标可能越界，请检查是否初始化大小问题：GROUP:" + group + "ID:" + id);
            e.printStackTrace();
        }

        return getImageArray(group)[id];
    }

    /**
     * Loads /anu/anu<id>.anu through MapLoader on first use. If loading throws, the stack trace is
     * printed and the slot stays null, so the next call tries again.
     */
    public static AnimData getAnimData(short id) {
        if (animData == null) {
            return null;
        } else if (animData[id] == null) {
            try {
                animData[id] = MapLoader.loadMap("/anu/anu" + id + ".anu");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return animData[id];
        } else {
            return animData[id];
        }
    }
    /**
     * Maps a group to its cache array; getImage treats the null for any other group as "unknown
     * group".
     */
    private static Image[] getImageArray(byte group) {
        switch (group) {
            case 0:
                return anuImages;
            case 1:
                return commonImages;
            case 2:
                return numberImages;
            case 3:
                return headImages;
            default:
                return null;
        }
    }

    // ====== 集合常量 ======
    public static final short IMG_SET_COMMON = 0;
    public static final short IMG_SET_CHAR = 1;
    public static final short IMG_SET_TITLE = 2;
    public static final short IMG_SET_ITEM = 3;
    public static final short IMG_SET_EFFECT = 4;
    /**
     * Set ids 0–4 each yield a one-element array holding the group-0 image with the same number;
     * any other id returns null. Set ids are not image groups: IMG_SET_CHAR is 1 but loads group 0
     * id 1, /anu/anu1.png.
     */
    public static Image[] getImageSet(short setId) {
        Image[] set = null;
        switch (setId) {
            case IMG_SET_COMMON:
                set = new Image[1];
                set[0] = getImage((byte) 0, (short) 0);
                break;
            case IMG_SET_CHAR:
                set = new Image[1];
                set[0] = getImage((byte) 0, (short) 1);
                break;
            case IMG_SET_TITLE:
                set = new Image[1];
                set[0] = getImage((byte) 0, (short) 2);
                break;
            case IMG_SET_ITEM:
                set = new Image[1];
                set[0] = getImage((byte) 0, (short) 3);
                break;
            case IMG_SET_EFFECT:
                set = new Image[1];
                set[0] = getImage((byte) 0, (short) 4);
                break;
        }
        return set;
    }
}
