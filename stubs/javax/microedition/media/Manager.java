package javax.microedition.media;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.media.control.ToneControl;

/**
 * Stand-in for the handset's tone player, a device that MicroEmulator 2.0.4 does not serve: its
 * own Manager.createPlayer returns null. This class must come before MicroEmulator's Manager on
 * the class path; stubs/ compiles into target/classes, which the build, the tests and the start
 * command put ahead of MicroEmulator's jars. The "device://tone" player makes no sound: it reports
 * each sequence it starts in one line on standard output.
 */
public final class Manager
{
    public static Player createPlayer(String locator) throws IOException, MediaException
    {
        if (!"device://tone".equals(locator)) throw new MediaException("No player for " + locator);
        final byte[][] sequence = new byte[1][];
        InvocationHandler tonePlayer = new InvocationHandler()
        {
            public Object invoke(Object player, Method method, Object[] args)
            {
                String name = method.getName();
                if (name.equals("getControl")) return "ToneControl".equals(args[0]) ? player : null;
                if (name.equals("setSequence")) sequence[0] = (byte[]) args[0];
                if (name.equals("start")) System.out.println("tone " + Arrays.toString(sequence[0]));
                return null;
            }
        };
        return (Player) Proxy.newProxyInstance(Manager.class.getClassLoader(),
                new Class[] {Player.class, ToneControl.class}, tonePlayer);
    }
}
