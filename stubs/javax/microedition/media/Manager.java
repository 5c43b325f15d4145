package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's media manager, in place of MicroEmulator 2.0.4's own
 * javax.microedition.media.Manager, which hands out no player for audio/amr and cannot be extended
 * by configuration. It is ahead of MicroEmulator's jar on the class path, so the MIDlet gets this
 * one. It holds only what the app calls: a player for a stream of a content type, the phone's AMR
 * audio device ({@link AmrPlayer}) for audio/amr; any other type is refused.
 */
public final class Manager
{
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if (!AmrPlayer.CONTENT_TYPE.equals(type))
            throw new MediaException("unsupported content type: " + type);
        Player player = new AmrPlayer(stream);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
