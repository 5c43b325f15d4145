package Prilavel.com.HablolMatin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Entry MIDlet. startApp stores this in AppState.mainApp, and the screens reach the display and
 * each other through it.
 */
public class HablolMatin extends MIDlet
{
    public ByteCodec painter;
    private Display display;
    public MainMenu gameCanvas;
    public TextLayout menuScreen;
    public TextPager formScreen;
    public TextRenderer textScreen;
    public Board listScreen;
    public NumberTextDrawer searchScreen;
    public DeviceFlags aboutScreen;
    public ImageOverlay helpScreen;
    public Header optionsScreen;
    public SpinnerView settingsScreen;
    public PageReader2 infoScreen;
    public Font2 bookmarkScreen;
    public BookmarkScreen historyScreen;
    public Labels noteScreen;
    public SoftKeyBar alertScreen;
    public Layout commandHandler;
    public LayoutEngine loaderScreen;
    public MessageBox splashScreen;
    public MenuController pageScreen;
    public ContentStore fontScreen;
    public PageController colorScreen;
    public ChapterSession soundScreen;
    public ExitScreen exitScreen;
    public ByteSearcher tipScreen;
    public InfoScreen errorScreen;

    public HablolMatin()
    {
        formScreen = null;
    }

    /**
     * Settings are written before the MIDlet ends, so the last state is kept for the next start.
     */
    public final void quit()
    {
        resetData();
        destroyApp(true);
    }

    /**
     * Writes the current in-memory settings as one record and closes the store. The name aside,
     * nothing is cleared.
     */
    public static void resetData()
    {
        SettingsStore savedPrefs;
        (savedPrefs = new SettingsStore()).saveRecord(SettingsStore.serializeSettings());
        savedPrefs.closeStore();
    }

