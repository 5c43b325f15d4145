package Prilavel.com.HablolMatin;

/**
 * Loads the text indexes into AppState. Each block runs only when its flag equals exactly 1, and
 * saveData is called at the end either way.
 */
final class DataLoadTask2 implements Runnable {

    private final FileScanner owner;
    DataLoadTask2(FileScanner owner_) {
        owner = owner_;
    }

    public final void run() {
        // An empty dataDir means no root has been found yet. If probing fails, a notice is shown
        // and nothing is loaded or saved.
        if (AppState.dataDir.length() == 0) {
            // no data directory found yet - probe for one
            DataLocator locator = new DataLocator();
            if (!locator.findDataRoot()) {
                ((MenuScreen) owner.canvas).showNotice();
                return;
            }
        }
        DataBundle bundle;
        if (AppState.stepMode == 1) {
            // first index: translation text
            bundle = owner.loadTranslationIndex("file://localhost/" + AppState.dataDir + "HablolMatin_Data/Tarjomeh");
            // The count is cast to short, so more than 32767 entries would wrap.
            AppState.maxLines = (short) bundle.texts.length;
            AppState.styleNamesA = bundle.texts;
            AppState.cipherTableA = bundle.verses;
            AppState.keyA = bundle.index;
            AppState.keyC = bundle.extra;
            // second index: commentary/tafsir
            bundle = owner.loadTranslationIndex("file://localhost/" + AppState.dataDir + "HablolMatin_Data/Tafsir");
            AppState.pageSize = (short) bundle.texts.length;
            AppState.styleNamesC = bundle.texts;
            AppState.cipherTableC = bundle.verses;
            AppState.keyB = bundle.index;
            AppState.keyD = bundle.extra;
        }
        if (AppState.stepCount == 1) {
            // third index: recitation / tartil text
            bundle = owner.loadTranslationIndex("file://localhost/" + AppState.dataDir + "HablolMatin_Data/Tartil");
            AppState.charSpacing = (short) bundle.texts.length;
            // Only texts and verses of this bundle are kept; its index and extra arrays are
            // dropped.
            bundle.extra = null;
            bundle.index = null;
            AppState.styleNamesB = bundle.texts;
            AppState.cipherTableB = bundle.verses;
            FileScanner.markAvailableTranslations(owner);
        }
        ((MenuScreen) owner.canvas).saveData();
    }
}
