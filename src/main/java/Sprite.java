/**
 * Plays the actions of a SpriteLoader: update steps one frame, a looping action wraps and any
 * other stops on its last frame, finished.
 */
public final class Sprite
{

    private SpriteLoader loader;
    private int group;
    private int action;
    private int frame;
    private boolean loop;
    private boolean finished;
    private int transform;

    public Sprite(SpriteLoader loader)
    {
        this.loader = loader;
    }

    public void setGroup(int group)
    {
        this.group = group;
    }

    /**
     * Switching to a different action rewinds to frame 0, but asking for the current action again
     * keeps its frame, unlike play, which always rewinds.
     */
    public void setAction(int action)
    {
        if(this.action != action)
            setFrame(0);
        this.action = action;
    }

    /**
     * Restarts an action from its first frame.
     */
    public void play(int action)
    {
        this.action = action;
        setFrame(0);
    }

    public void setFrame(int frame)
    {
        this.frame = frame;
        // Clearing finished lets a stopped non-looping action run again.
        finished = false;
    }

    public void setLoop(boolean loop)
    {
        this.loop = loop;
    }

    public void setImage(int i, Image img)
    {
        loader.setImage(i, img);
    }

    public void setTransform(int transform)
    {
        this.transform = transform;
    }

    public int getAction()
    {
        return action;
    }

    public SpriteLoader getLoader()
    {
        return loader;
    }

    private int[] current()
    {
        // The frame index is clamped to the action's last frame, so with a 3-frame action an index
        // of 5 reads frame 2 (this can happen after setGroup).
        int f[][] = loader.frames[group][action];
        return f[frame < f.length ? frame : f.length - 1];
    }

    /**
     * The current frame's event code; 2 is a sound cue.
     */
    public int getEvent()
    {
        return current()[7];
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void update()
    {
        // With 4 frames and frame 3, the step gives 4: a looping action wraps to 0, and any other
        // stays on 3 and is marked finished.
        if(++frame >= loader.getFrameCount(group, action))
            if(loop)
            {
                frame = 0;
            } else
            {
                frame = loader.getFrameCount(group, action) - 1;
                finished = true;
            }
    }

    public void draw(Graphics g)
    {
        draw(g, 0, 0);
    }

    public void draw(Graphics g, int x, int y)
    {
        int f[] = current();
        // Image index -1 draws nothing; the region is drawn at x + dx, y + dy with anchor 20, the
        // top-left anchor in MIDP.
        if(f[0] >= 0)
            g.drawRegion(loader.images[f[0]], f[1], f[2], f[3], f[4], transform, x + f[5], y + f[6], 20);
    }

    public void release()
    {
        // After release the loader is gone, so update, draw and getEvent must not be called again.
        loader = null;
    }
}
