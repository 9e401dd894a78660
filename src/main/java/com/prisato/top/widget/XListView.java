/*
 * Tracks vertical finger movement in onTouchEvent and turns it into the height of headerContent;
 * setHeaderHeight clamps that height at 0 and uses it to pick the hint text. The refreshing and
 * loading flags stop each callback from running twice, and stopRefresh and stopLoadMore reset the
 * flags along with the header or footer text.
 */
package com.prisato.top.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header and a load-more footer. Pulling the header down past its
 * height and letting go calls onRefresh; a tap on the footer calls onLoadMore. Each stays busy
 * until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Field initialisers run after ListView's constructor, so getContext and getResources already
	 * work here.
	 */
	private final LinearLayout header = new LinearLayout(getContext());
	/** Its height is the pulled distance; the list measures a header of height 0 as unbounded. */
	private final LinearLayout headerContent = new LinearLayout(getContext());
	private final TextView headerHint = new TextView(getContext());
	private final TextView headerTime = new TextView(getContext());
	private final LinearLayout footer = new LinearLayout(getContext());
	private final TextView footerHint = new TextView(getContext());
	private final int headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
	private IXListViewListener listener;
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint.setGravity(Gravity.CENTER);
		headerTime.setGravity(Gravity.CENTER);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		// Gives headerContent LinearLayout params before it is added, so the pulled height read in
		// onTouchEvent starts at 0.
		setHeaderHeight(0);
		header.addView(headerContent);
		addHeaderView(header, null, false);
		footer.setGravity(Gravity.CENTER);
		footerHint.setPadding(0, 24, 0, 24);
		footerHint.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footerHint.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		footer.addView(footerHint);
		addFooterView(footer, null, false);
		// Hides only the hint; the footer view and its click listener stay in the list.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		footerHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// lastY is -1 when a gesture's ACTION_DOWN did not arrive here, so its first move then
		// counts from its own position.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		int pulled = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header changes only while the first position is showing, and shrinks only
				// once it has been pulled. With headerHeight at 60 px, moves of 50, 100 and 150 px
				// give heights of 27, 82 and 165 px.
				if (getFirstVisiblePosition() == 0 && (pulled > 0 || deltaY > 0)) {
					// The header follows the finger at a slower pace.
					setHeaderHeight(pulled + (int) (deltaY / 1.8f));
				}
				break;
			// Any action other than down or move, such as up or cancel, ends the gesture.
			default:
				lastY = -1;
				if (getFirstVisiblePosition() == 0 && !refreshing && pulled > headerHeight) {
					refreshing = true;
					headerHint.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// A started refresh holds the header at headerHeight until stopRefresh; otherwise
				// the header snaps back to 0.
				setHeaderHeight(refreshing ? headerHeight : 0);
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		headerContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, 0)));
		// While refreshing, the busy text stays whatever the height.
		if (!refreshing) {
			headerHint.setText(height > headerHeight ? "松开刷新数据" : "下拉刷新");
		}
	}
}
