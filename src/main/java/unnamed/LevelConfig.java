package unnamed;

/**
 * A LevelConfig class it's just an utility class that keeps information of the game stage and
 * its levels, including time limits and patterns and tile configurations.
 *
 */
public class LevelConfig
{

    /**
     * When set, a pattern is one row of three values, the first always 2 and the last always 1.
     */
    public byte[][] pattern; // null unless the level has one
    public byte tileId;
    /**
     * timeLimit is a short, so limits must stay at or below 32767.
     */
    public short timeLimit;
    public byte level;

    /**
     * Divides the value by 20 and doubles the result.
     *
     * @param value the value to convert
     */
    public static short timeBonus( int value )
    {
        // Integer division truncates before doubling: 45 gives 2 * 2 = 4, 39 gives 1 * 2 = 2, and
        // -25 gives -1 * 2 = -2, since truncation is toward zero.
        return ( short )( ( value / 20 ) * 2 );
    }

    /**
     * Produces a LevelConfig for the given level value, specifying the tile
     * id for the level, the time limit and optional pattern.
     *
     * @param level the level index to configure
     * @return a ready to use LevelConfig
     */
    public static LevelConfig forLevel( byte level )
    {
        // A level outside 1 to 30 matches no case and returns with only level set: tileId 0,
        // timeLimit 0 and no pattern.
        LevelConfig config = new LevelConfig();
        config.level = level;

        // Each case sets the tile type and time limit depending
        // on the level number.
        // Some levels include patterns.
        switch ( level )
        {
            // Time limits rise in steps: 5000 for levels 1 to 5, 7000 for 6 to 10, 9000 for 11 to
            // 15, 10000 for 16 to 20 and 12000 for 21 to 30.
            case 1:
                config.tileId = 8;
                config.timeLimit = 5000;
                break;

            case 2:
                config.tileId = 9;
                config.timeLimit = 5000;
                break;

            case 3:
                config.tileId = 10;
                config.timeLimit = 5000;
                // Each pattern is a new array, so changing one config's pattern does not affect
                // another config.
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 0;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 4:
                config.tileId = 11;
                config.timeLimit = 5000;
                break;

            case 5:
                config.tileId = 12;
                config.timeLimit = 5000;
                break;

            // Some tile ids repeat across neighbouring levels, such as 12 for levels 5 and 6; the
            // time limit or the pattern tells them apart.
            case 6:
                config.tileId = 12;
                config.timeLimit = 7000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 2;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 7:
                config.tileId = 13;
                config.timeLimit = 7000;
                break;

            case 8:
                config.tileId = 14;
                config.timeLimit = 7000;
                break;

            case 9:
                config.tileId = 15;
                config.timeLimit = 7000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 1;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 10:
                config.tileId = 16;
                config.timeLimit = 7000;
                break;

            case 11:
                config.tileId = 16;
                config.timeLimit = 9000;
                break;

            case 12:
                config.tileId = 17;
                config.timeLimit = 9000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 3;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 13:
                config.tileId = 18;
                config.timeLimit = 9000;
                break;

            case 14:
                config.tileId = 19;
                config.timeLimit = 9000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 0;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 15:
                config.tileId = 20;
                config.timeLimit = 9000;
                break;

            case 16:
                config.tileId = 20;
                config.timeLimit = 10000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 2;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 17:
                config.tileId = 21;
                config.timeLimit = 10000;
                break;

            case 18:
                config.tileId = 22;
                config.timeLimit = 10000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 3;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 19:
                config.tileId = 23;
                config.timeLimit = 10000;
                break;

            case 20:
                config.tileId = 24;
                config.timeLimit = 10000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 1;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 21:
                config.tileId = 24;
                config.timeLimit = 12000;
                break;

            case 22:
                config.tileId = 25;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 0;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 23:
                config.tileId = 26;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 2;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 24:
                config.tileId = 27;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 1;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 25:
                config.tileId = 28;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 3;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            // From level 25 on, the tile id stays 28. From 25 to 29 only the middle pattern value
            // changes, cycling 3, 0, 2, 1, 3.
            case 26:
                config.tileId = 28;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 0;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 27:
                config.tileId = 28;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 2;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 28:
                config.tileId = 28;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 1;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            case 29:
                config.tileId = 28;
                config.timeLimit = 12000;
                config.pattern = new byte[ 1 ][ 3 ];
                config.pattern[ 0 ][ 0 ] = 2;
                config.pattern[ 0 ][ 1 ] = 3;
                config.pattern[ 0 ][ 2 ] = 1;
                break;

            // Level 30 is the last case and has no pattern.
            case 30:
                config.tileId = 28;
                config.timeLimit = 12000;
                break;
        }

        // A new config is built on every call, so callers never share one instance.
        return config;
    }
}
