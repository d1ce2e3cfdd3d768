/*
 * A ListView with a pull-down header that refreshes and a bottom footer that loads more.
 * onTouchEvent turns vertical finger movement, divided by 1.8, into either the header content's
 * layout height or the footer's bottom padding. On ACTION_UP beyond a 60 dp threshold it sets a
 * busy flag and calls the IXListViewListener; the footer also loads on a plain click. The header
 * is added in the constructor and the footer on the first setAdapter. The caller must call
 * stopRefresh or stopLoadMore when its work ends, because no further pull or load is accepted
 * while a busy flag is set.
 */
package com.zyq.ttky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zyq.ttky.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 列表头占第0行，适配器的行从第1行开始；底部“加载更多”自己处理点击。
 */
public class XListView extends ListView {

	// 拉动距离换算成头部高度的比例
	private static final float OFFSET_RADIO = 1.8f;
	// 触发刷新/加载的距离(dp)
	private static final int PULL_DP = 60;

	/**
	 * May stay null; both the refresh and load paths check it before calling.
	 */
	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderView;
	/**
	 * Its layout-params height holds the header's pull state; setHeaderHeight casts those params
	 * to LinearLayout.LayoutParams.
	 */
	private View mHeaderContent;
	private TextView mHeaderText;
	private LinearLayout mFooterView;
	private TextView mFooterText;
	/**
	 * Guards setAdapter so that repeated adapter changes add the footer only once.
	 */
	private boolean mIsFooterReady = false;

	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh; while it is set, moves no longer
	 * resize the header.
	 */
	private boolean mPullRefreshing = false;
	/**
	 * Off by default, so the footer text stays hidden and neither dragging nor clicking the footer
	 * loads anything until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	/**
	 * True from startLoadMore until stopLoadMore; startLoadMore returns early while it is set, so
	 * a second click or pull is ignored.
	 */
	private boolean mPullLoading = false;

	/**
	 * -1 marks that no gesture is being tracked; it is reset on every non-move, non-down action.
	 */
	private float mLastY = -1;
	/**
	 * The threshold in pixels; for example 60 dp at density 2.0 gives 120 px.
	 */
	private int mPullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mPullDistance = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header is inflated without a parent, so the list supplies its layout params when it
		// is added.
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.xlistview_header_text);
		// Added as not selectable and before any adapter, so it is the list's first row.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.xlistview_footer_text);
		mFooterText.setVisibility(View.GONE);
		// Lets a tap load more without any drag; startLoadMore still refuses when loading is
		// disabled or already running.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证在最后一行
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, because the footer must be in place when the adapter
			// is wrapped.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the text is hidden; the footer view itself stays in the list as a row.
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// If no refresh is running, the call does nothing and leaves a partly pulled header as it
		// is.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderText.setText("下拉刷新");
			// Collapses the header that was held open at the threshold height during the refresh.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The footer padding was already reset on release, so only the label needs restoring
			// here.
			mFooterText.setText("加载更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		// Reads the requested layout height, not the measured one, so it reflects the last
		// setHeaderHeight value.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0, so pushing up on an open header shrinks it to nothing but never below
		// zero.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setFooterPull(int distance) {
		// Bottom padding serves as the footer's pull distance, also clamped at 0.
		mFooterView.setPadding(0, 0, 0, Math.max(distance, 0));
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载…");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the anchor when a gesture reaches here without a DOWN, so the first delta is 0
		// rather than a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured in raw screen pixels; the value is positive when the finger moves down.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Pulls the header only while the top row is visible and the header is already
				// open or the finger moves down, so moving back up shrinks an open header.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					// 下拉：拉出列表头
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
					// For example, with a 120 px threshold a 220 px drag gives 220/1.8 = 122 px of
					// header, which switches the label to release.
					mHeaderText.setText(getHeaderHeight() > mPullDistance ? "松开刷新" : "下拉刷新");
					// Keeps the list pinned to the top so it does not scroll while the header
					// grows.
					setSelection(0);
				} else if (mEnablePullLoad && !mPullLoading
						&& getLastVisiblePosition() == getCount() - 1
						&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
					// 上拉：拉出底部
					setFooterPull(mFooterView.getPaddingBottom() - (int) (deltaY / OFFSET_RADIO));
					// deltaY is negative on an upward drag, so subtracting it grows the padding; a
					// 90 px drag up adds 50 px.
					mFooterText.setText(mFooterView.getPaddingBottom() > mPullDistance ? "松开加载更多" : "加载更多");
				}
				break;
			default:
				// Covers UP, CANCEL and any other action, and ends the tracked gesture.
				mLastY = -1;
				if (getHeaderHeight() > 0 && !mPullRefreshing) {
					// Only ACTION_UP past the threshold starts a refresh; a CANCEL, or a release
					// short of the threshold, collapses the header instead.
					if (getHeaderHeight() > mPullDistance && ev.getAction() == MotionEvent.ACTION_UP) {
						mPullRefreshing = true;
						mHeaderText.setText("正在刷新…");
						// Holds the header open at exactly the threshold height until stopRefresh.
						setHeaderHeight(mPullDistance);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					} else {
						mHeaderText.setText("下拉刷新");
						setHeaderHeight(0);
					}
				}
				if (mFooterView.getPaddingBottom() > 0) {
					// Read before the padding is reset, because the reset would erase the
					// distance.
					boolean pulled = mFooterView.getPaddingBottom() > mPullDistance;
					setFooterPull(0);
					mFooterText.setText("加载更多");
					if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
						// startLoadMore checks again that loading is enabled and not already
						// running.
						startLoadMore();
					}
				}
				break;
		}
		// The event always goes on to ListView as well, so normal scrolling runs alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from the touch handler at the moment a pulled header is released past the
		 * threshold.
		 */
		void onRefresh();

		/**
		 * Called on a release past the threshold or on a footer click, once per load until
		 * stopLoadMore.
		 */
		void onLoadMore();
	}
}
