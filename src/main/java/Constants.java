public final class Constants
{

    // The battle's touch keys, x, y, w, h: fire in the middle, left and right beside it.
    public static final int overlayRects[][] = {
        {
            250, 270, 140, 90
        }, {
            100, 270, 140, 90
        }, {
            400, 270, 140, 90
        }
    };
}
