package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.Phone.*;

public class StartTest
{
    @Test
    public void hostStartsTheMidletFromSplashToMenu() throws Exception
    {
        start();
        String[] messages = (String[]) get("messages");
        assertEquals("New Game", messages[1]);
        assertEquals(7, i("checkDigit"));
        for (Image tile : (Image[]) get("tileImages")) assertNotNull(tile);
        assertEquals(game.getWidth() / 7, ((Image[]) get("tileImages"))[10].getWidth());
    }
}
