package harness;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs a MIDlet in MicroEmulator's headless emulator, as a phone would, and drives its screens the
 * way a user does: commands by label, list rows, keys. One MIDlet per JVM (surefire forks per class).
 */
public final class Emulator {

    private Emulator() {
    }

    /**
     * Starts a MIDlet headless. The emulator's home (RMS files, JSR-75 roots) is the folder given,
     * so a test can lay out files beforehand and a second start sees what the first one saved.
     * extraArgs go to the emulator before the class name (for example "--impl",
     * "org.microemu.cldc.file.FileSystem" for JSR-75 file access).
     */
    public static MIDlet start(File home, String midletClass, String... extraArgs) {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.getAbsolutePath());
        List<String> args = new ArrayList<String>();
        args.add("--appclassloader");
        args.add("system");
        args.add("--rms");
        args.add("file");
        args.addAll(Arrays.asList(extraArgs));
        args.add(midletClass);
        MIDletBridge.clear();
        org.microemu.app.Headless.main(args.toArray(new String[0]));
        waitUntil("the MIDlet starts", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null;
            }
        }, 10000);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The folder under the emulator home that JSR-75 shows as the file system's roots. */
    public static File fileSystemRoot(File home) {
        return new File(home, ".microemulator/filesystem");
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Display display() {
        return Display.getDisplay(midlet());
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls until the condition holds, failing the test after timeoutMs. */
    public static void waitUntil(String what, Condition c, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (Throwable t) {
                last = t;
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting until " + what
                + " (current screen: " + describe(safeCurrent()) + ")"
                + (last != null ? ", last error: " + last : ""));
    }

    /** Waits until the current screen is an instance of the type, and returns it. */
    public static <T> T waitFor(final Class<T> type, long timeoutMs) {
        waitUntil("a " + type.getName() + " is shown", new Condition() {
            public boolean holds() {
                return type.isInstance(safeCurrent());
            }
        }, timeoutMs);
        return type.cast(current());
    }

    /** Waits until the current screen's title is the text given, and returns the screen. */
    public static Displayable waitForTitle(final String title, long timeoutMs) {
        waitUntil("a screen titled '" + title + "' is shown", new Condition() {
            public boolean holds() {
                Displayable d = safeCurrent();
                return d != null && title.equals(d.getTitle());
            }
        }, timeoutMs);
        return current();
    }

    private static Displayable safeCurrent() {
        try {
            return midlet() == null ? null : current();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String describe(Displayable d) {
        if (d == null) {
            return "none";
        }
        StringBuilder sb = new StringBuilder(d.getClass().getName());
        sb.append(" '").append(d.getTitle()).append("' commands ").append(labels(d));
        return sb.toString();
    }

    // ---- commands ----

    @SuppressWarnings("unchecked")
    public static Vector<Command> commands(Displayable d) {
        Vector<Command> v = (Vector<Command>) invoke(d, Displayable.class, "getCommands");
        return v == null ? new Vector<Command>() : v;
    }

    public static List<String> labels(Displayable d) {
        List<String> out = new ArrayList<String>();
        for (Command c : commands(d)) {
            out.add(c.getLabel());
        }
        return out;
    }

    /** The command on the screen whose short or long label is the text given, or null. */
    public static Command command(Displayable d, String label) {
        for (Command c : commands(d)) {
            if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                return c;
            }
        }
        return null;
    }

    /** Presses the command with this label on the current screen. */
    public static void press(String label) {
        Displayable d = current();
        Command c = command(d, label);
        if (c == null) {
            throw new AssertionError("no command '" + label + "' on " + describe(d));
        }
        press(d, c);
    }

    /** Fires a command on a screen through the emulator, as the soft key does. */
    public static void press(Displayable d, Command c) {
        CommandListener l = listener(d);
        if (l == null) {
            throw new AssertionError("no command listener on " + describe(d));
        }
        l.commandAction(c, d);
    }

    public static CommandListener listener(Displayable d) {
        return (CommandListener) invoke(d, Displayable.class, "getCommandListener");
    }

    /** Selects a row of an implicit list (or any list) and fires its select command. */
    public static void select(javax.microedition.lcdui.List list, int index) {
        list.setSelectedIndex(index, true);
        press(list, javax.microedition.lcdui.List.SELECT_COMMAND);
    }

    /** Selects the first row whose text contains the fragment given, and fires select. */
    public static void select(String rowText) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i) != null && list.getString(i).indexOf(rowText) >= 0) {
                select(list, i);
                return;
            }
        }
        throw new AssertionError("no row '" + rowText + "' in " + rows(list));
    }

    public static List<String> rows(javax.microedition.lcdui.List list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getString(i));
        }
        return out;
    }

    /** Fires an item command (ItemCommandListener) by label. */
    @SuppressWarnings("unchecked")
    public static void pressItem(Item item, String label) {
        Vector<Command> v = (Vector<Command>) field(item, Item.class, "commands");
        for (Command c : v) {
            if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                ItemCommandListener l = (ItemCommandListener) field(item, Item.class, "commandListener");
                l.commandAction(c, item);
                return;
            }
        }
        throw new AssertionError("no item command '" + label + "' on " + item);
    }

    // ---- keys and drawing ----

    /** Presses and releases a key through the emulator's display, as the keypad does. */
    public static void key(int keyCode) {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        da.keyPressed(keyCode);
        da.keyReleased(keyCode);
    }

    /** Paints a canvas into an image of its size and returns the pixels (ARGB). */
    public static int[] paint(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        invoke(canvas, Canvas.class, "paint", new Class<?>[] {Graphics.class}, g);
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    // ---- reflection ----

    public static Object field(Object target, Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a field by name, searching the class and its superclasses. */
    public static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name + " in " + target.getClass());
    }

    public static Object invoke(Object target, Class<?> owner, String name) {
        return invoke(target, owner, name, new Class<?>[0]);
    }

    public static Object invoke(Object target, Class<?> owner, String name, Class<?>[] types, Object... args) {
        try {
            Method m = owner.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
