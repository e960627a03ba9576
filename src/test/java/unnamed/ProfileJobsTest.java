/*
 * Covers naming a new profile, the tutorial that follows, the records list that loads and deletes
 * profiles, and persistence across a restart. Tests read GameData's static "save", "records" and
 * "rankings" fields and the records named "0", "1", "storetable", "rank" and "teached0".
 * saveProfile writes extra profiles through the game's own saveAll and save calls, so they look
 * like profiles the game made itself. The restart test uses "file" storage and first deletes
 * "suite-" folders under the MicroEmulator config path, while the other tests start from toMenu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static unnamed.GameHarness.*;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.Config;

/**
 * Jobs 4, 5, 11 and 18 of ../shared/JOBS.md: profiles, the tutorial, records and persistence.
 */
public class ProfileJobsTest {

    private GameHarness game;

    @After
    public void stopGame() {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Name bytes of the current save; an unused position holds -1, as the assertions after
     * deleting show.
     */
    private byte[] name() {
        return (byte[]) get(game.save(), "name");
    }

    private String message() {
        String[] lines = (String[]) get(get(game.scene(), "messageBox"), "lines");
        return lines[0];
    }

    @Test
    public void newGameNamesAProfileAndStartsLevelOne() {
        game = GameHarness.toMenu();
        // FIRE on index 0 opens the naming screen 6; the right soft key backs out and FIRE reopens
        // it, and the save is kept to show a fresh one follows the empty-name dialog.
        game.key(FIRE, "screenState", 6);
        game.key(RIGHT_SOFT, "screenState", 0);
        game.key(FIRE, "screenState", 6);
        Object emptySave = game.save();
        // Accepting an empty name opens screen 8 with a message; FIRE returns to 6 with a
        // different save object.
        game.key(LEFT_SOFT, "screenState", 8);
        assertEquals("名称为空！", message());
        game.key(FIRE, "screenState", 6);
        assertNotSame(emptySave, game.save());

        // RIGHT then DOWN from key 0 gives 1 then 8, so the keys lie in rows of seven; two FIREs
        // enter key 8 twice.
        game.key(RIGHT);
        game.key(DOWN);
        assertEquals(8, game.num("keyIndex"));
        game.key(FIRE);
        game.key(FIRE);
        assertEquals(8, name()[1]);
        game.key(UP);
        game.key(LEFT);
        game.key(LEFT);
        // UP from 8 gives 1, LEFT gives 0 and a second LEFT wraps to 26, the last key; two FIREs
        // on it remove both letters, leaving length 0 and -1 in the cleared slot.
        assertEquals(26, game.num("keyIndex"));
        game.key(FIRE);
        game.key(FIRE);
        assertEquals(0, game.num("nameLength"));
        assertEquals(-1, name()[1]);
        // RIGHT from 26 wraps to key 0, and FIRE enters it as the first letter.
        game.key(RIGHT);
        game.key(FIRE);
        assertEquals(0, name()[0]);

        // Accepting the name starts level 1 in the tutorial with one profile listed and all three
        // records written.
        game.key(LEFT_SOFT);
        game.waitForScene("TutorialScene");
        assertEquals(1, num(game.save(), "level"));
        assertEquals(1, ((Vector) game.stat("GameData", "records")).size());
        assertNotNull(record("0"));
        assertNotNull(record("storetable"));
        assertNotNull(record("rank"));
    }

    /** Confirms through the tutorial pages until the scene leaves the TutorialScene showing item. */
    private void readTutorial(final int item) {
        // Waits for the tutorial to show the given page, then presses FIRE on each poll until the
        // current scene is a different object; comparing by identity lets a new TutorialScene for
        // the next page count as leaving.
        game.waitFor("tutorial page " + item, new Condition() {
            public boolean holds() {
                return "TutorialScene".equals(game.sceneName()) && game.num("itemIndex") == item;
            }
        });
        final Object scene = game.scene();
        game.waitFor("the end of tutorial page " + item, new Condition() {
            public boolean holds() {
                if (game.scene() == scene) {
                    game.key(FIRE);
                    return false;
                }
                return true;
            }
        });
    }

    @Test
    public void tutorialShowsBothPagesOnceAndStoresThem() {
        game = GameHarness.toMenu();
        game.newGame(false);
        readTutorial(0);
        // teached0 keeps one byte per page, set once that page has been read: {1, 0} after page 0,
        // {1, 1} after page 1.
        assertArrayEquals(new byte[] {1, 0}, record("teached0"));
        readTutorial(1);
        assertArrayEquals(new byte[] {1, 1}, record("teached0"));
        game.waitForScene("PuzzleScreen");
        game.waitForField("state", 0);
        // After a second of play the scene is still PuzzleScreen, so the tutorial does not come
        // back.
        sleep(1000);
        assertEquals("PuzzleScreen", game.sceneName());
    }

    /** A profile that has seen the tutorial, written by the game's own save calls. */
    private void saveProfile(int letter, int level) {
        // Builds a save whose name starts with the given letter, at the given level, with every
        // flag in row 0 set, makes it GameData's current save, then calls saveAll and the save's
        // own save.
        Object save = newInstance(game.type("SaveData"));
        ((byte[]) get(save, "name"))[0] = (byte) letter;
        set(save, "level", Byte.valueOf((byte) level));
        java.util.Arrays.fill(((boolean[][]) get(save, "flags"))[0], true);
        set(game.type("GameData"), "save", save);
        call(game.type("GameData"), "saveAll");
        call(save, "save");
    }

    /**
     * Class.newInstance needs a no-argument constructor; any failure becomes an AssertionError
     * that fails the test.
     */
    private static Object newInstance(Class type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Vector records() {
        return (Vector) game.stat("GameData", "records");
    }

    @Test
    public void recordsListLoadsAndDeletesProfiles() {
        game = GameHarness.toMenu();
        // RIGHT reaches the records entry; with no profiles FIRE shows dialog 9 with a message,
        // and FIRE returns to the menu.
        game.key(RIGHT);
        game.key(FIRE, "screenState", 9);
        assertEquals("当前没有记录！", message());
        game.key(FIRE, "screenState", 0);

        // Two profiles at levels 5 and 7; in the list (screen 1) DOWN selects the second row, FIRE
        // opens its options (subState 1) and the second option deletes it, leaving only the
        // level-5 profile and no record "1".
        saveProfile(3, 5);
        saveProfile(4, 7);
        game.key(FIRE, "screenState", 1);
        game.key(DOWN);
        assertEquals(1, game.num("rowOffset"));
        game.key(FIRE, "subState", 1);
        game.key(DOWN);
        game.key(FIRE, "subState", 0);
        assertEquals(1, records().size());
        assertNull(record("1"));
        assertEquals(5, num(records().elementAt(0), "level"));

        // FIRE on the remaining row and again on the first option loads it into slot 0 at level 5;
        // play is then left through the pause menu's fourth entry, three DOWNs from the top.
        game.key(FIRE, "subState", 1);
        game.key(FIRE);
        game.waitForScene("PuzzleScreen");
        assertEquals(0, num(game.save(), "slot"));
        assertEquals(5, num(game.save(), "level"));
        game.waitForField("state", 0);
        game.key(LEFT_SOFT, "state", 2);
        for (int i = 0; i < 3; i++) {
            game.key(DOWN);
        }
        game.key(FIRE, "state", 11);
        game.key(LEFT_SOFT);
        game.waitForScene("MenuCanvas");
        game.waitForField("screenState", 0);

        // Deleting the last profile empties the list and closes it to dialog 9, removing record
        // "0".
        game.key(RIGHT);
        game.key(FIRE, "screenState", 1);
        game.key(FIRE, "subState", 1);
        game.key(DOWN);
        game.key(FIRE, "screenState", 9);
        assertEquals(0, records().size());
        assertNull(record("0"));
    }

    /**
     * Deletes depth first; listFiles gives null for a plain file, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    @Test
    public void profilesRankingsAndTutorialFlagsSurviveARestart() {
        // Clears "suite-" folders under the config path so stores left by earlier runs do not
        // carry over into the first start.
        File[] old = Config.getConfigPath().listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            if (old[i].getName().startsWith("suite-")) {
                deleteTree(old[i]);
            }
        }
        // First run on "file" storage: sound off, a new profile, tutorial page 0 read, then 30
        // written to the rankings through saveRanks before stopping.
        game = GameHarness.start("file");
        game.answerSound(RIGHT_SOFT);
        game.introToMenu();
        game.newGame(false);
        readTutorial(0);
        game.waitForScene("TutorialScene");
        set(game.save(), "total", Integer.valueOf(30));
        call(game.type("GameData"), "saveRanks");
        game.stop();

        // The second run on the same storage must find one profile whose name starts with letter 0
        // and a ranking of 30 for player 0.
        game = GameHarness.start("file");
        game.answerSound(RIGHT_SOFT);
        game.introToMenu();
        assertEquals(1, records().size());
        assertEquals(0, ((byte[]) get(records().elementAt(0), "name"))[0]);
        Object rankings = game.stat("GameData", "rankings");
        assertEquals(30, ((int[]) get(rankings, "scores"))[0]);
        assertEquals(0, ((int[]) get(rankings, "playerIds"))[0]);

        // Loading that profile reopens the tutorial at page 1, since page 0 was stored as read.
        game.key(RIGHT);
        game.key(FIRE, "screenState", 1);
        game.key(FIRE, "subState", 1);
        game.key(FIRE);
        game.waitForScene("TutorialScene");
        assertEquals(1, game.num("itemIndex"));
    }
}
