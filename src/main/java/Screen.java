/**
 * A screen the engine drives: init when it becomes current, update and paint each frame,
 * getFrameDelay ms between frames, pause when the canvas is hidden, release when it is left.
 */
public interface Screen
{

    public abstract void init();

    public abstract void update();

    public abstract void paint(Graphics gfx);

    public abstract int getFrameDelay();

    public abstract void pause();

    public abstract void release();
}
