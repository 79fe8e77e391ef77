import java.util.Random;

public final class MathUtil
{

    private static Random random = new Random();

    /**
     * A value from lo to hi, both included.
     */
    public static int random(int lo, int hi)
    {
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    public static int abs(int value)
    {
        return value >= 0 ? value : -value;
    }
}
