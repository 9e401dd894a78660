/*
 * Walks the comment flow on an item that starts with none. The comment button opens
 * PopwindowActivity for a new comment; an empty text is refused and the window stays open. An
 * accepted comment closes the window and the article reloads its list, while a second comment from
 * the same device is refused. A reply opened from the first row is accepted and shown with the
 * comment it answers.
 */
package com.prisato.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.prisato.top.adpter.DiscussAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends ServerTest {

    @Test
    public void commentsRepliesAndRefusals() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed device id makes every send come from the same user, which the refused second
        // comment and the reply's author line depend on.
        shadowOf(telephony).setDeviceId("860000000000099");
        ZiXunDetailActivity article = article(2);
        pageFinished(article);
        waitFor(() -> rows(article.lv_detail_comment) != null);

        article.findViewById(R.id.comment).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(PopwindowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("parent_comment_id"));

        PopwindowActivity empty = send(intent, "");
        waitFor(() -> "评论发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());

        PopwindowActivity first = send(intent, "第一条评论");
        waitFor(() -> first.isFinishing());
        assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
        // The broadcast makes the article reload its comments: the empty send added none.
        waitFor(() -> rows(article.lv_detail_comment) instanceof DiscussAdapter);
        assertEquals(1, count(article));
        TextView badge = article.findViewById(R.id.commentcount);
        assertEquals("1", badge.getText().toString());

        send(intent, "又一条评论");
        waitFor(() -> "您已评论过该资源~".equals(ShadowToast.getTextOfLatestToast()));

        ((BaseAdapter) rows(article.lv_detail_comment)).getView(0, null, article.lv_detail_comment).performClick();
        // Tapping row 0 opened the input as a reply to that comment, and the reply is accepted
        // although this device has already commented.
        PopwindowActivity reply = send(shadowOf(article).getNextStartedActivity(), "回复一下");
        waitFor(() -> count(article) == 2);
        assertTrue(reply.isFinishing());
        assertEquals("2", badge.getText().toString());
        assertEquals("用户0099:第一条评论", text(((BaseAdapter) rows(article.lv_detail_comment))
                .getView(0, null, article.lv_detail_comment), R.id.parentName));
    }

    private static int count(ZiXunDetailActivity article) {
        return ((BaseAdapter) rows(article.lv_detail_comment)).getCount();
    }

    /**
     * Each send opens a fresh window from the same intent, types the text and taps send, then
     * returns the window so its finishing state can be checked.
     */
    private static PopwindowActivity send(Intent intent, String text) {
        PopwindowActivity window = open(PopwindowActivity.class, intent);
        ((EditText) window.findViewById(R.id.edit)).setText(text);
        window.findViewById(R.id.send).performClick();
        return window;
    }
}
