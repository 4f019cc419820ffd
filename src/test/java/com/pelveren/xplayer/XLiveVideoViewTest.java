package com.pelveren.xplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** XLiveVideoView as VideoFragment builds it for the camera's live link (J6). */
@RunWith(RobolectricTestRunner.class)
public class XLiveVideoViewTest {

    private XLiveVideoView player;
    private String url;
    private int errors;
    private int prepared;

    /** VideoFragment's listeners: a failed stream is rebuilt 1 s later, at most three times in a row. */
    private final IXMediaPlayer.OnPreparedListener onPrepared = mp -> {
        prepared++;
        errors = 0;
    };
    private final IXMediaPlayer.OnErrorListener onError = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mp, int what, int extra) {
            if (++errors <= 3) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    player.recreatePlayer(url, true);
                    player.setOnPreparedListener(onPrepared);
                    player.setOnErrorListener(this);
                    player.prepare();
                }, 1000);
            }
            return true;
        }
    };

    @Test
    public void playsTheLiveLinkAndRetriesWhenItFails() throws Exception {
        InetAddress host = InetAddress.getLoopbackAddress();
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, host)) {
            port = free.getLocalPort();
        }
        url = "rtsp://" + host.getHostAddress() + ":" + port + "/xxxx.mov";

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        player = new XLiveVideoView(activity);
        player.setOnPreparedListener(onPrepared);
        player.setOnErrorListener(onError);
        player.setStartOnPrepared(true);
        container.addView(player);
        player.onPortraitOrientation();
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 3, player.getLayoutParams().height);

        // The camera's stream is not up yet: the first try fails.
        player.setDataSource(url);
        player.prepare();
        XVideoViewTest.idleUntil(() -> errors == 1);
        try (ServerSocket camera = new ServerSocket()) {
            camera.bind(new InetSocketAddress(host, port));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            XVideoViewTest.idleUntil(player::isPlaying);
        }
        assertEquals(1, prepared);
        assertEquals(0, errors);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, player.getCurrentPosition());
        assertEquals(0, player.getDuration());
    }
}
