/*
 * Keeps the state of the overlay screens in one shared manager, created lazily by getInstance: the
 * current screen state and screen id, the display size, and one-way flags for first run, reward,
 * offer, offline and ad display. The show methods record payment parameters, refresh the size and
 * ask the UpdateScreen text panel to move to a state and screen. The paint and input handlers
 * branch on screenState and then screenId, hand drawing and focus to the renderer, and turn key
 * codes into further transitions. Package code reads and writes the private fields through the
 * static helpers; renderer, session, catalog and settingsStore must be set through them before the
 * methods that dereference them run.
 */
package app.game.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.BillingManager;
import unnamed.RecordStoreHelper;
import unnamed.Tariff;
import unnamed.Product;
import unnamed.Crypto;

public final class GameManager {
    /**
     * Maps numeric ids, stored as decimal strings, to two-letter language codes, so lookups must
     * use a String key: String.valueOf(13) finds "ru", while an Integer key finds nothing.
     */
    static final Hashtable languageCodes = new Hashtable();

    static {
        languageCodes.put( String.valueOf( 1), "en");
        languageCodes.put( String.valueOf( 2), "de");
        languageCodes.put( String.valueOf( 3), "it");
        languageCodes.put( String.valueOf( 4), "es");
        languageCodes.put( String.valueOf( 5), "ar");
        languageCodes.put( String.valueOf( 6), "fr");
        languageCodes.put( String.valueOf( 7), "nl");
        languageCodes.put( String.valueOf( 8), "pt");
        languageCodes.put( String.valueOf( 9), "vi");
        languageCodes.put( String.valueOf( 10), "id");
        languageCodes.put( String.valueOf( 11), "ms");
        languageCodes.put( String.valueOf( 12), "th");
        languageCodes.put( String.valueOf( 13), "ru");
        languageCodes.put( String.valueOf( 14), "pl");
        languageCodes.put( String.valueOf( 15), "tr");
    }

    /**
     * First-level switch for paint and all input handlers: 2, 3 and 4 go to the renderer and 10
     * draws the loading animation; any other value draws only the white background and ignores
     * input.
     */
    private int screenState;
    /**
     * Second-level selector within screenState; it picks the key handling and decides whether
     * state 2 paints through the renderer.
     */
    private int screenId;
    /**
     * lastX, lastY and the drag start fields below are only stored and returned through the static
     * helpers; nothing in this class reads them.
     */
    private int lastX;
    private int lastY;
    private int dragStartX;
    private int dragStartY;
    private MIDlet midlet;
    private int channel;
    /**
     * Receives onError from both payment dialog methods, so it must be set before either is
     * called.
     */
    private LoadListener listener;
    /**
     * ProgressListener observers in the order they were added; addElement does not reject
     * duplicates.
     */
    private Vector listeners;
    private static GameManager instance;
    private UpdateScreen textPanel;
    private Renderer renderer;
    private int width;
    private int height;
    /**
     * Once true, updateSize stops overwriting width and height from the current Displayable.
     */
    private boolean sizeKnown;
    /**
     * True until clearFirstRun; while true, showAdvertisement picks screen 29, and with gotReward
     * set and no ad shown some confirm keys leave for state 1, screen 20.
     */
    private boolean firstRun = true;
    /**
     * The value 101 makes the confirm code on screen 33 open the email and password form.
     */
    private int pendingCode;
    private Displayable previous;
    private BillingManager catalog;
    private FeedManager session;
    /**
     * Start angles, in degrees, of the three arc pairs of the loading animation; each paint in
     * state 10 advances them.
     */
    private int angleA = 0;
    private int angleB = 50;
    private int angleC = 80;
    /**
     * Replaced by a new table on each payment dialog: HS and RK for a score, VG and VQ for a
     * virtual good.
     */
    private Hashtable paymentParams;
    private Form dialogForm;
    private RecordStoreHelper settingsStore;
    private StoreItem selectedItem;
    private boolean offerAvailable;
    private boolean gotReward;
    private boolean adShown;
    private boolean painted;
    /**
     * Starts true; both payment dialogs throw IllegalStateException until unblockAd clears it.
     * Only this flag is checked here, not any elapsed time.
     */
    private boolean adBlocked = true;
    /**
     * Set by showAdvertisement when the ad starts and exposed to package code through
     * getAdStartTime.
     */
    private long adStartTime;
    private boolean offline;

