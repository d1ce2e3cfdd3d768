/*
 * Row-button callbacks: isCandelete asks about a row position, and most of the actions take an
 * integer ID.
 */
package com.zyq.ttky.widget;

import android.view.View;

/**
 * 列表行内按钮的回调
 */
public interface OnDeleteListioner {
	boolean isCandelete(int position);

	void onDelete(int ID);

	void onBack();

	void onPlay(int ID);

	void onLook(View v, int ID);

	void onEdit(int ID);

	void onSend(int ID);
}
