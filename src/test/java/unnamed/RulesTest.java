/*
 * Unit checks on the game's rules, run without the game loop: the high-score table, key masks with
 * press consumption and repeat, record-store round trips of profiles and rankings, dialog markup
 * and paging, text wrapping and the level table. The tests work on shared static state in GameData
 * and InputState, so each test resets the parts it reads before use. Dialog internals are read by
 * field name through GameHarness.get. The device is started once before all tests, only for its
 * fonts and record stores.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.get;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called directly. One MicroEmulator start provides the device's
 * fonts and a fresh in-memory record store manager.
 */
public class RulesTest {

    @BeforeClass
    public static void startDevice() {
        // Only the side effects of starting are needed, so the device is stopped at once.
        GameHarness.start("memory").stop();
    }

    /**
     * Each call replaces the profile, because submit reads its slot and score from GameData.save
     * rather than from parameters.
     */
    private static void player(int slot, int total) {
        GameData.save = new SaveData();
        GameData.save.slot = slot;
        GameData.save.total = total;
        GameData.rankings.submit();
    }

    @Test
    public void rankingKeepsScoresDescendingWithOneEntryPerSlot() {
        GameData.rankings = new HighScoreTable();
        player(0, 50);
        player(1, 80);
        player(2, 50);
        player(3, 0);
        // Slot 0 stays ahead of slot 2 on the tied 50 because it was submitted first, and slot 3
        // with a score of 0 gets no entry.
        assertArrayEquals(new int[] {1, 0, 2, -1, -1, -1, -1, -1, -1, -1}, GameData.rankings.playerIds);
        player(2, 90);
        // Slot 1 submitting 10 leaves its 80 in place, so a slot keeps its best score and never
        // appears twice.
        player(1, 10);
        assertArrayEquals(new int[] {2, 1, 0, -1, -1, -1, -1, -1, -1, -1}, GameData.rankings.playerIds);
        assertArrayEquals(new int[] {90, 80, 50, 0, 0, 0, 0, 0, 0, 0}, GameData.rankings.scores);
        // Eight new slots scoring 110 to 117 make eleven entries for ten places, so the 50 drops
        // off and 90 and 80 fall to the last two places.
        for (int slot = 10; slot < 18; slot++) {
            player(slot, 100 + slot);
        }
        assertEquals(17, GameData.rankings.playerIds[0]);
        assertEquals(90, GameData.rankings.scores[8]);
        assertEquals(80, GameData.rankings.scores[9]);
    }

    /**
     * The held keys are copied into the pressed keys, so any key not cleared by InputState.reset
     * counts as newly pressed again.
     */
    private static void press(int key) {
        InputState.heldKeys |= InputState.keyToMask(key);
        InputState.pressedKeys = InputState.heldKeys;
    }

    @Test
    public void inputMasksConsumeAndRepeat() {
        InputState.reset();
        // Each sum is the OR of the masks of keys that map together, and an unmapped code such as
        // 99 gives 0.
        assertEquals(49184, InputState.keyToMask(-6) | InputState.keyToMask(-5) | InputState.keyToMask(53));
        assertEquals(1028, InputState.keyToMask(-1) | InputState.keyToMask(50));
        assertEquals(2304, InputState.keyToMask(-2) | InputState.keyToMask(56));
        assertEquals(4112, InputState.keyToMask(-3) | InputState.keyToMask(52));
        assertEquals(8256, InputState.keyToMask(-4) | InputState.keyToMask(54));
        assertEquals(65536, InputState.keyToMask(-7));
        assertEquals(0, InputState.keyToMask(99));

        press(53);
        // A mask for a key that is not down is never consumed.
        assertFalse(InputState.consumeKey(65536));
        assertTrue(InputState.consumeKey(49184));
        // Consuming clears the press, so the same mask reports false on the second call, and
        // isPressed then reports false as well.
        assertFalse(InputState.consumeKey(49184));
        assertFalse(InputState.isPressed(16416));

        press(-1);
        boolean[] reports = new boolean[8];
        for (int i = 0; i < reports.length; i++) {
            reports[i] = InputState.tryPress(1028);
        }
        // A held key reports on the first call, is silent for the next four, then repeats on every
        // call.
        assertEquals("[true, false, false, false, false, true, true, true]", java.util.Arrays.toString(reports));
        InputState.heldKeys = 0;
        assertFalse(InputState.tryPress(1028));
        // A second key in the same mask, freshly pressed, reports at once.
        press(50);
        assertTrue(InputState.tryPress(1028));
        InputState.reset();
    }

