/**
 * Layout tables shared by the game and the menu.
 */
public interface GameConstants
{

    public static final int centerX = 320;
    // Soft key areas drawn over the menu: x, y, w, h, key bits.
    public static final int softKeyRects[][] = {
        {
            0, 310, 90, 50, 1
        }, {
            550, 310, 90, 50, 2
        }
    };
    // On-screen up, fire and down keys: x, y, w, h, key bits.
    public static final int navKeyRects[][] = {
        {
            100, 250, 50, 40, 4
        }, {
            100, 292, 50, 40, 64
        }, {
            490, 250, 50, 40, 8
        }
    };
    // Main menu touch items: the highlighted row, the up arrow and the down arrow.
    public static final int menuTouchItems[][] = {
        {
            220, 272, 200, 28
        }, {
            290, 244, 60, 26
        }, {
            290, 302, 60, 26
        }
    };
    // Settings rows: music, effects; the cursor stops at length - 2.
    public static final int soundActions[] = {
        -105, -106, 9
    };
    // Settings labels and header.
    public static final int soundLabels[] = {
        28, 29, 31
    };
    // Help topics and header.
    public static final int helpLabels[] = {
        18, 19, 20, 17
    };
}
