/*
 * Runs the game's front end as one scene driven by a byte state machine: loading, main menu,
 * saved-record list with an action popup, volume, scrolling help and about pages, name entry,
 * rankings, message and yes/no overlays, and exit prompts. screenState picks both the draw routine
 * in render and the input routine in update, so each state number appears in both switches and as
 * a setScreen target. setScreen also resets the cursor, scroll position or message text for the
 * states that keep one. While screenState is -1, each update runs one step of loadResources, and
 * only the last step enters the main menu, so every asset exists before any other state runs.
 * Overlay states draw an underlying screen and then messageBox; returnState tells state 8 which
 * screen to draw beneath it and where to go next.
 */
package unnamed;

import selvatro.game.ClientMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主菜单场景类
 * 处理游戏主菜单的所有界面显示和用户交互逻辑
 * 包括：主菜单、记录、音量、帮助、关于、排行榜、名字输入等
 */
public class MenuCanvas extends Scene {
    
    //==============================================================================
    // 常量定义
    //==============================================================================
    
    /** 常量 0 */
    private final byte noneValue = 0;
    /** 常量 1 */
    private final byte okValue = 1;
    
    //==============================================================================
    // 状态变量
    //==============================================================================
    
    /** 子状态：用于记录界面 */
    private byte subState;
    /** 当前屏幕状态 */
    private byte screenState = -1;
    /** 返回状态：用于从确认对话框返回 */
    private byte returnState;
    
    /** 主菜单索引 */
    private byte menuIndex;
    /** 封面图片数组 */
    private Image[] coverImages;
    /** 主菜单精灵表 */
    private SpriteSheet mainMenu;
    /** 侧边箭头精灵表 */
    private SpriteSheet sideArrows;
    
    /** 侧边箭头的动画偏移量 */
    private byte[] scrollOffsets = {0, -1, 0, 1};
    /** 当前动画帧 */
    private byte animFrame;
    /** tick计数器 */
    private byte tickCounter;
    
    /** 字符精灵表 */
    private SpriteSheet characterSprites;
    /** 背景图片 */
    private Image background;
    /** 名字输入框背景 */
    private Image slotFrame;
    /** 单元格图片 */
    private Image cellImage;
    /** 光标精灵 */
    private Piece cursor;
    /** 进度条背景 */
    private Image progressBg;
    /** 进度条填充 */
    private Image progressFill;
    
    /** 帮助页面滚动文本 */
    private TextScroller helpPage;
    /** 关于页面滚动文本 */
    private TextScroller aboutPage;
    /** 退出对话框 */
    private ScrollingText quitDialog;
    
    /** 名字输入：当前字符索引 */
    private byte keyIndex;
    /** 名字输入：名字长度 */
    private byte nameLength;
    
    /** 字符网格行长度 */
    private final byte rowLength = 7;
    /** 字符网格总数 */
    private final byte keyCount = 27;
    /** 可见行数 */
    private final byte visibleRows = 5;
    /** 页面大小 */
    private byte pageSize = 5;
    
    /** 记录列表：光标行 */
    private int rowOffset;
    /** 记录列表：顶部位置 */
    private int pageOffset;
    
    /** 记录列表：光标上是否按下 */
    private boolean cursorUpHeld;
    /** 记录列表：光标下是否按下 */
    private boolean cursorDownHeld;
    
    /** 选定索引 */
    private byte selectedIndex;
    
    /** 界面框架图片 */
    private Image frameOverlay;
    /** 名字字符精灵表 */
    private SpriteSheet nameSprites;
    /** 标题精灵表 */
    private SpriteSheet titleSprites;
    /** 列表标题精灵表 */
    private SpriteSheet headerSprites;
    /** 上下箭头精灵表 */
    private SpriteSheet arrowSprites;
    /** 列表光标图片 */
    private Image arrowImage;
    /** 左侧数字精灵表 */
    private SpriteSheet leftDigits;
    /** 右侧数字精灵表 */
    private SpriteSheet rightDigits;
    
    /** 列表容量 */
    private final byte listCapacity = 5;
    /** 列表光标位置 */
    private byte scrollCursor;
    /** 列表顶部位置 */
    private byte scrollTop;
    
    /** 选项菜单精灵表 */
    private SpriteSheet optionMenu;
    /** 选项文字精灵表 */
    private SpriteSheet optionLabels;
    /** 排行榜：光标上是否按下 */
    private boolean rankingUpHeld;
    /** 排行榜：光标下是否按下 */
    private boolean rankingDownHeld;
    
    /** 是按钮精灵表 */
    private SpriteSheet yesButton;
    /** 否按钮精灵表 */
    private SpriteSheet noButton;
    /** 确认选项：确认索引 */
    private byte confirmIndex;
    
    /** 文本框实例 */
    private TextBox messageBox;
    
    /** 游戏URL */
    private String gameUrl = "http://promo.example/gamecms/go/jpgd";
    /** Logo图片 */
    private Image logoImage;
    
    //==============================================================================
    // 渲染方法
    //==============================================================================
    
    /**
     * 渲染游戏画面
     * 根据屏幕状态调用相应的渲染方法
     * 
     * @param g Graphics对象，用于绘制图形
     */
    public void render(Graphics g) {
        // Colour 0 clears the whole screen to black every frame before the state's drawing, so no
        // state has to erase what the previous state left behind.
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        
        // Each case number here must match its case in update and the values passed to setScreen.
        // -1 is the loading screen, drawn while loadResources runs. A value with no case draws
        // only the black fill.
        switch (screenState) {
            case -1:
                drawLoading(g);
                break;
            case 0:
                drawMainMenu(g);
                break;
            case 1:
                drawRecords(g);
                break;
            case 2:
                drawVolume(g);
                break;
            case 3:
                drawHelpScreen(g);
                break;
            case 4:
                drawAboutPage(g);
                break;
            case 5:
                drawQuit(g);
                break;
            case 6:
                drawNameEntry(g);
                break;
            case 7:
                drawRankings(g);
                break;
            case 8:
                drawConfirmOverlay(g);
                break;
            case 9:
                drawFirstRunOverlay(g);
                break;
            case 10:
                drawConfirmChoice(g);
                break;
            case 11:
                drawChannelPrompt(g);
                break;
            case 12:
                drawOpenUrl(g);
                break;
            case 13:
                drawYesNoOverlay(g);
        }
    }
    
    //==============================================================================
    // 更新方法
    //==============================================================================
    
