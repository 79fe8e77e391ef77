/**
 * Screen fades, sounds and text wrapping. A fade runs progress from 100 down to 0: kind 1 fades
 * in from the theme colour, kind 2 fades out to it, kind 0 is none.
 */
public final class ScreenFx
{

    // Fade colours, one per theme.
    public static final int themes[] = {
        0x000000, 0xffffff
    };
    public static int progress;
    private static int kind;
    private static int theme;

    public static void clear(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void setTheme(int i)
    {
        theme = i;
    }

    public static void start(int n)
    {
        kind = n;
        progress = n == 0 ? 0 : 100;
    }

    public static void update()
    {
        if(progress > 0)
            progress -= 10;
    }

    public static void draw(Graphics g)
    {
        if(kind == 0)
            return;
        g.save();
        g.setAlpha(kind == 1 ? progress * 255 / 100 : 255 - progress * 255 / 100);
        g.setColor(themes[theme]);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.restore();
    }

    /**
     * A sound effect.
     */
    public static void play(int id)
    {
        Music.effect((new StringBuffer()).append("/snd/").append(id).append(".wav").toString());
    }

    /**
     * A music track.
     */
    public static void play(int id, boolean loop)
    {
        Music.load((new StringBuffer()).append("/snd/").append(id).append(".wav").toString(), loop);
    }

    /**
     * Wraps text to lines of widthInChars wide characters; a narrow (ASCII) character counts as
     * half. '|' breaks a line. With wordWrap set, lines break at spaces. There are always at least
     * five lines, as the text pages show five.
     */
    public static String[] wrapText(String text, int widthInChars, boolean wordWrap)
    {
        String lines[] = new String[8];
        int count = 0;
        StringBuffer line = new StringBuffer();
        int width = 0;
        int lastSpace = -1;
        for(int i = 0; i <= text.length(); i++)
        {
            char c = i < text.length() ? text.charAt(i) : '|';
            boolean full = c != '|' && width + (c < 128 ? 1 : 2) > widthInChars * 2;
            if(c == '|' || full)
            {
                String rest = "";
                if(full && wordWrap && lastSpace > 0)
                {
                    rest = line.toString().substring(lastSpace + 1);
                    line.setLength(lastSpace);
                }
                if(count == lines.length)
                {
                    String grown[] = new String[count * 2];
                    System.arraycopy(lines, 0, grown, 0, count);
                    lines = grown;
                }
                lines[count++] = line.length() > 0 ? line.toString() : " ";
                line.setLength(0);
                line.append(rest);
                width = rest.length();
                lastSpace = -1;
                if(c == '|' || c == ' ')
                    continue;
            }
            if(c == ' ')
                lastSpace = line.length();
            line.append(c);
            width += c < 128 ? 1 : 2;
        }

        String result[] = new String[count < 5 ? 5 : count];
        for(int i = 0; i < result.length; i++)
            result[i] = i < count ? lines[i] : " ";

        return result;
    }
}
