package com.prisato.top;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README), not part of the test run: under Robolectric, its host here, it does
 * a launcher's part against the running server (server_url) and prints the rows the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity main = ServerTest.launch();
        ListView list = main.findViewById(R.id.xlistview);
        TextView message = main.findViewById(R.id.id_tv_loadingmsg);
        // Either the rows or the failure message ends the wait.
        ServerTest.waitFor(() -> ServerTest.rows(list) != null || message.getVisibility() == View.VISIBLE);
        ListAdapter rows = (ListAdapter) ServerTest.rows(list);
        // The message is printed only when no rows came.
        System.out.println(main.getTitle() + (rows == null ? ": " + message.getText() : ""));
        for (int row = 0; rows != null && row < rows.getCount(); row++) {
            // Each row is built fresh, with no view to reuse.
            View view = rows.getView(row, null, list);
            System.out.println(((TextView) view.findViewById(R.id.title)).getText() + "  " + ((TextView) view.findViewById(R.id.time)).getText());
        }
    }
}