    protected void startApp()
    {
        // Must happen first, because objects built later, such as MessageBox, read
        // AppState.mainApp in their constructors.
        AppState.mainApp = this;
        display = Display.getDisplay(this);
        painter = new ByteCodec();
        AppState.lastQuery = getAppProperty("MIDlet-Name").replace('/', '_');

        String platform;
        // Some devices return null for this property, so "MM" stands in.
        if ((platform = System.getProperty("microedition.platform")) == null) { platform = "MM"; }
        AppState.searchText = platform;

        SettingsStore savedPrefs = new SettingsStore();

        byte[] recordData;
        ByteArrayInputStream byteStream;
        DataInputStream reader;

        // When initRecord returns true, the current defaults are written out. Otherwise the saved
        // record is read back over them.
        if (savedPrefs.initRecord())
        {
            savedPrefs.saveRecord(SettingsStore.serializeSettings());
        }
        else
        {
            recordData = savedPrefs.loadRecord();
            byteStream = new ByteArrayInputStream(recordData);
            reader = new DataInputStream(byteStream);
            
            // Fields carry no tags, so this read order is the record layout. serializeSettings
            // writes the same record, and both must change together.
            try
            {
                AppState.orientation = reader.readByte();
                AppState.alignment = reader.readByte();
                Board.pageIndex = reader.readByte();
                TextLayout.currentIndex = reader.readByte();
                SoftKeyBar.tableType = reader.readByte();
                AppState.textSize = reader.readByte();
                Timing.sleepTime = reader.readByte();
                VolumeBar.volume = reader.readByte();
                AppState.baseCount = reader.readInt();
                VolumePanel.lightOn = reader.readBoolean();
                VolumePanel.volume = reader.readByte();
                AppState.pageState = reader.readByte();
                AppState.dataVersion = reader.readByte();
                AppState.dataDir = reader.readUTF();
                TafsirFileSaver.rootPath = reader.readUTF();
                
                // Each array takes exactly its current length in ints from the record, so a length
                // change alters the layout.
                for (int position = 0; position < AppState.countsA.length; position++)
                {
                    AppState.countsA[position] = reader.readInt();
                }
                
                for (int position = 0; position < AppState.countsB.length; position++)
                {
                    AppState.countsB[position] = reader.readInt();
                }
                
                for (int position = 0; position < AppState.countsC.length; position++)
                {
                    AppState.countsC[position] = reader.readInt();
                }
                
                AppState.defaultStyle = reader.readUTF();
                AppState.defaultFallback = reader.readUTF();
                AppState.navCount = reader.readInt();
                ZoomControl.zoom = reader.readByte();
                Board.tintColor = reader.readInt();
                Board.defaultTint = reader.readInt();
                TextLayout.tintColor = reader.readInt();
                TextLayout.replaceColor = reader.readInt();
                AppState.searchCount = reader.readInt();
                AppState.bookmarkCount = reader.readInt();
                AppState.historyCount = reader.readInt();
                AppState.noteCount = reader.readInt();
                AppState.favoriteCount = reader.readInt();
                AppState.clickCount = reader.readInt();
                AppState.viewCount = reader.readInt();
                AppState.saveCount = reader.readInt();
                AppState.lastAction = reader.readByte();
                reader.close();
            }
            catch (Exception ignored) { }
        }
        savedPrefs.closeStore();

        // Runs after the saved settings are applied, so it sees the loaded values rather than the
        // defaults.
        ByteCodec.init();

        // Two entries of 0xFFFFFF. Their count sets how many transition steps are built below.
        int[] colorArray = {16777215, 16777215};

        InfoLoader infoLoader = new InfoLoader();
        int count = colorArray.length;

        infoLoader.loadSettings();

        // The optional "/mth.set" resource holds two single-byte settings
        byte[] buffer = new byte[1];
        try
        {
            InputStream inputStream2;
            // If the resource is absent, stepMode and stepCount keep their current values.
            if ((inputStream2 = infoLoader.getClass().getResourceAsStream("/mth.set")) != null)
            {
                inputStream2.read(buffer, 0, buffer.length);
                AppState.stepMode = buffer[0];
                inputStream2.read(buffer, 0, buffer.length);
                AppState.stepCount = buffer[0];
                inputStream2.close();
            }
        } catch (Exception ignored) { }

        infoLoader.loadInfoT();
        infoLoader.loadInfoTF();
        infoLoader.loadInfoS();

        String[] paths = new String[count];
        int[] delays = new int[count];
        Random random = new Random();

        // Each delay is in 1..10. nextInt() % 10 gives -9..9, abs gives 0..9, and +1 shifts it.
        // The first step always gets -1 instead.
        if (count != 0)
        {
            for (int position = 0; position < count; position++)
            {
                paths[position] = "/mth.sp/";
                delays[position] = Math.abs(random.nextInt() % 10) + 1;
            }
            delays[0] = -1;
        }
        TransitionCanvas transition;
        (transition = new TransitionCanvas(paths, delays)).setColors(colorArray);
        setCanvas(transition);
    }


    /**
     * Sets themeId from the canvas's concrete type, with 0 for any other type. A MainMenu is also
     * redrawn before it is shown.
     */
    public final void setCanvas(Canvas target)
    {
        AppState.fullScreen = true;
        Canvas canvas = target;
        if (target instanceof MainMenu) { AppState.themeId = 1; ((MainMenu)canvas).drawMenu(); }
        else if (canvas instanceof BookmarkScreen) { AppState.themeId = 8; }
        else if (canvas instanceof DownloadScreen) { AppState.themeId = 2; }
        else if (canvas instanceof ListScreen) { AppState.themeId = 3; }
        else if (canvas instanceof SmsCanvas) { AppState.themeId = 9; }
        else if (canvas instanceof MainCanvas2) { AppState.themeId = 10; }
        else if (canvas instanceof ReaderCanvas6) { AppState.themeId = 11; }
        else AppState.themeId = 0;
        display.setCurrent(target);
    }

    public final void setForm(Form form)
    {
        AppState.fullScreen = true;
        display.setCurrent(form);
    }

    protected void pauseApp() { }

    /**
     * display is null after this, so getCurrentDisplayable and setCanvas must not be called
     * afterwards.
     */
    protected void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
        display = null;
    }

    public final Displayable getCurrentDisplayable()
    {
        return display.getCurrent();
    }
}
