/*
 * Runs the app once outside a device. It starts a local hospital server for the app's host on port
 * 443, optionally auto-logs in from system properties, builds and resumes the launcher activity,
 * and pumps the main looper until the screen's texts settle. It then prints the visible texts in
 * view-tree order and draws the decor view into a PNG. Time passes for the paused main looper only
 * through idle, so every wait goes through it.
 */
package com.fenvora.medical.bjzy.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

import hospital.HospitalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q -Pstart test): starts the stand-in server, optionally logs in
 * with -Dstart.phone / -Dstart.password as the app does at start, launches the manifest's launcher
 * activity, prints the texts its first screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Started first because both the login and the first screen's requests are answered by it;
        // the finally below stops it whichever step fails.
        HospitalServer server = HospitalServer.start(InetAddress.getByName("api.medical-app.example"), 443);
        try {
            // An absent or empty start.phone skips login, so the app starts logged out; the
            // password defaults to empty.
            String phone = System.getProperty("start.phone", "");
            if (!phone.isEmpty()) {
                UserHelper.getInstance().saveLocalUserName(phone);
                UserHelper.getInstance().saveLocalPassword(System.getProperty("start.password", ""));
                LoginActivity.autoLogin(MyApplication.getInstance());
                // At most 100 idles of about 100 ms each gives the login reply roughly 10 s; the
                // loop ends early once the flag turns true.
                for (int i = 0; i < 100 && !UserHelper.getInstance().getIsLogedIn(); i++) {
                    idle();
                }
                // A failed login is reported but does not stop the run.
                System.out.println(UserHelper.getInstance().getIsLogedIn() ? "Logged in as " + phone
                        : "Login as " + phone + " failed; starting logged out");
            }

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity returns null when no launcher activity is declared, and the next
            // line then fails with a NullPointerException.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            View decor = activity.getWindow().getDecorView();

            // The home's requests have answered once its texts stay the same for two seconds.
            List<String> texts = new ArrayList<>();
            // same counts consecutive unchanged snapshots, so 20 of them at about 100 ms make the
            // two seconds; i caps a screen that never settles at 300 rounds, about 30 s.
            for (int same = 0, i = 0; same < 20 && i < 300; i++) {
                idle();
                List<String> now = new ArrayList<>();
                collectTexts(decor, now);
                // Any change resets the count, so a text appearing at round 15 restarts the two
                // seconds there; a screen that starts and stays empty also settles, since the
                // first comparison is against an empty list.
                same = now.equals(texts) ? same + 1 : 0;
                texts = now;
            }
            System.out.println("First screen (" + launcher.activityInfo.name + ") shows:");
            for (String text : texts) {
                System.out.println("  " + text);
            }

            // With w360dp-h640dp at xxhdpi (density 3), this is 1080 × 1920 pixels.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Measure and layout are run explicitly at exactly the screen size, so the decor fills
            // the bitmap when drawn.
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory; FileOutputStream throws if
            // target does not exist.
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Runs the paused main looper, giving Volley's threads 100 ms to answer. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep lets Volley's threads progress between idles; without it the polling loops
        // would burn through their rounds at once.
        Thread.sleep(100);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only shown, non-empty texts count, and newlines become spaces so each prints on one
        // line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Depth-first with parent before children, so texts follow view-tree order, not screen
        // position.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
