import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet on MicroEmulator's headless device and plays it frame by frame: while a test
 * holds the canvas, the MIDlet's own frame loop waits.
 */
public final class Driver
{

    static MainMidlet midlet;
    static Screen2 canvas;

    /**
     * A new game from the music prompt, with empty record stores.
     */
    static void newGame() throws Exception
    {
        if(midlet == null)
        {
            Headless.main(new String[] {
                "--appclassloader", "system", "MainMidlet"
            });
            for(int i = 0; i < 200 && (ResourceLoader.midlet == null || MainGame.instance == null); i++)
                Thread.sleep(50);
            midlet = ResourceLoader.midlet;
            canvas = (Screen2)field(midlet, "canvas");
            for(int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() != canvas; i++)
                Thread.sleep(50);
            Thread.sleep(200);
        }
        synchronized(canvas)
        {
            ResourceLoader.log("x21c");
            ResourceLoader.log("x20a");
            ResourceLoader.log("y22b");
            midlet.start();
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

    static Object field(Object owner, String name) throws Exception
    {
        Class type = owner instanceof Class ? (Class)owner : owner.getClass();
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }
}
