/*
 * Builds words from the rack next to a target letter and checks the scoring. A listed word scores
 * ten a letter, empties wordBuffer and refills the rack, and a word built leftward is read from
 * its left end. A miss costs five a letter and shrinks its letters, and a first drop that touches
 * no letter is refused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class WordTest
{
    @Before
    public void play() throws Exception
    {
        newGame();
    }

    private static void assertRackFull() throws Exception
    {
        for (int slot : rack()) assertTrue(slot >= 10 && slot <= 35);
    }

    @Test
    public void listedWordToTheRightOfItsAnchorScoresTenALetter() throws Exception
    {
        target('V', 7, 7, false);
        rack("ATBCDFG");
        // A and T land right of V, making VAT: three letters at ten each give 30.
        press(Canvas.FIRE, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.LEFT, Canvas.FIRE);
        assertEquals(code('A'), board()[8][7]);
        assertEquals(code('T'), board()[9][7]);
        assertEquals(30, i("score"));
        assertEquals(",", get("wordBuffer"));
        assertRackFull();
    }

    @Test
    public void wordBuiltLeftOfItsAnchorReadsInReverse() throws Exception
    {
        target('T', 10, 7, true);
        rack("ACBDFGH");
        // With the cursor left of T, A goes next to it and then C further left, reading CAT for
        // 30.
        press(Canvas.FIRE, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE);
        assertEquals(code('C'), board()[8][7]);
        assertEquals(30, i("score"));
    }

    @Test
    public void missCostsFiveALetterAndShrinksItsLetters() throws Exception
    {
        target('V', 7, 7, false);
        rack("XQBCDFG");
        set("score", 100);
        // VXQ is a miss: 100 minus five for each of three letters is 85, and the two placed
        // letters get timers equal to cellWidth.
        press(Canvas.FIRE, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.LEFT, Canvas.FIRE);
        assertEquals(85, i("score"));
        int cellWidth = i("cellWidth");
        assertEquals(cellWidth, timers()[8][7]);
        assertEquals(cellWidth, timers()[9][7]);
        assertEquals(code('V'), board()[7][7]);

        target('V', 7, 7, false);
        rack("XQBCDFG");
        set("score", 10);
        press(Canvas.FIRE, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.LEFT, Canvas.FIRE);
        // A miss costing 15 from a score of 10 leaves 0, not a negative score.
        assertEquals(0, i("score"));
    }

    @Test
    public void firstDropTouchingNoLetterPlacesNothing() throws Exception
    {
        target('V', 7, 7, false);
        set("cursorX", 6);
        rack("ATBCDFG");
        press(Canvas.FIRE, Canvas.FIRE);
        assertEquals(0, board()[10][7]);
        // The refused drop leaves A in slot 0, dragState at 0, wordBuffer at its starting comma
        // and the score unchanged.
        assertEquals(code('A'), rack()[0]);
        assertEquals(0, i("dragState"));
        assertEquals(",", get("wordBuffer"));
        assertEquals(0, i("score"));
    }
}
