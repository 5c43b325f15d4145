package Prilavel.com.HablolMatin;

/**
 * Loads the text indexes into AppConfig. Each block runs only when its flag equals exactly 1, and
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
        if (AppConfig.dataDir.length() == 0) {
            // no data directory found yet - probe for one
            DataLocator locator = new DataLocator();
            if (!locator.findDataRoot()) {
                ((MainCanvas3) owner.canvas).showNotice();
                return;
            }
        }
        DataBundle bundle;
        if (AppConfig.stepMode == 1) {
            // first index: translation text
            bundle = owner.loadTranslationIndex("file://localhost/" + AppConfig.dataDir + "HablolMatin_Data/Tarjomeh");
            // The count is cast to short, so more than 32767 entries would wrap.
            AppConfig.maxLines = (short) bundle.texts.length;
            AppConfig.styleNamesA = bundle.texts;
            AppConfig.cipherTableA = bundle.verses;
            AppConfig.keyA = bundle.index;
            AppConfig.keyC = bundle.extra;
            // second index: commentary/tafsir
            bundle = owner.loadTranslationIndex("file://localhost/" + AppConfig.dataDir + "HablolMatin_Data/Tafsir");
            AppConfig.pageSize = (short) bundle.texts.length;
            AppConfig.styleNamesC = bundle.texts;
            AppConfig.cipherTableC = bundle.verses;
            AppConfig.keyB = bundle.index;
            AppConfig.keyD = bundle.extra;
        }
        if (AppConfig.stepCount == 1) {
            // third index: recitation / tartil text
            bundle = owner.loadTranslationIndex("file://localhost/" + AppConfig.dataDir + "HablolMatin_Data/Tartil");
            AppConfig.charSpacing = (short) bundle.texts.length;
            // Only texts and verses of this bundle are kept; its index and extra arrays are
            // dropped.
            bundle.extra = null;
            bundle.index = null;
            AppConfig.styleNamesB = bundle.texts;
            AppConfig.cipherTableB = bundle.verses;
            FileScanner.markAvailableTranslations(owner);
        }
        ((MainCanvas3) owner.canvas).saveData();
    }
}
