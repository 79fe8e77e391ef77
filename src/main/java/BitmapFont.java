import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A menu font. No glyph art exists, so a .bmf file holds what the font needs to draw with the
 * device font: its colour as an int and its size slot as a byte.
 */
public final class BitmapFont
{

    private int color;
    private int size;

    public BitmapFont(String path)
        throws IOException
    {
        byte data[] = ResourceLoader.load(path);
        if(data == null)
            throw new IOException(path);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        color = in.readInt();
        size = in.readByte();
        in.close();
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        g.setColor(color);
        g.setFont(size);
        g.drawString(text, x, y, anchor);
    }
}
