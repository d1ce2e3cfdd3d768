/*
 * Builds a horizontal bar of equal-width toggle tabs, each paired with a white container that
 * holds a filter view supplied by the caller. setValue rebuilds both lists, which share indexes. A
 * tab click goes through onTabClick, which closes any open popup and, unless the same tab was
 * clicked again, shows that tab's container in a focusable PopupWindow below the bar.
 * mSelectPosition tracks the open tab. The popup's dismiss listener resets it and unchecks the
 * tab, whether the popup closed through onPressBack or a touch outside.
 */
package com.zyq.folterbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 筛选条：一排标签，点开在条下弹出各自的筛选列表
 */
public class ExpandTabView extends LinearLayout {

	/**
	 * Kept parallel to mViewArray: the tab at index i opens the container at index i.
	 */
	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<FrameLayout> mViewArray = new ArrayList<FrameLayout>();
	/**
	 * Null until the first tab opens; each opening click replaces it with a new popup.
	 */
	private PopupWindow mPopupWindow;
	// 当前弹出的标签，-1为没有
	private int mSelectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 设置标签文字和各标签弹出的筛选视图
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Closes any open popup before the lists are cleared, so its dismiss listener unchecks a
		// tab and resets mSelectPosition while the old tabs still exist.
		onPressBack();
		removeAllViews();
		mToggleButtons.clear();
		mViewArray.clear();
		// Only as many tabs as the shorter list are built; e.g. 4 titles with 3 views give 3 tabs,
		// and the fourth title is ignored.
		for (int i = 0; i < Math.min(textArray.size(), viewArray.size()); i++) {
			FrameLayout content = new FrameLayout(getContext());
			content.setBackgroundColor(Color.WHITE);
			View view = viewArray.get(i);
			// 视图已在别处（页面重建时）先取下
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			content.addView(view, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mViewArray.add(content);

			final ToggleButton tButton = new ToggleButton(getContext());
			tButton.setBackgroundColor(Color.WHITE);
			tButton.setTextColor(0xFF666666);
			// Copied into a final local so each listener keeps its own index.
			final int position = i;
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
			// Zero width with weight 1 makes all tabs share the bar width equally.
			addView(tButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mToggleButtons.add(tButton);
			// Runs after the button is added, because setTitle ignores indexes not yet in
			// mToggleButtons.
			setTitle(textArray.get(i), i);
		}
	}

	private void onTabClick(int position) {
		// Read before onPressBack, because dismissing sets mSelectPosition to -1. Clicking the
		// open tab therefore only closes it.
		boolean same = position == mSelectPosition;
		onPressBack();
		if (same) {
			return;
		}
		FrameLayout content = mViewArray.get(position);
		// 最高占屏幕的70%
		int width = getResources().getDisplayMetrics().widthPixels;
		int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
		// Width is exactly the screen width and height at most the cap; e.g. a 1920 px tall screen
		// allows up to 1344 px. The measured height becomes the popup height.
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
		mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				content.getMeasuredHeight(), true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// With a background drawable set and outside touch enabled, a touch outside the popup
		// dismisses it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The range check keeps -1 or a stale position from indexing the tab list.
				if (mSelectPosition >= 0 && mSelectPosition < mToggleButtons.size()) {
					mToggleButtons.get(mSelectPosition).setChecked(false);
				}
				mSelectPosition = -1;
			}
		});
		// Set only after the popup is built, and cleared again by the dismiss listener.
		mSelectPosition = position;
		mToggleButtons.get(position).setChecked(true);
		mPopupWindow.showAsDropDown(this);
	}

	/**
	 * 设置标签文字
	 */
	public void setTitle(String title, int position) {
		// Out-of-range positions are ignored. The same text is set for the on, off and current
		// states, so the label does not change when the tab toggles.
		if (position >= 0 && position < mToggleButtons.size()) {
			ToggleButton tButton = mToggleButtons.get(position);
			tButton.setTextOn(title);
			tButton.setTextOff(title);
			tButton.setText(title);
		}
	}

	/**
	 * 标签文字，没有时为""
	 */
	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * 收起弹出的筛选列表，返回是否有弹出的
	 */
	public boolean onPressBack() {
		// Returns true only when a showing popup was closed, so a caller can tell whether anything
		// happened.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}
}
