/**
 * Coloured rectangles of a backdrop, each on a layer.
 */
public final class BackgroundLayer
{

    public int count;
    public int layers[];
    public int rects[][];
    public int colors[];
}
