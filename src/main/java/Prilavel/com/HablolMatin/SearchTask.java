/*
 * Searches, as a TimerTask, every index from ListScreen's originX to originY and items 1 to
 * ByteCodec.countFor(index) of each. In text mode each item is read from fontScreen as a String
 * and tested with StringSearcher; otherwise it is read as bytes and tested with ByteSearcher.
 * Matches are stored as (index, item) records. A ProgressBar popup shows progress, and the search
 * stops once ListScreen reports the popup hidden. Results reach the screen through flushResults
 * and the cache, and a closing message gives the match count.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class SearchTask extends TimerTask {
    /**
     * This is the cache's page row count. Matches up to this number are pushed to the screen as
     * they are found.
     */
    private int threshold;
    private ByteSearcher converter;
    private StringSearcher stringCollector;
    private int resultCount;
    /**
     * A flat record array: record r starts at r * getStateA and holds the index at offset 0 and
     * the item at offset 1.
     */
    private int[] results;
    private final ListScreen screen;
    public SearchTask(ListScreen screen) {
        this.screen = screen;
        this.converter = ListScreen.getMainApp(screen).tipScreen;
        this.stringCollector = new StringSearcher();
    }

    /**
     * Rebuilds the row bounds as a resultCount by getStateB matrix from the first getStateB values
     * of each record. For example, with stride 2, results[4] and results[5] become row 2.
     */
    private void flushResults() {

        ListScreen.setRowBounds(screen, null);
        ListScreen.setRowBounds(screen, new int[resultCount][ListScreen.getStateB(screen)]);
        for (int row = 0; row < resultCount; ++row) {
            for (int column = 0; column < ListScreen.getStateB(screen); ++column) {
                ListScreen.getRowBounds(screen)[row][column] = results[row * ListScreen.getStateA(screen) + column];
            }
        }

    }

    @Override
    public final void run() {
        int current;
        threshold = ListScreen.getCache(screen).getPageRows();
        if (!ListScreen.isTextMode(screen)) {
            byte[] layout = ListScreen.getTextLayout(screen).getTextBytes();
            // In byte mode the query is split into rows and the rows are reversed. Each row then
            // serves as a separate pattern.
            ListScreen.setRows(screen, ListScreen.splitRows(screen, layout));
            ListScreen.reverseRows(ListScreen.getRows(screen));
        }

        current = ListScreen.getOriginX(screen);
        int last = ListScreen.getOriginY(screen);
        String text = "";
        byte[] startMessage = {10, 12, -33, 54, 1, 108, -33, 8, 66, 6, 47, 27, -51, -51, -51};
        ListScreen.redrawFooter(screen);
        ListScreen.setRowBounds(screen, null);
        results = null;
        ListScreen.clearTopBar(screen);
        ListScreen.handleMode(screen, (byte) 1, startMessage);
        ListScreen.setPopupView(screen, new ProgressBar());
        ListScreen.getPopupView(screen).setWidth((short) (ListScreen.getReadingEngine(screen).getWidth() - 20));
        ListScreen.getPopupView(screen).setPosition((short) ((AppConfig.screenWidth - ListScreen.getPopupView(screen).getWidth()) / 2), (short) (AppConfig.screenHeight / 2 + 30));
        screen.serviceRepaints();
        ListScreen.getCache(screen).setAutoScroll(false);
        ListScreen.markStateA(screen);
        ListScreen.markStateB(screen);
        resultCount = 0;
        results = new int[ListScreen.getStateA(screen) * 500];
        // Counts the items in the whole range, which is the divisor for progress. For example, 37
        // items done out of 200 gives 37 * 100 / 200 = 18 percent.
        int total = 0;

        for (int index = current; index <= last; ++index) {
            ByteCodec codec = ListScreen.getMainApp(screen).painter;
            total += ByteCodec.countFor(index);
        }

        // Text mode searches one pattern, the title; byte mode searches one pattern per split row.
        int patternCount = ListScreen.isTextMode(screen) ? 1 : ListScreen.getRows(screen).length;
        int processed = 0;

        while (true) {
            int storedIndex;
            if (ListScreen.isShowPopup(screen) && current <= last) {
                byte[] bytes = null;
                ByteCodec codec = ListScreen.getMainApp(screen).painter;
                short count = ByteCodec.countFor(current);

                // isShowPopup is also checked for each item, so hiding the popup stops the search
                // partway through an index. Matches found so far are still flushed and reported.
                for (short item = 1; ListScreen.isShowPopup(screen) && item <= count; ++item) {
                    int size;
                    ++processed;
                    if (ListScreen.isTextMode(screen)) {
                        text = ListScreen.getMainApp(screen).fontScreen.getVerse((short) current, item);
                    } else {
                        bytes = ListScreen.getMainApp(screen).fontScreen.getVerseBytes((short) current, item);
                    }

                    int position = 0;
                    boolean matched;
                    // Action type 1 needs every pattern: matched starts true and the first miss
                    // clears it. Types 0, 2 and 3 need any one pattern: matched starts false and
                    // the first hit sets it. Other types keep the initial true. Example with
                    // patterns A and B and an item holding only A: type 1 fails at B and type 0
                    // succeeds at A.
                    if (ListScreen.getActionType(screen) != 3 && ListScreen.getActionType(screen) != 0 && ListScreen.getActionType(screen) != 2) {
                        matched = true;
                    } else {
                        matched = false;
                    }

                    int pattern = 0;

                    while (pattern < patternCount) {
                        boolean done;
                        check:
                        {
                            if (ListScreen.isTextMode(screen)) {
                                stringCollector.setPattern(ListScreen.getTextTitle(screen));
                                String value = text;
                                stringCollector.setText(value, value.length());
                                stringCollector.reset();
                            } else {
                                converter.setPattern(ListScreen.getRows(screen)[pattern]);
                                byte[] data = bytes;
                                converter.setText(data, data.length);
                                converter.reset();
                            }

                            if (ListScreen.isTextMode(screen)) {
                                // Only the first element of find is used, and -1 means not found.
                                position = stringCollector.find()[0];
                            } else {
                                position = converter.find()[0];
                            }

                            if (ListScreen.getActionType(screen) != 3 && ListScreen.getActionType(screen) != 0 && ListScreen.getActionType(screen) != 2 || position == -1) {
                                if (ListScreen.getActionType(screen) != 1 || position != -1) {
                                    done = false;
                                    break check;
                                }

                                matched = false;
                            } else {
                                matched = true;
                            }

                            done = true;
                        }

                        if (done) {
                            break;
                        }

                        ++pattern;
                    }

                    if (matched) {
                        short storedItem = item;
                        storedIndex = current;
                        // This is the capacity in records; when it is full, room for 500 more is
                        // added. With stride 2 the first 1000 ints hold 500 records, and the 501st
                        // grows the array to 2000.
                        size = results.length / ListScreen.getStateA(screen);
                        if (resultCount >= size) {
                            size = 500 * ListScreen.getStateA(screen);
                            int[] grown = new int[results.length + size];
                            System.arraycopy(results, 0, grown, 0, results.length);
                            results = null;
                            results = grown;
                        }

                        results[resultCount * ListScreen.getStateA(screen)] = storedIndex;
                        results[resultCount * ListScreen.getStateA(screen) + 1] = storedItem;
                        ++resultCount;
                        // Early matches refresh the visible list at once, so the first page fills
                        // during the search. Later matches wait for the final flush.
                        if (resultCount <= threshold) {
                            flushResults();
                            ListScreen.getCache(screen).setIntItems(ListScreen.getRowBounds(screen));
                            ListScreen.clearTopBar(screen);
                        }
                    }

                    byte percent = (byte) (processed * 100 / total);
                    // The screen is repainted only when setPercent returns true.
                    if (ListScreen.getPopupView(screen).setPercent(percent)) {
                        screen.repaint();
                        screen.serviceRepaints();
                    }
                }

                ++current;
                continue;
            }

            // Reached at the end of the range or after cancellation. The final flush, popup
            // removal and the restore of autoscroll all come before the cache state is saved.
            screen.reset();
            flushResults();
            ListScreen.closeDialog(screen);
            results = null;
            converter = null;
            ListScreen.setPopupView(screen, null);
            ListScreen.getCache(screen).setAutoScroll(true);
            ListScreen.getCache(screen).setIntItems(ListScreen.getRowBounds(screen));
            ListScreen.clearTopBar(screen);
            ListScreen.getSoftKeys(screen).resetCycle();
            ListScreen.getCache(screen).saveState();
            byte[] countBytes;
            // The count message is the prefix, then the number from ByteCodec.encodeNumber, then
            // the suffix, shown in mode 2. When nothing matched, a fixed message is shown in mode
            // 3.
            if (resultCount > 0) {
                byte[] prefix = {5, 88, 11, 0, 10, -33, -33};
                byte[] suffix = {-33, -33, 21, 27, 12, 10, -33, 32, 1, 18, 41, -33, 106, 13, 10, 32, 11};
                ByteCodec codec = ListScreen.getMainApp(screen).painter;
                countBytes = ByteCodec.encodeNumber(resultCount, true);
                byte[] message = new byte[prefix.length + suffix.length + countBytes.length];
                System.arraycopy(prefix, 0, message, 0, prefix.length);
                System.arraycopy(countBytes, 0, message, prefix.length, countBytes.length);
                System.arraycopy(suffix, 0, message, prefix.length + countBytes.length, suffix.length);
                ListScreen.handleMode(screen, (byte) 2, message);
            } else {
                byte[] emptyMessage = {29, 33, 49, -33, 21, 27, 12, 10, 30, -33, 3, 33, 11, 0, -33, 24, 107, 13, 10, 32, 11, -51};
                ListScreen.handleMode(screen, (byte) 3, emptyMessage);
            }
            break;
        }
        screen.serviceRepaints();
    }
}
