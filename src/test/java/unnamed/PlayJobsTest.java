/*
 * Plays level 1 of a new profile: each test starts at the menu, calls newGame(true) and stops the
 * game afterwards. The board is read and written as a 12 x 12 byte grid where -1 is an empty cell
 * and 0 or more a tile value, and the first test asserts that the outer ring is empty, leaving 10
 * x 10 playing cells. Save fields such as items, total, lives and level are read from the save
 * object and sometimes set directly to reach a case quickly, like zero time or the last life.
 * Assertions then follow the scene's state field through values such as 2 for the pause menu, 8,
 * 9, 10 and 12, the last being where the message box's first line is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 6-10 of ../shared/JOBS.md, played through the MIDlet from a new profile at level 1.
 */
public class PlayJobsTest {

    private GameHarness game;

    @Before
    public void startLevelOne() {
        game = GameHarness.toMenu();
        game.newGame(true);
    }

    @After
    public void stopGame() {
        game.stop();
    }

    /**
     * The save's item counts, which start at 2 each; the keys below use index 0 for key 55, 1 for
     * STAR, 2 for key 48 and 3 for POUND.
     */
    private short[] items() {
        return (short[]) get(game.save(), "items");
    }

    private int total() {
        return num(game.save(), "total");
    }

    private String dialogText() {
        return ((String[]) get(get(game.scene(), "messageBox"), "lines"))[0];
    }

