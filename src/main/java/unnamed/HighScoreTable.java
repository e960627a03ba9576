package unnamed;

/**
 *  A HighScoreTable represents a high score table data which keeps record of the player stats and
 *  their performance to be compared to other players in an offline scoreboard
 *
 */
public class HighScoreTable
{
    /**
     * Number of entries in the table.
     */
    public final byte capacity = 10;
    
    /**
     * Kept in descending order by submit, so index 0 holds the best score. Empty entries score 0.
     */
    public int[] scores;
    
    /**
     * -1 marks an empty entry; other values are save slots, matched by indexOf.
     */
    public int[] playerIds;
    
    /**
     * Per-entry player data copied from the save data; all -1 for an empty entry.
     */
    public byte[][] playerData;

    /**
     * Constructor which creates and initializes all the fields with empty entries.
     */
    public HighScoreTable()
    {
        playerIds = new int[ capacity ];

        for ( int i = 0; i < playerIds.length; i++ )
            playerIds[ i ] = -1;

        playerData = new byte[ capacity ][];

        for ( int i = 0; i < playerData.length; i++ )
            playerData[ i ] = new byte[] { -1, -1, -1, -1, -1 };

        scores = new int[ capacity ];
    }

    /**
     * Checks if an entry of the high score table holds no player data.
     *
     * @param i the entry index
     * @return true if every value of the entry's data is -1
     */
    public boolean isEmpty( int i )
    {
        for ( int m = 0; m < playerData[i].length; m++ )
            if ( playerData[ i ][ m ] != -1 )
                return false;

        return true;
    }

    /**
     * Records the current player's score in the table.
     */
    public void submit()
    {
        // A player occupies at most one entry, found by save slot.
        int i = indexOf( GameData.save.slot ); // tries to get the table index of the player
        // this player has already been through the scoreboard
        if ( i >= 0 ) 
        {
            // the player's current score is higher than their recorded best score
            if ( GameData.save.total > scores[ i ] ) 
            {
                //updates the player's score
                scores[ i ] = GameData.save.total;
                
                //updates the player's current position in the scoreboard 
                int temp;
                byte[] tempData;
                // The raised entry moves up one place per swap. A lower total never moves or
                // lowers the entry.
                for ( int m = i; m >= 0 && ( m - 1 ) >= 0; m-- )
                {
                    // Strict comparison: a tie leaves the earlier entry ahead.
                    if ( scores[ m ] > scores[ m - 1 ] )
                    {
                        // switch the current player with the entry above
                        temp = scores[ m - 1 ];
                        tempData = playerData[ m - 1 ];
                        int tempId = playerIds[ m - 1 ];

                        scores[ m - 1 ] = scores[ m ];
                        playerData[ m - 1 ] = playerData[ m ];
                        playerIds[ m - 1 ] = playerIds[ m ];

                        scores[ m ] = temp;
                        playerData[ m ] = tempData;
                        playerIds[ m ] = tempId;
                    }
                }
            }
        }
        // the player is new
        else
        {
            // the player's score is higher than zero
            if ( GameData.save.total > 0 ) 
            {
                // adds the player to the scoreboard
                for ( int m = 0; m < capacity; m++ ) 
                {
                    // Strict comparison: a new score goes below equal scores, and is not added at
                    // all when every entry scores at least as much.
                    if ( GameData.save.total > scores[ m ] )
                    {
                        // Shifting from the bottom up copies each entry before it is overwritten;
                        // the last entry drops out of the table.
                        for ( i = capacity - 1; i > m; i-- ) // moves all the next places down
                        {
                            playerIds[ i ] = playerIds[ i - 1 ];
                            playerData[ i ] = playerData[ i - 1 ];
                            scores[ i ] = scores[ i - 1 ];
                        }

                        scores[ m ] = GameData.save.total;
                        playerIds[ m ] = GameData.save.slot;
                        // This stores the same array object as the save data, so later changes to
                        // it show in this entry.
                        playerData[ m ] = GameData.save.name;

                        return;
                    }
                }
            }
        }
    }

    /**
     * Gets the position of the player in the scoreboard.
     *
     * @param id the player's id
     * @return the position of the player, or -1 if the player is not in the table
     */
    private int indexOf( int id )
    {
        for ( int i = 0; i < capacity; i++ )
            if ( id == playerIds[ i ] )
                return i;

        return -1;
    }
}
