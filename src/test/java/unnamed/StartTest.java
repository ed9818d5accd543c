/*
 * Starts the game on the shared Phone host and checks what the splash leaves ready: the menu text,
 * the check digit and one image for each tile, each a seventh of the screen width. A second test
 * checks that the splash ends without a key on a 120 by 160 screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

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
        // Tile images are sized to the canvas: seven columns across the screen width.
        assertEquals(game.getWidth() / 7, ((Image[]) get("tileImages"))[10].getWidth());
    }

    @Test
    public void splashEndsByItselfOnANarrowScreen() throws Exception
    {
        start();
        J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle full = screen.getDisplayRectangle();
        try
        {
            // Shrinks the emulated display, reports the new size and restarts the splash at frame
            // 0.
            onEvents(() -> { screen.setDisplayRectangle(new Rectangle(0, 0, 120, 160)); display.sizeChanged(); });
            set("splashFrame", 0, "screenState", 0);
            waitFor(() -> i("screenState") != 0);
        }
        finally
        {
            // Restores the full display, and screenState 1 brings the shared game back to the menu
            // for later tests.
            onEvents(() -> { screen.setDisplayRectangle(full); display.sizeChanged(); });
            set("screenState", 1);
            waitFor(() -> i("screenState") == MENU);
        }
    }
}
