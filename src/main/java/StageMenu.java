/**
 * Runs the front-end menus: an intro fade (state 0), the main menu strip (state 1), and
 * table-driven submenus for game mode, save slots, difficulty, rankings, settings, help pages,
 * confirmations and a leave screen. Each frame update reads input for the current state and passes
 * the target from a menu table to setState. A negative target goes to runAction instead, which
 * starts play from a slot or a new game, clears saved data, or hides the game. paint draws by the
 * same state and also advances the menu animations. cursorIndex, the per-state rows in stateMap
 * and game.subMode tie update and paint together, and init must run before paint.
 */
public final class StageMenu implements GameConstants, Screen
{

    // Game instance holding all state, resources, and sub-systems.
    private MainGame game;

    // Next state picked from a menu; negative values are actions.
    private int selection;

    // Current menu state.
    private int state;

    // Unused flag.
    private boolean hasFocus;

    // Whether the longer setup menu layout is shown.
    private boolean showContinue;

    // Cursor position remembered for each state.
    private byte[] stateMap;

    // Frame counter for the intro fade-in.
    private int tick;

    // Menu background and UI sprite sheets.
    private Image[] uiImages;

    // Bitmap fonts used for rendering labels and text.
    private BitmapFont[] fonts;

    /**
     * The order fixes each sheet's uiImages index. 0 is the strip cut into seven rows in state 1,
     * 1 is the tile repeated by drawTiles, 2 is the image drawn near the bottom centre in states 0
     * and 1, and 3 is the arrow sheet used by drawScrollArrows. Index 4 is also loaded by init.
     */
    private static String[] uiImageNames = { "mm", "bg_tile", "sega", "arw1", "sel" };

    // Highlighted row of the current menu.
    private int cursorIndex = 0;

    // Cached row height and width of the main menu strip image.
    private int rowHeight = 0;
    private int rowWidth = 0;
    /**
     * Holds the cursor row from when the current state was entered, because setState copies
     * cursorIndex here before resetting it to 0. The back paths of states 1 and 19 read it before
     * calling setState, which overwrites it, and then put it back as the cursor.
     */
    private int savedCursor;

    // Starting lives for each difficulty.
    public static final byte[] startingLives = { 3, 2, 1 };

    // Header text id for the text pages.
    private byte headerTextId;

    // States opened by the main menu rows; the last entry is the back target (-1: none).
    private static int[] menuOrder = {7, 10, 16, 9, 11, 12, 13, -1};

    // Menu tables: one entry per row, followed by header or back entries.
    private static int[] difficultyMenu = {-6, -6, 3};

    /**
     * Each update table pairs with a label table drawn for the same state, for example 39 with
     * difficultyLabels, 14 with storyLabels or storyLabelsWithSave, and 7 with modeLabels. Row
     * counts must agree. An update table or choice list of n entries has n - 1 rows, and an option
     * list of n entries has n - 2.
     */
    private static int[] difficultyMenuAll = { -6, -6, -6, 3 };

    /**
     * Label table for difficultyMenu: texts 56 and 57 are the rows and 63 is the header. Texts 56
     * + difficulty are reused as difficulty names on the save slot and ranking screens.
     */
    private static int[] difficultyLabels = { 56, 57, 63 };

    /**
     * Adds text 58 as a third row, matching difficulty 2 and startingLives[2] = 1.
     */
    private static int[] difficultyLabelsAll = { 56, 57, 58, 63 };

    /**
     * Row 0 leads to the story menu (14) and row 1 to the challenge menu (15); back returns to the
     * main menu.
     */
    private static int[] modeMenu = { 14, 15, 1 };

    /**
     * Texts 6 and 7 are the rows under header 64. With three entries, drawChoiceList spaces the
     * two rows 66 pixels apart, starting at y 159.
     */
    private static int[] modeLabels = { 6, 7, 64 };

    /**
     * Used when hasSavedGame is true. Row 0 opens the continue grid (36) and row 1 the slot grid
     * for a new game (3). update overwrites the last entry every frame.
     */
    private static int[] storyMenuWithSave = { 36, 3, 7 };

    /**
     * Texts 4 and 3 label the continue and new game rows; 6 is the header.
     */
    private static int[] storyLabelsWithSave = { 4, 3, 6 };

    /**
     * Without a save only the new game row exists. The trailing 7 is the back target and is
     * rewritten every frame.
     */
    private static int[] storyMenu = { 3, 7 };

    private static int[] storyLabels = { 3, 6 };

    /**
     * Row 0 opens ranking page 33 (names and difficulty) and row 1 opens page 34 (levels).
     */
    private static int[] rankingMenu = { 33, 34, 1 };

    /**
     * Header 11 is the same id that drawRanking passes to drawHeader on the pages themselves.
     */
    private static int[] rankingLabels = { 6, 7, 11 };

    /**
     * Driven by moveUpDownLoop. Row 0 returns to the main menu, and row 1 runs action -3, which
     * finishes the transition and hides the game.
     */
    private static int[] exitMenu = { 1, -3, 1 };

    private static int[] exitLabels = { 13, 9, 54, 15 };

    /**
     * Reached from settings row 1. Row 0 goes back to settings (9), and row 1 runs action -4,
     * which resets ranks, slots and settings entries 2 to 4. Back goes to the main menu (1).
     */
    private static int[] clearMenu = { 9, -4, 1 };

    /**
     * Each row opens one help text page, 28 to 30; the back path of those pages returns to state
     * 11.
     */
    private static int[] helpMenu = { 28, 29, 30, 1 };

    /**
     * Row 0 opens the sound page (19) and row 1 the clear-data confirmation (20).
     */
    private static int[] settingsMenu = { 19, 20, 1 };

    /**
     * Header 16 is shared with overwriteLabels and clearLabels.
     */
    private static int[] settingsLabels = { 31, 25, 16 };

    /**
     * Shown when the chosen slot already holds a save. Row 0 returns to the slot grid, and row 1
     * runs -5, which clears the slots and opens the difficulty menu. Back also returns to 3.
     */
    private static int[] overwriteMenu = { 3, -5, 3 };

    /**
     * Uses the same two rows, 13 and 9, as the other confirmations, with header 16 and body text
     * 51.
     */
    private static int[] overwriteLabels = { 13, 9, 16, 51 };

