package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import app.game.ui.GameManager;
import app.game.ui.LoadListener;
import app.game.ui.ProgressListener;
import app.game.ui.RankingEntry;
import app.game.ui.StoreItem;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Runnable for its own game loop and the GameManager listener interfaces, whose
 * callbacks onLoaded, onError and onProgress run when a remote screen finishes, fails or reports a
 * payment status.
 */
final class GameCanvas extends Canvas implements LoadListener, ProgressListener, Runnable {
  /**
   * Thirteen localized prompts filled by loadTexts in the order of its assignments, so index 0 is
   * the ENTER_NAME text and index 12 the SYNCHRO text.
   */
  private String[] labels = new String[13];
  public boolean active = true;
  /**
   * Set to 1 when a run first passes the saved best depth; the reset option on the continue screen
   * sets it to 0 and then to 1 again. It is public, so other classes may read it.
   */
  public static int recordFlag = 0;
  /**
   * Selects both the per-tick logic in run and the screen drawn by paint: 0 logo, 2 backdrop while
   * loading, 3 sound prompt, 4 main menu, 5 settings, 6 instructions, 7 play, 14 pause, 15 shop,
   * 16 rankings, 17 day start, 18 day summary, 19 continue choice, 20 tutorial, 21 coin packs, 22
   * name entry, 23 language list, 24 and 25 shop message popups.
   */
  public static int screenState = 0;
  /**
   * Horizontal offset of the scrolling tutorial hint; run lowers it by one per tick once
   * scrollDelay has counted down from 20, and drawTutorial resets both when one copy of the text
   * has scrolled past or when the hint fits.
   */
  private int scrollOffset = 0;
  private int scrollDelay = 20;
  private static boolean firstRun = true;
  /**
   * Prefix for every resource path; it is empty, so names such as "/l.png" resolve from the root
   * of the application's resources.
   */
  private String resPath = "";
  /**
   * Diver position in screen pixels; unlike objects and the harpoon it never includes cameraX.
   */
  private static int playerX = 0;
  private static int playerY = 0;
  /**
   * Diver collision size, replaced by half of one diver frame in loadDiverImages; updateGame
   * treats the diver and an object as touching when their centre distance is below half the sum of
   * their sizes.
   */
  private static int hitWidth = 0;
  private static int hitHeight = 0;
  /**
   * Horizontal camera offset added to world X when drawing; the steering code in run keeps it
   * within plus or minus worldW / 4, e.g. 120 px when worldW is 480.
   */
  private static int cameraX = 0;
  /**
   * Incremented each time play starts from the day screen, so gameOver shows day - 1; the reset
   * option sets it back to 1.
   */
  public static int day = 1;
  /**
   * Vertical offset of the instructions text, kept between -(menuMax - menuVisible) and 0 by run
   * and the pointer handlers.
   */
  private static int menuScroll;
  private static int popupWidth;
  /**
   * Height and top of the text box on the day-summary screen, both computed in gameOver.
   */
  private static int textBlockH;
  private static int textBlockY;
  /**
   * Upgrade-driven stats raised by buyItem and restored by the reset option: maxHealth and
   * maxOxygen start at 50, startAmmo is the harpoon count each run begins with, and spawnRate
   * shortens the pickup roll in run.
   */
  public static int maxHealth = 50;
  public static int maxOxygen = 50;
  public static int startAmmo = 0;
  public static int spawnRate = 0;
  /**
   * Current health and oxygen, initialised from the maxima when the class loads and refilled to
   * them by resetGame before every run.
   */
  private static int health = maxHealth;
  private static int oxygen = maxOxygen;
  /**
   * Oxygen timer: run counts timer up to timerLimit and on the following tick resets it and
   * removes 2 oxygen, so oxygen drops by 2 every 16 ticks.
   */
  private static int timerLimit = 15;
  private static int timer = 0;
  public static int coins = 0;
  /**
   * The shop grid is 4 columns by 5 rows; the image index formulas use row << 2, so they depend on
   * exactly 4 columns.
   */
  private static int shopCols = 4;
  private static int shopRows = 5;
  private static int ammo = 0;
  /**
   * Harpoon position in world coordinates, drawn at harpoonX + cameraX; -9999 in harpoonX means no
   * harpoon is in flight and the diver may fire.
   */
  private static int harpoonX = 0;
  private static int harpoonY = 0;
  /**
   * Pixel widths of the health and oxygen bars; healthBarW is recomputed on every HUD draw,
   * oxyBarW only when updateBar runs.
   */
  private static int healthBarW = 0;
  private static int oxyBarW = 0;
  /**
   * Depth that fills the whole depth meter; depth counts tenths of a metre, so 15000 reads as
   * 1500M.
   */
  private static int depthGoal = 15000;
  /**
   * Width of the swimmable area, wider than the screen so the camera can pan; set in the
   * constructor.
   */
  private static int worldW = 0;
  public static String playerName = "";
  /**
   * Depth of the current run and the best depth so far; the HUD and summary show them divided by
   * 10 with an M suffix.
   */
  public static int depth = 0;
  public static int bestDepth = 0;
  /**
   * True once the new-record popup has been shown in this run, or from the start when no best
   * depth exists yet, so the popup appears at most once per run.
   */
  private static boolean recordSet = false;
  /**
   * Tutorial blink state, toggled every 15 ticks by run; it switches the hint between key digits
   * and the touch hand.
   */
  private static boolean blinkOn = false;
  private static int blinkTimer = 0;
  /**
   * Tutorial progress flags; run and handleKey set indexes 0 to 5 in order as the player performs
   * each move, and drawTutorial shows the hint of the first unset one.
   */
  private static int[] unlockFlags;
  /**
   * Per-step tutorial hint text and its key suffix; drawTutorial appends hintKeys[step], or the
   * letter a while blinking, after the dash each hint ends with.
   */
  private static String[] tutorialHints;
  private static String[] hintKeys;
  /**
   * Particle color palettes picked at random: hitColors for damage and kills, pickupColors for
   * collected items.
   */
  private static int[] hitColors;
  private static int[] pickupColors;
  /**
   * Width of one HUD column, a quarter of the screen less 4 px, e.g. 59 on a 240 px screen.
   */
  private int colWidth;
  private static int fontHeight;
  private static int smallFontHeight;
  /**
   * Ten achievement flags shown in the shop's right-hand grid at index row * 2 + column: even
   * indexes 0, 2, 4, 6 and 8 are the ten-kill goals for creature kinds 0 to 4, index 1 the first
   * damage, 3 the twenty coin pickups, and 5, 7 and 9 the three depth goals.
   */
  public static boolean[] achievementDone;
  private Image logoImage;
  private Image starImage;
  private Image tickImage;
  private Image handImage;
  private int arrowHalfW;
  private int arrowHeight;
  private Sprite arrowSprite;
  private Image arrowImage;
  /**
   * Purchase flags, 1 when bought: row 0 speed tiers, 1 health, 2 oxygen, 3 harpoon and ammo, 4
   * pickup rate. buyItem applies each tier, and the drawing and firing code tests particular cells
   * such as shopLevels[3][0].
   */
  public static int[][] shopLevels;
  /**
   * Price of each shop cell; every row uses the same four tiers.
   */
  private static int[][] shopPrices;
  private static Image[] shopImages;
  private static Image[] achImages;
  private static Image shopIconImage;
  private static String[] shopItemTexts;
  private static Image popupImage;
  /**
   * Background bubble pool: x in world coordinates, y on screen, an upward speed of 3 to 8 px per
   * tick and a variant of 3 to 7 that picks the sprite frame.
   */
  private static int[] bubbleX;
  private static int[] bubbleY;
  private static int[] bubbleSpeed;
  private static int[] bubbleVariant;
  private static int bubbleCount = 20;
  private int textWrapW;
  /**
   * Shop cursor; columns 0 to 3 are buyable items and columns 4 and 5 the achievement column.
   */
  private static int shopSelCol = 0;
  private static int shopSelRow = 0;
  /**
   * Horizontal swim velocity; positive values move the diver or camera left and negative values
   * right, and it decays by 1 per tick when no direction is held.
   */
  private static int swimVel = 0;
  /**
   * Scroll speed per tick and the swim limits; the constructor doubles them on the high-speed
   * 480-wide profile and speed upgrades raise them further.
   */
  public static int scrollSpeed = 4;
  public static int maxSwim = 5;
  public static int swimAccel = 1;
  /**
   * Object pool of objMax parallel slots, free when objX is -9999. objHostile 1 marks a creature
   * or bomb with objKind 0 to 5, objHostile 0 a pickup with objKind 0 to 3; objX is in world
   * coordinates and objY in screen pixels.
   */
  private static int[] objX;
  private static int[] objY;
  private static int[] objW;
  private static int[] objH;
  private static int[] objVel;
  private static int[] objHostile;
  private static int[] objKind;
  private static int[] objVariant;
  private static int objMax = 15;
  /**
   * animFrame advances every fourth tick and wraps to 0 after reaching animFrames; each sprite
   * takes it modulo its own frame count.
   */
  private static int animFrame = 0;
  private static int animFrames = 0;
  private static int animTick = 0;
  /**
   * Shop layout in pixels, derived from the first item image in loadShop and reused by drawShop,
   * drawCoinPacks and the shop tap tests.
   */
  private int cellGap;
  private int cellW;
  private int cellH;
  private int itemGridW;
  private int itemGridH;
  private int achGridW;
  private int shopPanelW;
  private int shopPanelH;
  private int panelX;
  private int panelY;
  private int itemsX;
  private int itemsY;
  /**
   * Menu labels and selection indexes; the label bar shows one entry at a time and the left and
   * right keys cycle through them with wrap-around.
   */
  private static String[] menuTexts;
  private static int menuCount = 6;
  private static int menuSel = 0;
  private static String[] continueTexts;
  private static int continueCount = 3;
  private static int continueSel = 0;
  private static String[] pauseTexts;
  private static int pauseCount = 4;
  private static int pauseSel = 0;
  private static String[] settingsTexts;
  private static String[] settingsValues;
  private static int settingsCount = 4;
  private static int settingsSel = 0;
  private static Image fontImage;
  private static Image fontSmallImage;
  private static Image clockImage;
  private static Image shopSelectorImage;
  private static Image shopLockImage;
  private static Image meterImage;
  private static Image meterPointerImage;
  private static Image sipImage;
  private static Image sipFiredImage;
  /**
   * Ping-pong frame order 0 to 6 and back to 1 for the seven-frame zralok strips, so the animation
   * reverses instead of jumping back to frame 0.
   */
  private static int[] waveFrames;
  private static int waveCount;
  private static int zralokW;
  private static int zralokH;
  private static Image zralokImage;
  private static Sprite zralokSprite;
  private static Image zralokXImage;
  private static Sprite zralokXSprite;
  private static int meduzaCols;
  private static int meduzaW;
  private static int meduzaH;
  private static Image meduzaImage;
  private static Sprite meduzaSprite;
  private static Image meduzaXImage;
  private static Sprite meduzaXSprite;
  private static int rajaCols;
  private static int rajaW;
  private static int rajaH;
  private static Image rajaImage;
  private static Sprite rajaSprite;
  private static Image rajaXImage;
  private static Sprite rajaXSprite;
  private static int statusIconW;
  private static int statusIconH;
  private static Image statusIconsImage;
  private static Sprite statusIconsSprite;
  private static int zralok2W;
  private static int zralok2H;
  private static Image zralok2Image;
  private static Sprite zralok2Sprite;
  private static Image bubbleImage;
  private static Sprite bubbleSprite;
  private static Image zralok2XImage;
  private static Sprite zralok2XSprite;
  private static int octopusCols;
  private static int octopusW;
  private static int octopusH;
  private static Image octopusImage;
  private static Sprite octopusSprite;
  private static Image octopusXImage;
  private static Sprite octopusXSprite;
  private static int kosatkaCols;
  private static int kosatkaW;
  private static int kosatkaH;
  private static Image kosatkaImage;
  private static Sprite kosatkaSprite;
  private static Image kosatkaXImage;
  private static Sprite kosatkaXSprite;
  private static int bombCols;
  private static int bombW;
  private static int bombH;
  private static Image bombImage;
  private static Sprite bombSprite;
  private static int kosatka2W;
  private static int kosatka2H;
  private static Image kosatka2Image;
  private static Sprite kosatka2Sprite;
  private static Image kosatka2XImage;
  private static Sprite kosatka2XSprite;
  private static int liveCols;
  private static int liveW;
  private static int liveH;
  private static Image liveImage;
  private static Sprite liveSprite;
  private static int minceCols;
  private static int minceW;
  private static int minceH;
  private static Image minceImage;
  private static Sprite minceSprite;
  private static int menuArrowW;
  private static int menuArrowH;
  private static Image menuArrowImage;
  private static Sprite menuArrowSprite;
  /**
   * Diver frame order and matching vertical bob in pixels, both indexed by animFrame %
   * diverFrames; the overlays in drawDiver use the same offsets so they stay aligned with the
   * diver.
   */
  private static int[] diverSeq;
  private static int[] diverYOffset;
  private static int diverFrames;
  private static int diverW;
  private static int diverH;
  private static Image diverImage;
  private static Sprite diverSprite;
  private static Image bgImage;
  private static Image olekTopImage;
  private static Sprite olekTopSprite;
  private static Image oxyImage;
  private static Image bonusBombImage;
  private static Image glassesImage;
  private static Image olekGeteImage;
  private static Sprite olekGeteSprite;
  private static Image flippersImage;
  private static Sprite flippersSprite;
  /**
   * Two stacked copies of the skaly side strips; each scrolls up with the scene and jumps down by
   * twice its height once fully above the top, which gives an endless wall.
   */
  private static int skalyY;
  private static int skalyY2;
  private static int skalyW;
  private static int skalyH;
  private static Image skalyImage;
  private static Sprite skalySprite;
  /**
   * One-shot guards for the depth and coin achievements; they survive between runs and only the
   * reset option on the continue screen clears them.
   */
  private boolean reached5000 = false;
  private boolean reached10000 = false;
  private boolean reached15000 = false;
  private boolean collected20Coins = false;
  /**
   * Hits per object kind in the current run and coins picked up; resetGame clears kinds 0 to 4 and
   * the coin count.
   */
  private static int[] killCounts;
  private static int coinPickups;
  /**
   * Content of the achievement or record popup; popupTimer counts down from popupDuration (50
   * ticks) in run and the play screen draws the popup while it is positive.
   */
  private static String popupTitle;
  private static String popupSub;
  private static int popupTimer = 0;
  private static int popupDuration = 50;
  /**
   * Audio and vibration preferences, toggled through applySetting; musicOn also decides whether
   * showNotify and day start play music.
   */
  public static boolean musicOn = false;
  private static boolean vibrateOn = true;
  private static Image warningImage;
  /**
   * Glyph tables for the large font, built in the constructor from CharTables.widths1: frameX is
   * each glyph's x in the strip, frameW its width plus 2 px with the last glyph unpadded,
   * framePadX the running sum of frameW, and the Acc fields hold the running sums.
   */
  private static short[] frameX;
  private static byte[] frameW;
  private static short[] framePadX;
  private static int frameXAcc;
  private static int framePadXAcc;
  /**
   * The same glyph tables for the small font, built from CharTables.widths2.
   */
  private static short[] frameX2;
  private static byte[] frameW2;
  private static short[] framePadX2;
  private static int frameXAcc2;
  private static int framePadXAcc2;
  private TextBox textBox = new TextBox();
  private SavedState savedState = new SavedState();
  private StripFont font;
  public StripFont smallFont;
  private static Strings strings = new Strings();
  private static String instructionsText;
  private static Vector wrapLines;
  private static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static int margin = 5;
  /**
   * Network and store manager, created on the first tick spent in the main menu; the shop,
   * rankings, quit and day start call into it.
   */
  public static GameManager gameNet = null;
  /**
   * While true, paint and pointer input go to gameNet and keys are translated to its codes in
   * keyPressed.
   */
  private boolean remoteMode = false;
  private StoreItem[] shopItems = null;
  private RankingEntry[] rankings = null;
  /**
   * Which request the next onProgress call settles: 1 a score-submission payment, 2 a coin pack
   * purchase, -1 none.
   */
  private int pendingPay = -1;
  private static Vector titleLines;
  private static Vector popupLines;
  /**
   * Columns of the first ranking list, parallel by index, copied from the manager in startSync and
   * read by drawScores.
   */
  private String[] rankNums = null;
  private String[] rankNames = null;
  private String[] rankScores = null;
  private String topScoreTitle;
  private int langSel = 0;
  private int listScroll = 0;
  /**
   * Largest valid listScroll, the ranking count less the visible rows; it is zero or negative when
   * all rows fit, which keeps scrolling down disabled.
   */
  private int listMax = 0;
  /**
   * True when the shop was opened from the main menu, so leaving it returns there rather than to
   * the day screen.
   */
  private boolean shopFromMenu = false;
  /**
   * Set by the quit menu entry; onLoaded then shuts the game down.
   */
  private boolean quitting = false;
  private String[] langNames = new String[6];
  private int dialogSel = 0;
  public static Form scoreForm = null;
  /**
   * Set by onProgress when a score-submission payment completes, letting the day summary's right
   * key go straight to the rankings.
   */
  private static boolean paymentOk = false;
  /**
   * While true, paint shows only the background and a synchronising bar and run only moves
   * bubbles; onLoaded and onError clear it.
   */
  private static boolean syncing = false;
  private static Random random = new Random();
  /**
   * Wrapped text height and visible height for the instructions; menuScroll may go down to
   * -(menuMax - menuVisible).
   */
  private int menuMax;
  private int menuVisible;
  /**
   * True while the canvas is wider than tall; paint then draws the rotation warning and pauses
   * play through hideNotify.
   */
  private static boolean hidden = false;
  private Thread gameThread;
  private boolean leftHeld;
  private boolean rightHeld;
  private boolean upHeld;
  private boolean downHeld;
  /**
   * Time the last tick finished; run waits until 25 ms have passed before starting the next one.
   */
  private static long lastFrameMs;
  private int frameSleep = 10;
  /**
   * Tick counter for the timed logo and loading screens, each of which lasts stateDelay + 1 ticks.
   */
  private int stateTicks = 0;
  private int stateDelay = 50;
  /**
   * Game action of the last key, or 9999 for none; soft keys skip getGameAction and keep 9999.
   */
  private static int lastGameAction = 9999;
  /**
   * Held-input bit mask read by run: 2 up, 4 left, 32 right, 64 down; fire adds 256 and the soft
   * keys set 512 and 1024.
   */
  private static int keyState = 0;
  private static int lastKeyCode = 0;
  /**
   * Key codes treated as the left and right soft keys by every input path.
   */
  private static int softLeftCode = -6;
  private static int softRightCode = -7;
  /**
   * Instructions drag state: last pointer y, current scroll velocity, deceleration per tick and
   * whether the finger is lifted so that inertia may run.
   */
  private static int dragStartY = 0;
  private static int dragVel = 0;
  private static int friction = 2;
  private static boolean pointerUp = true;

