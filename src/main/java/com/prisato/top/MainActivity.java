/*
 * Shows a paged news list in an XListView, asking the bitInfomation/list endpoint for ten items
 * per page. count holds the page to request: refreshListview resets it to 1, getmoreList adds 1,
 * and the getZiXunlists callback subtracts 1 when a reply is null or its code is not 200, so the
 * failed page is asked for again next time. Replies fill the shared messages list. The adapter is
 * built once, on the first non-empty page, and is only notified after that. Pull gestures run
 * through mHandler after a 2000 ms delay, and onLoad ends both pull states.
 */
package com.prisato.top;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisato.top.adpter.ZiXunAdapter;
import com.prisato.top.bean.Message;
import com.prisato.top.bean.ServerSendCommand;
import com.prisato.top.tools.HanderAction;
import com.prisato.top.tools.SyncServerSendRecvJson;
import com.prisato.top.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity  implements View.OnClickListener {

    /**
     * Created by onMessage on the first non-empty page and bound to messages; it stays null until
     * then, which is why callers check it before notifying.
     */
    ZiXunAdapter adapter;

    /**
     * Page number last requested; 0 before the first refresh. Example: a failed request for page 3
     * brings it back to 2, so the next load-more asks for page 3 again.
     */
    int count=0;
    /**
     * Backing list shared with the adapter. It is cleared only when a page-1 reply arrives; every
     * other page is appended.
     */
    List<Message> messages=new ArrayList<Message>();

    XListView listView;
    private Handler mHandler;
    ImageView loadingImageView;
    LinearLayout refreshlayout;
    AnimationDrawable animationDrawable;
    TextView id_tv_loadingmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findView();
    }


    /**
     * Binds the views and wires the pull listener and the retry layout, then starts the first
     * page-1 request at once, without the 2000 ms delay used by pull gestures.
     */
    public void findView(){
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(xListViewListener);

        loadingImageView=(ImageView)findViewById(R.id.loadingImageView);

        id_tv_loadingmsg=(TextView)findViewById(R.id.id_tv_loadingmsg);
        refreshlayout=(LinearLayout)findViewById(R.id.refreshlayout);

        refreshlayout.setOnClickListener(this);
        listView.setPullLoadEnable(true);
        mHandler = new Handler();
        refreshListview();
    }

    /**
     * onRefresh waits 2000 ms, asks for page 1, and closes the pull state straight away, before
     * the reply has arrived.
     */
    private XListView.IXListViewListener xListViewListener=new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListview();
                    onLoad();
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            // This posts the next-page request after 2000 ms. notifyDataSetChanged here runs
            // before the new page arrives, so the callback notifies again when it does. There is
            // no adapter yet when no page has arrived.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getmoreList();
                    if(adapter!=null) adapter.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        }
    };

    /**
     * Restarting at page 1 makes the reply clear messages before adding, so a refresh replaces the
     * list instead of growing it.
     */
    private void refreshListview(){
        count=1;
        getlistMessage();
    }

    private void getList(){

        getlistMessage();
    }

    private void getmoreList(){
        count++;
        getlistMessage();
    }

    class getZiXunlists implements HanderAction {

        @Override
        public void onMessage(Object message) {
            ServerSendCommand cmd=(ServerSendCommand) message;

            if(cmd==null){
                // A null reply undoes the increment from getmoreList. After a refresh this leaves
                // count at 0, so the next load-more asks for page 1, and that reply clears the
                // list.
                count--;
                Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }else{
                if(cmd.code==200){
                    // An empty page leaves messages unchanged and only ends the pull state.
                    if(cmd.getSource().size()==0){
                        Toast.makeText(MainActivity.this, "没有更多资讯", Toast.LENGTH_SHORT).show();
                        onLoad();
                    }else{

                        if(count==1){
                            messages.clear();
                        }
                        messages.addAll(cmd.getSource());
                        // The first data builds the adapter from the reply's stime and 0. onLoad
                        // is not called on this branch; the delayed pull runnables call it
                        // themselves.
                        if(adapter==null){
                            adapter=new ZiXunAdapter(MainActivity.this, messages,cmd.getStime(),0);
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                            onLoad();
                        }

                    }
                }else{
                    count--;
                    Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        public void onError(int errorcode) {

        }

        @Override
        public void onStart() {
            startProgressDialog();

        }

        @Override
        public void onEnd() {
            // After each request, shows the tap-to-retry text if nothing has loaded. Tapping
            // refreshlayout hides the text and refreshes.
            if(messages==null||messages.size()==0){
                id_tv_loadingmsg.setVisibility(View.VISIBLE);
                id_tv_loadingmsg.setText("加载失败，点击重新加载");
            }
            stopProgressDialog();
        }

    }

    /**
     * Each call makes a new callback and request object with the current count. Page and limit are
     * sent as quoted strings: for example, page 2 is sent as "page":"2" beside "limit":"10".
     */
    public void getlistMessage(){

        getZiXunlists listCallBack=new getZiXunlists();
        SyncServerSendRecvJson sendjson=new SyncServerSendRecvJson(MainActivity.this, "bitInfomation/list", listCallBack, 0);

        Map<String, String> args=new HashMap<String, String>();
        String jsonString="{\"channel_name\":\"段子\",\"page\":\""+count+"\",\"limit\":\"10\"}";
        args.put("json", jsonString);
        sendjson.execute(args);
    }

    /**
     * Ends both the header refresh state and the footer load state, and stamps the header with the
     * current local time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(new Date().toLocaleString());
        Log.i("======", "onLoad");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshlayout:
                id_tv_loadingmsg.setVisibility(View.GONE);
                refreshListview();
                break;
            case R.id.searchicon:
                startActivity(new Intent(this, SearchResource.class));
                break;
            default:
                break;
        }
    }

    /**
     * Called from each request's onStart; it plays the image's frame animation only when the image
     * has a drawable.
     */
    public void startProgressDialog() {


        loadingImageView.setVisibility(View.VISIBLE);
        // 获取动画对象
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        // 有动画对象时开始播放
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * Paired with startProgressDialog through onEnd; it stops the animation and hides the image
     * again.
     */
    public void stopProgressDialog() {

        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        // 停止动画
        animationDrawable.stop();
        loadingImageView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing; each onResume here is matched by the onPause call below.
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
