/**
 * The story: one level after another, each a battle of its scene. A level's panel shows level,
 * lives and score; confirm plays its battle, and a battle played to its end counts the level and
 * saves the slot. The static part is the result panel of a battle.
 */
public final class LevelTable
{

    // The scene of each story level, in story order.
    public static int levels[] = {
        0, 1, 2
    };
    // Result panel: 1 open, 2 closing, 3 closed.
    public static int phase;
    private static int frame;
    private MainGame game;
    private StageMenu menu;
    private boolean inBattle;
    private boolean paused;

    public LevelTable(MainGame game, StageMenu menu)
    {
        this.game = game;
        this.menu = menu;
    }

    /**
     * -4 opens the panel of the current level.
     */
    public void setState(int state)
    {
        if(state == -4)
        {
            inBattle = false;
            paused = false;
        }
    }

    public void update()
    {
        if(paused)
        {
            paused = !Input.isPressed(-1) && !MainGame.screenRect.isTapped();
            return;
        }
        if(inBattle)
        {
            if(LevelLoader.phase == 3)
                levelPlayed();
            return;
        }
        if(Input.isPressed(2113) || MainGame.isLeftTouched())
        {
            // In the story, scene 0 begins with the practice lanes.
            MainGame.practiceLanes = true;
            LevelLoader.load(levels[MainGame.slotScores[0]]);
            LevelLoader.results[4] = -1;
            inBattle = true;
            game.setState(8);
        } else
        if(Input.isPressed(2) || MainGame.isRightTouched())
        {
            game.setState(2);
            menu.reloadImages();
        }
    }

    /**
     * A battle left through its pause menu has no total and plays the level again.
     */
    private void levelPlayed()
    {
        setState(-4);
        if(LevelLoader.results[4] < 0)
            return;
        MainGame.slotScores[0]++;
        if(MainGame.slotScores[0] < levels.length)
        {
            MainGame.saveSlot();
            MainGame.settings[3] = 1;
            MainGame.saveSettings();
            return;
        }
        // The story is complete: its slot is freed, challenge mode and the third difficulty open.
        MainGame.deleteSlot();
        MainGame.settings[2] = 1;
        MainGame.settings[3] = MainGame.hasAnySlot() ? 1 : 0;
        MainGame.settings[4] = 1;
        MainGame.saveSettings();
        game.setState(11);
    }

    public void paint(Graphics g)
    {
        int level = MainGame.slotScores[0] < levels.length ? MainGame.slotScores[0] : levels.length - 1;
        g.setColor(0xffffff);
        g.setFont(2);
        g.drawString((new StringBuffer()).append(MainGame.texts[6]).append(" \u7b2c").append(level + 1).append("\u5173").toString(), GameCanvas.centerX, 90, 17);
        g.setFont(0);
        g.drawString(MainGame.texts[67 + levels[level]], GameCanvas.centerX, 140, 17);
        g.drawString((new StringBuffer()).append("\u5269\u4f59\u751f\u547d X").append(MainGame.slotScores[7]).append("   ").append(MainGame.texts[56 + MainGame.slotScores[5]]).toString(), GameCanvas.centerX, 180, 17);
        g.drawString(String.valueOf(MainGame.slotScores[8]), GameCanvas.centerX, 220, 17);
        g.drawString(paused ? "||" : MainGame.texts[64], 0, GameCanvas.screenHeight, 36);
        g.drawString(MainGame.texts[1], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
    }

    public void pause()
    {
        paused = true;
    }

    public static void show()
    {
        phase = 1;
        frame = 0;
    }

    public static void tick()
    {
        if(phase == 1 && frame < 5)
            frame++;
        else
        if(phase == 2 && --frame <= 0)
            phase = 3;
    }

    public static void drawFrame(Graphics g)
    {
        int w = 400 * frame / 5;
        int h = 240 * frame / 5;
        g.setColor(0x303030);
        g.fillRect(GameCanvas.centerX - w / 2, 180 - h / 2, w, h);
        g.setColor(0xffffff);
        g.drawRect(GameCanvas.centerX - w / 2, 180 - h / 2, w, h);
    }

    /**
     * The frame with the battle's scores, then one tick.
     */
    public static void drawContent(Graphics g)
    {
        drawFrame(g);
        if(phase == 1 && frame == 5)
        {
            g.setFont(0);
            g.setColor(0xffffff);
            for(int i = 0; i < BattleScreen.resultNames.length; i++)
            {
                g.drawString(BattleScreen.resultNames[i], 180, 90 + i * 36, 20);
                g.drawString(String.valueOf(BattleScreen.resultScores[i]), 460, 90 + i * 36, 24);
            }

            g.drawString(String.valueOf(LevelLoader.results[4]), 460, 240, 24);
        }
        tick();
    }

    public static void releaseAll()
    {
        phase = 0;
        frame = 0;
    }
}
