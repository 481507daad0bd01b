package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import com.sun.net.httpserver.HttpServer;

import tqp.StandInServer;

/**
 * The game on a headless MicroEmulator phone (240x320, record stores in
 * memory), its keys, its state, and the stand-in server it talks to.
 * Each start loads the MIDlet's classes anew, as a real restart does.
 */
public final class Phone {
    /**
     * The numeric keypad codes of MIDP's Canvas: '2', '4', '5', '6' and '8'.
     */
    public static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;
    /**
     * Negative codes for the left and right soft keys.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Common emulator;
    /**
     * One free port for the whole run: the descriptor and every serve() use it.
     */
    private static int port = freePort();
    private static HttpServer server;
    private static MIDlet midlet;

    private Phone() {
    }

    /** Starts the game with empty record stores. */
    public static void start() throws Exception {
        // The emulator is built once per run; later starts stop the running game and reuse it.
        if (emulator == null) {
            File jad = File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            String descriptor = new String(Files.readAllBytes(new File("src/main/jad/Game.jad").toPath()), "UTF-8");
            Files.write(jad.toPath(), descriptor.replace("localhost:8765", "localhost:" + port).getBytes("UTF-8"));
            Headless headless = new Headless();
            // Headless keeps its emulator in a private field, so it is read by reflection.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(headless);
            // Record stores live in memory on a 240x320 screen.
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                    "--propertiesjad", jad.getPath(), "unnamed.Game"));
            emulator.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        } else {
            stop();
        }
        // Stores are wiped only here, after any old game has stopped; restart() keeps them.
        MIDletBridge.getRecordStoreManager().deleteStores();
        launch();
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Quits the game and starts it again, keeping its record stores. */
    public static void restart() throws Exception {
        stop();
        launch();
    }

    private static void launch() {
        emulator.initMIDlet(true);
        // The MIDlet is kept so running() can tell whether it is still the current one.
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    // as the game's own QUIT
    private static void stop() throws Exception {
        // If the game has already quit itself, it is not destroyed a second time.
        if (running()) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    /** Whether the game is still the MIDlet on the phone. */
    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    /** (Re)starts the stand-in server with the data file. */
    public static void serve(String dataFile) throws IOException {
        // The old server is stopped first, so the same port can be bound again.
        stopServer();
        server = StandInServer.start(port, dataFile);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases the key, and lets the game see it. */
    public static void press(int key) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(key);
        // The 60 ms pauses let the game loop see the key down, and then up, before the next press.
        Thread.sleep(60);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    /** Chooses the command of the type on the form on screen. */
    public static void command(int type) throws Exception {
        // getCommands is not public in Displayable, so it is called by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Form form = (Form) current();
        for (Object command : (Vector<?>) commands.invoke(form)) {
            if (((Command) command).getCommandType() == type) {
                display().commandAction((Command) command, form);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    /** A static field of one of the game's classes. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String className, String name) throws Exception {
        // The class must come from the running MIDlet's loader; a class loaded by the test would
        // have separate statics.
        return (T) field(Class.forName(className, true, midlet.getClass().getClassLoader()), name).get(null);
    }

    /** A field of one of the game's objects. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) throws Exception {
        return (T) field(target.getClass(), name).get(target);
    }

    public static void set(String className, String name, Object value) throws Exception {
        field(Class.forName(className, true, midlet.getClass().getClassLoader()), name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, so superclasses are searched in turn.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** GameCanvas.screenState */
    public static int state() throws Exception {
        return Phone.<Integer>get("unnamed.GameCanvas", "screenState");
    }

    /** The service's page on screen (GameManager's screenId). */
    public static int page() throws Exception {
        return Phone.<Integer>get(Phone.<Object>get("app.game.ui.GameManager", "instance"), "screenId");
    }

    /** Whether the service owns the screen. */
    public static boolean remote() throws Exception {
        return Phone.<Boolean>get(Phone.<Object>get("unnamed.Game", "canvas"), "remoteMode");
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 s; an exception from the condition ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitForState(int state) throws Exception {
        waitFor("screen state " + state, () -> state() == state);
    }

    public static void waitForPage(int page) throws Exception {
        // The instance is null until the service starts, and then page() is not read.
        waitFor("service page " + page, () -> Phone.get("app.game.ui.GameManager", "instance") != null && page() == page);
    }

    /** Waits until the service shows the page. */
    public static void onScreen(int page) throws Exception {
        waitForPage(page);
        // The page can be set before the service takes the screen, so remote mode is waited for as
        // well.
        waitFor("page " + page + " on screen", Phone::remote);
    }

    /** The first start: English from the language list, no sound. */
    public static void chooseEnglish() throws Exception {
        waitForState(23);
        press(DOWN);
        press(FIRE);
        waitForState(3);
        press(SOFT_RIGHT);
    }

    /**
     * From the start to the main menu in English: the language list (first start
     * only), no sound, and the service's pages closed with the right soft key.
     */
    public static void toMenu() throws Exception {
        waitFor("language list or sound prompt", () -> state() == 23 || state() == 3);
        if (state() == 23) {
            chooseEnglish();
        } else {
            press(SOFT_RIGHT);
        }
        long end = System.currentTimeMillis() + 15000;
        // Every service page met on the way is closed with the right soft key, until the menu is
        // up, gameNet exists and no sync runs.
        while (state() != 4 || Phone.get("unnamed.GameCanvas", "gameNet") == null || remote()
                || Phone.<Boolean>get("unnamed.GameCanvas", "syncing")) {
            if (remote()) {
                press(SOFT_RIGHT);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on the way to the menu");
            }
            Thread.sleep(50);
        }
    }
}
