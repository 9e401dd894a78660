/*
 * Shows a web article in a WebView that sits in the header of a comment ListView, and loads the
 * article's comments from the server page by page beneath it. The launching intent's extras supply
 * the page URL, title, article id and share text. getmoreList advances the shared page counter
 * count and posts a request, and getCards handles the reply by appending to the shared comments
 * list, then either building the adapter (page 1) or notifying it (later pages). New pages are
 * asked for when the article first finishes loading, when the list comes to rest at its bottom, on
 * the refresh action, and on the "change.resource.comments" broadcast, which starts over at page
 * 1.
 */
package com.prisato.top;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisato.top.adpter.DiscussAdapter;
import com.prisato.top.adpter.DiscussAdapter2;
import com.prisato.top.bean.ServerSendCommand;
import com.prisato.top.bean.comment;
import com.prisato.top.tools.HanderAction;
import com.prisato.top.tools.MyApp;
import com.prisato.top.tools.SyncServerSendRecvJson;
import com.prisato.top.widget.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunDetailActivity extends Activity implements android.view.View.OnClickListener{
	
	WebView wv_detail;
	String title = "";
	String urlString;
	
	ImageView imageView;
	AnimationDrawable animationDrawable;
	ListView lv_detail_comment;
	DiscussAdapter discussAdapter;
	DiscussAdapter2 discussAdapter2;
	String shareTitle = "";
	/**
	 * Article id from the extras; it is sent as infomation_id and handed to the comment-writing
	 * screen.
	 */
	int id = 0;
	/**
	 * Number of the last requested comment page, where 0 means none yet; getmoreList increments it
	 * before sending, so the first request asks for page 1.
	 */
	int count = 0;
	/**
	 * Set to 1 only by the broadcast receiver and never cleared here, so from then on every page-1
	 * result jumps the list to the first comment.
	 */
	int flag = 0;
	/**
	 * One list object shared by getCards and DiscussAdapter; pages are appended to it and it is
	 * cleared in place, never reassigned.
	 */
	List<comment> comments = new ArrayList<comment>();
	ImageLoader2 imageLoader2;
	/**
	 * True while the last list row is visible; written in onScroll and read when scrolling stops.
	 */
	private boolean is_divPage;

	ImageView sharebtn;
	TextView commentCount;
	FrameLayout commentlayout;
	ImageView back;
	Button menu;
	TextView commentView;
	RelativeLayout nativelayout;
	ImageView nativead;
	TextView adverName,adverDetail;
	ImageView loadingImageView;
	TextView id_tv_loadingmsg,tvMsg;
	LinearLayout refreshlayout;
	String push = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zi_xun_detail);
		imageLoader2 = new ImageLoader2(this);
		lv_detail_comment = (ListView) findViewById(R.id.lv_detail_comment);
		sharebtn = (ImageView) findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);
		commentCount = (TextView) findViewById(R.id.commentcount);
		commentlayout = (FrameLayout) findViewById(R.id.commentlayout);
		commentlayout.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// The header holds the WebView and the ad row, so list position 0 is the article and
		// position 1 is the first comment, which is what setSelection(1) relies on.
		View view = View.inflate(ZiXunDetailActivity.this, R.layout.zixunlistheader, null);
		lv_detail_comment.addHeaderView(view);
		nativead = (ImageView) view.findViewById(R.id.nativead);
		nativelayout = (RelativeLayout) view.findViewById(R.id.nativelayout);
		nativelayout.setOnClickListener(this);
		adverName = (TextView) findViewById(R.id.adverName);
		adverDetail = (TextView) findViewById(R.id.adverDetail);
		loadingImageView = (ImageView)findViewById(R.id.loadingImageView);
		id_tv_loadingmsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
		refreshlayout =  (LinearLayout) findViewById(R.id.refreshlayout);
		refreshlayout.setOnClickListener(this);
		commentView = (TextView) findViewById(R.id.comment);
		commentView.setOnClickListener(this);
		wv_detail = (WebView) view.findViewById(R.id.wv_detail);
		wv_detail.getSettings().setJavaScriptEnabled(true);
		wv_detail.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv_detail.getSettings().setAllowFileAccess(true);
		wv_detail.getSettings().setDefaultTextEncodingName("UTF-8");
		wv_detail.getSettings().setLoadWithOverviewMode(true);
		wv_detail.getSettings().setUseWideViewPort(true);
		wv_detail.setWebChromeClient(new WebChromeClient());
		// The launching intent must carry extras or this dereference fails; a missing key yields
		// null for the strings and 0 for id.
		Bundle bundle = getIntent().getExtras();
		urlString = bundle.getString("weburl");
		title=bundle.getString("title");
		id = bundle.getInt("id");
		shareTitle = bundle.getString("urltitle");

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter commentsChangedFilter = new IntentFilter("change.resource.comments");
		registerReceiver(commentsChangedReceiver, commentsChangedFilter);
		wv_detail.loadUrl(urlString);
		wv_detail.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is loaded into this same WebView instead of being
				// passed to another app.
				wv_detail.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				// Comments are first requested once the article page has loaded, so the list fills
				// in under the article. Later finishes (a redirect, a link, the refresh action, which
				// asks for page 1 itself) request no further page.
				if (count == 0) getmoreList();

			}
		});
		wv_detail.setWebChromeClient(new WebChromeClient(){


			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Returning true marks console messages as handled, so the page's console output
				// is dropped.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(commentsChangedReceiver!=null){
			unregisterReceiver(commentsChangedReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Set again on every resume, replacing the previous listener with an identical one.
		lv_detail_comment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Asks for the next page only when the list has come to rest at its bottom and at
				// least one full page of 10 has arrived; for example, if page 1 brought 7
				// comments, size is 7 and no further page is requested.
				if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					//判断是否处于停止状态
					if (comments.size() >= 10) {
						//判断数据列表是否还有数据
						getmoreList();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// 判断是否已滑到列表底部
				is_divPage = (firstVisibleItem + visibleItemCount) == totalItemCount;
				//firstVisibleItem当前第一个可见item的position
			}
		});
	}
	// 评论有变动时从第一页重新加载评论
	BroadcastReceiver commentsChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Comments changed elsewhere, so restart from page 1. flag makes the page-1 handler
			// scroll to the first comment. clear() and count = 0 must come before getmoreList so
			// the fresh page is not appended to old entries; the list is told of the clear at once.
			flag = 1;
			comments.clear();
			if (discussAdapter != null) discussAdapter.notifyDataSetChanged();
			count = 0;
			getmoreList();

		}
	};
    /**
     * Builds the request JSON from MyApp.instance.getImei(), the article id, the page number and a
     * fixed limit of 10, logs it, and posts it under the key "json" to "bitInfomation/getComment";
     * getCards receives the reply.
     */
    public void  getmoreList(){
		count++;
		Log.e("jsonjsonjsonjson","{\"user_id\":\""+MyApp.instance.getImei()+"\",\"user_resource\":\"platform\",\"infomation_id\":\""+id+"\",\"page\":"+count+",\"limit\":10 }");
		getCards c = new getCards();
		SyncServerSendRecvJson s = new SyncServerSendRecvJson(ZiXunDetailActivity.this, "bitInfomation/getComment", c,0);
		Map<String,String> m = new HashMap<String, String>();
		m.put("json","{\"user_id\":\""+MyApp.instance.getImei()+"\",\"user_resource\":\"platform\",\"infomation_id\":\""+id+"\",\"page\":"+count+",\"limit\":10 }");
		s.execute(m);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.comment:
				// Opens the comment screen for this article, passing "0" as parent_comment_id.
				Intent intent = new Intent(ZiXunDetailActivity.this, PopwindowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id",id);
				bundle.putString("parent_comment_id","0");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.commentlayout:
				try{
					// Scrolls past the header row to the first comment.
					lv_detail_comment.setSelection(1);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.sharebtn:
				try {
					// No image path is passed, so a plain-text share is sent whose body is the
					// URL, a space, then shareTitle.
					shareMsg("我的世界盒子",title,urlString+" "+shareTitle,null);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.refreshlayout:
				// Hides the failure message, reloads the article, and resets count so getmoreList
				// asks for page 1 again.
				id_tv_loadingmsg.setVisibility(View.GONE);
				wv_detail.loadUrl(urlString);
				count = 0;
				getmoreList();
				break;
			default:
				break;
		}
	}
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
						 String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path gives a text/plain share; a path to an existing file gives
		// image/jpg with the file URI as the stream; a path that is not an existing file leaves
		// the type unset.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Reply handler for SyncServerSendRecvJson: onStart shows the loading animation, onMessage
	 * merges the page into the list, and onEnd hides the animation and decides whether to show the
	 * failure text.
	 */
	class getCards implements HanderAction {

		@Override
		public void onMessage(Object data) {
			ServerSendCommand so = (ServerSendCommand) data;
			// A null reply and any code other than 200 both end in the same network-error toast,
			// and the list is left unchanged.
			if (so == null) {
				Toast.makeText(ZiXunDetailActivity.this,"网络异常", Toast.LENGTH_SHORT).show();
			}else if (so.code==200) {
				if (so.getResource()!=null) {
					// Appended whenever a resource is present, even if it holds no comments.
					comments.addAll(so.getResource().getComment());
				}
				if (so.getResource()!=null&&so.getResource().getComment().size()!=0) {
					// The first page (count is 1 right after getmoreList increments it), or a page
					// that arrives while no adapter exists yet, builds a new DiscussAdapter over the
					// shared comments list. Later pages only append to that same list and notify,
					// so the list object must not be replaced.
					if (count ==1 || discussAdapter == null) {
						if (comments.size()>0) {
							discussAdapter = new DiscussAdapter(ZiXunDetailActivity.this,comments,id);
							lv_detail_comment.setAdapter(discussAdapter);
							if (flag==1){
								try{
									lv_detail_comment.setSelection(1);
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}else {
							discussAdapter2 = new DiscussAdapter2(ZiXunDetailActivity.this);
							lv_detail_comment.setAdapter(discussAdapter2);
						}

					}else {
							if (comments.size()>0){
								discussAdapter.notifyDataSetChanged();
							}
					}
						// The count badge is hidden when the server sends the string "0" and
						// otherwise shows the server's text; it is updated only when the page held
						// comments.
						if (so.getResource().getComment_count().equals("0")){
							commentCount.setVisibility(View.GONE);
						}else {
							commentCount.setVisibility(View.VISIBLE);
							commentCount.setText(so.getResource().getComment_count());
						}
				}else {
					// An empty page after earlier pages means the end was reached and only a toast
					// appears; an empty first page, as for an article with no comments, installs
					// the DiscussAdapter2 placeholder instead.
					if (comments.size()>0) {
						Toast.makeText(ZiXunDetailActivity.this,"没有更多资源", Toast.LENGTH_SHORT).show();
					}else {
						discussAdapter2 = new DiscussAdapter2(ZiXunDetailActivity.this);
						lv_detail_comment.setAdapter(discussAdapter2);
					}

				}
			}else {
				Toast.makeText(ZiXunDetailActivity.this,"网络异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(int ercode) {
		}

		@Override
		public void onStart() {
			startProgressDialog();
		}

		@Override
		public void onEnd() {
			// The failure text appears only if nothing has loaded and no placeholder was set, as
			// when the first request fails; after any success, including an empty first page, the
			// refresh layout is hidden instead.
			if (comments.size()==0&&discussAdapter2==null){
				id_tv_loadingmsg.setVisibility(View.VISIBLE);
				id_tv_loadingmsg.setText("加载失败,点击重新加载");
			}else {
				refreshlayout.setVisibility(View.GONE);
			}
			stopProgressDialog();
		}
	}
	
	public void startProgressDialog(){
		loadingImageView.setVisibility(View.VISIBLE);
		// The cast requires the image's drawable to be an AnimationDrawable; a null drawable is
		// skipped.
		animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
		if(animationDrawable != null)
			animationDrawable.start();
	}

	public void stopProgressDialog(){
		loadingImageView.setVisibility(View.GONE);
		animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
		if(animationDrawable != null)
			animationDrawable.stop();
	}
}
