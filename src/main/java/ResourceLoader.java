/*
 * Holds the static state that the other classes share: resources read into byte arrays, one record
 * per record store, the list of touch areas that receive pointer events and per-frame latches, and
 * the current screen. Pointer events arrive on the event thread while nextFrame runs on the loop
 * thread, so the touch-list methods lock the class. switchTo releases the old screen before it
 * inits the new one.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;

/**
 * Resources, record stores, the registered touch areas and the current screen.
 */
public final class ResourceLoader
{

    public static MainMidlet midlet;
    public static Screen current;
    /**
     * Starts with 8 slots and doubles when full; only the first rectCount entries are used.
     */
    private static Rect rects[] = new Rect[8];
    private static int rectCount;

    /**
     * The bytes of a resource in the suite, or null when it is missing.
     */
    public static byte[] load(String path)
    {
        try
        {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            if(in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, and the loop also stops on 0.
            while((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * The first record of a record store, or null when the store is missing or empty.
     */
    public static byte[] readRecord(String name)
    {
        RecordStore store = null;
        try
        {
            // With false, a missing store throws instead of being created, and the catch turns
            // that into null.
            store = RecordStore.openRecordStore(name, false);
            if(store.getNumRecords() == 0)
                return null;
            // The first record added to a store gets ID 1, and writeRecord only ever adds or
            // replaces that record.
            return store.getRecord(1);
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            // finally runs after the return value is computed, so the store is closed on every
            // path.
            close(store);
        }
    }

    public static void writeRecord(String name, byte data[])
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            // An empty store gets its first record; otherwise record 1 is overwritten. Any
            // exception, such as one from null data, is swallowed and nothing is written.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
        }
        catch(Exception e) { }
        finally
        {
            close(store);
        }
    }

    private static void close(RecordStore store)
    {
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(Exception e) { }
    }

    /**
     * Deletes a record store.
     */
    public static void deleteRecord(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception e) { }
    }

    public static synchronized void addRect(Rect rect)
    {
        // Removing first means a rect added twice keeps one entry, moved to the end of the list.
        removeRect(rect);
        if(rectCount == rects.length)
        {
            // Example: 8 full slots grow to 16.
            Rect grown[] = new Rect[rectCount * 2];
            System.arraycopy(rects, 0, grown, 0, rectCount);
            rects = grown;
        }
        rects[rectCount++] = rect;
    }

    public static synchronized void removeRect(Rect rect)
    {
        for(int i = 0; i < rectCount; i++)
            if(rects[i] == rect)
            {
                // Shifting keeps the remaining areas in order. Example: removing index 2 of 5
                // moves entries 3 and 4 down and leaves rectCount at 4.
                System.arraycopy(rects, i + 1, rects, i, rectCount - i - 1);
                rects[--rectCount] = null;
                return;
            }
    }

    /**
     * Unregisters every area, for a game started again.
     */
    public static synchronized void clear()
    {
        for(int i = 0; i < rectCount; i++)
            rects[i] = null;
        rectCount = 0;
    }

    public static synchronized void pointer(int type, int x, int y)
    {
        // Every registered area receives each event and checks containment itself; any type other
        // than 0 or 1 counts as a release.
        for(int i = 0; i < rectCount; i++)
            if(type == 0)
                rects[i].pointerPressed(x, y);
            else
            if(type == 1)
                rects[i].pointerDragged(x, y);
            else
                rects[i].pointerReleased(x, y);
    }

    public static synchronized void nextFrame()
    {
        for(int i = 0; i < rectCount; i++)
            rects[i].nextFrame();
    }

    /**
     * Releases the current screen and makes the given one current.
     */
    public static void switchTo(Screen screen)
    {
        if(current != null)
            current.release();
        current = screen;
        screen.init();
    }

    public static void suspend()
    {
        // midlet is null until startApp has run, and the call is then skipped.
        if(midlet != null)
            midlet.notifyPaused();
    }
}
