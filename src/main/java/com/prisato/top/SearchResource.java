/*
 * Collects a search keyword in a full-width window anchored to the top and passes it to
 * SearchResouceShowActivity as the keyword extra. Both the search button and the IME done action
 * ignore an empty field. For a non-empty keyword, each launches the results screen and then
 * finishes, so this screen does not stay on the back stack.
 */
package com.prisato.top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SearchResource extends Activity implements View.OnClickListener{

    ImageView back;
    EditText keyword;
    ImageView searchicon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_resource);
        Window win = this.getWindow();
        // Zero decor padding, MATCH_PARENT width, WRAP_CONTENT height and TOP gravity make the
        // window span the screen width as a strip at the top, only as tall as its content.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        win.setAttributes(lp);
        // Text field whose contents become the keyword extra read by the results screen.
        keyword  = (EditText)findViewById(R.id.message);
        back=(ImageView)findViewById(R.id.back);
        searchicon=(ImageView)findViewById(R.id.searchbtn);
        back.setOnClickListener(this);
        searchicon.setOnClickListener(this);
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME done action starts the search, but like the button, not for an empty
                // keyword.
                if (actionId == EditorInfo.IME_ACTION_DONE && !keyword.getText().toString().equals("")) {
                    Bundle bundle=new Bundle();
                    Intent intent=new Intent(SearchResource.this,SearchResouceShowActivity.class);
                    bundle.putString("keyword", keyword.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs after the launch.
                return false;
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchbtn:
                // Only the exact empty string is rejected; a keyword made only of spaces is sent
                // as typed.
                if(keyword.getText().toString().equals("")){
                    Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    Bundle bundle=new Bundle();
                    Intent intent=new Intent(SearchResource.this,SearchResouceShowActivity.class);
                    bundle.putString("keyword", keyword.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // Finishing after the launch takes this screen off the back stack, so back
                    // from the results skips it.
                    finish();
                }

                break;
            default:
                break;
        }
    }


}