    @Test
    public void profileRecordsAndRankingsRoundTripThroughRecordStores() {
        GameData.records.removeAllElements();
        GameData.recordCount = 0;
        GameData.rankings = new HighScoreTable();
        GameData.save = new SaveData();
        GameData.save.name = new byte[] {7, 4, -1, -1, -1};
        GameData.save.level = 12;
        GameData.save.total = 345;
        GameData.save.lives = 2;
        GameData.save.items = new short[] {0, 1, 5, 3};
        GameData.save.flags[0][1] = true;
        // saveAll runs twice around the profile save, and the second run must replace the first
        // record rather than add one.
        GameData.saveAll();
        GameData.save.save();
        GameData.save.level = 13;
        GameData.saveAll();

        GameData.records.removeAllElements();
        GameData.rankings = new HighScoreTable();
        GameData.save = null;
        GameData.loadAll();
        GameData.loadSave(0);
        // Only one record survives and it shows the later level 13.
        assertEquals(1, GameData.records.size());
        RecordEntry entry = (RecordEntry) GameData.records.elementAt(0);
        assertArrayEquals(new byte[] {7, 4, -1, -1, -1}, entry.name);
        assertEquals(13, entry.level);
        assertEquals(1, GameData.recordCount);
        assertEquals(345, GameData.rankings.scores[0]);
        assertEquals(-1, GameData.rankings.playerIds[1]);
        assertEquals(13, GameData.save.level);
        assertEquals(345, GameData.save.total);
        assertEquals(2, GameData.save.lives);
        assertArrayEquals(new short[] {0, 1, 5, 3}, GameData.save.items);
        assertArrayEquals(new boolean[] {false, true}, GameData.save.flags[0]);

        GameData.removeRecord(0);
        assertEquals(0, GameData.records.size());
        // Removing a record deletes both of its stores, the one named by the index and the one
        // with the prefix.
        assertNull(GameHarness.record("0"));
        assertNull(GameHarness.record("teached0"));
    }

    private static String typeOut(TextDialog dialog) {
        // At most 200 updates are run, so a page that never finishes typing ends the loop instead
        // of hanging the test.
        for (int i = 0; i < 200 && !((Boolean) get(dialog, "textFinished")).booleanValue(); i++) {
            dialog.update();
        }
        Vector texts = (Vector) get(dialog, "textRuns");
        Vector colors = (Vector) get(dialog, "colorRuns");
        StringBuffer runs = new StringBuffer();
        for (int i = 0; i < texts.size(); i++) {
            // Colours print in hex without leading zeros, so 00ff00 shows as ff00.
            runs.append(Integer.toHexString(((Integer) colors.elementAt(i)).intValue())).append(':').append(texts.elementAt(i)).append(' ');
        }
        return runs.toString();
    }