  /**
   * Starts the game thread first, then sizes everything from the screen, loads the shared images
   * and fonts and restores saved progress. In screen state 0 the thread only counts ticks, so the
   * setup below runs while the logo screen is up.
   */
  public GameCanvas() {
    super.setFullScreenMode(true);
    this.gameThread = new Thread(this);
    this.gameThread.start();
    System.gc();

    try {
      String powProperty;
      // A missing POW property makes getAppProperty return null, and the resulting exception lands
      // in the empty catch.
      if (!(powProperty = Game.instance.getAppProperty("POW")).toUpperCase().equals("FALSE")) {
        powProperty.toUpperCase().equals("TRUE");
      }
    } catch (Exception e) {
    }

    // The -9999 sentinel makes the check below take the size from the canvas.
    Screen.width = -9999;
    Screen.height = -9999;
    // Fresh arrays for the achievement flags and the shop images loaded later: 20 item cells and
    // 10 achievement cells.
    achievementDone = new boolean[]{false, false, false, false, false, false, false, false, false, false};
    shopImages = new Image[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    achImages = new Image[]{null, null, null, null, null, null, null, null, null, null};
    // Particle palettes used by the kill, pickup, damage and explosion effects.
    hitColors = new int[]{16711680, 11665408, 15073382, 10551368};
    pickupColors = new int[]{26291, 12570622, 12575742, 8440062};
    if (Screen.width == -9999 || Screen.height == -9999) {
      Screen.width = super.getWidth();
      Screen.height = super.getHeight();
    }

    System.out.println("SET RESOLUTION OK " + Screen.width + "x" + Screen.height);
    // Screen margin used by every layout: 2 px on 176-wide screens, 0 on 128-wide ones, otherwise
    // the default 5.
    if (Screen.width == 176) {
      margin = 2;
    } else if (Screen.width == 128) {
      margin = 0;
    }

    // High-speed profile for 480-wide screens other than 480x320 and 480x360, doubling scroll
    // speed, swim speed and acceleration; buyItem, spawnCreature and the reset option repeat the
    // same screen test.
    if (Screen.width == 480 && Screen.height != 320 && Screen.height != 360) {
      scrollSpeed = 8;
      maxSwim = 10;
      swimAccel = 2;
    }

    // The diver starts centred horizontally and a fifth of the way down plus 10 px, e.g. (120, 74)
    // on a 240x320 screen.
    playerX = Screen.width >> 1;
    playerY = Screen.height / 5 + 10;
    hitWidth = 10;
    hitHeight = 20;

    try {
      // unlockFlags has seven slots while the tutorial uses indexes 0 to 5; hintKeys pairs with
      // tutorialHints by step.
      unlockFlags = new int[]{0, 0, 0, 0, 0, 0, 0};
      hintKeys = new String[]{"4", "6", "2", "5", "4,2", "6,2", ""};
      shopLevels = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
      shopPrices = new int[][]{{500, 850, 1500, 2500}, {500, 850, 1500, 2500}, {500, 850, 1500, 2500}, {500, 850, 1500, 2500}, {500, 850, 1500, 2500}};
      System.out.println("tu som 1");
      System.out.println("tu som 3");
      this.logoImage = Image.createImage(this.resPath + "/l.png");
      this.handImage = Image.createImage(this.resPath + "/ruka.png");
      System.out.println("1");
      clockImage = Image.createImage(this.resPath + "/clock.png");
      System.out.println("2");
      fontImage = Image.createImage(this.resPath + "/font.png");
      System.out.println("7");
      fontSmallImage = Image.createImage(this.resPath + "/font_s.png");
      System.out.println("8");
      this.arrowImage = Image.createImage(this.resPath + "/sipky.png");
      // Each sprite sheet here is loaded, cut into equal frames and its image field cleared before
      // gc; the Sprite keeps its own reference to paint from. The arrow sheet has two frames,
      // drawn at the top and the bottom of the instructions box.
      this.arrowSprite = new Sprite(this.arrowImage, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight());
      this.arrowHeight = this.arrowImage.getHeight();
      this.arrowHalfW = this.arrowImage.getWidth() >> 1;
      this.arrowImage = null;
      System.gc();
      System.out.println("14");
      bubbleImage = Image.createImage(this.resPath + "/part_bubl.png");
      // Six bubble frames; drawBubbles maps variants 3 to 7 onto frames 5 down to 1.
      bubbleSprite = new Sprite(bubbleImage, bubbleImage.getWidth() / 6, bubbleImage.getHeight());
      bubbleImage.getHeight();
      bubbleImage.getWidth();
      bubbleImage = null;
      System.gc();
      System.out.println("15");
      skalyImage = Image.createImage(this.resPath + "/skaly.png");
      // The skaly sheet holds six frames; drawBackground uses 0 and 1 on the left edge and 3 and 4
      // on the right. The second copy starts one height lower so the two copies tile the screen.
      skalyW = skalyImage.getWidth() / 6;
      skalyH = skalyImage.getHeight();
      skalyY = 0;
      skalyY2 = skalyH;
      skalySprite = new Sprite(skalyImage, skalyW, skalyH);
      skalyImage = null;
      System.gc();
      System.out.println("16");
      statusIconsImage = Image.createImage(this.resPath + "/status_icons.png");
      // Five status icons: drawHud shows frame 1 beside the coins, 0 beside the ammo, 2 and 3
      // before the health and oxygen bars and 4 in the depth column.
      statusIconW = statusIconsImage.getWidth() / 5;
      statusIconH = statusIconsImage.getHeight();
      statusIconsSprite = new Sprite(statusIconsImage, statusIconW, statusIconH);
      statusIconsImage = null;
      System.gc();
      System.out.println("16");
      // Seven-frame animated image for pickup kind 0.
      liveCols = 7;
      liveImage = Image.createImage(this.resPath + "/b_live.png");
      liveW = liveImage.getWidth() / liveCols;
      liveH = liveImage.getHeight();
      liveSprite = new Sprite(liveImage, liveW, liveH);
      liveImage = null;
      System.gc();
      System.out.println("20");
      // Three coin frames; a coin pickup's variant picks both its frame and its value, 0 worth
      // 100, 1 worth 25 and 2 worth 10.
      minceCols = 3;
      minceImage = Image.createImage(this.resPath + "/mince.png");
      minceW = minceImage.getWidth() / minceCols;
      minceH = minceImage.getHeight();
      minceSprite = new Sprite(minceImage, minceW, minceH);
      minceImage = null;
      System.gc();
      System.out.println("21");
      // Two arrow frames drawn at the left and right ends of the menu label bar.
      menuArrowImage = Image.createImage(this.resPath + "/menu_sipky.png");
      menuArrowW = menuArrowImage.getWidth() >> 1;
      menuArrowH = menuArrowImage.getHeight();
      menuArrowSprite = new Sprite(menuArrowImage, menuArrowW, menuArrowH);
      menuArrowImage = null;
      System.gc();
      System.out.println("22");
      // Animation frame counts; animFrames is their product, 12 * 5 * 4 * 7 = 1680.
      waveFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1};
      waveCount = 12;
      diverSeq = new int[]{0, 1, 2, 3, 4, 5, 6};
      diverYOffset = new int[]{0, 0, 3, 5, 8, 5, 3};
      diverFrames = 7;
      octopusCols = 5;
      meduzaCols = 9;
      rajaCols = 9;
      kosatkaCols = 4;
      bombCols = 4;
      animFrames = waveCount * octopusCols * kosatkaCols * diverFrames;
    } catch (Exception e) {
      System.out.println("Exception :" + e);
    }

    if (Screen.width == -9999 || Screen.height == -9999) {
      Screen.width = super.getWidth();
      Screen.height = super.getHeight();
    }

    // Picks per-width glyph widths unless the screen is 480x320 or 480x360; those sizes and any
    // width not listed keep the CharTables defaults.
    if (Screen.width != 480 || Screen.height != 360 && Screen.height != 320) {
      if (Screen.width == 480) {
        CharTables.widths1 = CharTables.widths1_480;
        CharTables.widths2 = CharTables.widths2_480;
      } else if (Screen.width == 360) {
        CharTables.widths1 = CharTables.widths1_360;
        CharTables.widths2 = CharTables.widths2_360;
      } else if (Screen.width == 176) {
        CharTables.widths1 = CharTables.widths1_176;
        CharTables.widths2 = CharTables.widths2_176;
      } else if (Screen.width == 128) {
        CharTables.widths1 = CharTables.widths1_128;
        CharTables.widths2 = CharTables.widths2_128;
      }
    }

    // Builds glyph offsets for the large font. For widths 5, 6, 4 the loop gives frameX 0, 5, 11,
    // frameW 7, 8, 4 with the last glyph unpadded, and framePadX 0, 7, 15.
    frameX = new short[CharTables.widths1.length];
    frameW = new byte[CharTables.widths1.length];
    framePadX = new short[CharTables.widths1.length];

    for(int i = 0; i < CharTables.widths1.length; ++i) {
      if (i != CharTables.widths1.length - 1) {
        frameW[i] = (byte)(CharTables.widths1[i] + 2);
      } else {
        frameW[i] = CharTables.widths1[i];
      }

      frameX[i] = (short)frameXAcc;
      framePadX[i] = (short)framePadXAcc;
      frameXAcc += CharTables.widths1[i];
      framePadXAcc += frameW[i];
    }

    if (Screen.width == 128) {
      this.font = new StripFont(fontImage, CharTables.chars1, frameX, CharTables.widths1, -1, false);
    } else {
      this.font = new StripFont(fontImage, CharTables.chars1, frameX, CharTables.widths1, 1, false);
    }

    // The same table build for the small font.
    frameX2 = new short[CharTables.widths2.length];
    frameW2 = new byte[CharTables.widths2.length];
    framePadX2 = new short[CharTables.widths2.length];

    for(int i = 0; i < CharTables.widths2.length; ++i) {
      if (i != CharTables.widths2.length - 1) {
        frameW2[i] = (byte)(CharTables.widths2[i] + 2);
      } else {
        frameW2[i] = CharTables.widths2[i];
      }

      frameX2[i] = (short)frameXAcc2;
      framePadX2[i] = (short)framePadXAcc2;
      frameXAcc2 += CharTables.widths2[i];
      framePadXAcc2 += frameW2[i];
    }

    if (Screen.width == 128) {
      this.smallFont = new StripFont(fontSmallImage, CharTables.chars2, frameX2, CharTables.widths2, -1, false);
    } else {
      this.smallFont = new StripFont(fontSmallImage, CharTables.chars2, frameX2, CharTables.widths2, 0, false);
    }

    // World width: 480 on 320-wide screens of height 240 or less, otherwise twice the screen
    // width, e.g. 480 on a 240 px screen.
    if (Screen.width == 320 && Screen.height <= 240) {
      worldW = 480;
    } else {
      worldW = Screen.width << 1;
    }

    // Font heights drive almost every layout below, so they need the fonts built above.
    fontHeight = this.font.getHeight();
    smallFontHeight = this.smallFont.getHeight();
    // Restores progress from saved slot B if it exists; the oxygen overlay follows the maxOxygen
    // tier that buyItem set, so 115, 145, 160 and 180 load oxy2, oxy3, oxy4 and oxy1, and any
    // other value leaves it null.
    if (SavedState.exists("B")) {
      this.savedState.load("B");
      if (maxOxygen == 115) {
        try {
          oxyImage = Image.createImage(this.resPath + "/oxy2.png");
        } catch (Exception e) {
        }
      } else if (maxOxygen == 145) {
        try {
          oxyImage = Image.createImage(this.resPath + "/oxy3.png");
        } catch (Exception e) {
        }
      } else if (maxOxygen == 160) {
        try {
          oxyImage = Image.createImage(this.resPath + "/oxy4.png");
        } catch (Exception e) {
        }
      } else if (maxOxygen == 180) {
        try {
          oxyImage = Image.createImage(this.resPath + "/oxy1.png");
        } catch (Exception e) {
        }
      }
    }

    // HUD column width, e.g. (240 - 4) >> 2 = 59.
    this.colWidth = Screen.width - 4 >> 2;
    // Order matters: the bubbles and objects need worldW and the screen size, and updateBar needs
    // statusIconW and the restored oxygen values.
    initBubbles();
    initObjects();
    this.updateBar();
    // The order of these names must match the langSel cases in selectLanguage and the six rows of
    // the language list.
    this.langNames[0] = "DEUTSCH";
    this.langNames[1] = "ENGLISH";
    this.langNames[2] = "ESPANOL";
    this.langNames[3] = "FRANCAIS";
    this.langNames[4] = "ITALIANO";
    this.langNames[5] = "PORTUGES";
  }

  /**
   * Rebuilds every localized label array after clearing the string cache; selectLanguage calls it
   * after each language change so menus, shop texts and hints switch together.
   */
  public final void loadTexts() {
    Strings.clearCache();
    instructionsText = strings.getString("INSTRUKCIE");
    // Thirty shop descriptions, six per shop row: the four item tiers and then that row's two
    // achievements, matching drawShop's index shopSelRow * 6 + shopSelCol. For example row 1,
    // column 4 gives index 10, the ZABI 10XKOSATKA goal, which is achievementDone[2].
    shopItemTexts = new String[]{"+25% " + strings.getString("RYCHLOST"), "+50% " + strings.getString("RYCHLOST"), "+75% " + strings.getString("RYCHLOST"), "+100% " + strings.getString("RYCHLOST"), strings.getString("ZABI") + " " + strings.getString("10XMEDUZA"), strings.getString("PRVA_KRV") + " " + strings.getString("PRVA_KRV2"), "+25% " + strings.getString("ZIVOT"), "+50% " + strings.getString("ZIVOT"), "+75% " + strings.getString("ZIVOT"), "+100% " + strings.getString("ZIVOT"), strings.getString("ZABI") + " " + strings.getString("10XKOSATKA"), strings.getString("POZBIERAJ") + " " + strings.getString("20MINCI"), "+25% " + strings.getString("KYSLIK"), "+50% " + strings.getString("KYSLIK"), "+75% " + strings.getString("KYSLIK"), "+100% " + strings.getString("KYSLIK"), strings.getString("ZABI") + " " + strings.getString("10XZRALOK"), strings.getString("DOSIAHNI") + " 500M", strings.getString("HARPUNA"), strings.getString("SIPY") + " +5", strings.getString("SIPY") + " +10", strings.getString("SIPY") + " +20", strings.getString("ZABI") + " " + strings.getString("10XRAJA"), strings.getString("DOSIAHNI") + " 1000M", "+25% " + strings.getString("STASTIE"), "+50% " + strings.getString("STASTIE"), "+75% " + strings.getString("STASTIE"), "+100% " + strings.getString("STASTIE"), strings.getString("ZABI") + " " + strings.getString("10XCHOBOTNICA"), strings.getString("DOSIAHNI") + " 1500M"};
    menuTexts = new String[]{strings.getString("HRAT"), strings.getString("OBCHOD"), strings.getString("OPTIONS"), strings.getString("INST"), strings.getString("TOP_SCORE"), strings.getString("QUIT")};
    continueTexts = new String[]{strings.getString("CONTINUE"), strings.getString("RESET"), strings.getString("BACK")};
    settingsTexts = new String[]{strings.getString("MUSIC"), strings.getString("VIBRATION"), strings.getString("LANGUAGE"), strings.getString("BACK")};
    // The value suffixes start as OFF for music and ON for vibration, matching the initial musicOn
    // and vibrateOn; applySetting rewrites them and the pause labels on each toggle.
    settingsValues = new String[]{" " + strings.getString("OFF"), " " + strings.getString("ON"), "", ""};
    pauseTexts = new String[]{strings.getString("CONTINUE"), strings.getString("MUSIC") + settingsValues[0], strings.getString("VIBRATION") + settingsValues[1], strings.getString("MAIN_MENU")};
    this.labels[0] = strings.getString("ENTER_NAME");
    this.labels[1] = strings.getString("ENTER_PASS");
    this.labels[2] = strings.getString("OK");
    this.labels[3] = strings.getString("CLEAR");
    this.labels[4] = strings.getString("SEND");
    this.labels[5] = strings.getString("PASS_FOR_USER");
    this.labels[6] = strings.getString("VERIFYING");
    this.labels[7] = strings.getString("CONNECT_ERR");
    this.labels[8] = strings.getString("WRONG_PASS");
    this.labels[9] = strings.getString("SENDING");
    this.labels[10] = strings.getString("BACK");
    this.labels[11] = strings.getString("SYNCH");
    this.labels[12] = strings.getString("SYNCHRO");
    // Each hint ends in a dash so drawTutorial can append the key digits or the blinking letter.
    tutorialHints = new String[]{strings.getString("DOLAVA") + "-", strings.getString("DOPRAVA") + "-", strings.getString("SPOMALIT") + "-", strings.getString("VYSTRELIT") + "-", strings.getString("SPOMALIT") + " " + strings.getString("DOLAVA") + "-", strings.getString("SPOMALIT") + " " + strings.getString("DOPRAVA") + "-", ""};
  }

  /**
   * Loads the bomb, meduza and kosatka sheets when a tutorial or day starts; each group has its
   * own try, so one failure leaves the others usable. The X sheets reuse the frame size of their
   * base sheet, and the second kosatka variant loads only on screens wider than 176 px, matching
   * the width test in spawnCreature and paint.
   */
  private void loadSprites() {
    try {
      bombImage = Image.createImage(this.resPath + "/bomb_anim.png");
      bombW = bombImage.getWidth() / bombCols;
      bombH = bombImage.getHeight();
      bombSprite = new Sprite(bombImage, bombW, bombH);
      bombImage = null;
      System.gc();
      System.out.println("37");
    } catch (Exception e) {
      System.out.println("LOAD BOMB : " + e);
    }

    try {
      meduzaImage = Image.createImage(this.resPath + "/meduza1x.png");
      meduzaW = meduzaImage.getWidth() / meduzaCols;
      meduzaH = meduzaImage.getHeight();
      meduzaSprite = new Sprite(meduzaImage, meduzaW, meduzaH);
      meduzaImage = null;
      System.gc();
      System.out.println("30");
      meduzaXImage = Image.createImage(this.resPath + "/meduza1.png");
      meduzaXSprite = new Sprite(meduzaXImage, meduzaW, meduzaH);
      meduzaXImage = null;
      System.gc();
      System.out.println("31");
    } catch (Exception e) {
      System.out.println("LOAD MEDUZA : " + e);
    }

    try {
      kosatkaImage = Image.createImage(this.resPath + "/kosatka1.png");
      kosatkaW = kosatkaImage.getWidth() / kosatkaCols;
      kosatkaH = kosatkaImage.getHeight();
      kosatkaSprite = new Sprite(kosatkaImage, kosatkaW, kosatkaH);
      kosatkaImage = null;
      System.gc();
      System.out.println("36");
      kosatkaXImage = Image.createImage(this.resPath + "/kosatka1_x.png");
      kosatkaXSprite = new Sprite(kosatkaXImage, kosatkaW, kosatkaH);
      kosatkaXImage = null;
      System.gc();
      System.out.println("38");
      if (Screen.width > 176) {
        kosatka2Image = Image.createImage(this.resPath + "/kosatka2.png");
        kosatka2W = kosatka2Image.getWidth() / kosatkaCols;
        kosatka2H = kosatka2Image.getHeight();
        kosatka2Sprite = new Sprite(kosatka2Image, kosatka2W, kosatka2H);
        kosatka2Image = null;
        System.gc();
        System.out.println("39");
        kosatka2XImage = Image.createImage(this.resPath + "/kosatka2_x.png");
        System.out.println("a");
        kosatka2XSprite = new Sprite(kosatka2XImage, kosatka2W, kosatka2XImage.getHeight());
        System.out.println("b");
        kosatka2XImage = null;
        System.out.println("c");
      }

      System.gc();
      System.out.println("40");
    } catch (Exception e) {
      System.out.println("LOAD WHALE : " + e);
    }

  }

  /**
   * Runs when the system hides the canvas and when paint detects landscape; during play it sends
   * the left soft key, which switches to the pause screen.
   */
  protected final void hideNotify() {
    Game.audio.stopAll();
    if (screenState == 7) {
      this.handleKey(softLeftCode);
    }

  }

