/*
 * Builds and shows a Dialog from the actionsheet layout, anchored to the bottom of the window.
 * Tapping content reports 0 and tapping cancel reports 1 to the caller's callback, and either tap
 * dismisses the dialog. The optional cancel listener fires only when the dialog is cancelled,
 * since touches outside are ignored.
 */
package com.zyq.ttky.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zyq.ttky.R;

/**
 * 底部弹出的操作菜单：删除（0）、取消（1）
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * Private, so the class is used only through showSheet.
	 */
	private ActionSheet() {
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.actionsheet, null);
		// 宽度撑满窗口
		layout.setMinimumWidth(10000);

		TextView mContent = (TextView) layout.findViewById(R.id.content);
		TextView mCancel = (TextView) layout.findViewById(R.id.cancel);

		// The callback runs before dismiss, so the dialog is still showing when it is called.
		mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dlg.dismiss();
			}
		});

		// 贴在窗口底部
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Outside touches are ignored, so the sheet closes only through its buttons or a cancel
		// such as the back key.
		dlg.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}
