/*
 * Drives the main menu from page one with no save. UP and DOWN wrap inside each three-entry page,
 * selections 0 to 2 and 3 to 5. FIRE on More or Back switches pages, the instructions screen
 * scrolls and closes on FIRE, and More Games prints the launcher request while staying on the
 * menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class MenuTest
{
    @Before
    public void onMenu() throws Exception
    {
        menu();
    }

    private static void expect(int selection) throws Exception
    {
        assertEquals(selection, i("menuSelection"));
    }

    @Test
    public void upAndDownWrapInsideEachPage() throws Exception
    {
        assertTrue(screen().endsWith("New Game|More|More Games|"));
        press(Canvas.UP);
        expect(2);
        press(Canvas.DOWN);
        expect(0);
        // DOWN reaches More, and FIRE opens page two on its first entry, selection 3.
        press(Canvas.DOWN, Canvas.FIRE);
        expect(3);
        assertTrue(screen().endsWith("Continue|Instructions|Back|"));
        press(Canvas.UP);
        expect(5);
        press(Canvas.DOWN);
        expect(3);
        press(Canvas.UP, Canvas.FIRE);
        expect(0);
        assertEquals(MENU, i("screenState"));
    }

    @Test
    public void instructionsScrollAndFireReturns() throws Exception
    {
        // Page two, then DOWN to Instructions and FIRE, which gives screenState 3.
        press(Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals(3, i("screenState"));
        int top = i("row");
        press(Canvas.DOWN);
        // The scroll runs over several frames, so the test waits until row has dropped more than
        // ten below its start instead of checking at once.
        waitFor(() -> i("row") < top - 10);
        int scrolled = i("row");
        press(Canvas.UP, Canvas.UP);
        waitFor(() -> i("row") > scrolled);
        press(Canvas.FIRE);
        assertEquals(MENU, i("screenState"));
    }

    @Test
    public void moreGamesHandsGameFourToTheLauncher() throws Exception
    {
        press(Canvas.DOWN, Canvas.DOWN);
        assertTrue(output(() -> press(Canvas.FIRE)).contains("launch game 4"));
        assertEquals(MENU, i("screenState"));
    }
}
