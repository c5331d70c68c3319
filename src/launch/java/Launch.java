import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalbemex.frogvpnfree.AppHost;
import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.f.ServerSetting;
import com.zalbemex.frogvpnfree.visual.est_us.EstUsActivity;
import com.zalbemex.frogvpnfree.visual.fin.FinActivity;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.splash.SplashActivity;
import com.zalbemex.frogvpnfree.visual.wolls.WollsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the app the way a user does: the backend replacement runs on 127.0.0.1, the server
 * setting points at it, and the launcher activity is started from the manifest under Robolectric.
 * The app then runs its own startup; each screen it reaches is printed with its visible texts. Then,
 * as a user: close the splash's ad, tap a poster, set it as live wallpaper, look at the thanks
 * screen's ad and go back. The last screen is written to target/last-screen.png.
 * Run with: mvn -Plaunch test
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

    private AppHost host;
    private String shown = "";

    /** Lets the app run, printing each screen it reaches, until the condition holds. */
    private void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 160; i++) {
            if (!host.describe().equals(shown)) {
                shown = host.describe();
                System.out.println("Screen: " + shown);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            host.run(250);
        }
    }

    private void tap(int id) {
        System.out.println("Tap: " + host.app.getResources().getResourceEntryName(id));
        host.top().findViewById(id).performClick();
    }

    @Test
    public void start() throws Exception {
        host = new AppHost();
        host.launch();
        // As the user: close the splash's ad once its countdown offers the close button.
        runUntil(() -> host.visible(R.id.tvTimer) || host.top() instanceof MainActivity);
        runUntil(() -> host.visible(R.id.ivClose) || host.top() instanceof MainActivity);
        if (host.top() instanceof SplashActivity) {
            tap(R.id.ivClose);
        }
        runUntil(() -> host.top() instanceof MainActivity && host.visible(R.id.riv1));
        tap(R.id.riv1);
        runUntil(() -> host.top() instanceof WollsActivity && host.visible(R.id.lavDownload));
        tap(R.id.lavDownload);
        runUntil(() -> host.top() instanceof FinActivity && host.visible(R.id.llThanks));
        tap(R.id.tvShowAd);
        runUntil(() -> host.visible(R.id.llAd));
        tap(R.id.ivClose);
        runUntil(() -> host.top() instanceof WollsActivity);
        System.out.println("Back");
        host.back();
        runUntil(() -> host.top() instanceof EstUsActivity);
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
