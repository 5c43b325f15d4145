package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's AMR audio device: the player that {@link Manager} gives for audio/amr.
 * It makes no sound. It reads an AMR-NB stream ("#!AMR\n", then frames of one header byte whose
 * FT bits give the payload size), takes the length from the frames (20 ms each), and runs the
 * player's states on a clock: start, stop, media time, loop count, a VolumeControl, and the
 * PlayerListener events STARTED, STOPPED, END_OF_MEDIA, VOLUME_CHANGED and CLOSED, delivered in
 * order on one event thread per player, END_OF_MEDIA when the frames' duration has run.
 * The last player made is kept in {@link #last}, so what the program asked of the device can be
 * read back.
 */
public final class AmrPlayer implements Player
{
    public static final String CONTENT_TYPE = "audio/amr";
    public static final long FRAME_MICROS = 20000L;
    private static final byte[] MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};
    /** Payload bytes after the header byte, by frame type FT 0..15 (7 = 12.2 kbit/s; 8 = SID; 15 = no data). */
    private static final int[] PAYLOAD = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    public static volatile AmrPlayer last;

    private final int frames;
    private final Volume volume = new Volume();
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private final Timer clock = new Timer(true);
    private TimerTask end;
    private Thread dispatcher;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int loopsLeft = 1;
    /** Media time in microseconds at the last start, stop or seek; while started the clock adds to it. */
    private long mediaTime;
    private long startedAt;

    AmrPlayer(InputStream stream) throws IOException, MediaException
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0; )
            data.write(buf, 0, n);
        frames = countFrames(data.toByteArray());
        if (frames < 0)
            throw new MediaException("not an AMR-NB stream");
        last = this;
    }

    /** The number of whole frames after the "#!AMR\n" header, or -1 without the header. */
    public static int countFrames(byte[] amr)
    {
        if (amr.length < MAGIC.length)
            return -1;
        for (int i = 0; i < MAGIC.length; i++)
            if (amr[i] != MAGIC[i])
                return -1;
        int count = 0;
        for (int p = MAGIC.length; p < amr.length; count++)
        {
            p += 1 + PAYLOAD[(amr[p] >> 3) & 0x0F];
            if (p > amr.length)
                break;
        }
        return count;
    }

    public int getFrameCount()
    {
        return frames;
    }

    public synchronized void realize() throws MediaException
    {
        checkOpen();
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException
    {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public synchronized void start() throws MediaException
    {
        prefetch();
        if (state == STARTED)
            return;
        if (mediaTime >= duration())
            mediaTime = 0;
        state = STARTED;
        run();
        post(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() throws MediaException
    {
        checkOpen();
        if (state != STARTED)
            return;
        mediaTime = now();
        halt();
        state = PREFETCHED;
        post(PlayerListener.STOPPED, new Long(mediaTime));
    }

    public synchronized void deallocate()
    {
        checkOpen();
        if (state == STARTED)
        {
            mediaTime = now();
            halt();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(mediaTime));
        }
        if (state == PREFETCHED)
            state = REALIZED;
    }

    public synchronized void close()
    {
        if (state == CLOSED)
            return;
        halt();
        state = CLOSED;
        clock.cancel();
        MIDletBridge.removeMediaPlayer(this);
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException
    {
        checkOpen();
        if (state == UNREALIZED)
            throw new IllegalStateException("unrealized");
        mediaTime = Math.max(0, Math.min(now, duration()));
        if (state == STARTED)
        {
            halt();
            run();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime()
    {
        checkOpen();
        return state == STARTED ? now() : mediaTime;
    }

    public synchronized int getState()
    {
        return state;
    }

    public synchronized long getDuration()
    {
        checkOpen();
        return duration();
    }

    public String getContentType()
    {
        checkOpen();
        return CONTENT_TYPE;
    }

    public synchronized void setLoopCount(int count)
    {
        checkOpen();
        if (state == STARTED)
            throw new IllegalStateException("started");
        if (count == 0)
            throw new IllegalArgumentException("loop count 0");
        loopCount = loopsLeft = count;
    }

    public void addPlayerListener(PlayerListener listener)
    {
        checkOpen();
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener)
    {
        checkOpen();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls()
    {
        checkRealized();
        return new Control[] {volume};
    }

    public synchronized Control getControl(String type)
    {
        checkRealized();
        if (type == null)
            throw new IllegalArgumentException("no control type");
        if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl"))
            return volume;
        return null;
    }

    private long duration()
    {
        return frames * FRAME_MICROS;
    }

    private long now()
    {
        return Math.min(duration(), mediaTime + (System.currentTimeMillis() - startedAt) * 1000L);
    }

    /** Starts the clock from mediaTime: END_OF_MEDIA when the rest of the frames has run. */
    private void run()
    {
        startedAt = System.currentTimeMillis();
        end = new TimerTask()
        {
            public void run()
            {
                reachedEnd(this);
            }
        };
        clock.schedule(end, (duration() - mediaTime) / 1000L);
    }

    private void halt()
    {
        if (end != null)
            end.cancel();
        end = null;
    }

    private synchronized void reachedEnd(TimerTask task)
    {
        if (task != end || state != STARTED)
            return;
        Long at = new Long(duration());
        post(PlayerListener.END_OF_MEDIA, at);
        if (loopCount == -1 || --loopsLeft > 0)
        {
            mediaTime = 0;
            run();
            post(PlayerListener.STARTED, new Long(0));
            return;
        }
        end = null;
        loopsLeft = loopCount;
        mediaTime = duration();
        state = PREFETCHED;
    }

    private void checkOpen()
    {
        if (state == CLOSED)
            throw new IllegalStateException("closed");
    }

    private void checkRealized()
    {
        checkOpen();
        if (state == UNREALIZED)
            throw new IllegalStateException("unrealized");
    }

    /** Queues an event; one thread per player hands the events to the listeners in order. */
    private void post(String event, Object data)
    {
        synchronized (events)
        {
            events.addElement(new Object[] {event, data});
            if (dispatcher == null)
            {
                dispatcher = new Thread(new Runnable()
                {
                    public void run()
                    {
                        dispatch();
                    }
                }, "AmrPlayer events");
                dispatcher.setDaemon(true);
                dispatcher.start();
            }
            events.notifyAll();
        }
    }

    private void dispatch()
    {
        while (true)
        {
            Object[] e;
            synchronized (events)
            {
                while (events.isEmpty())
                {
                    try
                    {
                        events.wait();
                    }
                    catch (InterruptedException x)
                    {
                        return;
                    }
                }
                e = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Object[] to = new Object[listeners.size()];
            listeners.copyInto(to);
            for (int i = 0; i < to.length; i++)
                ((PlayerListener) to[i]).playerUpdate(this, (String) e[0], e[1]);
            if (PlayerListener.CLOSED.equals(e[0]))
                return;
        }
    }

    /** The device's volume: a level 0..100 and a mute switch. */
    private final class Volume implements VolumeControl
    {
        private int level = 100;
        private boolean muted;

        public synchronized int setLevel(int value)
        {
            value = Math.max(0, Math.min(100, value));
            if (value != level)
            {
                level = value;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        public synchronized int getLevel()
        {
            return level;
        }

        public synchronized void setMute(boolean mute)
        {
            if (mute != muted)
            {
                muted = mute;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public synchronized boolean isMuted()
        {
            return muted;
        }
    }
}
