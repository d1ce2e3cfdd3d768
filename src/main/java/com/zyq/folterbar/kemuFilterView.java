package com.zyq.folterbar;

import android.content.Context;

/**
 * 筛选列表：课程（排序）
 */
public class kemuFilterView extends baseFilterView {

	private OnSelectListener mOnSelectListener;

	public kemuFilterView(Context context, String[] items) {
		super(context, items);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	protected void onSelect(int position, String showText) {
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(String.valueOf(position), showText);
		}
	}

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}
}
