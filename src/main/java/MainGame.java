/*
 * Runs the game's top-level screen flow as a numbered state machine. setState prepares the
 * resources for a state, update advances it once per frame, and paint draws it. Startup goes from
 * 10 (a prompt that turns music and sound on or off) to 5 (the loading movie), then 6 and 7 (the
 * title and its slide), then 2 (the stage menu). States 3, 8, 11, 12 and 13 hold the level table,
 * battle loading, results, name entry and pause. Settings, three save slots and a ranking table
 * sit in static arrays and are persisted through ResourceLoader records. Touch rectangles
 * registered with ResourceLoader, plus the Input class, decide each move between states.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class MainGame
    implements GameConstants, Screen
{

    /**
     * Drawn by paint as "V" followed by this text, only while showVersion is set.
     */
    private String version;
    /**
     * setVersion sets this, and clears it again for a few release version strings.
     */
    private boolean showVersion;
    /**
     * Created when state 3 is entered, and released through LevelTable.releaseAll when state 2 is
     * entered again.
     */
    LevelTable levelTable;
    private StageMenu menuScreen;
    /**
     * The current state number; update and paint switch on it, and setState runs its entry steps.
     */
    private int state;
    /**
     * The state saved when pause moves to state 13; update restores it on the next key or tap.
     */
    private int prevState;
    /**
     * Set on first entry to state 6; after that, init only resets the menu, and only when the game
     * is in state 2.
     */
    private boolean initialized;
    /**
     * Swipe directions are passed as codes: 1 and 2 scroll up and down, and 8 and 4 move the
     * name-entry cursor right and left.
     */
    private static SwipeArea swipeArea;
    /**
     * The left and right corner rectangles act as confirm or skip and as no; they are registered
     * once in init.
     */
    private static Rect left;
    private static Rect right;
    public static Rect screenRect;
    public static Rect topPanel;
    public static Rect midPanel;
    private static Rect fullArea;
    public static Rect lowerPanel;
    /**
     * Height of the swipe area used for lists and text pages.
     */
    private static int listHeight = 256;
    /**
     * The current list buttons, rebuilt by initItems and read by touchedItem.
     */
    private static Rect itemBtns[];
    public static Rect battleRect;
    private static Rect slotBtns[];
    public static Overlay softKeyOverlays[];
    public static Overlay navKeyOverlays[];
    /**
     * BattleScreen receives this only in mode 0; other modes always pass false.
     */
    public static boolean practiceLanes;
    /**
     * When set, a finished battle load returns to state 2 rather than state 3.
     */
    public static boolean challengeMode;
    /**
     * The 93 strings read from /text.bin on entering state 6; drawTextAt accepts only indexes 1 to
     * 92.
     */
    public static String texts[] = null;
    /**
     * Three save slots, where null means empty; each is stored as one "count|v|...|" string in
     * record "x20a".
     */
    public static int saveSlots[][] = {
        null, null, null
    };
    /**
     * Five flags: [1] is the theme, and [2], [3] and [4] are read as 0/1 flags by the unlock and
     * saved-game checks.
     */
    public static int settings[] = null;
    /**
     * Values of the game in progress; index 8 is the score compared with rankScores[0] after
     * results.
     */
    public static int slotScores[] = null;
    /**
     * Four ranking entries, each holding three letter codes in the range 65 to 90.
     */
    public static int rankNames[][] = null;
    public static int rankScenes[] = null;
    public static int rankDifficulties[] = null;
    /**
     * Two rows of four; only row 0 is updated by name entry, and it is kept in descending order.
     */
    public static int rankScores[][] = null;
    public static int currentSlot = 0;
    /**
     * Index into the GameCanvas width and height scale tables used by scaleWidth and scaleHeight.
     */
    public static int dataScale;
    private BattleScreen battleScreen;
    public static int mode = 0;
    private ResultScreen resultScreen;
    private Image arrowImage;
    /**
     * Index of the loading tip picked in state 8.
     */
    public int textIndex;
    private LoadingScreen loadingScreen;

    /**
     * Counts frames from 0 to 10; paint also uses it as the fade step for the blinking prompt.
     */
    private int blinkTimer;
    private boolean blinkOn;

    public static boolean exitRequested;
    /**
     * The three letters of the name being entered, reset to 65 on entering state 12.
     */
    private static int playerNameChars[] = {
        65, 65, 65
    };
    /**
     * Which of the three name letters is being edited, kept between 0 and 2.
     */
    private byte cursorIndex;
    /**
     * Stored with a new ranking entry in state 12.
     */
    public int difficulty;
    public static boolean musicOn = false;
    public static boolean sfxOn = false;
    public static int themeIndex = 0;
    private Image charaImage;
    private Image readImage;
    private Sprite dialogAnim;
    private Image animImage;
    private Image pictureImage;
    public Image titleImage;
    public Image pressImage;

    public Image particleImages[] = null;
    /**
     * Y position of the title image; it starts at 36 in state 6 and moves up by 3 per frame in
     * state 7.
     */
    private int slideY;
    /**
     * Set by onHide so resume knows the game was hidden.
     */
    private boolean paused;
    /**
     * Frames per second; getFrameDelay turns 16 into 1000 / 16 = 62 ms.
     */
    public static byte frameRate = 16;
    /**
     * Label ids of the left and right soft keys; 0 draws nothing. setSoftKeys sets them and
     * paintSoftKeys reads them.
     */
    private static int leftSoftKey = 0;
    private static int rightSoftKey = 0;
    private static byte selectedMenuIndex = 0;
    /**
     * Cleared while submode 1 plays animation entry 6, which hides the soft key labels until it
     * ends.
     */
    public static boolean animsEnabled = true;
    public static Sprite animations[];
    private static SpriteLoader animLoader;
    /**
     * 1 while the menu intro animation plays; paintAnims sets it back to 0 when the animation
     * finishes.
     */
    public byte subMode;
    private MainMidlet midlet;
    public static int lastKey = -1;
    /**
     * ANDed with each key code by the isKey methods; -1 keeps every bit, so the code passes
     * through unchanged.
     */
    public static int keyMask = -1;
    /**
     * Index of the first of the five lines drawTextPage shows.
     */
    private static int scrollOffset;
    private static int lineCount;
    public static boolean canScrollUp = false;
    public static boolean canScrollDown = false;
    /**
     * Shared by the battle loading tip and by text pages; loadText and release replace it.
     */
    public static String lines[];

    /**
     * Percent scaling with truncation; for example, w = 200 with a table value of 150 gives 300.
     */
    public static int scaleWidth(int w)
    {
        return (w * GameCanvas.widthScales[dataScale]) / 100;
    }

    public static int scaleHeight(int h)
    {
        return (h * GameCanvas.heightScales[dataScale]) / 100;
    }

    /**
     * The first call builds the settings, the rectangles and state 10. Later calls only reset the
     * stage menu, and only while it is showing.
     */
    public final void init()
    {
        if(!initialized)
        {
            try
            {
                byte dump[];
                // Record "x21c" holds settings as one UTF string in the format parseIntArray reads.
                // When it is missing or damaged, defaults are five zeros with settings[1] = 1.
                if((dump = ResourceLoader.readRecord("x21c")) == null)
                {
                    settings = new int[5];
                    settings[1] = 1;
                    // themeIndex mirrors settings[1] and picks the ScreenFx theme set just below.
                    themeIndex = settings[1];
                } else
                {
                    InputStream inputStream = new ByteArrayInputStream(dump);
                    DataInputStream dataInputStream = new DataInputStream(inputStream);
                    settings = parseIntArray(dataInputStream.readUTF());
                    themeIndex = settings[1];
                    dataInputStream.close();
                }
            }
            catch(Exception ioexception)
            {
                settings = new int[5];
                settings[1] = 1;
                themeIndex = settings[1];
            }

            // State 10 has no entry steps in setState; update polls Transition for it.
            setState(10);
            ScreenFx.setTheme(themeIndex);
            // The corner rectangles are 90 by 50, with the left one at x 0 and the right one at x
            // 550, both at y 310.
            left = new Rect(0, 310, 90, 50);
            right = new Rect(550, 310, 90, 50);
            ResourceLoader.addRect(left);
            ResourceLoader.addRect(right);

            // Runs before the panel rectangles are added, so the overlays and slot buttons exist
            // first.
            initItemBtns();
            ResourceLoader.addRect(screenRect = new Rect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight));
            ResourceLoader.addRect(topPanel = new Rect(0, 40, GameCanvas.screenWidth, 128));
            ResourceLoader.addRect(midPanel = new Rect(210, 167, 430, 195));
            ResourceLoader.addRect(lowerPanel = new Rect(108, 223, 432, 135));
            ResourceLoader.addRect(fullArea = new Rect(0, 0, GameCanvas.screenWidth, 330));
            ResourceLoader.addRect(swipeArea = new SwipeArea(74, 52, 493, listHeight, 62));
        } else
        if(2 == state)
        {
            // Re-entering init from the menu sends it to state 15 instead of rebuilding anything.
            menuScreen.setState(15);
        }
    }

    public static boolean isSwipedUp()
    {
        return swipeArea.swiped(1);
    }

    public static boolean isSwipedDown()
    {
        return swipeArea.swiped(2);
    }

    public static boolean isLeftTouched()
    {
        return left.isTapped();
    }

    /**
     * A null rectangle counts as not touched.
     */
    public static boolean isTouched(Rect rect)
    {
        if(rect != null && rect.isTouched())
            return true;
        return false;
    }

    public static boolean isRightTouched()
    {
        return right.isTapped();
    }

    /**
     * Builds the soft key and navigation key overlays from the constant position tables. A slot
     * button is also made from the first four values of each navKeyRects row.
     */
    private static void initItemBtns()
    {
        // Each softKeyRects and navKeyRects row holds five values, and all five go to the Overlay
        // constructor.
        softKeyOverlays = new Overlay[softKeyRects.length];
        for(int i = 0; i < softKeyRects.length; i++)
            softKeyOverlays[i] = new Overlay(softKeyRects[i][0], softKeyRects[i][1], softKeyRects[i][2], softKeyRects[i][3], softKeyRects[i][4]);

        navKeyOverlays = new Overlay[navKeyRects.length];
        for(int i = 0; i < navKeyRects.length; i++)
            navKeyOverlays[i] = new Overlay(navKeyRects[i][0], navKeyRects[i][1], navKeyRects[i][2], navKeyRects[i][3], navKeyRects[i][4]);

        ResourceLoader.addRect(battleRect = new Rect(280, 10, 80, 40));
        slotBtns = new Rect[3];
        for(int i = 0; i < navKeyRects.length; i++)
        {
            slotBtns[i] = new Rect(navKeyRects[i][0], navKeyRects[i][1], navKeyRects[i][2], navKeyRects[i][3]);
            ResourceLoader.addRect(slotBtns[i]);
        }
    }

    /**
     * Takes each non-null overlay off ResourceLoader's rectangle list; showOverlays adds them
     * back, so the two calls should be paired.
     */
    public static void hideOverlays(Overlay o[])
    {
        if(o == null)
            return;
        for(int i = 0; i < o.length; i++)
            if(o[i] != null)
                ResourceLoader.removeRect(o[i]);
    }

    public static void showOverlays(Overlay o[])
    {
        if(o == null)
            return;
        for(int i = 0; i < o.length; i++)
            if(o[i] != null)
                ResourceLoader.addRect(o[i]);
    }

    /**
     * Returns the index of the first slot button being touched, or -1 when none is.
     */
    public static int touchedOption()
    {
        for(int i = 0; i < slotBtns.length; i++)
            if(slotBtns[i] != null && slotBtns[i].isTouched())
                return i;
        return -1;
    }

    /**
     * Any previous buttons are first removed from ResourceLoader, so their rectangles do not stay
     * registered. A row of two values is a position with the default size 160 by 26, for example
     * {20, 40} gives a 160 by 26 button at (20, 40).
     */
    public static final void initItems(int btnPositions[][])
    {
        if(itemBtns != null)
            clearItems();
        itemBtns = new Rect[btnPositions.length];
        for(int i = 0; i < btnPositions.length; i++)
        {
            boolean positionOnly = btnPositions[i].length == 2;
            itemBtns[i] = new Rect(btnPositions[i][0], btnPositions[i][1], positionOnly ? 160 : btnPositions[i][2], positionOnly ? 26 : btnPositions[i][3]);
            ResourceLoader.addRect(itemBtns[i]);
        }

    }

    /**
     * Unregisters every button before dropping the array; touchedItem then returns -1.
     */
    public static final void clearItems()
    {
        if(itemBtns != null)
        {
            for(int i = 0; i < itemBtns.length; i++)
            {
                ResourceLoader.removeRect(itemBtns[i]);
                itemBtns[i] = null;
            }

        }
        itemBtns = null;
    }

    /**
     * Uses isTapped, unlike touchedOption, which uses isTouched; it returns the first tapped index
     * or -1.
     */
    public static final int touchedItem()
    {
        if(itemBtns != null)
        {
            for(int i = 0; i < itemBtns.length; i++)
                if(itemBtns[i].isTapped())
                    return i;

        }
        return -1;
    }

    /**
     * Writes the names (4 by 3), the scenes, the score rows and the difficulties as raw ints, in
     * the same order loadRanks reads them. Any exception leaves the stored record as it was.
     */
    public static void saveRanks()
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for(int i = 0; i < rankNames.length; i++)
            {
                for(int i2 = 0; i2 < 3; i2++)
                    dataOutputStream.writeInt(rankNames[i][i2]);

            }

            for(int i = 0; i < rankScenes.length; i++)
                dataOutputStream.writeInt(rankScenes[i]);

            for(int i = 0; i < rankScores.length; i++)
            {
                for(int i2 = 0; i2 < rankScores[i].length; i2++)
                    dataOutputStream.writeInt(rankScores[i][i2]);

            }

            for(int i = 0; i < rankDifficulties.length; i++)
                dataOutputStream.writeInt(rankDifficulties[i]);

            ResourceLoader.writeRecord("y22b", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch(Exception ioexception) { }
    }

    /**
     * Four entries with names 65 to 68 repeated three times, and a row 0 that is already in
     * descending order.
     */
    public static void defaultRanks()
    {
        int ai[][] = {
            {
                65, 65, 65
            }, {
                66, 66, 66
            }, {
                67, 67, 67
            }, {
                68, 68, 68
            }
        };
        rankNames = ai;
        int ai1[] = {
            1, 0, 0, 1
        };
        rankScenes = ai1;
        int ai2[] = {
            1, 1, 0, 2
        };
        rankDifficulties = ai2;
        int ai3[][] = {
            {
                40000, 30000, 20000, 10000
            }, {
                4000, 3000, 2000, 1000
            }
        };
        rankScores = ai3;
    }

    /**
     * Reads fixed sizes: 12 name ints, 4 scenes, 2 by 4 scores and 4 difficulties, 28 ints in
     * total. A missing record installs the defaults instead.
     */
    private static void loadRanks()
    {
        try
        {
            byte abyte0[];
            if((abyte0 = ResourceLoader.readRecord("y22b")) == null)
            {
                defaultRanks();
                return;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abyte0);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            rankNames = new int[4][];
            for(int i = 0; i < rankNames.length; i++)
            {
                rankNames[i] = new int[3];
                for(int i2 = 0; i2 < 3; i2++)
                    rankNames[i][i2] = dataInputStream.readInt();

            }

            rankScenes = new int[4];
            for(int i = 0; i < rankScenes.length; i++)
                rankScenes[i] = dataInputStream.readInt();

            rankScores = new int[2][];
            for(int i = 0; i < rankScores.length; i++)
            {
                rankScores[i] = new int[4];
                for(int i2 = 0; i2 < rankScores[i].length; i2++)
                    rankScores[i][i2] = dataInputStream.readInt();

            }

            rankDifficulties = new int[4];
            for(int i = 0; i < rankDifficulties.length; i++)
                rankDifficulties[i] = dataInputStream.readInt();

            dataInputStream.close();
        }
        catch(Exception ioexception) { }
    }

    /**
     * Copies slotScores into slot currentSlot, then rewrites all three slots as one UTF string
     * each. An empty slot is written as "0|".
     */
    public static void saveSlot()
    {
        try
        {
            // The slot array is allocated on first save with slotScores' length, so slotScores
            // must not be null here.
            if(saveSlots[currentSlot] == null)
                saveSlots[currentSlot] = new int[slotScores.length];
            System.arraycopy(slotScores, 0, saveSlots[currentSlot], 0, slotScores.length);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // All three slots are rewritten each time, because the record holds them together.
            for(int i = 0; i < saveSlots.length; i++)
                dataOutputStream.writeUTF(toIntString(saveSlots[i]));

            ResourceLoader.writeRecord("x20a", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch(Exception ioexception) { }
    }

    /**
     * Writes settings in the same format that init reads from "x21c".
     */
    public static void saveSettings()
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(toIntString(settings));
            ResourceLoader.writeRecord("x21c", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch(Exception ioexception) { }
    }

    /**
     * True only when settings[3] is exactly 1; the next two checks read settings[2] and
     * settings[4] the same way.
     */
    public static boolean hasSavedGame()
    {
        if(settings[3] == 1)
            return true;
        return false;
    }

    public static boolean isThirdDifficultyUnlocked()
    {
        if(settings[2] == 1)
            return true;
        return false;
    }

    public static boolean isChallengeUnlocked()
    {
        if(settings[4] == 1)
            return true;
        return false;
    }

    /**
     * Empties the current slot in memory, then rewrites all three slots in the same format as
     * saveSlot.
     */
    public static void deleteSlot()
    {
        try
        {
            saveSlots[currentSlot] = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for(int i = 0; i < saveSlots.length; i++)
                dataOutputStream.writeUTF(toIntString(saveSlots[i]));

            ResourceLoader.writeRecord("x20a", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch(Exception ioexception) { }
    }

    public static boolean hasAnySlot()
    {
        if(saveSlots != null)
        {
            for(int i = 0; i < saveSlots.length; i++)
                if(saveSlots[i] != null)
                    return true;

        }
        return false;
    }

    /**
     * Only indexes 0 to 2 can be true; any other index returns false.
     */
    public static boolean hasSlot(int slotIndex)
    {
        if(saveSlots != null && slotIndex >= 0 && slotIndex < 3 && saveSlots[slotIndex] != null)
            return true;
        return false;
    }

    // Format: "count|v1|v2|...|"; a count of 0 means null
    private static int[] parseIntArray(String s)
    {
        // Example: "3|5|7|9|" gives a count of 3 read up to the first bar, then 5, 7 and 9, each
        // read up to the next bar. The last value must therefore be followed by a bar.
        if(s == null || s.equals(""))
            return null;
        int i = 0;
        int j = 0;
        int k = s.indexOf("|", 0);
        String s1 = s.substring(0, k);
        j = k + 1;
        // k is reused: it first holds the bar position, then the element count.
        k = Integer.parseInt(s1);
        if(k == 0)
            return null;
        int ai[] = new int[k];
        for(int l = 0; l < ai.length; l++)
        {
            k = s.indexOf("|", j);
            s1 = s.substring(j, k);
            j = k + 1;
            ai[l] = Integer.parseInt(s1);
        }

        return ai;
    }

    /**
     * Example: {5, 7} becomes "2|5|7|", and null becomes "0|", which parseIntArray reads back as
     * null.
     */
    private static String toIntString(int values[])
    {
        String s = "";
        if(values == null)
        {
            s = (new StringBuffer()).append(s).append(0).append("|").toString();
            return s;
        }
        s = (new StringBuffer()).append(s).append(values.length).append("|").toString();
        for(int i = 0; i < values.length; i++)
            s = (new StringBuffer()).append(s).append(values[i]).append("|").toString();

        return s;
    }

    /**
     * Replaces the slot array with three null slots and drops the in-progress values.
     */
    public static void clearSlots()
    {
        saveSlots = new int[3][];
        saveSlots[0] = null;
        saveSlots[1] = null;
        saveSlots[2] = null;
        slotScores = null;
    }

    /**
     * Reads three UTF strings in slot order; a missing record clears every slot instead. An
     * exception leaves the slots read up to that point.
     */
    private void loadSlots()
    {
        try
        {
            byte abyte0[];
            if((abyte0 = ResourceLoader.readRecord("x20a")) == null)
            {
                clearSlots();
                return;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abyte0);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for(int i = 0; i < saveSlots.length; i++)
                saveSlots[i] = parseIntArray(dataInputStream.readUTF());

            dataInputStream.close();
        }
        catch(Exception ioexception) { }
    }

    public static void drawTextAt(Graphics gfx, int textIndex, int x, int y, int anchor)
    {
        // Index 0 is skipped as well as any index at or above 93.
        if(textIndex > 0 && textIndex < 93)
            drawString(gfx, texts[textIndex], x, y, anchor);
    }

    public static void drawString(Graphics gfx, String message, int x, int y, int anchor)
    {
        if(message != null)
            gfx.drawString(message, x, y, anchor);
    }

    /**
     * Runs the entry steps of the new state; update and paint then act on it every frame.
     */
    public final void setState(int state)
    {
        this.state = state;
        switch(this.state)
        {
        case 2:
            // The menu is built only once; later visits only reset it to its state 0.
            if(menuScreen == null)
            {
                menuScreen = new StageMenu(this);
                menuScreen.init();
            }
            menuScreen.setState(0);
            if(levelTable != null)
            {
                LevelTable.releaseAll();
                levelTable = null;
            }
            return;

        case 3:
            // Entering state 3 with a table already present keeps that table as it is.
            if(levelTable == null)
            {
                levelTable = new LevelTable(this, menuScreen);
                return;
            }
            break;

        case 5:
            loadingScreen = new LoadingScreen();
            ScreenFx.start(0);
            return;

        case 4:
            ResourceLoader.suspend();
            return;

        case 6:
            // loadImages must run before initAnims, because initAnims gives animImage to the
            // shared sprite loader.
            initialized = true;
            loadImages();
            if(pressImage == null)
                pressImage = Image.create(ResourceLoader.load("/ui/press.png"));
            slideY = 36;

            try
            {
                InputStream inputStream = getClass().getResourceAsStream("/text.bin");
                DataInputStream d = new DataInputStream(inputStream);
                // Exactly 93 strings are read; a shorter file ends in the caught exception and
                // leaves the later entries null.
                texts = new String[93];
                for(int j = 0; j < texts.length; j++)
                    texts[j] = d.readUTF();

                d.close();
            }
            catch(Exception ioexception) { }
            initAnims();
            return;

        case 7:
            return;

        case 8:
            // Title images are dropped before the battle loads; loadDialog clears them again.
            clearImages();
            battleScreen = new BattleScreen(mode, mode == 0 && practiceLanes);
            loadDialog();
            // The loading tip is picked from text indexes 75 to 92, then wrapped at width 10 for
            // drawLines.
            textIndex = MathUtil.random(75, 92);
            lines = ScreenFx.wrapText(texts[textIndex], 10, true);
            LevelLoader.phase = 3;
            return;

        case 11:
            Music.pauseAll();
            resultScreen = new ResultScreen();
            return;

        case 12:
            // 65 is the lowest letter code that update allows, so the name starts at the bottom of
            // the range.
            playerNameChars[0] = 65;
            playerNameChars[1] = 65;
            playerNameChars[2] = 65;
            cursorIndex = 0;
            arrowImage = Image.create(ResourceLoader.load("/ui/arw0.png"));
            return;

        case 9:
        default:
            return;

        case 10:
        case 1:
            break;
        }
    }

    /**
     * Exit loads a battle (state 8) first.
     */
    public final void requestExit()
    {
        exitRequested = true;
        setState(8);
    }

    public final void update()
    {
        switch(state)
        {
        case 2:
            menuScreen.update();
            return;

        case 3:
            levelTable.update();
            return;

        case 5:
            // A skip counts only while the movie is still playing; a tap on the left corner also
            // leaves the movie.
            boolean skipped = !loadingScreen.movie.isFinished() && Input.isPressed(2113);
            boolean movieDone = loadingScreen.movie.isFinished();
            if(!skipped && !movieDone && !left.isTapped())
            {
                loadingScreen.update();
                return;
            }
            // The logo, the movie and the frames are released and the references cleared before
            // the title loads its images.
            if(loadingScreen.logo != null)
            {
                loadingScreen.logo.release();
                loadingScreen.logo = null;
            }
            if(loadingScreen.movie != null)
            {
                loadingScreen.movie.release();
                loadingScreen.movie = null;
                System.gc();
            }
            if(loadingScreen.frames != null)
            {
                for(int i = 0; i < loadingScreen.frames.length; i++)
                    loadingScreen.frames[i] = null;

                loadingScreen.frames = null;
            }
            loadingScreen = null;
            setState(6);
            return;

        case 6:
            // blinkOn flips every 10 frames, and paint uses it to choose between fading the prompt
            // in and fading it out.
            if(++blinkTimer >= 10)
            {
                blinkOn = !blinkOn;
                blinkTimer = 0;
            }
            if(Input.isPressed(2113) || left.isTapped() || screenRect.isTapped())
            {
                setState(7);
                return;
            }
            break;

        case 7:
            // From 36 the title moves 33, 30, ... 3; the eleventh frame reaches 3, which is 4 or
            // less, so slideY is set to 6 and the menu opens.
            slideY -= 3;
            if(slideY <= 4)
            {
                slideY = 6;
                setState(2);
                return;
            }
            break;

        case 8:
            setSoftKeys(0, 0);
            // Loads one asset per frame until BattleScreen reports that all are done.
            if(battleScreen.loadNextAsset())
            {
                unloadDialog();
                ResourceLoader.switchTo(battleScreen);
                // state is assigned directly rather than through setState, so the menu and level
                // table entry steps do not run here.
                if(challengeMode)
                    state = 2;
                else
                    state = 3;
                LevelLoader.phase = 3;
                return;
            }
            break;

        case 10:
            // Prompt state 2 waits for an answer: confirm turns music and sound on, and back turns
            // both off.
            if(Transition.getPromptState() == 2)
            {
                boolean answered = false;
                if(Input.isPressed(2113) || left.isTapped())
                {
                    Transition.chooseYes();
                    answered = true;
                    musicOn = true;
                    sfxOn = true;
                } else
                if(Input.isPressed(2) || right.isTapped())
                {
                    Transition.chooseNo();
                    answered = true;
                    musicOn = false;
                    sfxOn = false;
                }
                if(answered)
                {
                    Music.setEnabled(musicOn);
                    Music.setSfxEnabled(sfxOn);
                }
            }
            // Once the transition reaches phase 3, the saved data is loaded and the loading movie
            // starts.
            if(3 == Transition.getPhase())
            {
                loadSlots();
                loadRanks();
                themeIndex = settings[1];
                setState(5);
            }
            return;

        case 11:
            if(resultScreen.update())
            {
                resultScreen.release();
                resultScreen = null;
                boolean qualifies = false;
                // Because row 0 is in descending order, this finds out whether the score reaches
                // the lowest entry. With the defaults, 15000 qualifies and 9000 does not.
                for(int j = 0; j < rankScores[0].length; j++)
                {
                    if(slotScores[8] >= rankScores[0][j])
                    {
                        qualifies = true;
                        break;
                    }
                }

                if(!qualifies)
                {
                    setState(2);
                    menuScreen.reloadImages();
                    ScreenFx.start(0);
                    return;
                }
                setState(12);
            }
            break;

        case 12:
            setSoftKeys(27, 0);
            if(Input.isPressed(2113) || left.isTapped())
            {
                // The new score goes in at the first place it meets or beats. With the defaults,
                // 25000 passes 40000 and 30000, stops at index 2, and the row becomes 40000,
                // 30000, 25000, 20000.
                for(int j = 0; j < rankScores[0].length; j++)
                {
                    if(slotScores[8] < rankScores[0][j])
                        continue;
                    if(j < rankScores[0].length - 1)
                    {
                        // Entries below the insertion point shift down by one, and the last one is
                        // dropped; scores, difficulties and names move together.
                        for(int k = rankScores[0].length - 1; k > j; k--)
                        {
                            rankScores[0][k] = rankScores[0][k - 1];
                            rankDifficulties[k] = rankDifficulties[k - 1];
                            for(int l = 0; l < rankNames[k].length; l++)
                                rankNames[k][l] = rankNames[k - 1][l];

                        }

                    }
                    rankScores[0][j] = slotScores[8];
                    rankDifficulties[j] = difficulty;
                    for(int i = 0; i < playerNameChars.length; i++)
                        rankNames[j][i] = playerNameChars[i];

                    saveRanks();
                    break;
                }

                arrowImage = null;
                setState(2);
                menuScreen.reloadImages();
                ScreenFx.start(0);
            } else
            {
                if(Input.isPressed(260) || swipeArea.swiped(1))
                {
                    // Letter codes are held between 65 and 90.
                    playerNameChars[cursorIndex]--;
                    if(playerNameChars[cursorIndex] < 65)
                    {
                        playerNameChars[cursorIndex] = 65;
                        return;
                    }
                } else
                if(Input.isPressed(16392) || swipeArea.swiped(2))
                {
                    playerNameChars[cursorIndex]++;
                    if(playerNameChars[cursorIndex] > 90)
                    {
                        playerNameChars[cursorIndex] = 90;
                        return;
                    }
                } else
                {
                    if(Input.isPressed(4128) || swipeArea.swiped(8))
                    {
                        // A cursor that passes the third letter is put back at index 2.
                        cursorIndex++;
                        cursorIndex = cursorIndex != 3 ? cursorIndex : 2;
                        break;
                    }
                    if(Input.isPressed(1040) || swipeArea.swiped(4))
                    {
                        cursorIndex--;
                        cursorIndex = cursorIndex >= 0 ? cursorIndex : 0;
                        return;
                    }
                }
            }
            return;

        // Pause screen: any key or a tap returns to the saved state. The menu resumes itself;
        // every state except the battle loading resumes music.
        case 13:
            // -1 passes every key bit, so any key ends the pause.
            boolean anyKey = Input.isPressed(-1);
            if(anyKey | screenRect.isTapped())
            {
                state = prevState;
                if(state == 2)
                    menuScreen.resume();
                else
                if(state != 8)
                    Music.resumeAll();
                return;
            }
            break;

        case 9:
        default:
            return;
        }
    }

    public final void pause()
    {
        Music.pauseAll();
        // The level table handles its own pause, so state 13 is not entered there.
        if(state == 3)
        {
            levelTable.pause();
            return;
        }
        // An existing pause keeps its saved state; without this check a second pause would save 13
        // and never return.
        if(state != 13)
        {
            prevState = state;
            state = 13;
        }
    }

    public final void loadDialog()
    {
        // The dialog images are loaded only when missing; the dialog sprite is built fresh each
        // time.
        clearImages();
        String img = "/load/";
        if(charaImage == null)
            charaImage = Image.create(ResourceLoader.load((new StringBuffer()).append(img).append("chara").append(".png").toString()));
        if(readImage == null)
            readImage = Image.create(ResourceLoader.load((new StringBuffer()).append(img).append("read").append(".png").toString()));
        SpriteLoader loader;
        (loader = new SpriteLoader()).load("/d/dlg.dat", null, null);
        dialogAnim = new Sprite(loader);
        dialogAnim.setAction(6);
    }

    public final void unloadDialog()
    {
        charaImage = null;
        readImage = null;
        dialogAnim.release();
        dialogAnim = null;
    }

    public final void drawBattleLoading(Graphics gfx, int progress)
    {
        ScreenFx.clear(gfx, 0);
        if(pictureImage != null)
            gfx.drawImage(pictureImage, 0, 160, 36);
        // Two copies are drawn: one near the right edge, and one at half the image width from the
        // left, drawn with transform 2.
        int x = GameCanvas.screenWidth - charaImage.getWidth() / 2;
        gfx.drawRegion(charaImage, 0, 111, 120, 111, 0, x, 180, 3);
        gfx.drawRegion(charaImage, 0, 111, 120, 111, 2, charaImage.getWidth() / 2, 180, 3);
        // Example: progress 50 clips the upper region to 111 - 55 = 56 rows from y 125. At 100 the
        // clipped draw is skipped and only the lower region shows.
        if(progress < 100)
        {
            gfx.setClip(0, 125, GameCanvas.screenWidth, 111 - (111 * progress) / 100);
            gfx.drawRegion(charaImage, 0, 0, 120, 111, 0, x, 180, 3);
            gfx.drawRegion(charaImage, 0, 0, 120, 111, 2, charaImage.getWidth() / 2, 180, 3);
            // The clip is reset to the full screen so later drawing is not cut.
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        dialogAnim.draw(gfx, 0, 234);
        gfx.drawImage(readImage, 300, 232, 0);
    }

    public static void drawLines(Graphics gfx, String lines[])
    {
        if(lines != null)
        {
            gfx.setRgb(133, 78, 119);
            gfx.setFont(0);
            for(int i = 0; i < lines.length; i++)
                gfx.drawString(lines[i], GameCanvas.centerX, 137 + i * (gfx.getFontHeight() + 2), 17);

        }
    }

    /**
     * After the state's own drawing, the soft keys are painted in every state, then the version
     * label if it is enabled.
     */
    public final void paint(Graphics gfx)
    {
        switch(state)
        {
        case 2:
            menuScreen.paint(gfx);
            // The stage menu's intro animation plays while subMode is not 0.
            if(!isSubModeZero())
                paintAnims(gfx);
            break;

        case 3:
            ScreenFx.clear(gfx, 0);
            levelTable.paint(gfx);
            break;

        case 5:
            ScreenFx.clear(gfx, 0x101010);
            if(loadingScreen != null)
            {
                loadingScreen.paint(gfx);
                gfx.setColor(0xffffff);
                gfx.setFont(0);
                // The label is drawn at the bottom-left corner, where a tap on the left corner
                // skips the movie.
                gfx.drawString("\u8DF3\u8FC7", 0, GameCanvas.screenHeight, 36);
            }
            break;

        case 6:
        case 7:
            drawTitle(gfx);
            if(state == 6)
            {
                gfx.setColor(0xff0000);
                gfx.enableAlpha();
                // Example: with blinkOn, alpha rises 0, 24, ... 216; otherwise it falls 255, 231,
                // ... 39.
                gfx.setAlpha(blinkOn ? blinkTimer * 24 : 255 - blinkTimer * 24);
                gfx.drawImage(pressImage, GameCanvas.centerX, 254, 17);
                gfx.disableAlpha();
            }
            break;

        case 8:
            drawBattleLoading(gfx, battleScreen.getLoadProgress());
            drawLines(gfx, lines);
            setSoftKeys(0, 0);
            break;

        case 10:
            Transition.paint(gfx, GameCanvas.screenWidth, GameCanvas.screenHeight);
            break;

        case 11:
            resultScreen.paint(gfx);
            break;

        case 12:
            ScreenFx.clear(gfx, 0);
            gfx.setRgb(255, 186, 0);
            gfx.setFont(2);
            gfx.drawString("\u8BF7\u8F93\u5165\u9601\u4E0B\u7684\u540D\u5B57", GameCanvas.centerX, 80, 17);
            gfx.setFont(0);
            gfx.setColor(0xffffff);
            // Letters are 28 px apart around the screen centre; for three letters baseX is centerX
            // - 42.
            int baseX = GameCanvas.centerX - (playerNameChars.length * 28) / 2;
            for(int i = 0; i < playerNameChars.length; i++)
            {
                int x = baseX + i * 28 + 14;
                gfx.drawString((new StringBuffer()).append((char)playerNameChars[i]).toString(), x, 180, 33);
            }

            // The underline shows for one 256 ms step out of every three.
            if((System.currentTimeMillis() >> 8) % 3L == 0L)
                gfx.drawLine(baseX + cursorIndex * 28 + 8, 180, baseX + (cursorIndex + 1) * 28 - 8, 180);
            gfx.setRgb(102, 102, 102);
            gfx.drawRegion(arrowImage, 0, 0, 5, 3, 0, baseX - 2, 167, 0);
            gfx.drawRegion(arrowImage, 0, 3, 5, 3, 0, baseX - 2, 175, 0);
            gfx.setFont(0);
            gfx.setRgb(153, 153, 153);
            gfx.drawString("\u4E0A\u4E0B\u6ED1\u52A8\u5C4F\u5E55\u9009\u62E9\u5B57\u6BCD", GameCanvas.centerX, 240, 17);
            gfx.drawString("\u5DE6\u53F3\u6ED1\u52A8\u5C4F\u5E55\u5207\u6362\u8F93\u5165\u4F4D", GameCanvas.centerX, 270, 17);
            break;

        case 13:
            ScreenFx.clear(gfx, 0xffffff);
            gfx.setFont(0);
            gfx.setColor(0);
            gfx.drawString("\u6682\u505C", GameCanvas.centerX, 180, 17);
            gfx.drawString("\u8BF7\u89E6\u6478\u533A\u57DF", GameCanvas.centerX, 220, 17);
            setSoftKeys(0, 0);
            break;

        case 1:
        default:
            break;
        }
        paintSoftKeys(gfx, GameCanvas.screenHeight);
        if(showVersion)
        {
            gfx.setColor(0xffffff);
            gfx.setFont(0);
            gfx.drawString((new StringBuffer()).append("V").append(version).toString(), GameCanvas.screenWidth - 100, 60, 24);
        }
    }

    /**
     * Also draws the title during the menu through drawOverlays, at the last slideY.
     */
    public final void drawTitle(Graphics gfx)
    {
        ScreenFx.clear(gfx, 0);
        gfx.drawImage(pictureImage, 0, -120, 0);
        gfx.drawImage(titleImage, GameCanvas.centerX, slideY, 17);
    }

    /**
     * Drops references only; the sprite loader's image is cleared too, so loadImages must restore
     * it before the sprites draw again.
     */
    public final void clearImages()
    {
        titleImage = null;
        pictureImage = null;
        animImage = null;
        if(animLoader != null)
            animLoader.setImage(0, null);
        if(particleImages != null)
        {
            particleImages[0] = null;
            particleImages[1] = null;
            particleImages = null;
        }
    }

    /**
     * Only missing images are loaded, so calling this again costs nothing; it also gives animImage
     * back to the sprite loader.
     */
    public final void loadImages()
    {
        String img = "/op/pictures/";
        if(animImage == null)
            animImage = Image.create(ResourceLoader.load("/ui/arrow_0.png"));
        if(pictureImage == null)
            pictureImage = Image.create(ResourceLoader.load((new StringBuffer()).append(img).append(2).append(".png").toString()));
        if(titleImage == null)
            titleImage = Image.create(ResourceLoader.load((new StringBuffer()).append(img).append(8).append(".png").toString()));
        if(animLoader != null)
            animLoader.setImage(0, animImage);
        if(particleImages == null)
        {
            particleImages = new Image[2];
            particleImages[0] = Image.create(ResourceLoader.load("/op/pictures/14.png"));
            particleImages[1] = Image.create(ResourceLoader.load("/end/pictures/21.png"));
        }
    }

    public MainGame(MainMidlet midlet)
    {
        version = "0";
        showVersion = false;
        blinkTimer = 0;
        blinkOn = false;
        cursorIndex = 0;
        // Exposes the latest constructed game through the static instance field.
        instance = this;
        this.midlet = midlet;
    }

    /**
     * Acts only after onHide: it releases the level tables and restarts the transition with the
     * midlet.
     */
    public final void resume()
    {
        if(paused)
        {
            if(levelTable != null)
                LevelTable.releaseAll();
            Transition.restart(midlet);
        }
    }

    public final void onHide()
    {
        Music.pauseAll();
        paused = true;
        ResourceLoader.suspend();
    }

    /**
     * Leaving the game for a battle drops the tip lines of the loading screen.
     */
    public final void release()
    {
        lines = null;
    }

    /**
     * Draws the title picture, then the soft key and navigation key overlays over it, beneath the
     * menu.
     */
    public final void drawOverlays(Graphics gfx)
    {
        drawTitle(gfx);
        for(int i = 0; i < softKeyOverlays.length; i++)
            softKeyOverlays[i].draw(gfx, GameCanvas.screenWidth, GameCanvas.screenHeight);

        for(int i = 0; i < navKeyOverlays.length; i++)
            navKeyOverlays[i].draw(gfx, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final int getFrameDelay()
    {
        // 1000 / 16 = 62 ms per frame in integer division.
        return 1000 / frameRate;
    }

    /**
     * The labels of the left and right soft keys. Ids must be 0 (none) or one that softKeyIndexOf
     * maps. Any other id gives index -1 when painted.
     */
    public static void setSoftKeys(int leftId, int rightId)
    {
        leftSoftKey = leftId;
        rightSoftKey = rightId;
    }

    /**
     * All 18 sprites share one loader and image. Entries 10 to 15 play group 3 sequences 0 to 5
     * once, and softKeyIndexOf points into them.
     */
    private void initAnims()
    {
        animations = new Sprite[18];
        animLoader = new SpriteLoader();
        // The loader receives the indexes 0 to 6 as its third argument.
        animLoader.load("/ui/arrow.dat", null, new int[] {
            0, 1, 2, 3, 4, 5, 6
        });
        animLoader.setImage(0, animImage);
        for(int i = 0; i < animations.length; i++)
            animations[i] = new Sprite(animLoader);

        // Entries 0 to 9 and 16 use groups 0 to 2; entry 6 is the menu intro that paintAnims
        // plays.
        animations[0].setGroup(0);
        animations[0].setAction(0);
        animations[0].setLoop(true);
        animations[1].setGroup(1);
        animations[1].setAction(7);
        animations[2].setGroup(1);
        animations[2].setAction(2);
        animations[3].setGroup(1);
        animations[3].setAction(1);
        animations[4].setGroup(1);
        animations[4].setAction(3);
        animations[4].setLoop(true);
        animations[5].setGroup(1);
        animations[5].setAction(5);
        animations[5].setLoop(true);
        animations[6].setGroup(2);
        animations[6].setAction(0);
        animations[16].setGroup(2);
        animations[16].setAction(2);
        animations[7].setGroup(2);
        animations[7].setAction(3);
        animations[7].setLoop(true);
        animations[8].setGroup(2);
        animations[8].setAction(4);
        animations[9].setGroup(1);
        animations[9].setAction(0);
        for(int i = 10; i <= 15; i++)
        {
            animations[i].setGroup(3);
            animations[i].setAction(i - 10);
            animations[i].setLoop(false);
        }

    }

    /**
     * Maps a label id to an animation entry from 10 to 15; for example, 27 (used in name entry)
     * gives 10. Unmapped ids give -1.
     */
    private static byte softKeyIndexOf(int index)
    {
        int i = -1;
        switch(index)
        {
        case 12:
            i = 15;
            break;

        case 27:
            i = 10;
            break;

        case 37:
            i = 12;
            break;

        case 38:
            i = 13;
            break;

        case 54:
            i = 14;
            break;

        case 74:
            i = 11;
            break;
        }
        return (byte)i;
    }

    /**
     * The left label is drawn at the left edge and the right one at the right edge, both at y.
     */
    private void paintSoftKeys(Graphics gfx, int y)
    {
        // Labels are hidden while the intro animation has turned animsEnabled off, unless the
        // guide shows arrows.
        if(animsEnabled || GuideState.showArrows)
        {
            if(leftSoftKey != 0)
                animations[softKeyIndexOf(leftSoftKey)].draw(gfx, 0, y);
            if(rightSoftKey != 0)
                animations[softKeyIndexOf(rightSoftKey)].draw(gfx, GameCanvas.screenWidth, y);
        }
    }

    /**
     * Draws and then advances the intro animation; when it finishes, the soft key labels come back
     * and subMode returns to 0.
     */
    public final void paintAnims(Graphics gfx)
    {
        animations[6].draw(gfx);
        animations[6].update();
        if(animations[6].isFinished())
        {
            animsEnabled = true;
            setSubMode((byte)0);
        }
    }

    public final void setSubMode(byte subMode)
    {
        this.subMode = subMode;
        // Entering submode 1 rewinds the intro animation and hides the soft key labels until
        // paintAnims ends it.
        if(subMode == 1)
        {
            animations[6].setFrame(0);
            animsEnabled = false;
        }
    }

    public final boolean isSubModeZero()
    {
        if(0 == subMode)
            return true;
        else
            return false;
    }

    /**
     * True when the key is held or was just pressed, after keyMask is applied.
     */
    public static boolean isKeyAny(int keyCode)
    {
        if(isKeyHeld(keyCode) || isKeyPressed(keyCode))
            return true;
        else
            return false;
    }

    public static boolean isKeyHeld(int type)
    {
        return Input.isHeld(type & keyMask);
    }

    public static boolean isKeyPressed(int type)
    {
        return Input.isPressed(type & keyMask);
    }

    public static boolean isKeyReleased(int type)
    {
        return Input.isReleased(type & keyMask);
    }

    public final void setVersion(String s)
    {
        version = s;
        showVersion = true;
        // These three version strings keep the label hidden.
        if(s.equals("1.0.0") || s.equals("1.0") || s.equals("0.9.0"))
            showVersion = false;
    }

    public static void drawTextPage(Graphics gfx)
    {
        String s;
        gfx.setFont(0);
        gfx.setColor(0);
        // Two special layouts are chosen from the first line: one when it contains the first
        // character of texts[22], and one when it equals a fixed title.
        boolean indentLayout = lines[0].indexOf(texts[22].charAt(0)) != -1;
        boolean centredLayout = lines[0].equals("\u9B45\u5F71\u5FCD\u8005");
        int x = centerX - (gfx.stringWidth("\u4E2D") * 15 >> 1);
        // Five lines starting at scrollOffset are drawn, 33 px apart from y 123, so lines must
        // hold at least scrollOffset + 5 entries.
        for(int i = 0; i < 5; i++)
        {
            if(indentLayout)
            {
                int lineX = 0;
                int y = 0;
                s = lines[scrollOffset + i];
                byte anchor = 20;
                // An 'S' prefix indents the line to x 158 instead of 118, and the prefix is not
                // drawn.
                if(s.charAt(0) == 'S')
                {
                    lineX = 158;
                    s = s.substring(1);
                } else
                {
                    lineX = 118;
                }
                y = 121 + i * 33 + 2;
                drawString(gfx, s, lineX, y, anchor);
                continue;
            }
            if(centredLayout)
            {
                s = lines[scrollOffset + i];
                int lineX = centerX;
                byte anchor = 17;
                // An 'L' prefix moves the line left by half of eight characters and anchors it at
                // its left edge (20), and the prefix is not drawn.
                if(s.charAt(0) == 'L')
                {
                    anchor = 20;
                    lineX = centerX - (gfx.stringWidth("\u4E2D") << 3 >> 1);
                    s = s.substring(1, s.length());
                }
                drawString(gfx, s, lineX, 121 + i * 33 + 2, anchor);
            } else
            {
                // Plain lines start where a centred run of 15 wide characters would start.
                drawString(gfx, lines[scrollOffset + i], x, 121 + i * 33 + 2, 20);
            }
        }

    }

    /**
     * Resets the scroll position, then wraps the text at width 15; scrolling down is allowed only
     * when more than five lines result.
     */
    public final void loadText(String s, boolean wordWrap)
    {
        canScrollUp = false;
        canScrollDown = true;
        scrollOffset = 0;
        lineCount = 0;
        if(lines != null)
        {
            for(int i = 0; i < lines.length; i++)
                lines[i] = null;

            lines = null;
        }
        lines = ScreenFx.wrapText(s, 15, wordWrap);
        if(lines != null)
            lineCount = lines.length;
        if(lineCount <= 5)
            canScrollDown = false;
    }

    /**
     * The offset is kept between 0 and lineCount - 5; 8 lines allow offsets 0 to 3.
     */
    public static void scrollText()
    {
        if(Input.isHeld(260) || swipeArea.swiped(1))
            scrollOffset = --scrollOffset >= 0 ? scrollOffset : 0;
        else
        if(Input.isHeld(16392) || swipeArea.swiped(2))
            scrollOffset = ++scrollOffset + 5 < lineCount ? scrollOffset : lineCount - 5;
        canScrollUp = scrollOffset != 0;
        canScrollDown = scrollOffset + 5 != lineCount;
    }

    /**
     * Cycles to the next theme, wrapping to 0, and saves the choice in settings[1].
     */
    public static void nextTheme()
    {
        themeIndex++;
        if(themeIndex >= ScreenFx.themes.length)
            themeIndex = 0;
        ScreenFx.setTheme(themeIndex);
        settings[1] = themeIndex;
        saveSettings();
    }

    /**
     * Set by the constructor to the most recently created game.
     */
    public static MainGame instance;
}
