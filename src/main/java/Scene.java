/*
 * Loads a backdrop of coloured rectangles from a resource into one shared BackgroundLayer and
 * fills them on request. init must run before load or draw, since both go through the static
 * layer, and load replaces all of the layer's arrays. draw fills, in file order, each rectangle
 * whose layer number is at most upTo, so later rectangles cover earlier ones; for example, layers
 * {0, 1, 2} with upTo 1 fill only the first two.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Scene 2's backdrop. Its file holds a count, then per rectangle its layer, x, y, w, h and
 * colour as ints; draw shows the rectangles up to a layer.
 */
public final class Scene
{

    private static BackgroundLayer layer;
    private static int width;
    private static int height;

    public static void init(BackgroundLayer backgroundLayer, int w, int h)
    {
        layer = backgroundLayer;
        width = w;
        height = h;
    }

    public static void load(String path)
        throws IOException
    {
        byte data[] = ResourceLoader.load(path);
        // A missing resource fails here with the path as the exception message, before the layer
        // is touched.
        if(data == null)
            throw new IOException(path);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // The count comes first because it sizes all three arrays; a negative count makes the
        // array creation throw.
        layer.count = in.readInt();
        layer.layers = new int[layer.count];
        layer.rects = new int[layer.count][4];
        layer.colors = new int[layer.count];
        for(int i = 0; i < layer.count; i++)
        {
            layer.layers[i] = in.readInt();
            // The four values are read as x, y, w, h, the same order fillRect takes them in draw.
            for(int j = 0; j < 4; j++)
                layer.rects[i][j] = in.readInt();

            layer.colors[i] = in.readInt();
        }

        in.close();
    }

    public static void draw(Graphics g, int upTo)
    {
        for(int i = 0; i < layer.count; i++)
            if(layer.layers[i] <= upTo)
            {
                g.setColor(layer.colors[i]);
                g.fillRect(layer.rects[i][0], layer.rects[i][1], layer.rects[i][2], layer.rects[i][3]);
            }

        // After drawing, the clip is set to the whole width and height given to init.
        g.setClip(0, 0, width, height);
    }
}
