/**
 * A screen the engine drives: init when it becomes current, update and paint each frame,
 * getFrameDelay ms between frames, pause when the canvas is hidden, release when it is left.
 */
public interface Screen
{

    public static final int width = 640;
    public static final int height = 360;
    // Horizontal centre, used with the HCENTER anchors.
    public static final int originX = 320;

    public abstract void init();

    public abstract void update();

    public abstract void paint(Graphics gfx);

    public abstract int getFrameDelay();

    public abstract void pause();

    public abstract void release();
}
