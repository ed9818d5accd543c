/*
 * Quits a game and restores it through the menu's Continue entry, selection 3. Every field in
 * FIELDS, the rack, the non-wall cells and the letter timers must come back as they were at the
 * quit. Continue with no save stays on the menu, and a save with no lives opens game over.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

public class SaveTest
{
    /**
     * Fields read before the quit and compared one by one after Continue.
     */
    private static final String[] FIELDS = {"level", "lives", "score", "totalPoints", "bonusPoints", "targetScore",
        "highScore", "viewX", "viewY", "cursorX", "cursorY", "timeLeft", "lastDrawTime", "lastTimeTick", "tileStepDelay",
        "timeStepDelay", "targetCol", "targetRow", "soundOn", "dragState", "dragSlot", "wordBuffer", "targetTile"};

    private static void toContinue() throws Exception
    {
        set("screenState", MENU, "menuSelection", 3);
        press(Canvas.FIRE);
    }

    @Test
    public void continueRestoresTheQuitGameWhole() throws Exception
    {
        newGame();
        target('V', 7, 7, false);
        rack("ATBCDFG");
        int[][] board = board(), timers = timers();
        // Pickups, a code-2 cell and a letter with timer 200 give the save more than an empty
        // board.
        onEvents(() -> { board[3][3] = 5; board[4][4] = 6; board[5][5] = 2; board[12][12] = code('Q'); timers[12][12] = 200; });
        set("level", 3, "lives", 2, "score", 420, "totalPoints", 30, "bonusPoints", 30, "targetScore", 500,
                "highScore", 600, "timeLeft", 42, "soundOn", 20);
        // One letter is dropped right of the target and the cursor moved on, so a word in progress
        // is saved.
        press(Canvas.FIRE, Canvas.FIRE, Canvas.RIGHT);
        quit();
        Object[] before = new Object[FIELDS.length];
        for (int f = 0; f < FIELDS.length; f++) before[f] = get(FIELDS[f]);
        int[] rack = rack().clone();
        int[][] cells = copy(board), lives = copy(timers);

        set("screenState", MENU, "menuSelection", 0);
        // A new game replaces the live state, and fields that Continue must restore are then
        // changed, so any field left unrestored fails the check.
        press(Canvas.FIRE, Canvas.FIRE);
        set("highScore", 0, "soundOn", 0, "totalPoints", 0, "bonusPoints", 0, "dragSlot", 5);
        toContinue();
        assertEquals(PLAY, i("screenState"));
        for (int f = 0; f < FIELDS.length; f++) assertEquals(FIELDS[f], before[f], get(FIELDS[f]));
        for (int s = 0; s < 7; s++) assertEquals(rack[s], rack()[s]);
        for (int c = 1; c < 24; c++) for (int r = 1; r < 24; r++)
        {
            // Walls are the level's own, built again by startLevel; the save holds the rest.
            if (cells[c][r] != 1 && board[c][r] != 1) assertEquals(c + "," + r, cells[c][r], board[c][r]);
            // Timers are compared only on letter cells, codes above 9.
            if (cells[c][r] > 9) assertEquals(lives[c][r], timers[c][r]);
        }
        // The letter dropped before the quit comes back with timer 250.
        assertEquals(250, timers[8][7]);
    }

    @Test
    public void continueWithNoSaveStaysOnTheMenu() throws Exception
    {
        menu();
        set("lives", 0);
        toContinue();
        // With no save, Continue stays on the menu and moves back to the first entry.
        assertEquals(MENU, i("screenState"));
        assertEquals(0, i("menuSelection"));
    }

    @Test
    public void savedGameWithNoLivesGoesToGameOver() throws Exception
    {
        // A game quit with zero lives is saved that way, and Continue opens game over instead of
        // play.
        newGame();
        set("lives", 0);
        quit();
        toContinue();
        assertEquals(GAME_OVER, i("screenState"));
    }
}
