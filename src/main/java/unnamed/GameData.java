/*
 * Holds the game's shared static state (the current save, the ranking table and the list of saved
 * slots) and moves it to and from the record store through GameUtils.accessRecord. Its keys are
 * the slot number as text, "rank" and "storetable". Each load method reads fields in exactly the
 * order its save method writes them, so the two sides must change together. loadAll fills the slot
 * list and the rankings, and loadSave picks one slot into save. saveAll writes the slot, then
 * updates and writes the slot table, then writes the rankings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameData {
    public static SoundPlayer sound = new SoundPlayer();
    public static SaveData save;
    public static HighScoreTable rankings = new HighScoreTable();
    /**
     * Holds one RecordEntry per stored slot in memory; only saveRecords writes it to storage.
     */
    public static Vector records = new Vector();
    /**
     * Count written at the head of storetable. updateRecord raises it for each new slot and
     * nothing here lowers it, so after removals it can exceed records.size().
     */
    public static int recordCount = 0;
    public static String message = "";
    public static boolean loaded;

    public static void removeRecord(int id) {
        // Passes null data for the slot's key and for its "teached" key. The removal from records
        // below reaches storage only when saveRecords is next called.
        GameUtils.accessRecord(false, null, id + "");
        GameUtils.accessRecord(false, null, "teached" + id);
        Enumeration enumeration = records.elements();

        while (enumeration.hasMoreElements()) {
            RecordEntry state = (RecordEntry) enumeration.nextElement();
            if (state.slot == id) {
                records.removeElement(state);
                // Stops at the first match, which also avoids advancing the enumeration after the
                // Vector has shrunk.
                break;
            }
        }
    }

    public static void drawFooter(Graphics g, String left, String right, int color) {
        g.setColor(color);
        // Anchor 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, so the two labels sit in the lower
        // corners, 2 pixels in.
        g.drawString(left, 2, Screen.height - 2, 36);
        g.drawString(right, Screen.width - 2, Screen.height - 2, 40);
    }

    public static void saveAll() {
        saveSave();
        // Runs before saveRanks so the slot table holds the current level; it rewrites storetable
        // itself.
        updateRecord();
        saveRanks();
    }

    /**
     * Returns a new array, so later changes to save.name leave the table entry unchanged.
     * save.name needs at least 5 bytes.
     */
    private static byte[] copyName() {
        byte[] copy = new byte[5];

        for (int i = 0; i < copy.length; i++) {
            copy[i] = save.name[i];
        }

        return copy;
    }

    public static void loadSave(int index) {
        byte[] buffer = GameUtils.accessRecord(true, null, index + "");

        try {
            // When no bytes exist, save is not replaced, and load() below acts on whatever
            // SaveData save already holds.
            if (buffer != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
                DataInputStream input = new DataInputStream(stream);

                // Reads must mirror saveSave: int slot, one byte per name byte, byte level, int
                // total, byte lives, then one short per item.
                save = new SaveData();
                save.slot = input.readInt();
                for (int i = 0; i < save.name.length; i++) {
                    save.name[i] = input.readByte();
                }

                save.level = input.readByte();
                save.total = input.readInt();
                save.lives = input.readByte();
                for (int i = 0; i < save.items.length; i++) {
                    save.items[i] = input.readShort();
                }

                input.close();
            }

            save.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadRanks() {
        byte[] buffer = GameUtils.accessRecord(true, null, "rank");

        try {
            if (buffer != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
                DataInputStream input = new DataInputStream(stream);

                // the ranking table holds ten entries
                for (int i = 0; i < 10; i++) {
                    // Each entry is an int id, one byte per playerData byte and an int score, in
                    // the same order saveRanks writes them.
                    rankings.playerIds[i] = input.readInt();

                    for (int j = 0; j < rankings.playerData[i].length; j++) {
                        rankings.playerData[i][j] = input.readByte();
                    }

                    rankings.scores[i] = input.readInt();
                }

                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadRecords() {
        byte[] buffer = GameUtils.accessRecord(true, null, "storetable");

        try {
            if (buffer != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
                DataInputStream input = new DataInputStream(stream);
                // The layout is int recordCount, then the int entry count that bounds the loop,
                // then slot, name bytes and level for each entry.
                recordCount = input.readInt();
                int size = input.readInt();

                for (int i = 0; i < size; i++) {
                    RecordEntry state = new RecordEntry();
                    state.slot = input.readInt();

                    // The number of bytes read comes from a fresh RecordEntry's name length, which
                    // must equal the 5 bytes copyName() stores, or reads go out of step with
                    // writes.
                    for (int j = 0; j < state.name.length; j++) {
                        state.name[j] = input.readByte();
                    }

                    state.level = input.readByte();
                    // Entries are appended without clearing records, so a second load adds the
                    // stored entries again.
                    records.addElement(state);
                }

                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void saveSave() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeInt(save.slot);
            for (int i = 0; i < save.name.length; i++) {
                output.writeByte(save.name[i]);
            }

            output.writeByte(save.level);
            output.writeInt(save.total);
            output.writeByte(save.lives);
            for (int i = 0; i < save.items.length; i++) {
                output.writeShort(save.items[i]);
            }

            GameUtils.accessRecord(false, stream.toByteArray(), save.slot + "");
            // toByteArray is taken before close. DataOutputStream keeps no buffer of its own, so
            // every written byte is already in stream.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveRanks() {
        // rankings.submit() runs before the table is serialised, so any change it makes is saved.
        rankings.submit();

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);

            // the ranking table holds ten entries
            for (int i = 0; i < 10; i++) {
                output.writeInt(rankings.playerIds[i]);

                for (int j = 0; j < rankings.playerData[i].length; j++) {
                    output.writeByte(rankings.playerData[i][j]);
                }

                output.writeInt(rankings.scores[i]);
            }

            GameUtils.accessRecord(false, stream.toByteArray(), "rank");
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveRecords() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeInt(recordCount);
            // Writes the list size, not recordCount, as the loop bound that loadRecords reads
            // back.
            output.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                RecordEntry state = (RecordEntry) records.elementAt(i);
                output.writeInt(state.slot);

                for (int j = 0; j < state.name.length; j++) {
                    output.writeByte(state.name[j]);
                }

                output.writeByte(state.level);
            }

            GameUtils.accessRecord(false, stream.toByteArray(), "storetable");
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A matching entry only gets its level updated and keeps the key bytes it was created with.
     * A new entry also bumps recordCount. Both paths rewrite the table.
     */
    private static void updateRecord() {
        for (int i = 0; i < records.size(); i++) {
            RecordEntry state = (RecordEntry) records.elementAt(i);
            if (save.slot == state.slot) {
                state.level = save.level;
                saveRecords();
                return;
            }
        }

        RecordEntry newState = new RecordEntry();
        newState.slot = save.slot;
        newState.name = copyName();
        newState.level = save.level;
        records.addElement(newState);
        recordCount++;
        saveRecords();
    }

    public static void loadAll() {
        // Neither call clears state first: loadRecords appends, and loadRanks overwrites the ten
        // ranking entries in place.
        loadRecords();
        loadRanks();
    }
}
