/*
 * Runs the game loop on its own thread: each pass latches key and touch state, updates the current
 * screen and paints it into a 640x360 off-screen image, then repaints and sleeps out the rest of
 * the screen's frame delay. Key codes become Input bits through bitsOf, and pointer events go to
 * ResourceLoader's registered touch areas as type 0 press, 1 drag, 2 release. frame and hideNotify
 * lock the canvas, the same monitor MainMidlet.start takes, so a new game is never installed in
 * the middle of a frame.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The full-screen canvas. Each frame it latches the input, updates the current screen and paints
 * it into a back buffer that paint shows.
 */
public final class GameCanvas extends Canvas
    implements Runnable
{

    public static final int screenWidth = 640;
    public static final int screenHeight = 360;
    public static final int centerX = 320;
    // Scale tables in percent, indexed by MainGame.dataScale.
    public static final int widthScales[] = {
        100
    };
    public static final int heightScales[] = {
        100
    };
    private javax.microedition.lcdui.Image buffer;
    private Graphics gfx;
    public volatile boolean running;

    public GameCanvas()
    {
        setFullScreenMode(true);
        // The buffer has the fixed game size whatever the display is; paint copies it to the
        // top-left corner.
        buffer = javax.microedition.lcdui.Image.createImage(screenWidth, screenHeight);
        gfx = new Graphics(buffer.getGraphics());
    }

    /**
     * One frame of the game: input, update and paint of the current screen.
     */
    public synchronized void frame()
    {
        // Latching comes before update, so presses gathered since the last frame are seen by this
        // frame and then dropped by the next.
        Input.nextFrame();
        ResourceLoader.nextFrame();
        Screen screen = ResourceLoader.current;
        if(screen == null)
            return;
        screen.update();
        gfx.reset();
        // ResourceLoader.current is read again instead of screen, so a screen that update just
        // switched to paints this frame.
        ResourceLoader.current.paint(gfx);
    }

    public void run()
    {
        while(running)
        {
            long start = System.currentTimeMillis();
            // The 50 ms stays when frame throws, including when no screen is current and
            // getFrameDelay is called on null.
            int delay = 50;
            try
            {
                frame();
                delay = ResourceLoader.current.getFrameDelay();
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
            repaint();
            serviceRepaints();
            // Example: delay 50 and a pass of 30 ms sleeps 20 ms; a pass of 60 ms gives -10, so
            // the loop still sleeps 1 ms.
            long wait = delay - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 1L ? wait : 1L);
            }
            catch(InterruptedException e) { }
        }
    }

    protected void paint(javax.microedition.lcdui.Graphics g)
    {
        // Anchor 20 is TOP | LEFT.
        g.drawImage(buffer, 0, 0, 20);
    }

    /**
     * Soft keys, number keys 1 to 9, then the game actions.
     */
    private int bitsOf(int keyCode)
    {
        // -6 and -7 map to bits 1 and 2, the left and right soft keys in Input's layout.
        if(keyCode == -6)
            return 1;
        if(keyCode == -7)
            return 2;
        // KEY_NUM1 gives 128 and KEY_NUM9 gives 128 << 8 = 32768.
        if(keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
            return 128 << keyCode - KEY_NUM1;
        int action = 0;
        try
        {
            // A code with no game action can throw here; action then stays 0 and the key yields no
            // bits, so press and release change nothing.
            action = getGameAction(keyCode);
        }
        catch(Exception e) { }
        switch(action)
        {
        case UP:
            return 4;

        case DOWN:
            return 8;

        case LEFT:
            return 16;

        case RIGHT:
            return 32;

        case FIRE:
            return 64;
        }
        return 0;
    }

    protected void keyPressed(int keyCode)
    {
        Input.press(bitsOf(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        Input.release(bitsOf(keyCode));
    }

    protected void pointerPressed(int x, int y)
    {
        ResourceLoader.pointer(0, x, y);
    }

    protected void pointerDragged(int x, int y)
    {
        ResourceLoader.pointer(1, x, y);
    }

    protected void pointerReleased(int x, int y)
    {
        ResourceLoader.pointer(2, x, y);
    }

    protected synchronized void hideNotify()
    {
        // Keys released while the canvas was hidden never reach keyReleased, so every key is
        // dropped here to keep none stuck as held.
        Input.clear();
        if(ResourceLoader.current != null)
            ResourceLoader.current.pause();
    }
}
