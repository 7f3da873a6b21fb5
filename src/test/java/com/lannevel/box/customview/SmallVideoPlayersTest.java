/*
 * Tests SmallVideoPlayer and SmallVideoAdPlayer through Robolectric's ShadowMediaPlayer. Before
 * each test, a 10000 ms video is registered at VIDEO so that the engine can prepare and play it.
 * playingVideo sets up and starts a player, and showOnScreen gives it a surface. showOnScreen then
 * waits for the JZ engine to reach STARTED and fires the rendering-start info, after which the
 * player counts as playing. tracked() scans stored BoxNote events for an event id, to check what
 * the player reports. After each test, every video is released and the main looper is run, so the
 * shared JZ media manager starts the next test fresh.
 */
package com.lannevel.box.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.tracker.report.db.database.BoxNote;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;
import com.lannevel.box.home.video.ad.SmallVideoAdPlayer;
import com.lannevel.box.home.video.bean.SmallVideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class SmallVideoPlayersTest extends ServedTest {
    /** A ten-second video, as the media engine finds it at this address. */
    private static final String VIDEO = "http://127.0.0.1/video/v1.mp4";
    private Activity activity;

    @Before
    public void start() {
        // MediaInfo takes a duration of 10000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        JZVideoPlayer.releaseAllVideos();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tracked(String eventId) {
        for (BoxNote note : DataAccess.getInstance().loadAll()) {
            // A plain text match on the stored event JSON, looking for "event_id":"<id>".
            if (note.getEventInfo().contains("\"event_id\":\"" + eventId + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static MediaPlayer engine() {
        // The engine is JZMediaSystem's MediaPlayer. It can be null before a video is prepared,
        // which is why showOnScreen checks for null first.
        return ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
    }

    private SmallVideoPlayer playingVideo() {
        SmallVideoPlayer player = new SmallVideoPlayer(activity, null);
        activity.setContentView(player);
        player.setDataSourceEntity(new Gson().fromJson("{\"_id\":\"v1\",\"title\":\"视频\"}", SmallVideoEntity.class));
        player.setUp(VIDEO, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        // Clicking the start layout is what starts the video.
        player.startLayout.performClick();
        showOnScreen();
        Await.until(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING, () -> "state " + player.currentState);
        return player;
    }

    /** The screen gives the player's view its surface, the video is prepared onto it and its first frame shows. */
    private static void showOnScreen() {
        // Hands a new SurfaceTexture of 320 by 480 to the shared texture view's listener, as a
        // screen would.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        Await.until(() -> engine() != null && shadowOf(engine()).getState() == ShadowMediaPlayer.State.STARTED);
        // This info marks the first frame as drawn, after which the player reaches the playing
        // state.
        shadowOf(engine()).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Test
    public void aTapPausesTheVideoTheStartButtonGoesOnAndAFinishedVideoPlaysAgain() {
        SmallVideoPlayer player = playingVideo();
        assertEquals(View.GONE, player.startLayout.getVisibility());
        player.touchHelpLayout.performClick();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        assertEquals(View.VISIBLE, player.startLayout.getVisibility());
        Await.until(() -> tracked("u_click_smallvideo_suspend"));

        player.startLayout.performClick();
        Await.until(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(View.GONE, player.startLayout.getVisibility());

        // the video ends: it is reported as the first play and starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Await.until(() -> player.completionCount == 1);
        // The replay is prepared again, so it needs a surface once more.
        showOnScreen();
        Await.until(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING,
                () -> player.completionCount + " state " + player.currentState);
        Await.until(() -> tracked("u_smallvideo_finish"));
    }

    /** The engine finds the video's size, and the player fits the video to its view. */
    private static void videoSize(int width, int height) {
        ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).onVideoSizeChanged(engine(), width, height);
        // The wait ends when the texture view has taken a width, so a caller must zero that width
        // first to see a new value.
        Await.until(() -> JZMediaManager.textureView.currentVideoWidth != 0);
    }

    @Test
    public void aVideoFillsTheViewsWidthUnlessItIsNarrowerAndAtLeastAsTallAsTheView() {
        SmallVideoPlayer player = playingVideo();
        int width = player.getWidth();
        int height = player.getHeight();
        assertTrue(width > 0 && height > 0);
        // A video twice as wide as it is tall fills the view's width w and gets w / 2 for its
        // height.
        videoSize(2 * width, width);
        assertEquals(width, JZMediaManager.textureView.currentVideoWidth);
        assertEquals(width / 2, JZMediaManager.textureView.currentVideoHeight);

        // Zeroed so that videoSize's wait cannot pass on the old width.
        JZMediaManager.textureView.currentVideoWidth = 0;
        // A video narrower than the view and taller than it fits the view's height h instead. Its
        // width is scaled as (w / 2) * h / (2 * h) with integer division, so w = 320 and h = 480
        // gives 160 * 480 / 960 = 80.
        videoSize(width / 2, 2 * height);
        assertEquals((width / 2) * height / (2 * height), JZMediaManager.textureView.currentVideoWidth);
        assertEquals(height, JZMediaManager.textureView.currentVideoHeight);
    }

    @Test
    public void anEngineErrorIsReportedAndATapStartsTheFailedVideoAgain() {
        SmallVideoPlayer player = playingVideo();
        // Fires an I/O error from the engine, which puts the player in its error state.
        shadowOf(engine()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Await.until(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_ERROR);
        Await.until(() -> tracked("u_player_error"));
        // Tapping a failed video prepares it again, so a new surface must be given.
        player.touchHelpLayout.performClick();
        showOnScreen();
        Await.until(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
    }

    @Test
    public void theAdPlayerToastsAFailedVideoAndTellsItsListener() {
        List<String> states = new ArrayList<>();
        SmallVideoAdPlayer player = new SmallVideoAdPlayer(activity);
        activity.setContentView(player);
        player.setVideoStateListenerListener(new SmallVideoAdPlayer.VideoStateListener() {
            public void onCompletion() {
                states.add("completion");
            }

            public void onError() {
                states.add("error");
            }

            public void onPrepared() {
                states.add("prepared");
            }
        });
        player.setUp(VIDEO, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        // The ad player is started directly, with no start button click.
        player.startVideo();
        showOnScreen();
        Await.until(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        shadowOf(engine()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Await.until(() -> states.contains("error"));
        assertEquals(JZVideoPlayer.CURRENT_STATE_ERROR, player.currentState);
        assertTrue(ShadowToast.showedToast("播放失败"));
    }
}