  /**
   * Loads the diver, its upgrade overlays cut to the diver frame size, and the pickup, harpoon and
   * meter images needed in play. The hit box becomes half a frame, e.g. 20 by 30 for a 40 by 60
   * frame.
   */
  private void loadDiverImages() {
    try {
      diverImage = Image.createImage(this.resPath + "/diver.png");
      diverW = diverImage.getWidth() / diverFrames;
      diverH = diverImage.getHeight();
      hitWidth = diverW >> 1;
      hitHeight = diverH >> 1;
      diverSprite = new Sprite(diverImage, diverW, diverH);
      diverImage = null;
      System.gc();
      olekTopImage = Image.createImage(this.resPath + "/olek_top.png");
      olekTopSprite = new Sprite(olekTopImage, diverW, diverH);
      olekTopImage = null;
      System.gc();
      System.out.println("24");
      olekGeteImage = Image.createImage(this.resPath + "/olek_gete.png");
      olekGeteSprite = new Sprite(olekGeteImage, diverW, diverH);
      olekGeteImage = null;
      System.gc();
      System.out.println("25");
      flippersImage = Image.createImage(this.resPath + "/plutvy.png");
      flippersSprite = new Sprite(flippersImage, diverW, diverH);
      flippersImage = null;
      System.gc();
      System.out.println("26");
      glassesImage = Image.createImage(this.resPath + "/okuliare.png");
      sipFiredImage = Image.createImage(this.resPath + "/sip_vystreleny.png");
      meterImage = Image.createImage(this.resPath + "/meter.png");
      meterPointerImage = Image.createImage(this.resPath + "/meter_merac.png");
      sipImage = Image.createImage(this.resPath + "/sip.png");
      bonusBombImage = Image.createImage(this.resPath + "/bonus_bmb.png");
      // oxy2 is used for any maxOxygen other than 145, 160 or 180, including the base 50.
      oxyImage = Image.createImage(this.resPath + (maxOxygen == 145 ? "/oxy3.png" : maxOxygen == 160 ? "/oxy4.png" : maxOxygen == 180 ? "/oxy1.png" : "/oxy2.png"));
    } catch (Exception e) {
      System.out.println("LOAD DIVER : " + e);
    }
  }

  /**
   * Drops the shop images when leaving the shop; the index formulas match loadShop, row * 4 + col
   * for items and row * 2 + col for achievements.
   */
  private static void unloadShop() {
    shopIconImage = null;
    shopSelectorImage = null;
    shopLockImage = null;

    int row;
    int col;
    for(row = 0; row < shopRows; ++row) {
      for(col = 0; col < shopCols; ++col) {
        shopImages[(row << 2) + col] = null;
      }
    }

    for(row = 0; row < shopRows; ++row) {
      for(col = 0; col < 2; ++col) {
        achImages[(row << 1) + col] = null;
      }
    }

    System.gc();
  }

  /**
   * Drops every per-run image before the shop or menu loads its own; the bubble, skaly, status,
   * live, coin and arrow sprites from the constructor stay loaded because the shop and menus still
   * draw some of them.
   */
  private static void unloadLevel() {
    sipFiredImage = null;
    meterImage = null;
    meterPointerImage = null;
    sipImage = null;
    bonusBombImage = null;
    oxyImage = null;
    glassesImage = null;
    zralokSprite = null;
    zralokImage = null;
    zralokXSprite = null;
    zralokXImage = null;
    zralok2Sprite = null;
    zralok2Image = null;
    zralok2XSprite = null;
    zralok2XImage = null;
    rajaSprite = null;
    rajaImage = null;
    rajaXSprite = null;
    rajaXImage = null;
    octopusSprite = null;
    octopusImage = null;
    octopusXSprite = null;
    octopusXImage = null;
    diverSprite = null;
    diverImage = null;
    olekTopSprite = null;
    olekTopImage = null;
    olekGeteSprite = null;
    olekGeteImage = null;
    flippersSprite = null;
    flippersImage = null;
    meduzaSprite = null;
    meduzaImage = null;
    meduzaXSprite = null;
    meduzaXImage = null;
    bombSprite = null;
    bombImage = null;
    kosatkaSprite = null;
    kosatkaImage = null;
    kosatkaXSprite = null;
    kosatkaXImage = null;
    kosatka2Sprite = null;
    kosatka2Image = null;
    kosatka2XSprite = null;
    kosatka2XImage = null;
    System.gc();
  }

  /**
   * Resumes music when the canvas comes back: track 1 for play and pause, track 0 for the main
   * menu, settings, instructions and continue screens.
   */
  protected final void showNotify() {
    if (musicOn) {
      if (screenState == 7 || screenState == 14) {
        Game.audio.play(1, -1);
      } else if (screenState == 4 || screenState == 5 || screenState == 6 || screenState == 19) {
        Game.audio.play(0, -1);
      }
    }

  }

  /**
   * Vibrates for 100 ms when enabled; Throwable is caught so a device that cannot vibrate does not
   * stop the caller.
   */
  private static void vibrate() {
    if (vibrateOn) {
      try {
        Display.getDisplay(Game.instance).vibrate(100);
      } catch (Throwable e) {
      }
    }

  }

  /**
   * Random value carrying the sign of nextInt, since Java's % keeps the dividend's sign; bound 15
   * gives -14 to 14.
   */
  private static int randomSigned(int bound) {
    return random.nextInt() % bound;
  }

  /**
   * Random value from 0 to bound - 1; taking abs after % keeps the input to Math.abs smaller than
   * bound.
   */
  private static int randomInt(int bound) {
    return Math.abs(random.nextInt() % bound);
  }

  /**
   * Draws the play scene without creatures and overlays the hint for the first incomplete tutorial
   * step.
   */
  private void drawTutorial(Graphics g) {
    drawBackground(g);
    drawBubbles(g);
    drawDiver(g);
    drawHarpoon(g);
    int step = 0;

    // step becomes the first index whose flag is 0, or 5 when flags 0 to 4 are all set.
    for(int i = 0; i < 6; ++i) {
      step = i;
      if (unlockFlags[i] == 0) {
        break;
      }
    }

    // Until the last step is done the hint bar and a skip key are shown; afterwards only the play
    // key.
    if (unlockFlags[5] != 1) {
      fillBox(margin, Screen.height - (fontHeight << 1) - (margin << 1), Screen.width - (margin << 1), fontHeight, 2730978, g);
      String hint;
      // While blinking, the hand marks the touch zone for this step on the same thirds grid that
      // pointerPressed uses, and the key digits give way to the letter a.
      if (blinkOn) {
        hint = tutorialHints[step] + "a";
        int thirdW = Screen.width / 3;
        int thirdH = Screen.height / 3;
        g.setColor(16711680);
        if (step == 0) {
          g.drawImage(this.handImage, thirdW >> 1, thirdH << 1, 3);
        } else if (step == 1) {
          g.drawImage(this.handImage, Screen.width - (thirdW >> 1), thirdH << 1, 3);
        } else if (step == 2) {
          g.drawImage(this.handImage, Screen.width >> 1, thirdH >> 1, 3);
        } else if (step == 3) {
          g.drawImage(this.handImage, Screen.width >> 1, thirdH << 1, 3);
        } else if (step == 4) {
          g.drawImage(this.handImage, thirdW >> 1, thirdH >> 1, 3);
        } else if (step == 5) {
          g.drawImage(this.handImage, (thirdW << 1) + (thirdW >> 1), thirdH >> 1, 3);
        }
      } else {
        hint = tutorialHints[step] + hintKeys[step];
      }

      // Hints too wide for the bar scroll as a marquee: the text is drawn twice with three spaces
      // between, and the offset resets once one copy plus the gap has passed, so the loop looks
      // continuous.
      if (this.smallFont.stringWidth(tutorialHints[step] + hintKeys[step]) > Screen.width - (margin << 2)) {
        g.setClip(margin << 1, 0, Screen.width - (margin << 2), Screen.height);
        this.smallFont.drawString(g, (margin << 1) + this.scrollOffset, Screen.height - (fontHeight << 1) - (margin << 1) + (fontHeight - smallFontHeight >> 1), hint + "   " + hint);
        g.setClip(0, 0, Screen.width, Screen.height);
        if (Math.abs(this.scrollOffset) > this.smallFont.stringWidth(hint + "   ")) {
          this.scrollDelay = 20;
          this.scrollOffset = 0;
        }
      } else {
        this.scrollDelay = 20;
        this.scrollOffset = 0;
        this.smallFont.drawString(g, Screen.width - this.smallFont.stringWidth(hint) >> 1, Screen.height - (fontHeight << 1) - (margin << 1) + (fontHeight - smallFontHeight >> 1), hint);
      }

      this.drawSoftKey(strings.getString("PRESKOCIT"), 1, g);
    } else {
      this.drawSoftKey(strings.getString("HRAT"), 1, g);
    }

  }

  /**
   * Loads the shop images and derives the panel layout from the first item image. With 30 px
   * cells, a 2 px gap and margin 5: itemGridW = 128, achGridW = 64, shopPanelW = 128 + 64 + 1 + 10
   * = 203, centred at x = 18 on a 240 px screen.
   */
  private void loadShop() {
    try {
      this.starImage = Image.createImage(this.resPath + "/shop_star.png");
      this.tickImage = Image.createImage(this.resPath + "/shop_fajka.png");
      shopIconImage = Image.createImage(this.resPath + "/shop_ico.png");
      shopSelectorImage = Image.createImage(this.resPath + "/shop_selector.png");
      shopLockImage = Image.createImage(this.resPath + "/shop_unactive.png");
    } catch (Exception e) {
      System.out.println("Nastala chyba pri nacitani shop imgs " + e);
    }

    // Item images are named by row number then letter, e.g. /2c.png; achievement images by letter
    // then row, e.g. /b3.png.
    String[] suffixes = new String[]{"a", "b", "c", "d"};

    int row;
    int col;
    for(row = 0; row < shopRows; ++row) {
      for(col = 0; col < shopCols; ++col) {
        try {
          shopImages[(row << 2) + col] = Image.createImage(this.resPath + "/" + (row + 1) + suffixes[col] + ".png");
        } catch (Exception e) {
          System.out.println("Chyba pri nacitani obrazku shop->/" + (row + 1) + suffixes[col] + ".png");
        }
      }
    }

    for(row = 0; row < shopRows; ++row) {
      for(col = 0; col < 2; ++col) {
        try {
          achImages[(row << 1) + col] = Image.createImage(this.resPath + "/" + suffixes[col] + (row + 1) + ".png");
          System.out.println("ach img " + ((row << 1) + col));
        } catch (Exception e) {
          System.out.println("Chyba pri nacitani obrazku achiev->/" + suffixes[col] + (row + 1) + ".png");
        }
      }
    }

    this.cellGap = 2;
    // The whole layout takes its cell size from shopImages[0], so that image has to load.
    this.cellW = shopImages[0].getWidth();
    this.cellH = shopImages[0].getHeight();
    // The shift binds after the addition, so this is (cellW + cellGap) * 4.
    this.itemGridW = this.cellW + this.cellGap << 2;
    this.itemGridH = (this.cellW * 5) + (this.cellGap << 2);
    this.achGridW = this.cellW + this.cellGap << 1;
    this.shopPanelW = this.itemGridW + this.achGridW + 1 + (margin << 1);
    this.shopPanelH = (this.cellW * 6) + (this.cellGap * 5) + (margin << 1);
    this.panelX = Screen.width - this.shopPanelW >> 1;
    // On 128-wide screens the panel sits at the top; elsewhere it is centred in the space above
    // the description box and soft keys.
    if (Screen.width == 128) {
      this.panelY = 2;
    } else {
      this.panelY = Screen.height - (fontHeight << 1) - (margin * 3) - this.shopPanelH >> 1;
    }

    this.itemsX = this.panelX + margin;
    // Items start one cell below the panel top, leaving the first row for the shop icon and the
    // coin count.
    this.itemsY = this.panelY + margin + this.cellW + this.cellGap;
  }

  /**
   * Scatters bubbles across the world width and screen height. With worldW 480 on a 240 px screen,
   * x spans 0 to 469 minus 120, i.e. -120 to 349.
   */
  private static void initBubbles() {
    bubbleX = new int[bubbleCount];
    bubbleY = new int[bubbleCount];
    bubbleSpeed = new int[bubbleCount];
    bubbleVariant = new int[bubbleCount];

    for(int i = 0; i < bubbleCount; ++i) {
      bubbleX[i] = randomInt(worldW - 10) - (worldW - Screen.width >> 1);
      bubbleY[i] = randomInt(Screen.height);
      bubbleSpeed[i] = 3 + randomInt(6);
      bubbleVariant[i] = 3 + randomInt(5);
    }

  }

  /**
   * Allocates the object pool with every slot marked free by -9999, and clears the kill counts and
   * the harpoon.
   */
  private static void initObjects() {
    objX = new int[objMax];
    objY = new int[objMax];
    objW = new int[objMax];
    objH = new int[objMax];
    objVel = new int[objMax];
    objVariant = new int[objMax];
    objHostile = new int[objMax];
    objKind = new int[objMax];
    killCounts = new int[6];
    killCounts[0] = 0;
    killCounts[1] = 0;
    killCounts[2] = 0;
    killCounts[3] = 0;
    killCounts[4] = 0;
    killCounts[5] = 0;

    for(int i = 0; i < objMax; ++i) {
      objX[i] = -9999;
      objY[i] = -9999;
      objW[i] = -9999;
      objH[i] = -9999;
      objVel[i] = -9999;
      objVariant[i] = -9999;
      objHostile[i] = -9999;
      objKind[i] = -9999;
    }

    // resetGame replaces this ammo with startAmmo before each run.
    ammo = 50;
    harpoonX = -9999;
    harpoonY = -9999;
  }

  /**
   * Charges the selected cell's price and applies the tier at row and col; every caller passes the
   * current selection, so both name the same cell. Owned cells are ignored, and each higher tier
   * overwrites the values of the lower one rather than adding to them.
   */
  private void buyItem(int row, int col) {
    if (shopLevels[row][col] == 0) {
      coins -= shopPrices[shopSelRow][shopSelCol];
      shopLevels[row][col] = 1;
      // Speed row: columns 0 and 2 raise the scroll speed, columns 1 and 3 the swim top speed and
      // acceleration, with larger values on the high-speed 480-wide profile.
      if (row == 0) {
        if (Screen.width == 480 && Screen.height != 360 && Screen.height != 320) {
          switch(col) {
          case 0:
            scrollSpeed = 12;
            return;
          case 1:
            maxSwim = 12;
            swimAccel = 4;
            return;
          case 2:
            scrollSpeed = 16;
            return;
          case 3:
            maxSwim = 14;
            swimAccel = 6;
            return;
          default:
            return;
          }
        }

        switch(col) {
        case 0:
          scrollSpeed = 6;
          return;
        case 1:
          maxSwim = 6;
          swimAccel = 2;
          return;
        case 2:
          scrollSpeed = 8;
          return;
        case 3:
          maxSwim = 7;
          swimAccel = 3;
          return;
        default:
          return;
        }
      }

      // Health tiers replace the base 50; resetGame refills health to the new maximum at the next
      // run.
      if (row == 1) {
        switch(col) {
        case 0:
          maxHealth = 120;
          return;
        case 1:
          maxHealth = 140;
          return;
        case 2:
          maxHealth = 160;
          return;
        case 3:
          maxHealth = 200;
          return;
        default:
          return;
        }
      }

      // Oxygen tiers also swap the tank overlay to the matching image, the same mapping the
      // constructor and loadDiverImages use.
      if (row == 2) {
        switch(col) {
        case 0:
          try {
            oxyImage = Image.createImage(this.resPath + "/oxy2.png");
          } catch (Exception e) {
          }

          maxOxygen = 115;
          return;
        case 1:
          try {
            oxyImage = Image.createImage(this.resPath + "/oxy3.png");
          } catch (Exception e) {
          }

          maxOxygen = 145;
          return;
        case 2:
          try {
            oxyImage = Image.createImage(this.resPath + "/oxy4.png");
          } catch (Exception e) {
          }

          maxOxygen = 160;
          return;
        case 3:
          try {
            oxyImage = Image.createImage(this.resPath + "/oxy1.png");
          } catch (Exception e) {
          }

          maxOxygen = 180;
          return;
        default:
          return;
        }
      }

      // Row 3: column 0 also unlocks firing and harpoon pickups, which test shopLevels[3][0]; each
      // tier sets the ammo a run starts with.
      if (row == 3) {
        switch(col) {
        case 0:
          startAmmo = 1;
          return;
        case 1:
          startAmmo = 5;
          return;
        case 2:
          startAmmo = 10;
          return;
        case 3:
          startAmmo = 20;
          return;
        default:
          return;
        }
      }

      // Pickup rate: run spawns an item when randomInt(40 - spawnRate) is 0, so the top tier
      // raises the chance from 1 in 40 to 1 in 32 per tick.
      if (row == 4) {
        switch(col) {
        case 0:
          spawnRate = 2;
          return;
        case 1:
          spawnRate = 4;
          return;
        case 2:
          spawnRate = 6;
          return;
        case 3:
          spawnRate = 8;
          return;
        default:
          return;
        }
      }
    }

  }

  /**
   * Fills the first free slot with a hostile object placed below the bottom edge and returns; when
   * the pool is full nothing spawns.
   */
  private void spawnCreature() {
    for(int i = 0; i < objMax; ++i) {
      if (objX[i] == -9999) {
        objX[i] = randomSigned(Screen.width);
        objY[i] = Screen.height + (Screen.height >> 2);
        objHostile[i] = 1;
        // A roll of 5 keeps a bomb at any depth, a 1 in 6 chance; other rolls are replaced by the
        // depth band: kind 0 below 2500, 0 or 1 below 5000, 1 or 2 below 7500, 2 or 3 below 10000,
        // then 3 or 4.
        objKind[i] = randomInt(6);
        if (objKind[i] != 5) {
          if (depth < 2500) {
            objKind[i] = randomInt(1);
          } else if (depth < 5000) {
            objKind[i] = randomInt(2);
          } else if (depth < 7500) {
            objKind[i] = randomInt(2) + 1;
          } else if (depth < 10000) {
            objKind[i] = randomInt(2) + 2;
          } else {
            objKind[i] = randomInt(2) + 3;
          }
        }

        // Random direction and speed: 2 to 4 px per tick either way, or 4 to 9 on the high-speed
        // profile.
        objVariant[i] = randomInt(2);
        if (Screen.width == 480 && Screen.height != 360 && Screen.height != 320) {
          if (randomInt(2) == 0) {
            objVel[i] = 4 + randomInt(6);
          } else {
            objVel[i] = -4 - randomInt(6);
          }
        } else if (randomInt(2) == 0) {
          objVel[i] = 2 + randomInt(3);
        } else {
          objVel[i] = -2 - randomInt(3);
        }

        // The zralok, raja and octopus sheets load lazily on the first spawn that needs them;
        // paint releases some of them again once their depth band is passed.
        if (objKind[i] == 2 && zralokSprite == null) {
          try {
            zralokImage = Image.createImage(this.resPath + "/zralok1.png");
            zralokW = zralokImage.getWidth() / 7;
            zralokH = zralokImage.getHeight();
            zralokSprite = new Sprite(zralokImage, zralokW, zralokH);
            zralokImage = null;
            System.gc();
            System.out.println("17");
            zralokXImage = Image.createImage(this.resPath + "/zralok1_x.png");
            zralokXSprite = new Sprite(zralokXImage, zralokW, zralokH);
            zralokXImage = null;
            System.gc();
            System.out.println("27");
            if (Screen.width > 176) {
              zralok2Image = Image.createImage(this.resPath + "/zralok2.png");
              zralok2W = zralok2Image.getWidth() / 7;
              zralok2H = zralok2Image.getHeight();
              zralok2Sprite = new Sprite(zralok2Image, zralok2W, zralok2H);
              zralok2Image = null;
              System.gc();
              System.out.println("18");
              zralok2XImage = Image.createImage(this.resPath + "/zralok2_x.png");
              zralok2XSprite = new Sprite(zralok2XImage, zralok2W, zralok2H);
              zralok2XImage = null;
              System.gc();
              System.out.println("19");
            }
          } catch (Exception e) {
            System.out.println("LOAD SHARK : " + e);
          }
        } else if (objKind[i] == 3 && rajaSprite == null) {
          try {
            rajaImage = Image.createImage(this.resPath + "/raja1x.png");
            rajaW = rajaImage.getWidth() / rajaCols;
            rajaH = rajaImage.getHeight();
            rajaSprite = new Sprite(rajaImage, rajaW, rajaH);
            rajaImage = null;
            System.gc();
            System.out.println("32");
            rajaXImage = Image.createImage(this.resPath + "/raja1.png");
            rajaXSprite = new Sprite(rajaXImage, rajaW, rajaH);
            rajaXImage = null;
            System.gc();
            System.out.println("33");
          } catch (Exception e) {
            System.out.println("LOAD RAJA : " + e);
          }
        } else if (objKind[i] == 4 && octopusSprite == null) {
          try {
            octopusImage = Image.createImage(this.resPath + "/chobotnica1_x.png");
            octopusW = octopusImage.getWidth() / octopusCols;
            octopusH = octopusImage.getHeight();
            octopusSprite = new Sprite(octopusImage, octopusW, octopusH);
            octopusImage = null;
            System.gc();
            System.out.println("28");
            octopusXImage = Image.createImage(this.resPath + "/chobotnica1.png");
            octopusXSprite = new Sprite(octopusXImage, octopusW, octopusH);
            octopusXImage = null;
            System.gc();
            System.out.println("29");
          } catch (Exception e) {
            System.out.println("LOAD OCTOPUS : " + e);
          }
        }

        // Collision size follows the sprite that paint will draw, using the second variant only on
        // screens wider than 176 px where it is loaded.
        if (objKind[i] == 0) {
          objW[i] = meduzaW;
          objH[i] = meduzaH;
        } else if (objKind[i] == 1) {
          if (objVariant[i] != 0 && Screen.width > 176) {
            objW[i] = kosatka2W;
            objH[i] = kosatka2H;
          } else {
            objW[i] = kosatkaW;
            objH[i] = kosatkaH;
          }
        } else if (objKind[i] == 2) {
          if (objVariant[i] != 0 && Screen.width > 176) {
            objW[i] = zralok2W;
            objH[i] = zralok2H;
          } else {
            objW[i] = zralokW;
            objH[i] = zralokH;
          }
        } else if (objKind[i] == 3) {
          objW[i] = rajaW;
          objH[i] = rajaH;
        } else if (objKind[i] == 4) {
          objW[i] = octopusW;
          objH[i] = octopusH;
        } else if (objKind[i] == 5) {
          // Bombs do not drift sideways.
          objVel[i] = 0;
          objW[i] = bombW;
          objH[i] = bombH;
        }

        if (objX[i] >= 0) {
          objX[i] += (Screen.width >> 1) + (objW[i] >> 1) + cameraX;
        } else if (objX[i] < 0) {
          objX[i] -= (Screen.width >> 1) - (objW[i] >> 1) + cameraX;
        } else {
          resetObject(i);
        }

        return;
      }
    }

  }

