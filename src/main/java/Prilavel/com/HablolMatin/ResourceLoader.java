/*
 * Loads a verse's audio for an AudioPlayer, meant to run on its own thread. It asks the player's
 * stream source for the verse given by sourceId and sourceParam, then plays it; when no data comes
 * back it calls the listener's onResume instead.
 */
package Prilavel.com.HablolMatin;

final class ResourceLoader implements Runnable {
    private final AudioPlayer source;

    ResourceLoader(AudioPlayer player) {
        this.source = player;
    }

    public final void run() {
        try {
            this.source.audioData = null;
            this.source.audioData = this.source.streamSource.getVerse(this.source.sourceId, this.source.sourceParam);
            if (this.source.audioData == null) {
                ((PagerController) this.source.listener).onResume();
                return;
            }
            this.source.play();
        } catch (SecurityException e) {
            this.source.release();
            AudioPlayer audioPlayer = this.source;
            new StringBuffer("SecurityException: ").append(e.getMessage());
        } catch (Exception e2) {
            this.source.release();
            ((PagerController) this.source.listener).onPause();
            System.out.println(e2.getMessage());
            AudioPlayer audioPlayer2 = this.source;
            new StringBuffer("Exception: Play").append(e2.getMessage());
        }
    }
}
