/*
 * Drives the running MIDlet through its menus with simulated keys and checks the result by reading
 * fields reflectively: sound volume and player state, the menu index, scroll positions and the
 * screenState number of the current screen. Each test either starts the game at launch or already
 * at the menu, and the @After method stops it so the next test begins fresh. openEntry moves the
 * menu cursor and confirms with FIRE, naming the screenState it must reach. sound() and
 * playerState() read the sound object held in GameData's static "sound" field, so they follow
 * whatever object is current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 1-3 and 12-17 of ../shared/JOBS.md, each through the MIDlet running in MicroEmulator.
 */
public class MenuJobsTest {

    /**
     * Stays null until a test assigns it, so stopGame checks first; a test that fails while
     * starting leaves it null.
     */
    private GameHarness game;

    @After
    public void stopGame() {
        if (game != null) {
            game.stop();
        }
    }

    private Object sound() {
        return game.stat("GameData", "sound");
    }

    /**
     * Casts the sound object's "player" field to the MMAPI Player; PREFETCHED means ready but not
     * playing, STARTED means playing.
     */
    private int playerState() {
        return ((Player) get(sound(), "player")).getState();
    }

    /**
     * Presses key the given number of times, then FIRE, waiting for screenState to equal screen;
     * e.g. openEntry(3, RIGHT, 7) steps three entries right and expects the rankings screen 7.
     */
    private void openEntry(int presses, int key, int screen) {
        for (int i = 0; i < presses; i++) {
            game.key(key);
        }
        game.key(FIRE, "screenState", screen);
    }

    @Test
    public void startAsksForSoundAndRightSoftMutes() {
        game = GameHarness.start("memory");
        assertEquals("SplashScene", game.sceneName());
        // Answering the sound prompt with the right soft key leaves the volume at 0 and the player
        // PREFETCHED rather than started.
        game.answerSound(RIGHT_SOFT);
        assertEquals(0, num(sound(), "volume"));
        assertEquals(Player.PREFETCHED, playerState());
    }

    @Test
    public void introPlaysJingleOnceThenCoverAndMenuLoads() {
        game = GameHarness.start("memory");
        game.answerSound(LEFT_SOFT);
        assertEquals(100, num(sound(), "volume"));
        // loopCount 1 means the intro jingle plays once and does not repeat.
        assertEquals(1, num(sound(), "loopCount"));
        assertEquals(Player.STARTED, playerState());
        game.waitForScene("CoverScene");
        // Waits for the cover to reach phase 3, at which point its static scrollY must be 179.
        game.waitForField("phase", 3);
        assertEquals(179, num(game.type("CoverScene"), "scrollY"));
        // Press and release are split around the scene change, so the menu comes up while FIRE is
        // still held and only then sees the release.
        game.press(FIRE);
        game.waitForScene("MenuCanvas");
        game.release(FIRE);
        game.waitForField("screenState", 0);
        // progress 100 shows the menu has finished loading.
        assertEquals(100, game.num("progress"));
    }

    @Test
    public void mainMenuSkipsSevenAndEightAndWraps() {
        game = GameHarness.toMenu();
        // From index 0, LEFT wraps to 9 and then goes to 6 and 5, so 7 and 8 are never reached;
        // two RIGHTs from 5 give 6 then 9, and one more wraps to 0.
        int[] expected = {9, 6, 5};
        for (int i = 0; i < expected.length; i++) {
            game.key(LEFT);
            assertEquals(expected[i], game.num("menuIndex"));
        }
        game.key(RIGHT);
        game.key(RIGHT);
        assertEquals(9, game.num("menuIndex"));
        game.key(RIGHT);
        assertEquals(0, game.num("menuIndex"));
    }

    @Test
    public void rankingsScrollTenRows() {
        game = GameHarness.toMenu();
        openEntry(3, RIGHT, 7);
        // Ten DOWNs on a ten-row table stop on the last row: scrollTop 5 plus cursor 4 is row 9.
        for (int i = 0; i < 10; i++) {
            game.key(DOWN);
        }
        assertEquals(4, game.num("scrollCursor"));
        assertEquals(5, game.num("scrollTop"));
        game.key(UP);
        assertEquals(3, game.num("scrollCursor"));
        // The right soft key leaves back to the main menu, screenState 0.
        game.key(RIGHT_SOFT, "screenState", 0);
    }

