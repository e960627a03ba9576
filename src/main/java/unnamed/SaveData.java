/*
 * Holds one save slot's player state and stores its four groups of flags in a record named after
 * the slot. load and save stream every flag in the same order, group by group, one boolean each.
 * The record layout therefore follows the flag array lengths taken from GameTexts and
 * TutorialScene. A name made entirely of -1 bytes marks the slot as empty, and reset rebuilds the
 * grid for a level configuration.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData
{

    public int slot;
    public byte[] name = new byte[]{-1, -1, -1, -1, -1};
    public byte level = 1;
    public int total = 0;
    public byte lives;
    public short[] items;
    public byte[][] grid;
    public boolean[][] flags = new boolean[][]
    {
        new boolean[GameTexts.helpLines.length],
        new boolean[TutorialScene.cellRects.length],
        new boolean[TutorialScene.emptyShorts.length],
        new boolean[TutorialScene.extraData.length]
    };

    public SaveData()
    {
        // The slot number is taken from GameData.recordCount when the object is built, and it
        // names the flag record.
        this.slot = GameData.recordCount;
        this.items = new short[4];
        for (int i = 0; i < items.length; i++)
        {
            this.items[i] = 2;
        }
        lives = 3;
    }

    public boolean isEmpty()
    {
        int i = 0;
        while (i < name.length)
        {
            if (name[i] != -1)
            {
                return false;
            }
            i++;
        }
        return true;
    }

    public void reset(LevelConfig config)
    {
        grid = new byte[28][2];
        int i = 0;
        while (i < grid.length)
        {
            int j = 0;
            while (j < grid[i].length)
            {
                grid[i][j] = -1;
                j++;
            }
            i++;
        }
        i = 0;
        // config.tileId must not exceed 28. The first tileId rows become {0, row} and the rest
        // stay {-1, -1}.
        while (i < config.tileId)
        {
            grid[i][0] = 0;
            grid[i][1] = (byte) i;
            i++;
        }
    }

    public void load()
    {
        byte[] data = GameUtils.accessRecord(true, null, "teached" + this.slot);
        try
        {
            if (data != null)
            {
                ByteArrayInputStream bin = new ByteArrayInputStream(data);
                DataInputStream din = new DataInputStream(bin);
                // If the stored record is shorter than the flags now expect, readBoolean throws
                // EOFException, which is caught below. Flags read before that point take the
                // stored values and the rest keep theirs.
                for (int i = 0; i < this.flags.length; i++)
                {
                    for (int j = 0; j < this.flags[i].length; j++)
                    {
                        this.flags[i][j] = din.readBoolean();
                    }
                }
                din.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void save()
    {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            for (int i = 0; i < this.flags.length; i++)
            {
                for (int j = 0; j < this.flags[i].length; j++)
                {
                    dout.writeBoolean(this.flags[i][j]);
                }
            }
            // load calls accessRecord with true and no data and uses the bytes it returns; save
            // passes false with the bytes, under the same record name.
            GameUtils.accessRecord(false, bout.toByteArray(), "teached" + this.slot);
            dout.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    // always unlocked while a game scene is active
    public boolean isUnlocked(byte category, short index)
    {
        if (GameCanvas.scene instanceof TutorialScene)
        {
            return true;
        }
        else
        {
            // category picks one of the four flag groups (0 to 3), and index must be below that
            // group's length.
            return this.flags[category][index];
        }
    }
}
