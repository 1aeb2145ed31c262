/*
 * Tests VideoViewActivity under Robolectric, starting it with the same extras ListActivity sends:
 * the stream URL and the channel name. Robolectric plays no media, so the tests call the
 * VideoView's prepared, info and error listeners by hand through its shadow. They check the
 * full-screen window, the buffering dialog and indicator, the media controller, the default URL
 * when no extras are given, and how errors and a back press end the screen.
 */
package com.sollera.ebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    private static final String URL = "http://127.0.0.1/live.m3u8";

    /** Starts the player with the extras that ListActivity sends, or with none when intent is null. */
    private VideoViewActivity start(Intent intent) {
        // setup runs the whole lifecycle up to visible; a null intent gives a launch with no
        // extras.
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private Intent play(String url) {
        return new Intent().putExtra("videoUrl", url).putExtra("ChannelName", "EBC");
    }

    @Test
    public void playsTheUrlAndShowsBuffering() {
        VideoViewActivity activity = start(play(URL));
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // Masking with both flags checks that they are set without caring about any other window
        // flags.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, window.getAttributes().flags & flags);
        assertTrue(activity.pDialog.isShowing());
        assertEquals("Buffering EBC ...", shadowOf(activity.pDialog).getMessage().toString());
        ShadowVideoView video = shadowOf(activity.videoview);
        assertEquals(URL, video.getVideoURIString());
        // The controller is read by reflection from VideoView's private field, which has no public
        // getter.
        assertNotNull(ReflectionHelpers.getField(activity.videoview, "mMediaController"));

        MediaPlayer player = new MediaPlayer();
        // Firing onPrepared by hand stands for the stream becoming ready, which should dismiss the
        // dialog and call start.
        video.getOnPreparedListener().onPrepared(player);
        assertFalse(activity.pDialog.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The info listener fired here is the one that onPrepared installed on this player;
        // buffering start shows the bar, and buffering end hides it as INVISIBLE, not GONE.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, activity.pBar.getVisibility());
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.INVISIBLE, activity.pBar.getVisibility());
    }

    @Test
    public void withoutExtrasPlaysTheDefaultUrl() {
        VideoViewActivity activity = start(null);
        // With no videoUrl extra, the built-in default URL is the one that gets played.
        assertEquals(activity.VideoURL, shadowOf(activity.videoview).getVideoURIString());
        assertEquals("http://techslides.com/demos/sample-videos/small.mp4", activity.VideoURL);
    }

    @Test
    public void errorsCloseTheDialog() {
        VideoViewActivity activity = start(play(URL));
        // A playback error dismisses the dialog, shows a toast and finishes the screen.
        shadowOf(activity.videoview).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        assertFalse(activity.pDialog.isShowing());
        assertEquals("Something went wrong, try other server", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Unlike a launch with no extras at all, an intent with a channel name but no videoUrl
        // closes the dialog with a different toast.
        activity = start(new Intent().putExtra("ChannelName", "EBC"));
        assertFalse(activity.pDialog.isShowing());
        assertEquals("error :( Try Again", ShadowToast.getTextOfLatestToast());

        activity = start(play(URL));
        // Back on the buffering dialog cancels it and also finishes the activity.
        activity.pDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.pDialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
