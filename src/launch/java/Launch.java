import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalbemex.frogvpnfree.AppHost;
import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.f.ServerSetting;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Path;

import backend.BackendServer;

/**
 * Starts the app the way a user does: the backend replacement runs on 127.0.0.1, the server
 * setting points at it, and the launcher activity is started from the manifest under Robolectric.
 * The app then runs its own startup; each screen it reaches is printed with its visible texts, and
 * the last one is written to target/last-screen.png. Run with: mvn -Plaunch test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0, Path.of("stubs/data"), Path.of("stubs/config/remote_config.properties"));
        System.setProperty(ServerSetting.PROPERTY, server.url());
        System.out.println("Backend replacement on " + server.url());
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        String shown = "";
        int onMain = 0;
        boolean tapped = false;
        for (int i = 0; i < 160 && onMain < 24; i++) {
            host.run(250);
            if (!host.describe().equals(shown)) {
                shown = host.describe();
                System.out.println("Screen: " + shown);
            }
            // As the user: close the splash's ad once it offers its close button.
            View close = host.top().findViewById(R.id.ivClose);
            if (host.top() instanceof SplashActivity && close != null && close.isShown() && !tapped) {
                tapped = true;
                System.out.println("Tap: close");
                close.performClick();
            }
            onMain = host.top() instanceof MainActivity ? onMain + 1 : 0;
        }
        Activity last = host.top();
        View root = last.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen written to target/last-screen.png");
        System.out.println("Backend requests: " + server.requests());
        server.stop();
    }
}
