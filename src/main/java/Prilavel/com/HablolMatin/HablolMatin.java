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
 * Entry MIDlet. startApp stores this in AppConfig.mainApp, and the screens reach the display and
 * each other through it.
 */
public class HablolMatin extends MIDlet
{
    public ByteCodec painter;
    private Display display;
    public MenuCanvas gameCanvas;
    public TextLayout menuScreen;
    public TextPager formScreen;
    public FontTextRenderer textScreen;
    public PageRenderer listScreen;
    public NumberTextDrawer searchScreen;
    public GestureDetector aboutScreen;
    public ImageOverlay helpScreen;
    public ScrollBarView optionsScreen;
    public SpinnerView settingsScreen;
    public PageReader2 infoScreen;
    public Font2 bookmarkScreen;
    public MainCanvas historyScreen;
    public ScrollPanel noteScreen;
    public SoftKeyBar alertScreen;
    public ScreenRenderer2 commandHandler;
    public TextRenderer loaderScreen;
    public MessageBox splashScreen;
    public ListPanel pageScreen;
    public ContentStore fontScreen;
    public PageController colorScreen;
    public ChapterSession soundScreen;
    public ExitScreen exitScreen;
    public ByteSearcher tipScreen;
    public KeyHandler errorScreen;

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
        // AppConfig.mainApp in their constructors.
        AppConfig.mainApp = this;
        display = Display.getDisplay(this);
        painter = new ByteCodec();
        AppConfig.lastQuery = getAppProperty("MIDlet-Name").replace('/', '_');

        String platform;
        // Some devices return null for this property, so "MM" stands in.
        if ((platform = System.getProperty("microedition.platform")) == null) { platform = "MM"; }
        AppConfig.searchText = platform;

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
                AppConfig.orientation = reader.readByte();
                AppConfig.alignment = reader.readByte();
                PageRenderer.pageIndex = reader.readByte();
                TextLayout.currentIndex = reader.readByte();
                SoftKeyBar.tableType = reader.readByte();
                AppConfig.textSize = reader.readByte();
                Timing.sleepTime = reader.readByte();
                VolumeBar.volume = reader.readByte();
                AppConfig.baseCount = reader.readInt();
                VolumePanel.lightOn = reader.readBoolean();
                VolumePanel.volume = reader.readByte();
                AppConfig.pageState = reader.readByte();
                AppConfig.dataVersion = reader.readByte();
                AppConfig.dataDir = reader.readUTF();
                TafsirFileSaver.rootPath = reader.readUTF();
                
                // Each array takes exactly its current length in ints from the record, so a length
                // change alters the layout.
                for (int position = 0; position < AppConfig.countsA.length; position++)
                {
                    AppConfig.countsA[position] = reader.readInt();
                }
                
                for (int position = 0; position < AppConfig.countsB.length; position++)
                {
                    AppConfig.countsB[position] = reader.readInt();
                }
                
                for (int position = 0; position < AppConfig.countsC.length; position++)
                {
                    AppConfig.countsC[position] = reader.readInt();
                }
                
                AppConfig.defaultStyle = reader.readUTF();
                AppConfig.defaultFallback = reader.readUTF();
                AppConfig.navCount = reader.readInt();
                ZoomControl.zoomLevel = reader.readByte();
                PageRenderer.tintColor = reader.readInt();
                PageRenderer.defaultTint = reader.readInt();
                TextLayout.tintColor = reader.readInt();
                TextLayout.replaceColor = reader.readInt();
                AppConfig.searchCount = reader.readInt();
                AppConfig.bookmarkCount = reader.readInt();
                AppConfig.historyCount = reader.readInt();
                AppConfig.noteCount = reader.readInt();
                AppConfig.favoriteCount = reader.readInt();
                AppConfig.clickCount = reader.readInt();
                AppConfig.viewCount = reader.readInt();
                AppConfig.saveCount = reader.readInt();
                AppConfig.lastAction = reader.readByte();
                reader.close();
            }
            catch (Exception ignored) { }
        }
        savedPrefs.closeStore();
        // The theme paths follow the saved dataVersion.
        AppConfig.reloadPaths();

        // Runs after the saved settings are applied, so it sees the loaded values rather than the
        // defaults.
        ByteCodec.init();

        // Two entries of 0xFFFFFF. Their count sets how many transition steps are built below.
        int[] colorArray = {16777215, 16777215};

        InfoLoader infoLoader = new InfoLoader();
        int count = colorArray.length;

        infoLoader.a();

        // The optional "/mth.set" resource holds two single-byte settings
        byte[] buffer = new byte[1];
        try
        {
            InputStream inputStream2;
            // If the resource is absent, stepMode and stepCount keep their current values.
            if ((inputStream2 = infoLoader.getClass().getResourceAsStream("/mth.set")) != null)
            {
                inputStream2.read(buffer, 0, buffer.length);
                AppConfig.stepMode = buffer[0];
                inputStream2.read(buffer, 0, buffer.length);
                AppConfig.stepCount = buffer[0];
                inputStream2.close();
            }
        } catch (Exception ignored) { }

        infoLoader.b();
        infoLoader.c();
        infoLoader.d();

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
        AppConfig.fullScreen = true;
        Canvas canvas = target;
        if (target instanceof MenuCanvas) { AppConfig.themeId = 1; ((MenuCanvas)canvas).drawMenu(); }
        else if (canvas instanceof MainCanvas) { AppConfig.themeId = 8; }
        else if (canvas instanceof DownloadScreen) { AppConfig.themeId = 2; }
        else if (canvas instanceof ListScreen) { AppConfig.themeId = 3; }
        else if (canvas instanceof SmsCanvas) { AppConfig.themeId = 9; }
        else if (canvas instanceof MainCanvas2) { AppConfig.themeId = 10; }
        else if (canvas instanceof ReaderCanvas6) { AppConfig.themeId = 11; }
        else AppConfig.themeId = 0;
        display.setCurrent(target);
    }

    public final void setForm(Form form)
    {
        AppConfig.fullScreen = true;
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
