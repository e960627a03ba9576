/*
 * Runs one level of a tile-linking puzzle on a 12x12 byte grid whose outer ring stays empty, so
 * link routes can pass around the 10x10 playing area. update and render branch on state: -1 loads
 * resources one stage per frame, 0 is play, and the other states draw pause, help, volume,
 * message, quit, lose, win or summary panels over the board. Two equal tiles are removed when
 * canConnect finds a route with at most two corners; the route is kept in pathPoints for a
 * RouteEffect. Each removal adds time, feeds the combo counter and flags a level-specific tile
 * shift that waits for effects to finish. Every play frame also looks for any linkable pair and
 * redeals the remaining tiles when none exists, runs the timer that costs a life at zero, and
 * opens the summary once the board is empty.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PuzzleScreen extends Scene {

  private final short initialTime = 400;
  /**
   * Amount addTime adds to the time target for each matched pair, through onPairMatched.
   */
  private short timeIncrement = 8;
  /**
   * State codes read by render and update: -1 loading, 0 play, 2 pause, 3 help, 4 volume, 6
   * reshuffle, 8 lose, 9 final win, 10 level summary, 11 quit confirmation, 12 message box.
   * Starting at -1 makes the first update calls run loadResources.
   */
  public byte state = -1;
  /**
   * State that resuming from pause, the back key in pause and dismissing a message go back to; it
   * is set through setStateWithReturn.
   */
  private byte returnState;
  private final byte startState = 0;

  private Image menuBackground;
  private Image sideBar;

  private SpriteSheet tileSprites;
  private Image cursorImage;

  private Image overImage;
  private Image clearImage;
  private SpriteSheet bannerSprite;
  private SpriteSheet lifeSprites;
  private Image topBar;
  private Image timerBar;
  private Image pauseBackground;
  private SpriteSheet pauseMenu;
  private Image helpBackground;
  private SpriteSheet propSprites;
  private SpriteSheet itemSprites;
  private SpriteSheet frameSprite;
  private SpriteSheet numberSprites;
  /**
   * Frame counts for advanceTurnAnim's cycle. An index lasts its duration plus one frame, so
   * entries 40, 1, 2, 1 last 41, 2, 3 and 2 frames.
   */
  private byte[] turnDurations = new byte[] { 40, 1, 2, 1 };
  private byte turnIndex;
  private byte turnCounter;
  private SpriteSheet characterSprites;
  /**
   * Cell codes: -1 is empty, -2 is waiting for fillCell to give it a value, and 0 or more is a
   * tile value that is also its tileSprites frame. initBoard builds 12x12 with a ring of -1 around
   * a 10x10 play area.
   */
  private byte[][] grid;
  /**
   * Tile values this level uses, from loadLevelValues. The count arrays built by countTiles and
   * distributeTiles are indexed in the same order.
   */
  private byte[] pairValues;
  private byte totalCells;
  private byte menuIndex;
  private TextScroller helpText;
  private SpriteSheet arrowSprites;

  private Image scoreFrame;
  private Image progressFill;

  private Piece cursor;
  private byte cursorCol;
  private byte cursorRow;
  /**
   * [row, col] of the first picked tile, meaningful only while hasSelection is true; hoverCell
   * holds the second cell passed to canConnect.
   */
  private byte[] selectedCell = new byte[2];
  private byte[] hoverCell = new byte[2];
  /**
   * Route corners, two to four [row, col] points, written by the last successful isRowClear,
   * isColumnClear, tryOneCorner or tryTwoCorners call.
   */
  private byte[][] pathPoints;
  private boolean hasSelection;
  private Vector lineEffects = new Vector();
  private Vector hintEffects = new Vector();
  private Vector sparkEffects = new Vector();
  private Vector bombEffects = new Vector();
  private Vector bonusEffects = new Vector();
  /**
   * maxTimer is the level's time limit and the cap for pendingTime. When pendingTime is above 0 it
   * is a target that updateTimerDecay raises timeLeft toward, instead of counting down.
   */
  private short maxTimer;
  private short timeLeft;
  private short pendingTime;
  /**
   * Pattern rows from LevelConfig. Entry [0] is a type; type 2 rows are rewards read by
   * applyReward and paintSummary.
   */
  private byte[][] stageEvents;
  /**
   * Set by markRearrange after a removal and cleared by applyPendingRearrange once the level's
   * shift has run.
   */
  private boolean needsRearrange;
  /**
   * Tile count, kept as a side effect of countTiles, distributeTiles and pickValue; checkWin and
   * updateTimerDecay read it.
   */
  private short remainingCount;
  private ScrollingText quitDialog;
  private short levelReward;
  private SpriteSheet stageSprite;
  /**
   * comboCount counts matches made less than 20 frames apart; comboTimer counts frames since the
   * last match.
   */
  private byte comboCount;
  private short comboTimer;
  private TextBox messageBox;

  public PuzzleScreen() {

  }

  // 打印
  public void render(Graphics graphics) {
    // Overlay states draw the board first so their panels sit on top; state 6 draws only the
    // board.
    switch (state) {
      case -1:
        drawLoading(graphics);
        break;
      case 0:
        paintGame(graphics);
        break;
      case 2:
        paintGame(graphics);
        paintPause(graphics);
        break;
      case 3:
        paintGame(graphics);
        paintHelp(graphics);
        break;
      case 4:
        paintGame(graphics);
        paintVolume(graphics);
        break;
      case 6:
        paintGame(graphics);
        break;
      case 8:
        paintGame(graphics);
        paintLose(graphics);
        break;
      case 9:
        paintGame(graphics);
        paintWin(graphics);
        break;
      case 10:
        paintGame(graphics);
        paintSummary(graphics);
        break;
      case 11:
        paintGame(graphics);
        paintPause(graphics);
        paintQuit(graphics);
        break;
      case 12:
        paintGame(graphics);
        paintMessage(graphics);
        break;
    }
  }

  // 相应输入后
  public void update() {
    // One logic step per frame for the current state; in state -1 each call moves loading on by
    // one stage.
    switch (state) {
      case -1:
        loadResources();
        break;
      case 0:
        updateGame();
        break;
      case 2:
        updatePause();
        break;
      case 3:
        updateHelp();
        break;
      case 4:
        updateVolume();
        break;
      case 6:
        updateReshuffle();
        break;
      case 8:
        updateLose();
        break;
      case 9:
        updateWin();
        break;
      case 10:
        updateSummary();
        break;
      case 11:
        updateQuit();
        break;
      case 12:
        updateMessage();
        break;
    }
  }

  public void setState(byte state) {
    this.state = state;
    // Entering state 10 fixes the reward from timeLeft at that moment, and entering state 3
    // rewinds the help text.
    switch (this.state) {
      case 3:
        helpText.resetScroll();
        break;
      case 10:
        levelReward = LevelConfig.timeBonus(timeLeft);
        break;
      case 11:
        quitDialog.setText("是否返回主菜单？");
        break;
    }
    // Each change made through setState resets InputState; the direct state assignments in
    // activateMenuItem, updatePause and updateMessage skip this.
    InputState.reset();
  }

  private void addTime(short amount) {
    // With no refill pending, the target starts from timeLeft; during a refill, amounts stack on
    // the target. Example: timeLeft 100, one match sets 108, and a second match before it lands
    // sets 116.
    if (pendingTime <= 0)
      pendingTime = (short) (timeLeft + amount);
    else
      pendingTime += amount;
    // The cap keeps the bar within its 208 px track.
    if (pendingTime > maxTimer)
      pendingTime = maxTimer;
  }

  /**
   * Like addTime, but spends one item from items[1] in both branches.
   */
  private void useTimeItem(short amount) {
    if (pendingTime <= 0) {
      GameData.save.items[1]--;
      pendingTime = (short) (timeLeft + amount);
    } else {
      GameData.save.items[1]--;
      pendingTime += amount;
    }
    // Example: timeLeft 300 with maxTimer 400 and a 400 boost gives a target of 700, which is cut
    // to 400.
    if (pendingTime > maxTimer)
      pendingTime = maxTimer;
  }

  /**
   * Removes the first two tiles of the first value still present, in row-major order, whether or
   * not they could be linked. It spends one item from items[0].
   */
  private void useBombItem() {
    // The counts only serve to skip values that have no tiles left.
    byte[] counts = countTiles();
    byte[] first = new byte[2];
    byte[] second = new byte[2];
    byte found = 0;
    for (int pairIndex = 0; pairIndex < counts.length; pairIndex++) {
      if (counts[pairIndex] > 0) {
        for (int row = 0; row < grid.length; row++) {
          for (int col = 0; col < grid[row].length; col++) {
            if (grid[row][col] == pairValues[pairIndex]) {
              if (found == 0) {
                first[0] = (byte) row;
                first[1] = (byte) col;
                grid[row][col] = -1;
              }
              if (found == 1) {
                second[0] = (byte) row;
                second[1] = (byte) col;
                grid[row][col] = -1;
                markRearrange(first, second);
                GameData.save.items[0]--;
                // The last two arguments are the pixel center of grid cell [0][0], the same origin
                // that RouteEffect and PairAnimator are given.
                bombEffects.addElement(new BombEffect(first, second, pairValues[pairIndex],
                        (short) ((Screen.width >> 1) - 120 + 10), (short) ((Screen.height >> 1) - 117 + 10)));
                return;
              }
              found++;
            }
          }
        }
      }
    }
  }

  private void autoSolve() {
    byte[] counts = countTiles();
    byte[] first = new byte[2];
    byte[] second = new byte[2];
    // Each value is tested pair by pair through findPair; the first linkable pair ends the search
    // and the board is left as it is.
    for (int pairIndex = 0; pairIndex < pairValues.length; pairIndex++) {
      // With three tiles A, B, C of one value, steps 0 and 1 run: step 0 tests A-B and A-C, and
      // step 1 tests B-C.
      for (byte step = 0; step < counts[pairIndex] - 1; step++) {
        if (findPair(step, counts[pairIndex], first, second, pairValues[pairIndex])) {
          return;
        }
      }
    }
    // Reached only when no value has a linkable pair, so the remaining tiles are redealt. On an
    // empty board all counts are zero and pickValue returns -1 at once, so nothing changes.
    fillRandomly();
  }

  private boolean findPair(byte skip, byte count, byte[] first, byte[] second, byte value) {
    // seen counts occurrences of value in row-major order. The first skip occurrences are passed
    // over, occurrence number skip becomes first, and each later one is tested as second. On true,
    // first and second hold the pair and pathPoints holds its route.
    byte seen = 0;
    for (int row = 0; row < grid.length; row++) {
      for (int col = 0; col < grid[row].length; col++) {
        if (grid[row][col] == value) {
          if (seen < skip) {
            seen++;
          } else {
            if (seen == skip) {
              first[0] = (byte) row;
              first[1] = (byte) col;
            } else {
              second[0] = (byte) row;
              second[1] = (byte) col;
              if (canConnect(first, second))
                return true;
            }
            seen++;
            // After count occurrences there are no more of this value to test.
            if (seen >= count)
              return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * On success it only shows the pair through a PairAnimator and spends items[2]. The tiles stay
   * on the board.
   */
  private void useHintItem() {
    byte[] counts = countTiles();
    byte[] first = new byte[2];
    byte[] second = new byte[2];
    for (int pairIndex = 0; pairIndex < pairValues.length; pairIndex++) {
      for (byte step = 0; step < counts[pairIndex] - 1; step++) {
        if (findPair(step, counts[pairIndex], first, second, pairValues[pairIndex])) {
          // Uses the same pair search as autoSolve, so the pair shown is the first one autoSolve
          // would find.
          hintEffects.addElement(new PairAnimator(grid, first, second,
                  pairValues[pairIndex], (short) ((Screen.width >> 1) - 120 + 10),
                  (short) ((Screen.height >> 1) - 117 + 10)));
          GameData.save.items[2]--;
          return;
        }
      }
    }
    // Reached only when no value has any linkable pair.
    messageBox.setText("没有可以相连的图块！\n（使用其它道具解锁）", Screen.gameMessageWidth);
    setStateWithReturn((byte) 12, (byte) 0);
  }

  private byte[] countTiles() {
    // Reset here so that afterwards it equals the number of tiles counted; cells whose value is
    // not in pairValues are not counted.
    remainingCount = 0;
    byte[] counts = new byte[pairValues.length];
    for (int row = 0; row < grid.length; row++) {
      for (int col = 0; col < grid[row].length; col++) {
        if (grid[row][col] >= 0) {
          for (int valueIndex = 0; valueIndex < pairValues.length; valueIndex++) {
            if (grid[row][col] == pairValues[valueIndex]) {
              counts[valueIndex]++;
              remainingCount++;
            }
          }
        }
      }
    }
    return counts;
  }

  private void endGame() {
    GameData.rankings.submit();
    // The current slot's record is removed first, then the record and rank stores are both
    // written.
    GameData.removeRecord(GameData.save.slot);
    GameData.saveRecords();
    GameData.saveRanks();
  }

  // 打印
  private void paintSummary(Graphics graphics) {
    // `Screen.width - 150 >> 1` is (width - 150) >> 1, because shift binds looser than minus,
    // which centers the 150x120 panel.
    GameUtils.drawNineSlice(panelImage, graphics, Screen.width - 150 >> 1, Screen.height - 120 >> 1, 150,
            120, 11, 11);
    bannerSprite.drawFrame(0, graphics, Screen.width >> 1, (Screen.height >> 1)
            - stageSprite.getFrameHeight() - 2, 0, 33);
    GameUtils.drawNumber(graphics, stageSprite, levelReward, Screen.width >> 1,
            (Screen.height >> 1) - stageSprite.getFrameHeight() - 1, 17);
    // Every type-2 event draws at the same spot below the banner, so several of them draw over
    // each other.
    if (stageEvents != null) {
      for (int i = 0; i < stageEvents.length; i++) {
        if (stageEvents[i][0] == 2) {
          bannerSprite.drawFrame(1, graphics, Screen.width >> 1, (Screen.height >> 1) + 1, 0, 17);
          propSprites.drawFrame(stageEvents[i][1], graphics, Screen.width >> 1,
                  (Screen.height >> 1) + bannerSprite.getFrameHeight() + 1, 0, 17);
        }
      }
    }
  }

  // 打印
  private void paintGame(Graphics graphics) {
    graphics.drawImage(menuBackground, Screen.width >> 1, Screen.height >> 1, 3);
    graphics.drawImage(topBar, Screen.width >> 1, 0, 17);
    // When GameData.loaded is set, only levels 10, 15, 20, 25 and 28 draw a number (1 to 5 in that
    // order) and other levels draw none; otherwise the raw level is drawn.
    if (GameData.loaded) {
      switch (GameData.save.level) {
        case 10:
          GameUtils.drawNumber(graphics, numberSprites, 1, (Screen.width >> 1) + 31, 6, 24);
          break;
        case 15:
          GameUtils.drawNumber(graphics, numberSprites, 2, (Screen.width >> 1) + 31, 6, 24);
          break;
        case 20:
          GameUtils.drawNumber(graphics, numberSprites, 3, (Screen.width >> 1) + 31, 6, 24);
          break;
        case 25:
          GameUtils.drawNumber(graphics, numberSprites, 4, (Screen.width >> 1) + 31, 6, 24);
          break;
        case 28:
          GameUtils.drawNumber(graphics, numberSprites, 5, (Screen.width >> 1) + 31, 6, 24);

      }
    } else {
      GameUtils.drawNumber(graphics, numberSprites, GameData.save.level,
              (Screen.width >> 1) + 31, 6, 24);
    }
    GameUtils
            .drawNumber(graphics, numberSprites, GameData.save.total, (Screen.width >> 1) + 110, 6, 24);
    // Three life slots: frame 0 for each life held and frame 1 for the rest, so 2 lives draws 0,
    // 0, 1.
    for (int i = 0; i < 3; i++) {
      if (i < GameData.save.lives)
        lifeSprites.drawFrame(0, graphics,
                (Screen.width >> 1) - 64 + i * lifeSprites.getFrameWidth(), 21, 0, 36);
      else
        lifeSprites.drawFrame(1, graphics,
                (Screen.width >> 1) - 64 + i * lifeSprites.getFrameWidth(), 21, 0, 36);
    }
    paintTimer(graphics);
    paintTiles(graphics);
    paintEffects(graphics);
    // Anchor 3 centers the image, and the +10 reaches the cell center, so column c sits at x =
    // width/2 - 110 + 20c.
    if (hasSelection)
      graphics.drawImage(cursorImage, (Screen.width >> 1) - 120 + selectedCell[1] * 20 + 10,
              (Screen.height >> 1) - 117 + selectedCell[0] * 20 + 10, 3);
    cursor.paint(graphics);
    graphics.drawImage(sideBar, Screen.width - sideBar.getWidth(), Screen.height, 36);
    // Four item counts spaced 30 px apart along sideBar, in slot order 0 to 3.
    for (int i = 0; i < 4; i++) {
      GameUtils.drawNumber(graphics, itemSprites, GameData.save.items[i], Screen.width
              - sideBar.getWidth() + 24 + i * 30, Screen.height - 24, 24);
    }
    frameSprite.drawFrame(1, graphics, 0, Screen.height, 0, 36);
    // Entries of -1 are skipped but keep their slot, so the characters after them do not shift
    // left.
    for (int i = 0; i < GameData.save.name.length; i++) {
      if (GameData.save.name[i] != -1)
        characterSprites.drawFrame(GameData.save.name[i], graphics, (Screen.width >> 1) - 112 + i
                * characterSprites.getFrameWidth(), 20, 0, 36);
    }
  }

  // 打印
  private void paintLose(Graphics graphics) {
    graphics.drawImage(overImage, Screen.width >> 1, Screen.height >> 1, 3);
  }

  // 打印
  private void paintWin(Graphics graphics) {
    graphics.drawImage(clearImage, Screen.width >> 1, Screen.height >> 1, 3);
  }

  // 打印
  private void paintPause(Graphics graphics) {
    GameUtils.drawNineSlice(panelImage, graphics, Screen.width - 150 >> 1, Screen.height - 150 >> 1,
            150, 150, 11, 11);
    graphics.drawImage(pauseBackground, Screen.width >> 1, Screen.height >> 1, 3);
    // Highlight y = center - 1.5 frame heights + index * frame height; with 20 px frames, index 0
    // sits at center - 30 and index 3 at center + 30.
    pauseMenu.drawFrame(menuIndex, graphics, Screen.width >> 1, (Screen.height >> 1)
            - pauseMenu.getFrameHeight() * 3 / 2 + menuIndex * pauseMenu.getFrameHeight(), 0, 3);
  }

  // 打印
  private void paintHelp(Graphics graphics) {
    graphics.drawImage(helpBackground, Screen.width >> 1, Screen.height >> 1, 3);
    pauseMenu.drawFrame(2, graphics, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
    helpText.draw(graphics, (Screen.width >> 1) - 77, (Screen.height >> 1) - 59);
    // Frames 1 and 3 show while these keys are held and frames 0 and 2 otherwise; updateGame uses
    // the same key codes to move the cursor row.
    if (InputState.isPressed(1028))
      arrowSprites.drawFrame(1, graphics, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
    else
      arrowSprites.drawFrame(0, graphics, Screen.width >> 1, (Screen.height >> 1) + 116 - 1, 0, 33);
    if (InputState.isPressed(2304))
      arrowSprites.drawFrame(3, graphics, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
    else
      arrowSprites.drawFrame(2, graphics, Screen.width >> 1, (Screen.height >> 1) + 116 + 1, 0, 17);
    buttonSprite.drawFrame(1, graphics, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
  }

  // 打印
  private void paintMessage(Graphics graphics) {
    messageBox.paint(graphics, (byte) 1);
  }

  // 打印
  private void paintTiles(Graphics graphics) {
    // Cell top-left is (width/2 - 120 + 20*col, height/2 - 117 + 20*row); on a 240-wide screen
    // column 1 starts at x 20. Cells of -1 and -2 draw nothing.
    for (int row = 0; row < grid.length; row++)
      for (int col = 0; col < grid[row].length; col++)
        if (grid[row][col] >= 0)
          tileSprites.drawFrame(grid[row][col], graphics, (Screen.width >> 1) - 120 + col
                  * 20, (Screen.height >> 1) - 117 + row * 20, 0, 20);
  }

  // 打印
  private void paintQuit(Graphics graphics) {
    // Drawn on top of the pause panel, which render paints first in state 11.
    drawFrame(graphics);
    quitDialog.paint(graphics, (Screen.width >> 1) - 80, (Screen.height >> 1) - 34);
  }

  // 打印
  private void paintVolume(Graphics graphics) {
    graphics.drawImage(helpBackground, Screen.width >> 1, Screen.height >> 1, 3);
    pauseMenu.drawFrame(1, graphics, Screen.width >> 1, (Screen.height >> 1) - 105, 0, 3);
    graphics.drawImage(scoreFrame, Screen.width >> 1, (Screen.height >> 1) + 0, 3);
    // The fill width snaps to whole volume steps of 100/volumeSteps. With a volumeSteps of 5
    // and a 100 px image, volume 60 is 3 steps and draws 60 px.
    graphics.drawRegion(progressFill, 0, 0, (GameData.sound.getVolume() / (100 / SoundPlayer.volumeSteps))
            * (progressFill.getWidth() / SoundPlayer.volumeSteps), progressFill.getHeight(), 0,
            (Screen.width >> 1) - 37, (Screen.height >> 1) + 23, 36);
    buttonSprite.drawFrame(1, graphics, (Screen.width >> 1) + 46, (Screen.height >> 1) + 108, 0, 20);
  }

  // 打印
  private void paintTimer(Graphics graphics) {
    graphics.setColor(12898067);
    // The filled bar shows the refill target, pendingTime*208/maxTimer, and has zero width with no
    // refill pending. The timer image is cropped to timeLeft's share: maxTimer 400 and timeLeft
    // 100 give 52 px. The products are computed in int.
    graphics.fillRect((Screen.width >> 1) - 92, 27, pendingTime * 208 / maxTimer, 6);
    graphics.drawRegion(timerBar, 0, 0, timeLeft * 208 / maxTimer, 6, 0, (Screen.width >> 1) - 92, 27, 20);
  }

  // 打印
  private void paintEffects(Graphics graphics) {
    // The lists are drawn in order, so bonuses end up over bombs, sparks, hints and lines.
    Enumeration lineEnum = lineEffects.elements();
    while (lineEnum.hasMoreElements())
      ((RouteEffect) lineEnum.nextElement()).render(graphics);
    Enumeration hintEnum = hintEffects.elements();
    while (hintEnum.hasMoreElements())
      ((PairAnimator) hintEnum.nextElement()).draw(graphics);
    Enumeration sparkEnum = sparkEffects.elements();
    while (sparkEnum.hasMoreElements())
      ((TileAnimation) sparkEnum.nextElement()).paint(graphics);
    Enumeration bombEnum = bombEffects.elements();
    while (bombEnum.hasMoreElements())
      ((BombEffect) bombEnum.nextElement()).render(graphics);
    Enumeration bonusEnum = bonusEffects.elements();
    while (bonusEnum.hasMoreElements())
      ((ComboBonus) bonusEnum.nextElement()).draw(graphics);
  }

  private void fillCell(byte value) {
    // Fills the first -2 cell in row-major order, or does nothing if none is left; repeated calls
    // fill cells in reading order.
    for (int row = 0; row < grid.length; row++) {
      for (int col = 0; col < grid[row].length; col++) {
        if (grid[row][col] == -2) {
          grid[row][col] = value;
          return;
        }
      }
    }
  }

  /**
   * Type-2 stage events grant items: entry [1] is the item slot and entry [2] the amount.
   * paintSummary uses the same entry [1] as the prop frame.
   */
  private void applyReward() {
    GameData.save.total += levelReward;
    if (stageEvents != null) {
      for (int i = 0; i < stageEvents.length; i++) {
        if (stageEvents[i][0] == 2) {
          GameData.save.items[stageEvents[i][1]] += stageEvents[i][2];
        }
      }
    }
    GameData.save.level++;
  }

  private void selectCell() {
    // Choosing an empty cell drops any selection.
    if (grid[cursorRow][cursorCol] < 0) {
      hasSelection = false;
      return;
    }
    if (hasSelection) {
      if (grid[cursorRow][cursorCol] == grid[selectedCell[0]][selectedCell[1]]) {
        hoverCell[0] = cursorRow;
        hoverCell[1] = cursorCol;
        if (canConnect(selectedCell, hoverCell)) {
          // The RouteEffect has to be built here, before the cells are cleared and before
          // autoSolve's canConnect calls later in the same frame replace pathPoints.
          lineEffects.addElement(new RouteEffect(pathPoints,
                  grid[selectedCell[0]][selectedCell[1]],
                  (short) ((Screen.width >> 1) - 120 + 10), (short) ((Screen.height >> 1) - 117 + 10)));
          grid[selectedCell[0]][selectedCell[1]] = -1;
          grid[hoverCell[0]][hoverCell[1]] = -1;
          onPairMatched();
          markRearrange(selectedCell, hoverCell);
          hasSelection = false;
        } else {
          // Same value but no route, so the selection moves to the chosen cell. Choosing the
          // selected tile again also lands here, because every check in canConnect fails for
          // identical cells.
          selectedCell[0] = cursorRow;
          selectedCell[1] = cursorCol;
        }
      } else {
        selectedCell[0] = cursorRow;
        selectedCell[1] = cursorCol;
      }
    } else {
      hasSelection = true;
      selectedCell[0] = cursorRow;
      selectedCell[1] = cursorCol;
    }
  }

  // 更新
  private void moveMenuUp() {
    // The index wraps: moving up from 0 goes to the last pauseMenu frame, and moving down from the
    // last goes back to 0.
    menuIndex--;
    if (menuIndex < 0)
      menuIndex = (byte) (pauseMenu.getFrameCount() - 1);
  }

  // 更新
  private void moveMenuDown() {
    menuIndex++;
    if (menuIndex >= pauseMenu.getFrameCount())
      menuIndex = 0;
  }

  // 更新
  private void checkWin() {
    countTiles();
    // The level clears only after the last tile is gone and the line, bomb and combo effects
    // have finished.
    if (remainingCount <= 0 && lineEffects.isEmpty() && bombEffects.isEmpty() && bonusEffects.isEmpty())
      setState((byte) 10);
  }

  // 更新
  private void activateMenuItem() {
    switch (menuIndex) {
      case 0:
        // Resuming sets returnState directly rather than through setState.
        state = returnState;
        break;
      case 1:
        setState((byte) 4);
        break;
      case 2:
        setState((byte) 3);
        break;
      case 3:
        setState((byte) 11);
        break;
    }
  }

  private void applyPendingRearrange() {
    // A selected cell can be emptied without selectCell, for example by the bomb item, so the
    // stale selection is dropped here.
    if (hasSelection && grid[selectedCell[0]][selectedCell[1]] == -1)
      hasSelection = false;
    // The shift waits until the line, bomb and combo effects have finished, so nothing moves
    // while they still draw the removed cells. Which shift runs depends on the level number in
    // save.level. Only levels 23-30 move tiles.
    if (needsRearrange && lineEffects.isEmpty() && bombEffects.isEmpty() && bonusEffects.isEmpty()) {
      switch (GameData.save.level) {
        case 23:
          slideRight(1, 1, grid.length - 1, grid[0].length - 1);
          break;
        case 24:
          gravityUp(grid.length - 2, 1, 0, grid[0].length - 1);
          break;
        case 25:
          collapseRightHalf();
          break;
        case 26:
          collapseUpperHalf();
          break;
        case 27:
          collapseLowerHalf();
          break;
        case 28:
          rearrangeLeftHalf();
          break;
        case 29:
          collapseBoth();
          break;
        case 30:
          collapseQuad();
          break;
      }
      needsRearrange = false;
    }
  }

  private void collapseBoth() {
    // The up/down split runs first, then the left/right split of collapseRightHalf.
    collapseUpperHalf();
    collapseRightHalf();
  }

  private void collapseQuad() {
    // On the 12x12 board, columns 6-10 pack toward column 6 and columns 1-5 toward column 5, then
    // rows 1-5 sink to row 5 and rows 6-10 rise to row 6, pulling tiles toward the center.
    slideRight(1, grid[0].length / 2, grid.length - 1, grid[0].length - 1);
    slideLeft(1, grid[0].length / 2 - 1, grid.length - 1, 1);
    gravityUp(grid.length / 2 - 1, 1, 1, grid[0].length - 1);
    gravityDown(grid.length / 2, 1, grid.length - 1, grid[0].length - 1);
  }

  private void gravityUp(int startRow, int startCol, int minRow, int endCol) {
    // Tiles move to higher row numbers, packing toward startRow; minRow is inclusive and endCol
    // exclusive. Each -1 cell, scanned from startRow upward, pulls the nearest tile above it.
    // Example: rows 8-10 holding A, -1, -1 with startRow 10 end as -1, -1, A. Cells of -2 never
    // pull.
    for (int col = startCol; col < endCol; col++) {
      for (int row = startRow; row >= minRow; row--) {
        // The top cell of the range has nothing above it to pull.
        if (row - 1 < minRow) {
          continue;
        }
        if (grid[row][col] == -1) {
          for (int k = row - 1; k >= minRow; k--) {
            if (grid[k][col] >= 0) {
              grid[row][col] = grid[k][col];
              grid[k][col] = -1;
              break;
            }
          }
        }
      }
    }
  }

  private void gravityDown(int startRow, int startCol, int endRow, int endCol) {
    // Mirror of gravityUp: tiles move to lower row numbers, packing toward startRow, with endRow
    // exclusive.
    for (int col = startCol; col < endCol; col++) {
      for (int row = startRow; row < endRow; row++) {
        if (row + 1 >= endRow) {
          continue;
        }
        if (grid[row][col] == -1) {
          for (int k = row + 1; k < endRow; k++) {
            if (grid[k][col] >= 0) {
              grid[row][col] = grid[k][col];
              grid[k][col] = -1;
              break;
            }
          }
        }
      }
    }
  }

  private void rearrangeLeftHalf() {
    // Columns 1-5 sink to row 10 and columns 6-10 rise to row 1.
    gravityUp(grid.length - 2, 1, 1, grid[0].length / 2);
    gravityDown(1, grid[0].length / 2, grid.length - 1, grid[0].length - 1);
  }

  private void collapseRightHalf() {
    // In rows 1-10, columns 1-5 pack toward column 1 and columns 6-10 toward column 10, splitting
    // the board outward.
    slideRight(1, 1, grid.length - 1, grid[0].length / 2);
    slideLeft(1, grid[0].length - 2, grid.length - 1, grid[0].length / 2);
  }

  private void slideRight(int startRow, int startCol, int endRow, int endCol) {
    // Each -1 cell pulls the nearest tile to its right, so tiles pack toward startCol, the
    // low-column end; endCol is exclusive.
    for (int row = startRow; row < endRow; row++) {
      for (int col = startCol; col < endCol; col++) {
        if (col + 1 >= endCol) {
          continue;
        }
        if (grid[row][col] == -1) {
          for (int k = col + 1; k < endCol; k++) {
            if (grid[row][k] >= 0) {
              grid[row][col] = grid[row][k];
              grid[row][k] = -1;
              break;
            }
          }
        }
      }
    }
  }

  private void slideLeft(int startRow, int startCol, int endRow, int minCol) {
    // Each -1 cell pulls the nearest tile to its left, so tiles pack toward startCol, the
    // high-column end; minCol is inclusive.
    for (int row = startRow; row < endRow; row++) {
      for (int col = startCol; col >= minCol; col--) {
        if (col - 1 < minCol) {
          continue;
        }
        if (grid[row][col] == -1) {
          for (int k = col - 1; k >= minCol; k--) {
            if (grid[row][k] >= 0) {
              grid[row][col] = grid[row][k];
              grid[row][k] = -1;
              break;
            }
          }
        }
      }
    }
  }

  private void collapseUpperHalf() {
    // Rows 6-10 sink to row 10 and rows 1-5 rise to row 1.
    gravityUp(grid.length - 2, 1, grid.length / 2, grid[0].length - 1);
    gravityDown(1, 1, grid.length / 2, grid[0].length - 1);
  }

  private void collapseLowerHalf() {
    // Rows 1-5 pack toward column 1 and rows 6-10 toward column 10.
    slideRight(1, 1, grid.length / 2, grid[0].length - 1);
    slideLeft(grid.length / 2, grid[0].length - 2, grid.length - 1, 1);
  }

  private void distributeTiles() {
    remainingCount = 0;
    byte[] counts = new byte[pairValues.length];
    // Pairs are dealt round-robin, so each value gets an even count. 100 cells across 3 values
    // give 34, 34 and 32.
    for (int i = 0; i < totalCells / 2; i++) {
      counts[i % counts.length] += 2;
      remainingCount += 2;
    }
    byte value;
    // pickValue draws without replacement until nothing is left, and fillCell puts each value in
    // the next -2 cell in reading order.
    while ((value = pickValue(counts)) >= 0)
      fillCell(value);
  }

  private void loadLevelValues() {
    byte count = 0;
    // Two passes, counting and then copying, so pairValues is sized exactly. Rows whose [0] is 2
    // or whose [1] is negative are skipped.
    for (int i = 0; i < GameData.save.grid.length; i++) {
      if (GameData.save.grid[i][0] != 2 && GameData.save.grid[i][1] >= 0) {
        count++;
      }
    }
    pairValues = new byte[count];
    byte idx = 0;
    for (int i = 0; i < GameData.save.grid.length; i++) {
      if (GameData.save.grid[i][0] != 2 && GameData.save.grid[i][1] >= 0) {
        pairValues[idx] = GameData.save.grid[i][1];
        idx++;
      }
    }
  }

  // 更新
  private void handleItemKeys() {
    // Item slots: 3 redeals (spent here, before state 6 runs fillRandomly), 2 hints, 0 bombs, 1
    // time. An empty slot shows a message that returns to play.
    if (InputState.consumeKey(524288)) {
      if (GameData.save.items[3] > 0) {
        GameData.save.items[3]--;
        setState((byte) 6);
      } else {
        messageBox.setText("道具已经使用完！\n", Screen.gameMessageWidth);
        setStateWithReturn((byte) 12, (byte) 0);
      }
    }
    if (InputState.consumeKey(1)) {
      // Only one hint at a time: while a PairAnimator is still in hintEffects, a message is shown
      // and no item is spent.
      if (hintEffects.size() <= 0) {
        if (GameData.save.items[2] > 0) {
          useHintItem();
        } else {
          messageBox.setText("道具已经使用完！\n", Screen.gameMessageWidth);
          setStateWithReturn((byte) 12, (byte) 0);
        }
      } else {
        messageBox.setText("提示道具已经使用。\n请注意查看。！", Screen.gameMessageWidth);
        setStateWithReturn((byte) 12, (byte) 0);
      }
    }
    if (InputState.consumeKey(128)) {
      if (GameData.save.items[0] > 0) {
        useBombItem();
      } else {
        messageBox.setText("道具已经使用完！\n", Screen.gameMessageWidth);
        setStateWithReturn((byte) 12, (byte) 0);
      }
    }
    if (InputState.consumeKey(262144)) {
      if (GameData.save.items[1] > 0) {
        useTimeItem((short) 400);
      } else {
        messageBox.setText("道具已经使用完！\n", Screen.gameMessageWidth);
        setStateWithReturn((byte) 12, (byte) 0);
      }
    }
  }

  private void initBoard() {
    totalCells = 0;
    int cols = 10;
    int rows = 10;
    grid = new byte[rows + 2][cols + 2];
    for (int row = 0; row < rows + 2; row++) {
      for (int col = 0; col < cols + 2; col++) {
        grid[row][col] = -1;
      }
    }
    // Only the inner 10x10 becomes -2, so totalCells ends at 100 and the ring stays -1.
    for (int row = 1; row < rows + 1; row++) {
      for (int col = 1; col < cols + 1; col++) {
        grid[row][col] = -2;
        totalCells++;
      }
    }
    LevelConfig config = LevelConfig.forLevel(GameData.save.level);
    // The timer starts full.
    maxTimer = timeLeft = config.timeLimit;
    stageEvents = config.pattern;
  }

  private void fillRandomly() {
    // Counting has to come before markCellsUnknown, which turns every tile into -2. Tile positions
    // stay the same and only the values are redealt from the same multiset; -1 cells stay empty.
    byte[] counts = countTiles();
    markCellsUnknown();
    byte value;
    while ((value = pickValue(counts)) >= 0)
      fillCell(value);
  }

  private void markCellsUnknown() {
    for (int row = 0; row < grid.length; row++)
      for (int col = 0; col < grid[row].length; col++)
        if (grid[row][col] >= 0)
          grid[row][col] = -2;
  }

  private void setStateWithReturn(byte newState, byte returnTo) {
    // setState does not touch returnState, so the return target set next holds.
    setState(newState);
    returnState = returnTo;
  }

  private void markRearrange(byte[] first, byte[] second) {
    // Only the flag is used; the two cells are not read.
    needsRearrange = true;
  }

  // 更新
  private void updateCombo() {
    comboTimer++;
    // Fires 20 frames after the last match. Three matches, each within 20 frames of the one
    // before, queue ComboBonus(3); a single match queues nothing.
    if (comboTimer >= 20) {
      if (comboCount >= 2)
        bonusEffects.addElement(new ComboBonus(comboCount));
      comboTimer = 0;
      comboCount = 0;
    }
  }

  // 更新
  private void updateSummary() {
    // Before the last level (level 30) the reward is banked and the level number advances, then
    // a fresh PuzzleScreen loads the next level. exit runs first, before applyReward changes the
    // save.
    updateEffects();
    if (InputState.consumeKey(49184)) {
      // At level 30 or beyond the run ends in state 9, and applyReward is not called.
      if (GameData.save.level >= 30)
        setState((byte) 9);
      else {
        exit();
        applyReward();
        // In loaded mode the flag is only cleared and no new scene is set.
        if (GameData.loaded) {
          GameData.loaded = false;
        } else {
          GameData.rankings.submit();
          GameData.saveAll();
          GameCanvas.setScene(new PuzzleScreen());
        }
      }
    }
  }

  // 更新
  private void updateGame() {
    // Outside GameData.loaded, play hands off to a TutorialScene for entries 0 and 1 until both are
    // unlocked. The rest of this frame is skipped.
    if (!GameData.loaded) {
      if (!GameData.save.isUnlocked((byte) 0, (short) 0)) {
        TutorialScene s = new TutorialScene(this);
        s.setMode((byte) 0);
        s.setItem((short) 0, (byte) 1);
        GameCanvas.setScene(s);
        return;
      }
      if (!GameData.save.isUnlocked((byte) 0, (short) 1)) {
        TutorialScene s = new TutorialScene(this);
        s.setMode((byte) 0);
        s.setItem((short) 1, (byte) 1);
        GameCanvas.setScene(s);
        return;
      }
    }
    // Effects update before the rearrange check, so a shift can run in the frame its effects
    // finish.
    cursor.update();
    advanceTurnAnim();
    updateEffects();
    applyPendingRearrange();
    updateCombo();
    if (InputState.tryPress(1028)) {
      cursorRow--;
      // The cursor is clamped to rows and columns 1-10, so it never enters the empty ring.
      if (cursorRow < 1)
        cursorRow = 1;
      moveCursorSprite((byte) 0);
    }
    if (InputState.tryPress(2304)) {
      cursorRow++;
      if (cursorRow > grid.length - 2)
        cursorRow = (byte) (grid.length - 2);
      moveCursorSprite((byte) 0);
    }
    if (InputState.tryPress(4112)) {
      cursorCol--;
      if (cursorCol < 1)
        cursorCol = 1;
      moveCursorSprite((byte) 0);
    }
    if (InputState.tryPress(8256)) {
      cursorCol++;
      if (cursorCol > grid[0].length - 2)
        cursorCol = (byte) (grid[0].length - 2);
      moveCursorSprite((byte) 0);
    }
    if (InputState.consumeKey(16416))
      selectCell();
    if (InputState.consumeKey(32768))
      setStateWithReturn((byte) 2, (byte) 0);
    handleItemKeys();
    // Runs every frame after the item keys, so a board with no linkable pair is redealt at once.
    autoSolve();
    updateTimerDecay();
    // checkWin recounts with countTiles, so it sees this frame's removals.
    checkWin();
  }

  // 更新
  private void moveCursorSprite(byte mode) {
    switch (mode) {
      case 0:
        // Puts the cursor at the pixel center of cell (cursorRow, cursorCol).
        cursor.setX((Screen.width >> 1) - 120 + cursorCol * 20 + 10);
        cursor.setY((Screen.height >> 1) - 117 + cursorRow * 20 + 10);
    }
  }

  // 更新
  private void updateLose() {
    updateEffects();
    if (InputState.consumeKey(49184)) {
      exit();
      // In loaded mode only the flag is cleared; otherwise the run is closed with endGame and play
      // goes back to the menu.
      if (GameData.loaded) {
        GameData.loaded = false;
      } else {
        endGame();
        GameCanvas.setScene(new MenuCanvas());
      }
    }
  }

  // 更新
  private void updateWin() {
    updateEffects();
    if (InputState.consumeKey(49184)) {
      exit();
      endGame();
      GameCanvas.setScene(new MenuCanvas());
    }
  }

  // 更新
  private void updatePause() {
    if (InputState.consumeKey(1028))
      moveMenuUp();
    if (InputState.consumeKey(2304))
      moveMenuDown();
    if (InputState.consumeKey(49184))
      activateMenuItem();
    // This key resumes returnState directly, without going through setState.
    if (InputState.consumeKey(65536))
      state = returnState;
  }

  private void advanceTurnAnim() {
    turnCounter++;
    // The counter has to exceed the duration, which adds one frame to each entry.
    if (turnCounter > turnDurations[turnIndex]) {
      turnCounter = 0;
      turnIndex++;
      if (turnIndex >= turnDurations.length)
        turnIndex = 0;
    }
  }

  // 更新
  private void updateHelp() {
    helpText.scroll();
    // Going back leads to the pause menu, not to play.
    if (InputState.consumeKey(65536))
      setState((byte) 2);
  }

  private void onPairMatched() {
    comboCount++;
    comboTimer = 0;
    addTime(timeIncrement);
  }

  // 更新
  private void updateMessage() {
    if (InputState.consumeKey(49184))
      state = returnState;
  }

  private void loadResources() {
    // One stage per update call, so drawLoading can render between stages while progress climbs
    // from 0 to 100.
    switch (progress) {
      case 0:
        System.gc();
        progress = 20;
        break;
      case 20:
        GameData.sound.load("/game.mid");
        progress = 30;
        break;
      case 30:
        // The save is reset with the level's config before the board is built at stage 85.
        GameData.save.reset(LevelConfig.forLevel(GameData.save.level));
        menuBackground = ImageLoader.loadImage("/image/menu4.png");
        sideBar = ImageLoader.loadImage("/image/game1.png");
        tileSprites = new SpriteSheet(ResourceCache.getImage((byte) 1, (short) 5), (byte) 7,
                (byte) 4, 0, 0);
        cursorImage = ImageLoader.loadImage("/image/game3.png");
        progress = 45;
        break;
      case 45:
        panelImage = ResourceCache.getImage((byte) 1, (short) 1);
        overImage = ImageLoader.loadImage("/image/game5.png");
        clearImage = ImageLoader.loadImage("/image/game6.png");
        bannerSprite = new SpriteSheet("/image/game10.png", (byte) 1, (byte) 2, 0, 0);
        progress = 50;
        break;
      case 50:
        lifeSprites = new SpriteSheet("/image/game14.png", (byte) 2, (byte) 1, 0, 0);
        helpText = new TextScroller(150, 120, "/doc/help.javatxt");
        quitDialog = new ScrollingText("时间到了，损失一次机会。加油！", 160, 50);
        progress = 65;
        break;
      case 65:
        messageBox = new TextBox(ResourceCache.getImage((byte) 1, (short) 1), 11, 11);
        itemSprites = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 2), (byte) 10,
                (byte) 1, 0, 0);
        numberSprites = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 1), (byte) 10,
                (byte) 1, 0, 0);
        stageSprite = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 8), (byte) 10,
                (byte) 1, 0, 0);
        frameSprite = new SpriteSheet("/image/MSAP2.png", (byte) 1, (byte) 3, 0, 0);
        progress = 75;
        break;
      case 75:
        topBar = ImageLoader.loadImage("/image/game20.png");
        timerBar = ImageLoader.loadImage("/image/game21.png");
        pauseBackground = ImageLoader.loadImage("/image/gamemenu0.png");
        pauseMenu = new SpriteSheet("/image/gamemenu1.png", (byte) 1, (byte) 4, 0, 0);
        progress = 85;
        break;
      case 85:
        helpBackground = ImageLoader.loadImage("/image/menu3.png");
        propSprites = new SpriteSheet("/image/prop0.png", (byte) 4, (byte) 1, 0, 0);
        characterSprites = new SpriteSheet("/image/menu6.png", (byte) 13, (byte) 2, 0, 0);
        // The map number stops at 22, so level 25 asks for "/map/Map22.map". The board built here
        // is needed by stage 90, which places the cursor from grid.
        loadLevel("/map/Map"
                + (GameData.save.level >= 22 ? 22 : GameData.save.level) + ".map");
        progress = 90;
        break;
      case 90:
        arrowSprites = new SpriteSheet("/image/menu11.png", (byte) 1, (byte) 4, 0, 0);
        buttonSprite = new SpriteSheet("/image/menu10.png", (byte) 1, (byte) 2, 0, 0);
        scoreFrame = ImageLoader.loadImage("/image/menu13.png");
        progressFill = ImageLoader.loadImage("/image/menu14.png");
        // With 12x12, grid.length / 2 is 6, so the cursor starts at cell (6, 6).
        cursorCol = (byte) (grid.length / 2);
        cursorRow = (byte) (grid[0].length / 2);
        cursor = new Piece((short) 0, (short) 0, (Screen.width >> 1) - 120 + cursorCol * 20 + 10,
                (Screen.height >> 1) - 117 + cursorRow * 20 + 10);
        cursor.setAnimation(0);
        cursor.setNext(0);
        progress = 100;
        break;
      case 100:
        // Music starts only when the volume is above 0.
        if (GameData.sound.getVolume() > 0)
          GameData.sound.play();
        setState((byte) 0);
        break;
    }
  }

  public void loadLevel(String levelPath) {
    // The order matters: initBoard sets totalCells and the -2 cells, loadLevelValues sets
    // pairValues, and distributeTiles needs both.
    initBoard();
    loadLevelValues();
    distributeTiles();
  }

  // 更新
  private void updateReshuffle() {
    cursor.update();
    // The item was already spent in handleItemKeys; the redeal happens in one frame and then play
    // resumes.
    fillRandomly();
    setState((byte) 0);
    if (InputState.consumeKey(65536))
      setStateWithReturn((byte) 2, (byte) 6);
  }

  // 更新
  private void updateQuit() {
    quitDialog.scroll();
    if (InputState.consumeKey(65536)) {
      setState((byte) 2);
    }
    // Leaving here calls exit and clears loaded but does not call endGame, so the slot's record is
    // not removed on this path.
    if (InputState.consumeKey(32768)) {
      exit();
      GameData.loaded = false;
      GameCanvas.setScene(new MenuCanvas());
      System.out.println(GameData.save.total);
    }
  }

  // 更新
  private void updateVolume() {
    if (InputState.tryPress(4112)) {
      // Each press moves one step of 100/volumeSteps, so 20 per press with 5 steps; reaching 0
      // stops playback and raising the volume starts it.
      GameData.sound.setVolume(GameData.sound.getVolume() - (100 / SoundPlayer.volumeSteps));
      if (GameData.sound.getVolume() <= 0)
        GameData.sound.stop();
    }
    if (InputState.tryPress(8256)) {
      GameData.sound.setVolume(GameData.sound.getVolume() + (100 / SoundPlayer.volumeSteps));
      GameData.sound.play();
    }
    if (InputState.consumeKey(65536))
      setState((byte) 2);
  }

  private boolean isRowClear(byte[] first, byte[] second) {
    // A cell is not a route to itself.
    if (first[0] == second[0] && first[1] == second[1])
      return false;
    byte low = first[1] < second[1] ? first[1] : second[1];
    byte high = first[1] < second[1] ? second[1] : first[1];
    // Only cells strictly between the two are checked, and on first's row, so both must share a
    // row. (3,2)-(3,6) checks columns 3, 4 and 5, while adjacent cells pass with an empty loop.
    for (int col = low + 1; col < high; col++)
      if (grid[first[0]][col] >= 0)
        return false;
    // pathPoints is shared by every connection check. selectCell must build its RouteEffect before
    // any other canConnect call, including the one in autoSolve, replaces it.
    pathPoints = new byte[2][2];
    pathPoints[0][0] = first[0];
    pathPoints[0][1] = first[1];
    pathPoints[1][0] = second[0];
    pathPoints[1][1] = second[1];
    return true;
  }

  // 更新
  private void updateTimerDecay() {
    // During a refill timeLeft climbs 5 per frame and does not count down. Example: timeLeft 100
    // with target 108 goes to 105, then 110 is clamped to 108 and the refill ends.
    if (pendingTime > 0) {
      timeLeft += 5;
      if (timeLeft > pendingTime) {
        timeLeft = pendingTime;
        pendingTime = 0;
      }
    } else {
      timeLeft--;
      // Time running out costs a life only while tiles remain; with lives left the timer refills
      // to maxTimer, otherwise the level is lost.
      if (timeLeft < 0 && remainingCount > 0) {
        timeLeft = 0;
        GameData.save.lives--;
        if (GameData.save.lives > 0) {
          timeLeft = maxTimer;
          messageBox.setText("时间到了，损失一次机会。加油！", Screen.gameMessageWidth);
          setStateWithReturn((byte) 12, (byte) 0);
        }else {
          setState((byte) 8);
        }
      }
    }
  }

  private void updateEffects() {
    // Each effect advances once per call and is dropped when it finishes. Empty line, bomb and
    // bonus lists are what allow checkWin and the rearrange to go ahead; hints are dropped on
    // getCollided.
    Enumeration lineEnum = lineEffects.elements();
    while(lineEnum.hasMoreElements()) {
      RouteEffect route = (RouteEffect) lineEnum.nextElement();
      route.update();
      if (route.isFinished())
        lineEffects.removeElement(route);
    }
    Enumeration hintEnum = hintEffects.elements();
    while(hintEnum.hasMoreElements()) {
      PairAnimator pair = (PairAnimator) hintEnum.nextElement();
      pair.update();
      if (pair.getCollided())
        hintEffects.removeElement(pair);
    }
    Enumeration sparkEnum = sparkEffects.elements();
    while(sparkEnum.hasMoreElements()) {
      TileAnimation spark = (TileAnimation) sparkEnum.nextElement();
      spark.update();
      if (spark.isFinished())
        sparkEffects.removeElement(spark);
    }
    Enumeration bombEnum = bombEffects.elements();
    while(bombEnum.hasMoreElements()) {
      BombEffect bomb = (BombEffect) bombEnum.nextElement();
      bomb.update();
      if (bomb.isDone())
        bombEffects.removeElement(bomb);
    }
    Enumeration bonusEnum = bonusEffects.elements();
    while(bonusEnum.hasMoreElements()) {
      ComboBonus combo = (ComboBonus) bonusEnum.nextElement();
      combo.update();
      if (combo.isDone())
        bonusEffects.removeElement(combo);
    }
  }

  private boolean isColumnClear(byte[] first, byte[] second) {
    // Mirror of isRowClear on first's column, so both cells must share a column.
    if (first[0] == second[0] && first[1] == second[1])
      return false;
    byte low = first[0] < second[0] ? first[0] : second[0];
    byte high = first[0] < second[0] ? second[0] : first[0];
    for (int row = low + 1; row < high; row++)
      if (grid[row][first[1]] >= 0)
        return false;
    pathPoints = new byte[2][2];
    pathPoints[0][0] = first[0];
    pathPoints[0][1] = first[1];
    pathPoints[1][0] = second[0];
    pathPoints[1][1] = second[1];
    return true;
  }

  /**
   * corner1 sits in first's column and second's row, and corner2 the other way round. A corner
   * cell has to be empty to be used, and corner2 is tried when corner1's route is blocked.
   */
  private boolean tryOneCorner(byte[] first, byte[] second) {
    byte[] corner1 = new byte[] { second[0], first[1] };
    byte[] corner2 = new byte[] { first[0], second[1] };
    if (grid[corner1[0]][corner1[1]] < 0) {
      // corner1's route runs along first's column to corner1, then along second's row. For first
      // (2,3) and second (5,7), corner1 is (5,3) and corner2 is (2,7).
      boolean connected = isRowClear(second, corner1) && isColumnClear(first, corner1);
      if (connected) {
        pathPoints = new byte[3][2];
        pathPoints[0][0] = first[0];
        pathPoints[0][1] = first[1];
        pathPoints[1][0] = corner1[0];
        pathPoints[1][1] = corner1[1];
        pathPoints[2][0] = second[0];
        pathPoints[2][1] = second[1];
        return true;
      }
    }
    // corner2's route runs along first's row, then along second's column.
    if (grid[corner2[0]][corner2[1]] < 0) {
      boolean connected = isRowClear(first, corner2) && isColumnClear(second, corner2);
      if (connected) {
        pathPoints = new byte[3][2];
        pathPoints[0][0] = first[0];
        pathPoints[0][1] = first[1];
        pathPoints[1][0] = corner2[0];
        pathPoints[1][1] = corner2[1];
        pathPoints[2][0] = second[0];
        pathPoints[2][1] = second[1];
      }
      return connected;
    } else
      return false;
  }

  private boolean tryTwoCorners(byte[] first, byte[] second) {
    Vector candidates = findLinkCandidates(first, second);
    if (candidates.size() == 0)
      return false;
    // Candidates are tried in findLinkCandidates order and the first workable one wins, so the
    // route found need not be the shortest.
    for (int i = 0; i < candidates.size(); i++) {
      Chunk chunk = (Chunk) candidates.elementAt(i);
      if (chunk.count == 1) {
        // A count-1 candidate is a horizontal bridge in one row, reached from each tile along its
        // own column.
        if (isColumnClear(first, chunk.first) && isColumnClear(second, chunk.second)) {
          pathPoints = new byte[4][2];
          pathPoints[0][0] = first[0];
          pathPoints[0][1] = first[1];
          pathPoints[1][0] = chunk.first[0];
          pathPoints[1][1] = chunk.first[1];
          pathPoints[2][0] = chunk.second[0];
          pathPoints[2][1] = chunk.second[1];
          pathPoints[3][0] = second[0];
          pathPoints[3][1] = second[1];
          return true;
        }
      } else if (chunk.count == 0 && isRowClear(first, chunk.first) && isRowClear(second, chunk.second)) {
        pathPoints = new byte[4][2];
        pathPoints[0][0] = first[0];
        pathPoints[0][1] = first[1];
        pathPoints[1][0] = chunk.first[0];
        pathPoints[1][1] = chunk.first[1];
        pathPoints[2][0] = chunk.second[0];
        pathPoints[2][1] = chunk.second[1];
        pathPoints[3][0] = second[0];
        pathPoints[3][1] = second[1];
        return true;
      }
    }
    return false;
  }

  private Vector findLinkCandidates(byte[] first, byte[] second) {
    Vector candidates = new Vector();
    // Scans columns from first's column out to 0, then toward the last column, then rows up and
    // down the same way. Both ends must be empty and the segment between them clear. The -1 ring
    // keeps rows and columns 0 and 11 open, so routes around the edge are found.
    for (int col = first[1]; col >= 0; col--) {
      if (grid[first[0]][col] < 0
              && grid[second[0]][col] < 0
              && isColumnClear(new byte[] { first[0], (byte) col }, new byte[] { second[0], (byte) col }))
        candidates.addElement(new Chunk(new byte[] { first[0], (byte) col }, new byte[] { second[0],
                (byte) col }, 0));
    }
    for (int col = first[1]; col < grid[0].length; col++) {
      if (grid[first[0]][col] < 0
              && grid[second[0]][col] < 0
              && isColumnClear(new byte[] { first[0], (byte) col }, new byte[] { second[0], (byte) col }))
        candidates.addElement(new Chunk(new byte[] { first[0], (byte) col }, new byte[] { second[0],
                (byte) col }, 0));
    }
    for (int row = first[0]; row >= 0; row--) {
      if (grid[row][first[1]] < 0
              && grid[row][second[1]] < 0
              && isRowClear(new byte[] { (byte) row, first[1] }, new byte[] { (byte) row, second[1] }))
        candidates.addElement(new Chunk(new byte[] { (byte) row, first[1] }, new byte[] { (byte) row,
                second[1] }, 1));
    }
    for (int row = first[0]; row < grid.length; row++) {
      if (grid[row][first[1]] < 0
              && grid[row][second[1]] < 0
              && isRowClear(new byte[] { (byte) row, first[1] }, new byte[] { (byte) row, second[1] }))
        candidates.addElement(new Chunk(new byte[] { (byte) row, first[1] }, new byte[] { (byte) row,
                second[1] }, 1));
    }
    return candidates;
  }

  private boolean canConnect(byte[] first, byte[] second) {
    // The cheapest shapes are tried first: straight lines only when the cells share a row or
    // column, then one corner, then two.
    if (first[0] == second[0] && isRowClear(first, second))
      return true;
    if (first[1] == second[1] && isColumnClear(first, second))
      return true;
    if (tryOneCorner(first, second))
      return true;
    return tryTwoCorners(first, second);
  }

  private byte pickValue(byte[] counts) {
    // Returns -1 when nothing is left to deal.
    if (remainingCount <= 0)
      return -1;
    // Weighted draw by the remaining counts. Counts {2, 3} with remainingCount 5 and roll 3: index
    // 0 covers rolls 0-1 and index 1 covers rolls 2-4, so value index 1 is taken and its count
    // drops to 2.
    short roll = (short) GameUtils.randomInRange(0, remainingCount - 1);
    short low = 0, high = 0;
    for (int i = 0; i < counts.length; i++) {
      if (counts[i] > 0) {
        high += counts[i];
        if (roll >= low && roll < high) {
          counts[i]--;
          remainingCount--;
          return pairValues[i];
        }
        low = high;
      }
    }
    return -1;
  }

  public void exit() {
    // Runs the Scene exit, then reinitializes ResourceCache.
    super.exit();
    ResourceCache.init();
  }
}
