/**
 * Wraps an lcdui image. create gives null for missing or unreadable data.
 */
public final class Image
{

    /**
     * Public so that Graphics can hand the lcdui image to drawRegion and getRGB.
     */
    public javax.microedition.lcdui.Image image;

    /**
     * Only create calls this, and only with the result of createImage, so image is never null.
     */
    private Image(javax.microedition.lcdui.Image image)
    {
        this.image = image;
    }

    public static Image create(byte data[])
    {
        if(data == null)
            return null;
        try
        {
            return new Image(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }
}
