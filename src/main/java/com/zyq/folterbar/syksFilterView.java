/*
 * Adds nothing to baseFilterView; the nested OnSelectListener simply extends the parent's callback
 * interface.
 */
package com.zyq.folterbar;

import android.content.Context;

/**
 * 筛选列表：空余课时
 */
public class syksFilterView extends baseFilterView {

	public syksFilterView(Context context, String[] items) {
		super(context, items);
	}

	public interface OnSelectListener extends baseFilterView.OnSelectListener {
	}
}
