import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet on MicroEmulator's headless device and plays it frame by frame: while a test
 * holds the canvas, the MIDlet's own frame loop waits.
 */
public final class Driver
{

    static MainMidlet midlet;
    static GameCanvas canvas;

    /**
     * A new game from the music prompt, with empty record stores.
     */
    static void newGame() throws Exception
    {
        // A first start, or one after the MIDlet ended.
        if(midlet == null || field(midlet, "loop") == null)
        {
            MainMidlet ended = midlet;
            Headless.main(new String[] {
                "--appclassloader", "system", "MainMidlet"
            });
            for(int i = 0; i < 200 && (ResourceLoader.midlet == ended || field(ResourceLoader.midlet, "canvas") == null); i++)
                Thread.sleep(50);
            midlet = ResourceLoader.midlet;
            canvas = (GameCanvas)field(midlet, "canvas");
            for(int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() != canvas; i++)
                Thread.sleep(50);
        }
        ResourceLoader.deleteRecord("x21c");
        ResourceLoader.deleteRecord("x20a");
        ResourceLoader.deleteRecord("y22b");
        restart();
    }

    /**
     * The game started again from the prompt, keeping its record stores.
     */
    static void restart()
    {
        synchronized(canvas)
        {
            Transition.restart(midlet);
            // The test plays the frames: the MIDlet's own loop stops.
            canvas.running = false;
        }
    }

    static void frames(int n)
    {
        synchronized(canvas)
        {
            for(int i = 0; i < n; i++)
                canvas.frame();

        }
    }

    /**
     * Presses a key for one frame and lets it go in the next.
     */
    static void key(int keyCode)
    {
        synchronized(canvas)
        {
            canvas.keyPressed(keyCode);
            canvas.frame();
            canvas.keyReleased(keyCode);
            canvas.frame();
        }
    }

    static void tap(int x, int y)
    {
        synchronized(canvas)
        {
            canvas.pointerPressed(x, y);
            canvas.frame();
            canvas.pointerReleased(x, y);
            canvas.frame();
        }
    }

    static void swipe(int x, int y, int toX, int toY)
    {
        synchronized(canvas)
        {
            canvas.pointerPressed(x, y);
            canvas.pointerDragged((x + toX) / 2, (y + toY) / 2);
            canvas.pointerReleased(toX, toY);
            canvas.frame();
        }
    }

    static Object field(Object owner, String name) throws Exception
    {
        Class type = owner instanceof Class ? (Class)owner : owner.getClass();
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static StageMenu menu() throws Exception
    {
        return (StageMenu)field(MainGame.instance, "menuScreen");
    }

    static int gameState() throws Exception
    {
        return ((Integer)field(MainGame.instance, "state")).intValue();
    }

    static int menuState() throws Exception
    {
        return ((Integer)field(menu(), "state")).intValue();
    }

    static int cursor() throws Exception
    {
        return ((Integer)field(menu(), "cursorIndex")).intValue();
    }

    /**
     * From a new game through the prompt (music off), loading and title to the main menu.
     */
    static void toMainMenu() throws Exception
    {
        newGame();
        fromPrompt();
    }

    static void fromPrompt() throws Exception
    {
        frames(10);
        key(-7);
        frames(80);
        key(-5);
        frames(40);
    }

    /**
     * Moves the main menu cursor to a row and selects it.
     */
    static void openRow(int row) throws Exception
    {
        for(int i = 0; i < row; i++)
        {
            key(-2);
            frames(6);
        }
        key(-5);
        frames(10);
    }

    static int battleState(BattleScreen battle) throws Exception
    {
        return ((Integer)field(battle, "state")).intValue();
    }

    /**
     * Plays the current battle until it leaves, striking each note on its beat (or, with
     * strike unset, letting every note pass), answering the dialogue, the music question and the
     * result panel. Returns the frames played.
     */
    static int playBattle(boolean strike) throws Exception
    {
        BattleScreen battle = (BattleScreen)ResourceLoader.current;
        int frames = 0;
        synchronized(canvas)
        {
            while(ResourceLoader.current == battle && frames < 20000)
            {
                int keyCode = answer(battle, strike);
                if(keyCode != 0)
                    canvas.keyPressed(keyCode);
                canvas.frame();
                if(keyCode != 0)
                    canvas.keyReleased(keyCode);
                frames++;
            }

        }
        return frames;
    }

    /**
     * The key a player presses in this frame: the dialogue, the music question and the result
     * panel are answered, a waiting practice lane gets its key and, with strike set, each note
     * its key on its beat. 0 for none.
     */
    static int answer(BattleScreen battle, boolean strike) throws Exception
    {
        int state = battleState(battle);
        if(state == 3 && ((Boolean)field(battle, "lineComplete")).booleanValue() || state == 10 && LevelTable.phase == 1 || state == 12 && LevelTable.phase == 1)
            return -5;
        if(state == 4 && ((Boolean)field(battle, "pending")).booleanValue())
            return 52 + ((byte[])field(BattleScreen.class, "laneKinds"))[((Integer)field(battle, "practiceLane")).intValue()];
        if(state == 5 && strike)
            return noteKey(battle);
        return 0;
    }

    /**
     * The key of a note that falls on the next frame, or 0.
     */
    private static int noteKey(BattleScreen battle) throws Exception
    {
        Track track = ((Track[])field(battle, "tracks"))[((Integer)field(BattleScreen.class, "trackIndex")).intValue()];
        int next = ((Integer)field(track, "now")).intValue() + 64000 / track.getTempo();
        int times[] = (int[])field(track, "times");
        boolean hit[] = (boolean[])field(track, "hit");
        for(int i = 0; i < times.length; i++)
            if(!hit[i] && MathUtil.abs(next - times[i]) < 64000 / track.getTempo() / 2 + 1)
                return 52 + ((byte[])field(track, "kinds"))[i];

        return 0;
    }
}
