/*
 * Each test starts in the pause menu, opened with the 0 key during play. Its entries are
 * selections 6 to 8 and wrap. FIRE on the first resumes, and the host's pauseApp opens the same
 * menu. The Sound entry steps the volume in tens up to 100 and then back to 0, and Quit saves and
 * shows game over.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class PauseTest
{
    @Before
    public void pause() throws Exception
    {
        newGame();
        key(Canvas.KEY_NUM0);
        // The pause takes effect over the next frames, so the setup waits for them before any
        // check.
        frame();
    }

    private static void expect(int selection) throws Exception
    {
        assertEquals(selection, i("menuSelection"));
    }

    @Test
    public void zeroOrTheHostOpensThePauseMenuAndFireResumes() throws Exception
    {
        assertFalse((Boolean) get("inGame"));
        expect(6);
        assertTrue(screen().endsWith("Paused|Resume|Sound: Off|Quit|"));
        press(Canvas.FIRE);
        assertTrue((Boolean) get("inGame"));
        set("menuSelection", 0);
        press(Canvas.UP);
        // The emulator's MIDlet access calls pauseApp as the phone would, and this must land on
        // the same menu as the 0 key.
        MIDletBridge.getMIDletAccess().pauseApp();
        frame();
        assertFalse((Boolean) get("inGame"));
        expect(6);
        press(Canvas.FIRE);
        assertTrue((Boolean) get("inGame"));
    }

    @Test
    public void soundStepsToOneHundredAndKeysStillWorkWithIt() throws Exception
    {
        press(Canvas.DOWN);
        for (int volume = 10; volume <= 100; volume += 10)
        {
            press(Canvas.FIRE);
            assertEquals(volume, i("soundOn"));
        }
        // The eleventh FIRE wraps the volume from 100 to 0.
        press(Canvas.FIRE);
        assertEquals(0, i("soundOn"));
        // FIRE sets 10 again, UP moves from Sound to Resume, and FIRE returns to play.
        press(Canvas.FIRE, Canvas.UP, Canvas.FIRE);
        assertEquals(10, i("soundOn"));
        int cursorX = i("cursorX");
        // With sound on, a cursor move still moves one cell and plays a tone, which the tone
        // player prints as its sequence.
        String tones = output(() -> press(Canvas.LEFT));
        assertEquals(cursorX - 1, i("cursorX"));
        assertTrue(tones.contains("[-2, 1, -3, 120, -5, 0, 50, 8, 46, 8, -6, 0, -7, 0]"));
    }

    @Test
    public void pauseMenuWrapsAndQuitSavesToGameOver() throws Exception
    {
        press(Canvas.DOWN);
        expect(7);
        press(Canvas.DOWN);
        expect(8);
        press(Canvas.DOWN);
        expect(6);
        press(Canvas.UP);
        expect(8);
        set("score", 70);
        press(Canvas.FIRE);
        assertEquals(GAME_OVER, i("screenState"));
        // The save begins with level, lives and score: level 1, three lives, 70 points.
        assertTrue(saved().startsWith("1|3|70|"));
    }
}
