package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The phone the tests hold: one game, started once by MicroEmulator's Headless host and shared by
 * every test. The MIDlet's own class loader loads the canvas, so its fields are reached by name.
 */
final class Phone
{
    static final int MENU = 4, LEVEL_START = 5, PLAY = 6, GAME_OVER = 7;
    static Canvas game;
    static DisplayAccess display;

    /** Starts the game once, skips the splash with FIRE and waits for the menu. */
    static synchronized Canvas start() throws Exception
    {
        if (game != null) return game;
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "unnamed.wordSnake_M2"}));
        host.setDaemon(true);
        host.start();
        waitFor(() -> MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof Canvas);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        game = (Canvas) display.getCurrent();
        waitFor(() -> i("frameCount") > 0);
        press(Canvas.FIRE);
        waitFor(() -> i("screenState") == MENU);
        return game;
    }

    interface Check { boolean holds() throws Exception; }

    static void waitFor(Check check) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds())
        {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    /** Runs work on the event thread, between the game's frames and keys, and waits for it. */
    static void onEvents(Runnable work) throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> { try { work.run(); } finally { done.countDown(); } });
        assertTrue("event thread stopped", done.await(10, TimeUnit.SECONDS));
    }

    static void key(int code) throws Exception
    {
        display.keyPressed(code);
        display.keyReleased(code);
        onEvents(() -> { });
    }

    static void press(int... actions) throws Exception
    {
        for (int action : actions) key(game.getKeyCode(action));
    }

    static void frame() throws Exception
    {
        int frames = i("frameCount");
        waitFor(() -> i("frameCount") > frames + 1);
    }

    static Field field(String name) throws Exception
    {
        Field f = game.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception { return field(name).get(game); }

    static int i(String name) throws Exception { return ((Number) get(name)).intValue(); }

    static int[][] board() throws Exception { return (int[][]) get("board"); }

    static int[][] timers() throws Exception { return (int[][]) get("tileTimers"); }

    static int[] rack() throws Exception { return (int[]) get("rack"); }

    /** Sets fields by name and value pairs, on the event thread. */
    static void set(Object... pairs) throws Exception
    {
        Field[] fields = new Field[pairs.length / 2];
        for (int p = 0; p < fields.length; p++) fields[p] = field((String) pairs[2 * p]);
        onEvents(() -> {
            try { for (int p = 0; p < fields.length; p++) fields[p].set(game, pairs[2 * p + 1]); }
            catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        });
    }

    /** Calls one of the game's own routines on the event thread. */
    static void call(String name) throws Exception
    {
        Method m = game.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        onEvents(() -> {
            try { m.invoke(game); }
            catch (Exception e) { throw new IllegalStateException(e); }
        });
    }

    /** The main menu, page 1, with the game running and no save in the store. */
    static void menu() throws Exception
    {
        start();
        set("screenState", MENU, "menuSelection", 0, "inGame", true, "soundOn", 0);
        try { RecordStore.deleteRecordStore("snakeSave"); } catch (Exception none) { }
    }

    /** A new game on level 1, in play, with its timers held still. */
    static void newGame() throws Exception
    {
        menu();
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertTrue(i("screenState") == PLAY);
        hold();
    }

    static int code(char letter) { return letter == '.' ? 0 : letter - 'A' + 10; }

    /** Empties the board inside its border and makes the letter at (col, row) the target, with
     *  the cursor on the cell to its right (or its left) and a new word about to start. */
    static void target(char letter, int col, int row, boolean cursorLeft) throws Exception
    {
        int[][] board = board(), timers = timers();
        onEvents(() -> {
            for (int c = 1; c < 24; c++) for (int r = 1; r < 24; r++) { board[c][r] = 0; timers[c][r] = -1; }
            board[col][row] = code(letter);
            timers[col][row] = -999999;
        });
        set("targetTile", code(letter), "targetCol", col, "targetRow", row, "viewX", col - 3, "viewY", row - 2,
                "cursorX", cursorLeft ? 2 : 4, "cursorY", 2, "dragState", 0, "dragSlot", 0, "wordBuffer", ",");
    }

    /** Fills the rack from a string of letters, '.' for an empty slot. */
    static void rack(String letters) throws Exception
    {
        int[] rack = rack();
        onEvents(() -> { for (int s = 0; s < 7; s++) rack[s] = code(letters.charAt(s)); });
    }

    /** Sets the level's clocks far ahead so no countdown runs until a test moves them back. */
    static void hold() throws Exception
    {
        long later = System.currentTimeMillis() + 3600000L;
        set("lastDrawTime", later, "lastTimeTick", later);
    }

    /** Pauses with '0' and picks "quit" (UP wraps from resume to it). */
    static void quit() throws Exception
    {
        key(Canvas.KEY_NUM0);
        frame();
        press(Canvas.UP, Canvas.FIRE);
    }

    /** Moves a clock of the game ("lastDrawTime" or "lastTimeTick") back for one step, then holds. */
    static void tick(String clock) throws Exception
    {
        set(clock, 0L);
        frame();
        hold();
    }

    /** Paints one frame into a Graphics that keeps the text drawn: the screen's strings, each with '|'. */
    static String screen() throws Exception
    {
        StringBuffer shown = new StringBuffer();
        Graphics g = new Graphics()
        {
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
            public void drawString(String text, int x, int y, int anchor) { shown.append(text).append('|'); }
        };
        Method paint = game.getClass().getMethod("paint", Graphics.class);
        onEvents(() -> {
            try { paint.invoke(game, g); }
            catch (Exception e) { throw new IllegalStateException(e); }
        });
        return shown.toString();
    }

    /** The save in record store "snakeSave", or null. */
    static String saved() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("snakeSave", true);
        try { return store.getNumRecords() == 0 ? null : new String(store.getRecord(1)); }
        finally { store.closeRecordStore(); }
    }

    interface Keys { void press() throws Exception; }

    /** What the game prints on standard output while the keys are handled. */
    static String output(Keys keys) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try { keys.press(); }
        finally { System.setOut(out); }
        return seen.toString();
    }

    /** How many cells inside the border hold one of the codes. */
    static int count(int... codes) throws Exception
    {
        int n = 0;
        int[][] board = board();
        for (int c = 1; c < 24; c++) for (int r = 1; r < 24; r++) for (int k : codes) if (board[c][r] == k) n++;
        return n;
    }

    static int[][] copy(int[][] cells)
    {
        int[][] copy = new int[25][];
        for (int c = 0; c < 25; c++) copy[c] = cells[c].clone();
        return copy;
    }
}
