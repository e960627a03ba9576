/*
 * Static text tables for item help, tutorial pages and the exit screen, all held as Chinese string
 * constants.
 */
package unnamed;

public class GameTexts {
    /**
     * One entry per item, four in all; each ends with a price label and a colon.
     */
    public static final String[] itemDescriptions = {
            "炸弹道具：随机选出一组相同的图块消除。\n道具单价为：",
            "加时道具：增加一定时长的游戏时间。\n道具单价为：",
            "提示道具：提示游戏中可以消除的一组图块。\n道具单价为：",
            "重置道具：将游戏中所有图块重新排列。\n道具单价为："
    };

    /**
     * Two pages indexed by TutorialScene.setItem, so only 0 and 1 are valid. Every line carries the
     * same /C[...] prefix.
     */
    public static final String[][] helpLines = {
            {"/C[88ff99]连连看的基本玩法：", "/C[88ff99]两个图块间最多只能有两个拐点，图块才可以消除。"},
            {
                    "/C[88ff99]游戏下方是几种道具的功能：",
                    "/C[88ff99]炸弹道具：随机选出一组相同的图块消除。",
                    "/C[88ff99]加时道具：增加一定时长的游戏时间。",
                    "/C[88ff99]提示道具：提示游戏中可以消除的一组图块。",
                    "/C[88ff99]重置道具：将游戏中所有图块重新排列。",
                    "/C[88ff99]游戏中随时可以通过菜单选项查看游戏帮助。"
            }
    };

    /**
     * Shared zero-length array of lines.
     */
    public static final String[] emptyList = new String[0];
    /**
     * Three short promotional display lines.
     */
    public static final String[] promoLinks = {
            "更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"
    };
    /**
     * Exit confirmation text split over three lines.
     */
    public static final String[] exitPrompt = {
            "你确定要", "访问游戏频道", "并退出游戏么？"
    };
}
