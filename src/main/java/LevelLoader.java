/**
 * Sets up the battle of a story level: its scene, its results and the drawn key overlays.
 */
public final class LevelLoader
{

    // 3 once a battle was loaded, and again when it returns.
    public static int phase;
    // results[4] is the battle's total.
    public static int results[] = new int[5];
    public static Overlay overlays[];

    public static void load(int scene)
    {
        MainGame.mode = scene;
        phase = 0;
        results = new int[5];
    }

    /**
     * The drawn keys of the battle, resting unpressed.
     */
    public static void prepare()
    {
        overlays = new Overlay[Constants.overlayRects.length];
        for(int i = 0; i < overlays.length; i++)
        {
            int r[] = Constants.overlayRects[i];
            overlays[i] = new Overlay(r[0], r[1], r[2], r[3], 0);
            overlays[i].setState(i * 2);
        }

    }
}
