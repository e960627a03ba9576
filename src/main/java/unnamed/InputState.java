package unnamed;

/**
 * A InputState represents the events or keys that the game input may get from
 * the player. It also keeps the game's lost, won and paused flags, and whether the device
 * reports pointer motion.
 *
 */
public class InputState
{

    public static boolean pointerMotion = false;
    public static boolean lost;
    public static boolean won;
    public static boolean paused;
    
    /**
     * Last pressed key
     */
    public static int lastKey;
    
    /**
     * Countdown used by tryPress to throttle the repeats of a held key.
     */
    public static byte repeatBudget = 5;
    
    /**
     * Represents the keys being held or pressed as bit masks.
     */
    public static int heldKeys = 0;
    public static int pressedKeys = 0;

    /*
     * Translates a key code into its corresponding bitmask flag used by the held keys.
     * Negative codes are device keys, 48 to 57 the digits, 42 '*' and 35 '#'.
     *
     * @param key The key code
     * @return The bitmask flag, or 0 for unmapped keys
     */
    public static int keyToMask( int key )
    {
        // Each mapped key gets its own bit so masks can be combined. Digits 48 to 57 take bits 0
        // to 9, -1 to -7 take bits 10 to 16, 42 takes bit 18, 35 bit 19, 10 bit 20 and 11 bit 21.
        // Bit 17 is unused.
        switch ( key )
        {
            case -7:
                return 65536;

            case -6:
                return 32768;

            case -5:
                return 16384;

            case -4:
                return 8192;

            case -3:
                return 4096;

            case -2:
                return 2048;

            case -1:
                return 1024;

            case 10:
                return 1048576;

            case 11:
                return 2097152;

            case 35:
                return 524288;

            case 42:
                return 262144;

            case 48:
                return 1;

            case 49:
                return 2;

            case 50:
                return 4;

            case 51:
                return 8;

            case 52:
                return 16;

            case 53:
                return 32;

            case 54:
                return 64;

            case 55:
                return 128;

            case 56:
                return 256;

            case 57:
                return 512;

            default:
                return 0;
        }
    }

    /**
     * Checks whether a specific key is currently being pressed.
     *
     * @param key The key code to check
     * @return True if the key is pressed, false otherwise
     */
    public static boolean isPressed( int key )
    {
        // key is a mask as returned by keyToMask. A pressed bit is reported once and then cleared;
        // a held bit keeps reporting true.
        if ( ( pressedKeys & key ) != 0 )
        {
            pressedKeys &= ~key;
            return true;
        }

        return ( heldKeys & key ) != 0;
    }
    
    /**
     * Checks whether a key was pressed and, if so, clears it from the pressed and held keys.
     *
     * @param key The key code to consume
     * @return True if the key was pressed, false otherwise
     */
    public static boolean consumeKey( int key )
    {
        if ( ( pressedKeys & key ) != 0 )
        {
            pressedKeys &= ~key;
            // Clearing the held bit too makes isPressed return false until the key is reported
            // held again.
            heldKeys &= ~key;
            
            return true;
        }
        
        return false;
    }

    /**
     * Reports a press of the key: true on the first press and again once the countdown
     * has run out while the key keeps being pressed or held.
     *
     * @param key The key code to check
     * @return True if the press should be handled
     */
    public static boolean tryPress( int key )
    {
        boolean result = false;
        
        if ( InputState.isPressed(key ) )
        {
            lastKey = key;
            // Starting from 5, the first call returns true and the next four return false while
            // the budget counts down to 0. After that, every call returns true.
            result = ( repeatBudget == 5 || repeatBudget <= 0 );
            
            if ( repeatBudget > 0 )
                repeatBudget--;
        }
        else if ( ( heldKeys & lastKey ) == 0)
        {
            // Only lastKey is checked. Once it is no longer held, the budget returns to 5 so the
            // next press reports at once.
            if ( repeatBudget != 5 )
                repeatBudget = 5;
        }

        return result;
    }

    /**
     * Resets all state flags and key states.
     */
    public final static void reset()
    {
        // pointerMotion, lastKey and repeatBudget are left unchanged.
        pressedKeys = heldKeys = 0;
        won = lost = paused = false;
    }
}