    /**
     * 更新游戏逻辑
     * 根据屏幕状态调用相应的更新方法
     */
    public void update() {
        // Mirrors render case for case: the same screenState chooses the input handler, so adding
        // a state means adding it to both switches. During -1, each call advances loading by one
        // step instead of reading input.
        switch (screenState) {
            case -1:
                loadResources();
                break;
            case 0:
                updateMenu();
                break;
            case 1:
                updateSubState();
                break;
            case 2:
                updateVolume();
                break;
            case 3:
                updateHelpScreen();
                break;
            case 4:
                updateAbout();
                break;
            case 5:
                updateQuit();
                break;
            case 6:
                updateNameInput();
                break;
            case 7:
                updateRankings();
                break;
            case 8:
                updateConfirm();
                break;
            case 9:
                updateFirst();
                break;
            case 10:
                updateConfirmChoice();
                break;
            case 11:
                updateChannelPrompt();
                break;
            case 12:
                updateOpenUrl();
                break;
            case 13:
                updateYesNo();
        }
    }
    
    //==============================================================================
    // 状态设置
    //==============================================================================
    
    /**
     * 设置屏幕状态并初始化相关变量
     * 
     * @param newState 新的屏幕状态
     */
    public void setScreen(byte newState) {
        // The state is stored before the setup below runs, and only states with a cursor, scroll
        // position or message get setup. Any other state is entered with its fields as they were
        // last left, so the main menu keeps menuIndex between visits.
        screenState = newState;
        
        switch (screenState) {
            case 1:
                // 记录列表：重置滚动位置
                rowOffset = 0;
                pageOffset = 0;
                // setSubState(0) recomputes pageSize as the smaller of 5 and the record count, so
                // a list of 3 records draws and scrolls over 3 rows.
                setSubState(noneValue);
                break;
            case 3:
                helpPage.resetScroll();
                break;
            case 4:
                aboutPage.resetScroll();
                break;
            case 6:
                // 名字输入：新建存档并重置光标
                GameData.save = new SaveData();
                // A fresh SaveData is made on every entry, including the return from the
                // empty-name message through updateConfirm. Letters typed earlier are dropped and
                // typing starts again at slot 0.
                nameLength = 0;
                keyIndex = 0;
                updateNameCursor();
                break;
            case 7:
                // Rankings always reopen at the top, with the highlight on the first of the five
                // visible rows.
                scrollTop = 0;
                scrollCursor = 0;
                break;
            case 9:
                // The text is set here on entry because drawFirstRunOverlay only paints messageBox
                // and does not choose its content.
                messageBox.setText("\u5f53\u524d\u6ca1\u6709\u8bb0\u5f55\uff01\n\u8bf7\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u3002", Screen.menuMessageWidth);
                break;
            case 13:
                // State 13 is reached from updateConfirmChoice and draws over the yes/no panel.
                // Mask 49184 in updateYesNo leads back to state 10.
                messageBox.setText("\u5f53\u524d\u6ca1\u6709\u7528\u6237\u53ef\u64cd\u4f5c\uff01\n\u8bf7\u9009\u62e9\u7528\u6237\u6216\u5f00\u59cb\u6e38\u620f\u3002", Screen.menuMessageWidth);
                break;
            default:
                break;
        }
        
        // Runs after every state change, including states with no setup above, so whatever reset
        // clears cannot carry over into the new state's first update.
        InputState.reset();
    }
    
    //==============================================================================
    // 记录管理
    //==============================================================================
    
    /**
     * 删除选定的记录
     * 移除指定记录并返回是否还有更多记录
     * 
     * @return 是否还有更多记录
     */
    private boolean deleteSelectedRecord() {
        // The list index is pageOffset + rowOffset. The record's slot field, not that index, is
        // what identifies it to removeRecord.
        RecordEntry targetRecord = (RecordEntry)GameData.records.elementAt(pageOffset + rowOffset);
        // removeRecord runs before any size check, so the branches below see the count after
        // removal.
        GameData.removeRecord(targetRecord.slot);
        
        boolean hasMore;
        // When no records remain, the caller, updateRecordMenu, switches to state 9 instead of
        // going back to the list.
        if (GameData.records.size() <= 0) {
            hasMore = false;
        } else if (pageOffset + rowOffset >= GameData.records.size() - 2) {
            // 已经接近末尾时，移动到最后一条记录
            pageOffset = 0;
            // Near the end, the cursor is rebuilt by stepping down from the top size - 1 times,
            // which lands it on the new last record. With 4 records left and deleted index 3, 3 >=
            // 2 holds, and three steps put rowOffset at 3.
            rowOffset = 0;
            for (int i = 0; i < GameData.records.size() - 1; ++i) {
                scrollDown();
            }
            hasMore = true;
        } else {
            // 保持相对位置
            int savedPosition = pageOffset + rowOffset;
            // Otherwise the cursor returns to the same list index, which now holds the record that
            // followed the deleted one. Example: 8 records, pageSize 5, cursor at pageOffset 2 and
            // rowOffset 1 (index 3). After deletion 7 remain, 3 < 5, and three steps from the top
            // give rowOffset 3, pageOffset 0.
            pageOffset = 0;
            rowOffset = 0;
            for (int i = 0; i < savedPosition; ++i) {
                scrollDown();
            }
            hasMore = true;
        }
        
        // The record list is written back on every path, including when the last record is gone.
        GameData.saveRecords();
        return hasMore;
    }
    
    /**
     * 向下滚动记录列表
     */
    private void scrollDown() {
        // The highlight moves down inside the page first, and the page scrolls only past the last
        // visible row. pageOffset stops at size - pageSize, so the window never runs past the
        // list's end. With 7 records and pageSize 5, rowOffset 4 plus a press gives rowOffset 4
        // and pageOffset 1, and pageOffset can reach at most 2.
        ++rowOffset;
        if (rowOffset >= pageSize) {
            rowOffset = pageSize - 1;
            ++pageOffset;
            if (pageOffset > GameData.records.size() - pageSize) {
                pageOffset = GameData.records.size() - pageSize;
            }
        }
    }
    
    //==============================================================================
    // 界面绘制方法
    //==============================================================================
    
