/**
 * Sprite data from a .dat file, whitespace-separated, '#' to the end of a line is a comment:
 * the image count and paths ("-" for an image the caller sets), then the group count, each group's
 * action count, and each action's frames. An action is a frame count n followed by n frames, or
 * -n followed by one frame used n times. A frame is image, x, y, w, h of its region, dx, dy of
 * its offset and an event code; image -1 draws nothing.
 */
public final class SpriteLoader
{

    public Image images[];
    // frames[group][action][frame] = {image, x, y, w, h, dx, dy, event}
    public int frames[][][][];
    private byte text[];
    private int pos;

    /**
     * imagesToLoad names the images to load; null or an empty array loads all.
     */
    public void load(String path, String unused, int imagesToLoad[])
    {
        text = ResourceLoader.load(path);
        pos = 0;
        int count = nextInt();
        images = new Image[count];
        for(int i = 0; i < count; i++)
        {
            String name = next();
            boolean wanted = imagesToLoad == null || imagesToLoad.length == 0;
            for(int j = 0; !wanted && j < imagesToLoad.length; j++)
                wanted = imagesToLoad[j] == i;

            if(wanted && !name.equals("-"))
                images[i] = Image.create(ResourceLoader.load(name));
        }

        frames = new int[nextInt()][][][];
        for(int group = 0; group < frames.length; group++)
        {
            frames[group] = new int[nextInt()][][];
            for(int action = 0; action < frames[group].length; action++)
            {
                int n = nextInt();
                frames[group][action] = new int[n >= 0 ? n : -n][];
                for(int f = 0; f < frames[group][action].length; f++)
                {
                    if(n < 0 && f > 0)
                    {
                        frames[group][action][f] = frames[group][action][0];
                        continue;
                    }
                    int frame[] = new int[8];
                    for(int k = 0; k < 8; k++)
                        frame[k] = nextInt();

                    frames[group][action][f] = frame;
                }

            }

        }

        text = null;
    }

    private String next()
    {
        while(pos < text.length && (text[pos] <= 32 || text[pos] == '#'))
            if(text[pos] == '#')
                while(pos < text.length && text[pos] != '\n')
                    pos++;
            else
                pos++;
        int start = pos;
        while(pos < text.length && text[pos] > 32)
            pos++;
        return new String(text, start, pos - start);
    }

    private int nextInt()
    {
        return Integer.parseInt(next());
    }

    public void setImage(int i, Image img)
    {
        images[i] = img;
    }

    /**
     * The frame count of an action.
     */
    public int getFrameCount(int group, int action)
    {
        return frames[group][action].length;
    }
}
