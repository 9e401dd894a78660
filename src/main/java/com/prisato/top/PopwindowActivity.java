/*
 * Collects one comment or reply in a window pinned to the bottom edge and posts it. onCreate
 * stretches the window across the bottom, wires the send button, and keeps the item id and parent
 * comment id from the launching intent. Each tap on send builds a JSON object from those ids, the
 * device id and the typed text. It passes that object as the form field "json" to
 * SyncServerSendRecvJson for bitInfomation/addComment, with a CommitCard that holds the EditText
 * to deal with the reply.
 */
package com.prisato.top;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.prisato.top.httpService.CommitCard;
import com.prisato.top.tools.MyApp;
import com.prisato.top.tools.SyncServerSendRecvJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The comment input, shown along the bottom edge. "id" is the item, "parent_comment_id" the
 * comment answered ("0" for a new comment); CommitCard handles the reply.
 */
public class PopwindowActivity extends Activity implements View.OnClickListener {

    EditText editText;
    int id;
    String parent_comment_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        editText = (EditText) findViewById(R.id.edit);
        findViewById(R.id.send).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the extra is absent.
        id = bundle.getInt("id");
        parent_comment_id = bundle.getString("parent_comment_id");
    }

    @Override
    public void onClick(View v) {
        JSONObject json = new JSONObject();
        try {
            // String.valueOf turns a null device id into the text "null".
            json.put("user_id", String.valueOf(MyApp.instance.getImei()));
            json.put("user_resource", "platform");
            json.put("infomation_id", String.valueOf(id));
            // A missing parent_comment_id extra is null here, and org.json's put removes the key
            // when the value is null.
            json.put("parent_comment_id", parent_comment_id);
            json.put("comment", editText.getText().toString());
        } catch (JSONException e) {
            // org.json's put throws only for a null key or a non-finite number, so this branch is
            // not expected to run.
            throw new IllegalStateException(e);
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("json", json.toString());
        new SyncServerSendRecvJson(this, "bitInfomation/addComment", new CommitCard(this, editText), 0).execute(args);
    }
}
