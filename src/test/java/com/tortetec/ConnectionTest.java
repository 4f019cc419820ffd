/*
 * Walks the app's start screens and the way back to the connection screen, with CameraRule serving
 * a camera at the device address. The Screens helpers start an activity, follow the one it starts
 * next, click views and read text. Screens.init runs before each test and Screens.closeAll after
 * it. Work on other threads is awaited with Idle.until, which runs the main looper's due tasks
 * between checks.
 */
package com.tortetec;

import static com.tortetec.Idle.until;
import static com.tortetec.Screens.click;
import static com.tortetec.Screens.follow;
import static com.tortetec.Screens.playing;
import static com.tortetec.Screens.start;
import static com.tortetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.tortetec.Lenovo.LoadingActivity;
import com.tortetec.Lenovo.R;
import com.tortetec.Lenovo.VpnSettingActivity;
import com.tortetec.util.PreferenceConstant;
import com.tortetec.util.SPUtil;
import com.tortetec.util.SharedPreferencesUtil;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import camera.CameraStandIn;

/** The start and the way back when the link is lost, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Rule
    public CameraRule rule = new CameraRule();

    @Before
    public void setUp() {
        Screens.init();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** The splash opens the VPN screen after 1 s; OK keeps the switch and opens the connection screen. */
    @Test
    public void splashThenVpnScreenThenConnection() {
        start(LoadingActivity.class, null);
        // The splash moves on after one second of main-looper time, so the clock is advanced by
        // exactly that much instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VpnSettingActivity vpn = follow(VpnSettingActivity.class);
        Switch vpnSwitch = vpn.findViewById(R.id.vpn_setting_switch);
        // The switch starts checked, so unchecking it shows that the stored false comes from the
        // screen and not from a default.
        assertTrue(vpnSwitch.isChecked());
        vpnSwitch.setChecked(false);
        click(vpn, R.id.vpn_setting_ok);
        // The default passed here is true, so reading false proves the choice was saved.
        assertFalse(SharedPreferencesUtil.getBoolean(vpn, "vpn_switch", true));
        follow(ConnectionActivity.class);
        assertTrue(vpn.isFinishing());
    }

    /** The first start asks for consent, links the privacy page, keeps the answer, then connects. */
    @Test
    public void firstStartAsksConsentThenOpensTheLiveView() {
        ConnectionActivity connection = start(ConnectionActivity.class, null);
        // Right after the start, the consent dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Following the privacy link must open the introduction page with type "privacy" while the
        // connection screen stays open.
        dialog.findViewById(R.id.privacy_link).performClick();
        assertEquals("privacy", follow(IntroductionActivity.class).getIntent().getStringExtra("type"));
        assertFalse(connection.isFinishing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting posts work to the main looper; idling runs it before the saved answer and the
        // init flag are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtil.getInstance().getBoolean(PreferenceConstant.USER_PRIVACY_TYPE_KEY_BOOLEAN, false));
        assertTrue(MyApp.isInitPrivacySDK);
        playing(follow(MainActivity.class));
        assertEquals(1, MyApp.page);
    }

    /** With no camera the screen stays and says so; once the camera is up, Try again connects. */
    @Test
    public void noCameraStaysWithAMessageUntilTriedAgain() throws Exception {
        // The camera is stopped before the screen starts, so the first connection attempt finds
        // nothing at the address.
        rule.camera.stop();
        SPUtil.getInstance().putBoolean(PreferenceConstant.USER_PRIVACY_TYPE_KEY_BOOLEAN, false);
        ConnectionActivity connection = start(ConnectionActivity.class, null);
        // The retry button is awaited as the sign that the attempt has given up, and only then is
        // the state text checked.
        until(() -> connection.findViewById(R.id.connection_retry).isEnabled());
        assertEquals(connection.getString(R.string.no_camera), text(connection, R.id.connection_state));
        // No activity was started, so the screen stayed where it was.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A new camera on the same address and card; the rule's field is replaced so that its
        // after() stops this one.
        rule.camera = CameraStandIn.start(Util.getDeciceIP(), rule.card);
        click(connection, R.id.connection_retry);
        follow(MainActivity.class);
        assertTrue(connection.isFinishing());
    }

    /** The camera stops answering while the user records: back to the connection screen. */
    @Test
    public void lostLinkReturnsToTheConnectionScreen() {
        MainActivity main = Screens.connect();
        playing(main);
        // A 500 ms command timeout makes the silent camera show up quickly; the finally block puts
        // back 30000.
        NVTKitModel.setWificmdTimeout(500);
        // With hung set, the camera stops answering, so the record command runs into the timeout.
        rule.camera.hung = true;
        try {
            click(main, R.id.button_record);
            follow(ConnectionActivity.class);
            assertTrue(main.isFinishing());
        } finally {
            rule.camera.hung = false;
            NVTKitModel.setWificmdTimeout(30000);
        }
    }
}
