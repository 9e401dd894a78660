/*
 * Shows paged search results for the keyword carried by the launching intent, asking the
 * bitInfomation/search endpoint for ten items per page. Paging follows the same count scheme as
 * the news list: 1 on refresh, plus 1 on load-more, and minus 1 when a reply is null or not code
 * 200. This screen differs from the news list in two ways. A first page with no hits shows
 * tishiview instead of creating an adapter. The retry text is set inside onMessage for non-200
 * replies rather than in onEnd. The back image finishes the activity.
 */
package com.prisato.top;

import android.app.Activity;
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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResouceShowActivity extends Activity implements View.OnClickListener{

    ZiXunAdapter adapter;

    /**
     * Page number last requested. refreshListview sets it to 1, getmoreList adds 1, and a failed
     * reply subtracts 1 so that the same page is asked for again.
     */
    int count=0;
    /**
     * Set from the intent extra in findView before the first request, and sent unchanged with
     * every page.
     */
    String keyword="";
    TextView headView;
    ImageView back;
    List<Message> messages=new ArrayList<Message>();
    /**
     * Hint view made visible only when a search returns no rows at all.
     */
    TextView tishiview;

    XListView listView;
    private Handler mHandler;
    ImageView loadingImageView;
    AnimationDrawable animationDrawable;
    TextView id_tv_loadingmsg;
    LinearLayout refreshlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_resouce_show);
        findView();
    }


    /**
     * Requires the launching intent to carry extras with the key keyword, as SearchResource
     * supplies. The header shows the keyword in quotes, and page 1 is requested immediately.
     */
    public void findView(){
        listView = (XListView) findViewById(R.id.xlistview);

        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        headView=(TextView)findViewById(R.id.headview);

        listView.setXListViewListener(xListViewListener);
        tishiview=(TextView)findViewById(R.id.tishiview);
        listView.setPullLoadEnable(true);
        mHandler = new Handler();

        loadingImageView=(ImageView)findViewById(R.id.loadingImageView);

        id_tv_loadingmsg=(TextView)findViewById(R.id.id_tv_loadingmsg);
        refreshlayout=(LinearLayout)findViewById(R.id.refreshlayout);

        refreshlayout.setOnClickListener(this);

        Bundle bundle=getIntent().getExtras();
        keyword = bundle.getString("keyword");
        headView.setText("搜索\""+keyword+"\"结果");
        refreshListview();
    }


    /**
     * onRefresh waits 2000 ms, asks for page 1 again, and closes the pull state straight away,
     * before the reply arrives.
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
            // Load-more is also delayed by 2000 ms. The adapter exists only after an earlier
            // non-empty page.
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

    private void refreshListview(){
        count=1;
        getlistMessage();
    }

    private void getList(){

        getlistMessage();
    }

    /**
     * Example: with pages 1 and 2 shown, count becomes 3. If that reply fails, count returns to 2.
     */
    private void getmoreList(){
        count++;
        getlistMessage();
    }

    class getZiXunlists implements HanderAction {

        @Override
        public void onMessage(Object message) {
            ServerSendCommand cmd=(ServerSendCommand) message;

            if(cmd==null){
                // A null reply only rolls back the page and shows a toast. The retry text is not
                // shown on this path, and onEnd does not show it either.
                count--;
                Toast.makeText(SearchResouceShowActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }else{
                if(cmd.code==200){

                    // Page 1 replaces earlier results. Later pages append, so load-more keeps the
                    // rows already shown.
                    if(count==1){
                        messages.clear();
                    }
                    messages.addAll(cmd.getSource());

                    // If the list is still empty after the merge, the first page found nothing.
                    // The hint view is shown, the retry layout is hidden, and no adapter is
                    // created; an adapter from earlier results is told that its rows are gone.
                    if(messages.size()==0){
                        if(adapter!=null) adapter.notifyDataSetChanged();
                        tishiview.setVisibility(View.VISIBLE);
                        refreshlayout.setVisibility(View.GONE);
                        return;
                    }

                    // Rows already exist but this page added none, so the end of the results is
                    // reported and only the pull state is closed.
                    if(cmd.getSource().size()==0){
                        Toast.makeText(SearchResouceShowActivity.this, "没有更多资讯", Toast.LENGTH_SHORT).show();
                        onLoad();
                    }else{
                        // The first non-empty result builds the adapter. Later results only notify
                        // it and end the pull state.
                        if(adapter==null){
                            adapter=new ZiXunAdapter(SearchResouceShowActivity.this, messages,cmd.getStime(),0);
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                            onLoad();
                        }
                    }
                }else{
                    // A non-200 code rolls the page back as the null case does, and shows the
                    // retry text only when nothing is loaded.
                    count--;
                    if(messages==null||messages.size()==0){
                        id_tv_loadingmsg.setVisibility(View.VISIBLE);
                        id_tv_loadingmsg.setText("加载失败，点击重新加载");
                    }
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
            // Only stops the loading animation; empty and failure display is handled in onMessage.
            stopProgressDialog();
        }

    }

    /**
     * Builds the request like the news list but sends the keyword instead of a channel.
     * JSONObject.quote wraps and escapes the keyword, so a"b is sent as "a\"b". String.valueOf
     * turns a null keyword into the text null. Page 3 is sent as "page":"3".
     */
    public void getlistMessage(){

        getZiXunlists listCallBack=new getZiXunlists();
        SyncServerSendRecvJson sendjson=new SyncServerSendRecvJson(SearchResouceShowActivity.this, "bitInfomation/search", listCallBack, 0);

        Map<String, String> args=new HashMap<String, String>();

        String jsonString="{\"keyword\":"+JSONObject.quote(String.valueOf(keyword))+",\"page\":\""+count+"\",\"limit\":\"10\"}";
        args.put("json", jsonString);
        sendjson.execute(args);
    }

    /**
     * Closes both pull states and stamps the header with the current local time.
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
            // SearchResource finishes itself after launching this screen, so back does not return
            // to the search box.
            case R.id.back:
                finish();
                break;
            // Retry hides the failure text and starts again from page 1.
            case R.id.refreshlayout:
                id_tv_loadingmsg.setVisibility(View.GONE);
                refreshListview();
                break;
            default:
                break;
        }
    }


    /**
     * Runs from each request's onStart. The frame animation starts only when the image has a
     * drawable.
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
     * Runs from onEnd after each request and hides the loading image again.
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
        // Umeng session timing, matched by the onPause call below.
        MobclickAgent.onResume(this);       //统计时长
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