    @Test
    public void dialogMarkupSetsColourAndSpeedAtItsPosition() {
        TextDialog dialog = new TextDialog(200, 3, (byte) 1, null, 11, 11, false);
        dialog.setPages(new String[] {"/C[ff0000]ab/T[0]cd/C[00ff00]e/Xf"});
        // The /C and /T markup is stripped from the typed characters, while /X is not treated as
        // markup and stays as text.
        assertEquals("abcde/Xf", new String((char[]) get(dialog, "chars")));
        assertEquals(1, ((Number) get(dialog, "charDelay")).intValue());
        // a colour change closes the run typed so far, starting with the empty run before the text
        assertEquals("ffffff: ff0000:abcd ff00:e/Xf ", typeOut(dialog));
        // The delay only changes to 0 once typing reaches the /T[0] mark.
        assertEquals(0, ((Number) get(dialog, "charDelay")).intValue());
    }

    /** Types the page out, confirms, and lets the page scroll away. */
    private static void pageOn(TextDialog dialog) {
        typeOut(dialog);
        press(53);
        dialog.update();
        // At most 20 updates wait for the scroll to leave the hold state.
        for (int i = 0; i < 20 && ((Number) get(dialog, "state")).intValue() == TextDialog.TEXT_HOLD; i++) {
            dialog.update();
        }
        InputState.reset();
    }

    @Test
    public void dialogStartsNewPagesAtTheFirstWithoutTheOldText() {
        InputState.reset();
        TextDialog dialog = new TextDialog(200, 3, (byte) 1, null, 11, 11, true);
        dialog.setPages(new String[] {"a"});
        pageOn(dialog);
        assertTrue(dialog.isClosed());

        dialog.setPages(new String[] {"ab\ncd"});
        // Updates run until the first run appears, so the later press lands mid-page.
        for (int i = 0; i < 20 && ((Vector) get(dialog, "textRuns")).isEmpty(); i++) {
            dialog.update();
        }
        press(-7);
        dialog.update();
        assertTrue(dialog.isClosed());

        dialog.setPages(new String[] {"x", "y"});
        // The new dialog types only x, with no runs left from the closed pages.
        assertEquals("ffffff:x ", typeOut(dialog));
        pageOn(dialog);
        assertFalse(dialog.isClosed());
        assertEquals("y", new String((char[]) get(dialog, "chars")));
    }

    @Test
    public void wrapTextBreaksBeforeTheWidthAndAtLineBreaks() {
        assertArrayEquals(new String[] {"ab", "", "cd"}, GameUtils.wrapText("ab\n\ncd", 1000));
        String text = "连连看的基本玩法两个图块间最多只能有两个拐点";
        // One pixel more than the five-character prefix's width makes that prefix the widest line
        // that still fits strictly inside.
        int width = Screen.font.stringWidth("连连看的基") + 1;
        String[] lines = GameUtils.wrapText(text, width);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], Screen.font.stringWidth(lines[i]) < width);
            joined.append(lines[i]);
        }
        assertEquals("连连看的基", lines[0]);
        // Joining the lines gives back the whole text, so wrapping drops no characters.
        assertEquals(text, joined.toString());
    }

    @Test
    public void levelTableFitsTheTileSheetAndItems() {
        for (byte level = 1; level <= 30; level++) {
            LevelConfig config = LevelConfig.forLevel(level);
            assertTrue("level " + level, config.tileId >= 8 && config.tileId <= 28);
            assertTrue("level " + level, config.timeLimit >= 5000);
            if (config.pattern != null) {
                assertEquals(2, config.pattern[0][0]);
                // Where a level has a pattern, its first row begins with 2 and its second value
                // lies in 0 to 3.
                assertTrue(config.pattern[0][1] >= 0 && config.pattern[0][1] < 4);
            }
        }
        assertEquals(8, LevelConfig.forLevel((byte) 1).tileId);
        assertEquals(12000, LevelConfig.forLevel((byte) 30).timeLimit);
        assertNull(LevelConfig.forLevel((byte) 30).pattern);
        // Level 31 is past the table and yields a tile id of 0.
        assertEquals(0, LevelConfig.forLevel((byte) 31).tileId);
        assertEquals(4, LevelConfig.timeBonus(45));
        assertEquals(2, LevelConfig.timeBonus(39));
    }
}