    @Test
    public void volumeStepsByFourAndZeroStopsTheMusic() {
        game = GameHarness.toMenu();
        openEntry(4, RIGHT, 2);
        // At 100 a RIGHT leaves the volume unchanged, and a LEFT lowers it by 4 to 96.
        game.key(RIGHT);
        assertEquals(100, num(sound(), "volume"));
        game.key(LEFT);
        assertEquals(96, num(sound(), "volume"));
        set(sound(), "volume", Integer.valueOf(4));
        game.key(LEFT);
        assertEquals(0, num(sound(), "volume"));
        assertEquals(Player.PREFETCHED, playerState());
        game.key(RIGHT);
        assertEquals(4, num(sound(), "volume"));
        assertEquals(Player.STARTED, playerState());
        game.key(RIGHT_SOFT, "screenState", 0);
    }

    /**
     * Looks up the scroller by field name on the current scene, holds DOWN for 600 ms so the
     * offset grows, then holds UP for a shorter 300 ms and only requires the offset to have fallen
     * below the down value, not back to zero.
     */
    private void scrollsDownAndUp(String page) {
        Object scroller = get(game.scene(), page);
        game.press(DOWN);
        sleep(600);
        game.release(DOWN);
        int down = num(scroller, "scrollOffset");
        assertTrue(page + " scrolls down", down > 0);
        game.press(UP);
        sleep(300);
        game.release(UP);
        assertTrue(page + " scrolls up", num(scroller, "scrollOffset") < down);
        game.key(RIGHT_SOFT, "screenState", 0);
    }

    @Test
    public void helpAndAboutScroll() {
        game = GameHarness.toMenu();
        // Five RIGHTs reach help, screen 3; back on the menu the cursor is still on help, so one
        // more RIGHT reaches about, screen 4.
        openEntry(5, RIGHT, 3);
        scrollsDownAndUp("helpPage");
        openEntry(1, RIGHT, 4);
        scrollsDownAndUp("aboutPage");
    }

    @Test
    public void moreGamesOpensTheLinkAndExits() {
        // Collects the text of every MicroEmulator message; the listener is added before the game
        // starts so the message raised by the link request is caught.
        final Vector urls = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                urls.addElement(text);
            }
        });
        game = GameHarness.toMenu();
        // Two RIGHTs reach screen 11; the right soft key first declines back to the menu, then
        // FIRE reopens it and a second FIRE accepts.
        openEntry(2, RIGHT, 11);
        game.key(RIGHT_SOFT, "screenState", 0);
        game.key(FIRE, "screenState", 11);
        game.key(FIRE);
        // Polls until some collected message contains the link address, then waits for the MIDlet
        // to exit.
        game.waitFor("the link request", new Condition() {
            public boolean holds() {
                return urls.toString().indexOf("http://promo.example/gamecms/go/jpgd") >= 0;
            }
        });
        game.waitForExit();
    }

    @Test
    public void quitAsksThenPromoRightSoftExits() {
        game = GameHarness.toMenu();
        // One LEFT from index 0 wraps to the quit entry, screen 5; the right soft key cancels,
        // FIRE asks again, the left soft key confirms to screen 12 and the right soft key there
        // exits.
        openEntry(1, LEFT, 5);
        game.key(RIGHT_SOFT, "screenState", 0);
        game.key(FIRE, "screenState", 5);
        game.key(LEFT_SOFT, "screenState", 12);
        game.key(RIGHT_SOFT);
        game.waitForExit();
    }

    @Test
    public void interruptionPausesUntilAKey() throws Exception {
        game = GameHarness.toMenu();
        // Calls pauseApp directly, as the platform does on an interruption; SoundPlayer's static
        // stopped flag becomes 1 and the player drops to PREFETCHED.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertEquals(1, num(game.type("SoundPlayer"), "stopped"));
        assertEquals(Player.PREFETCHED, playerState());
        MIDletBridge.getMIDletAccess(game.midlet).startApp();
        // After startApp the game stays paused until a key arrives, so this RIGHT only resumes it
        // and the wait is for stopped to clear.
        game.key(RIGHT);
        game.waitFor("the game to resume", new Condition() {
            public boolean holds() {
                return num(game.type("SoundPlayer"), "stopped") == 0;
            }
        });
        assertEquals(Player.STARTED, playerState());
        // the key that resumed is not also handled by the menu
        assertEquals(0, game.num("menuIndex"));
        // A second RIGHT does reach the menu and moves the index from 0 to 1.
        game.key(RIGHT);
        assertEquals(1, game.num("menuIndex"));
    }
}