    /**
     * Row 1 opens the leave screen 43; row 0 and back both return to the main menu.
     */
    private static int[] leaveMenu = { 1, 43, 1 };

    private static int[] leaveLabels = { 13, 9, 54, 44 };

    /**
     * Body text 52 appears above the two confirmation rows of state 20.
     */
    private static int[] clearLabels = { 13, 9, 16, 52 };

    /**
     * All three rows start a challenge through state 41, which takes the mode from the row picked;
     * back returns to the mode menu.
     */
    private static int[] challengeMenu = { 41, 41, 41, 7 };

    /**
     * Texts 67 to 69 also serve as level names in the ranking level column, looked up as 67 +
     * rankScenes.
     */
    private static int[] challengeLabels = { 67, 68, 69, 65 };

    // Animated sprites drawn on the main menu.
    private CursorAnim cursorAnim;

    /**
     * Only sets up fields; images and fonts stay null until init. stateMap has 50 entries, so
     * every state id used here (up to 43) has a remembered row.
     */
    public StageMenu(MainGame game)
    {
        this.hasFocus = false;
        this.showContinue = false;
        this.stateMap = new byte[50];
        this.tick = 0;
        this.rowHeight = 0;
        this.rowWidth = 0;
        this.game = game;
    }

    /**
     * Handles one frame of input for the current state. Most menus act only while
     * game.animsEnabled is true, so input is ignored while an intro or scroll animation runs and
     * paint has not yet re-enabled it.
     */
    public final void update() {
        switch(this.state) {
            // Intro: tick drives the fade in paint. The animation itself is stepped by paint, so
            // the finished test here sees the frames paint has advanced.
            case 0:
                this.game.animsEnabled = false;
                ++this.tick;
                if (this.game.animations[1].isFinished()) {
                    // When a non-zero action ends, action 0 is started. The main menu opens with
                    // input enabled only after action 0 has ended.
                    if (this.game.animations[1].getAction() != 0) {
                        this.game.animations[1].play(0);
                        return;
                    } else {
                        this.setState(1);
                        this.game.animsEnabled = true;
                        return;
                    }
                } else if (this.game.animations[1].getAction() == 0 && this.game.animations[1].getEvent() == 2) {
                    ScreenFx.play(4);
                    return;
                }
                break;
            case 1:
                // items is menuOrder: seven rows and a final entry of -1, so the back branch below
                // never fires here.
                int[] items = menuOrder;
                if (this.game.animsEnabled) {
                    // touchedItem 1 counts as up, 2 as down and 0 as confirm, alongside the key
                    // and screen-side tests.
                    if (Input.isPressed(260) || this.game.touchedItem() == 1) {
                        --this.cursorIndex;
                        if (this.cursorIndex <= 0) {
                            this.cursorIndex = 0;
                        }

                        // Up plays action 2 and down plays action 1 of animation 2, the scroll
                        // that paint draws. Clearing animsEnabled hides the row strip and blocks
                        // input until paint sees the scroll finish.
                        this.game.animations[2].play(2);
                        this.game.animsEnabled = false;
                    } else if (!Input.isPressed(16392) && this.game.touchedItem() != 2) {
                        if (Input.isPressed(2113) || this.game.isLeftTouched() || this.game.touchedItem() == 0) {
                            // Touch items are cleared before leaving because setState registers
                            // them again when state 1 opens.
                            this.game.clearItems();
                            this.selection = items[this.cursorIndex];
                            // Row target 7 is replaced by 14 while isChallengeUnlocked is false.
                            if (7 == this.selection && !this.game.isChallengeUnlocked()) {
                                this.selection = 14;
                            }

                            this.setState(this.selection);
                            this.game.setSubMode((byte)1);
                        } else if ((Input.isPressed(2) || this.game.isRightTouched()) && items[items.length - 1] != -1) {
                            this.selection = items[items.length - 1];
                            int saved = this.savedCursor;
                            this.setState(this.selection);
                            this.cursorIndex = saved;
                        }
                    } else {
                        // The cursor is clamped to row 6 (menuOrder.length - 2), so the -1
                        // terminator is never selected.
                        ++this.cursorIndex;
                        if (this.cursorIndex >= items.length - 1) {
                            this.cursorIndex = items.length - 2;
                        }

                        this.game.animations[2].play(1);
                        this.game.animsEnabled = false;
                    }
                }

                // cursorAnim is created on the first setState(1) and kept afterwards.
                if (this.cursorAnim != null) {
                    this.cursorAnim.update();
                }

                this.game.setSoftKeys(27, 0);
                break;
            // Slot grid for a new game, with three fixed rows, 0 to 2.
            case 3:
                this.game.setSoftKeys(27, 38);
                if (this.game.animsEnabled) {
                    if (!Input.isPressed(260) && !this.game.isSwipedUp()) {
                        if (!Input.isPressed(16392) && !this.game.isSwipedDown()) {
                            if (!Input.isPressed(2113) && !this.game.isLeftTouched()) {
                                if (Input.isPressed(2) || this.game.isRightTouched()) {
                                    this.selection = 14;
                                    this.setState(this.selection);
                                    this.game.setSubMode((byte)1);
                                }
                            } else {
                                // currentSlot is set before either branch, so both the difficulty
                                // path and the overwrite path start with the chosen slot in place.
                                this.game.currentSlot = this.cursorIndex;
                                if (!this.game.hasSlot(this.cursorIndex)) {
                                    // Resetting the cursor before setState stores row 0 in
                                    // stateMap[3]. The overwrite branch instead keeps the picked
                                    // row there, so backing out of state 38 returns to that slot.
                                    this.cursorIndex = 0;
                                    this.selection = 39;
                                    this.game.setSubMode((byte)1);
                                    this.setState(this.selection);
                                } else {
                                    this.selection = 38;
                                    this.setState(this.selection);
                                    this.game.setSubMode((byte)1);
                                }
                            }
                        } else if (this.cursorIndex < 2) {
                            ++this.cursorIndex;
                            this.restartCursor();
                        }
                    } else if (this.cursorIndex > 0) {
                        --this.cursorIndex;
                        this.restartCursor();
                    }
                }
                break;
            case 7:
                this.moveUpDown(modeMenu);
                this.game.setSoftKeys(27, 38);
                break;
            case 9:
                this.game.setSoftKeys(27, 38);
                this.moveUpDown(settingsMenu);
                break;
            case 10:
                this.moveUpDownLoop(exitMenu);
                this.game.setSoftKeys(27, 38);
                break;
            case 11:
                this.game.setSoftKeys(27, 38);
                this.moveUpDown(helpMenu);
                break;
            case 12:
            case 28:
            case 29:
            case 30:
                // Text pages only scroll and wait for back. Confirm does nothing here, and
                // animsEnabled is not checked.
                this.game.scrollText();
                if (Input.isPressed(2) || this.game.isRightTouched()) {
                    // Page 12 belongs to the main menu; help pages 28 to 30 belong to the help
                    // list, state 11.
                    this.setState(this.state == 12 ? 1 : 11);
                    this.game.setSubMode((byte)1);
                    // Restores the row remembered when the target state was left. For example,
                    // help row 2 opened page 30 and stored 2 in stateMap[11], so the cursor
                    // returns to row 2.
                    this.cursorIndex = this.stateMap[this.state];
                }

                this.game.setSoftKeys(0, 38);
                break;
            case 13:
                this.moveUpDownLoop(leaveMenu);
                this.game.setSoftKeys(27, 38);
                break;
            case 14:
                this.game.setSoftKeys(27, 38);
                // Refreshed every frame so that paint picks storyLabelsWithSave exactly when this
                // update uses storyMenuWithSave.
                this.showContinue = this.game.hasSavedGame();
                int[] storyItems = storyMenu;
                if (this.showContinue) {
                    storyItems = storyMenuWithSave;
                }

                // This writes into the shared static table, so the back target stays changed after
                // leaving the state. It is rewritten every frame: 7 when isChallengeUnlocked is
                // set, otherwise 1.
                storyItems[storyItems.length - 1] = 7;
                if (!this.game.isChallengeUnlocked()) {
                    storyItems[storyItems.length - 1] = 1;
                }

                this.moveUpDown(storyItems);
                break;
            case 15:
                this.moveUpDown(challengeMenu);
                this.game.setSoftKeys(27, 38);
                break;
            case 16:
                this.game.setSoftKeys(27, 38);
                this.moveUpDown(rankingMenu);
                break;
            case 19:
                this.game.setSoftKeys(27, 38);
                if (this.game.animsEnabled) {
                    // The rows of the sound page are bounded by soundActions, whose length - 2 is
                    // the last row.
                    if (!Input.isPressed(260) && !this.game.isSwipedUp()) {
                        if (!Input.isPressed(16392) && !this.game.isSwipedDown()) {
                            if (Input.isPressed(2) || this.game.isRightTouched()) {
                                this.selection = 9;
                                // The row saved on entry is restored first and then replaced by
                                // stateMap[9]. The cursor therefore ends on the settings row that
                                // opened this page, row 0.
                                int saved = this.savedCursor;
                                this.setState(this.selection);
                                this.cursorIndex = saved;
                                this.game.setSubMode((byte)1);
                                this.cursorIndex = this.stateMap[this.state];
                            } else if (Input.isPressed(2113) || this.game.isLeftTouched()) {
                                int action;
                                // Action -105 toggles music and -106 toggles effects; any other
                                // entry requests exit. Turning music back on restarts it through
                                // ScreenFx.play(0, true).
                                if ((action = soundActions[this.cursorIndex]) == -105) {
                                    this.game.musicOn = !this.game.musicOn;
                                    Music.setEnabled(this.game.musicOn);
                                    if (!this.game.musicOn) {
                                        Music.stop();
                                    } else {
                                        ScreenFx.play(0, true);
                                    }
                                } else if (action == -106) {
                                    this.game.sfxOn = !this.game.sfxOn;
                                    Music.setSfxEnabled(this.game.sfxOn);
                                } else {
                                    this.game.requestExit();
                                }
                            }
                        } else if (this.cursorIndex < soundActions.length - 2) {
                            ++this.cursorIndex;
                            this.restartCursor();
                        }
                    } else if (this.cursorIndex > 0) {
                        --this.cursorIndex;
                        this.restartCursor();
                    }
                }
                break;
            case 20:
                this.game.setSoftKeys(27, 38);
                this.moveUpDownLoop(clearMenu);
                break;
            case 33:
            case 34:
                this.game.setSoftKeys(0, 38);
                // Ranking pages only go back, to the ranking list 16, where the cursor starts at
                // row 0 because setState resets it.
                if (this.game.animsEnabled && (Input.isPressed(2) || this.game.isRightTouched())) {
                    this.setState(16);
                    this.game.setSubMode((byte)1);
                    this.restartCursor();
                }
                break;
            case 36:
                this.game.setSoftKeys(27, 38);
                // Unlike the slot grid of state 3, this continue grid does not wait for
                // animsEnabled.
                if (!Input.isPressed(260) && !this.game.isSwipedUp()) {
                    if (!Input.isPressed(16392) && !this.game.isSwipedDown()) {
                        if (!Input.isPressed(2113) && !this.game.isLeftTouched()) {
                            if (Input.isPressed(2) || this.game.isRightTouched()) {
                                this.selection = 14;
                                this.setState(this.selection);
                                this.game.setSubMode((byte)1);
                            }
                        } else if (this.game.hasSlot(this.cursorIndex)) {
                            this.game.currentSlot = this.cursorIndex;
                            // Action -7 loads the slot's level and starts play, so no menu state
                            // follows.
                            this.runAction(-7);
                        }
                    } else if (this.cursorIndex < 2) {
                        ++this.cursorIndex;
                        this.restartCursor();
                    }
                } else if (this.cursorIndex > 0) {
                    --this.cursorIndex;
                    this.restartCursor();
                }
                break;
            case 38:
                this.game.setSoftKeys(27, 38);
                this.moveUpDownLoop(overwriteMenu);
                break;
            case 39:
                this.game.setSoftKeys(27, 38);
                // With isThirdDifficultyUnlocked the table has three -6 rows, one per startingLives
                // entry. Paint switches to difficultyLabelsAll under the same test.
                this.moveUpDown(this.game.isThirdDifficultyUnlocked() ? difficultyMenuAll : difficultyMenu);
                break;
            case 43:
                // Leave screen: Transition.begin(true) is called and its result read every frame.
                // Confirm and back pick the left or right side, and a result of 0 hides the game
                // through onHide.
                this.game.setSoftKeys(0, 0);
                if (Music.isPlaying()) {
                    Music.stop();
                }

                boolean confirm = Input.isPressed(2113) || this.game.isLeftTouched();
                boolean back = Input.isPressed(2) || this.game.isRightTouched();
                int result = Transition.begin(true);
                if (confirm) {
                    Transition.goLeft();
                } else if (back) {
                    Transition.goRight();
                }

                if (result == 0) {
                    this.game.onHide();
                }
        }

    }

