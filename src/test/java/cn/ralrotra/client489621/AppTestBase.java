/*
 * Gives every Robolectric test a fresh StubServer on the ports named by the ServerURL and
 * PushServer strings. It also resets the app's static state, so no test sees another's login,
 * section list or cached content.
 */
package cn.ralrotra.client489621;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import cn.ralrotra.client489621.api.Content;
import cn.ralrotra.client489621.api.URLParam;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the server stand-in on the addresses of strings.xml, as a new install of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception
    {
        context = RuntimeEnvironment.getApplication();
        server = new StubServer(new File("stubs"),
                Uri.parse(context.getString(R.string.ServerURL)).getPort(),
                Integer.parseInt(context.getString(R.string.PushServer).split(":")[1]));
        // These statics outlive a single test, so without the reset a login or section list from
        // one test would leak into the next.
        URLParam.ZIDInfos = null;
        URLParam.LoginStr = "";
        // The private static cache map in Content is reached by reflection and emptied.
        Field cache = Content.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception
    {
        server.stop();
    }

    /** Idles the main looper until the condition holds: background loads run for real. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Tries at most 400 rounds 25 ms apart, about ten seconds, idling the main looper each
        // round so work posted from background threads runs.
        for (int i = 0; i < 400; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
