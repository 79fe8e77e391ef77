public final class GuideState
{

    // Set while a guide wants the soft key labels drawn even with the menu input locked.
    public static boolean showArrows = false;
}
