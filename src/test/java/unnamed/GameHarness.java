package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts selvatro.game.ClientMIDlet in MicroEmulator's Headless host, delivers device keys and
 * reads the game's state by reflection through the MIDlet's own class loader.
 */
public class GameHarness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    private static final long TIMEOUT = 60000;

    public final MIDlet midlet;
    public final ClassLoader loader;

    private GameHarness(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** rms is "memory" or "file"; file stores live under the tests' user.home. */
    public static GameHarness start(String rms) {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", rms, "--resizableDevice", "240", "320", "--appclasspath",
                new File("target/classes").getAbsolutePath(), "selvatro.game.ClientMIDlet"});
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("selvatro.game.ClientMIDlet")) {
                return new GameHarness(m);
            }
            sleep(20);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Ends the game loop the way the host pauses it, then exits the MIDlet. */
    public void stop() {
        try {
            MIDletBridge.getMIDletAccess(midlet).pauseApp();
            call(midlet, "exitApp");
        } catch (Throwable ignored) {
        }
    }

    /** null once the MIDlet has exited */
    private DisplayAccess display() {
        return MIDletBridge.getMIDletContext(midlet) == null ? null
                : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public void press(int code) {
        if (display() != null) {
            display().keyPressed(code);
        }
    }

    public void release(int code) {
        if (display() != null) {
            display().keyReleased(code);
        }
    }

    /** A short press, held over a couple of frames. */
    public void key(int code) {
        press(code);
        sleep(120);
        release(code);
        // lets a frame see the key released, so tryPress treats the next press as new
        sleep(150);
    }

    /** A key, then a wait until the current scene's field holds the value. */
    public void key(int code, String field, int value) {
        key(code);
        waitForField(field, value);
    }

    public void waitForExit() {
        waitFor("the MIDlet to exit", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }

    public Class type(String name) {
        try {
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Object stat(String className, String field) {
        return get(type(className), field);
    }

    public Object scene() {
        return stat("GameCanvas", "scene");
    }

    public String sceneName() {
        Object s = scene();
        return s == null ? null : s.getClass().getSimpleName();
    }

    public Object save() {
        return stat("GameData", "save");
    }

    /** An int, byte, short or boolean field of the current scene, as an int. */
    public int num(String field) {
        return num(scene(), field);
    }

    public static int num(Object target, String field) {
        Object v = get(target, field);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    public void waitForField(final String field, final int value) {
        waitFor(field + " = " + value, new Condition() {
            public boolean holds() {
                return num(field) == value;
            }
        });
    }

    /** A fresh MIDlet taken through the splash (sound on), the intro and the menu's loading. */
    public static GameHarness toMenu() {
        GameHarness g = start("memory");
        g.answerSound(LEFT_SOFT);
        g.introToMenu();
        return g;
    }

    public void answerSound(int softKey) {
        waitForField("stage", 1);
        key(softKey);
        waitForScene("LogoScene");
    }

    public void introToMenu() {
        waitForScene("CoverScene");
        waitForField("phase", 3);
        press(FIRE);
        waitForScene("MenuCanvas");
        release(FIRE);
        waitForField("screenState", 0);
    }

    /** From the main menu: a profile named by the first letter, then play at level 1. */
    public void newGame(boolean skipTutorial) {
        key(FIRE, "screenState", 6);
        if (skipTutorial) {
            boolean[][] flags = (boolean[][]) get(save(), "flags");
            flags[0][0] = true;
            flags[0][1] = true;
        }
        key(FIRE);
        key(LEFT_SOFT);
        waitForScene(skipTutorial ? "PuzzleScreen" : "TutorialScene");
        if (skipTutorial) {
            waitForField("state", 0);
        }
    }

    public byte[][] grid() {
        return (byte[][]) get(scene(), "grid");
    }

    /** A board with every cell empty (-1); cells are {row, column, value} triples. */
    public void setGrid(int[][] cells) {
        byte[][] grid = new byte[12][12];
        for (int r = 0; r < 12; r++) {
            java.util.Arrays.fill(grid[r], (byte) -1);
        }
        for (int i = 0; i < cells.length; i++) {
            grid[cells[i][0]][cells[i][1]] = (byte) cells[i][2];
        }
        set(scene(), "grid", grid);
    }

    /** The first record of a record store, or null when there is none. */
    public static byte[] record(String name) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Throwable e) {
                last = e;
            }
            sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + " (scene " + sceneName() + ")", last);
    }

    public void waitForScene(final String name) {
        waitFor("scene " + name, new Condition() {
            public boolean holds() {
                return name.equals(sceneName());
            }
        });
    }

    /** A field of target, or a static one when target is a Class. */
    public static Object get(Object target, String field) {
        return target instanceof Class ? get((Class) target, null, field) : get(target.getClass(), target, field);
    }

    public static void set(Object target, String field, Object value) {
        if (target instanceof Class) {
            set((Class) target, null, field, value);
        } else {
            set(target.getClass(), target, field, value);
        }
    }

    private static Field field(Class type, String name) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    private static Object get(Class type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class type, Object target, String name, Object value) {
        try {
            field(type, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method, private ones too, by name and argument count. */
    public static Object call(Object target, String name, Object... args) {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (Class c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw new AssertionError(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + type);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
