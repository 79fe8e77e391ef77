/**
 * A chart of notes played in a battle. The chart file holds the tempo (ms per beat), the note
 * count, then per note its time (1000 a beat) and its kind (0 left, 1 fire, 2 right: an index of
 * the battle's keys). Time moves 64000 / tempo a frame.
 */
public final class Track
{

    private BattleScreen battle;
    private String musicPath;
    private int tempo;
    private int times[];
    private byte kinds[];
    private boolean hit[];
    private boolean missed[];
    private int hitTimes[];
    private int now;

    public static Track create(String chartPath, String musicPath, BattleScreen battle)
    {
        Track track = new Track();
        track.battle = battle;
        track.musicPath = musicPath;
        byte data[] = ResourceLoader.load(chartPath);
        int values[] = new int[data.length / 2 + 2];
        int n = 0;
        boolean inNumber = false;
        for(int i = 0; i < data.length; i++)
        {
            boolean digit = data[i] >= '0' && data[i] <= '9';
            if(digit)
                values[n] = values[n] * 10 + (data[i] - '0');
            else
            if(inNumber)
                n++;
            inNumber = digit;
        }

        track.tempo = values[0];
        int count = values[1];
        track.times = new int[count];
        track.kinds = new byte[count];
        track.hit = new boolean[count];
        track.missed = new boolean[count];
        track.hitTimes = new int[count];
        for(int i = 0; i < count; i++)
        {
            track.times[i] = values[2 + i * 2];
            track.kinds[i] = (byte)values[3 + i * 2];
        }

        return track;
    }

    public int getTempo()
    {
        return tempo;
    }

    public void start()
    {
        now = 0;
        for(int i = 0; i < times.length; i++)
        {
            hit[i] = false;
            missed[i] = false;
        }

        Music.load(musicPath, false);
    }

    /**
     * A key hits the nearest waiting note of its kind within the beat span; a note left past the
     * span is a miss. Once all are done and the last has passed by two beats, the next track.
     */
    public void update()
    {
        now += 64000 / tempo;
        int span = battle.getBeatSpan();
        int key = battle.pressedKeyIndex();
        int nearest = -1;
        boolean waiting = false;
        for(int i = 0; i < times.length; i++)
        {
            if(hit[i] || missed[i])
                continue;
            int offset = now - times[i];
            if(offset > span)
            {
                missed[i] = true;
                battle.registerMiss();
                continue;
            }
            waiting = true;
            if(kinds[i] == key && MathUtil.abs(offset) <= span && (nearest == -1 || MathUtil.abs(offset) < MathUtil.abs(now - times[nearest])))
                nearest = i;
        }

        if(nearest != -1)
        {
            hit[nearest] = true;
            hitTimes[nearest] = now;
            battle.registerHit(now - times[nearest], kinds[nearest]);
        }
        if(!waiting && now > times[times.length - 1] + 2000)
            battle.advanceTrack();
    }

    public void draw(Graphics g)
    {
        for(int i = 0; i < times.length; i++)
            battle.drawLane(g, times[i] - now, kinds[i], hit[i], hitTimes[i] - now, missed[i]);

    }
}