    /**
     * Width and height start at 0 and updateSize then fills them from the current Displayable; the
     * text panel is built last because it receives this manager.
     */
    private GameManager(MIDlet midlet, int channel){
        this.sizeKnown = false;
        this.midlet = midlet;
        this.channel = channel;
        this.listeners = new Vector();
        this.width = 0;
        this.height = 0;
        updateSize();
        textPanel = new UpdateScreen( this);
    }

    /**
     * Called before each screen change so layout uses the current Displayable size, unless setSize
     * has pinned the size.
     */
    private void updateSize() {
        if( !sizeKnown){
            Display display = Display.getDisplay( midlet);
            Displayable displayable = display.getCurrent();
            this.width = displayable.getWidth();
            this.height = displayable.getHeight();
        }
    }

    /**
     * Fixes the size for good, since updateSize becomes a no-op once sizeKnown is true.
     */
    public final void setSize( int width, int height) {
        this.width = width;
        this.height = height;
        sizeKnown = true;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    /**
     * Returns the index of the largest threshold not above w, scanning from the top: w=250 skips
     * 480 and 300 and returns 1 for 200; w=600 gives 3; w=100 falls through to 0, the same bucket
     * as 160 to 199.
     */
    static int sizeBucket( int w){
        int[] thresholds = {160,200,300,480};
        for( int i = thresholds.length - 1; i >= 0; i--){
            if( w >= thresholds[i]){
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the panel's own array rather than a copy, so reloads made by setChannel are visible
     * through it.
     */
    final String[] getTexts() {
        return textPanel.strings;
    }

    /**
     * Only the first call uses mid and channel; later calls return the existing manager unchanged,
     * so a new channel must go through setChannel.
     */
    public static GameManager getInstance(MIDlet mid, int channel) {
        if (instance == null) {
            instance = new GameManager( mid, channel);
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh manager, with all flags back at their defaults.
     */
    public static void resetInstance() {
        instance = null;
    }

    public final void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public final void addObserver(ProgressListener listener) {
        this.listeners.addElement( listener);
    }

    public final void setChannel(int channel) {
        this.channel = channel;
        // Strings are reloaded right after the change so the panel's texts follow the new channel.
        textPanel.loadStrings();
    }

    public final String getNickName() {
        return UpdateScreen.getNickName( textPanel);
    }

    /**
     * Null or blank input is ignored. Otherwise the text is trimmed, each newline becomes a space
     * and the result is cut to 15 characters: "  ab\ncd  " becomes "ab cd". The settings are then
     * written encrypted to record 0 and the panel state saved.
     */
    public final void submitText( String text) {
        if( text != null && text.trim().length() > 0){
            text = text.trim();
            int pos = text.indexOf( "\n");
            StringBuffer sb = new StringBuffer( text);
            // Positions come from the trimmed text, which matches the buffer character for
            // character because replacing a newline keeps the length.
            while( pos >= 0){
                sb.setCharAt( pos, ' ');
                pos = text.indexOf( "\n", pos + 1);
            }
            // Checking text instead of sb is equivalent here, because the replacements never
            // change the length.
            if( text.length() > 15){
                sb.setLength( 15);
            }
            text = sb.toString();
            UpdateScreen.setNickName( textPanel, text);
            try {
                settingsStore.writeRecord( Crypto.encrypt( UpdateScreen.buildSettings( textPanel).getBytes( "UTF-8"), Crypto.getKey()), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            UpdateScreen.saveState( textPanel);
        }
    }

    /**
     * Returns null when there is no catalog or network. Otherwise each carrier product whose URL
     * has a network tariff becomes a StoreItem with its label, the tariff price, the carrier
     * currency and its priority as text; products without a tariff are skipped, so the array can
     * be empty. The result is sorted with RankComparator.
     */
    public final StoreItem[] getItems() {
        if( catalog != null && catalog.getNetwork() != null){
            Enumeration products = catalog.getCarrier().getProducts();
            Vector packs = new Vector();
            while( products.hasMoreElements()){
                Product item = (Product) products.nextElement();
                Tariff tariff;
                if( ( tariff = catalog.getNetwork().findTariff( item.getUrl())) != null){
                    packs.addElement( new StoreItem( item.getLabel(), tariff.getPrice(), catalog.getCarrier().getCurrency(), String.valueOf( item.getPriority())));
                }
            }
            // The Vector is copied into an array because the sort works on an array.
            StoreItem[] result = new StoreItem[packs.size()];
            for( int i = 0; i < result.length; i++){
                result[i] = (StoreItem) packs.elementAt( i);
            }
            Crypto.sort( result, new RankComparator());
            return result;
        } else {
            return null;
        }
    }

    public final RankingEntry[] getRankings() {
        // Delegates to the session, which must have been set through setSession.
        return session.takeRankings();
    }

    /**
     * Throws while the ad block is still on. Stores the score with rank 0, clears selectedItem so
     * later steps see no virtual good, opens state 3, screen 25 and then notifies the listener.
     */
    public final void showScorePaymentDialog2( int score) {
        if( adBlocked){
            throw new IllegalStateException( "Method showScorePaymentDialog() is blocked, because Advertisement screen was shown for less than 3000 ms");
        }
        updateSize();
        paymentParams = new Hashtable();
        paymentParams.put( "HS", String.valueOf( score));
        paymentParams.put( "RK", String.valueOf( 0));
        selectedItem = null;
        textPanel.goToState( 3, 25, true);
        listener.onError();
    }

    /**
     * Same flow as the score dialog, but selectedItem is set only after goToState and onError
     * return, so code run inside those calls still sees the earlier selection.
     */
    public final void showVirtualGoodPaymentDialog2( StoreItem item) {
        if( adBlocked){
            throw new IllegalStateException( "Method showVirtualGoodPaymentDialog() is blocked, because Advertisement screen was shown for less than 3000 ms");
        }
        updateSize();
        paymentParams = new Hashtable();
        paymentParams.put( "VG", item.getName());
        paymentParams.put( "VQ", item.getQuantity());
        textPanel.goToState( 3, 25, true);
        listener.onError();
        selectedItem = item;
    }
    /**
     * Screen 21 is shown when offline, screen 32 otherwise, both in state 4.
     */
    public final void showResultScreen() {
        updateSize();
        if( offline){
            textPanel.goToState( 4, 21, true);
        } else {
            textPanel.goToState( 4, 32, true);
        }
    }

    /**
     * Records the start time and clears painted so paint can report the first draw; adShown stays
     * false only on the first run. The screen is chosen in priority order: first run 29, then
     * offer 23, then offline 21, otherwise 32.
     */
    public final void showAdvertisement() {
        adStartTime = System.currentTimeMillis();
        painted = false;
        if( firstRun){
            adShown = false;
        } else {
            adShown = true;
        }
        updateSize();
        if( firstRun){
            textPanel.goToState( 2, 29, true);
        } else if( offerAvailable){
            textPanel.goToState( 2, 23, true);
        } else if( offline){
            textPanel.goToState( 2, 21, true);
        } else {
            textPanel.goToState( 2, 32, true);
        }
    }

    /**
     * Builds a form with an email field, a password field and a preselected option, an OK command
     * and a cancel command whose label depends on whether the screen is 23. The text panel handles
     * the commands, and the displayable being replaced is kept so it can be restored.
     */
    private void showTextInputForm() {
        Display display = Display.getDisplay( midlet);
        Form form = new Form( "" );
        form.append( new TextField( textPanel.strings[82], "", 50, TextField.EMAILADDR));
        form.append( new TextField( textPanel.strings[26], "", 50, TextField.PASSWORD));
        ChoiceGroup grp = new ChoiceGroup( null, Choice.MULTIPLE);
        grp.append( textPanel.strings[84], null);
        grp.setSelectedIndex( 0, true);
        form.append( grp);
        form.addCommand( new Command( textPanel.strings[83] + "/" + textPanel.strings[15], Command.OK, 0));
        if( screenId == 23){
            form.addCommand( new Command( textPanel.strings[97], Command.CANCEL, 1));
        } else {
            form.addCommand( new Command( textPanel.strings[101], Command.CANCEL, 1));
        }
        form.setCommandListener( textPanel);
        dialogForm = form;
        // Captured before setCurrent, so it holds the screen the form replaces, not the form
        // itself.
        previous = display.getCurrent();
        display.setCurrent( form);
        // Keeps the current screenState and switches only the screen id, to 34.
        textPanel.goToState( screenState, 34, false);
}

    public final void sendFeedback() {
        // The counter is advanced first, so the value written to record 7 is the new one, stored
        // as decimal text.
        UpdateScreen.nextCounter( textPanel);
        settingsStore.writeString( String.valueOf( UpdateScreen.getCounter( textPanel)), 7);
    }

    /**
     * Clears the whole area in white using the singleton's size, then draws per state. State 2
     * marks painted for any screen id but calls the renderer only for the listed ids; states 3 and
     * 4 always call it.
     */
    public final void paint( Graphics g) {
        g.setColor( 0xFFFFFF);
        g.fillRect( 0, 0, instance.width, instance.height);
        switch( screenState){
            case 2:
                painted = true;
                switch( screenId){
                    case 35: case 36: case 37: case 38: case 40:
                    case 21: case 22: case 23: case 32: case 33:
                        renderer.paint( g);
                        break;
                }
                break;
            case 3:
            case 4:
                renderer.paint( g);
                break;
            case 10:
                // Loading animation: three counter-rotating arc pairs
                g.setColor( 0xFFFFFF);
                g.fillRect( 0, 0, width, height);
                // Each ring is centred by halving the spare space: with width 240, (240 - 100) >>
                // 1 = 70, so the 100 pixel ring spans 70 to 170.
                int x0 = ( width - 100) >> 1;
                int y0 = ( height - 100) >> 1;
                int x1 = ( width - 85) >> 1;
                int y1 = ( height - 85) >> 1;
                int x2 = ( width - 70) >> 1;
                int y2 = ( height - 70) >> 1;
                int x3 = ( width - 60) >> 1;
                int y3 = ( height - 60) >> 1;
                g.setColor( 0x025568);
                // Each ring is two 90 degree sectors drawn half a turn apart.
                g.fillArc( x0, y0, 100, 100, angleA, 90);
                g.fillArc( x0, y0, 100, 100, angleA + 180, 90);
                g.setColor( 0x02CBFD);
                g.fillArc( x1, y1, 85, 85, angleB, 90);
                g.fillArc( x1, y1, 85, 85, angleB + 180, 90);
                g.setColor( 0xFF910D);
                g.fillArc( x2, y2, 70, 70, angleC, 90);
                g.fillArc( x2, y2, 70, 70, angleC + 180, 90);
                g.setColor( 0xFFFFFF);
                // Drawn last, the 60 pixel white disc covers the middle of every sector and leaves
                // only the rings.
                g.fillArc( x3, y3, 60, 60, 0, 360);
                // Per frame A turns +1, B -1 and C +2 degrees, so the rings move at different
                // speeds and directions; the angles are never wrapped.
                angleA++;
                angleB--;
                angleC += 2;
                break;
            default:
        }
    }

    /**
     * Dispatches on screenState, then screenId, then the key code. Codes 64 to 67 move the
     * renderer focus where they are accepted; 69 and 70 trigger screen actions. Any other
     * combination is ignored.
     */
    public final void handleKey(int code) {
        switch (screenState) {
            case 2:
            case 4:
                switch (screenId) {
                    case 23:
                        switch (code) {
                            case 64:
                            case 65:
                            case 66:
                            case 67:
                                renderer.moveFocus( code);
                                return;
                            // The selected element's type decides the action: 1 opens the email
                            // form, 0 or 2 open its URL, and any other type does nothing.
                            case 69:
                                switch( renderer.getSelected().getType()){
                                    case 1:
                                        showTextInputForm();
                                        break;
                                    case 0:
                                    case 2:
                                        textPanel.openUrl( renderer.getSelected().getUrl());
                                        break;
                                }
                                return;
                            case 70:
                                // The renderer is reset before leaving for state 1, screen 20.
                                renderer.reset();
                                textPanel.goToState( 1, 20, false);
                                return;
                        }
                        return;
                    case 32:
                        switch (code) {
                            case 64:
                            case 65:
                            case 66:
                            case 67:
                                renderer.moveFocus( code);
                                return;
                            case 70:
                                // Moves to screen 21 while keeping the current state.
                                textPanel.goToState( screenState, 21, true);
                                return;
                        }
                        return;
                    case 22:
                        switch( code){
                            // Only codes 64 and 65 move focus on this screen; 66 and 67 are
                            // ignored.
                            case 64:
                            case 65:
                                renderer.moveFocus( code);
                                return;
                            case 69:
                                showTextInputForm();
                                return;
                            case 70:
                                // Screen 23 is offered only from state 2; otherwise the screen is
                                // 21 when offline, else 32.
                                if (offerAvailable && screenState == 2) {
                                    textPanel.goToState( 2, 23, true);
                                } else if (offline) {
                                    textPanel.goToState( screenState, 21, false);
                                } else {
                                    textPanel.goToState( screenState, 32, false);
                                }
                                return;
                        }
                        return;
                    case 33:
                        switch (code) {
                            case 64:
                            case 65:
                            case 66:
                            case 67:
                                renderer.moveFocus( code);
                                return;
                            case 69:
                                // A pending code of 101 takes precedence over the reward check
                                // below.
                                if( pendingCode == 101){
                                    showTextInputForm();
                                    return;
                                }
                                // On the first run, with a reward and no ad shown yet, the flow
                                // leaves for state 1, screen 20; otherwise it goes to screen 23.
                                if (firstRun && gotReward && !adShown) {
                                    textPanel.goToState( 1, 20, false);
                                    return;
                                }
                                textPanel.goToState( screenState, 23, true);
                                return;
                        }
                        return;
                    case 35:
                        switch( code){
                            case 69:
                                textPanel.goToState( screenState, 34, false);
                                return;
                        }
                        return;
                    case 36:
                    case 37:
                        switch (code) {
                            case 64:
                            case 65:
                            case 66:
                            case 67:
                                renderer.moveFocus( code);
                                return;
                            case 69:
                                // An updated panel goes to screen 38 before any reward check is
                                // made.
                                if( UpdateScreen.isUpdated(textPanel)){
                                    textPanel.goToState( screenState, 38, true);
                                    return;
                                }
                                if (gotReward && firstRun && !adShown) {
                                    textPanel.goToState( 1, 20, false);
                                    return;
                                }
                                textPanel.goToState( screenState, 23, true);
                                return;
                        }
                        return;
                    case 38:
                        switch( code){
                            case 69:
                                textPanel.goToState( screenState, 39, false);
                                return;
                            case 70:
                                // Unlike the screen 33 and 36/37 branches, this one also requires
                                // state 2 before leaving for state 1.
                                if (screenState == 2 && firstRun && gotReward && !adShown) {
                                    textPanel.goToState( 1, 20, false);
                                    return;
                                }
                                textPanel.goToState( screenState, 23, true);
                                return;
                        }
                        return;
                }
                return;
            case 3:
                switch (screenId) {
                    // Screens 27 and 28 react only to code 69, which returns to state 1, screen
                    // 20.
                    case 27:
                    case 28:
                        switch (code) {
                            case 69:
                                textPanel.goToState( 1, 20, false);
                                return;
                        }
                        return;
                    case 25:
                        switch (code) {
                            case 64:
                            case 65:
                            case 66:
                            case 67:
                                renderer.moveFocus( code);
                                return;
                            case 69:
                                // The confirm code moves on to screen 26 within state 3; code 70
                                // instead resets the renderer and leaves.
                                textPanel.goToState( 3, 26, false);
                                return;
                            case 70:
                                renderer.reset();
                                textPanel.goToState( 1, 20, false);
                                return;
                        }
                        return;
                }
                return;
            default:
        }
    }

    /**
     * The renderer first records the press, then keyAt turns the point into a key code that goes
     * through handleKey, so taps share the key logic. Only states 2 to 4 react.
     */
    public final void handlePointerPressed( int x, int y) {
        switch( screenState){
            case 2:
            case 3:
            case 4:
                renderer.pointerPressed( x, y);
                handleKey( renderer.keyAt( x, y));
                break;
        }
    }

    /**
     * Drags are only forwarded to the renderer and never change the screen.
     */
    public final void handlePointerDragged( int x, int y) {
        switch( screenState){
            case 2:
            case 3:
            case 4:
                renderer.pointerDragged( x, y);
                break;
        }
    }

    public final void handlePointerReleased( int x, int y) {
        switch( screenState){
            case 2:
            case 3:
            case 4:
                renderer.pointerReleased( x, y);
                break;
        }
    }

    /**
     * The static helpers read or write a private field of the given manager; setters return the
     * value they stored.
     */
    static int setScreenState( GameManager manager, int screenState) {
        manager.screenState = screenState;
        return screenState;
    }

    static int setScreenId( GameManager manager, int screenId) {
        manager.screenId = screenId;
        return screenId;
    }

    static BillingManager setCatalog( GameManager manager, BillingManager catalog) {
        manager.catalog = catalog;
        return catalog;
    }

    static FeedManager setSession( GameManager manager, FeedManager session) {
        manager.session = session;
        return session;
    }

    static RecordStoreHelper setSettingsStore( GameManager manager, RecordStoreHelper settingsStore) {
        manager.settingsStore = settingsStore;
        return settingsStore;
    }

    static RecordStoreHelper getSettingsStore( GameManager manager) {
        return manager.settingsStore;
    }

    /**
     * One-way flag: this class never sets gotReward back to false.
     */
    static boolean markRewarded( GameManager manager) {
        manager.gotReward = true;
        return true;
    }

    static boolean setOffline( GameManager manager, boolean offline) {
        manager.offline = offline;
        return offline;
    }

    static Renderer setRenderer( GameManager manager, Renderer renderer) {
        manager.renderer = renderer;
        return renderer;
    }

    static FeedManager getSession( GameManager manager) {
        return manager.session;
    }

    static int getChannel( GameManager manager) {
        return manager.channel;
    }

    static int setPendingCode( GameManager manager, int pendingCode) {
        manager.pendingCode = pendingCode;
        return pendingCode;
    }

    static BillingManager getCatalog( GameManager manager) {
        return manager.catalog;
    }

    static int getScreenState( GameManager manager) {
        return manager.screenState;
    }

    static int getScreenId( GameManager manager) {
        return manager.screenId;
    }

    static UpdateScreen getTextPanel( GameManager manager) {
        return manager.textPanel;
    }

    static Vector getListeners( GameManager manager) {
        return manager.listeners;
    }

    static Form getDialogForm( GameManager manager) {
        return manager.dialogForm;
    }

    static MIDlet getMidlet( GameManager manager) {
        return manager.midlet;
    }

    static Displayable getPrevious( GameManager manager) {
        return manager.previous;
    }

    static boolean hasReward( GameManager manager) {
        return manager.gotReward;
    }

    static boolean isOfferAvailable( GameManager manager) {
        return manager.offerAvailable;
    }

    static boolean isOffline( GameManager manager) {
        return manager.offline;
    }

    // Accepts only a restricted character set, exactly one '@' and a '.' after it
    static boolean isValidEmail( GameManager manager, String text) {
        // The caller must pass non-null text; empty text returns false because no '@' is found.
        boolean hasAt = false;
        boolean hasDotAfterAt = false;
        for( int i = 0; i < text.length(); i++){
            char ch = text.charAt( i);
            // Allowed characters: '-' to '9' (hyphen, dot, slash, digits), '^' to '~' (lower case
            // and _`{|}~), '?' to 'Z' (?, @, upper case), '*', '+', '#' to apostrophe, '=' and
            // '!'. Any other character rejects the whole text.
            if( ( ch < '-' || ch > '9') && ( ch < '^' || ch > '~')
                    && ( ch < '?' || ch > 'Z') && ( ch < '*' || ch > '+')
                    && ( ch < '#' || ch > '\'') && ch != '=' && ch != '!'){
                return false;
            }
            if( ch == '@'){
                if( hasAt){
                    return false;
                }
                hasAt = true;
            } else if( hasAt && ch == '.'){
                hasDotAfterAt = true;
            }
        }
        return hasAt & hasDotAfterAt;
    }

    static boolean isNotEmpty( GameManager manager, String text) {
        // Whitespace-only text counts as not empty.
        return text != null && text.length() != 0;
    }

    static int setDragStartX( GameManager manager, int dragStartX) {
        manager.dragStartX = dragStartX;
        return dragStartX;
    }

    static int setDragStartY( GameManager manager, int dragStartY) {
        manager.dragStartY = dragStartY;
        return dragStartY;
    }

    static int setLastX( GameManager manager, int lastX) {
        manager.lastX = lastX;
        return lastX;
    }

    static int setLastY( GameManager manager, int lastY) {
        manager.lastY = lastY;
        return lastY;
    }

    static int getLastX( GameManager manager) {
        return manager.lastX;
    }

    static int getDragStartY( GameManager manager) {
        return manager.dragStartY;
    }

    static int getDragStartX( GameManager manager) {
        return manager.dragStartX;
    }

    static int getLastY( GameManager manager) {
        return manager.lastY;
    }

    static Renderer getRenderer( GameManager manager) {
        return manager.renderer;
    }

    static LoadListener getListener( GameManager manager) {
        return manager.listener;
    }

    static boolean isFirstRun( GameManager manager) {
        return manager.firstRun;
    }

    /**
     * One-way: firstRun can be cleared but this class never sets it back to true.
     */
    static boolean clearFirstRun( GameManager manager) {
        manager.firstRun = false;
        return false;
    }

    static long getAdStartTime( GameManager manager) {
        return manager.adStartTime;
    }

    static boolean isPainted( GameManager manager) {
        return manager.painted;
    }

    /**
     * Returns the new value of adBlocked, which is always false; once cleared, the payment dialogs
     * no longer throw.
     */
    static boolean unblockAd( GameManager manager) {
        manager.adBlocked = false;
        return false;
    }

    static StoreItem getSelectedItem( GameManager manager) {
        return manager.selectedItem;
    }

    static Displayable setPrevious( GameManager manager, Displayable previous) {
        manager.previous = previous;
        return previous;
    }

    static Hashtable getPaymentParams( GameManager manager) {
        return manager.paymentParams;
    }

    static Form setDialogForm( GameManager manager, Form form) {
        manager.dialogForm = form;
        return form;
    }

    static int getPendingCode( GameManager manager) {
        return manager.pendingCode;
    }

    /**
     * One-way: once set, offerAvailable stays true and steers showAdvertisement and screen 22
     * toward screen 23.
     */
    static boolean markOfferAvailable( GameManager manager) {
        manager.offerAvailable = true;
        return true;
    }

    static boolean isAdShown( GameManager manager) {
        return manager.adShown;
    }
}
