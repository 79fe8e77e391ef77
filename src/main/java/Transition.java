/**
 * The start prompt ("music on?"), the leave screen of menu state 43, and ending or restarting
 * the MIDlet. The prompt runs phase 0 (fading in), 1 (asking: prompt state 2), 2 (answered,
 * fading out) and 3 (done).
 */
public final class Transition
{

    private static int phase;
    private static int promptState;
    private static int timer;
    // Leave screen: 0 closed, 1 asking, 2 answered.
    private static int leaveState;

    public static int getPromptState()
    {
        return promptState;
    }

    public static int getPhase()
    {
        return phase;
    }

    public static void chooseYes()
    {
        answer();
    }

    public static void chooseNo()
    {
        answer();
    }

    private static void answer()
    {
        promptState = 3;
        phase = 2;
        timer = 0;
    }

    /**
     * Draws the prompt and moves it on by one frame.
     */
    public static void paint(Graphics g, int w, int h)
    {
        ScreenFx.clear(g, 0);
        if(phase == 0 && ++timer >= 5)
        {
            phase = 1;
            promptState = 2;
        } else
        if(phase == 2 && ++timer >= 5)
            phase = 3;
        g.setColor(0xffffff);
        g.setFont(0);
        g.drawString("\u8981\u6253\u5f00\u97f3\u4e50\u5417\uff1f", w / 2, h / 2 - 30, 17);
        g.drawString("\u662f", 0, h, 36);
        g.drawString("\u5426", w, h, 40);
    }

    /**
     * Opens the leave screen on the first call; returns 0 once it was answered.
     */
    public static int begin(boolean flag)
    {
        if(leaveState == 2)
        {
            leaveState = 0;
            return 0;
        }
        leaveState = 1;
        return 1;
    }

    public static void goLeft()
    {
        leaveState = 2;
    }

    public static void goRight()
    {
        leaveState = 2;
    }

    public static void draw(Graphics g, int w, int h)
    {
        ScreenFx.clear(g, 0);
        g.setColor(0xffffff);
        g.setFont(0);
        g.drawString(MainGame.texts[44], w / 2, h / 2 - 30, 17);
        g.drawString(MainGame.texts[9], 0, h, 36);
        g.drawString(MainGame.texts[13], w, h, 40);
    }

    public static void finish()
    {
        ResourceLoader.midlet.exit();
    }

    /**
     * Starts the game again from the prompt.
     */
    public static void restart(MainMidlet midlet)
    {
        phase = 0;
        promptState = 0;
        timer = 0;
        leaveState = 0;
        midlet.start();
    }
}
