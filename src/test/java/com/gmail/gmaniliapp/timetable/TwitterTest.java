/*
 * Robolectric tests of the tweets screen against a local HttpServer on a free loopback port,
 * passed in through the twitter.api.url property. The query string of each request is recorded,
 * and the failing flag switches responses to HTTP 500. Both are written on server threads and read
 * by the test thread, which is why the list is concurrent and the flag is volatile. await() waits
 * until an exact number of requests has arrived and the progress indicator is hidden.
 */
package com.gmail.gmaniliapp.timetable;

import static org.junit.Assert.*;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dststub.TweetsHandler;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile boolean failing;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            if (failing) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                new TweetsHandler().handle(exchange);
            }
        });
        server.start();
        // Set before any activity is built so that the app's requests reach this server.
        System.setProperty("twitter.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        App.getInstance().saveCredentials("15-10001", "clave123");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("twitter.api.url");
    }

    private MainActivity openTweets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_twitter, 0);
        idle();
        return main;
    }

    private static void idle() {
        // Moves the main looper's clock forward by 20 ms and runs whatever falls due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void await(int requests, View progress) throws InterruptedException {
        // Polls for up to 250 x 20 ms, about five seconds. The extra 100 ms wait afterwards gives
        // any surplus request time to arrive, so the exact count check can catch it.
        for (int i = 0; i < 250 && (queries.size() < requests || progress.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(20);
            idle();
        }
        Thread.sleep(100);
        idle();
        assertEquals(requests, queries.size());
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    /**
     * Each event is its own gesture slice at x = 100, with its down time equal to its event time;
     * only y changes.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        idle();
    }

    @Test
    public void listTimelineRowsAndPullToRefresh() throws Exception {
        MainActivity main = openTweets();
        View progress = main.findViewById(R.id.pb_loading);
        RecyclerView tweets = main.findViewById(R.id.rv_tweets);
        // the fragment's load, then the adapter's own
        await(2, progress);
        // matches() must cover the whole query, so any extra or reordered parameter fails. The
        // query itself is the failure message.
        assertTrue(queries.get(0), queries.get(0).matches(
                "slug=control-usb&owner_screen_name=sample_account&include_rts=true&count=20"));

        assertEquals(5, tweets.getAdapter().getItemCount());
        View row = tweets.getChildAt(1);
        assertEquals("DII USB @dii_usb", ((TextView) row.findViewById(R.id.tw__tweet_author_full_name)).getText().toString());
        assertEquals("RT @control_usb: Publicado el calendario del trimestre",
                ((TextView) row.findViewById(R.id.tw__tweet_text)).getText().toString());

        // pull down the list: loads again and hides both indicators
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        // A drag from 10 to 800 in 50-pixel steps pulls far enough to start a refresh.
        for (int y = 50; y <= 800; y += 50) touch(swipe, MotionEvent.ACTION_MOVE, y);
        touch(swipe, MotionEvent.ACTION_UP, 800);
        assertTrue(swipe.isRefreshing());
        // the listener is told when the spinner's view animation ends, which Robolectric never draws
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever child is not the list.
        animationEnd.invoke(swipe.getChildAt(0) == tweets ? swipe.getChildAt(1) : swipe.getChildAt(0));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The pull adds exactly one request, a third one, and clears the refreshing state.
        await(3, progress);
        assertFalse(swipe.isRefreshing());
        assertEquals(5, tweets.getAdapter().getItemCount());
    }

    @Test
    public void failureHidesTheIndicator() throws Exception {
        // Set before the screen opens, so its only request fails and no adapter is ever attached.
        failing = true;
        MainActivity main = openTweets();
        await(1, main.findViewById(R.id.pb_loading));
        assertNull(((RecyclerView) main.findViewById(R.id.rv_tweets)).getAdapter());
    }
}
