package launcher;

/**
 * Stand-in for the game launcher that this game ships inside, which is another program. It only
 * reports the game it was asked to launch and returns, so the game stays on its menu.
 */
public class GameLauncher
{
    public static void launch(int game)
    {
        System.out.println("GameLauncher: launch game " + game);
    }
}
