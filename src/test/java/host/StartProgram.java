package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.report.security.crypto.CryptoHelper;
import com.special.application.MainEntry;
import stubs.AdReportServer;
import stubs.CleanCloudServer;
import stubs.CloudConfigServer;
import stubs.NewsServer;
import stubs.PowerCloudServer;
import stubs.ReportServer;
import stubs.StubHosts;

/**
 * The README's start command (`mvn -B test -Dtest=StartProgram`), not one of the tests: starts the program
 * under Robolectric as Android does — the application class from the manifest (MainEntry), then the
 * activity the launcher starts — and prints the texts each screen shows, with a PNG screenshot of it under
 * target/start/. On a fresh install the first screen is the privacy consent; the run then taps "agree" as a
 * user would, answers the permission request as the system dialog would (granted), and follows the screens
 * the program opens, up to home. The stand-in servers the program reaches from its start (cloud config,
 * reports, news, the clean and power cloud queries) answer from the tests' data files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = MainEntry.class)
public class StartProgram {

    private static final File OUT = new File("target/start");

    @BeforeClass
    public static void serveOutsideHosts() throws Exception {
        CloudConfigServer.serve("cloudconfig/configs.json");
        NewsServer.serve("news/news.json");
        CleanCloudServer.serve("cleancloud/cloud.json");
        PowerCloudServer.serve("powercloud/rules.json");
        AdReportServer.serve();
        StubHosts.serve("report.example", new ReportServer(new File("src/main/assets/kfmt.dat"), CryptoHelper.KEY));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch, 1);

        int agree = app.getResources().getIdentifier("tv_privacy_agree", "id", app.getPackageName());
        View agreeButton = agree == 0 ? null : activity.findViewById(agree);
        if (agreeButton != null && agreeButton.isShown()) {
            System.out.println("tap: agree");
            agreeButton.performClick();
            idle();
            answerPermissionRequest(activity);
        }
        Intent next;
        for (int step = 2; step <= 4 && (next = shadowOf(activity).getNextStartedActivity()) != null; step++) {
            if (next.getComponent() == null) {
                System.out.println("started outside the app: " + next);
                break;
            }
            activity = open(next, step);
        }
    }

    private static Activity open(Intent intent, int step) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        Activity activity = controller.get();
        System.out.println("screen " + step + ": " + type.getName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        screenshot(root, new File(OUT, step + "-" + type.getSimpleName() + ".png"));
        return activity;
    }

    /** The system's permission dialog, answered "allow" for each permission the program asks for. */
    private static void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        System.out.println("permissions asked: " + Arrays.toString(request.requestedPermissions) + " (granted)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }
}
