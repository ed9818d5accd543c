package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The canvas runs the whole game and its own render loop.
 */
public class wordSnake_M2 extends MIDlet
{
    private WordSnakeCanvas canvas;

    public void startApp()
    {
        if (canvas == null)
        {
            canvas = new WordSnakeCanvas(Display.getDisplay(this), this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * A game the phone pauses comes back on the pause menu.
     */
    public void pauseApp()
    {
        canvas.pauseGame();
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
