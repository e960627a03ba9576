/*
 * Loads an image resource into an Image, accepting files stored without the PNG signature and end
 * chunk. loadImage reads the whole stream and asks isMissingHeader whether the bytes start with
 * PNG_SIGNATURE. If they do not, it puts the signature in front and PNG_END behind before
 * decoding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {

    // Resources may be stored without the PNG signature and IEND chunk; they are restored on load.
    private static final byte[] PNG_SIGNATURE = {
        -119,
        80,
        78,
        71,
        13,
        10,
        26,
        10
    };
    private static final byte[] PNG_END = {
        0,
        0,
        0,
        0,
        73,
        69,
        78,
        68,
        -82,
        66,
        96,
        -126
    };

    public static Image loadImage(String path) {
        Image image = null;

        try {
            // Any failure, including a missing resource, is caught below, so the method returns
            // null instead of throwing.
            DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(path));
            // The buffer is sized by available(), so the whole file is expected to be readable in
            // one call.
            byte[] content = new byte[dis.available()];
            int length = content.length;
            dis.read(content, 0, length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (isMissingHeader(content, PNG_SIGNATURE)) {
                baos.write(PNG_SIGNATURE);
                baos.write(content);
                baos.write(PNG_END);
            } else {
                baos.write(content);
            }

            baos.flush();
            content = baos.toByteArray();
            image = Image.createImage(content, 0, content.length);
            dis.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Data shorter than the header counts as missing it, which also keeps the loop below inside
     * the array.
     */
    private static boolean isMissingHeader(byte[] imageData, byte[] header) {
        if (imageData.length < header.length) {
            return true;
        }

        for (int i = 0; i < header.length; i++) {
            if (header[i] != imageData[i]) {
                return true;
            }
        }

        return false;
    }
}
