/*
 * A ListView that feeds every touch to a GestureDetector before normal dispatch. A mostly
 * horizontal drag of at least 40dp is judged once per gesture. A leftward drag opens the pressed
 * row's actions if isCandelete allows; a rightward drag closes the open row. Once a drag is
 * claimed, the list gets ACTION_CANCEL and sees nothing more of that gesture. mOpenRow tracks the
 * single open row.
 */
package com.zyq.ttky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zyq.ttky.R;

/**
 * 行可横滑出“删除”“发送”按钮的列表
 * 向左滑一行显示该行的 delete_action、send_action（isCandelete 允许时），向右滑收起并回调 onBack。
 */
public class DelSlideListView extends ListView {

	private GestureDetector mDetector;
	private OnDeleteListioner mOnDeleteListioner;
	private ListViewonSingleTapUpListenner mSingleTapUpListenner;
	// 已滑开的行
	private View mOpenRow;
	// 按下时的行
	private int mDownPosition = INVALID_POSITION;
	// 本次手势已按横滑判断过
	private boolean mDecided = false;
	// 本次手势已按横滑处理
	private boolean mSlided = false;
	// 横滑的最小距离
	private int mSlideDistance;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 40 density-independent pixels; for example, 80 px on a density-2.0 screen.
		mSlideDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// This is INVALID_POSITION when the press lands outside any row, which later
				// blocks opening.
				mDownPosition = pointToPosition((int) e.getX(), (int) e.getY());
				mDecided = false;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Called on every single tap, alongside the list's own item click.
				if (mSingleTapUpListenner != null) {
					mSingleTapUpListenner.onSingleTapUp();
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mDecided || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Rejects drags that are too short or not at least twice as wide as tall. For
				// example, dx 60 and dy 40 fails because 60 < 80; the check repeats on later
				// moves.
				if (Math.abs(dx) < mSlideDistance || Math.abs(dx) < Math.abs(dy) * 2) {
					return false;
				}
				// Decided once per gesture, even when nothing opens or closes, so later moves
				// cannot change the outcome.
				mDecided = true;
				if (dx < 0) {
					if (mDownPosition != INVALID_POSITION && mOnDeleteListioner != null
							&& mOnDeleteListioner.isCandelete(mDownPosition)) {
						mSlided = true;
						// getChildAt takes an index among visible children, hence the subtraction.
						// A row that has scrolled off gives null, which showActions ignores.
						showActions(getChildAt(mDownPosition - getFirstVisiblePosition()));
					}
				} else if (mOpenRow != null) {
					mSlided = true;
					hideActions();
					if (mOnDeleteListioner != null) {
						mOnDeleteListioner.onBack();
					}
				}
				return mSlided;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Read before the detector runs, so the event that first claims the drag can be told
		// apart.
		boolean wasSlided = mSlided;
		mDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (mSlided) {
			if (!wasSlided) {
				// 横滑开始：取消列表和行自己的点按、滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Reset at gesture end so the next gesture dispatches normally.
				mSlided = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showActions(View row) {
		if (row == null) {
			return;
		}
		if (mOpenRow != null && mOpenRow != row) {
			hideActions();
		}
		setActionsVisibility(row, View.VISIBLE);
		mOpenRow = row;
	}

	private void hideActions() {
		if (mOpenRow != null) {
			setActionsVisibility(mOpenRow, View.GONE);
			mOpenRow = null;
		}
	}

	/**
	 * Rows without these ids are left unchanged.
	 */
	private void setActionsVisibility(View row, int visibility) {
		View delete = row.findViewById(R.id.delete_action);
		if (delete != null) {
			delete.setVisibility(visibility);
		}
		View send = row.findViewById(R.id.send_action);
		if (send != null) {
			send.setVisibility(visibility);
		}
	}

	public void setDeleteListioner(OnDeleteListioner onDeleteListioner) {
		mOnDeleteListioner = onDeleteListioner;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner singleTapUpListenner) {
		mSingleTapUpListenner = singleTapUpListenner;
	}

	/**
	 * 行已删除后调用：收起滑开的行
	 */
	public void deleteItem() {
		// Only hides the open row's actions; the list data is not touched here.
		hideActions();
	}
}
