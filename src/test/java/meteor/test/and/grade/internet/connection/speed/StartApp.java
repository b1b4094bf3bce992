/*
 * Launches the app once under Robolectric's native graphics against a local SpeedTestServer and
 * saves a PNG of the first screen. The server URL goes out through a system property before any
 * activity is built. The server is stopped in finally even if launching or drawing throws.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.opensignal.datacollection.measurements.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the device's part and no more. It starts the speed-test server
 * stand-in on loopback and points the app's setting at it, lets Robolectric create the manifest's
 * Application, launches the launcher activity as the launcher would and writes a PNG of the screen
 * it shows to target/. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SpeedTestServer server = new SpeedTestServer();
        server.start(0);
        // The URL is built from getPort() after start(0), so it names whatever port the server
        // took.
        System.setProperty(SpeedTestServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The activity class comes from the package manager's launch intent, so the test
            // follows whichever activity the manifest marks as launcher.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Three seconds of main-looper time let the first screen's posted work and animations
            // end before it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the laid-out size of the decor view, so drawing the decor view into
            // it captures the whole window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + launcher.getSimpleName() + " written to " + png);
        } finally {
            server.stop();
        }
    }
}
