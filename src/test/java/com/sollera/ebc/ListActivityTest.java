/*
 * Tests ListActivity under Robolectric against a local HTTP server that serves two pages: one
 * whose script holds a single-quoted link and one with no link. Setup resolves the package's
 * launch intent, builds the activity, and injects the channel list before onCreate runs, so each
 * row points at the local server. A row click starts a Volley fetch off the main thread, and the
 * helpers poll until its answer reaches the main looper. The tests then check what the answer
 * does: the player starting, error toasts, and ads shown on alternate clicks, plus back presses
 * and the rate and share buttons.
 */
package com.sollera.ebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class ListActivityTest {

    private HttpServer server;
    private String base;
    private ActivityController<ListActivity> controller;
    private ListActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default, so
        // parallel runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/ebc", "<script>\n var src = 'http://127.0.0.1/live.m3u8';\n</script>");
        serve("/ebs", "<p>no stream here</p>");
        server.start();
        // The base URL has to be read after start, because only then is the chosen port known.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The shipped list stays hidden, so the channel list is given as input before onCreate.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sollera.ebc");
        // This confirms that ListActivity is the package's launcher activity before the intent is
        // reused to build it.
        assertEquals(ListActivity.class.getName(), launch.getComponent().getClassName());
        // buildActivity only constructs the activity and does not call onCreate, which leaves room
        // to set the field on the next line.
        controller = Robolectric.buildActivity(ListActivity.class, launch);
        // Each channel is a name and a URL joined by a comma, and channels are separated by a
        // tilde, giving rows EBC and EBS in that order.
        controller.get().channelsList = "EBC," + base + "/ebc~EBS," + base + "/ebs";
        // setup runs create, start, resume and visible, so the list exists once this returns.
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once and frees its port for the next test.
        server.stop(0);
    }

    private void serve(String path, String page) {
        server.createContext(path, exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The header with the exact byte count has to be sent before the body is written; with
            // UTF-8 these ASCII pages are one byte per character.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.list);
    }

    /** Clicks a row, then waits for Volley's answer. */
    private void click(int position) throws InterruptedException {
        // Passing position as both position and id relies on the rows already being laid out as
        // children.
        list().performItemClick(list().getChildAt(position), position, position);
        awaitAnswer();
    }

    /** Idles the main looper until Volley's answer has enabled the list again. */
    private void awaitAnswer() throws InterruptedException {
        // Sleeping gives Volley's network thread time to work, and idling delivers its posted
        // callback; 500 tries of 10 ms caps the wait near five seconds.
        for (int i = 0; i < 500 && !list().isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list().isEnabled());
    }

    @Test
    public void launchShowsTheGivenChannels() {
        // Flushes posted tasks so the list rows and the progress bar reach their settled state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EBC", ((TextView) list().getChildAt(0)).getText().toString());
        assertEquals("EBS", ((TextView) list().getChildAt(1)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void clickFetchesThePageAndPlaysItsLink() throws Exception {
        // The click is made without waiting, so the in-flight state can be checked before the
        // answer arrives.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals(0, activity.ClickCount);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // The list stays disabled while a request is pending, which blocks a second click until
        // the answer comes.
        assertFalse(list().isEnabled());
        awaitAnswer();
        assertEquals(0, activity.ClickCount);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1/live.m3u8", play.getStringExtra("videoUrl"));
        assertEquals("EBC", play.getStringExtra("ChannelName"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void fetchErrorsToast() throws Exception {
        // The second page has no quoted link, so parsing fails with the generic error and no
        // player starts.
        click(1);
        assertEquals(" Error, Please try again. ", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // fetch is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        activity.ChannelM3U8URLArray.set(1, "http://127.0.0.1:" + closedPort + "/");
        click(1);
        assertEquals(" Connection Error, check your internet! ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tokenizeReturnsTheQuotedLink() {
        // The result is the text between the first pair of single quotes.
        assertEquals("h/a.m3u8", activity.TokenizeLinkAndPlay("src='h/a.m3u8'", "EBC"));
        // A link in double quotes has no closing single quote: the error toast, and nothing plays.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(null, activity.TokenizeLinkAndPlay("src=\"h/a.m3u8\"", "EBC"));
        assertEquals(" Error, Please try again. ", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void evenClicksShowAnAdAfterThePlayerStarts() throws Exception {
        final List<Boolean> playerStartedWhenShown = new ArrayList<>();
        // The listener records whether the player intent was already queued when the ad opened,
        // which proves the order of the two.
        activity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                playerStartedWhenShown.add(shadowOf(activity).peekNextStartedActivity() != null);
            }
        });
        // The first click shows no ad and the second one does, so exactly one opening is recorded.
        click(0);
        click(0);
        assertEquals(1, playerStartedWhenShown.size());
        assertTrue(playerStartedWhenShown.get(0));

        // No ad ready on an even click: the count waits at -1 and the ad shows on return.
        activity.mInterstitialAd = new InterstitialAd(activity);
        click(0);
        assertEquals(-1, activity.ClickCount);
        activity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Returning to the activity shows the pending ad, which resets the count to 0, and show()
        // uses the loaded ad up.
        controller.pause().stop().restart().start();
        assertEquals(0, activity.ClickCount);
        assertFalse(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void firstBackShowsTheAdAndTheNextFinishes() {
        // The first back press only warns and does not finish the activity; the second one
        // finishes it.
        activity.onBackPressed();
        assertEquals("Press Back 2 Times to close", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAndShare() {
        activity.findViewById(R.id.button_Rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.sollera.ebc", rate.getDataString());

        activity.findViewById(R.id.button_Share).performClick();
        // Sharing is wrapped in a chooser, so the plain-text SEND intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("choose one", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.sollera.ebc"));
    }
}