    /**
     * Music is left alone on the leave screen 43, which stops music itself in update.
     */
    public final void pause() {
        if (this.state != 43) {
            Music.pauseAll();
        }

    }

    /**
     * Counterpart of pause: the music goes on again, except on the leave screen.
     */
    public final void resume() {
        if (this.state != 43) {
            Music.resumeAll();
        }

    }

    public final int getFrameDelay() {
        return this.game.getFrameDelay();
    }

    /**
     * Drops images and fonts; init must run again before paint, which reads both.
     */
    public final void release() {
        this.uiImages = null;
        this.fonts = null;
    }

    /**
     * Allocates 16 image slots but fills only the first five, one per uiImageNames entry, from
     * /ui/<name>.png.
     */
    public final void init() {
        this.uiImages = new Image[16];

        for(int i = 0; i < uiImageNames.length; ++i) {
            this.uiImages[i] = Image.create(ResourceLoader.load(new StringBuffer().append("/ui/").append(uiImageNames[i]).append(".png").toString()));
        }

        this.loadFonts();
    }

    /**
     * Loads /ui/font0.bmf to /ui/font2.bmf. Index 0 draws headers, 1 the selected row and 2 the
     * other rows. An exception on one font is swallowed and leaves that entry null.
     */
    private void loadFonts() {
        this.fonts = new BitmapFont[3];

        for(int i = 0; i < this.fonts.length; ++i) {
            try {
                this.fonts[i] = new BitmapFont(new StringBuffer().append("/ui/font").append(i).append(".bmf").toString());
            } catch (Exception e) {
            }
        }

    }

