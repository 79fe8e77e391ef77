/**
 * Key state as bits: 1 left soft, 2 right soft, 4 up, 8 down, 16 left, 32 right, 64 fire, then
 * 128 to 32768 for the number keys 1 to 9. Presses and releases are gathered between frames and
 * seen for one frame.
 */
public final class Input
{

    private static int held;
    private static int pressed;
    private static int released;
    private static int pressedSince;
    private static int releasedSince;

    public static synchronized void press(int bits)
    {
        held |= bits;
        pressedSince |= bits;
    }

    public static synchronized void release(int bits)
    {
        held &= ~bits;
        releasedSince |= bits;
    }

    /**
     * Called once at the start of each frame.
     */
    public static synchronized void nextFrame()
    {
        pressed = pressedSince;
        released = releasedSince;
        pressedSince = 0;
        releasedSince = 0;
    }

    /**
     * Drops every key, for a canvas that was hidden while keys were down.
     */
    public static synchronized void clear()
    {
        held = 0;
        pressedSince = 0;
        releasedSince = 0;
    }

    private static boolean test(int state, int mask)
    {
        if(mask == -1)
            return state != 0;
        return (state & mask) != 0;
    }

    public static boolean isHeld(int mask)
    {
        return test(held, mask);
    }

    /**
     * Pressed this frame; -1 asks for any key.
     */
    public static boolean isPressed(int mask)
    {
        return test(pressed, mask);
    }

    public static boolean isReleased(int mask)
    {
        return test(released, mask);
    }
}
