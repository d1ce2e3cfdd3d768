package com.zyq.ttky.view;

import android.app.Activity;

/**
 * 大多数页面的基类
 */
public class dicengActivity extends Activity {
}