    /**
     * Reloads exactly the two sheets that resetAfterLoad nulls, 0 and 2, then lets the game reload
     * its own images.
     */
    public final void reloadImages() {
        this.uiImages[0] = Image.create(ResourceLoader.load(new StringBuffer().append("/ui/").append(uiImageNames[0]).append(".png").toString()));
        this.uiImages[2] = Image.create(ResourceLoader.load(new StringBuffer().append("/ui/").append(uiImageNames[2]).append(".png").toString()));
        this.game.loadImages();
    }

    /**
     * Draws the screen for the current state. The title, scroll, cursor and header animations also
     * advance here through their update calls, so their timing follows paint, not update.
     */
    public final void paint(Graphics gfx) {
        switch(this.state) {
            case 0:
                // Fade the title animation in over the overlays.
                this.drawHud(gfx);
                gfx.save();
                int alpha;
                // The formula is 20 + 46 * tick. Tick 0 gives 20, tick 5 gives 250, and from tick
                // 6 (296) the value is capped at 255.
                if ((alpha = 20 + 46 * this.tick) >= 255) {
                    alpha = 255;
                }

                gfx.setAlpha(alpha);
                this.game.animations[1].draw(gfx, 0, 0);
                this.game.animations[1].update();
                gfx.restore();
                gfx.drawImage(this.uiImages[2], centerX, GameCanvas.screenHeight - 2, 33);
                break;
            case 1:
                this.drawHud(gfx);
                boolean finished;
                // While input is enabled the title animation plays; otherwise the scroll started
                // by update takes its place.
                if (this.game.animsEnabled) {
                    this.game.animations[1].draw(gfx, 0, 0);
                    this.game.animations[1].update();
                    if (finished = this.game.animations[1].isFinished()) {
                        this.game.animsEnabled = true;
                    }
                } else {
                    // Scroll animation between menu rows.
                    this.game.animations[2].draw(gfx, 0, 0);
                    this.game.animations[2].update();
                    finished = this.game.animations[2].isFinished();
                    // Event 2 of the scroll triggers ScreenFx.play(4), as event 2 of the intro
                    // does in update.
                    if (this.game.animations[2].getEvent() == 2) {
                        ScreenFx.play(4);
                    }

                    if (finished) {
                        this.game.animsEnabled = true;
                        // After each scroll, title action 0 plays once without looping.
                        this.game.animations[1].play(0);
                        this.game.animations[1].setLoop(false);
                    }
                }

                if (this.game.animsEnabled) {
                    // Draw the highlighted row of the main menu strip.
                    if (this.rowHeight == 0) {
                        this.rowHeight = this.uiImages[0].getHeight() / 7;
                        this.rowWidth = this.uiImages[0].getWidth();
                    }

                    int row = this.cursorIndex;
                    gfx.drawRegion(this.uiImages[0], 0, row * this.rowHeight, this.rowWidth, this.rowHeight, 0, centerX, 272, 17);
                }

                this.cursorAnim.frame = 0;
                // Each sprite is clipped to one cell of its strip image.
                switch(this.cursorAnim.mode) {
                    default:
                        for(int i = 5; i < 10; ++i) {
                            if (this.cursorAnim.active[i]) {
                                gfx.setClip(this.cursorAnim.positionsX[i] - 8, this.cursorAnim.positionsY[i], 16, 16);
                                // Shifting the strip left by stepCounts * 16 under a 16-pixel clip
                                // shows cell stepCounts. For example, step 2 moves the image 32
                                // pixels left, so its third cell lies inside the clip.
                                gfx.drawImage(this.game.particleImages[1], this.cursorAnim.positionsX[i] - (this.cursorAnim.stepCounts[i] << 4) - 8, this.cursorAnim.positionsY[i], 20);
                            }
                        }

                        for(int i = 0; i < 5; ++i) {
                            if (this.cursorAnim.active[i]) {
                                gfx.setClip(this.cursorAnim.positionsX[i] - 17, this.cursorAnim.positionsY[i], 34, 32);
                                // Uses the same clipping with 34 by 32 cells; for example, step 3
                                // shifts the image 102 pixels left.
                                gfx.drawImage(this.game.particleImages[0], this.cursorAnim.positionsX[i] - 34 * this.cursorAnim.stepCounts[i] - 17, this.cursorAnim.positionsY[i], 20);
                            }
                        }
                        break;
                    case 0:
                        for(int i = 5; i < 10; ++i) {
                            if (this.cursorAnim.active[i]) {
                                gfx.setClip(this.cursorAnim.positionsX[i] - 8, this.cursorAnim.positionsY[i], 16, 16);
                                gfx.drawImage(this.game.particleImages[1], this.cursorAnim.positionsX[i] - (this.cursorAnim.stepCounts[i] << 4) - 8, this.cursorAnim.positionsY[i], 20);
                            }
                        }

                        for(int i = 0; i < 5; ++i) {
                            if (this.cursorAnim.active[i]) {
                                gfx.setClip(this.cursorAnim.positionsX[i] - 17, this.cursorAnim.positionsY[i], 34, 32);
                                gfx.drawImage(this.game.particleImages[0], this.cursorAnim.positionsX[i] - 34 * this.cursorAnim.stepCounts[i] - 17, this.cursorAnim.positionsY[i], 20);
                            }
                        }
                }

                this.cursorAnim.frame++;
                // The clip is restored to the full screen so the arrows and image 2 drawn below
                // are not cut off.
                gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.game.animsEnabled) {
                    // Arrows show only where the cursor can still move: up when it is below row 0,
                    // down when it is above row 6.
                    if (this.cursorIndex > 0) {
                        this.game.animations[4].draw(gfx, centerX, 259);
                        this.game.animations[4].update();
                    }

                    if (this.cursorIndex < menuOrder.length - 2) {
                        this.game.animations[5].draw(gfx, centerX, 304);
                        this.game.animations[5].update();
                    }
                }

                gfx.drawImage(this.uiImages[2], centerX, GameCanvas.screenHeight - 2, 33);
                break;
            case 3:
            case 36:
                this.drawTiles(gfx);
                // While subMode is 1 only the title is drawn, as in the other menu drawers.
                if (this.game.subMode == 1) {
                    this.game.drawTitle(gfx);
                } else {
                    this.game.animations[16].draw(gfx);
                    this.drawHeader(gfx, 66);
                    gfx.setFont(0);

                    // Three slot rows start at y 127 in 33-pixel steps; the selected row uses font
                    // 1 and sits 4 pixels higher.
                    for(int i = 0; i < 3; ++i) {
                        this.fonts[i == this.cursorIndex ? 1 : 2].drawText(gfx, this.game.texts[i + 70], centerX, 126 + i * 33 + 1 + (i == this.cursorIndex ? -4 : 0), 17);
                    }

                    this.game.animations[8].draw(gfx, centerX + 1, 126 + this.cursorIndex * 33 + 34 - 6);
                    this.game.animations[8].update();
                    gfx.setColor(0);
                    // A null slot prints an empty marker. Otherwise fields 0 (level), 7 (lives), 5
                    // (difficulty, as text 56 + value) and 8 are shown for the highlighted slot.
                    if (this.game.saveSlots[this.cursorIndex] != null) {
                        int level = this.game.saveSlots[this.cursorIndex][0];
                        gfx.drawString(new StringBuffer().append("\u7b2c").append(level).append("\u5173 \u5269\u4f59\u751f\u547d X").append(this.game.saveSlots[this.cursorIndex][7]).append("    ").append(this.game.texts[56 + this.game.saveSlots[this.cursorIndex][5]]).toString(), 154, 249, 36);
                        gfx.drawString(new StringBuffer().append("\u5f97\u5206 ").append(this.game.saveSlots[this.cursorIndex][8]).toString(), 154, 282, 36);
                    } else {
                        gfx.drawString(" \u7a7a ", centerX, 282, 33);
                    }
                }
                break;
            case 7:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, modeLabels, this.cursorIndex);
                break;
            case 9:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, settingsLabels, this.cursorIndex);
                break;
            case 10:
                this.drawTiles(gfx);
                this.drawOptionList(gfx, exitLabels, this.cursorIndex);
                break;
            case 11:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, helpLabels, this.cursorIndex);
                break;
            case 12:
            case 28:
            case 29:
            case 30:
                this.drawTiles(gfx);
                if (this.game.subMode == 1) {
                    this.game.drawTitle(gfx);
                } else {
                    this.game.animations[16].draw(gfx);
                    this.game.drawTextPage(gfx);
                    this.drawScrollArrows(gfx);
                    this.drawHeader(gfx, this.headerTextId);
                }
                break;
            case 13:
                this.drawTiles(gfx);
                this.drawOptionList(gfx, leaveLabels, this.cursorIndex);
                break;
            case 14:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, this.showContinue ? storyLabelsWithSave : storyLabels, this.cursorIndex);
                break;
            case 15:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, challengeLabels, this.cursorIndex);
                break;
            case 16:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, rankingLabels, this.cursorIndex);
                break;
            case 19:
                this.drawTiles(gfx);
                this.drawPairList(gfx, soundLabels, this.cursorIndex);
                break;
            case 20:
                this.drawTiles(gfx);
                this.drawOptionList(gfx, clearLabels, this.cursorIndex);
                break;
            case 33:
            case 34:
                this.drawTiles(gfx);
                this.drawRanking(gfx);
                break;
            case 38:
                this.drawTiles(gfx);
                this.drawOptionList(gfx, overwriteLabels, this.cursorIndex);
                break;
            case 39:
                this.drawTiles(gfx);
                this.drawChoiceList(gfx, this.game.isThirdDifficultyUnlocked() ? difficultyLabelsAll : difficultyLabels, this.cursorIndex);
                break;
            case 43:
                Transition.draw(gfx, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

    }

    /**
     * Arrow sheet 3 holds two 11 by 6 cells. The top cell is drawn at y 114 when the text can
     * scroll up, and the lower cell at y 291 when it can scroll down.
     */
    public final void drawScrollArrows(Graphics gfx) {
        if (this.game.canScrollDown) {
            gfx.drawRegion(this.uiImages[3], 0, 6, 11, 6, 0, centerX, 291, 33);
        }

        if (this.game.canScrollUp) {
            gfx.drawRegion(this.uiImages[3], 0, 0, 11, 6, 0, centerX, 114, 17);
        }

    }

    private static void drawShadowText(Graphics gfx, String text, int x, int y, int anchor) {
        // Drawn twice, one pixel apart.
        gfx.drawString(text, x, y, anchor);
        gfx.drawString(text, x + 1, y, anchor);
    }

    private void drawRanking(Graphics gfx) {
        // Sub mode 1 shows the title instead of the panel.
        if (this.game.subMode == 1) {
            this.game.drawTitle(gfx);
        } else {
            this.game.animations[16].draw(gfx);
            this.drawHeader(gfx, 11);
            // The defaults are the state 34 layout: rank at centerX - 164, level at centerX and
            // score at centerX + 196.
            int rankX = centerX - 164;
            int nameX = centerX;
            int scoreX = centerX + 164 + 32;
            int panelX = 0;
            boolean showNames;
            // State 33 shows name and difficulty columns at fixed x positions and scores from
            // rankScores[0]. State 34 shows a level column instead and scores from
            // rankScores[1].
            if (showNames = this.state == 33) {
                rankX = 144;
                nameX = centerX - 62;
                panelX = centerX + 62;
                scoreX = 530;
            }

            gfx.setFont(0);
            gfx.setColor(0);
            drawShadowText(gfx, "\u6392\u540d", rankX, 150, 33);
            drawShadowText(gfx, "\u5f97\u5206", scoreX + 1, 150, 40);
            if (showNames) {
                drawShadowText(gfx, "\u96be\u5ea6", panelX + 1, 150, 33);
            }

            drawShadowText(gfx, showNames ? "\u540d\u5b57" : "\u5173\u5361", nameX + 1, 150, 33);

            // Four ranking rows, 33 pixels apart, starting at y 183; page 33 takes scores from row
            // 0 of rankScores and page 34 from row 1.
            for(int i = 0; i < 4; ++i) {
                gfx.drawString(new StringBuffer().append(i + 1).toString(), rankX, 183 + i * 33, 33);
                gfx.drawString(new StringBuffer().append(this.game.rankScores[showNames ? 0 : 1][i]).toString(), scoreX, 183 + i * 33, 40);
                // The level label is looked up for every row and then replaced by the name on page
                // 33.
                String label = this.game.texts[67 + this.game.rankScenes[i]];
                if (showNames) {
                    // Each name is built from the first three codes of its rankNames entry.
                    label = new StringBuffer().append((char)this.game.rankNames[i][0]).append((char)this.game.rankNames[i][1]).append((char)this.game.rankNames[i][2]).toString();
                }

                gfx.drawString(label, nameX, 183 + i * 33, 33);
                if (showNames) {
                    gfx.drawString(this.game.texts[56 + this.game.rankDifficulties[i]], panelX, 183 + i * 33, 33);
                }
            }

        }
    }

    /**
     * Restarts the cursor animation at its first frame; callers do this after each move or menu
     * change.
     */
    public final void restartCursor() {
        this.game.animations[8].setFrame(0);
    }

    /**
     * Shared handler for table menus. Confirm follows items[cursorIndex], and back follows the
     * last entry unless it is -1. Rows run from 0 to items.length - 2; for example, modeMenu {14,
     * 15, 1} allows rows 0 and 1, with back to 1.
     */
    private void moveUpDown(int[] items) {
        if (this.game.animsEnabled) {
            if (!Input.isPressed(260) && !this.game.isSwipedUp()) {
                if (!Input.isPressed(16392) && !this.game.isSwipedDown()) {
                    if (Input.isPressed(2113) || this.game.isLeftTouched()) {
                        // A negative entry makes setState run the action instead of changing
                        // state, so the cursor keeps its row unless the action itself changes it.
                        this.selection = items[this.cursorIndex];
                        this.setState(this.selection);
                        this.game.setSubMode((byte)1);
                        this.restartCursor();
                    } else if ((Input.isPressed(2) || this.game.isRightTouched()) && items[items.length - 1] != -1) {
                        this.selection = items[items.length - 1];
                        this.setState(this.selection);
                        // Restores the row remembered for the state being returned to.
                        this.cursorIndex = this.stateMap[this.state];
                        this.game.setSubMode((byte)1);
                        this.restartCursor();
                    }
                } else {
                    System.out.println(new StringBuffer().append("down:::").append(this.game.isSwipedDown()).append("  ").append(this.cursorIndex).toString());
                    if (this.cursorIndex < items.length - 2) {
                        ++this.cursorIndex;
                        this.restartCursor();
                        System.out.println("down:::2222");
                    }
                }
            } else {
                System.out.println(new StringBuffer().append("up:::").append(this.game.isSwipedUp()).append("  ").append(this.cursorIndex).toString());
                if (this.cursorIndex > 0) {
                    --this.cursorIndex;
                    this.restartCursor();
                    System.out.println("up:::222");
                }
            }

        }
    }

    /**
     * Differs from moveUpDown on confirm. setState leaves cursorIndex at 0 after any state change,
     * so the test below holds and the new state's remembered row comes back. For example, exitMenu
     * row 0 calls setState(1); stateMap[1] still holds 1, the main menu row that opened state 10,
     * so the main menu returns there.
     */
    private void moveUpDownLoop(int[] items) {
        if (this.game.animsEnabled) {
            if (!Input.isPressed(260) && !this.game.isSwipedUp()) {
                if (!Input.isPressed(16392) && !this.game.isSwipedDown()) {
                    if (Input.isPressed(2113) || this.game.isLeftTouched()) {
                        this.selection = items[this.cursorIndex];
                        this.setState(this.selection);
                        this.game.setSubMode((byte)1);
                        // After action -3 the cursor stays at row 1, because that action neither
                        // changes state nor resets the cursor.
                        if (this.cursorIndex == 0) {
                            this.cursorIndex = this.stateMap[this.state];
                        }
                    } else if ((Input.isPressed(2) || this.game.isRightTouched()) && items[items.length - 1] != -1) {
                        this.selection = items[items.length - 1];
                        this.setState(this.selection);
                        this.game.setSubMode((byte)1);
                        this.cursorIndex = this.stateMap[this.state];
                    }
                } else if (this.cursorIndex < items.length - 2) {
                    ++this.cursorIndex;
                    this.restartCursor();
                }
            } else if (this.cursorIndex > 0) {
                --this.cursorIndex;
                this.restartCursor();
            }

        }
    }

    /**
     * Columns and rows each get one extra tile to cover any remainder. For example, a width of 600
     * with 64-pixel tiles gives 600 / 64 + 1 = 10 columns, reaching x 640.
     */
    public final void drawTiles(Graphics gfx) {
        ScreenFx.clear(gfx, 16777215);
        int tileWidth = this.uiImages[1].getWidth();
        int tileHeight = this.uiImages[1].getHeight();
        int columns = GameCanvas.screenWidth / tileWidth + 1;
        int rows = GameCanvas.screenHeight / tileHeight + 1;

        for(int x = 0; x < columns; ++x) {
            for(int y = 0; y < rows; ++y) {
                gfx.drawImage(this.uiImages[1], x * tileWidth, y * tileHeight, 0);
            }
        }

    }

    /**
     * In an option table every entry but the last two is a row. Entry length-2 is the header text
     * id and length-1 the body text id. exitLabels {13, 9, 54, 15} shows rows 13 and 9 under header
     * 54 and text 15.
     */
    public final void drawOptionList(Graphics gfx, int[] items, int cursor) {
        // Sub mode 1 shows the title instead of the menu.
        if (this.game.subMode == 1) {
            this.game.drawTitle(gfx);
        } else {
            this.game.animations[16].draw(gfx);
            this.drawHeader(gfx, items[items.length - 2]);
            // Rows start lower when the body takes two lines: top is 126, plus 33 for a split
            // body, plus 66. That gives 192 for a one-line body and 225 for a two-line body.
            int top = 126;
            gfx.setFont(0);
            gfx.setColor(0);
            String header;
            if ((header = this.game.texts[items[items.length - 1]]).indexOf("|") >= 0) {
                // A '|' splits the header over two lines.
                int split = header.indexOf("|");
                this.game.drawString(gfx, header.substring(0, split), centerX, 126, 17);
                top += 33;
                this.game.drawString(gfx, header.substring(split + 1), centerX, 159, 17);
            } else {
                this.game.drawTextAt(gfx, items[items.length - 1], centerX, 126, 17);
            }

            top += 66;
            // The cursor animation sits 28 pixels below the top of the selected row; for example,
            // row 1 under a one-line body is at 192 + 33 + 28 = 253.
            int cursorY = top + cursor * 33 + 28;

            for(int i = 0; i < items.length - 2; ++i) {
                // The selected row uses font 1 and is raised 4 pixels; the others use font 2. The
                // last two entries are never drawn as rows.
                this.fonts[i == cursor ? 1 : 2].drawText(gfx, this.game.texts[items[i]], centerX, top + i * 33 + 1 + (i == cursor ? -4 : 0), 17);
            }

            this.game.animations[8].draw(gfx, centerX + 1, cursorY);
            this.game.animations[8].update();
        }
    }

    private void drawHud(Graphics gfx) {
        this.game.drawOverlays(gfx);
    }

    /**
     * Every entry but the last is a row, and the last is the header id, drawn after the rows so it
     * lies on top.
     */
    public final void drawChoiceList(Graphics gfx, int[] items, int cursor) {
        // Sub mode 1 shows the title instead of the menu.
        if (this.game.subMode == 1) {
            this.game.drawTitle(gfx);
        } else {
            this.game.animations[16].draw(gfx);
            int top = 126;
            // The start y depends on the entry count: 5 or 6 entries start at 126, 3 or 4 at 159,
            // 2 at 192, and any other count at 126.
            if (items.length != 6 && items.length != 5) {
                if (items.length == 4) {
                    top = 159;
                } else if (items.length == 3) {
                    top = 159;
                } else if (items.length == 2) {
                    top = 192;
                }
            }

            int spacing = 33;
            // Tables of two rows are spread 66 pixels apart. For example, modeLabels rows sit at
            // 160 and 226, and the cursor at 159 + 66 * cursor + 28.
            if (items.length == 3) {
                spacing = 66;
            }

            this.game.animations[8].draw(gfx, centerX + 1, top + cursor * spacing + 31 - 3);
            this.game.animations[8].update();

            for(int i = 0; i < items.length - 1; ++i) {
                // Text ids 8 and 73 go through drawTextAt in color 0, with no highlight font or
                // raise even on the cursor row.
                if (items[i] != 8 && items[i] != 73) {
                    if (i == cursor) {
                        this.fonts[1].drawText(gfx, this.game.texts[items[i]], centerX + 1, top + i * spacing + 1 - 4, 17);
                    } else {
                        this.fonts[2].drawText(gfx, this.game.texts[items[i]], centerX, top + i * spacing + 1, 17);
                    }
                } else {
                    gfx.setColor(0);
                    this.game.drawTextAt(gfx, items[i], centerX + 1, top + i * spacing + 1, 17);
                }
            }

            this.drawHeader(gfx, items[items.length - 1]);
        }
    }

    public final void drawHeader(Graphics gfx, int textId) {
        // A negative id skips the header frame animation as well as the text.
        if (textId >= 0) {
            this.game.animations[7].draw(gfx);
            this.game.animations[7].update();
            // Text 15 is drawn through drawTextAt in color 255 instead of font 0.
            if (textId == 15) {
                gfx.setColor(255);
                this.game.drawTextAt(gfx, textId, centerX, 82, 17);
            } else {
                this.fonts[0].drawText(gfx, this.game.texts[textId], centerX, 82, 17);
            }
        }
    }

    /**
     * Each pair row has its label at x 268 when selected (272 otherwise) and its value at x 350.
     * Rows start at y 159 in 33-pixel steps, and the last entry is the header.
     */
    public final void drawPairList(Graphics gfx, int[] labels, int cursor) {
        // Sub mode 1 shows the title instead of the menu.
        if (this.game.subMode == 1) {
            this.game.drawTitle(gfx);
        } else {
            this.game.animations[16].draw(gfx);
            this.drawHeader(gfx, labels[labels.length - 1]);
            this.game.animations[8].draw(gfx, centerX + 1, 159 + cursor * 33 + 34 - 6);
            this.game.animations[8].update();

            for(int i = 0; i < labels.length - 1; ++i) {
                if (i == cursor) {
                    this.fonts[1].drawText(gfx, this.game.texts[labels[i]], 268, 159 + i * 33 + 1 - 4, 20);
                } else {
                    this.fonts[2].drawText(gfx, this.game.texts[labels[i]], 272, 159 + i * 33 + 1, 20);
                }

                String value;
                // Label 28 shows the music flag and 29 the effects flag, as text 32 when set and
                // 33 when clear. Other labels show text 34 + themeIndex.
                if (labels[i] == 28) {
                    value = this.game.musicOn ? this.game.texts[32] : this.game.texts[33];
                } else if (labels[i] == 29) {
                    value = this.game.sfxOn ? this.game.texts[32] : this.game.texts[33];
                } else {
                    value = this.game.texts[34 + this.game.themeIndex];
                }

                this.fonts[i == cursor ? 1 : 2].drawText(gfx, value, 350, 159 + i * 33 + 1 + (i == cursor ? -4 : 0), 17);
            }
        }
    }

    /**
     * Runs a negative menu entry; values other than -3 to -7 do nothing. -7 and -6 start play
     * through resetAfterLoad, -5 and -4 move to another menu, and -3 hides the game.
     */
    private void runAction(int action) {
        switch(action) {
            case -7:
                this.game.slotScores = null;
                // The slot is copied into a new array, so changes to slotScores leave saveSlots as
                // it was.
                this.game.slotScores = new int[this.game.saveSlots[this.game.currentSlot].length];
                System.arraycopy(this.game.saveSlots[this.game.currentSlot], 0, this.game.slotScores, 0, this.game.slotScores.length);
                // cursorIndex briefly holds the level index from field 0 so it can pick the entry
                // of LevelTable.levels to load.
                this.cursorIndex = this.game.slotScores[0];
                this.game.difficulty = this.game.slotScores[5];
                LevelLoader.load(LevelTable.levels[this.cursorIndex]);
                this.resetAfterLoad();
                return;
            case -6:
                // The difficulty is the row picked in state 39. Row 0 gives slotScores[7] = 3
                // lives from startingLives.
                this.game.difficulty = this.cursorIndex;
                this.game.slotScores = null;
                // A new game gets 31 zeroed fields. Only lives (7) and difficulty (5) are set, and
                // level field 0 stays 0, matching levels[0].
                this.game.slotScores = new int[31];

                this.game.slotScores[7] = startingLives[this.game.difficulty];

                this.game.slotScores[5] = this.game.difficulty;
                LevelLoader.load(LevelTable.levels[0]);
                this.resetAfterLoad();
                return;
            case -5:
                this.game.clearSlots();
                this.cursorIndex = 0;
                LevelLoader.load(LevelTable.levels[0]);
                this.selection = 39;
                this.setState(this.selection);
                return;
            case -4:
                ResourceLoader.deleteRecord("y22b");
                this.game.defaultRanks();
                ResourceLoader.deleteRecord("x20a");
                this.game.clearSlots();
                // Entries 2 to 4 of settings are zeroed along with the ranks and slots. They are
                // written out before returning to the main menu.
                this.game.settings[2] = 0;
                this.game.settings[3] = 0;
                this.game.settings[4] = 0;
                this.game.saveSettings();
                this.selection = 1;
                this.setState(this.selection);
                return;
            case -3:
                // Transition.finish runs before onHide, the same hide call the leave screen makes
                // when its transition returns 0.
                Transition.finish();
                this.game.onHide();
                return;
            default:
                return;
        }
    }

    /**
     * Frees sheets 0 and 2 and the title image before play; reloadImages restores sheets 0 and 2.
     * It then switches the game to state 3 and its level table to -4, and clears challengeMode,
     * which only state 41 sets.
     */
    private void resetAfterLoad() {
        this.uiImages[0] = null;
        this.uiImages[2] = null;
        this.game.titleImage = null;
        Music.stop();
        this.game.setState(3);
        this.game.levelTable.setState(-4);
        this.game.challengeMode = false;
    }

    /**
     * Changes the menu state or, for a negative value, runs an action. For a state, it records the
     * current row under the old state in stateMap, copies it to savedCursor, prepares the new
     * state and leaves cursorIndex at 0. Callers that want another row must set it after this
     * call.
     */
    public final void setState(int state) {
        if (state < 0) {
            // Negative values are actions, not states.
            this.runAction(state);
            return;
        }
        this.stateMap[this.state] = (byte)this.cursorIndex;
        this.state = state;
        this.savedCursor = this.cursorIndex;
        // The drawn keys of states 0 and 1 take touches only while the main menu shows them.
        if (state <= 1) {
            this.game.showOverlays(this.game.softKeyOverlays);
            this.game.showOverlays(this.game.navKeyOverlays);
        } else {
            this.game.hideOverlays(this.game.softKeyOverlays);
            this.game.hideOverlays(this.game.navKeyOverlays);
        }
        switch(this.state) {
            case 1:
                // Position the title animation for the menu.
                int frame = this.game.animations[1].getLoader().getFrameCount(1, 0);
                this.game.animations[1].setFrame(frame - 1);
                if (this.cursorAnim == null) {
                    this.cursorAnim = new CursorAnim();
                }

                // Registers the main menu touch items each time state 1 opens; confirm in state 1
                // clears them again.
                this.game.initItems(menuTouchItems);
                break;
            case 12:
                // Each page loads one text and sets the header that paint shows. selection matches
                // the back target used in update: 1 for page 12 and 11 for the help pages.
                this.game.loadText(this.game.texts[55], false);
                this.selection = 1;
                this.headerTextId = 26;
                break;
            case 28:
                this.game.loadText(this.game.texts[21], true);
                this.selection = 11;
                this.headerTextId = 17;
                break;
            case 29:
                this.game.loadText(this.game.texts[22], true);
                this.selection = 11;
                this.headerTextId = 17;
                break;
            case 30:
                this.game.loadText(this.game.texts[23], true);
                this.selection = 11;
                this.headerTextId = 17;
                break;
            case 41:
                Music.stop();
                this.game.challengeMode = true;
                // cursorIndex here is still the row picked on the previous menu, because the reset
                // to 0 comes at the end of setState. challengeMenu sends every row to 41, so mode
                // is 0 to 2.
                this.game.mode = this.cursorIndex;
                this.game.practiceLanes = false;
                this.game.clearImages();
                this.game.setState(8);
                break;
            case 43:
                Music.play();
        }

        // Every state change starts at row 0; the back paths that want a remembered row set it
        // after this line.
        this.cursorIndex = 0;
    }
}
