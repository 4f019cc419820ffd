package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.Lenovo.R;
import com.tortetec.Lenovo.VpnSettingActivity;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import camera.CameraStandIn;

/**
 * The start (README: mvn -B test -Pstart), kept out of the tests. It starts the camera stand-in at
 * device.ip over target/start-card, filled with a few files, launches the manifest's launcher
 * activity under Robolectric and runs the main looper, so that each screen opens as the app opens
 * it; where the app waits for the user (the VPN screen's OK, the privacy consent) it presses as a
 * user would. Each screen is printed and drawn to target/screens/N-Name.png, until the live view
 * (MainActivity on the video page) plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File screens = new File("target/screens");
    private final List<ActivityController<?>> open = new ArrayList<>();
    private int shot;

    @Test
    public void start() throws Exception {
        File card = new File("target/start-card");
        card.mkdirs();
        for (File old : card.listFiles()) {
            old.delete();
        }
        CameraStandIn camera = CameraStandIn.start(Util.getDeciceIP(), card);
        camera.addFile("2026_1212_080000_001.MP4", new byte[1 << 20], false);
        camera.addFile("2026_1212_081000_002.MP4", new byte[1 << 20], true);
        camera.addFile("2026_1212_082000_003.JPG", photo(new Color(0x2E7D32)), false);
        camera.addFile("2026_1212_083000_004.JPG", photo(new Color(0xF9A825)), false);
        // The phone's sounds (MediaPlayer.create of the app's raw tones) play as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        screens.mkdirs();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Dialog answered = null;
            long end = System.currentTimeMillis() + 60000;
            while (!liveView(screen)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the live view did not show; last screen " + screen.getClass().getName());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                Dialog dialog = ShadowDialog.getLatestDialog();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    screen = open(next);
                } else if (dialog instanceof AlertDialog && dialog != answered && dialog.isShowing()) {
                    draw(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-" + title(dialog));
                    answered = dialog;
                    System.out.println("  presses " + ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else if (screen instanceof VpnSettingActivity && !screen.isFinishing()) {
                    System.out.println("  presses " + ((TextView) screen.findViewById(R.id.vpn_setting_ok)).getText());
                    screen.findViewById(R.id.vpn_setting_ok).performClick();
                }
            }
            draw(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
            System.out.println("The live view plays " + Util.movie_url);
        } finally {
            for (ActivityController<?> controller : new ArrayList<>(open)) {
                close(controller);
            }
            camera.stop();
        }
    }

    /** Opens the activity that intent names, as the system would, after ending the finished ones. */
    private Activity open(Intent intent) throws Exception {
        for (ActivityController<?> controller : new ArrayList<>(open)) {
            if (controller.get().isFinishing()) {
                close(controller);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Activity: " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        if (!(activity instanceof MainActivity)) {
            draw(activity.getWindow().getDecorView(), type.getSimpleName());
        }
        return activity;
    }

    private void close(ActivityController<?> controller) {
        open.remove(controller);
        controller.pause().stop().destroy();
    }

    /** MainActivity on the video page, its live link playing and the camera's status shown. */
    private static boolean liveView(Activity screen) {
        if (!(screen instanceof MainActivity) || MyApp.page != 1) {
            return false;
        }
        ViewGroup container = screen.findViewById(R.id.videoview_container);
        TextView size = screen.findViewById(R.id.textView_top_resolution);
        return container != null && container.getChildCount() > 0 && ((XLiveVideoView) container.getChildAt(0)).isPlaying()
                && size.getText().length() > 0;
    }

    private static String title(Dialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "dialog" : title.getText().toString();
    }

    private void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(screens, ++shot + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + shot + ": " + name + " (" + png.getPath() + ")");
    }

    private static byte[] photo(Color color) throws Exception {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 640, 360);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