  /**
   * Fills the first free slot with a pickup below the screen, placed anywhere across the world
   * width: kind 0 restores health, 1 oxygen, 2 adds a harpoon and 3 is a coin of random value. The
   * sizes read images that loadDiverImages loads.
   */
  private void spawnItem() {
    for(int i = 0; i < objMax; ++i) {
      if (objX[i] == -9999) {
        objX[i] = randomInt(worldW - 10 - diverW) - (worldW - Screen.width >> 1) + (diverW >> 1);
        objY[i] = Screen.height + (Screen.height >> 2);
        objHostile[i] = 0;
        objKind[i] = randomInt(4);
        objVel[i] = 0;
        objH[i] = 20;
        if (objKind[i] == 2) {
          objW[i] = sipImage.getWidth();
          objH[i] = sipImage.getHeight();
        } else if (objKind[i] == 0) {
          objW[i] = liveW;
          objH[i] = liveH;
        } else if (objKind[i] == 1) {
          objW[i] = bonusBombImage.getWidth();
          objH[i] = bonusBombImage.getHeight();
        } else if (objKind[i] == 3) {
          objW[i] = minceW;
          objH[i] = minceH;
          objVariant[i] = randomInt(3);
          System.out.println("MINCE :" + objVariant[i]);
        } else {
          objW[i] = 20;
        }

        // harpoon ammo is only offered once the harpoon has been bought
        if (objKind[i] != 2 || shopLevels[3][0] != 0) {
          return;
        }

        resetObject(i);
        return;
      }
    }

  }

  /**
   * The harpoon is stored in world space, so cameraX is added to draw it in the right place as the
   * camera pans.
   */
  private static void drawHarpoon(Graphics g) {
    if (harpoonX != -9999) {
      g.drawImage(sipFiredImage, harpoonX + cameraX, harpoonY, 3);
    }

  }

  /**
   * The harpoon sinks 10 px per tick and is cleared 20 px below the bottom edge, which lets the
   * diver fire again.
   */
  private static void moveHarpoon() {
    if (harpoonX != -9999) {
      harpoonY += 10;
      if (harpoonY > Screen.height + 20) {
        harpoonX = -9999;
        harpoonY = -9999;
      }
    }

  }

  /**
   * Draws the rankings copied by startSync: a title bar, the wrapped list title, then as many rows
   * as fit starting at listScroll, with markers when more rows lie above or below.
   */
  private void drawScores(Graphics g) {
    this.drawBackdrop(g);
    int boxW = Screen.width - (margin << 1);
    int boxH = Screen.height - fontHeight - (margin << 1) - margin;
    fillBox(margin, margin, boxW, boxH, 2730978, g);
    g.setColor(16711680);
    g.fillRect(margin, margin, boxW, fontHeight);
    String title = strings.getString("TOP_SCORE");
    int titleW = this.font.stringWidth(title);
    this.font.drawString(g, margin + (boxW - titleW) / 2, margin, title);
    int y = (margin << 1) + this.font.getHeight();
    int rankCount = 0;
    if (this.rankings != null) {
      rankCount = this.rankNums.length;
    }

    g.setColor(16777215);
    Font listFont = Game.listFont;
    g.setFont(listFont);
    int titleCount = 0;
    if (titleLines != null) {
      titleCount = titleLines.size();
    }

    if (titleCount > 0) {
      g.setColor(819646);
      g.fillRect(margin, y, boxW, listFont.getHeight());
      g.setColor(16777215);

      for(int i = 0; i < titleCount; ++i) {
        g.drawString((String)titleLines.elementAt(i), margin << 1, y, 0);
        y += listFont.getHeight();
      }

      y += 2;
    }

    // listMax is how far the list may scroll, e.g. 20 ranks with 8 visible rows gives 12.
    int listH = boxH - y;
    int rowH = listFont.getHeight() + 1;
    int visibleRows = listH / rowH;
    this.listMax = rankCount - visibleRows;
    boolean canScrollUp = this.listScroll > 0;
    boolean canScrollDown = this.listScroll < this.listMax;
    int textX = margin << 1;

    for(int i = 0; i < rankCount && i < visibleRows; ++i) {
      listFont.stringWidth(this.rankNames[i + this.listScroll]);
      // Each name is clipped to leave room for its right-aligned score plus a 5 px gap.
      int clipW = boxW - listFont.stringWidth(this.rankScores[i + this.listScroll]) - 5;
      // The row whose name equals the local nickname gets a highlight bar.
      if (playerName != null && playerName.compareTo(this.rankNames[i + this.listScroll]) == 0) {
        g.setColor(16744193);
        g.fillRect(margin + 2, y, boxW - 4, listFont.getHeight());
        g.setColor(16777215);
      }

      g.setClip(margin, 0, clipW, Screen.height);
      g.drawString(this.rankNums[i + this.listScroll] + ". " + this.rankNames[i + this.listScroll], textX, y, 0);
      g.setClip(0, 0, Screen.width, Screen.height);
      // Anchor 24 is TOP | RIGHT, aligning the score to the right margin.
      g.drawString(this.rankScores[i + this.listScroll], Screen.width - (margin << 1), y, 24);
      y += rowH;
    }

    int arrowX = Screen.width / 2;
    y += 4;
    // With both directions open, the up and down markers sit 10 px either side of the centre.
    if (canScrollUp && canScrollDown) {
      arrowX -= 10;
      g.fillTriangle(arrowX, y - 5, arrowX + 5, y, arrowX - 5, y);
      arrowX += 20;
      g.fillTriangle(arrowX, y, arrowX - 4, y - 4, arrowX + 4, y - 4);
    } else {
      if (canScrollUp) {
        g.fillTriangle(arrowX, y - 5, arrowX + 5, y, arrowX - 5, y);
      }

      if (canScrollDown) {
        g.fillTriangle(arrowX, y, arrowX - 4, y - 4, arrowX + 4, y - 4);
      }
    }

    this.drawSoftKey(strings.getString("BACK"), 0, g);
  }

  /**
   * Lists the store's coin packs centred vertically, each row with a price line and a name label
   * straddling its top edge; the row at dialogSel gets a framed highlight.
   */
  private void drawCoinPacks(Graphics g) {
    drawBackground(g);
    drawBubbles(g);
    Font listFont = Game.listFont;
    g.setFont(listFont);
    int count = this.shopItems.length;
    int rowH = smallFontHeight << 1;
    // Vertical centring, e.g. 3 packs of 24 px with margin 5 on a 320 px screen start at (320 - 72
    // - 10) / 2 = 119.
    int y = (Screen.height - count * rowH - (count - 1) * margin) / 2;
    int labelW = 0;
    int labelH = listFont.getHeight() + 4;

    // All labels share the width of the widest name plus description, padded by 4 px and
    // right-aligned 4 px from the edge.
    for(int i = 0; i < count; ++i) {
      int width = listFont.stringWidth(this.shopItems[i].getName() + this.shopItems[i].getDescription());
      if (labelW < width) {
        labelW = width;
      }
    }

    labelW += 4;
    int labelX = Screen.width - labelW - 4;

    for(int i = 0; i < count; ++i) {
      if (this.dialogSel == i) {
        fillBox(this.panelX, y, this.shopPanelW, rowH, 16777215, g);
        g.setColor(2730978);
        g.fillRect(this.panelX + 2, y + 2, this.shopPanelW - 4, rowH - 4);
      } else {
        fillBox(this.panelX, y, this.shopPanelW, smallFontHeight << 1, 2730978, g);
      }

      // The price arrives as a string and is parsed as an integer, the same value onProgress
      // credits after a purchase.
      int price = Integer.valueOf(this.shopItems[i].getPrice()).intValue();
      String priceText = "+ " + price + " <";
      this.smallFont.drawString(g, Screen.width - this.smallFont.stringWidth(priceText) >> 1, y + (smallFontHeight >> 1), priceText);
      fillBox(labelX, y - labelH / 2, labelW, labelH, 16711680, g);
      String label = this.shopItems[i].getName() + this.shopItems[i].getDescription();
      g.setColor(16777215);
      g.drawString(label, labelX + (labelW - listFont.stringWidth(label)) / 2, y - labelH / 2 + 1, 0);
      y += rowH + margin;
    }

    this.drawSoftKey(strings.getString("BACK"), 0, g);
    this.drawSoftKey(strings.getString("OK"), 1, g);
  }

  /**
   * Fills a wide outer band and the worldW play area centred on the screen and shifted by cameraX,
   * then draws the skaly strips at both play-area edges at the two scrolling heights. With worldW
   * 480 on a 240 px screen and cameraX 0 the play area spans x -120 to 360.
   */
  private static void drawBackground(Graphics g) {
    g.setColor(4333835);
    g.fillRect(-(worldW + Screen.width >> 1) + (Screen.width >> 1) + cameraX, 0, worldW + Screen.width, Screen.height);
    g.setColor(29877);
    g.fillRect(-(worldW >> 1) + (Screen.width >> 1) + cameraX, 0, worldW, Screen.height);
    skalySprite.setFrame(0);
    skalySprite.setPosition(-(worldW >> 1) + (Screen.width >> 1) + cameraX - (skalyW >> 1), skalyY);
    skalySprite.paint(g);
    skalySprite.setFrame(1);
    skalySprite.setPosition(-(worldW >> 1) + (Screen.width >> 1) + cameraX - (skalyW >> 1), skalyY2);
    skalySprite.paint(g);
    skalySprite.setFrame(3);
    skalySprite.setPosition((worldW + Screen.width >> 1) + cameraX - (skalyW >> 1), skalyY);
    skalySprite.paint(g);
    skalySprite.setFrame(4);
    skalySprite.setPosition((worldW + Screen.width >> 1) + cameraX - (skalyW >> 1), skalyY2);
    skalySprite.paint(g);
  }

  private static void drawBubbles(Graphics g) {
    g.setColor(16777215);

    for(int i = 0; i < bubbleCount; ++i) {
      // Frame 5 - (variant - 3) maps variants 3 to 7 onto frames 5 to 1.
      bubbleSprite.setFrame(5 - (bubbleVariant[i] - 3));
      bubbleSprite.setPosition(bubbleX[i] + cameraX, bubbleY[i]);
      bubbleSprite.paint(g);
    }

  }

  /**
   * Sets the oxygen bar width by scaling oxygen to the two-column span less the icon and 6 px;
   * e.g. column 59 and a 12 px icon give 100 px, so 25 of 50 oxygen is 50 px. Callers run it
   * whenever oxygen or maxOxygen changes.
   */
  private void updateBar() {
    System.out.println("width " + Screen.width);
    int column = Screen.width - 4 >> 2;
    oxyBarW = oxygen * ((column << 1) - statusIconW - 6) / maxOxygen;
    System.out.println("barW :" + oxyBarW);
  }

  /**
   * Ends the day: stops audio, saves slot B and lays out the summary text for state 18. A new
   * record is reported when depth equals bestDepth, which updateGame drags along as the run goes
   * deeper; the day shown is day - 1 because starting play increments day, so the first day reads
   * 1.
   */
  private void gameOver(String reason) {
    Game.audio.stopAll();
    this.savedState.save("B");
    screenState = 18;
    this.textBox.centered = true;
    this.textBox.reset();
    this.textBox.font = textFont;
    this.textWrapW = Screen.width - (margin << 2);
    String summary;
    if (depth == bestDepth) {
      summary = reason + " \n " + strings.getString("NOVY") + " " + strings.getString("REKORD") + " \n" + strings.getString("HLBKA") + " " + (depth / 10) + " \n " + strings.getString("DEN") + " " + (day - 1);
    } else {
      summary = reason + " \n " + strings.getString("HLBKA") + " " + (depth / 10) + " \n " + strings.getString("DEN") + " " + (day - 1);
    }

    wrapLines = this.textBox.wrap(summary, this.textWrapW);
    this.menuVisible = Screen.height - fontHeight - (margin << 2) - margin;
    // Scroll and box heights count two fewer lines than the wrap returned, times the small font
    // height; the box adds a margin above and below.
    this.menuMax = (wrapLines.size() - 2) * smallFontHeight;
    textBlockH = ((wrapLines.size() - 2) * smallFontHeight) + (margin << 1);
    // Centres the box in the space above the soft keys.
    textBlockY = Screen.height - fontHeight - (margin << 1) - textBlockH >> 1;
    screenState = 18;
  }

  /**
   * Draws the diver and each owned upgrade overlay with the same frame and bob, then the tank and
   * glassesImage at per-resolution vertical offsets; anchor 3 centres those two images on the
   * point.
   */
  private static void drawDiver(Graphics g) {
    diverSprite.setFrame(diverSeq[animFrame % diverFrames]);
    diverSprite.setPosition(playerX - (diverW >> 1), playerY - (diverH >> 1) - diverYOffset[animFrame % diverFrames]);
    diverSprite.paint(g);
    if (shopLevels[0][3] == 1) {
      olekTopSprite.setFrame(diverSeq[animFrame % diverFrames]);
      olekTopSprite.setPosition(playerX - (diverW >> 1), playerY - (diverH >> 1) - diverYOffset[animFrame % diverFrames]);
      olekTopSprite.paint(g);
    }

    if (shopLevels[0][2] == 1) {
      olekGeteSprite.setFrame(diverSeq[animFrame % diverFrames]);
      olekGeteSprite.setPosition(playerX - (diverW >> 1), playerY - (diverH >> 1) - diverYOffset[animFrame % diverFrames]);
      olekGeteSprite.paint(g);
    }

    if (shopLevels[0][1] == 1) {
      flippersSprite.setFrame(diverSeq[animFrame % diverFrames]);
      flippersSprite.setPosition(playerX - (diverW >> 1), playerY - (diverH >> 1) - diverYOffset[animFrame % diverFrames]);
      flippersSprite.paint(g);
    }

    if (shopLevels[2][0] == 1 && oxyImage != null) {
      int offsetY = 0;
      // 240- and 320-wide screens and 480x320 or 480x360 share offset 13; the other listed widths
      // use their own value and unlisted ones 0.
      if (Screen.width != 240 && Screen.width != 320 && (Screen.width != 480 || Screen.height != 360 && Screen.height != 320)) {
        if (Screen.width == 480) {
          offsetY = 20;
        } else if (Screen.width == 176) {
          offsetY = 9;
        } else if (Screen.width == 128) {
          offsetY = 6;
        } else if (Screen.width == 360) {
          offsetY = 15;
        }
      } else {
        offsetY = 13;
      }

      g.drawImage(oxyImage, playerX, playerY - diverYOffset[animFrame % diverFrames] + offsetY, 3);
    }

    if (shopLevels[0][0] == 1 && glassesImage != null) {
      int offsetY = 0;
      if (Screen.width != 240 && Screen.width != 320 && (Screen.width != 480 || Screen.height != 360 && Screen.height != 320)) {
        if (Screen.width == 480 && Screen.height != 360 && Screen.height != 320) {
          offsetY = 55;
        } else if (Screen.width == 176) {
          offsetY = 22;
        } else if (Screen.width == 128) {
          offsetY = 15;
        } else if (Screen.width == 360) {
          offsetY = 42;
        }
      } else {
        offsetY = 28;
      }

      g.drawImage(glassesImage, playerX + 1, playerY - diverYOffset[animFrame % diverFrames] + offsetY, 3);
    }

  }

  /**
   * Draws a 1 px shadow in color 0, offset down and right, then the box itself; every panel and
   * soft key uses it.
   */
  private static void fillBox(int x, int y, int width, int height, int color, Graphics g) {
    g.setColor(0);
    g.fillRect(x + 1, y + 1, width, height);
    g.setColor(color);
    g.fillRect(x, y, width, height);
  }

  /**
   * Draws the six language names as stacked boxes with the langSel row in a different color. BACK
   * is offered only when a language is already set, i.e. when the list was opened from settings.
   */
  private void drawLanguage(Graphics g) {
    this.drawBackdrop(g);
    Font menuFont = Game.menuFont;
    int count = this.langNames.length;
    int rowH = fontHeight;
    int y = (Screen.height - count * rowH - (count - 1) * margin) / 2;
    menuFont.getHeight();

    for(int i = 0; i < count; ++i) {
      int color = 16711680;
      if (this.langSel == i) {
        color = 10879490;
      }

      fillBox(margin * 3, y, Screen.width - 6 * margin, fontHeight, color, g);
      String name = this.langNames[i];
      this.font.drawString(g, Screen.width - this.font.stringWidth(name) >> 1, y, name);
      y += rowH + margin;
    }

    if (Strings.languagePath.length() > 0) {
      this.drawSoftKey(strings.getString("BACK"), 0, g);
    }

    this.drawSoftKey("OK", 1, g);
  }

