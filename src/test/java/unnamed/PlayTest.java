/*
 * Plays on the board through Phone's helpers. It covers the level-start screen and board layout,
 * cursor and view movement, and pickups with their caps. It also checks the countdown of placed
 * letters and of the time bar, level completion, wall layouts that repeat every 17 levels, and the
 * rack refill. newGame holds the clocks still, so each countdown step is forced with tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class PlayTest
{
    /**
     * Expected number of code-1 cells inside the border for levels 1 to 17, as count(1) finds
     * them; the index is the level minus one.
     */
    private static final int[] WALLS = {0, 28, 36, 48, 48, 57, 60, 40, 64, 62, 62, 60, 64, 76, 76, 84, 79};

    /**
     * Phone.code maps A to 10, so A, E, I, O and U are 10, 14, 18, 24 and 30.
     */
    private static boolean vowel(int code)
    {
        return code == 10 || code == 14 || code == 18 || code == 24 || code == 30;
    }

    /**
     * Puts view and cursor straight on given cells and zeroes offsetX and offsetY; the movement
     * test also zeroes offsetX after each sideways press.
     */
    private static void at(int viewX, int viewY, int cursorX, int cursorY) throws Exception
    {
        set("viewX", viewX, "viewY", viewY, "cursorX", cursorX, "cursorY", cursorY, "offsetX", 0, "offsetY", 0);
    }

    /**
     * Compares all four values as one string, so a failure shows every coordinate.
     */
    private static void expectAt(int viewX, int viewY, int cursorX, int cursorY) throws Exception
    {
        assertEquals(viewX + "," + viewY + "," + cursorX + "," + cursorY,
                i("viewX") + "," + i("viewY") + "," + i("cursorX") + "," + i("cursorY"));
    }

    @Test
    public void newGameShowsTheLevelStartThenBuildsTheLevel() throws Exception
    {
        menu();
        press(Canvas.FIRE);
        assertEquals(LEVEL_START, i("screenState"));
        assertTrue(screen().startsWith("Level 1|Target: 200|Press FIRE|to start|"));
        int letter = i("targetTile");
        // On the level-start screen a new target letter is picked as frames pass; each round
        // forces a frame by zeroing lastDrawTime, up to 50 tries.
        for (int tries = 0; tries < 50 && i("targetTile") == letter; tries++)
        {
            set("lastDrawTime", 0L);
            frame();
        }
        assertTrue(i("targetTile") != letter);
        press(Canvas.FIRE);
        assertEquals(PLAY, i("screenState"));
        // Columns and rows 0 and 24 form the border; the AND of one cell from each side must come
        // out as 1.
        for (int edge = 0; edge < 25; edge++)
        {
            assertEquals(1, board()[edge][0] & board()[edge][24] & board()[0][edge] & board()[24][edge]);
        }
        // Level 1 has no walls inside the border, 50 pickups of codes 5 and 6 and exactly one
        // code-2 cell, which is also where the target sits.
        assertEquals(0, count(1));
        assertEquals(50, count(5, 6));
        assertEquals(1, count(2));
        assertEquals(i("targetTile"), board()[i("targetCol")][i("targetRow")]);
        boolean hasVowel = false;
        for (int slot : rack())
        {
            assertTrue(slot >= 10 && slot <= 35);
            hasVowel |= vowel(slot);
        }
        assertTrue(hasVowel);
    }

    @Test
    public void arrowsMoveTheCursorAndScrollTheViewWithinTheBoard() throws Exception
    {
        newGame();
        at(5, 5, 3, 2);
        // Inside the view, LEFT and UP move only the cursor.
        press(Canvas.LEFT, Canvas.UP);
        expectAt(5, 5, 2, 1);
        at(5, 5, 6, 4);
        // At the cursor's right and bottom limits, 6 and 4, RIGHT and DOWN scroll the view one
        // cell each instead.
        press(Canvas.RIGHT);
        set("offsetX", 0);
        press(Canvas.DOWN);
        expectAt(6, 6, 6, 4);
        at(0, 0, 0, 0);
        press(Canvas.LEFT);
        set("offsetX", 0);
        press(Canvas.UP);
        expectAt(0, 0, 0, 0);
        // View 18,20 with cursor 6,4 already shows cell 24,24, so the view does not scroll
        // further.
        at(18, 20, 6, 4);
        press(Canvas.RIGHT);
        set("offsetX", 0);
        press(Canvas.DOWN);
        expectAt(18, 20, 6, 4);
    }

    @Test
    public void pickupsChangeTimeAndLivesWithinTheirCaps() throws Exception
    {
        newGame();
        target('V', 7, 7, false);
        rack("AAAAAAA");
        int[][] board = board();
        // Four cells right of the target hold a 5, a 6 and two 2s, which the cursor reaches one
        // RIGHT at a time.
        onEvents(() -> { board[8][7] = 5; board[9][7] = 6; board[10][7] = 2; board[11][7] = 2; });
        set("timeLeft", 90, "lives", 4);
        // Dropping the first letter on the 5 raises time from 90 to 100, its cap.
        press(Canvas.FIRE, Canvas.FIRE);
        assertEquals(100, i("timeLeft"));
        // The 6 takes 20 off, leaving 80.
        press(Canvas.RIGHT, Canvas.FIRE);
        assertEquals(80, i("timeLeft"));
        press(Canvas.RIGHT, Canvas.FIRE);
        assertEquals(5, i("lives"));
        // A second 2 leaves five lives, the cap, and the letter still lands on its cell.
        press(Canvas.RIGHT, Canvas.FIRE);
        assertEquals(5, i("lives"));
        assertEquals(code('A'), board[11][7]);
    }

    @Test
    public void placedLettersCountDownAndTheLastOneCostsALife() throws Exception
    {
        newGame();
        target('V', 7, 7, false);
        int[][] board = board(), timers = timers();
        // A placed letter with timer 3 drops to 2 after one draw step and is cleared by the next.
        onEvents(() -> { board[8][7] = code('A'); timers[8][7] = 3; });
        tick("lastDrawTime");
        assertEquals(2, timers[8][7]);
        assertEquals(code('A'), board[8][7]);
        tick("lastDrawTime");
        assertEquals(0, board[8][7]);

        at(0, 0, 0, 0);
        tick("lastTimeTick");
        // With the letter gone the first time step keeps three lives; with bonusPoints at 30, the
        // next costs a life, clears the bonus and puts view and cursor back at 4,5 and 4,2.
        assertEquals(3, i("lives"));
        set("bonusPoints", 30);
        tick("lastTimeTick");
        assertEquals(2, i("lives"));
        assertEquals(0, i("bonusPoints"));
        expectAt(4, 5, 4, 2);
    }

    @Test
    public void timeBarLosesALifeBelowTheTargetAndWinsTheLevelAtIt() throws Exception
    {
        newGame();
        set("timeLeft", 50);
        tick("lastTimeTick");
        // One time step takes one from timeLeft, 50 to 49.
        assertEquals(49, i("timeLeft"));
        set("timeLeft", 0);
        // An empty bar below the target costs a life and refills the bar to 100.
        tick("lastTimeTick");
        assertEquals(2, i("lives"));
        assertEquals(100, i("timeLeft"));
        set("timeLeft", 0, "lives", 1);
        // When the last life goes, the game ends and saves level 1 with zero lives.
        tick("lastTimeTick");
        assertEquals(GAME_OVER, i("screenState"));
        assertTrue(saved().startsWith("1|0|"));

        newGame();
        set("timeLeft", 0, "score", 200);
        // Reaching the target of 200 as the bar empties completes the level: screenState 2 and a
        // save of level 1, three lives, 200 points.
        tick("lastTimeTick");
        assertEquals(2, i("screenState"));
        assertTrue(saved().startsWith("1|3|200|"));
        assertTrue(screen().endsWith("Level complete!|Level 1|Get ready for the next one|"));
        set("lastDrawTime", 0L);
        // Once its wait passes, the level-complete screen moves on to the next level start.
        frame();
        assertEquals(LEVEL_START, i("screenState"));
        press(Canvas.FIRE);
        // Level 2 brings the walls of WALLS[1] and a target of 410, with three lives kept.
        assertEquals(2, i("level"));
        assertEquals(WALLS[1], count(1));
        assertEquals(410, i("targetScore"));
        assertEquals(3, i("lives"));
    }

    @Test
    public void levelsRepeatTheirWallsAfterSeventeenAndSetTargetAndObstacles() throws Exception
    {
        newGame();
        // Each level from 1 to 17 is built, then level + 17; every cell must match in being a wall
        // or not.
        for (int level = 1; level <= 17; level++)
        {
            set("level", level);
            call("startLevel");
            int[][] walls = copy(board());
            assertEquals("level " + level, WALLS[level - 1], count(1));
            set("level", level + 17);
            call("startLevel");
            for (int c = 0; c < 25; c++) for (int r = 0; r < 25; r++) assertEquals(walls[c][r] == 1, board()[c][r] == 1);
        }
        set("screenState", LEVEL_START, "level", 10, "score", 100);
        assertTrue(screen().contains("Target: 390|"));
        press(Canvas.FIRE);
        assertEquals(390, i("targetScore"));
        assertEquals(32, count(5, 6));
        set("screenState", LEVEL_START, "level", 30);
        press(Canvas.FIRE);
        assertEquals(5, count(5, 6));
        assertEquals(1, count(2));
    }

    @Test
    public void rackRefillFillsEverySlotWithTwoVowelsWhenItHasNone() throws Exception
    {
        newGame();
        rack(".......");
        call("refillRack");
        // An empty rack gets vowels in its first two slots.
        assertTrue(vowel(rack()[0]) && vowel(rack()[1]));
        rack("BCD.FG.");
        call("refillRack");
        // With no vowel among its letters, the empty slots 3 and 6 both get vowels.
        assertTrue(vowel(rack()[3]) && vowel(rack()[6]));
        rack("ABCDFG.");
        call("refillRack");
        for (int slot : rack()) assertTrue(slot >= 10 && slot <= 35);
        // A rack that already has a vowel keeps its letters, B stays in slot 1, and only the gap
        // is filled.
        assertEquals(code('B'), rack()[1]);
    }
}
