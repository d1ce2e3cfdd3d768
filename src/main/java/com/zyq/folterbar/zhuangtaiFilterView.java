package com.zyq.folterbar;

import android.content.Context;

/**
 * 筛选列表：状态（最新注册、最近登录）
 */
public class zhuangtaiFilterView extends baseFilterView {

	private OnSelectListener mOnSelectListener;

	public zhuangtaiFilterView(Context context, String[] items) {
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