  /**
   * Draws the shop panel: the item grid with lock, tick and selector overlays, the achievement
   * column, the description box for the selection and, in states 24 and 25, a message popup over
   * it.
   */
  private void drawShop(Graphics g) {
    drawBackground(g);
    drawBubbles(g);
    fillBox(this.panelX, this.panelY, this.shopPanelW, this.shopPanelH, 2730978, g);
    g.drawImage(shopIconImage, this.panelX + margin + (this.cellW >> 1), this.panelY + margin + (this.cellH >> 1), 3);
    String coinText = "> " + coins;
    this.smallFont.drawString(g, this.itemsX + this.itemGridW - this.smallFont.stringWidth(coinText) - (smallFontHeight >> 1), this.itemsY - smallFontHeight - (smallFontHeight >> 1), coinText);

    for(int row = 0; row < shopRows; ++row) {
      for(int col = 0; col < shopCols; ++col) {
        g.drawImage(shopImages[(row << 2) + col], col * (shopImages[0].getWidth() + 2) + this.itemsX, row * (shopImages[0].getHeight() + 2) + this.itemsY, 0);
        // A cell is locked while unbought and either unaffordable or, past the first tier, missing
        // its previous tier; handleKey enforces the same rules when buying.
        if (shopLevels[row][col] == 0 && (coins < shopPrices[row][col] && col == 0 || col > 0 && (coins < shopPrices[row][col] || shopLevels[row][col - 1] == 0))) {
          g.drawImage(shopLockImage, col * (shopImages[0].getWidth() + 2) + this.itemsX, row * (shopImages[0].getHeight() + 2) + this.itemsY, 0);
        }

        if (shopLevels[row][col] == 1) {
          g.drawImage(this.tickImage, col * (shopImages[0].getWidth() + 2) + this.itemsX, row * (shopImages[0].getHeight() + 2) + this.itemsY, 0);
        }

        if (shopSelCol == col && shopSelRow == row) {
          g.drawImage(shopSelectorImage, col * (shopImages[0].getWidth() + 2) + this.itemsX, row * (shopImages[0].getHeight() + 2) + this.itemsY, 0);
        }
      }
    }

    for(int row = 0; row < shopRows; ++row) {
      for(int col = 0; col < 2; ++col) {
        g.drawImage(achImages[(row << 1) + col], this.itemGridW + 3 + col * (achImages[0].getWidth() + 2) + this.itemsX, row * (achImages[0].getHeight() + 2) + this.itemsY, 0);
        if (!achievementDone[(row << 1) + col]) {
          g.drawImage(shopLockImage, this.itemGridW + 3 + col * (achImages[0].getWidth() + 2) + this.itemsX, row * (achImages[0].getHeight() + 2) + this.itemsY, 0);
        }

        if (achievementDone[(row << 1) + col]) {
          g.drawImage(this.tickImage, this.itemGridW + 3 + col * (achImages[0].getWidth() + 2) + this.itemsX, row * (achImages[0].getHeight() + 2) + this.itemsY, 0);
        }

        // Achievement cells are selected as cursor columns 4 and 5.
        if (shopSelCol == col + shopCols && shopSelRow == row) {
          g.drawImage(shopSelectorImage, this.itemGridW + 3 + col * (achImages[0].getWidth() + 2) + this.itemsX, row * (achImages[0].getHeight() + 2) + this.itemsY, 0);
        }
      }
    }

    g.setColor(0);
    g.drawLine(this.itemsX + this.itemGridW, this.panelY + margin, this.itemsX + this.itemGridW, this.itemsY + this.itemGridH);
    // Anchor 6 is VCENTER | LEFT.
    g.drawImage(this.starImage, this.itemGridW + 3 + this.itemsX + margin, this.panelY + margin + (this.cellH >> 1), 6);
    fillBox(this.panelX, this.panelY + this.shopPanelH + margin, this.shopPanelW, smallFontHeight << 1, 2730978, g);
    String description;
    // Item cells show their price; achievement cells show only their goal text.
    if (shopSelCol < shopCols) {
      description = shopItemTexts[shopSelRow * 6 + shopSelCol] + " " + shopPrices[shopSelRow][shopSelCol] + " <";
    } else {
      description = shopItemTexts[shopSelRow * 6 + shopSelCol];
    }

    this.smallFont.drawString(g, Screen.width - this.smallFont.stringWidth(description) >> 1, this.panelY + this.shopPanelH + margin + (smallFontHeight >> 1), description);
    // Popup over the shop: state 24 offers NO and YES, where YES opens the coin packs, and state
    // 25 offers only BACK.
    if (screenState == 24 || screenState == 25) {
      int lineCount = 0;
      if (popupLines != null) {
        lineCount = popupLines.size();
      }

      Font popupFont = Game.popupFont;
      g.setFont(popupFont);
      if (lineCount > 0) {
        int lineH = popupFont.getHeight();
        int boxH = (lineCount + 2) * lineH;
        int boxY = (Screen.height - boxH) / 2;
        fillBox(margin, boxY, Screen.width - 2 * margin, boxH, 16711680, g);
        int lineY = boxY + lineH;
        g.setColor(16777215);

        for(int i = 0; i < lineCount; ++i) {
          String line = (String)popupLines.elementAt(i);
          g.drawString(line, Screen.width - popupFont.stringWidth(line) >> 1, lineY, 0);
          lineY += lineH;
        }
      }

      if (screenState == 24) {
        this.drawSoftKey(strings.getString("NO"), 0, g);
        this.drawSoftKey(strings.getString("YES"), 1, g);
      } else {
        this.drawSoftKey(strings.getString("BACK"), 0, g);
      }
      return;
    }

    // The left soft key opens the coin packs; the right one leaves the shop, labelled by where it
    // returns.
    this.drawSoftKey("+ <", 0, g);
    if (this.shopFromMenu) {
      this.drawSoftKey(strings.getString("BACK"), 1, g);
    } else {
      this.drawSoftKey(strings.getString("DALEJ"), 1, g);
    }
  }

  /**
   * The box is two space widths wider than the text and the text is drawn after one space, which
   * centres it.
   */
  private void drawCenteredText(String text, Graphics g) {
    int boxW = this.font.stringWidth(text + "  ");
    int boxH = fontHeight;
    int x = Screen.width - boxW >> 1;
    int y = Screen.height - boxH >> 1;
    fillBox(x, y, boxW, boxH, 16711680, g);
    this.font.drawString(g, x, y, " " + text);
  }

  /**
   * Bottom bar showing one menu entry between left and right arrows; the left and right keys, or
   * taps on the bar's outer thirds, cycle the entry.
   */
  private void drawLabelBar(String text, Graphics g) {
    int barW = Screen.width - (margin << 2);
    int barH = fontHeight;
    int x = Screen.width - barW >> 1;
    int y = Screen.height - barH - (margin << 1);
    fillBox(x, y, barW, barH, 16711680, g);
    this.font.drawString(g, Screen.width - this.font.stringWidth(text) >> 1, y, text);
    menuArrowSprite.setFrame(0);
    menuArrowSprite.setPosition(x + margin, y + (fontHeight - menuArrowH >> 1));
    menuArrowSprite.paint(g);
    menuArrowSprite.setFrame(1);
    menuArrowSprite.setPosition(Screen.width - x - menuArrowW - margin, y + (fontHeight - menuArrowH >> 1));
    menuArrowSprite.paint(g);
  }

  /**
   * side 0 is the bottom-left soft key and any other value the bottom-right; handleSoftTap treats
   * the label width plus three margins as the tap area.
   */
  private void drawSoftKey(String text, int side, Graphics g) {
    int boxW = this.font.stringWidth(text + "  ");
    int boxH = fontHeight;
    if (side == 0) {
      fillBox(margin, Screen.height - boxH - margin, boxW, boxH, 16711680, g);
      this.font.drawString(g, this.font.stringWidth(" ") + margin, Screen.height - boxH - margin, text);
    } else {
      fillBox(Screen.width - boxW - margin, Screen.height - boxH - margin, boxW, boxH, 16711680, g);
      this.font.drawString(g, Screen.width - this.font.stringWidth(" " + text) - margin, Screen.height - boxH - margin, text);
    }
  }

  private void drawBackdrop(Graphics g) {
    // the first call only loads the backdrop image
    if (bgImage == null) {
      try {
        bgImage = Image.createImage(this.resPath + "/s.png");
      } catch (Exception e) {
      }
    } else {
      g.drawImage(bgImage, Screen.width >> 1, Screen.height >> 1, 3);
    }
  }

  /**
   * Top status bar in four columns: coins and ammo, then the health and oxygen bars across two
   * columns, then current and best depth in metres. Health is scaled like the oxygen bar, e.g. 60
   * of 120 health over a 100 px span is 50 px.
   */
  private void drawHud(Graphics g) {
    healthBarW = health * ((this.colWidth << 1) - statusIconW - 6) / maxHealth;
    if (Screen.width == 128) {
      fillBox(2, 2, Screen.width - 4, (smallFontHeight << 1) - 2, 2730978, g);
    } else {
      fillBox(2, 2, Screen.width - 4, smallFontHeight << 1, 2730978, g);
    }

    statusIconsSprite.setFrame(1);
    statusIconsSprite.setPosition(4, 4);
    statusIconsSprite.paint(g);
    this.smallFont.drawString(g, 4 + statusIconW, 2, " " + coins);
    statusIconsSprite.setFrame(0);
    statusIconsSprite.setPosition(4, 4 + smallFontHeight);
    statusIconsSprite.paint(g);
    this.smallFont.drawString(g, 4 + statusIconW, 2 + smallFontHeight, " " + ammo);
    g.setColor(16777215);
    g.drawLine(2 + this.colWidth, 4, 2 + this.colWidth, (smallFontHeight << 1) - 2);
    statusIconsSprite.setFrame(2);
    statusIconsSprite.setPosition(4 + this.colWidth, 4);
    statusIconsSprite.paint(g);
    g.setColor(16711680);
    g.fillRect(6 + this.colWidth + statusIconW, 4, healthBarW, statusIconH);
    statusIconsSprite.setFrame(3);
    statusIconsSprite.setPosition(4 + this.colWidth, 4 + smallFontHeight);
    statusIconsSprite.paint(g);
    g.setColor(255);
    g.fillRect(6 + this.colWidth + statusIconW, 4 + smallFontHeight, oxyBarW, statusIconH);
    g.setColor(16777215);
    g.drawLine(2 + (this.colWidth * 3), 4, 2 + (this.colWidth * 3), (smallFontHeight << 1) - 2);
    String depthText;
    if (Screen.width == 128) {
      depthText = depth / 10 + "M";
      this.smallFont.drawString(g, 4 + (this.colWidth * 3) + (this.colWidth - this.smallFont.stringWidth(depthText) >> 1), 2, depthText);
      depthText = bestDepth / 10 + "M";
      this.smallFont.drawString(g, 4 + (this.colWidth * 3) + (this.colWidth - this.smallFont.stringWidth(depthText) >> 1), 2 + smallFontHeight, depthText);
    } else {
      depthText = depth / 10 + "M";
      this.smallFont.drawString(g, 4 + (this.colWidth * 3) + statusIconW + (this.colWidth - statusIconW - this.smallFont.stringWidth(depthText) >> 1), 2, depthText);
      depthText = bestDepth / 10 + "M";
      this.smallFont.drawString(g, 4 + (this.colWidth * 3) + statusIconW + (this.colWidth - statusIconW - this.smallFont.stringWidth(depthText) >> 1), 2 + smallFontHeight, depthText);
      statusIconsSprite.setFrame(4);
      statusIconsSprite.setPosition(4 + (this.colWidth * 3) + 2, 4 + smallFontHeight);
      statusIconsSprite.paint(g);
    }

  }

  /**
   * Draws the screen for screenState after checking orientation; the synchronising overlay and the
   * remote manager's own screen take precedence over it.
   */
  public final void paint(Graphics g) {
    // The size is refreshed on every frame so layout follows resizes.
    Screen.width = super.getWidth();
    Screen.height = super.getHeight();
    if (firstRun) {
      firstRun = false;
    }

    g.setClip(0, 0, Screen.width, Screen.height);
    // Wider than tall, with 3 px slack, counts as landscape: play is paused once through
    // hideNotify and the warning image replaces every screen; returning to portrait calls
    // showNotify once.
    if (Screen.width - 3 > Screen.height) {
      if (!hidden) {
        this.hideNotify();
      }

      hidden = true;
    } else {
      if (hidden) {
        this.showNotify();
      }

      hidden = false;
    }

    if (syncing) {
      drawBackground(g);
      drawBubbles(g);
      int barW = Screen.width + (margin << 1);
      int barH = fontHeight;
      int barX = -margin;
      int barY = Screen.height - barH - (margin << 1);
      fillBox(barX, barY, barW, barH, 16711680, g);
      String syncText = strings.getString("SYNCHRO");
      this.font.drawString(g, Screen.width - this.font.stringWidth(syncText) >> 1, barY, syncText);
      return;
    }

    if (this.remoteMode) {
      gameNet.paint(g);
      return;
    }

    if (!hidden) {
      switch(screenState) {
      case 0:
        // If the logo was dropped, it is reloaded and this frame draws nothing.
        if (this.logoImage == null) {
          try {
            this.logoImage = Image.createImage("/l.png");
          } catch (Exception e) {
          }
          return;
        }

        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.drawImage(this.logoImage, Screen.width >> 1, Screen.height >> 1, 3);
        return;
      case 2:
        this.drawBackdrop(g);
        return;
      case 3:
        this.drawBackdrop(g);
        this.drawCenteredText(strings.getString("ENABLE_SOUNDS"), g);
        this.drawSoftKey(strings.getString("YES"), 0, g);
        this.drawSoftKey(strings.getString("NO"), 1, g);
        return;
      case 4:
        this.drawBackdrop(g);
        this.drawLabelBar(menuTexts[menuSel], g);
        return;
      case 5:
        this.drawBackdrop(g);
        this.drawLabelBar(settingsTexts[settingsSel] + settingsValues[settingsSel], g);
        return;
      case 6:
        this.drawBackdrop(g);
        fillBox(margin, margin, Screen.width - (margin << 1), Screen.height - fontHeight - (margin << 1) - margin, 2730978, g);
        g.setClip(margin << 1, margin << 1, Screen.width - (margin << 2), Screen.height - fontHeight - (margin << 2) - margin);
        this.textBox.drawLines(wrapLines, 0, margin << 1, (margin << 1) + menuScroll, this.textWrapW, 10000, g);
        g.setClip(0, 0, Screen.width, Screen.height);
        // The top marker shows while the text is scrolled down, the bottom one while more text
        // remains below.
        if (menuScroll < 0) {
          this.arrowSprite.setFrame(0);
          this.arrowSprite.setPosition(Screen.width - this.arrowHalfW >> 1, margin - (this.arrowHeight >> 1));
          this.arrowSprite.paint(g);
        }

        if (menuScroll > -(this.menuMax - this.menuVisible)) {
          this.arrowSprite.setFrame(1);
          this.arrowSprite.setPosition(Screen.width - this.arrowHalfW >> 1, Screen.height - fontHeight - (margin << 1) - (this.arrowHeight >> 1));
          this.arrowSprite.paint(g);
        }

        this.drawSoftKey(strings.getString("BACK"), 0, g);
        return;
      case 7:
        drawBackground(g);
        drawBubbles(g);

        // Pickups are drawn before the diver and creatures after it, so creatures pass in front of
        // the diver.
        for(int i = 0; i < objMax; ++i) {
          if (objX[i] != -9999 && objHostile[i] == 0) {
            if (objKind[i] == 0) {
              liveSprite.setFrame(animFrame % liveCols);
              liveSprite.setPosition(objX[i] - (objW[i] >> 1) + cameraX, objY[i] - (objH[i] >> 1));
              liveSprite.paint(g);
            } else if (objKind[i] == 2) {
              g.drawImage(sipImage, objX[i] + cameraX, objY[i], 3);
            } else if (objKind[i] == 3) {
              minceSprite.setFrame(objVariant[i]);
              minceSprite.setPosition(objX[i] - (objW[i] >> 1) + cameraX, objY[i] - (objH[i] >> 1));
              minceSprite.paint(g);
            } else if (objKind[i] == 1) {
              g.drawImage(bonusBombImage, objX[i] + cameraX, objY[i], 3);
            }
          }
        }

        drawDiver(g);
        // release creature sprites that can no longer spawn at this depth
        if (depth > 5000 && meduzaSprite != null) {
          boolean found = false;

          // Any slot holding kind 0, creature or pickup, keeps the sprites; the depth limits match
          // the last band in which spawnCreature can produce each kind.
          for(int i = 0; i < objMax; ++i) {
            if (objKind[i] == 0) {
              found = true;
            }
          }

          if (!found) {
            meduzaSprite = null;
            meduzaXSprite = null;
          }
        }

        if (depth > 7500 && kosatkaSprite != null) {
          boolean found = false;

          for(int i = 0; i < objMax; ++i) {
            if (objKind[i] == 1) {
              found = true;
            }
          }

          if (!found) {
            kosatkaSprite = null;
            kosatkaXSprite = null;
            kosatka2Sprite = null;
            kosatka2XSprite = null;
          }
        }

        if (depth > 10000 && zralokSprite != null) {
          boolean found = false;

          for(int i = 0; i < objMax; ++i) {
            if (objKind[i] == 2) {
              found = true;
            }
          }

          if (!found) {
            zralokSprite = null;
            zralokXSprite = null;
            zralok2Sprite = null;
            zralok2XSprite = null;
          }
        }

        for(int i = 0; i < objMax; ++i) {
          if (objX[i] != -9999 && objHostile[i] == 1) {
            int drawX = objX[i] - (objW[i] >> 1) + cameraX;
            int drawY = objY[i] - (objH[i] >> 1);
            if (objKind[i] == 0) {
              // Positive velocity uses the base sheet playing forward, negative velocity the X
              // sheet, with frames reversed for meduza, raja and octopus.
              if (objVel[i] > 0) {
                meduzaSprite.setFrame(animFrame % meduzaCols);
                meduzaSprite.setPosition(drawX, drawY);
                meduzaSprite.paint(g);
              } else {
                meduzaXSprite.setFrame(meduzaCols - 1 - animFrame % meduzaCols);
                meduzaXSprite.setPosition(drawX, drawY);
                meduzaXSprite.paint(g);
              }
            } else if (objKind[i] == 1) {
              if (objVariant[i] != 0 && Screen.width > 176) {
                if (objVel[i] > 0) {
                  kosatka2Sprite.setFrame(animFrame % kosatkaCols);
                  kosatka2Sprite.setPosition(drawX, drawY);
                  kosatka2Sprite.paint(g);
                } else {
                  kosatka2XSprite.setFrame(animFrame % kosatkaCols);
                  kosatka2XSprite.setPosition(drawX, drawY);
                  kosatka2XSprite.paint(g);
                }
              } else if (objVel[i] > 0) {
                kosatkaSprite.setFrame(animFrame % kosatkaCols);
                kosatkaSprite.setPosition(drawX, drawY);
                kosatkaSprite.paint(g);
              } else {
                kosatkaXSprite.setFrame(animFrame % kosatkaCols);
                kosatkaXSprite.setPosition(drawX, drawY);
                kosatkaXSprite.paint(g);
              }
            } else if (objKind[i] == 2) {
              if (objVariant[i] != 0 && Screen.width > 176) {
                if (objVel[i] > 0) {
                  zralok2Sprite.setFrame(waveFrames[animFrame % waveCount]);
                  zralok2Sprite.setPosition(drawX, drawY);
                  zralok2Sprite.paint(g);
                } else {
                  zralok2XSprite.setFrame(waveFrames[animFrame % waveCount]);
                  zralok2XSprite.setPosition(drawX, drawY);
                  zralok2XSprite.paint(g);
                }
              } else if (objVel[i] > 0) {
                zralokSprite.setFrame(waveFrames[animFrame % waveCount]);
                zralokSprite.setPosition(drawX, drawY);
                zralokSprite.paint(g);
              } else {
                zralokXSprite.setFrame(waveFrames[animFrame % waveCount]);
                zralokXSprite.setPosition(drawX, drawY);
                zralokXSprite.paint(g);
              }
            } else if (objKind[i] == 3) {
              if (objVel[i] > 0) {
                rajaSprite.setFrame(animFrame % rajaCols);
                rajaSprite.setPosition(drawX, drawY);
                rajaSprite.paint(g);
              } else {
                rajaXSprite.setFrame(rajaCols - 1 - animFrame % rajaCols);
                rajaXSprite.setPosition(drawX, drawY);
                rajaXSprite.paint(g);
              }
            } else if (objKind[i] == 4) {
              if (objVel[i] > 0) {
                octopusSprite.setFrame(animFrame % octopusCols);
                octopusSprite.setPosition(drawX, drawY);
                octopusSprite.paint(g);
              } else {
                octopusXSprite.setFrame(octopusCols - 1 - animFrame % octopusCols);
                octopusXSprite.setPosition(drawX, drawY);
                octopusXSprite.paint(g);
              }
            } else if (objKind[i] == 5) {
              bombSprite.setFrame(animFrame % bombCols);
              bombSprite.setPosition(drawX, drawY);
              bombSprite.paint(g);
            }
          }
        }

        drawHarpoon(g);
        // Depth meter in the bottom-right corner: the pointer's y is depth scaled to the image
        // height and held at the bottom past depthGoal, e.g. depth 7500 on a 100 px meter gives
        // 50; a line marks the best depth while the run is shallower.
        int meterY = Screen.height - meterImage.getHeight();
        int meterX = Screen.width - meterImage.getWidth();
        g.drawImage(meterImage, meterX, meterY, 0);
        int pointerY;
        if (depth > depthGoal) {
          pointerY = depthGoal * meterImage.getHeight() / depthGoal;
        } else {
          pointerY = depth * meterImage.getHeight() / depthGoal;
        }

        if (depth < bestDepth) {
          int bestY = bestDepth * meterImage.getHeight() / depthGoal;
          g.setColor(16711680);
          g.drawLine(Screen.width - 6, meterY + bestY, Screen.width, meterY + bestY);
        }

        g.drawImage(meterPointerImage, meterX - meterPointerImage.getWidth(), meterY + pointerY - (meterPointerImage.getHeight() >> 1), 0);
        ParticleSystem.draw(g);
        this.drawHud(g);
        String menuLabel = strings.getString("MENU");
        int labelW = this.smallFont.stringWidth(menuLabel + "  ");
        int labelH = smallFontHeight;
        fillBox(margin, Screen.height - labelH - margin, labelW, labelH, 2730978, g);
        this.smallFont.drawString(g, this.smallFont.stringWidth(" ") + margin, Screen.height - labelH - margin, menuLabel);
        // The popup is three icon widths wide when its text is narrower than two icons, otherwise
        // one icon plus the text plus 4 px.
        if (popupTimer > 0) {
          String title = popupTitle;
          String sub = popupSub;
          Image icon = popupImage;
          int iconW = icon.getWidth();
          int boxY = Screen.height - margin - iconW - 4;
          int boxH = icon.getWidth() + 4;
          int textW;
          if (this.smallFont.stringWidth(title) > this.smallFont.stringWidth(sub)) {
            textW = this.smallFont.stringWidth(title);
          } else {
            textW = this.smallFont.stringWidth(sub);
          }

          if (textW < iconW << 1) {
            popupWidth = iconW * 3 + 4;
          } else {
            popupWidth = iconW + 4 + textW;
          }

          fillBox(margin, boxY, popupWidth, boxH, 2730978, g);
          g.drawImage(icon, margin + 2, Screen.height - iconW - 2 - margin, 0);
          this.smallFont.drawString(g, margin + 4 + iconW, boxY + (boxH - (smallFontHeight << 1) >> 1), title);
          this.smallFont.drawString(g, margin + 4 + iconW, boxY + (boxH - (smallFontHeight << 1) >> 1) + smallFontHeight, sub);
        }
        return;
      case 14:
        this.drawLabelBar(pauseTexts[pauseSel], g);
        return;
      case 15:
      case 24:
      case 25:
        this.drawShop(g);
        return;
      case 16:
        this.drawScores(g);
        return;
      case 17:
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // The clock image is skipped when the width is 320 or the height is 240.
        if (Screen.width != 320 && Screen.height != 240) {
          g.drawImage(clockImage, Screen.width >> 1, Screen.height >> 2, 3);
        }

        this.drawCenteredText(strings.getString("DEN") + " " + day, g);
        this.drawSoftKey(strings.getString("OBCHOD"), 0, g);
        this.drawSoftKey(strings.getString("HRAT"), 1, g);
        return;
      case 18:
        drawBackground(g);
        drawBubbles(g);
        this.drawHud(g);
        fillBox(margin, textBlockY, Screen.width - (margin << 1), textBlockH, 2730978, g);
        g.setClip(margin << 1, margin << 1, Screen.width - (margin << 2), Screen.height - fontHeight - (margin << 2) - margin);
        this.textBox.drawLines(wrapLines, 0, margin << 1, textBlockY + margin, this.textWrapW, 10000, g);
        g.setClip(0, 0, Screen.width, Screen.height);
        this.drawSoftKey(strings.getString("OBCHOD"), 0, g);
        this.drawSoftKey(strings.getString("SCORE"), 1, g);
        return;
      case 19:
        this.drawBackdrop(g);
        this.drawLabelBar(continueTexts[continueSel], g);
        return;
      case 20:
        this.drawTutorial(g);
        return;
      case 21:
        this.drawCoinPacks(g);
        return;
      case 22:
        drawBackground(g);
        drawBubbles(g);
        int fieldH = smallFontHeight << 1;
        int fieldY = (Screen.height - fieldH) / 2;
        String prompt = strings.getString("ENTER_NAME");
        int promptW = this.smallFont.stringWidth(prompt) + 4;
        int promptH = smallFontHeight + 4;
        fillBox(margin, fieldY - promptH, promptW, promptH, 819646, g);
        this.smallFont.drawString(g, margin + 2, fieldY - promptH + 2, prompt);
        fillBox(margin, fieldY, Screen.width - 2 * margin, fieldH, 2730978, g);
        this.drawSoftKey(strings.getString("CLEAR"), 0, g);
        this.drawSoftKey(strings.getString("OK"), 1, g);
        return;
      case 23:
        this.drawLanguage(g);
        return;
      default:
        return;
      }
    }

    // Reached only when hidden is true, since every screen case above returns.
    if (warningImage == null) {
      try {
        warningImage = Image.createImage("/warning_landscape.png");
      } catch (IOException e) {
        System.out.println("Exception :" + e);
      }
    }

    g.setColor(0);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    g.drawImage(warningImage, this.getWidth() - warningImage.getWidth() >> 1, this.getHeight() - warningImage.getHeight() >> 1, 0);
  }

