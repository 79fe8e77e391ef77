/**
 * A drag that starts inside and moves at least minDistance is a swipe: 1 up, 2 down, 4 left,
 * 8 right, seen for one frame after the release.
 */
public final class SwipeArea extends Rect
{

    private int minDistance;
    private int startX;
    private int startY;
    /**
     * Swipes gather here during a frame, and nextFrame publishes them.
     */
    private int swipedSince;
    private int swipedNow;

    public SwipeArea(int x, int y, int w, int h, int minDistance)
    {
        super(x, y, w, h);
        this.minDistance = minDistance;
    }

    public void pointerPressed(int px, int py)
    {
        super.pointerPressed(px, py);
        startX = px;
        startY = py;
    }

    public void pointerReleased(int px, int py)
    {
        if(started)
        {
            int dx = px - startX;
            int dy = py - startY;
            // The larger axis decides, and a tie goes vertical. With minDistance 20, dx 30 and dy
            // -30 give up (1), while dx 15 and dy 10 give nothing.
            if(MathUtil.abs(dy) >= MathUtil.abs(dx))
            {
                if(dy <= -minDistance)
                    swipedSince |= 1;
                else
                if(dy >= minDistance)
                    swipedSince |= 2;
            } else
            if(dx <= -minDistance)
                swipedSince |= 4;
            else
            if(dx >= minDistance)
                swipedSince |= 8;
        }
        // The started flag is read before the parent class handles the release.
        super.pointerReleased(px, py);
    }

    public void nextFrame()
    {
        super.nextFrame();
        // A swipe is only seen after the nextFrame that follows the release, and it stays visible
        // for one frame.
        swipedNow = swipedSince;
        swipedSince = 0;
    }

    public boolean swiped(int direction)
    {
        return (swipedNow & direction) != 0;
    }
}
