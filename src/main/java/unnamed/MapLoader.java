package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapLoader {
    public static AnimData loadMap(String resourcePath) throws IOException {
        AnimData map = new AnimData();
        // A missing resource gives a null stream and fails on the first read.
        DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));

        short[] group;
        short[] link;
        short[] node;
        short[] state;
        short[] frame;
        short[] tagA;
        short[] tagB;
        int[] pairA;
        int[] pairB;
        int[] pairC;
        int[] pairD;

        try {
            // Header: a short and a UTF string, both skipped.
            dis.readShort();
            dis.readUTF();
            byte tagCount = dis.readByte();
            tagA = new short[tagCount << 1];

            for (int i = 0; i < tagCount; i++) {
                tagA[i << 1] = dis.readShort();
                tagA[(i << 1) + 1] = dis.readShort();
            }

            short stateCount = dis.readShort();
            group = new short[stateCount << 2];

            for (int i = 0; i < stateCount; i++) {
                group[i << 2] = dis.readShort();
                group[(i << 2) + 1] = dis.readByte();
                group[(i << 2) + 2] = dis.readShort();
                group[(i << 2) + 3] = dis.readShort();
            }

            short slotCount = dis.readShort();
            // Each link entry takes 4 shorts, so slotCount 40 gives 10 entries. The entries of all
            // sprites together must fit in slotCount.
            short totalEntries = (short) (slotCount >> 2);
            link = new short[slotCount];
            short spriteCount = dis.readShort();
            int writeIndex = 0;
            tagB = new short[spriteCount << 1];

            for (int i = 0; i < spriteCount; i++) {
                // tagB holds an inclusive [first, last] short index into link for each sprite.
                // With start 8 and 2 entries, last is 15; with none, last is start - 1.
                tagB[i << 1] = (short) writeIndex;
                short entryCount = dis.readShort();

                for (int j = 0; j < entryCount; j++) {
                    link[writeIndex++] = dis.readShort();
                    link[writeIndex++] = dis.readShort();
                    link[writeIndex++] = dis.readShort();
                    // Slot 3 holds the flags: bit 0 set skips the entry, and bits 3 to 7 hold a
                    // frame index.
                    link[writeIndex++] = (short) dis.readByte();
                }

                tagB[(i << 1) + 1] = (short) (writeIndex - 1);
            }

            short sizeData = dis.readShort();
            byte count = dis.readByte();
            node = new short[sizeData << 2];
            int pairIndex = 0;
            int offsetSum = 0;
            frame = new short[count];

            for (int i = 0; i < count; i++) {
                // Offsets count node entries, not shorts. Frames of 3 and 2 entries give frame =
                // {0, 3}.
                frame[i] = (short) offsetSum;
                short frameSize = dis.readShort();

                for (int j = 0; j < frameSize; j++) {
                    node[pairIndex++] = dis.readShort();
                    node[pairIndex++] = dis.readShort();
                    node[pairIndex++] = dis.readShort();
                    node[pairIndex++] = dis.readShort();
                }

                offsetSum += frameSize;
                byte flag = 0;

                // collect the low flag bits of visible entries that refer to this frame
                for (int j = 0; j < totalEntries; j++) {
                    int sub = link[(j << 2) + 3];
                    if ((sub & 1) == 0) {
                        int frameIndex = (sub & 248) >> 3;
                        if (frameIndex == i) {
                            flag = (byte) (flag | (byte) (sub & 7));
                        }
                    }
                }
            }

            short listSize = dis.readShort();
            // Five ints per item: four shorts widened, then one int. pairB and pairC use three.
            pairA = new int[listSize * 5];

            for (int i = 0; i < listSize; i++) {
                pairA[i * 5] = dis.readShort();
                pairA[i * 5 + 1] = dis.readShort();
                pairA[i * 5 + 2] = dis.readShort();
                pairA[i * 5 + 3] = dis.readShort();
                pairA[i * 5 + 4] = dis.readInt();
            }

            short timerCount = dis.readShort();
            pairB = new int[timerCount * 3];

            for (int i = 0; i < timerCount; i++) {
                pairB[i * 3] = dis.readShort();
                pairB[i * 3 + 1] = dis.readShort();
                pairB[i * 3 + 2] = dis.readInt();
            }

            short total = dis.readShort();
            pairC = new int[total * 3];

            for (int i = 0; i < total; i++) {
                pairC[i * 3] = dis.readShort();
                pairC[i * 3 + 1] = dis.readShort();
                pairC[i * 3 + 2] = dis.readInt();
            }

            short override = dis.readShort();
            pairD = new int[override * 5];

            for (int i = 0; i < override; i++) {
                pairD[i * 5] = dis.readShort();
                pairD[i * 5 + 1] = dis.readShort();
                pairD[i * 5 + 2] = dis.readShort();
                pairD[i * 5 + 3] = dis.readShort();
                pairD[i * 5 + 4] = dis.readInt();
            }

            short count10 = dis.readShort();
            state = new short[count10 << 1];

            for (int i = 0; i < count10; i++) {
                state[i << 1] = dis.readShort();
                state[(i << 1) + 1] = dis.readShort();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (dis != null) {
                dis.close();
            }
        }

        // bounding box of the visible entries of every sprite; -1 size when it has none
        int entryCount = tagB.length >> 1;
        short[] osdRect = new short[entryCount << 2];

        for (int i = 0; i < entryCount; i++) {
            boolean first = true;
            short minX = 0;
            short minY = 0;
            short maxX = 0;
            short maxY = 0;
            short start = tagB[i << 1];
            short end = tagB[(i << 1) + 1];

            // Only a sprite with no entries has end below start. If all of a sprite's entries have
            // bit 0 set, it gets 0,0,0,0 instead of -1.
            if (end > start) {
                int rectCount = (end - start + 1) >> 2;

                for (int j = 0; j < rectCount; j++) {
                    int flags = link[(j << 2) + start + 3];
                    if ((flags & 1) != 0) {
                        continue;
                    }

                    // Slot 0 indexes node entries across all frames. The third and fourth shorts
                    // of a node entry serve as width and height.
                    int sprite = link[(j << 2) + start];
                    short x = link[(j << 2) + start + 1];
                    short y = link[(j << 2) + start + 2];
                    short x2 = (short) (x + node[(sprite << 2) + 2]);
                    short y2 = (short) (y + node[(sprite << 2) + 3]);

                    if (first) {
                        first = false;
                        minX = x;
                        minY = y;
                        maxX = x2;
                        maxY = y2;
                    } else {
                        if (x < minX) {
                            minX = x;
                        }

                        if (y < minY) {
                            minY = y;
                        }

                        if (x2 > maxX) {
                            maxX = x2;
                        }

                        if (y2 > maxY) {
                            maxY = y2;
                        }
                    }
                }

                osdRect[i << 2] = minX;
                osdRect[(i << 2) + 1] = minY;
                osdRect[(i << 2) + 2] = (short) (maxX - minX);
                osdRect[(i << 2) + 3] = (short) (maxY - minY);
            } else {
                osdRect[(i << 2) + 2] = -1;
                osdRect[(i << 2) + 3] = -1;
            }
        }

        // Which table goes into which AnimData field must stay as is; readers use the field names.
        map.tableA = tagA;
        map.tableB = group;
        map.tableG = tagB;
        map.tableC = link;
        map.tableD = node;
        map.intsA = pairA;
        map.intsB = pairB;
        map.intsC = pairC;
        map.intsD = pairD;
        map.tableE = state;
        map.tableF = frame;
        map.tableH = osdRect;
        return map;
    }
}
