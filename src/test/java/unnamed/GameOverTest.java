/*
 * Quits a running game from the pause menu and checks the game-over screen: a score above the
 * stored high score becomes the new one, is saved and is shown with a passcode, while a lower
 * score is shown alone.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class GameOverTest
{
    @Test
    public void highScoreShowsItsPasscodeAndFireAfterOneSecondReturns() throws Exception
    {
        newGame();
        set("score", 420, "level", 3, "highScore", 100);
        quit();
        assertEquals(GAME_OVER, i("screenState"));
        // 000420-003-7: the first six shuffled to 040002, then each digit lettered by position.
        assertTrue(screen().endsWith("Game Over|High Score: 420|HCJKLN-OPX-N|"));
        assertEquals(420, i("highScore"));
        // The seventh '|'-separated field of the save holds the new high score.
        assertEquals("420", saved().split("\\|")[6]);
        set("lastDrawTime", System.currentTimeMillis());
        // FIRE right after the last draw is ignored; once lastDrawTime is 1100 ms back, more than
        // a second, FIRE returns to the menu with its first entry selected.
        press(Canvas.FIRE);
        assertEquals(GAME_OVER, i("screenState"));
        set("lastDrawTime", System.currentTimeMillis() - 1100);
        press(Canvas.FIRE);
        assertEquals(MENU, i("screenState"));
        assertEquals(0, i("menuSelection"));
    }

    @Test
    public void scoreBelowTheHighScoreShowsNoPasscode() throws Exception
    {
        newGame();
        set("score", 50, "highScore", 420);
        quit();
        assertTrue(screen().endsWith("Game Over|Score: 50|"));
    }
}
