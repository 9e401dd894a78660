/*
 * Drives MainActivity's news list against ContentServer. It checks the first page and its row
 * ages, footer paging to 30 rows followed by a no-more toast, and pull-to-refresh back to one
 * page. It also checks opening an item with its extras and read colour, and retry after the server
 * was down at launch.
 */
package com.prisato.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prisato.top.adpter.ZiXunAdapter;
import com.prisato.top.widget.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import server.ContentServer;

public class NewsListTest extends ServerTest {

    @Test
    public void pagesRefreshesAndOpensAnItem() throws Exception {
        MainActivity activity = (MainActivity) launch();
        XListView list = activity.findViewById(R.id.xlistview);
        waitFor(() -> rows(list) != null);
        ZiXunAdapter adapter = (ZiXunAdapter) rows(list);
        assertEquals(10, adapter.getCount());
        assertEquals("老板说今天加班，我说我的猫不同意", text(adapter.getView(0, null, list), R.id.title));
        // Rows 0, 1, 3 and 7 are 20 s, 300 s, 4000 s and 90000 s old.
        assertEquals(Arrays.asList("刚刚", "5分钟前", "1小时前", "1天前"), Arrays.asList(text(adapter.getView(0, null, list), R.id.time),
                text(adapter.getView(1, null, list), R.id.time), text(adapter.getView(3, null, list), R.id.time), text(adapter.getView(7, null, list), R.id.time)));

        // shown is declared inside the loop so the lambda captures an effectively final value, 20
        // and then 30.
        for (int pages = 2; pages <= 3; pages++) {
            int shown = pages * 10;
            tapFooter(list);
            waitFor(() -> adapter.getCount() == shown);
        }
        assertEquals("最后一条段子：明天见", text(adapter.getView(29, null, list), R.id.title));
        // A fourth tap finds no further page, so only the toast changes and the count stays 30.
        tapFooter(list);
        waitFor(() -> "没有更多资讯".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, adapter.getCount());

        // A pull past the header's height reloads the first page alone.
        pull();
        waitFor(() -> adapter.getCount() == 10);

        // Each getView with a null convertView binds a new row, so the colour reflects the read
        // state at the moment of the call.
        int unread = ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getCurrentTextColor();
        adapter.getView(0, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZiXunDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:" + port() + "/article/1", intent.getStringExtra("weburl"));
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals("老板说今天加班，我说我的猫不同意", intent.getStringExtra("title"));
        assertEquals("老板说今天加班，我说我的猫不同意", intent.getStringExtra("urltitle"));
        int read = ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getCurrentTextColor();
        assertNotEquals(unread, read);
        // Only the clicked item turns pale; row 1 keeps the unread colour.
        assertEquals(unread, ((TextView) adapter.getView(1, null, list).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void retryLoadsOnceTheServerIsBack() throws Exception {
        server.stop();
        MainActivity activity = (MainActivity) launch();
        TextView message = activity.findViewById(R.id.id_tv_loadingmsg);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重新加载", message.getText().toString());

        server = new ContentServer(port()).start();
        // With the server restarted on the same port, tapping the retry area loads the first page
        // and hides the message.
        activity.findViewById(R.id.refreshlayout).performClick();
        XListView list = activity.findViewById(R.id.xlistview);
        waitFor(() -> rows(list) != null);
        assertEquals(10, ((ZiXunAdapter) rows(list)).getCount());
        assertEquals(View.GONE, message.getVisibility());
    }

    private static void tapFooter(XListView list) {
        // getAdapter returns the wrapper that includes the header and footer, so its last position
        // is the footer view itself.
        ListAdapter all = list.getAdapter();
        all.getView(all.getCount() - 1, null, list).performClick();
        // Advancing the looper clock by two seconds runs anything posted with a delay of up to
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