  /**
   * Bubbles rise by their speed, at half speed while up is held, and wrap from above the top to
   * just below the bottom.
   */
  private void moveBubbles() {
    for(int i = 0; i < bubbleCount; ++i) {
      if (this.upHeld) {
        bubbleY[i] -= bubbleSpeed[i] >> 1;
      } else {
        bubbleY[i] -= bubbleSpeed[i];
      }

      if (bubbleY[i] < -bubbleSpeed[i]) {
        bubbleY[i] = Screen.height + bubbleSpeed[i];
      }
    }

  }

  /**
   * Frees a slot by writing -9999 into every parallel array.
   */
  private static void resetObject(int index) {
    objX[index] = -9999;
    objY[index] = -9999;
    objW[index] = -9999;
    objH[index] = -9999;
    objVel[index] = -9999;
    objVariant[index] = -9999;
    objHostile[index] = -9999;
    objKind[index] = -9999;
  }

  /**
   * Applies damage and spawns one particle per point; the first hit ever unlocks achievement 1
   * with its popup, and health at or below zero ends the day.
   */
  private void damage(int amount) {
    if (!achievementDone[1]) {
      achievementDone[1] = true;
      popupTitle = strings.getString("PRVA_KRV");
      popupSub = strings.getString("PRVA_KRV2");

      try {
        popupImage = Image.createImage(this.resPath + "/b1.png");
      } catch (Exception e) {
      }

      popupTimer = popupDuration;
    }

    spawnBubbles(amount);
    if ((health -= amount) <= 0) {
      this.gameOver(strings.getString("KONIEC_DNA"));
    }

  }

  /**
   * Greedy word wrap by pixel width that breaks only at spaces or newlines. At each break
   * character the text since lineStart is measured: if it fits, the break is remembered (a newline
   * emits the line at once), otherwise the line up to the last remembered break is emitted. A
   * first word wider than maxWidth becomes a line of its own, and the tail is emitted whole if it
   * fits or split at the last break.
   */
  private static Vector wrapText(String text, int maxWidth, Font font) {
    char[] chars = text.toCharArray();
    Vector lines = new Vector();
    int length = chars.length;
    int lineStart = 0;
    int lastBreak = 0;

    for(int pos = 0; pos < length; ++pos) {
      if (chars[pos] == ' ' || chars[pos] == '\n') {
        if (font.charsWidth(chars, lineStart, pos - lineStart) < maxWidth) {
          if (chars[pos] == '\n') {
            lines.addElement(new String(chars, lineStart, pos - lineStart));
            lastBreak = lineStart = pos + 1;
          } else {
            lastBreak = pos;
          }
        } else if (lastBreak != 0) {
          lines.addElement(new String(chars, lineStart, lastBreak - lineStart));
          if (chars[pos] == '\n') {
            // Steps back so the newline is examined again against the new line.
            --pos;
          }

          lineStart = lastBreak;
          lastBreak = pos + 1;
        } else {
          lines.addElement(new String(chars, lineStart, pos - lineStart));
          lastBreak = lineStart = pos + 1;
        }
      }
    }

    if (lineStart < length) {
      if (font.charsWidth(chars, lineStart, chars.length - lineStart) < maxWidth) {
        lines.addElement(new String(chars, lineStart, length - lineStart));
      } else {
        lines.addElement(new String(chars, lineStart, lastBreak - lineStart));
        lines.addElement(new String(chars, lastBreak + 1, chars.length - lastBreak - 1));
      }
    }

    System.gc();
    return lines;
  }

  /**
   * Shows the manager's result screen under the synchronising overlay, then copies the first
   * ranking list's title and columns for drawScores; syncing stays set until onLoaded or onError
   * clears it.
   */
  private void startSync() {
    syncing = true;
    gameNet.showResultScreen();
    this.repaint();
    this.serviceRepaints();
    this.rankings = gameNet.getRankings();
    if (this.rankings != null) {
      this.topScoreTitle = this.rankings[0].getTitle();
      this.rankNums = this.rankings[0].getRanks();
      this.rankNames = this.rankings[0].getNames();
      this.rankScores = this.rankings[0].getResults();
      // The title is wrapped to the screen less four margins, in the same list font drawScores
      // uses.
      titleLines = wrapText(this.topScoreTitle, Screen.width - (margin << 2), Game.listFont);
    }

    this.listScroll = 0;
  }

  /**
   * Handles a settings action: 0 toggles music, starting the given track when turned on, 1 toggles
   * vibration with a test buzz, 2 opens the language list and 3 returns to the main menu. Both
   * toggles also rebuild the matching pause label.
   */
  private static void applySetting(int option, int track) {
    if (option == 0) {
      if (musicOn) {
        settingsValues[0] = " " + strings.getString("OFF");
        musicOn = false;
        Game.audio.stopAll();
      } else {
        settingsValues[0] = " " + strings.getString("ON");
        musicOn = true;
        Game.audio.play(track, -1);
      }

      pauseTexts[1] = settingsTexts[0] + settingsValues[0];
    } else if (option == 1) {
      if (vibrateOn) {
        settingsValues[1] = " " + strings.getString("OFF");
        vibrateOn = false;
      } else {
        settingsValues[1] = " " + strings.getString("ON");
        vibrateOn = true;
        vibrate();
      }

      pauseTexts[2] = settingsTexts[1] + settingsValues[1];
    } else if (option == 2) {
      screenState = 23;
    } else if (option == 3) {
      menuSel = 0;
      screenState = 4;
    }

  }

