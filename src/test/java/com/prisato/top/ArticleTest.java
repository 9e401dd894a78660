/*
 * Checks the article screen opened from news-list rows against ContentServer. It covers the page
 * url loaded, the comment list that appears only once the page reports finished, the count badge,
 * the share intent, paging on scroll, and retry after a failed load. Replies arrive
 * asynchronously, so each test goes through the ServerTest helpers article, pageFinished and
 * waitFor, which idle the main looper.
 */
package com.prisato.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prisato.top.adpter.DiscussAdapter;
import com.prisato.top.adpter.DiscussAdapter2;

import org.junit.Test;

import server.ContentServer;

public class ArticleTest extends ServerTest {

    @Test
    public void showsTheArticleItsCommentsAndShares() throws Exception {
        ZiXunDetailActivity article = article(0);
        String url = "http://localhost:" + port() + "/article/1";
        assertEquals(url, shadowOf(article.wv_detail).getLastLoadedUrl());
        // No comments are requested before the page finishes loading.
        assertNull(article.lv_detail_comment.getAdapter());

        pageFinished(article);
        waitFor(() -> rows(article.lv_detail_comment) != null);
        DiscussAdapter comments = (DiscussAdapter) rows(article.lv_detail_comment);
        assertEquals(2, comments.getCount());
        TextView badge = article.findViewById(R.id.commentcount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        View reply = comments.getView(0, null, article.lv_detail_comment);
        assertEquals("猫说了算", text(reply, R.id.content));
        assertEquals("用户0001:哈哈，我的猫也不同意", text(reply, R.id.parentName));
        // A top-level comment hides the block that shows the comment it would answer.
        assertEquals(View.GONE, comments.getView(1, null, article.lv_detail_comment).findViewById(R.id.parentLayout).getVisibility());

        article.findViewById(R.id.sharebtn).performClick();
        // The share goes through a chooser, so the real intent is the one wrapped in EXTRA_INTENT.
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text is the article url, a space and the item title.
        assertEquals(url + " 老板说今天加班，我说我的猫不同意", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void itemWithoutCommentsShowsTheEmptyRowAndNoBadge() throws Exception {
        ZiXunDetailActivity article = article(2);
        pageFinished(article);
        waitFor(() -> rows(article.lv_detail_comment) != null);
        assertTrue(rows(article.lv_detail_comment) instanceof DiscussAdapter2);
        assertEquals(View.GONE, article.findViewById(R.id.commentcount).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        ZiXunDetailActivity article = article(1);
        pageFinished(article);
        waitFor(() -> rows(article.lv_detail_comment) != null);
        DiscussAdapter comments = (DiscussAdapter) rows(article.lv_detail_comment);
        assertEquals(10, comments.getCount());
        AbsListView.OnScrollListener scroll = shadowOf(article.lv_detail_comment).getOnScrollListener();
        // Reporting all 12 positions as visible puts the list's end on screen; the idle state then
        // asks for the next page, which for this item holds one more comment.
        scroll.onScroll(article.lv_detail_comment, 0, 12, 12);
        scroll.onScrollStateChanged(article.lv_detail_comment, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> comments.getCount() == 11);
        assertEquals("11", ((TextView) article.findViewById(R.id.commentcount)).getText().toString());
    }

    @Test
    public void retryReloadsTheComments() throws Exception {
        ZiXunDetailActivity article = article(1);
        // With the server down when the page finishes, the comment request fails and the retry
        // message appears.
        server.stop();
        pageFinished(article);
        TextView message = article.findViewById(R.id.id_tv_loadingmsg);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("加载失败,点击重新加载", message.getText().toString());

        server = new ContentServer(port()).start();
        // The retry needs the server back, hence the restart on the same port just before the tap.
        article.findViewById(R.id.refreshlayout).performClick();
        // The retry reloads the article too, and its page finishes again.
        pageFinished(article);
        // settle waits for every queued request, so both the article reload and the comment reload
        // have answered before the count is read.
        settle();
        assertEquals(10, ((DiscussAdapter) rows(article.lv_detail_comment)).getCount());

        // A comment change whose reload fails leaves the list with its header alone.
        server.stop();
        article.sendBroadcast(new Intent("change.resource.comments"));
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(1, article.lv_detail_comment.getCount());
    }
}
