/*
 * A plain subclass of the platform Switch that adds only the constructor used when inflating from
 * XML.
 */
package com.zyq.ttky.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 性别开关（注册第三步的布局中使用）：打开为男
 */
public class Switch extends android.widget.Switch {
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