    /** The values of the board's tiles, sorted, and the cells that hold them. */
    private String tiles() {
        // Returns "filling" as soon as any cell holds a negative value other than -1, so such a
        // board never equals a wanted string; otherwise the sorted values plus the cells in
        // row-major order, e.g. "[0, 0, 1, 1] at 1,1 1,2 2,1 2,2 ".
        byte[][] grid = game.grid();
        StringBuffer cells = new StringBuffer();
        int[] values = new int[144];
        int n = 0;
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                if (grid[r][c] >= 0) {
                    values[n++] = grid[r][c];
                    cells.append(r).append(',').append(c).append(' ');
                } else if (grid[r][c] != -1) {
                    return "filling";
                }
            }
        }
        // Entries past n are unused zeros, so only the first n values are copied and sorted.
        int[] sorted = Arrays.copyOf(values, n);
        Arrays.sort(sorted);
        return Arrays.toString(sorted) + " at " + cells;
    }

    private int tileCount() {
        int n = 0;
        byte[][] grid = game.grid();
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                n += grid[r][c] >= 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Selects the tile under the cursor, moves right the given number of columns and selects
     * again, linking it with the tile that far along the row.
     */
    private void link(int rightPresses) {
        game.key(FIRE);
        for (int i = 0; i < rightPresses; i++) {
            game.key(RIGHT);
        }
        game.key(FIRE);
    }

    @Test
    public void levelDealsPairsLinksWithinTwoTurnsAndReshufflesAStuckBoard() {
        assertEquals(100, game.num("progress"));
        byte[][] dealt = game.grid();
        // Counts per value 0-7; each count must be even so every dealt tile has a partner.
        int[] counts = new int[8];
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                boolean ring = r == 0 || c == 0 || r == 11 || c == 11;
                assertTrue(ring ? dealt[r][c] == -1 : dealt[r][c] >= 0 && dealt[r][c] < 8);
                if (!ring) {
                    counts[dealt[r][c]]++;
                }
            }
        }
        for (int v = 0; v < 8; v++) {
            assertEquals("tiles of value " + v, 0, counts[v] % 2);
        }

        // Each triple is row, column, value, so the pair of 2s sits at (6,6) and (6,8) in one row;
        // FIRE, two RIGHTs and FIRE link them.
        game.setGrid(new int[][] {{6, 6, 2}, {6, 8, 2}, {1, 1, 3}, {10, 10, 3}});
        game.key(FIRE);
        assertEquals(1, game.num("hasSelection"));
        game.key(RIGHT);
        game.key(RIGHT);
        // the pause key in the same frame freezes the timer just after the match
        game.press(FIRE);
        game.press(LEFT_SOFT);
        game.waitForField("state", 2);
        game.release(FIRE);
        game.release(LEFT_SOFT);
        assertEquals(-1, game.grid()[6][6]);
        assertEquals(-1, game.grid()[6][8]);
        // the bar rises 5 a frame toward a target 8 above where it stood
        assertEquals(3, game.num("pendingTime") - game.num("timeLeft"));
        // The right soft key resumes play (state 0), after which total reaches 3 from the match's
        // bonus.
        game.key(RIGHT_SOFT, "state", 0);
        game.waitFor("the route's bonus", new Condition() {
            public boolean holds() {
                return total() == 3;
            }
        });

        set(game.scene(), "cursorRow", Byte.valueOf((byte) 1));
        // With the cursor on the first inner row and then the last inner column, UP and RIGHT
        // leave it in place rather than entering the empty ring or wrapping.
        game.key(UP);
        assertEquals(1, game.num("cursorRow"));
        set(game.scene(), "cursorCol", Byte.valueOf((byte) 10));
        game.key(RIGHT);
        assertEquals(10, game.num("cursorCol"));

        // no pair of these links, so the board is dealt again from the same tiles
        game.setGrid(new int[][] {{1, 1, 0}, {1, 2, 1}, {2, 1, 1}, {2, 2, 0}});
        // The same four values on the same four cells with (1,1) and (2,2) now different means a 0
        // and a 1 sit next to each other, so some pair can link.
        game.waitFor("a linkable deal", new Condition() {
            public boolean holds() {
                byte[][] grid = game.grid();
                return tiles().equals("[0, 0, 1, 1] at 1,1 1,2 2,1 2,2 ") && grid[1][1] != grid[2][2];
            }
        });
    }

    @Test
    public void timeRunningOutCostsLivesThenGameOverSubmitsAndRemoves() {
        // While lives is still 3 the condition keeps zeroing timeLeft so the timer runs out at
        // once; it passes when one life has gone.
        game.waitFor("a life lost", new Condition() {
            public boolean holds() {
                if (num(game.save(), "lives") == 3) {
                    set(game.scene(), "timeLeft", Short.valueOf((short) 0));
                }
                return num(game.save(), "lives") == 2;
            }
        });
        // The time-up dialog is state 12, and timeLeft has been refilled to maxTimer for the
        // retry.
        game.waitForField("state", 12);
        assertTrue(dialogText().startsWith("时间到了"));
        assertEquals(game.num("maxTimer"), game.num("timeLeft"));
        game.key(FIRE, "state", 0);

        set(game.save(), "lives", Byte.valueOf((byte) 1));
        set(game.save(), "total", Integer.valueOf(77));
        // With one life and a total of 77, timeLeft is zeroed whenever play resumes (state 0),
        // until state 8, game over.
        game.waitFor("game over", new Condition() {
            public boolean holds() {
                if (game.num("state") == 0) {
                    set(game.scene(), "timeLeft", Short.valueOf((short) 0));
                }
                return game.num("state") == 8;
            }
        });
        // FIRE returns to the menu; by then 77 heads the rankings under player id 0 and the
        // profile, both in the records list and as record "0", is gone.
        game.key(FIRE);
        game.waitForScene("MenuCanvas");
        Object rankings = game.stat("GameData", "rankings");
        assertEquals(77, ((int[]) get(rankings, "scores"))[0]);
        assertEquals(0, ((int[]) get(rankings, "playerIds"))[0]);
        assertEquals(0, ((Vector) game.stat("GameData", "records")).size());
        assertNull(record("0"));
    }

    @Test
    public void levelClearRewardsItemsAndLoadsTheNextLevel() {
        // Calls the static forLevel(3) and installs its pattern as the scene's stageEvents, with
        // the save's level also 3, so the board plays by level 3's rules though dealt for level 1.
        Object pattern = get(call(game.type("LevelConfig"), "forLevel", Byte.valueOf((byte) 3)), "pattern");
        set(game.save(), "level", Byte.valueOf((byte) 3));
        set(game.scene(), "stageEvents", pattern);
        Object level = game.scene();
        // Only the pair of 4s remains; link(1) joins (6,6) to (6,7) and clears the board, state
        // 10.
        game.setGrid(new int[][] {{6, 6, 4}, {6, 7, 4}});
        link(1);
        game.waitForField("state", 10);
        int reward = game.num("levelReward");
        // The reward uses integer division, e.g. 310 left gives 310 / 20 * 2 = 15 * 2 = 30; total
        // is 5 after that one link.
        assertEquals(game.num("timeLeft") / 20 * 2, reward);
        assertEquals(5, total());
        game.key(FIRE);
        game.waitFor("the next level", new Condition() {
            public boolean holds() {
                return "PuzzleScreen".equals(game.sceneName()) && game.num("state") == 0;
            }
        });
        // A new PuzzleScreen replaces the old one at level 4 with the reward added; the clear
        // raised item 0 from 2 to 3.
        assertNotSame(level, game.scene());
        assertEquals(4, num(game.save(), "level"));
        assertEquals(5 + reward, total());
        assertEquals("[3, 2, 2, 2]", Arrays.toString(items()));
        // Byte 9 of record "0" holds the stored level, now 4.
        assertEquals(4, record("0")[9]);
        assertEquals(11, ((byte[]) get(game.scene(), "pairValues")).length);
    }

    @Test
    public void clearingLevelThirtyShowsTheWinImageThenSavesTheRanking() {
        set(game.save(), "level", Byte.valueOf((byte) 30));
        // At level 30 the clear still goes to state 10, FIRE moves to the win image at state 9,
        // and a further FIRE returns to the menu with 5 ranked and the profile removed.
        game.setGrid(new int[][] {{6, 6, 4}, {6, 7, 4}});
        link(1);
        game.waitForField("state", 10);
        game.key(FIRE, "state", 9);
        game.key(FIRE);
        game.waitForScene("MenuCanvas");
        Object rankings = game.stat("GameData", "rankings");
        assertEquals(5, ((int[]) get(rankings, "scores"))[0]);
        assertEquals(0, ((Vector) game.stat("GameData", "records")).size());
    }

    @Test
    public void itemsHintBombAddTimeAndReshuffleUntilNoneLeft() {
        // 48 and 55 are the MIDP key codes for the number keys 0 and 7; one hint effect appears
        // and the hint count falls from 2 to 1.
        game.key(48);
        assertEquals(1, ((Vector) get(game.scene(), "hintEffects")).size());
        assertEquals(1, items()[2]);
        // Pressing 48 again while the hint is still showing opens the message dialog (state 12)
        // instead of a second hint.
        game.key(48, "state", 12);
        assertTrue(dialogText().startsWith("提示道具已经使用"));
        game.key(FIRE, "state", 0);

        // The bomb removes one pair, so the wait needs two tiles fewer and a total above 0.
        final int tiles = tileCount();
        game.key(55);
        assertEquals(1, items()[0]);
        game.waitFor("the bomb's bonus", new Condition() {
            public boolean holds() {
                return total() > 0 && tileCount() == tiles - 2;
            }
        });

        set(game.scene(), "timeLeft", Short.valueOf((short) 100));
        game.key(STAR);
        assertEquals(1, items()[1]);
        game.waitFor("the time added", new Condition() {
            public boolean holds() {
                return game.num("timeLeft") > 300;
            }
        });

        // The snapshot clones each row so later changes to the board cannot alter it; the
        // reshuffle must keep the same values on the same cells while changing which value sits
        // where.
        final String before = tiles();
        final byte[][] layout = new byte[12][];
        for (int r = 0; r < 12; r++) {
            layout[r] = (byte[]) game.grid()[r].clone();
        }
        game.key(POUND);
        assertEquals(1, items()[3]);
        game.waitFor("the reshuffle", new Condition() {
            public boolean holds() {
                return game.num("state") == 0 && tiles().equals(before) && !Arrays.deepEquals(layout, game.grid());
            }
        });

        // With the reshuffle count set to 0, POUND opens the dialog for no items left instead.
        items()[3] = 0;
        game.key(POUND, "state", 12);
        assertTrue(dialogText().startsWith("道具已经使用完"));
        game.key(FIRE, "state", 0);
    }

    @Test
    public void pauseMenuResumesSetsVolumeShowsHelpAndAsksBeforeLeaving() {
        // The pause menu is state 2 and FIRE on its first entry resumes; the next entries, reached
        // by DOWN, give volume (4), help (3) and leave (11).
        game.key(LEFT_SOFT, "state", 2);
        game.key(FIRE, "state", 0);

        game.key(LEFT_SOFT, "state", 2);
        game.key(DOWN);
        game.key(FIRE, "state", 4);
        game.key(LEFT);
        // LEFT lowers the volume from 100 to 96, the same step as on the main menu's volume
        // screen.
        assertEquals(96, num(game.stat("GameData", "sound"), "volume"));
        game.key(RIGHT_SOFT, "state", 2);
        game.key(DOWN);
        game.key(FIRE, "state", 3);
        game.key(RIGHT_SOFT, "state", 2);
        game.key(DOWN);
        game.key(FIRE, "state", 11);
        // Backing out of the leave prompt keeps the pause cursor on that entry, so FIRE asks again
        // and the left soft key confirms the return to the menu.
        game.key(RIGHT_SOFT, "state", 2);
        game.key(FIRE, "state", 11);
        game.key(LEFT_SOFT);
        game.waitForScene("MenuCanvas");
    }
}
