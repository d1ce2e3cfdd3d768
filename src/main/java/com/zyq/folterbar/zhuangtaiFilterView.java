/*
 * Plain baseFilterView subclass; the nested OnSelectListener extends the parent interface without
 * adding any methods.
 */
package com.zyq.folterbar;

import android.content.Context;

/**
 * 筛选列表：状态（最新注册、最近登录）
 */
public class zhuangtaiFilterView extends baseFilterView {

	public zhuangtaiFilterView(Context context, String[] items) {
		super(context, items);
	}

	public interface OnSelectListener extends baseFilterView.OnSelectListener {
	}
}
