/**
 * An on-screen key. Registered with ResourceLoader.addRect, touching it presses its key bits.
 * Its state is key * 2 plus 1 while pressed; a pressed state shows for a few frames.
 */
public final class Overlay extends Rect
{

    private int keyBits;
    private int state;
    private int frames;

    public Overlay(int x, int y, int w, int h, int keyBits)
    {
        super(x, y, w, h);
        this.keyBits = keyBits;
    }

    public void pointerPressed(int px, int py)
    {
        super.pointerPressed(px, py);
        if(started)
            Input.press(keyBits);
    }

    public void pointerReleased(int px, int py)
    {
        if(started)
            Input.release(keyBits);
        super.pointerReleased(px, py);
    }

    public void setState(int state)
    {
        this.state = state;
        frames = 0;
    }

    public void update()
    {
        frames++;
    }

    public boolean isFinished()
    {
        return frames >= 3;
    }

    /**
     * A plain key: an outline, filled while pressed or touched.
     */
    public void draw(Graphics g, int w, int h)
    {
        g.setColor(0x808080);
        if((state & 1) == 1 || isTouched())
            g.fillRect(x, y, this.w, this.h);
        else
            g.drawRect(x, y, this.w - 1, this.h - 1);
    }
}
