package com.prisato.top;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisato.top.adpter.ZiXunAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Runs each test against the stand-in server, started in-process on the port of server_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(port()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * server_url must name its port; Uri.getPort gives -1 otherwise.
     */
    static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    /** Idles the main looper until done holds, as replies arrive from the server. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s, checking about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers replies posted to the main thread before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Idles the main looper once every request sent so far has had its reply. */
    static void settle() throws Exception {
        // The serial executor runs its tasks in order, so this one finishes only after every task
        // queued before it. That covers only requests queued on that executor.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the top screen's list down past its header's height and lets go, then waits out the refresh's delay. */
    static void pull() {
        // The moves of 50, 100 and 150 px grow the header by 27, 55 and 83 px, 165 in all. That is
        // past 60 dp at any density below 2.75.
        for (int y : new int[] {100, 150, 250, 400}) {
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        // Letting go starts the refresh.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The activity that the manifest names as the launcher's, started as a launcher would. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.prisato.top");
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The article screen of the news list's row, opened as a tap on that row opens it. */
    static ZiXunDetailActivity article(int row) throws Exception {
        Activity main = launch();
        ListView list = main.findViewById(R.id.xlistview);
        waitFor(() -> rows(list) != null);
        ((ZiXunAdapter) rows(list)).getView(row, null, list).performClick();
        // The intent is the one the tap started.
        return open(ZiXunDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Tells the article screen that its page finished loading, as the browser engine would. */
    static void pageFinished(ZiXunDetailActivity article) {
        // Robolectric's WebView loads nothing, so its client is called directly.
        shadowOf(article.wv_detail).getWebViewClient().onPageFinished(article.wv_detail, article.urlString);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The adapter behind a list's header and footer, or null before one is set. */
    static Object rows(ListView listView) {
        // Header and footer views make the list wrap its adapter in a HeaderViewListAdapter, so
        // the cast holds.
        return listView.getAdapter() == null ? null : ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }
}
