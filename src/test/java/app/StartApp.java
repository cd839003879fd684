/*
 * Launches the app's launcher activity under Robolectric, with files under stubs/web served over
 * local HTTP on the port of the app's web-service base URL. It then drives the services that the
 * launch queued and the main looper, dumps the screen's texts depth-first and draws the window
 * into a PNG. The running map and owner hold service instances across calls for one Application,
 * so runServices must follow whatever starts services.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a phone does, with the web service stand-in served here, prints the texts on
 * the screen and writes target/start.png. It asserts nothing; the tests use its phone's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{

    /**
     * One instance per service class name, kept from its first start until it stops itself or
     * another Application appears.
     */
    private static final Map<String, Service> running = new HashMap<>();
    private static Application owner;

    @Test
    public void start() throws Exception
    {
        serveWebService();
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry rather than being named
        // here.
        final String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        final View root = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get()
                .getWindow().getDecorView();
        // Services started while the activity was set up are only queued in the shadow until
        // drained here.
        runServices();
        // The condition never holds, so this always idles the full 500 rounds, about 5 s, before
        // the screen is read.
        idleUntil(() -> false);
        print(root);
        // PNG is lossless, so the quality argument 100 below has no effect.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
    }

    private static void print(View view)
    {
        // Parents print before their children; a view that is not a ViewGroup runs the loop zero
        // times.
        if (view instanceof TextView) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i));
    }

    static void serveWebService() throws Exception
    {
        try
        {
            final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Uri.parse(
                    RuntimeEnvironment.getApplication().getString(R.string.web_service__base_url)).getPort()), 0);
            server.createContext("/", x -> {
                // Any method on /a/b.json answers with the bytes of stubs/web/a/b.json.
                final byte[] body = Files.readAllBytes(Paths.get("stubs/web", x.getRequestURI().getPath()));
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
            server.start();
        }
        catch (BindException e)
        {
            // Served already in this run.
        }
    }

    // Runs the services started so far and those that they start: one instance of each.
    static void runServices() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application, so instances from an earlier one are
        // dropped.
        if (owner != app) running.clear();
        owner = app;
        // Intents queued during onStartCommand are picked up by the same loop, so chains of
        // services all run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            final String name = intent.getComponent().getClassName();
            if (!running.containsKey(name))
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            // Every start passes flags 0 and startId 1.
            running.get(name).onStartCommand(intent, 0, 1);
            // Idling every looper lets work the service posted finish before the stop check.
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            // A service that stopped itself is destroyed and forgotten, so its next intent creates
            // a fresh instance.
            if (shadowOf(running.get(name)).isStoppedBySelf()) running.remove(name).onDestroy();
        }
    }

    static Service running(Class<? extends Service> cls)
    {
        // Gives null for a service that never started or has stopped itself.
        return running.get(cls.getName());
    }

    // Runs the UI thread until the condition holds, for 5 s at most.
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException
    {
        // 500 rounds of a 10 ms sleep plus one main-looper idle; the condition is checked before
        // each round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

}
