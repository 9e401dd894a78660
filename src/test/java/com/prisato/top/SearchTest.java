/*
 * Covers the search bar and the results screen. The first test checks that an empty keyword only
 * raises a toast. A keyword sent by the button or by the keyboard's done action starts
 * SearchResouceShowActivity with that keyword and closes the bar. The second test checks the
 * matches, an empty reply on refresh, the back button, and a keyword with no match.
 */
package com.prisato.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prisato.top.adpter.ZiXunAdapter;
import com.prisato.top.bean.Message;
import com.prisato.top.widget.XListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import server.ContentServer;

public class SearchTest extends ServerTest {

    @Test
    public void searchIconOpensTheBarThatRefusesAnEmptyKeyword() throws Exception {
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.searchicon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResource.class.getName(), intent.getComponent().getClassName());

        SearchResource search = open(SearchResource.class, intent);
        search.findViewById(R.id.searchbtn).performClick();
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        // Nothing is started for an empty keyword.
        assertNull(shadowOf(search).getNextStartedActivity());

        EditText keyword = search.findViewById(R.id.message);
        keyword.setText("猫");
        search.findViewById(R.id.searchbtn).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResouceShowActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("猫", results.getStringExtra("keyword"));
        assertTrue(search.isFinishing());

        // A new bar is opened from the same intent, since the first one has finished.
        SearchResource again = open(SearchResource.class, intent);
        ((EditText) again.findViewById(R.id.message)).setText("狗");
        ((EditText) again.findViewById(R.id.message)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("狗", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void resultsListMatchesOfEveryChannelOrTheHint() throws Exception {
        // The results screen is opened directly with the keyword extra, skipping the bar.
        SearchResouceShowActivity show = open(SearchResouceShowActivity.class, new Intent().putExtra("keyword", "猫"));
        assertEquals("搜索\"猫\"结果", ((TextView) show.findViewById(R.id.headview)).getText().toString());
        XListView list = show.findViewById(R.id.xlistview);
        waitFor(() -> rows(list) != null);
        ZiXunAdapter adapter = (ZiXunAdapter) rows(list);
        assertEquals(3, adapter.getCount());
        assertEquals("游戏里的猫咪也会卖萌", ((Message) adapter.getItem(1)).getTitle());

        // Now the server finds nothing: a refresh empties the list and shows the hint.
        server.stop();
        // The ContentServer was stopped to free its port; this server binds the same loopback port
        // that server_url names, so the app's next request lands here.
        HttpServer nothing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        nothing.createContext("/", exchange -> {
            // Every path gets code 200 with an empty source list.
            byte[] body = "{\"code\":200,\"source\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        nothing.start();
        pull();
        waitFor(() -> show.findViewById(R.id.tishiview).getVisibility() == View.VISIBLE);
        // Stopped before a ContentServer takes the port back.
        nothing.stop(0);
        assertEquals("the list's header and footer alone", 2, list.getCount());
        // Restored so the server field again holds a running server for the last open and for
        // stopServer after the test.
        server = new ContentServer(port()).start();
        show.findViewById(R.id.back).performClick();
        assertTrue(show.isFinishing());

        SearchResouceShowActivity none = open(SearchResouceShowActivity.class, new Intent().putExtra("keyword", "没有这个词"));
        View hint = none.findViewById(R.id.tishiview);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        // A search with no matches leaves the list without an adapter.
        assertNull(rows(none.findViewById(R.id.xlistview)));
    }
}
