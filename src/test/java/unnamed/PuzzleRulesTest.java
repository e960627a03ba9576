/*
 * Tests PuzzleScreen's rules on a bare instance, with no emulator, by setting its grid and calling
 * canConnect, markRearrange and applyPendingRearrange reflectively. board turns twelve strings
 * into the grid: '.' becomes -1 (empty), 'A' 0 and any other character 9. After a successful
 * canConnect, pathPoints holds the route from the first tile to the second with corners between,
 * so its length is 2 for a straight line, 3 for one corner and 4 for two. The shift test sets the
 * static GameData.save first so the level read during the rearrange comes from a save the test
 * controls.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.call;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.set;

import org.junit.Test;

/**
 * PuzzleScreen's linking and the tile shifts of levels 23-30.
 */
public class PuzzleRulesTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own screen.
     */
    private final PuzzleScreen screen = new PuzzleScreen();

    /** Rows of the 12 x 12 board: '.' empty, '#' another tile, 'A' the pair. */
    private void board(String[] rows) {
        byte[][] grid = new byte[12][12];
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 12; c++) {
                char ch = rows[r].charAt(c);
                // Any non-'A', non-'.' character becomes 9, a value unlike the pair's 0, so it
                // blocks routes without ever matching.
                grid[r][c] = (byte) (ch == '.' ? -1 : ch == 'A' ? 0 : 9);
            }
        }
        set(screen, "grid", grid);
    }

    private boolean links(int r1, int c1, int r2, int c2) {
        return ((Boolean) call(screen, "canConnect", new byte[] {(byte) r1, (byte) c1},
                new byte[] {(byte) r2, (byte) c2})).booleanValue();
    }

    private byte[][] route() {
        return (byte[][]) get(screen, "pathPoints");
    }

    private static final String EMPTY = "............";
    private static final String FULL = "############";

    @Test
    public void pairsLinkByRoutesOfAtMostTwoTurns() {
        board(new String[] {EMPTY, EMPTY, EMPTY, "...A..A.....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY});
        assertTrue("straight", links(3, 3, 3, 6));
        assertEquals(2, route().length);
        // A tile is never linked with itself, though its value matches.
        assertFalse("the same tile twice", links(3, 3, 3, 3));

        board(new String[] {EMPTY, EMPTY, "..A.........", EMPTY, ".....A......", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY});
        assertTrue("one corner", links(2, 2, 4, 5));
        // The corner (4,2) lies in the first tile's column and the second tile's row.
        assertArrayEquals(new byte[] {4, 2}, route()[1]);

        // the corner in the first tile's column is empty but its way is blocked
        board(new String[] {FULL, FULL, "##A...######", "#####.######", "##.##A######", FULL, FULL, FULL, FULL, FULL, FULL, FULL});
        assertTrue("one corner, the other way", links(2, 2, 4, 5));
        assertArrayEquals(new byte[] {2, 5}, route()[1]);

        board(new String[] {FULL, "##....######", "##.A#.######", "##.##A######", FULL, FULL, FULL, FULL, FULL, FULL, FULL, FULL});
        assertTrue("two corners", links(2, 3, 3, 5));
        assertEquals(4, route().length);

        // Row 1 is filled between the pair, so the route leaves the board's rows, runs along the
        // empty row 0 and comes back down.
        board(new String[] {EMPTY, ".#A####A###.", FULL, FULL, FULL, FULL, FULL, FULL, FULL, FULL, FULL, FULL});
        assertTrue("round the board's edge", links(1, 2, 1, 7));
        assertArrayEquals(new byte[] {0, 2}, route()[1]);
        assertArrayEquals(new byte[] {0, 7}, route()[2]);

        // The pair at (3,3) and (3,5) is walled in on every side, so no route exists.
        board(new String[] {FULL, FULL, FULL, "###A#A######", FULL, FULL, FULL, FULL, FULL, FULL, FULL, FULL});
        assertFalse("blocked", links(3, 3, 3, 5));
    }

    /** Where a lone tile at (3,3) and another at (8,8) end after a removal on each level. */
    @Test
    public void levelsFromTwentyThreeShiftTheTilesTowardTheirEdges() {
        // Each row lists a level, the expected cell of the tile from (3,3) and then of the tile
        // from (8,8); level 22 leaves both in place, 23 moves both to column 1, and 30 draws them
        // in to (5,5) and (6,6).
        int[][] expected = {
            {22, 3, 3, 8, 8}, {23, 3, 1, 8, 1}, {24, 10, 3, 10, 8}, {25, 3, 1, 8, 10}, {26, 1, 3, 10, 8},
            {27, 3, 1, 8, 10}, {28, 10, 3, 1, 8}, {29, 1, 1, 10, 10}, {30, 5, 5, 6, 6}};
        GameData.save = new SaveData();
        for (int i = 0; i < expected.length; i++) {
            String[] rows = {EMPTY, EMPTY, EMPTY, "...A........", EMPTY, EMPTY, EMPTY, EMPTY, "........#...", EMPTY, EMPTY, EMPTY};
            board(rows);
            GameData.save.level = (byte) expected[i][0];
            // Marks a rearrange with two zeroed two-byte positions, then applies it, so the
            // level's shift moves both tiles.
            call(screen, "markRearrange", new byte[2], new byte[2]);
            call(screen, "applyPendingRearrange");
            byte[][] grid = (byte[][]) get(screen, "grid");
            int[] e = expected[i];
            // The tile from (3,3) keeps value 0 and the one from (8,8) keeps 9 at their new cells.
            assertEquals("level " + e[0], 0, grid[e[1]][e[2]]);
            assertEquals("level " + e[0], 9, grid[e[3]][e[4]]);
        }
    }
}
