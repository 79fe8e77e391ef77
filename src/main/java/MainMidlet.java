/*
 * Creates the canvas once, on the first startApp, and then a fresh MainGame each time start runs;
 * a later startApp only resumes the existing game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet
{

    private GameCanvas canvas;
    private MainGame game;
    private Thread loop;

    protected void startApp()
    {
        if(game != null)
        {
            game.resume();
            return;
        }
        ResourceLoader.midlet = this;
        canvas = new GameCanvas();
        start();
    }

    /**
     * Makes a new game current, from the music prompt, and runs the frame loop.
     */
    public void start()
    {
        // Locks the same monitor as GameCanvas.frame, so the old screen is cleared and the new
        // game installed without a frame running between them.
        synchronized(canvas)
        {
            ResourceLoader.current = null;
            ResourceLoader.clear();
            game = new MainGame(this);
            String version = getAppProperty("MIDlet-Version");
            if(version != null)
                game.setVersion(version);
            ResourceLoader.switchTo(game);
        }
        if(Display.getDisplay(this).getCurrent() != canvas)
            Display.getDisplay(this).setCurrent(canvas);
        // The loop thread is started once; after destroyApp sets loop to null, a new start would
        // create a new one.
        if(loop == null)
        {
            canvas.running = true;
            loop = new Thread(canvas);
            loop.start();
        }
    }

    protected void pauseApp()
    {
        game.onHide();
    }

    protected void destroyApp(boolean unconditional)
    {
        // Setting running to false lets run leave its loop after the current pass.
        canvas.running = false;
        loop = null;
        Music.stop();
    }

    /**
     * Ends the MIDlet.
     */
    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