    /**
     * 绘制关于页面
     * 
     * @param g Graphics对象
     */
    private void drawAboutPage(Graphics g) {
        // Background and frame are both centred on screen (Graphics anchor 3 is horizontal plus
        // vertical centre). The title, text box, arrows and back label sit at fixed offsets from
        // that centre.
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        g.drawImage(frameOverlay, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制标题文本（使用相对位置）
        titleSprites.drawFrame(4, g, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
        
        // 绘制关于内容（基于屏幕中心）
        aboutPage.draw(g, (Screen.width >> 1) - 77, (Screen.height >> 1) - 59);
        
        // 绘制导航箭头（使用相对位置）
        if (InputState.isPressed(1028)) {
            // The upper arrow shows its pressed frame while mask 1028 is held. The two arrows sit
            // one pixel above and below a shared point 116 px below centre.
            arrowSprites.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        } else {
            arrowSprites.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        }
        
        if (InputState.isPressed(2304)) {
            arrowSprites.drawFrame(3, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        } else {
            arrowSprites.drawFrame(2, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        }
        
        // 绘制返回按钮（使用相对位置）
        buttonSprite.drawFrame(1, g, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
        
    }
    
    /**
     * Draws the state 12 page: the logo, three promoLinks lines stacked one font height apart with
     * the middle one starting at the vertical centre, and a two-label footer whose keys
     * updateOpenUrl reads.
     */
    private void drawOpenUrl(Graphics g) {
        g.drawImage(logoImage, Screen.width >> 1, Screen.height >> 1, 3);
        g.setColor(16777215);
        g.drawString(GameTexts.promoLinks[0], Screen.width >> 1, (Screen.height >> 1) - Screen.font.getHeight(), 17);
        g.drawString(GameTexts.promoLinks[1], Screen.width >> 1, Screen.height >> 1, 17);
        g.drawString(GameTexts.promoLinks[2], Screen.width >> 1, (Screen.height >> 1) + Screen.font.getHeight(), 17);
        GameData.drawFooter(g, "\u662f", "\u5426", 16777215);
    }
    
    /**
     * Same layout as drawOpenUrl but with exitPrompt text. It is used by state 11, which main-menu
     * item 2 opens and whose keys updateChannelPrompt reads.
     */
    private void drawChannelPrompt(Graphics g) {
        g.drawImage(logoImage, Screen.width >> 1, Screen.height >> 1, 3);
        g.setColor(16777215);
        g.drawString(GameTexts.exitPrompt[0], Screen.width >> 1, (Screen.height >> 1) - Screen.font.getHeight(), 17);
        g.drawString(GameTexts.exitPrompt[1], Screen.width >> 1, Screen.height >> 1, 17);
        g.drawString(GameTexts.exitPrompt[2], Screen.width >> 1, (Screen.height >> 1) + Screen.font.getHeight(), 17);
        GameData.drawFooter(g, "确定", "返回", 16777215);
    }
    
    /**
     * 绘制记录列表
     */
    private void drawRecords(Graphics g) {
        // Only subStates 0 and 1 exist. The popup in subState 1 is drawn on top of the full list.
        switch (subState) {
            case 0:
                drawRecordList(g);
                break;
            case 1:
                drawRecordMenu(g);
        }
        
    }
    
    /**
     * 绘制退出对话框
     */
    private void drawQuit(Graphics g) {
        // The quit prompt sits on the shared background and the inherited frame, with the
        // scrolling question drawn 80 px left of and 34 px above centre. Its keys are read in
        // updateQuit.
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        drawFrame(g);
        quitDialog.paint(g, (Screen.width >> 1) - 80, (Screen.height >> 1) - 34);
    }
    
    /**
     * 绘制帮助屏幕
     */
    private void drawHelpScreen(Graphics g) {
        // 使用相对位置绘制背景元素
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        // The layout is the same as the about page's, differing only in title frame 3 and the
        // helpPage text, so a layout change usually belongs in both methods.
        g.drawImage(frameOverlay, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制标题文本（使用相对位置）
        titleSprites.drawFrame(3, g, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
        
        // 绘制帮助内容（基于屏幕中心）
        helpPage.draw(g, (Screen.width >> 1) - 77, (Screen.height >> 1) - 59);
        
        // 绘制导航箭头（使用相对位置）
        if (InputState.isPressed(1028)) {
            arrowSprites.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        } else {
            arrowSprites.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        }
        
        if (InputState.isPressed(2304)) {
            arrowSprites.drawFrame(3, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        } else {
            arrowSprites.drawFrame(2, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        }
        
        // 绘制返回按钮（使用相对位置）
        buttonSprite.drawFrame(1, g, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
    }
    
    /**
     * 绘制是/否覆盖层
     * 在确认选择对话框上方绘制消息框
     */
    private void drawYesNoOverlay(Graphics g) {
        // The yes/no panel is drawn first so that state 13's message box covers it.
        drawConfirmChoice(g);
        messageBox.paint(g, (byte)1);
    }
    
    /**
     * 绘制主菜单消息覆盖层
     * 在主菜单上方绘制消息框
     */
    private void drawFirstRunOverlay(Graphics g) {
        // State 9 shows its message over the live main menu, so the cover and the menu stay
        // visible behind it.
        drawMainMenu(g);
        messageBox.paint(g, (byte)1);
    }
    
    /**
     * 绘制主菜单
     * 显示游戏标题、菜单选项和装饰元素
     */
    private void drawMainMenu(Graphics g) {
        // Draw cover background
        g.drawImage(coverImages[0], Screen.width >> 1, Screen.height >> 1, 3);
        
        // Draw cover foreground
        g.drawImage(coverImages[1], Screen.width >> 1, CoverScene.scrollY, 33);
        
        // Draw main menu text
        mainMenu.drawFrame(menuIndex, g, Screen.width >> 1, Screen.height - 50, 0, 3);
        
        // Draw left side arrow indicator
        sideArrows.drawFrame(0, g, (Screen.width - mainMenu.getFrameWidth() >> 1) - sideArrows.getFrameWidth() - scrollOffsets[animFrame], Screen.height - 50, 0, 3);
        
        // Draw right side arrow indicator
        sideArrows.drawFrame(1, g, (Screen.width + mainMenu.getFrameWidth() >> 1) + sideArrows.getFrameWidth() + scrollOffsets[animFrame], Screen.height - 50, 0, 3);
    }
    
    /**
     * Each name slot in the save holds a character index, or -1 when empty. A filled slot draws
     * its letter raised by the cell height, and an empty slot before nameLength draws a plain
     * cell. The cell at nameLength blinks, while the animated cursor marks the chosen grid key.
     */
    private void drawNameEntry(Graphics g) {
        // 使用相对位置绘制背景元素
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        g.drawImage(slotFrame, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制已输入的字符（基于屏幕中心）
        for (int i = 0; i < GameData.save.name.length; ++i) {
            // Slot i sits 26 px right of slot i - 1, starting 56 px left of centre, so slot 3 is
            // at centre + 22.
            if (GameData.save.name[i] == -1) {
                if (i < nameLength) {
                    g.drawImage(cellImage, (Screen.width >> 1) - 56 + i * 26, (Screen.height >> 1) - 65, 33);
                }
            } else {
                characterSprites.drawFrame(GameData.save.name[i], g, (Screen.width >> 1) -56 + i * 26, (Screen.height >> 1) - 65 - cellImage.getHeight(), 0, 33);
            }
        }
        
        // 绘制闪烁光标（使用相对位置）
        if (tickCounter % 4 < 3) {
            // tickCounter runs 0 to 119 in updateNameInput, so this cell is drawn on three ticks
            // of every four and hidden on the fourth, which gives the blink.
            g.drawImage(cellImage, (Screen.width >> 1) -56 + nameLength * 26, (Screen.height >> 1) - 65, 33);
        }
        
        // 绘制光标（相对于屏幕中心）
        cursor.paint(g);
        
        // 绘制导航按钮（使用相对位置）
        buttonSprite.drawFrame(0, g, (Screen.width >> 1) - 81, (Screen.height >> 1) + 108, 0, 20);
        // Two labels: frame 0 near the lower left and frame 1 near the lower right, the same pair
        // the record list draws.
        buttonSprite.drawFrame(1, g, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
    }
     
    /**
     * returnState picks which screen to draw under the message, and updateConfirm goes to that
     * same state next. Only 6 and 10 have a backdrop here; any other returnState shows the message
     * on the black fill alone.
     */
    private void drawConfirmOverlay(Graphics g) {
        switch (returnState) {
            case 6:
                drawNameEntry(g);
                break;
            case 10:
                drawConfirmChoice(g);
        }
        
        messageBox.paint(g, (byte)1);
    }
    
    /**
     * Shows rankings rows scrollTop to scrollTop + 4 of the ten, each with its place number, name
     * and score. A highlight arrow marks row scrollCursor.
     */
    private void drawRankings(Graphics g) {
        // 使用相对位置绘制背景元素
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        g.drawImage(frameOverlay, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制标题文本（使用相对位置）
        titleSprites.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
        
        // 绘制列表标题（基于屏幕中心）
        headerSprites.drawFrame(2, g, (Screen.width >> 1) - 73, (Screen.height >> 1) - 44, 0, 36);
        // Column x positions are centre -73 (place), -36 (name) and +36 (score). The row loop
        // below uses the same x values, so moving a header means moving its column too.
        headerSprites.drawFrame(0, g, (Screen.width >> 1 )- 36, (Screen.height >> 1) - 44, 0, 36);
        headerSprites.drawFrame(3, g, (Screen.width >> 1) + 36, (Screen.height >> 1) - 44, 0, 36);
        
        // 绘制光标
        g.drawImage(arrowImage, Screen.width >> 1, (Screen.height >> 1) - 44 + (scrollCursor + 1) * 20 + 2, 33);
        
        // 绘制列表项（基于屏幕中心）
        for (int i = scrollTop; i < 5 + scrollTop; ++i) {
            // Screen row k = i - scrollTop sits (k + 1) * 20 px below the header line. With
            // scrollTop 2, ranking index 3 is labelled 4 and drawn on screen row 1, 40 px below.
            GameUtils.drawNumber(g, leftDigits, i + 1, (Screen.width >> 1) - 73 + headerSprites.getFrameWidth() / 4, (Screen.height >> 1) - 44 + (i - scrollTop + 1) * 20, 33);
            // An empty ranking draws one blank cell per name slot, so the row still shows the
            // name's full width.
            if (GameData.rankings.isEmpty(i)) {
                for (int j = 0; j < GameData.rankings.playerData[i].length; ++j) {
                    g.drawImage(cellImage, (Screen.width >> 1) - 36 + j * cellImage.getWidth(), (Screen.height >> 1) - 44 + (i - scrollTop + 1) * 20, 36);
                }
            } else {
                for (int j = 0; j < GameData.rankings.playerData[i].length; ++j) {
                    // -1 marks an unused name slot and is skipped, which leaves a gap.
                    if (GameData.rankings.playerData[i][j] != -1) {
                        nameSprites.drawFrame(GameData.rankings.playerData[i][j], g, (Screen.width >> 1) - 36  + j * cellImage.getWidth(), (Screen.height >> 1) - 44 + (i - scrollTop + 1) * 20, 0, 36);
                    }
                }
            }
            
            // Scores are drawn for every row, including empty ones.
            GameUtils.drawNumber(g, rightDigits, GameData.rankings.scores[i], (Screen.width >> 1) + 36 + headerSprites.getFrameWidth() / 4, (Screen.height >> 1) - 44 + (i - scrollTop + 1) * 20, 33);
        }
        
        // 绘制导航箭头（使用相对位置）
        if (rankingUpHeld) {
            // updateRankings clears the held flags at the start of each tick and sets them only
            // when a scroll press is accepted. The arrow frame therefore follows accepted presses,
            // not the raw key state that the help and about pages read.
            arrowSprites.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        } else {
            arrowSprites.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        }
        
        if (rankingDownHeld) {
            arrowSprites.drawFrame(3, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        } else {
            arrowSprites.drawFrame(2, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        }
        
        // 绘制返回按钮（使用相对位置）
        buttonSprite.drawFrame(1, g, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
    }
    
    /**
     * Yes/no panel for state 10: a 180 by 110 nine-slice panel centred on screen, for example at x
     * 30 on a 240 px wide screen.
     */
    private void drawConfirmChoice(Graphics g) {
        // 使用相对位置绘制背景
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制确认对话框背景（相对于屏幕中心）
        GameUtils.drawNineSlice(panelImage, g, Screen.width - 180 >> 1, Screen.height - 110 >> 1, 180, 110, 11, 11);
        
        // The two buttons swap places with confirmIndex. The button matching the index is drawn in
        // frame 0 just above centre and the other in frame 1 just below, so the top slot always
        // shows the current choice.
        switch (confirmIndex) {
            case 0:
                yesButton.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) - 5, 0, 33);
                noButton.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) + 5, 0, 17);
                break;
            case 1:
                yesButton.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) + 5, 0, 17);
                noButton.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) - 5, 0, 33);
        }
        
        // The back label is placed at the screen's corner point (Screen.width, Screen.height), not
        // at a centre-relative offset like the other screens' back labels.
        buttonSprite.drawFrame(1, g, Screen.width, Screen.height, 0, 40);
    }
    
    /**
     * Draws the subState 1 popup: the list is redrawn underneath, then a 130 by 110 panel with
     * three labels 25 px apart around the centre, then the highlight frame for selectedIndex over
     * its label. optionMenu was loaded with three frames, so its frame count sets how many labels
     * appear and matches the 0 to 2 range that updateRecordMenu keeps.
     */
    private void drawRecordMenu(Graphics g) {
        drawRecordList(g);
        GameUtils.drawNineSlice(panelImage, g, Screen.width - 130 >> 1, Screen.height - 110 >> 1, 130, 110, 11, 11);
        
        for (int i = 0; i < optionMenu.getFrameCount(); ++i) {
            optionLabels.drawFrame(i, g, Screen.width >> 1, (Screen.height >> 1) - 25 + i * 25, 0, 3);
        }
        
        optionMenu.drawFrame(selectedIndex, g, Screen.width >> 1, (Screen.height >> 1) - 25 + selectedIndex * 25, 0, 3);
    }
    
    /**
     * Draws pageSize records starting at pageOffset, each showing its name characters and level,
     * with the highlight arrow under row rowOffset. setSubState keeps pageSize at most the record
     * count, and scrollDown caps pageOffset at size - pageSize.
     */
    private void drawRecordList(Graphics g) {
        // 使用相对位置绘制背景元素
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        g.drawImage(frameOverlay, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制标题文本（使用相对位置）
        titleSprites.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
        
        // 绘制列表标题（基于屏幕中心）
        headerSprites.drawFrame(0, g, (Screen.width >> 1) - 70, (Screen.height >> 1) - 44, 0, 36);
        headerSprites.drawFrame(1, g, (Screen.width >> 1) + 25, (Screen.height >> 1) - 44, 0, 36);
        
        // 绘制光标
        g.drawImage(arrowImage, Screen.width >> 1, (Screen.height >> 1) - 44 + (rowOffset + 1) * 20 + 2, 33);
        
        // 绘制列表项（基于屏幕中心）
        for (int i = pageOffset; i < pageSize + pageOffset; ++i) {
            RecordEntry item = (RecordEntry)GameData.records.elementAt(i);
            for (int j = 0; j < item.name.length; ++j) {
                if (item.name[j] != -1) {
                    // Each name character advances by the cell image's width, the same spacing the
                    // rankings use. -1 slots are left blank.
                    nameSprites.drawFrame(item.name[j], g, (Screen.width >> 1) - 70 + j * cellImage.getWidth(), (Screen.height >> 1) - 44 + (i - pageOffset + 1) * 20, 0, 36);
                }
            }
            
            // The level number is placed half the header frame's width right of the second
            // header's x.
            GameUtils.drawNumber(g, leftDigits, item.level, (Screen.width >> 1) + 25 + headerSprites.getFrameWidth() / 2, (Screen.height >> 1) - 44 + (i - pageOffset + 1) * 20, 33);
        }
        
        // 绘制导航箭头（使用相对位置）
        if (cursorUpHeld) {
            // updateRecordList sets cursorUpHeld and cursorDownHeld true only on a tick when that
            // direction was accepted.
            arrowSprites.drawFrame(1, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        } else {
            arrowSprites.drawFrame(0, g, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
        }
        
        if (cursorDownHeld) {
            arrowSprites.drawFrame(3, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        } else {
            arrowSprites.drawFrame(2, g, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
        }
        
        // 绘制按钮（使用相对位置）
        buttonSprite.drawFrame(0, g, (Screen.width >> 1) - 81, (Screen.height >> 1) + 108, 0, 20);
        buttonSprite.drawFrame(1, g, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
    }
    
    /**
     * The bar background is centred, and the fill is cut from the left edge of progressFill, so
     * only the part matching the current volume shows.
     */
    private void drawVolume(Graphics g) {
        // 使用相对位置绘制背景元素
        g.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
        g.drawImage(frameOverlay, Screen.width >> 1, Screen.height >> 1, 3);
        
        // 绘制标题文本（使用相对位置）
        titleSprites.drawFrame(2, g, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
        
        // 绘制音量进度条（基于屏幕中心）
        g.drawImage(progressBg, Screen.width >> 1, (Screen.height >> 1) + 0, 3);

        // Fill width = volume / (100 / volumeSteps) * (fill width / volumeSteps), and integer
        // division makes it grow in whole segments. If volumeSteps were 10 and the fill image 75
        // px wide, volume 50 would give 5 * 7 = 35 px.
        g.drawRegion(progressFill, 0, 0, GameData.sound.getVolume() / (100 / SoundPlayer.volumeSteps) * (progressFill.getWidth() / SoundPlayer.volumeSteps), progressFill.getHeight(), 0, (Screen.width >> 1) - 37, (Screen.height >> 1) + 23, 36);

        
        // 绘制返回按钮（使用相对位置）
        buttonSprite.drawFrame(1, g, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
    }
    
    //==============================================================================
    // 移动方法
    //==============================================================================
    
    /**
     * 向上移动菜单选择
     */
    private void moveUp() {
        // Stepping up from 9 reaches 8, which is pushed back to 6. moveDown likewise jumps from 6
        // to 9, so indices 7 and 8 are never selected.
        --menuIndex;
        if (menuIndex == 8) {
            menuIndex = (byte)(menuIndex - 2);
        }
        
        // Below 0 wraps to the last frame of mainMenu, which was loaded with ten frames, so 0 goes
        // to 9.
        if (menuIndex < 0) {
            menuIndex = (byte)(mainMenu.getFrameCount() - 1);
        }
        
    }
    
    /**
     * 向下移动菜单选择
     */
    private void moveDown() {
        ++menuIndex;
        if (menuIndex == 7) {
            menuIndex = (byte)(menuIndex + 2);
        }
        
        // Past the last frame wraps to 0, so 9 goes to 0.
        if (menuIndex >= mainMenu.getFrameCount()) {
            menuIndex = 0;
        }
        
    }
    
    /**
     * Applies the grid key at keyIndex to the name. nameLength is the slot the next letter goes
     * into, except when the name is full.
     */
    private void editNameChar() {
        if (keyIndex == 26) {
            // keyIndex 26, the last cell of the 27-cell grid, acts as delete. It steps nameLength
            // back to the last letter, never below 0, and clears that slot. A full name's last
            // letter sits at nameLength itself, so it is cleared without a step.
            if (GameData.save.name[nameLength] == -1) {
                // Example: with letters in slots 0 and 1 and nameLength 2, slot 2 is empty, so
                // nameLength drops to 1 and slot 1 is cleared. On an empty name the step stops at
                // 0, and clearing slot 0 changes nothing.
                --nameLength;
                if (nameLength < 0) {
                    nameLength = 0;
                }
            }
            GameData.save.name[nameLength] = -1;
        } else {
            // Any other cell stores its index and advances. nameLength is capped at name.length -
            // 1, so once the name is full, further input overwrites the last slot.
            GameData.save.name[nameLength] = keyIndex;
            // For a name of length n, nameLength stays at n - 1 after the n-th letter, so the
            // blinking cell remains on the last slot.
            ++nameLength;
            if (nameLength >= GameData.save.name.length) {
                nameLength = (byte)(GameData.save.name.length - 1);
            }
        }
        
    }
    
    /**
     * Both pages share a 150 by 120 scroll box and read their text from resource files.
     * loadResources calls this before either screen can be opened.
     */
    private void initHelpPages() {
        helpPage = new TextScroller(150, 120, "/doc/help.javatxt");
        aboutPage = new TextScroller(150, 120, "/doc/about.javatxt");
    }
    
    /**
     * 激活菜单项
     * 根据当前选择的菜单项执行相应的操作
     */
    private void activateMenuItem() {
        // Maps menu index to state: 0 name entry, 1 records (or state 9 when the list is empty), 2
        // state 11, 3 rankings, 4 volume, 5 help, 6 about, 9 the quit prompt. 7 and 8 do nothing,
        // and moveUp and moveDown never land on them.
        switch (menuIndex) {
            case 0:
                setScreen((byte)6);
                break;
            case 1:
                // The empty check means drawRecordList never runs on an empty list.
                if (GameData.records.size() > 0) {
                    setScreen((byte)1);
                } else {
                    setScreen((byte)9);
                }
                break;
            case 2:
                setScreen((byte)11);
                break;
            case 3:
                setScreen((byte)7);
                break;
            case 4:
                setScreen((byte)2);
                break;
            case 5:
                setScreen((byte)3);
                break;
            case 6:
                setScreen((byte)4);
                break;
            case 7:
            case 8:
            default:
                break;
            case 9:
                setScreen((byte)5);
        }
        
    }
    
    /**
     * Loads the save of the highlighted record, at index pageOffset + rowOffset, and hands control
     * to a new PuzzleScreen.
     */
    private void startGame() {
        RecordEntry selectedRecord = (RecordEntry)GameData.records.elementAt(pageOffset + rowOffset);
        // The record's slot field picks which save to load. exit() runs before the scene switch,
        // so ResourceCache.init() happens first.
        GameData.loadSave(selectedRecord.slot);
        exit();
        GameCanvas.setScene(new PuzzleScreen());
    }
    
    //==============================================================================
    // 其他辅助方法
    //==============================================================================
    
    /**
     * 更新名字输入光标位置
     * 根据当前字符索引计算光标位置
     */
    private void updateNameCursor() {
        // The grid is rowLength (7) keys wide, with 20 px columns and 21 px rows. keyIndex 10 is
        // column 3, row 1, so the cursor goes to centre-x + 1, centre-y + 4.
        cursor.setX((Screen.width >> 1) - 59 + keyIndex % rowLength * 20);
        cursor.setY((Screen.height >> 1) - 17 + keyIndex / rowLength * 21);
        
    }
    
    /**
     * 设置子状态
     * 用于记录界面的状态管理
     */
    private void setSubState(byte newSubState) {
        subState = newSubState;
        switch (subState) {
            case 0:
                // Capping at 5 keeps the visible window within the list. With 2 records, only two
                // rows are drawn and scrollDown cannot move past row 1.
                pageSize = (byte)(GameData.records.size() > 5 ? 5 : GameData.records.size());
                break;
            case 1:
                // The popup always opens on its first option.
                selectedIndex = 0;
                break;
            default:
                break;
        }
        
    }
    
    /**
     * 设置带返回的屏幕状态
     * 用于确认对话框等需要返回到其他状态的情况
     */
    private void setScreenWithReturn(byte targetScreen, byte returnTarget) {
        // returnState is set before setScreen so it is in place before the overlay's first draw
        // and update.
        returnState = returnTarget;
        setScreen(targetScreen);
    }
    
    /**
     * 向上滚动记录列表
     */
    private void scrollUp() {
        // Mirror of scrollDown: the highlight moves up within the page, and only past row 0 does
        // the page scroll up, stopping at pageOffset 0.
        --rowOffset;
        if (rowOffset < 0) {
            rowOffset = 0;
            --pageOffset;
            if (pageOffset < 0) {
                pageOffset = 0;
            }
        }
        
    }
    
    /**
     * 更新关于界面
     * 处理关于界面的滚动和返回逻辑
     */
    private void updateAbout() {
        // The text scrolls every tick. Mask 65536 returns to the main menu, which keeps its
        // menuIndex.
        aboutPage.scroll();
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * State 12 is reached by confirming the quit prompt. Mask 49184 opens gameUrl and mask 65536
     * stops the music and exits; both paths end the application.
     */
    private void updateOpenUrl() {
        if (InputState.consumeKey(49184)) {
            openUrl();
        }
        if (InputState.consumeKey(65536)) {
            GameData.sound.stop();
            ClientMIDlet.instance.exitApp();
        }
        
    }
    
    /**
     * 更新子状态（记录界面）
     * 处理记录界面的用户交互
     */
    private void updateSubState() {
        // subState 0 is the scrolling list, handled by updateRecordList. subState 1 is the action
        // popup over it, handled by updateRecordMenu.
        switch (subState) {
            case 0:
                updateRecordList();
                break;
            case 1:
                updateRecordMenu();
        }
        
    }
    
    /**
     * 更新退出对话框
     * 处理退出确认对话框的用户交互
     */
    private void updateQuit() {
        // Mask 32768 does not quit at once but moves to the state 12 page; mask 65536 cancels to
        // the main menu.
        quitDialog.scroll();
        if (InputState.consumeKey(32768)) {
            setScreen((byte)12);
        }
        
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * 更新帮助界面
     * 处理帮助界面的滚动和返回逻辑
     */
    private void updateHelpScreen() {
        helpPage.scroll();
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * 分步加载菜单资源
     * 逐帧加载菜单所需的图片和音频资源
     */
    private void loadResources() {
        // Each call runs one step and sets the next progress value, so loading is spread over ten
        // frames and the screen redraws between steps. Later steps and later states read objects
        // made in earlier steps, so the order must be kept, and every step must set a new progress
        // value or loading stalls.
        switch (progress) {
            case 0:
                System.gc();
                progress = 20;
                break;
            case 20:
                GameData.sound.load("/back2.mid");
                progress = 30;
                break;
            case 30:
                coverImages = new Image[2];
                for (int entryIndex = 0; entryIndex < coverImages.length; ++entryIndex) {
                    coverImages[entryIndex] = ImageLoader.loadImage("/image/cover" + entryIndex + ".png");
                }
                
                progress = 35;
                break;
            case 35:
                // panelImage is shared by the record popup and the yes/no panel, and messageBox is
                // built from the same cached image.
                panelImage = ResourceCache.getImage((byte)1, (short)1);
                messageBox = new TextBox(ResourceCache.getImage((byte)1, (short)1), 11, 11);
                optionMenu = new SpriteSheet("/image/menu15.png", (byte)1, (byte)3, 0, 0);
                optionLabels = new SpriteSheet("/image/menu16.png", (byte)1, (byte)3, 0, 0);
                progress = 45;
                break;
            case 45:
                // mainMenu's ten frames define the index range 0 to 9 that moveUp, moveDown and
                // activateMenuItem work within.
                mainMenu = new SpriteSheet("/image/menu0.png", (byte)1, (byte)10, 0, 0);
                sideArrows = new SpriteSheet("/image/menu2.png", (byte)2, (byte)1, 0, 0);
                progress = 50;
                break;
            case 50:
                characterSprites = new SpriteSheet("/image/menu6.png", (byte)13, (byte)2, 0, 0);
                background = ImageLoader.loadImage("/image/menu4.png");
                slotFrame = ImageLoader.loadImage("/image/menu1.png");
                cellImage = ImageLoader.loadImage("/image/menu7.png");
                // The cursor starts on grid key 0, the same position updateNameCursor computes for
                // keyIndex 0.
                cursor = new Piece((short)1, (short)1, (Screen.width >> 1) - 59, (Screen.height >> 1) - 17);
                cursor.setAnimation(0);
                cursor.setNext(0);
                progress = 60;
                break;
            case 60:
                frameOverlay = ImageLoader.loadImage("/image/menu3.png");
                nameSprites = new SpriteSheet("/image/menu5.png", (byte)13, (byte)2, 0, 0);
                titleSprites = new SpriteSheet("/image/menu8.png", (byte)1, (byte)5, 0, 0);
                headerSprites = new SpriteSheet("/image/menu9.png", (byte)1, (byte)4, 0, 0);
                buttonSprite = new SpriteSheet("/image/menu10.png", (byte)1, (byte)2, 0, 0);
                arrowSprites = new SpriteSheet("/image/menu11.png", (byte)1, (byte)4, 0, 0);
                arrowImage = ImageLoader.loadImage("/image/menu12.png");
                // Both digit sheets are cut from cached images as ten frames across in one row.
                leftDigits = new SpriteSheet(ResourceCache.getImage((byte)2, (short)3), (byte)10, (byte)1, 0, 0);
                rightDigits = new SpriteSheet(ResourceCache.getImage((byte)2, (short)1), (byte)10, (byte)1, 0, 0);
                progress = 70;
                break;
            case 70:
                progressBg = ImageLoader.loadImage("/image/menu13.png");
                progressFill = ImageLoader.loadImage("/image/menu14.png");
                progress = 85;
                break;
            case 85:
                initHelpPages();
                yesButton = new SpriteSheet("/image/menu17.png", (byte)1, (byte)2, 0, 0);
                noButton = new SpriteSheet("/image/menu18.png", (byte)1, (byte)2, 0, 0);
                progress = 95;
                break;
            case 95:
                // The quit question scrolls in a 160 by 50 box, which drawQuit paints.
                quitDialog = new ScrollingText("是否退出游戏？", 160, 50);
                logoImage = ImageLoader.loadImage("/logo/last.png");
                progress = 100;
                break;
            case 100:
                // The menu is entered, and music starts only if the volume is above 0. progress
                // stays at 100, but this case no longer runs once screenState leaves -1.
                setScreen((byte)0);
                if (GameData.sound.getVolume() > 0) {
                    GameData.sound.play();
                }
                break;
            default:
                break;
        }
                
    }
    
    //==============================================================================
    // 界面更新方法
    //==============================================================================
    
    /**
     * 更新主菜单
     * 处理主菜单的用户交互：方向键导航、确认选择
     */
    private void updateMenu() {
        // tickCounter is shared with name entry, which uses its own range. Here it wraps at 2, so
        // animFrame advances every other tick and cycles 0 to 3 through scrollOffsets.
        // drawMainMenu subtracts that offset for the left arrow and adds it for the right, so both
        // arrows move in and out together by one pixel.
        ++tickCounter;
        if (tickCounter >= 2) {
            tickCounter = 0;
            ++animFrame;
            animFrame = (byte)(animFrame % 4);
        }
        
        // Moves are checked before confirm, so on a tick with both, the newly selected item is
        // activated.
        if (InputState.consumeKey(4112)) {
            moveUp();
        }
        
        if (InputState.consumeKey(8256)) {
            moveDown();
        }
        
        if (InputState.consumeKey(49184)) {
            activateMenuItem();
        }
        
    }
    
    /**
     * 打开游戏推广链接
     * 尝试打开配置的游戏URL，然后退出程序
     */
    private void openUrl() {
        // Any exception from platformRequest is ignored, and the application exits either way.
        try {
            ClientMIDlet.instance.platformRequest(gameUrl);
        } catch (Exception e) {
        }
        ClientMIDlet.instance.exitApp();
    }
    
    /**
     * State 11: mask 49184 opens gameUrl and then exits; mask 65536 returns to the menu.
     */
    private void updateChannelPrompt() {
        if (InputState.consumeKey(49184)) {
            openUrl();
        }
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * tickCounter runs 0 to 119 for the cell blink and the cursor animates each tick. Horizontal
     * moves wrap, but vertical moves do not.
     */
    private void updateNameInput() {
        ++tickCounter;
        if (tickCounter >= 120) {
            tickCounter = 0;
        }
        
        cursor.update();
        if (InputState.consumeKey(4112)) {
            // Horizontal moves wrap across the whole 27-key grid: 0 steps back to 26, and 26 steps
            // forward to 0.
            --keyIndex;
            if (keyIndex < 0) {
                keyIndex = 26;
            }
            updateNameCursor();
        }
        
        if (InputState.consumeKey(8256)) {
            ++keyIndex;
            if (keyIndex >= keyCount) {
                keyIndex = 0;
            }
            updateNameCursor();
        }
        
        if (InputState.consumeKey(1028)) {
            // A vertical move that would leave the grid is undone, so the key stays put. keyIndex
            // 3 moving up gives -4 and then 3 again; keyIndex 24 moving down gives 31, past 26,
            // and then 24 again.
            keyIndex = (byte)(keyIndex - rowLength);
            if (keyIndex < 0) {
                keyIndex = (byte)(keyIndex + rowLength);
            }
            updateNameCursor();
        }
        
        if (InputState.consumeKey(2304)) {
            keyIndex = (byte)(keyIndex + rowLength);
            if (keyIndex >= keyCount) {
                keyIndex = (byte)(keyIndex - rowLength);
            }
            updateNameCursor();
        }
        
        // Mask 16416 applies the key under the cursor, which adds a letter or, on key 26, deletes
        // one.
        if (InputState.consumeKey(16416)) {
            editNameChar();
        }
        
        if (InputState.consumeKey(32768)) {
            // A non-empty name starts a new game. exit runs first, then the rankings and all data
            // are saved, and loaded is cleared before PuzzleScreen is created.
            if (!GameData.save.isEmpty()) {
                exit();
                GameData.rankings.submit();
                GameData.saveAll();
                GameData.loaded = false;
                GameCanvas.setScene(new PuzzleScreen());
            } else {
                // An empty name shows a message in state 8 that returns to state 6. The setup for
                // state 6 in setScreen starts the name over.
                messageBox.setText("名称为空！\n请重新输入", Screen.menuMessageWidth);
                setScreenWithReturn((byte)8, (byte)6);
            }
        }
        
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
     
    /**
     * Mask 49184 closes the overlay and goes to returnState, which runs that state's setup in
     * setScreen again.
     */
    private void updateConfirm() {
        if (InputState.consumeKey(49184)) {
            setScreen(returnState);
        }
        
    }
     
    /**
     * State 13's message closes back to the yes/no choice of state 10.
     */
    private void updateYesNo() {
        if (InputState.consumeKey(49184)) {
            setScreen((byte)10);
        }
        
    }
    
    /**
     * State 9's message closes back to the main menu.
     */
    private void updateFirst() {
        if (InputState.consumeKey(49184)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * Ten ranking rows are shown five at a time. scrollCursor stays 0 to 4 and scrollTop 0 to 5,
     * so the rows shown never pass row 9. The held flags are cleared each tick and set only on an
     * accepted press, for drawRankings.
     */
    private void updateRankings() {
        rankingDownHeld = false;
        rankingUpHeld = false;
        if (InputState.tryPress(1028)) {
            rankingUpHeld = true;
            --scrollCursor;
            if (scrollCursor < 0) {
                scrollCursor = 0;
                --scrollTop;
                if (scrollTop < 0) {
                    scrollTop = 0;
                }
            }
        }
        
        if (InputState.tryPress(2304)) {
            rankingDownHeld = true;
            ++scrollCursor;
            if (scrollCursor >= 5) {
                scrollCursor = 4;
                ++scrollTop;
                if (scrollTop > 10 - 5) {
                    scrollTop = 10 - 5;
                }
            }
        }
        
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * Masks 1028 and 2304 set the choice directly instead of stepping, so repeated presses keep
     * the same choice.
     */
    private void updateConfirmChoice() {
        if (InputState.tryPress(1028)) {
            confirmIndex = 0;
        }
        
        if (InputState.tryPress(2304)) {
            confirmIndex = 1;
        }
        
        if (InputState.consumeKey(49184)) {
            // Choice 0 opens the rankings. Choice 1 does nothing while GameData.save is set, and
            // shows state 13's message only when it is null.
            switch (confirmIndex) {
                case 0:
                    setScreen((byte)7);
                    break;
                case 1:
                    if (GameData.save != null) {
                        break;
                    }
                    setScreen((byte)13);
            }

        }
        
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * selectedIndex is clamped to 0 to 2 without wrapping.
     */
    private void updateRecordMenu() {
        if (InputState.tryPress(1028)) {
            --selectedIndex;
            if (selectedIndex <= 0) {
                selectedIndex = 0;
            }
        }
        
        if (InputState.tryPress(2304)) {
            ++selectedIndex;
            if (selectedIndex >= 2) {
                selectedIndex = 2;
            }
        }
        
        if (InputState.consumeKey(49184)) {
            // 0 starts the highlighted record. 1 deletes it and returns to the list, or goes to
            // state 9 when none remain; setSubState(0) recomputes pageSize for the shorter list. 2
            // closes the popup.
            switch (selectedIndex) {
                case 0:
                    startGame();
                    break;
                case 1:
                    if (deleteSelectedRecord()) {
                        setSubState(noneValue);
                    } else {
                        setScreen((byte)9);
                    }
                    break;
                case 2:
                    setSubState((byte)0);
            }

        }
        
        // Mask 65536 also closes the popup back to the list.
        if (InputState.consumeKey(65536)) {
            setSubState((byte)0);
        }
        
    }
    
    /**
     * Both scroll directions can apply in the same tick, and mask 49184 opens the action popup on
     * the highlighted record.
     */
    private void updateRecordList() {
        cursorDownHeld = false;
        cursorUpHeld = false;
        if (InputState.tryPress(1028)) {
            cursorUpHeld = true;
            scrollUp();
        }
        
        if (InputState.tryPress(2304)) {
            cursorDownHeld = true;
            scrollDown();
        }
        
        if (InputState.consumeKey(49184)) {
            setSubState((byte)1);
        }
        
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * Volume changes by 100 / volumeSteps per accepted press. The check below reads the stored
     * value back from sound instead of testing newVolume.
     */
    private void updateVolume() {
        int newVolume;
        if (InputState.tryPress(4112)) {
            // Each press moves the volume by 100 / volumeSteps. Reaching 0 or below stops
            // playback, and any increase calls play again.
            newVolume = GameData.sound.getVolume() - 100 / SoundPlayer.volumeSteps;
            GameData.sound.setVolume(newVolume);
            if (GameData.sound.getVolume() <= 0) {
                GameData.sound.stop();
            }
        }
        
        if (InputState.tryPress(8256)) {
            newVolume = GameData.sound.getVolume() + 100 / SoundPlayer.volumeSteps;
            GameData.sound.setVolume(newVolume);
            GameData.sound.play();
        }
        
        if (InputState.consumeKey(65536)) {
            setScreen((byte)0);
        }
        
    }
    
    /**
     * Runs the base class exit and then ResourceCache.init. Both places in this class that switch
     * to PuzzleScreen call this first.
     */
    public void exit() {
        super.exit();
        ResourceCache.init();
    }
    
}
