/*
 * Loads AMR audio for a (sourceId, sourceParam) pair and plays it through an MMAPI Player. Every
 * notification goes to a listener that is cast to PagerController. The constructor builds one
 * reader chosen by AppConfig.stepCount, and reset and setSource repeat that test, so stepCount
 * must stay the same across these calls. setSource either reads a chunk synchronously and calls
 * play, or starts a ResourceLoader thread with this instance. play goes through release before
 * creating a player, so at most one player exists. The static reorderText shares no state with the
 * player.
 */
package Prilavel.com.HablolMatin;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays AMR audio held in audioData through a MIDP Player. When AppConfig.stepCount is 1, the data
 * comes from a VerseReader loaded on a separate thread; otherwise it comes from a VerseDataReader.
 */
public final class AudioPlayer {
    Object listener;
    private Player player;
    private VolumeControl volumeControl;
    /**
     * Holds the bytes of the current clip. When it is null, setSource reloads even if the id pair
     * has not changed.
     */
    byte[] audioData;
    private VerseDataReader dataSource = null;
    VerseReader streamSource = null;
    int durationSeconds = 0;
    int sourceId;
    int sourceParam;

    public AudioPlayer() {
    }

    /**
     * Accepts bytes 0 to 118 and -85 to -16. The second range covers every byte that isDiacritic
     * accepts.
     */
    private static boolean isTextChar(byte value) {
        if (value >= 0 && value <= 118 || value >= -85 && value <= -16) {
            return true;
        }

        return false;
    }

    private static boolean isDiacritic(byte value) {
        if (value >= -85 && value <= -66) {
            return true;
        }

        return false;
    }

    // Reverses each run of text characters in place, mirroring paired characters
    // and keeping sequences of diacritics in their original order.
    public static void reorderText(byte[] text) {
        // The text is cut into segments at the bytes -10, -32, -15, -14 and -13, and those bytes
        // stay in place. Inside a segment, each run that begins with a byte in 0..118 or -31..-16
        // is rewritten. Example: the run {1, 2, -80, -70, 3} first has its diacritic group turned
        // into {-70, -80}. The whole run is then reversed to {3, -80, -70, 2, 1}, so the
        // diacritics keep their original order.
        int length = text.length;

        for (int pos = 0; pos < length; pos++) {
            int start = pos;

            while (pos < length && text[pos] != -10 && text[pos] != -32 && text[pos] != -15 && text[pos] != -14 && text[pos] != -13) {
                pos++;
            }

            int segmentEnd = pos;

            for (int cursor = start; cursor < segmentEnd; cursor++) {
                byte value = text[cursor];
                if (value >= 0 && value <= 118 || value > -32 && value <= -16) {
                    int runStart = cursor;
                    boolean first = true;

                    // The byte -33 can extend a run but cannot begin one.
                    while (cursor < segmentEnd && isTextChar(text[cursor]) && (text[cursor] != -33 || !first)) {
                        if (isTextChar(text[cursor])) {
                            first = false;
                        }
                        cursor++;
                    }

                    int runEnd = cursor - 1;
                    // Trailing -33 bytes are left out of the run so the reversal does not move
                    // them. The loop stops at runStart because a run never begins with -33.
                    while (text[runEnd] == -33) {
                        runEnd--;
                    }

                    // Each member of the pairs -58/-57, -46/-44, -40/-38 and -36/-35 is replaced
                    // by its partner before the run is reversed.
                    for (int index = runStart; index <= runEnd; index++) {
                        byte mirrored = text[index];
                        switch (text[index]) {
                            case -58:
                                mirrored = -57;
                                break;
                            case -57:
                                mirrored = -58;
                                break;
                            case -46:
                                mirrored = -44;
                                break;
                            case -44:
                                mirrored = -46;
                                break;
                            case -40:
                                mirrored = -38;
                                break;
                            case -38:
                                mirrored = -40;
                                break;
                            case -36:
                                mirrored = -35;
                                break;
                            case -35:
                                mirrored = -36;
                                break;
                            default:
                                break;
                        }

                        text[index] = mirrored;
                    }

                    // Each maximal diacritic group is reversed first, so the full reversal below
                    // restores its order. The index-- makes the outer loop re-check the byte that
                    // ended the group.
                    for (int index = runStart; index <= runEnd; index++) {
                        if (isDiacritic(text[index])) {
                            int from = index;

                            while (index <= runEnd && isDiacritic(text[index])) {
                                index++;
                            }

                            for (int to = index - 1; from <= to; to--, from++) {
                                byte swap = text[from];
                                text[from] = text[to];
                                text[to] = swap;
                            }

                            index--;
                        }
                    }

                    for (int left = runStart, right = runEnd; left <= right; right--, left++) {
                        byte swap = text[left];
                        text[left] = text[right];
                        text[right] = swap;
                    }

                    // Steps back so the loop increment lands on the byte that ended the run, and
                    // that byte is examined again.
                    cursor--;
                }
            }
        }
    }

