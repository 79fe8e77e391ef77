/**
 * A touch area. Touches reach it once it is registered with ResourceLoader.addRect.
 */
public class Rect
{

    public int x;
    public int y;
    public int w;
    public int h;
    // The pointer went down inside and has not been released.
    protected boolean started;
    private boolean down;
    private boolean pressedSince;
    private boolean tappedSince;
    private boolean pressed;
    private boolean tapped;

    public Rect(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public final boolean contains(int px, int py)
    {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    public void pointerPressed(int px, int py)
    {
        started = contains(px, py);
        down = started;
        pressedSince |= started;
    }

    public void pointerDragged(int px, int py)
    {
        down = started && contains(px, py);
    }

    public void pointerReleased(int px, int py)
    {
        tappedSince |= started && contains(px, py);
        started = false;
        down = false;
    }

    public void nextFrame()
    {
        pressed = pressedSince;
        tapped = tappedSince;
        pressedSince = false;
        tappedSince = false;
    }

    /**
     * Pressed and released inside, seen in the frame after the release.
     */
    public final boolean isTapped()
    {
        return tapped;
    }

    /**
     * Held down inside now.
     */
    public final boolean isTouched()
    {
        return down;
    }

    /**
     * Went down inside this frame.
     */
    public final boolean isPressed()
    {
        return pressed;
    }
}