  /**
   * One play tick: frees objects gone above the top, advances depth and the record, scrolls the
   * walls and objects, resolves harpoon hits with the kill achievements, then diver collisions
   * with pickups and creatures.
   */
  private void updateGame() {
    for(int i = 0; i < objMax; ++i) {
      if (objY[i] < -objH[i]) {
        resetObject(i);
      }
    }

    // Holding up slows the scroll to 3 px per tick, 6 on the high-speed profile, and depth then
    // gains 1 instead of 2.
    int speed = scrollSpeed;
    if (this.upHeld) {
      if (Screen.width == 480 && Screen.height != 360 && Screen.height != 320) {
        speed = 6;
      } else {
        speed = 3;
      }
    }

    if (speed == scrollSpeed) {
      depth += 2;
    } else {
      ++depth;
    }

    // Passing the best depth shows the record popup once per run and then drags bestDepth along
    // with depth.
    if (depth > bestDepth) {
      if (!recordSet) {
        recordSet = true;
        recordFlag = 1;
        popupTitle = strings.getString("NOVY");
        popupSub = strings.getString("REKORD");

        try {
          popupImage = Image.createImage(this.resPath + "/record.png");
        } catch (Exception e) {
        }

        popupTimer = popupDuration;
      }

      bestDepth = depth;
    }

    // animFrame advances on every fourth tick.
    if (animTick == 3) {
      if (animFrame >= animFrames) {
        animFrame = 0;
      } else {
        ++animFrame;
      }

      animTick = 0;
    } else {
      ++animTick;
    }

    // The walls scroll up with the scene; a copy fully above the top jumps down two heights, e.g.
    // a 320 px copy at -322 moves to 318.
    skalyY -= speed;
    skalyY2 -= speed;
    if (skalyY <= -skalyH) {
      skalyY += skalyH << 1;
    }

    if (skalyY2 <= -skalyH) {
      skalyY2 += skalyH << 1;
    }

    for(int i = 0; i < objMax; ++i) {
      if (objX[i] != -9999) {
        objY[i] -= speed;
        // Hostile octopuses move in pulses of 5 px down to 1 px as animFrame runs through their
        // five frames.
        if (objKind[i] == 4 && objHostile[i] == 1) {
          if (objVel[i] > 0) {
            objX[i] += octopusCols - animFrame % octopusCols;
          } else {
            objX[i] -= octopusCols - animFrame % octopusCols;
          }
        } else {
          objX[i] += objVel[i];
        }

        if (harpoonX != -9999 && objHostile[i] == 1) {
          int dx = Math.abs(harpoonX - objX[i]);
          int dy = Math.abs(harpoonY - objY[i]);
          // The shift binds after the addition: a hit lies within half of (4 + width) horizontally
          // and half of (10 + height) vertically, e.g. a 40 px creature is hit when dx < 22.
          // Harpoon and object x are both in world space.
          if (dx < 4 + objW[i] >> 1 && dy < 10 + objH[i] >> 1) {
            ++killCounts[objKind[i]];

            for(int p = 0; p < 20; ++p) {
              int vx = randomSigned(15);
              int vy = randomSigned(15);
              int ax = 1 + randomSigned(4);
              int ay = 1 + randomSigned(4);
              // Bomb kills use particle color 0, creature kills the hit palette.
              if (objKind[i] == 5) {
                ParticleSystem.spawn(objX[i] + cameraX, objY[i], Screen.height, vx, vy, ax, ay, 2 + randomInt(2), 0);
              } else {
                ParticleSystem.spawn(objX[i] + cameraX, objY[i], Screen.height, vx, vy, ax, ay, 2 + randomInt(2), hitColors[randomInt(4)]);
              }
            }

            resetObject(i);
            harpoonX = -9999;
            harpoonY = -9999;
            // Ten kills of kinds 0 to 4 unlock achievements 0, 2, 4, 6 and 8; bombs count in
            // killCounts[5] with no achievement.
            if (!achievementDone[0] && killCounts[0] >= 10) {
              achievementDone[0] = true;
              popupTitle = strings.getString("ZABI");
              popupSub = strings.getString("10XMEDUZA");

              try {
                popupImage = Image.createImage(this.resPath + "/a1.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            }

            if (!achievementDone[2] && killCounts[1] >= 10) {
              achievementDone[2] = true;
              popupTitle = strings.getString("ZABI");
              popupSub = strings.getString("10XKOSATKA");

              try {
                popupImage = Image.createImage(this.resPath + "/a2.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
              popupTimer = popupDuration;
            }

            if (!achievementDone[4] && killCounts[2] >= 10) {
              achievementDone[4] = true;
              popupTitle = strings.getString("ZABI");
              popupSub = strings.getString("10XZRALOK");

              try {
                popupImage = Image.createImage(this.resPath + "/a3.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            }

            if (!achievementDone[6] && killCounts[3] >= 10) {
              achievementDone[6] = true;
              popupTitle = strings.getString("ZABI");
              popupSub = strings.getString("10XRAJA");

              try {
                popupImage = Image.createImage(this.resPath + "/a4.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            }

            if (!achievementDone[8] && killCounts[4] >= 10) {
              achievementDone[8] = true;
              popupTitle = strings.getString("ZABI");
              popupSub = strings.getString("10XCHOBOTNICA");

              try {
                popupImage = Image.createImage(this.resPath + "/a5.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            }
          }
        }

        // Diver collision compares screen positions, so cameraX is added to the object's x.
        int dx = Math.abs(playerX - (objX[i] + cameraX));
        int dy = Math.abs(playerY - objY[i]);
        if (dx < hitWidth + objW[i] >> 1 && dy < hitHeight + objH[i] >> 1) {
          if (objHostile[i] == 0) {
            int variant = objVariant[i];
            switch(objKind[i]) {
            case 0:
              // Health and oxygen pickups restore a sixth of the maximum, capped at it, e.g. 20
              // for maxHealth 120.
              if ((health += maxHealth / 6) > maxHealth) {
                health = maxHealth;
              }
              break;
            case 1:
              if ((oxygen += maxOxygen / 6) > maxOxygen) {
                oxygen = maxOxygen;
              }

              this.updateBar();
              break;
            case 2:
              ++ammo;
              break;
            case 3:
              // Coin value by variant: 0 is 100, 1 is 25, 2 is 10.
              if (variant == 2) {
                coins += 10;
              } else if (variant == 1) {
                coins += 25;
              } else if (variant == 0) {
                coins += 100;
              }

              // Coin pickups are counted only until the twenty-coin achievement is earned.
              if (!this.collected20Coins && ++coinPickups >= 20) {
                this.collected20Coins = true;
                achievementDone[3] = true;
                popupTitle = strings.getString("POZBIERAJ");
                popupSub = strings.getString("20MINCI");

                try {
                  popupImage = Image.createImage(this.resPath + "/b2.png");
                } catch (Exception e) {
                }

                popupTimer = popupDuration;
              }
              break;
            default:
              break;
            }

            for(int p = 0; p < 20; ++p) {
              int vx = randomSigned(15);
              int vy = randomSigned(15);
              int ax = 1 + randomSigned(4);
              int ay = 1 + randomSigned(4);
              ParticleSystem.spawn(objX[i] + cameraX, objY[i], Screen.height, vx, vy, ax, ay, 2 + randomInt(3), pickupColors[randomInt(4)]);
            }

            resetObject(i);
          } else if (objHostile[i] == 1) {
            // A bomb is consumed and costs a quarter of maxHealth; creatures stay and cost kind +
            // 2 on every tick they overlap, e.g. 2 per tick for kind 0.
            if (objKind[i] == 5) {
              resetObject(i);
              this.damage(maxHealth >> 2);
              vibrate();
              spawnExplosion();
            } else {
              this.damage(objKind[i] + 1 + 1);
            }
          }
        }
      }

      // An object gone above the top loses its x and y here, and the loop at the start of the next
      // tick clears the rest of its slot.
      if (objY[i] < -objH[i]) {
        objX[i] = -9999;
        objY[i] = -9999;
      }
    }

  }

  /**
   * Spawns count particles at the diver's lower half drifting sideways, one per damage point.
   */
  private static void spawnBubbles(int count) {
    for(int i = 0; i < count; ++i) {
      int vx = randomSigned(11);
      int vy = randomSigned(3);
      int ax = vx < 0 ? -1 : 1;
      int ay = 1 + randomSigned(3);
      ParticleSystem.spawn(playerX + randomSigned(4), playerY + (hitHeight >> 1), Screen.height, vx, vy, ax, ay, 1 + randomInt(3), hitColors[randomInt(4)]);
    }

  }

  /**
   * Twenty particles from the diver for a bomb hit.
   */
  private static void spawnExplosion() {
    for(int i = 0; i < 20; ++i) {
      int vx = randomSigned(15);
      int vy = randomSigned(15);
      int ax = 1 + randomSigned(4);
      int ay = 1 + randomSigned(4);
      ParticleSystem.spawn(playerX, playerY + (hitHeight >> 1), Screen.height, vx, vy, ax, ay, 2 + randomInt(3), hitColors[randomInt(4)]);
    }

  }

  /**
   * Prepares a new run: refills stats from the upgrade values and clears depth, counters, harpoon,
   * popup, camera, particles and every object slot. recordSet starts true when no best depth
   * exists yet, so the first run shows no record popup.
   */
  private void resetGame() {
    if (bestDepth > 0) {
      recordSet = false;
    } else {
      recordSet = true;
    }

    killCounts[0] = 0;
    killCounts[1] = 0;
    killCounts[2] = 0;
    killCounts[3] = 0;
    killCounts[4] = 0;
    health = maxHealth;
    oxygen = maxOxygen;
    ammo = startAmmo;
    depth = 0;
    coinPickups = 0;
    harpoonX = -9999;
    harpoonY = -9999;
    popupTimer = 0;
    cameraX = 0;
    playerX = Screen.width >> 1;
    ParticleSystem.clear();
    this.updateBar();

    for(int i = 0; i < objMax; ++i) {
      resetObject(i);
    }

  }

  /**
   * Game loop: at most one tick per 25 ms plus a 10 ms sleep. Each tick turns keyState bits into
   * held flags, runs the logic for screenState, or only bubbles while syncing, and repaints; the
   * loop ends once gameThread no longer refers to this thread.
   */
  public final void run() {
    while(Thread.currentThread() == this.gameThread) {
      if (System.currentTimeMillis() - lastFrameMs >= 25L) {
        Thread.yield();
        this.leftHeld = (keyState & 4) != 0;
        this.rightHeld = (keyState & 32) != 0;
        this.upHeld = (keyState & 2) != 0;
        this.downHeld = (keyState & 64) != 0;
        if (syncing) {
          this.moveBubbles();
        } else {
          switch(screenState) {
          // Logo, then loading backdrop, each for 51 ticks; after the second, saved slot A is
          // loaded and the language list shown, or the sound prompt when a language path is
          // already set.
          case 0:
            ++this.stateTicks;
            if (this.stateTicks > this.stateDelay) {
              screenState = 2;
              this.logoImage = null;
              System.gc();
              this.stateTicks = 0;
            }
            break;
          case 2:
            ++this.stateTicks;
            if (this.stateTicks > this.stateDelay) {
              this.savedState.load("A");
              screenState = 23;
              if (Strings.languagePath.length() > 0) {
                screenState = 3;
              }

              this.stateTicks = 0;
            }
            break;
          case 4:
            // The first visit to the main menu creates the manager for the current language
            // channel, registers this canvas for its callbacks and calls showAdvertisement,
            // holding syncing until a callback clears it.
            if (gameNet == null) {
              syncing = true;
              (gameNet = GameManager.getInstance(Game.instance, languageCode())).addObserver(this);
              gameNet.setListener(this);
              gameNet.showAdvertisement();
              this.repaint();
              this.serviceRepaints();
              playerName = gameNet.getNickName();
            }
            break;
          case 6:
            // Instructions inertia: keys set velocity 4 or -4, and after release the text moves by
            // it while friction removes 2 per tick, e.g. 4 then 2 px then stop, clamped to the
            // text's ends.
            if (this.upHeld) {
              dragVel = 4;
            } else if (this.downHeld) {
              dragVel = -4;
            }

            if (pointerUp) {
              if (dragVel > 0) {
                menuScroll += dragVel;
                if ((dragVel -= friction) < 0) {
                  dragVel = 0;
                }

                if (menuScroll > 0) {
                  menuScroll = 0;
                  dragVel = 0;
                }
              } else if (dragVel < 0) {
                menuScroll += dragVel;
                if ((dragVel += friction) > 0) {
                  dragVel = 0;
                }

                if (menuScroll < -(this.menuMax - this.menuVisible)) {
                  menuScroll = -(this.menuMax - this.menuVisible);
                  dragVel = 0;
                }
              }
            }
            break;
          case 7:
            // Depth achievements at 5000, 10000 and 15000, shown as 500M, 1000M and 1500M; the
            // else-if shows at most one per tick.
            if (!this.reached5000 && depth >= 5000) {
              this.reached5000 = true;
              achievementDone[5] = true;
              popupTitle = strings.getString("DOSIAHNI");
              popupSub = "500M";

              try {
                popupImage = Image.createImage(this.resPath + "/b3.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            } else if (!this.reached10000 && depth >= 10000) {
              this.reached10000 = true;
              achievementDone[7] = true;
              popupTitle = strings.getString("DOSIAHNI");
              popupSub = "1000M";

              try {
                popupImage = Image.createImage(this.resPath + "/b4.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            } else if (!this.reached15000 && depth >= 15000) {
              this.reached15000 = true;
              achievementDone[9] = true;
              popupTitle = strings.getString("DOSIAHNI");
              popupSub = "1500M";

              try {
                popupImage = Image.createImage(this.resPath + "/b5.png");
              } catch (Exception e) {
              }

              popupTimer = popupDuration;
            }

            // updateGame may call gameOver, which switches to state 18, while the rest of this
            // tick still runs.
            this.updateGame();
            this.moveBubbles();
            // Oxygen drain; reaching 0 ends the day.
            if (timer >= timerLimit) {
              timer = 0;
              oxygen -= 2;
              this.updateBar();
            } else {
              ++timer;
            }

            if (oxygen <= 0) {
              this.gameOver(strings.getString("KONIEC_DNA"));
            }

            moveHarpoon();
            if (popupTimer > 0) {
              --popupTimer;
            }

            ParticleSystem.update();
            // A creature spawns with chance 1 in 12 per tick, a pickup with 1 in (40 - spawnRate).
            if (randomInt(12) == 0) {
              this.spawnCreature();
            }

            if (randomInt(40 - spawnRate) == 0) {
              this.spawnItem();
            }

            // Steering moves the diver toward the centre first, then pans the camera up to worldW
            // / 4, then lets the diver reach the screen edge; velocity ramps by swimAccel up to
            // maxSwim.
            if (this.leftHeld) {
              if (swimVel + swimAccel <= maxSwim) {
                swimVel += swimAccel;
              } else {
                swimVel = maxSwim;
              }

              if (playerX > Screen.width >> 1) {
                playerX -= swimVel;
              } else if (cameraX < worldW >> 2) {
                cameraX += swimVel;
              } else if (playerX > 0 + (diverW >> 1)) {
                playerX -= swimVel;
              }
            } else if (this.rightHeld) {
              if (swimVel - swimAccel >= -maxSwim) {
                swimVel -= swimAccel;
              } else {
                swimVel = -maxSwim;
              }

              if (playerX < Screen.width >> 1) {
                playerX -= swimVel;
              } else if (cameraX > -(worldW >> 2)) {
                cameraX += swimVel;
              } else if (playerX < Screen.width - (diverW >> 1)) {
                playerX -= swimVel;
              }
            } else {
              // With no direction held, velocity decays by 1 per tick.
              if (swimVel > 0) {
                --swimVel;
              } else if (swimVel < 0) {
                ++swimVel;
              }

              if (playerX > Screen.width >> 1 && playerX < Screen.width >> 1) {
                playerX -= swimVel;
              }
            }
            break;
          case 15:
          case 21:
          case 22:
          case 24:
            this.moveBubbles();
            break;
          case 18:
            this.moveBubbles();
            break;
          case 20:
            // Tutorial tick: marquee and blink timing, then flags unlock in order: 0 by left, 1 by
            // right after 0, 2 by up after 1, which also slows the scroll, 3 by firing in
            // handleKey, 4 by up plus left after 3, 5 by up plus right after 4.
            if (this.scrollDelay > 0) {
              --this.scrollDelay;
            } else {
              --this.scrollOffset;
            }

            if (++blinkTimer >= 15) {
              if (blinkOn) {
                blinkOn = false;
              } else {
                blinkOn = true;
              }

              blinkTimer = 0;
            }

            this.moveBubbles();
            moveHarpoon();
            int tutorialSpeed = scrollSpeed;
            if (this.upHeld && this.leftHeld && unlockFlags[3] == 1) {
              unlockFlags[4] = 1;
            }

            if (this.upHeld && this.rightHeld && unlockFlags[4] == 1) {
              unlockFlags[5] = 1;
            }

            if (this.upHeld && unlockFlags[1] == 1) {
              unlockFlags[2] = 1;
              tutorialSpeed = 3;
            }

            if (animTick == 3) {
              if (animFrame >= animFrames) {
                animFrame = 0;
              } else {
                ++animFrame;
              }

              animTick = 0;
            } else {
              ++animTick;
            }

            skalyY -= tutorialSpeed;
            skalyY2 -= tutorialSpeed;
            if (skalyY <= -skalyH) {
              skalyY += skalyH << 1;
            }

            if (skalyY2 <= -skalyH) {
              skalyY2 += skalyH << 1;
            }

            if (this.leftHeld) {
              unlockFlags[0] = 1;
              if (swimVel + swimAccel <= maxSwim) {
                swimVel += swimAccel;
              } else {
                swimVel = maxSwim;
              }

              if (playerX > Screen.width >> 1) {
                playerX -= swimVel;
              } else if (cameraX < worldW >> 2) {
                cameraX += swimVel;
              } else if (playerX > 0 + (diverW >> 1)) {
                playerX -= swimVel;
              }
            } else if (this.rightHeld && unlockFlags[0] == 1) {
              unlockFlags[1] = 1;
              if (swimVel - swimAccel >= -maxSwim) {
                swimVel -= swimAccel;
              } else {
                swimVel = -maxSwim;
              }

              if (playerX < Screen.width >> 1) {
                playerX -= swimVel;
              } else if (cameraX > -(worldW >> 2)) {
                cameraX += swimVel;
              } else if (playerX < Screen.width - (diverW >> 1)) {
                playerX -= swimVel;
              }
            } else {
              if (swimVel > 0) {
                --swimVel;
              } else if (swimVel < 0) {
                ++swimVel;
              }

              if (playerX > Screen.width >> 1 && playerX < Screen.width >> 1) {
                playerX -= swimVel;
              }
            }
            break;
          default:
            break;
          }
        }

        this.repaint();

        try {
          Thread.sleep(this.frameSleep);
        } catch (Throwable e) {
        }

        lastFrameMs = System.currentTimeMillis();
      }
    }

  }

  /**
   * Maps the selected language file to the manager's channel number, falling back to 1 for any
   * other path.
   */
  private static int languageCode() {
    if (Strings.languagePath.compareTo("/lang/de/g.csr") == 0) {
      return 2;
    } else if (Strings.languagePath.compareTo("/lang/en/g.csr") == 0) {
      return 1;
    } else if (Strings.languagePath.compareTo("/lang/es/g.csr") == 0) {
      return 4;
    } else if (Strings.languagePath.compareTo("/lang/fr/g.csr") == 0) {
      return 6;
    } else if (Strings.languagePath.compareTo("/lang/it/g.csr") == 0) {
      return 3;
    } else {
      return Strings.languagePath.compareTo("/lang/pt/g.csr") == 0 ? 8 : 1;
    }
  }

  /**
   * Ends a touch: in the instructions it stops dragging and clamps the scroll; on the play and
   * tutorial screens it releases the key of the touched zone. Every key is then released anyway,
   * so no direction bit stays set after a touch.
   */
  protected final void pointerReleased(int x, int y) {
    if (this.remoteMode) {
      gameNet.handlePointerReleased(x, y);
    } else {
      int thirdW;
      int thirdH;
      switch(screenState) {
      case 6:
        pointerUp = true;
        if (menuScroll > 0) {
          menuScroll = 0;
          dragVel = 0;
        }

        if (menuScroll < -(this.menuMax - this.menuVisible)) {
          menuScroll = -(this.menuMax - this.menuVisible);
          dragVel = 0;
        }
        break;
      case 7:
      case 20:
        thirdW = Screen.width / 3;
        thirdH = Screen.height / 3;
        if (y < thirdH) {
          if (x < thirdW) {
            this.keyReleased(KEY_NUM1);
          } else if (x < thirdW * 3) {
            this.keyReleased(KEY_NUM2);
          } else {
            this.keyReleased(KEY_NUM3);
          }
        } else if (y >= thirdH) {
          if (x < thirdW) {
            this.keyReleased(KEY_NUM4);
          } else if (x > Screen.width - thirdW) {
            this.keyReleased(KEY_NUM6);
          } else {
            this.keyReleased(KEY_NUM5);
          }
        }
        break;
      default:
        break;
      }

      this.keyReleased(KEY_NUM1);
      this.keyReleased(KEY_NUM2);
      this.keyReleased(KEY_NUM3);
      this.keyReleased(KEY_NUM4);
      this.keyReleased(KEY_NUM5);
      this.keyReleased(KEY_NUM6);
      this.keyReleased(KEY_NUM7);
      this.keyReleased(KEY_NUM8);
      this.keyReleased(KEY_NUM9);
      this.keyReleased(KEY_NUM0);
      this.keyReleased(softLeftCode);
      this.keyReleased(softRightCode);
      lastKeyCode = 9999;
      lastGameAction = 9999;
    }
  }

  /**
   * Inside the instructions text area the scroll follows the finger by the y change since the last
   * event, and that change becomes the velocity for inertia after release.
   */
  protected final void pointerDragged(int x, int y) {
    if (this.remoteMode) {
      gameNet.handlePointerDragged(x, y);
    } else {
      switch(screenState) {
      case 6:
        if (x > (margin << 1) && x < Screen.width - (margin << 1) && y > (margin << 1) && y < Screen.height - fontHeight - (margin << 2)) {
          if (y < dragStartY) {
            dragVel = -(dragStartY - y);
          } else {
            dragVel = y - dragStartY;
          }

          menuScroll += dragVel;
          System.out.println("ACC : " + dragVel);
          dragStartY = y;
          pointerUp = false;
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Taps in the bottom bar's thirds act as left, select and right, i.e. keys 4, 5 and 6.
   */
  private void handleBottomTap(int x, int y) {
    int thirdW = Screen.width / 3;
    if (y > Screen.height - fontHeight - margin) {
      if (x < thirdW) {
        this.handleKey(KEY_NUM4);
      } else if (x < thirdW << 1) {
        this.handleKey(KEY_NUM5);
      } else {
        this.handleKey(KEY_NUM6);
      }
    }

  }

  /**
   * Taps in the bottom row near either end act as the soft keys; the hit width is the label width
   * plus three margins.
   */
  private void handleSoftTap(int x, int y, String leftLabel, String rightLabel) {
    if (y > Screen.height - fontHeight - margin) {
      if (x < this.font.stringWidth(leftLabel) + margin * 3) {
        this.handleKey(softLeftCode);
      } else if (x > Screen.width - this.font.stringWidth(rightLabel) - margin * 3) {
        this.handleKey(softRightCode);
      }

    }
  }

  /**
   * Routes a tap by screenState, mostly by turning it into the key that handleKey already handles.
   */
  protected final void pointerPressed(int x, int y) {
    if (this.remoteMode && gameNet != null) {
      gameNet.handlePointerPressed(x, y);
      return;
    }

    int thirdW;
    int thirdH;
    switch(screenState) {
    case 3:
      this.handleSoftTap(x, y, strings.getString("YES"), strings.getString("NO"));
      return;
    case 4:
      this.handleBottomTap(x, y);
      return;
    case 5:
      this.handleBottomTap(x, y);
      return;
    case 6:
      this.handleSoftTap(x, y, strings.getString("BACK"), "");
      if (x > (margin << 1) && x < Screen.width - (margin << 1) && y > (margin << 1) && y < Screen.height - fontHeight - (margin << 2)) {
        dragStartY = y;
        pointerUp = false;
        return;
      }
      break;
    case 7:
      thirdW = Screen.width / 3;
      thirdH = Screen.height / 3;
      this.handleSoftTap(x, y, strings.getString("MENU"), "");
      // Play controls on a thirds grid: the top third gives keys 1, 2 and 3 (up-left, up,
      // up-right), lower taps give 4, 5 and 6 (left, fire, right).
      if (y < thirdH) {
        if (x < thirdW) {
          this.handleKey(KEY_NUM1);
          return;
        }

        if (x < thirdW << 1) {
          this.handleKey(KEY_NUM2);
          return;
        }

        this.handleKey(KEY_NUM3);
        return;
      }

      if (y > thirdH) {
        if (x < thirdW) {
          this.handleKey(KEY_NUM4);
          return;
        }

        if (x > Screen.width - thirdW) {
          this.handleKey(KEY_NUM6);
          return;
        }

        this.handleKey(KEY_NUM5);
        return;
      }
      break;
    case 14:
      this.handleBottomTap(x, y);
      return;
    case 15:
      this.handleSoftTap(x, y, strings.getString("MENU"), strings.getString("DALEJ"));

      for(int row = 0; row < shopRows; ++row) {
        for(int col = 0; col < shopCols; ++col) {
          // The first tap selects a cell; a second tap on the selected cell buys it through key 5.
          if (x > col * (shopImages[0].getWidth() + 2) + this.itemsX && x < col * (shopImages[0].getWidth() + 2) + this.itemsX + shopImages[0].getWidth() && y > row * (shopImages[0].getHeight() + 2) + this.itemsY && y < row * (shopImages[0].getHeight() + 2) + this.itemsY + shopImages[0].getHeight()) {
            if (shopSelCol == col && shopSelRow == row) {
              this.handleKey(KEY_NUM5);
            } else {
              shopSelCol = col;
              shopSelRow = row;
            }
          }
        }
      }

      for(int row = 0; row < shopRows; ++row) {
        for(int col = 0; col < 2; ++col) {
          if (x > this.itemGridW + 3 + col * (achImages[0].getWidth() + 2) + this.itemsX && x < this.itemGridW + 3 + col * (achImages[0].getWidth() + 2) + this.itemsX + achImages[0].getWidth() && y > row * (achImages[0].getHeight() + 2) + this.itemsY && y < row * (achImages[0].getHeight() + 2) + this.itemsY + achImages[0].getHeight()) {
            if (shopSelCol == col + shopCols && shopSelRow == row) {
              this.handleKey(KEY_NUM5);
            } else {
              shopSelCol = col + shopCols;
              shopSelRow = row;
            }
          }
        }
      }

      return;
    case 16:
      // The top half scrolls the list up, the bottom half down.
      if (y < Screen.height / 2) {
        this.handleKey(KEY_NUM2);
      } else {
        this.handleKey(KEY_NUM8);
      }

      this.handleSoftTap(x, y, strings.getString("BACK"), "");
      return;
    case 17:
      this.handleSoftTap(x, y, strings.getString("OBCHOD"), strings.getString("HRAT"));
      return;
    case 18:
      this.handleSoftTap(x, y, strings.getString("OBCHOD"), strings.getString("SCORE"));
      return;
    case 19:
      this.handleBottomTap(x, y);
      return;
    case 20:
      thirdW = Screen.width / 3;
      thirdH = Screen.height / 3;
      this.handleSoftTap(x, y, "", strings.getString("PRESKOCIT"));
      if (y < thirdH) {
        if (x < thirdW) {
          this.handleKey(KEY_NUM1);
          return;
        }

        if (x < thirdW << 1) {
          this.handleKey(KEY_NUM2);
          return;
        }

        this.handleKey(KEY_NUM3);
        return;
      }

      if (y > thirdH) {
        if (x < thirdW) {
          this.handleKey(KEY_NUM4);
          return;
        }

        if (x > Screen.width - thirdW) {
          this.handleKey(KEY_NUM6);
          return;
        }

        this.handleKey(KEY_NUM5);
        return;
      }
      break;
    case 21:
      this.handleSoftTap(x, y, strings.getString("BACK"), strings.getString("OK"));
      int itemCount = this.shopItems.length;
      int rowH = smallFontHeight << 1;
      int rowY = (Screen.height - itemCount * rowH - (itemCount - 1) * margin) / 2;

      // Picks the pack row under the tap, using the same layout as drawCoinPacks.
      for(int i = 0; i < itemCount; ++i) {
        if (y >= rowY && y < rowY + rowH) {
          this.dialogSel = i;
        }

        rowY += rowH + margin;
      }

      return;
    case 23:
      this.handleSoftTap(x, y, "BACK", "OK");
      int langCount = this.langNames.length;
      int langH = fontHeight;
      int langY = (Screen.height - langCount * langH - (langCount - 1) * margin) / 2;

      for(int i = 0; i < langCount; ++i) {
        if (y >= langY && y < langY + langH) {
          this.langSel = i;
        }

        langY += langH + margin;
      }
      break;
    case 24:
      this.handleSoftTap(x, y, strings.getString("NO"), strings.getString("YES"));
      return;
    case 25:
      this.handleSoftTap(x, y, strings.getString("BACK"), "");
      return;
    default:
      break;
    }
  }

  /**
   * Records the key and its game action, then in remote mode forwards a translated code to the
   * manager; with no manager yet, the key is handled locally instead.
   */
  protected final void keyPressed(int keyCode) {
    lastKeyCode = keyCode;
    lastGameAction = 9999;
    if (lastKeyCode != softLeftCode && lastKeyCode != softRightCode) {
      lastGameAction = this.getGameAction(lastKeyCode);
    }

    if (this.remoteMode) {
      int remoteKey = -1;
      // Remote codes: 64 up, 65 down, 66 left, 67 right, 68 fire, 69 and 70 the soft keys; later
      // checks override earlier ones.
      if (keyCode == KEY_NUM2 || lastGameAction == UP) {
        remoteKey = 64;
      }

      if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
        remoteKey = 66;
      }

      if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
        remoteKey = 67;
      }

      if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
        remoteKey = 65;
      }

      if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
        remoteKey = 68;
      }

      if (keyCode == softLeftCode) {
        remoteKey = 69;
      }

      if (keyCode == softRightCode) {
        remoteKey = 70;
      }

      if (gameNet != null) {
        gameNet.handleKey(remoteKey);
        return;
      }
    }

    this.handleKey(keyCode);
  }

  /**
   * Applies langSel. The next screen is the sound prompt on the first choice or settings when a
   * language was already set, which is why the path is tested before it changes; then slot A is
   * saved, texts reloaded and the manager's channel updated.
   */
  private void selectLanguage() {
    screenState = 3;
    if (Strings.languagePath.length() > 0) {
      screenState = 5;
    }

    switch(this.langSel) {
    case 0:
      Strings.languagePath = "/lang/de/g.csr";
      break;
    case 1:
      Strings.languagePath = "/lang/en/g.csr";
      break;
    case 2:
      Strings.languagePath = "/lang/es/g.csr";
      break;
    case 3:
      Strings.languagePath = "/lang/fr/g.csr";
      break;
    case 4:
      Strings.languagePath = "/lang/it/g.csr";
      break;
    case 5:
      Strings.languagePath = "/lang/pt/g.csr";
      break;
    default:
      break;
    }

    this.savedState.save("A");
    this.loadTexts();
    if (gameNet != null) {
      gameNet.setChannel(languageCode());
    }
  }

  /**
   * Central input handler for keys and translated taps: sets keyState bits for held movement and
   * performs the current screen's action for the key.
   */
  private void handleKey(int keyCode) {
    System.out.println("KEY PRESSED : " + keyCode);
    System.out.println("gameKey : " + lastGameAction);
    // Diagonal keys set two direction bits and clear the opposite ones, e.g. key 9 sets down and
    // right and clears up and left; they trigger no screen action.
    if (keyCode == KEY_NUM9) {
      keyState = (keyState | 64 | 32) & -7;
    } else if (keyCode == KEY_NUM3) {
      keyState = (keyState | 2 | 32) & -69;
    } else if (keyCode == KEY_NUM7) {
      keyState = (keyState | 64 | 4) & -35;
    } else if (keyCode == KEY_NUM1) {
      keyState = (keyState | 2 | 4) & -97;
    } else if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
      keyState |= 64;
      switch(screenState) {
      case 6:
        dragVel = -4;
        return;
      case 15:
        if (shopSelRow < shopRows - 1) {
          ++shopSelRow;
          return;
        }

        shopSelRow = 0;
        return;
      case 16:
        if (this.listScroll < this.listMax) {
          ++this.listScroll;
        }

        return;
      case 21:
        if (this.dialogSel < this.shopItems.length - 1) {
          ++this.dialogSel;
          return;
        }

        this.dialogSel = 0;
        return;
      case 23:
        if (this.langSel < 5) {
          ++this.langSel;
          return;
        }

        this.langSel = 0;
        return;
      default:
        return;
      }
    } else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
      keyState |= 2;
      System.out.println("PRESSED 2");
      switch(screenState) {
      case 6:
        dragVel = 4;
        return;
      case 15:
        if (shopSelRow > 0) {
          --shopSelRow;
          return;
        }

        shopSelRow = shopRows - 1;
        return;
      case 16:
        if (this.listScroll > 0) {
          --this.listScroll;
        }

        return;
      case 21:
        if (this.dialogSel > 0) {
          --this.dialogSel;
          return;
        }

        this.dialogSel = this.shopItems.length - 1;
        return;
      case 23:
        if (this.langSel > 0) {
          --this.langSel;
          return;
        }

        this.langSel = 5;
        return;
      default:
        return;
      }
    } else if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
      keyState = (keyState | 32) & -5;
      System.out.println("RIGHT");
      switch(screenState) {
      case 4:
        if (menuSel == menuCount - 1) {
          menuSel = 0;
          return;
        }

        ++menuSel;
        return;
      case 5:
        if (settingsSel == settingsCount - 1) {
          settingsSel = 0;
          return;
        }

        ++settingsSel;
        return;
      case 14:
        if (pauseSel == pauseCount - 1) {
          pauseSel = 0;
          return;
        }

        ++pauseSel;
        return;
      case 15:
        if (shopSelCol < shopCols + 2 - 1) {
          ++shopSelCol;
          return;
        }

        shopSelCol = 0;
        return;
      case 19:
        if (continueSel == continueCount - 1) {
          continueSel = 0;
          return;
        }

        ++continueSel;
        return;
      default:
        return;
      }
    } else if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
      keyState += 256;
      switch(screenState) {
      case 4:
        switch(menuSel) {
        case 0:
          // Play resets the run, then goes to the continue choice when a best depth exists,
          // otherwise straight into the tutorial with the level images loaded.
          this.resetGame();
          if (bestDepth > 0) {
            continueSel = 0;
            screenState = 19;
            return;
          }

          unlockFlags = new int[]{0, 0, 0, 0, 0, 0, 0};
          blinkTimer = 0;
          screenState = 20;
          bgImage = null;
          System.gc();
          this.loadDiverImages();
          this.loadSprites();
          return;
        case 1:
          this.shopFromMenu = true;
          this.loadShop();
          screenState = 15;
          return;
        case 2:
          settingsSel = 0;
          screenState = 5;
          return;
        // Instructions: wraps the text and sets the scroll limits used by run and the pointer
        // handlers.
        case 3:
          screenState = 6;
          this.textBox.centered = false;
          this.textBox.reset();
          this.textBox.font = textFont;
          this.textWrapW = Screen.width - (margin << 2);
          wrapLines = this.textBox.wrap(instructionsText, this.textWrapW);
          this.menuVisible = Screen.height - fontHeight - (margin << 2) - margin;
          this.menuMax = (wrapLines.size() - 2) * smallFontHeight;
          screenState = 6;
          return;
        case 4:
          this.startSync();
          screenState = 16;
          return;
        // Quit hands control to the manager; onLoaded then exits because quitting is set.
        case 5:
          this.remoteMode = true;
          this.quitting = true;
          gameNet.showAdvertisement();
          this.repaint();
          this.serviceRepaints();
          return;
        default:
          return;
        }
      case 5:
        applySetting(settingsSel, 0);
        return;
      case 7:
        // Firing needs the harpoon bought, no harpoon in flight and ammo left; the shot starts at
        // the diver in world space.
        if (shopLevels[3][0] == 1 && harpoonX == -9999 && ammo > 0) {
          --ammo;
          harpoonX = playerX - cameraX;
          harpoonY = playerY;
        }
        return;
      case 14:
        switch(pauseSel) {
        case 0:
          screenState = 7;
          return;
        case 1:
          applySetting(0, 1);
          return;
        case 2:
          applySetting(1, 0);
          return;
        // Returning to the main menu from pause releases the level images and restarts the menu
        // music.
        case 3:
          menuSel = 0;
          Game.audio.stopAll();
          Game.audio.play(0, -1);
          screenState = 4;
          unloadLevel();
          return;
        default:
          return;
        }
      case 15:
        // Buying: later tiers need the previous one owned and every tier needs enough coins. A
        // failure shows a popup, state 24 for missing coins, which offers the coin packs, or 25
        // for a missing previous tier; success saves slot B. Achievement columns do nothing here.
        if (shopSelCol < shopCols) {
          int pad;
          if (shopSelCol > 0) {
            if (shopLevels[shopSelRow][shopSelCol - 1] == 1) {
              if (coins >= shopPrices[shopSelRow][shopSelCol]) {
                this.buyItem(shopSelRow, shopSelCol);
                this.savedState.save("B");
                return;
              }

              // Popup text is wrapped to the screen less margins and padding, with 10 px padding
              // when the margin is 0.
              pad = margin;
              if (pad == 0) {
                pad = 10;
              }

              popupLines = wrapText(strings.getString("INSUFFICIENT_COINS").toUpperCase(), Screen.width - (margin << 1) - (pad << 1), Game.popupFont);
              screenState = 24;
              return;
            }

            pad = margin;
            if (pad == 0) {
              pad = 10;
            }

            popupLines = wrapText(strings.getString("BUY_PREV").toUpperCase(), Screen.width - (margin << 1) - (pad << 1), Game.popupFont);
            screenState = 25;
            return;
          }

          if (coins >= shopPrices[shopSelRow][shopSelCol]) {
            this.buyItem(shopSelRow, shopSelCol);
            this.savedState.save("B");
            return;
          }

          pad = margin;
          if (pad == 0) {
            pad = 10;
          }

          popupLines = wrapText(strings.getString("INSUFFICIENT_COINS").toUpperCase(), Screen.width - (margin << 1) - (pad << 1), Game.popupFont);
          screenState = 24;
        }
        return;
      case 19:
        switch(continueSel) {
        // Continue choice: 0 goes to the day screen, 1 wipes progress, upgrades and achievements,
        // saves and starts the tutorial, 2 returns to the menu.
        case 0:
          screenState = 17;
          return;
        case 1:
          bestDepth = 0;
          coins = 0;
          day = 1;
          maxHealth = 50;
          maxOxygen = 50;
          startAmmo = 0;
          spawnRate = 0;
          recordFlag = 0;
          this.reached5000 = this.reached10000 = this.reached15000 = this.collected20Coins = false;
          coinPickups = 0;
          if (Screen.width == 480 && Screen.height != 360 && Screen.height != 320) {
            System.out.println("HIGH SPEED");
            scrollSpeed = 8;
            maxSwim = 10;
            swimAccel = 2;
          } else {
            System.out.println("NORMAL SPEED");
            scrollSpeed = 4;
            maxSwim = 5;
            swimAccel = 1;
          }

          shopLevels = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
          achievementDone = new boolean[]{false, false, false, false, false, false, false, false, false, false};
          this.savedState.save("B");
          screenState = 17;
          recordFlag = 1;
          unlockFlags = new int[]{0, 0, 0, 0, 0, 0, 0};
          blinkTimer = 0;
          screenState = 20;
          bgImage = null;
          System.gc();
          this.loadDiverImages();
          this.loadSprites();
          return;
        case 2:
          menuSel = 0;
          screenState = 4;
          return;
        default:
          return;
        }
      case 20:
        // Tutorial fire works once the up step is done and completes step 3.
        if (harpoonX == -9999 && unlockFlags[2] == 1) {
          unlockFlags[3] = 1;
          harpoonX = playerX - cameraX;
          harpoonY = playerY;
        }
        return;
      case 21:
        // Coin pack purchase goes through the manager; onProgress credits the coins while
        // pendingPay is 2.
        this.pendingPay = 2;
        gameNet.showVirtualGoodPaymentDialog2(this.shopItems[this.dialogSel]);
        return;
      case 23:
        this.selectLanguage();
        return;
      default:
        return;
      }
    } else if (keyCode == softLeftCode) {
      keyState |= 512;
      switch(screenState) {
      // Accepting the sound prompt turns music on and updates the settings and pause labels to
      // match.
      case 3:
        settingsValues[0] = " " + strings.getString("ON");
        musicOn = true;
        Game.audio.play(0, -1);
        pauseTexts[1] = settingsTexts[0] + settingsValues[0];
        menuSel = 0;
        screenState = 4;
        return;
      case 6:
        menuSel = 0;
        screenState = 4;
        return;
      case 7:
        screenState = 14;
        return;
      case 15:
        // The coin packs open only when the manager has items.
        if (gameNet.getItems() == null) {
          return;
        }

        this.loadShopItems();
        screenState = 21;
        return;
      case 16:
        if (paymentOk) {
          screenState = 18;
          return;
        }

        menuSel = 0;
        screenState = 4;
        return;
      case 17:
        // From the day screen this loads the shop and continues into the next case, which shows
        // it.
        this.loadShop();
      case 24:
      case 25:
        screenState = 15;
        return;
      case 18:
        // From the summary, the level images are released before the shop images load.
        screenState = 15;
        unloadLevel();
        this.loadShop();
        return;
      case 21:
        screenState = 15;
        return;
      case 23:
        screenState = 5;
        return;
      default:
        return;
      }
    } else if (keyCode == softRightCode) {
      keyState |= 1024;
      switch(screenState) {
      case 3:
        menuSel = 0;
        screenState = 4;
        return;
      case 15:
        // Leaving the shop prepares a fresh run on the day screen, or returns to the menu when the
        // shop was opened from there.
        this.resetGame();
        unloadShop();
        screenState = 17;
        if (this.shopFromMenu) {
          menuSel = 0;
          screenState = 4;
          this.shopFromMenu = false;
        }
        return;
      case 17:
        // Starting a day increments day, loads the level images, enters play and switches to the
        // play track when music is on.
        paymentOk = false;
        ++day;
        this.loadDiverImages();
        this.loadSprites();
        screenState = 7;
        gameNet.sendFeedback();
        if (musicOn) {
          Game.audio.stopAll();
          Game.audio.play(1, -1);
        }
        return;
      case 18:
        // Without a completed payment the right key marks request 1 and opens a form to submit the
        // score; once paid it syncs and shows the rankings.
        if (!paymentOk) {
          this.pendingPay = 1;
          scoreForm = new Form(strings.getString("TOP_SCORE"));
          Command backCommand = new Command(strings.getString("BACK"), Command.BACK, 1);
          Command sendCommand = new Command(strings.getString("SEND"), Command.OK, 1);
          RankingEntry[] entries;
          if ((entries = gameNet.getRankings()) != null) {
            scoreForm.append(entries[0].getTitle());
          }

          TextField nameField;
          (nameField = new TextField("OCEAN ARCADE " + strings.getString("ENTER_NAME"), playerName, 32, TextField.ANY)).setMaxSize(15);
          scoreForm.append(nameField);
          scoreForm.addCommand(backCommand);
          scoreForm.addCommand(sendCommand);
          scoreForm.setCommandListener(new ScoreFormListener(backCommand, sendCommand, nameField));
          Display.getDisplay(Game.instance).setCurrent(scoreForm);
          return;
        }

        this.startSync();
        screenState = 16;
        return;
      case 20:
        // Skipping the tutorial drops its level images and goes to the day screen with a fresh
        // run.
        this.resetGame();
        screenState = 17;
        unloadLevel();
        return;
      case 21:
        this.pendingPay = 2;
        gameNet.showVirtualGoodPaymentDialog2(this.shopItems[this.dialogSel]);
        return;
      case 23:
        this.selectLanguage();
        return;
      case 24:
        screenState = 21;
        this.loadShopItems();
        return;
      default:
        return;
      }
    } else if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
      // Left mirrors right, wrapping from the first entry to the last.
      keyState = (keyState | 4) & -33;
      System.out.println("LEFT");
      switch(screenState) {
      case 4:
        if (menuSel == 0) {
          menuSel = menuCount - 1;
          return;
        }

        --menuSel;
        return;
      case 5:
        if (settingsSel == 0) {
          settingsSel = settingsCount - 1;
          return;
        }

        --settingsSel;
        return;
      case 14:
        if (pauseSel == 0) {
          pauseSel = pauseCount - 1;
          return;
        }

        --pauseSel;
        return;
      case 15:
        if (shopSelCol > 0) {
          --shopSelCol;
          return;
        }

        shopSelCol = shopCols + 2 - 1;
        return;
      case 19:
        if (continueSel == 0) {
          continueSel = continueCount - 1;
          return;
        }

        --continueSel;
        return;
      default:
        return;
      }
    }
  }

  /**
   * Clears the held bits of the released key; diagonal keys clear both of theirs, e.g. key 9
   * clears right and down. Nothing changes in remote mode.
   */
  protected final void keyReleased(int keyCode) {
    System.out.println("RELEASE");
    try {
      lastGameAction = 9999;
      if (softLeftCode != keyCode && softRightCode != keyCode) {
        lastGameAction = this.getGameAction(keyCode);
      }

      if (this.remoteMode) {
        return;
      }

      if (keyCode == KEY_NUM9) {
        keyState &= -97;
      } else if (keyCode == KEY_NUM3) {
        keyState &= -35;
      } else if (keyCode == KEY_NUM7) {
        keyState &= -69;
      } else if (keyCode == KEY_NUM1) {
        keyState &= -7;
      } else if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
        keyState &= -65;
      } else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
        keyState &= -3;
      } else if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
        keyState &= -5;
      } else if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
        keyState &= -33;
      } else if (keyCode == KEY_NUM0) {
        return;
      } else if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
        keyState &= -257;
      } else if (keyCode == KEY_POUND || keyCode == KEY_STAR || keyCode == softLeftCode || keyCode == softRightCode) {
        return;
      }
    } catch (Exception e) {
      System.out.println("keys released error: " + e);
    }
  }

  /**
   * Settles the pending request: status 2 drops it with no effect and any other status completes
   * it. A coin pack credits its parsed price, saves slot B and returns to the shop; a score
   * payment sets paymentOk.
   */
  public final void onProgress(int status) {
    System.out.println("notifyPaymentStatus : " + status);
    if (status == 2) {
      this.pendingPay = -1;
    } else {
      if (this.pendingPay == 2) {
        int amount = Integer.valueOf(this.shopItems[this.dialogSel].getPrice()).intValue();
        coins += amount;
        this.savedState.save("B");
        screenState = 15;
      }

      if (this.pendingPay == 1) {
        paymentOk = true;
      }

      this.pendingPay = -1;
    }
  }

  /**
   * Copies the manager's items ordered by id, so the item with id "1" lands at index 0 and ids
   * outside 1 to count leave null gaps. The name check reads the first three slots, so it needs
   * ids 1 to 3; when all three share a name only the second is kept.
   */
  private void loadShopItems() {
    StoreItem[] items;
    int count = (items = gameNet.getItems()).length;
    this.shopItems = new StoreItem[count];

    // order the items by their numeric id
    for(int i = 0; i < count; ++i) {
      for(int j = 0; j < count; ++j) {
        if (items[j].getId().compareTo(String.valueOf(i + 1)) == 0) {
          this.shopItems[i] = items[j];
        }
      }
    }

    String firstName = this.shopItems[0].getName();
    String secondName = this.shopItems[1].getName();
    String thirdName = this.shopItems[2].getName();
    if (firstName.compareTo(secondName) == 0 && firstName.compareTo(thirdName) == 0) {
      StoreItem single = this.shopItems[1];
      this.shopItems = new StoreItem[1];
      this.shopItems[0] = single;
    }

  }

  /**
   * Runs when the manager's screen finishes: hands input and painting back to the canvas and, when
   * quitting, resets the manager, stops music and exits.
   */
  public final void onLoaded() {
    this.remoteMode = false;
    syncing = false;
    if (this.quitting) {
      GameManager.resetInstance();
      if (musicOn) {
        musicOn = false;
        Game.audio.stopAll();
      }

      Game.quit();
    }

  }

  /**
   * On error remoteMode stays on, so painting and input keep going to the manager while the
   * synchronising overlay is cleared.
   */
  public final void onError() {
    this.remoteMode = true;
    syncing = false;
  }
}