    public AudioPlayer(Object listener, byte sourceType) {
        this.listener = listener;
        if (AppConfig.stepCount != 1) {
            this.dataSource = new VerseDataReader(sourceType);
        } else {
            this.streamSource = new VerseReader(sourceType);
        }

    }

    /**
     * Prepares a sequence of count items. The active reader gets count + 1 as its size, so a count
     * of 5 stores 6. The id pair is zeroed but audioData is kept, so a following setSource(0, 0)
     * replays that data.
     */
    public final void reset(int count) {
        this.sourceId = 0;
        this.sourceParam = 0;
        if (AppConfig.stepCount != 1) {
            VerseDataReader reader = this.dataSource;
            reader.subIndex = -1;
            reader.loadedSection = 0;
            reader.defaultSize = count;
            ++reader.defaultSize;
        } else {
            VerseReader reader = this.streamSource;
            reader.lastIndex = 0;
            reader.nverses = count;
            ++reader.nverses;
            reader.close();
        }

    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
                return;
            } catch (MediaException e) {
            }
        }

    }

    /**
     * Returns true only after a player has been realized, prefetched and started. With audioData
     * null it returns false and touches neither the player nor the listener. Any exception
     * releases the player and calls the listener's onPause.
     */
    public final boolean play() {
        boolean started = false;

        try {
            this.durationSeconds = 0;
            if (this.audioData != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(this.audioData);
                this.release();
                this.player = Manager.createPlayer(stream, "audio/amr");
                // Realize and prefetch must come first, because getControl throws on an unrealized
                // MMAPI player. getDuration gives microseconds, or -1 when unknown, and -1 divides
                // to 0. Example: 3,500,000 gives 3.
                this.player.realize();
                this.player.prefetch();
                this.durationSeconds = (int) (this.player.getDuration() / 1000000L);
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
                this.setVolume((int) VolumeBar.volume);
                this.player.start();
                // The listener is attached only once playback has started, and scheduleAdvance
                // follows.
                this.player.addPlayerListener((PagerController) this.listener);
                ((PagerController) this.listener).scheduleAdvance();
                started = true;
            }
        } catch (IOException e) {
            this.release();
            this.notifyError();
            (new StringBuffer("IOException: ")).append(e.getMessage());
        } catch (MediaException e) {
            this.release();
            this.notifyError();
            (new StringBuffer("MediaException: ")).append(e.getMessage());
        } catch (SecurityException e) {
            this.release();
            this.notifyError();
            (new StringBuffer("SecurityException: ")).append(e.getMessage());
        } catch (Exception e) {
            this.release();
            this.notifyError();
            (new StringBuffer("Exception: ")).append(e.getMessage());
        }

        return started;
    }

    private void notifyError() {
        ((PagerController) this.listener).onPause();
    }

    /**
     * With the same id pair and data already present, it only replays. Otherwise a null chunk
     * calls onResume instead of play. A SecurityException releases the player without notifying
     * the listener, while any other exception also calls onPause.
     */
    public final void setSource(int id, int param) {
        if (this.sourceId != id || this.sourceParam != param || this.audioData == null) {
            this.sourceId = id;
            this.sourceParam = param;
            if (AppConfig.stepCount != 1) {
                try {
                    // Cleared first, so a failed read leaves no old clip stored under the new ids.
                    this.audioData = null;
                    this.audioData = this.dataSource.readChunk(this.sourceId, this.sourceParam);
                    if (this.audioData == null) {
                        ((PagerController) this.listener).onResume();
                    } else {
                        this.play();
                    }
                } catch (SecurityException e) {
                    this.release();
                    (new StringBuffer("SecurityException: ")).append(e.getMessage());
                } catch (Exception e) {
                    this.release();
                    this.notifyError();
                    System.out.println(e.getMessage());
                    (new StringBuffer("Exception: Play")).append(e.getMessage());
                }
            } else {
                (new Thread(new ResourceLoader(AudioPlayer.this))).start();
            }
        } else {
            this.play();
        }

    }

    /**
     * The listener is detached before stop and close so PagerController gets no events from the
     * shutdown. Exceptions are swallowed.
     */
    public final void release() {
        try {
            if (this.player != null) {
                this.player.removePlayerListener((PagerController) this.listener);
                this.player.stop();
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
        }

    }

    public final void setVolume(int level) {
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(level);
        }

    }
}
