/*
 * Parses one binary animation resource into an AnimData, reading every section in a fixed order.
 * The sections are a skipped header, animation pairs, steps, per-frame draw entries and per-image
 * regions, then arc, line, rect and round-rect records and a table of short pairs. Each section
 * starts with its own count, so any change to the file layout must be mirrored here read for read.
 * After the stream closes, the method builds a bounding box for each frame from its visible
 * entries and the region sizes they point at. A read failure is rethrown, and the stream is still
 * closed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapLoader {
    public static AnimData loadMap(String resourcePath) throws IOException {
        AnimData map = new AnimData();
        // The stream is opened before the try, so the finally block always has one to close.
        DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));

        short[] steps;
        short[] ops;
        short[] regions;
        short[] state;
        short[] regionStarts;
        short[] animations;
        short[] frameRanges;
        int[] arcs;
        int[] lines;
        int[] rects;
        int[] roundRects;

        try {
            // The leading short and UTF string are read only to move past them.
            dis.readShort();
            dis.readUTF();
            // The count is a signed byte, so this section can list at most 127 animations.
            byte animationCount = dis.readByte();
            // Animation i starts at i << 1, so animation 3 fills slots 6 and 7.
            animations = new short[animationCount << 1];

            for (int i = 0; i < animationCount; i++) {
                animations[i << 1] = dis.readShort();
                animations[(i << 1) + 1] = dis.readShort();
            }

            short stepCount = dis.readShort();
            // Step i fills slots 4i to 4i+3, so step 2 starts at 8.
            steps = new short[stepCount << 2];

            for (int i = 0; i < stepCount; i++) {
                steps[i << 2] = dis.readShort();
                // This field is a byte widened to short, so values above 127 in the file come back
                // negative.
                steps[(i << 2) + 1] = dis.readByte();
                steps[(i << 2) + 2] = dis.readShort();
                steps[(i << 2) + 3] = dis.readShort();
            }

            short slotCount = dis.readShort();
            // Each op takes 4 shorts, so slotCount 40 gives 10 entries. The entries of all
            // frames together must fit in slotCount.
            short totalEntries = (short) (slotCount >> 2);
            ops = new short[slotCount];
            short frameCount = dis.readShort();
            int writeIndex = 0;
            frameRanges = new short[frameCount << 1];

            for (int i = 0; i < frameCount; i++) {
                // frameRanges holds an inclusive [first, last] short index into ops for each frame.
                // With start 8 and 2 entries, last is 15; with none, last is start - 1.
                frameRanges[i << 1] = (short) writeIndex;
                short entryCount = dis.readShort();

                for (int j = 0; j < entryCount; j++) {
                    // writeIndex carries on across frames, so frame i's entries directly follow
                    // frame i-1's.
                    ops[writeIndex++] = dis.readShort();
                    ops[writeIndex++] = dis.readShort();
                    ops[writeIndex++] = dis.readShort();
                    // Slot 3 holds the flags: bit 0 set skips the entry, and bits 3 to 7 hold a
                    // image index.
                    ops[writeIndex++] = (short) dis.readByte();
                }

                frameRanges[(i << 1) + 1] = (short) (writeIndex - 1);
            }

            short regionCount = dis.readShort();
            // Also a signed byte, so at most 127 images.
            byte imageCount = dis.readByte();
            // Four shorts per region. regionCount must cover the sum of every image's frameSize,
            // or the writes below run past the array.
            regions = new short[regionCount << 2];
            int pairIndex = 0;
            int offsetSum = 0;
            regionStarts = new short[imageCount];

            for (int i = 0; i < imageCount; i++) {
                // Offsets count region entries, not shorts. Images of 3 and 2 regions give regionStarts =
                // {0, 3}.
                regionStarts[i] = (short) offsetSum;
                // frameSize counts this image's regions, each four shorts long.
                short frameSize = dis.readShort();

                for (int j = 0; j < frameSize; j++) {
                    regions[pairIndex++] = dis.readShort();
                    regions[pairIndex++] = dis.readShort();
                    regions[pairIndex++] = dis.readShort();
                    regions[pairIndex++] = dis.readShort();
                }

                offsetSum += frameSize;
                byte flag = 0;

                // collect the low flag bits of visible entries that refer to this image
                for (int j = 0; j < totalEntries; j++) {
                    int sub = ops[(j << 2) + 3];
                    if ((sub & 1) == 0) {
                        int frameIndex = (sub & 248) >> 3;
                        if (frameIndex == i) {
                            flag = (byte) (flag | (byte) (sub & 7));
                        }
                    }
                }
            }

            short arcCount = dis.readShort();
            // Five ints per item: four shorts widened, then one int. lines and rects use three.
            arcs = new int[arcCount * 5];

            for (int i = 0; i < arcCount; i++) {
                arcs[i * 5] = dis.readShort();
                arcs[i * 5 + 1] = dis.readShort();
                arcs[i * 5 + 2] = dis.readShort();
                arcs[i * 5 + 3] = dis.readShort();
                arcs[i * 5 + 4] = dis.readInt();
            }

            short lineCount = dis.readShort();
            lines = new int[lineCount * 3];

            for (int i = 0; i < lineCount; i++) {
                lines[i * 3] = dis.readShort();
                lines[i * 3 + 1] = dis.readShort();
                lines[i * 3 + 2] = dis.readInt();
            }

            short rectCount = dis.readShort();
            rects = new int[rectCount * 3];

            for (int i = 0; i < rectCount; i++) {
                rects[i * 3] = dis.readShort();
                rects[i * 3 + 1] = dis.readShort();
                rects[i * 3 + 2] = dis.readInt();
            }

            short roundRectCount = dis.readShort();
            roundRects = new int[roundRectCount * 5];

            for (int i = 0; i < roundRectCount; i++) {
                roundRects[i * 5] = dis.readShort();
                roundRects[i * 5 + 1] = dis.readShort();
                roundRects[i * 5 + 2] = dis.readShort();
                roundRects[i * 5 + 3] = dis.readShort();
                roundRects[i * 5 + 4] = dis.readInt();
            }

            short stateCount = dis.readShort();
            // Two shorts per record, later stored as map.tableE.
            state = new short[stateCount << 1];

            for (int i = 0; i < stateCount; i++) {
                state[i << 1] = dis.readShort();
                state[(i << 1) + 1] = dis.readShort();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (dis != null) {
                // Closes on success and on failure alike, after every section has been read.
                dis.close();
            }
        }

        // bounding box of the visible entries of every frame; -1 size when it has none
        int entryCount = frameRanges.length >> 1;
        short[] bounds = new short[entryCount << 2];

        for (int i = 0; i < entryCount; i++) {
            boolean first = true;
            short minX = 0;
            short minY = 0;
            short maxX = 0;
            short maxY = 0;
            short start = frameRanges[i << 1];
            short end = frameRanges[(i << 1) + 1];

            // Only a frame with no entries has end below start. If all of a frame's entries have
            // bit 0 set, it gets 0,0,0,0 instead of -1.
            if (end > start) {
                // Each entry spans four shorts, so start 8 and end 15 give (15 - 8 + 1) >> 2 = 2
                // entries.
                int rectCount = (end - start + 1) >> 2;

                for (int j = 0; j < rectCount; j++) {
                    // Offsets are relative to start, so entry j of the frame begins at ops[start +
                    // 4j].
                    int flags = ops[(j << 2) + start + 3];
                    if ((flags & 1) != 0) {
                        continue;
                    }

                    // Slot 0 indexes region entries across all images. The third and fourth shorts
                    // of a region entry serve as width and height.
                    int region = ops[(j << 2) + start];
                    short x = ops[(j << 2) + start + 1];
                    short y = ops[(j << 2) + start + 2];
                    // The region lookup is region * 4; a region of width 20 placed at x 10 gives
                    // x2 = 30.
                    short x2 = (short) (x + regions[(region << 2) + 2]);
                    short y2 = (short) (y + regions[(region << 2) + 3]);

                    // The first visible entry sets all four limits, so the zero defaults never
                    // count as a corner.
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

                bounds[i << 2] = minX;
                bounds[(i << 2) + 1] = minY;
                // Stored as a size, not a far corner: entries spanning x 5..15 and 10..30 give
                // minX 5 and width 25.
                bounds[(i << 2) + 2] = (short) (maxX - minX);
                bounds[(i << 2) + 3] = (short) (maxY - minY);
            } else {
                // x and y stay 0 here; only the size is marked -1.
                bounds[(i << 2) + 2] = -1;
                bounds[(i << 2) + 3] = -1;
            }
        }

        map.animations = animations;
        map.steps = steps;
        map.frameRanges = frameRanges;
        map.ops = ops;
        map.regions = regions;
        map.arcs = arcs;
        map.lines = lines;
        map.rects = rects;
        map.roundRects = roundRects;
        // The short-pair table is stored under tableE.
        map.tableE = state;
        map.regionStarts = regionStarts;
        map.bounds = bounds;
        return map;
    }
}
