/*
 * Adds alpha and tint state on top of an lcdui Graphics. With alpha 255 and no tint, fillRect and
 * drawRegion pass straight to lcdui; otherwise they build ARGB arrays and draw them through a
 * drawRGB that clips to the current clip. save and restore keep just one copy of alpha and tint,
 * and reset starts each frame with the full screen clip, opaque drawing and font slot 0.
 */
import javax.microedition.lcdui.Font;

/**
 * Wraps an lcdui Graphics. Alpha and tint apply to images: lcdui has none, so a modulated RGB
 * copy is drawn.
 */
public final class Graphics
{

    /**
     * Font slots 0, 1 and 2; setFont with any other slot throws ArrayIndexOutOfBoundsException.
     */
    private static final int fontSizes[] = {
        Font.SIZE_MEDIUM, Font.SIZE_SMALL, Font.SIZE_LARGE
    };
    private javax.microedition.lcdui.Graphics g;
    private int alpha = 255;
    /**
     * -1 means no tint; setTint with channels in 0..255 always gives a non-negative value, so it
     * never equals -1.
     */
    private int tint = -1;
    /**
     * A second save overwrites the first, so save and restore do not nest.
     */
    private int savedAlpha = 255;
    private int savedTint = -1;

    public Graphics(javax.microedition.lcdui.Graphics g)
    {
        this.g = g;
    }

    /**
     * Full clip, no alpha or tint, for a new frame.
     */
    public void reset()
    {
        setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        alpha = 255;
        tint = -1;
        setFont(0);
    }

    public void setColor(int rgb)
    {
        g.setColor(rgb);
    }

    public void setRgb(int r, int gr, int b)
    {
        g.setColor(r, gr, b);
    }

    public void setFont(int slot)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSizes[slot]));
    }

    public int getFontHeight()
    {
        return g.getFont().getHeight();
    }

    public int stringWidth(String s)
    {
        return g.getFont().stringWidth(s);
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        g.drawString(s, x, y, anchor);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        if(alpha == 255)
        {
            g.fillRect(x, y, w, h);
            return;
        }
        if(w <= 0 || h <= 0)
            return;
        int row[] = new int[w];
        // Example: alpha 128 with colour 0xff0000 gives 0x80ff0000, and the one-row array is drawn
        // h times.
        int argb = alpha << 24 | g.getColor() & 0xffffff;
        for(int i = 0; i < w; i++)
            row[i] = argb;

        for(int j = 0; j < h; j++)
            drawRGB(row, w, x, y + j, w, 1);
    }

    /**
     * drawRGB inside the clip: the emulator's own does not clip.
     */
    private void drawRGB(int argb[], int scan, int x, int y, int w, int h)
    {
        // Intersects the target with the clip. Example: x = -10 and w = 30 under a clip from 0 to
        // 640 give x0 = 0 and x1 = 20, and the array offset skips the first 10 pixels of each row.
        int x0 = Math.max(x, g.getClipX());
        int y0 = Math.max(y, g.getClipY());
        int x1 = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int y1 = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if(x0 < x1 && y0 < y1)
            g.drawRGB(argb, (y0 - y) * scan + (x0 - x), scan, x0, y0, x1 - x0, y1 - y0, true);
    }

    public void setClip(int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    public void save()
    {
        savedAlpha = alpha;
        savedTint = tint;
    }

    public void restore()
    {
        alpha = savedAlpha;
        tint = savedTint;
    }

    public void setAlpha(int alpha)
    {
        // Clamped to 0..255, so the scaling below stays within a byte.
        this.alpha = alpha < 0 ? 0 : alpha > 255 ? 255 : alpha;
    }

    public void enableAlpha()
    {
        alpha = 255;
    }

    public void disableAlpha()
    {
        alpha = 255;
    }

    /**
     * Colour channels of images are scaled by r, g and b out of 255.
     */
    public void setTint(int r, int gr, int b)
    {
        tint = r << 16 | gr << 8 | b;
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        if(img != null)
            drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /**
     * Transforms as lcdui Sprite: 0 none, 2 mirror. The modulated copy is drawn untransformed
     * but mirror.
     */
    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        if(img == null || w <= 0 || h <= 0)
            return;
        if(alpha == 255 && tint == -1)
        {
            // Anchor 0 becomes 20, TOP | LEFT, which matches the slow path, where no anchor bit
            // leaves x and y at the top-left corner.
            g.drawRegion(img.image, sx, sy, w, h, transform, x, y, anchor == 0 ? 20 : anchor);
            return;
        }
        int argb[] = new int[w * h];
        img.image.getRGB(argb, 0, w, sx, sy, w, h);
        for(int i = 0; i < argb.length; i++)
        {
            int c = argb[i];
            // Scales the pixel's own alpha. Example: a pixel alpha of 255 with alpha 128 gives
            // 128.
            int a = (c >>> 24) * alpha / 255;
            if(tint != -1)
                c = ((c >> 16 & 0xff) * (tint >> 16) / 255) << 16 | ((c >> 8 & 0xff) * (tint >> 8 & 0xff) / 255) << 8 | (c & 0xff) * (tint & 0xff) / 255;
            argb[i] = a << 24 | c & 0xffffff;
        }

        if(transform == 2)
        {
            // Reverses each row in place; with an odd width the middle pixel stays where it is.
            for(int j = 0; j < h; j++)
            {
                for(int i = 0; i < w / 2; i++)
                {
                    int t = argb[j * w + i];
                    argb[j * w + i] = argb[j * w + w - 1 - i];
                    argb[j * w + w - 1 - i] = t;
                }

            }

        }
        // lcdui anchor bits: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM. Example: anchor 17 with w =
        // 40 moves x left by 20.
        if((anchor & 1) != 0)
            x -= w / 2;
        else
        if((anchor & 8) != 0)
            x -= w;
        if((anchor & 2) != 0)
            y -= h / 2;
        else
        if((anchor & 32) != 0)
            y -= h;
        drawRGB(argb, w, x, y, w, h);
    }
}
