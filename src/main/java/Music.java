/*
 * Holds one music player and one effect player, each built from a resource read into memory and
 * started at once, with null standing for silence whenever creation fails. load records the track
 * and loop flag, and play starts it only when music is enabled and nothing is playing. pauseAll
 * stops the music but remembers whether it was playing, so that resumeAll restarts the track from
 * the beginning.
 */
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects on MMAPI. A player that cannot start stays silent.
 */
public final class Music
{

    private static boolean enabled;
    private static boolean sfxEnabled;
    private static int volume = 100;
    private static String track;
    private static boolean loop;
    private static Player player;
    private static Player effect;
    private static boolean wasPlaying;

    private static Player create(String path, int count)
    {
        try
        {
            byte data[] = ResourceLoader.load(path);
            if(data == null)
                return null;
            // Every resource is given to the player as WAV data.
            Player p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            p.realize();
            // -1 loops without end; 1 plays once.
            p.setLoopCount(count);
            VolumeControl control = (VolumeControl)p.getControl("VolumeControl");
            // The stored volume applies to each new player, effects included.
            if(control != null)
                control.setLevel(volume);
            p.start();
            return p;
        }
        catch(Throwable t)
        {
            return null;
        }
    }

    /**
     * Makes a track current and plays it when music is on.
     */
    public static void load(String path, boolean looping)
    {
        stop();
        track = path;
        loop = looping;
        play();
    }

    public static void play()
    {
        // track survives stop, so a later play can restart it, and a one-shot track that has ended
        // is no longer STARTED, so play starts it again.
        if(enabled && track != null && !isPlaying())
        {
            stop();
            player = create(track, loop ? -1 : 1);
        }
    }

    public static void stop()
    {
        // stop clears wasPlaying, which is why pauseAll sets it only after calling stop.
        wasPlaying = false;
        if(player != null)
        {
            try
            {
                player.close();
            }
            catch(Throwable t) { }
            player = null;
        }
    }

    public static boolean isPlaying()
    {
        return player != null && player.getState() == Player.STARTED;
    }

    public static void pauseAll()
    {
        boolean playing = isPlaying();
        stop();
        wasPlaying = playing;
    }

    public static void resumeAll()
    {
        if(wasPlaying)
            play();
    }

    public static void setEnabled(boolean on)
    {
        enabled = on;
        // The volume goes back to 100 for the players created from now on.
        volume = 100;
        if(!on)
            stop();
    }

    public static void setSfxEnabled(boolean on)
    {
        sfxEnabled = on;
    }

    public static void setVolume(int level)
    {
        volume = level;
        // With no player, getControl throws and the exception is swallowed; volume is still stored
        // for the next player.
        try
        {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(level);
        }
        catch(Throwable t) { }
    }

    /**
     * Plays an effect once, in place of the one before.
     */
    public static void effect(String path)
    {
        if(!sfxEnabled)
            return;
        try
        {
            // The previous effect is closed first, so at most one effect player stays open.
            if(effect != null)
                effect.close();
        }
        catch(Throwable t) { }
        effect = create(path, 1);
    }
}
