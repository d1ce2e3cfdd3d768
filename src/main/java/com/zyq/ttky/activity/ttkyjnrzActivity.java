/*
 * Lets a member submit up to three skill-certification photos, each with a skill title, and shows
 * any earlier submission. onCreate binds the views and calls loadData, which fetches saved entries
 * on a worker thread and hands them to the main-thread handler (code 2) to fill the slots. fun_pz
 * picks the first free slot through getloc, reserves a file name and starts the camera;
 * onActivityResult re-encodes the shot, and setPicToView shows it and marks the slot. Shared state
 * links these steps: pzwz (0 free, 1 filled), rzpiccount (the slot being filled), and a file name
 * and title per slot. fun_sc uploads the filled slots on a worker thread, handler code 1 closes
 * the page when returnflag is 200, a long press offers deletion and a tap opens a large view.
 */
package com.zyq.ttky.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.chat.ShowBigImage;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技能认证
 */
@SuppressLint("ResourceAsColor")
public class ttkyjnrzActivity extends dicengActivity implements View.OnLongClickListener
{

	/**
	 * Besides showing slot 1, this view's width and height are the decode target for all three
	 * slots, both for loaded and for newly taken photos.
	 */
	private ImageView imgjn1;
	private EditText edtjnmc;

	private ImageView imgjn2, imgjn3, imgjn1sc, imgjn2sc, imgjn3sc;
	/**
	 * Overlay layouts, hidden in onCreate and not shown again by the code here.
	 */
	private LinearLayout imgjn1fg, imgjn2fg, imgjn3fg;

	/**
	 * Per slot, jnmc shows the skill title and jnts is made visible once that slot holds a photo.
	 */
	private TextView txtjnmc1, txtjnts1, txtjnmc2, txtjnts2, txtjnmc3, txtjnts3;

	private TextView txtshbtgyy;

	/**
	 * Slot index (0 to 2) set by fun_pz before the camera starts; onActivityResult and
	 * setPicToView read it to know which slot the photo belongs to, and setPicToView increments it
	 * afterwards.
	 */
	private int rzpiccount = 0;

	/**
	 * File name per slot: a bare name under strPicPath for a photo taken here, or the uploadfile
	 * value returned by the server for a loaded one. An empty value makes long-press and tap do
	 * nothing for that slot.
	 */
	private String picname1 = "", picname2 = "", picname3 = "";
	/**
	 * Skill title per slot, captured from the input box when the camera is launched and sent as
	 * the upload title.
	 */
	private String strjnmc1 = "", strjnmc2 = "", strjnmc3 = "";
	/**
	 * Shared bitmap used by both the load handler and the camera result; after re-encoding it is
	 * recycled and set back to null.
	 */
	Bitmap bmp = null;
	/**
	 * Scratch name that onActivityResult and setPicToView fill from the slot given by rzpiccount.
	 */
	private String picName = "";

	// 标识当前图片位置
	int[] pzwz = new int[3];

	// 照片名称
	private String strytmc = "";

	// 等待提示
	private ProgressDialog pd;

	/**
	 * Any exception during setup logs the user out and restarts at SplashActivity, clearing the
	 * task, instead of showing a half-built page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activitiy_ttky_jnrz);

			edtjnmc = (EditText) findViewById(R.id.user_ttky_jnrz_jnmc);

			// 文字
			txtjnmc1 = (TextView) findViewById(R.id.user_ttky_jnrz_jnmc1);
			txtjnts1 = (TextView) findViewById(R.id.user_ttky_jnrz_jnts1);
			txtjnmc2 = (TextView) findViewById(R.id.user_ttky_jnrz_jnmc2);
			txtjnts2 = (TextView) findViewById(R.id.user_ttky_jnrz_jnts2);
			txtjnmc3 = (TextView) findViewById(R.id.user_ttky_jnrz_jnmc3);
			txtjnts3 = (TextView) findViewById(R.id.user_ttky_jnrz_jnts3);

			// 图片
			imgjn1 = (ImageView) findViewById(R.id.user_ttky_jnrz_jn1);
			imgjn2 = (ImageView) findViewById(R.id.user_ttky_jnrz_jn2);
			imgjn3 = (ImageView) findViewById(R.id.user_ttky_jnrz_jn3);

			// 原因
			txtshbtgyy = (TextView) findViewById(R.id.user_ttky_jnrz_shbtgyy);

			// 标注照片位置
			pzwz[0] = 0;
			pzwz[1] = 0;
			pzwz[2] = 0;

			// 长按事件
			imgjn1.setOnLongClickListener(this);
			imgjn2.setOnLongClickListener(this);
			imgjn3.setOnLongClickListener(this);

			// 复选
			imgjn1sc = (ImageView) findViewById(R.id.user_ttky_jnrz_jn1sc);
			imgjn2sc = (ImageView) findViewById(R.id.user_ttky_jnrz_jn2sc);
			imgjn3sc = (ImageView) findViewById(R.id.user_ttky_jnrz_jn3sc);

			// 蒙板
			imgjn1fg = (LinearLayout) findViewById(R.id.user_ttky_jnrz_jn1fg);
			imgjn2fg = (LinearLayout) findViewById(R.id.user_ttky_jnrz_jn2fg);
			imgjn3fg = (LinearLayout) findViewById(R.id.user_ttky_jnrz_jn3fg);

			// The checkbox images and overlays start hidden in all three slots.
			imgjn1sc.setVisibility(View.GONE);
			imgjn2sc.setVisibility(View.GONE);
			imgjn3sc.setVisibility(View.GONE);

			imgjn1fg.setVisibility(View.GONE);
			imgjn2fg.setVisibility(View.GONE);
			imgjn3fg.setVisibility(View.GONE);

			// 信息加载
			loadData();
		}
		catch (Exception e)
		{
			httpHelper.logout();
			Intent inte = new Intent(ttkyjnrzActivity.this,
					SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	// 信息加载
	private void loadData()
	{
		// The dialog is shown on the UI thread before the worker starts; it is dismissed either in
		// handler case 2 or in the failure branch below.
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		new Thread(new Runnable()
		{
			public void run()
			{
				JSONObject jsonobj = new JSONObject();
				try
				{
					// r1 is the user id, while r2 and s3 are the two values from fun_getR2. If
					// building this throws, the exception is only printed and the partly filled
					// object is still sent.
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
				}
				catch (Exception e3)
				{
					e3.printStackTrace();
				}
				// The network call runs on this worker thread, so it never blocks the UI.
				JSONObject resultJson = httpHelper.getttkyrzData(jsonobj.toString(), "",
						"member/auth.php?action=skillinfo");
				// A null or empty reply shows a toast on this worker thread. Looper.prepare() is
				// needed for Toast off the main thread; its looper is quit first, so Looper.loop()
				// returns at once and finish() closes the page.
				if (resultJson == null || resultJson.toString().equals(""))
				{
					Looper.prepare();
					Toast.makeText(ttkyjnrzActivity.this, "网络连接错误，请重试",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
				else
				{
					// On success the parsed JSONObject itself travels as msg.obj with code 2.
					// sendMessage queues it on the handler's main-thread looper, and the looper
					// lines that follow do nothing more here.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	// 处理提交结果和信息加载结果
	final Handler handler = new Handler()
	{
		// The handler is created with the no-argument constructor while the activity is built, so
		// this method runs on the main thread. Both codes dismiss the progress dialog first.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 提交完毕返回显示
				case 1:
				{
					pd.dismiss();
					try
					{
						// For a submit, msg.obj is the reply string, which is parsed here. A
						// returnflag of 200 closes the page; any other value shows the server's
						// err text.
						JSONObject jsonobj = new JSONObject(msg.obj.toString());
						int returnflag = jsonobj.getInt("returnflag");
						if (returnflag == 200)
						{
							finish();
						}
						else
						{
							Toast.makeText(ttkyjnrzActivity.this,
									jsonobj.getString("err"), Toast.LENGTH_SHORT)
									.show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
					break;
				// 信息加载返回后执行
				case 2:
				{

					pd.dismiss();
					// For a load, msg.obj is already a JSONObject, so it is cast rather than
					// parsed.
					JSONObject editobj = (JSONObject) msg.obj;
					try
					{
						int returnflag = editobj.getInt("returnflag");
						if (returnflag == 200)
						{
							// org.json's getString turns a JSON null into the text "null", so that
							// text is how a missing rejection reason is recognised.
							if (!editobj.getJSONObject("data")
									.getString("jujue").equals("null"))
							{
								txtshbtgyy.setText(editobj.getJSONObject("data")
										.getString("jujue"));
							}

							// 照片处理
							// 第1个位置
							if (!editobj.getJSONObject("data")
									.getString("uploadfile_1").equals("null")
									&& !editobj
											.getJSONObject("data")
											.getString("uploadfile_1")
											.equals(""))
							{
								// 第一步，把图片大小取出来然后进行缩放
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// Two-pass decode: the first pass reads only the dimensions so
								// that a sample size can be chosen before any pixels are
								// allocated.
								opts.inJustDecodeBounds = true; // 只获取长宽等信息
								BitmapFactory.decodeFile(
										editobj.getJSONObject("data")
												.getString("uploadfile_1"),
										opts);
								// The target size is always taken from imgjn1, even for slots 2
								// and 3.
								int reqWidth = imgjn1.getWidth();
								int reqHeight = imgjn1.getHeight();
								int inSampleSize = cacluateInSampledSize(opts,
										reqWidth, reqHeight);
								// The ratio is scaled by 1.2 and truncated. For example, a
								// 4000x3000 file with a 400x300 target gives 10, and 10 * 1.2
								// makes 12, so the image decodes at 333x250.
								opts.inSampleSize = (int) (inSampleSize * 1.2);
								opts.inJustDecodeBounds = false;
								// 第二步，按照指定的缩放比例进行显示
								bmp = BitmapFactory.decodeFile(
										editobj.getJSONObject("data")
												.getString("uploadfile_1"),
										opts);
								imgjn1.setImageBitmap(bmp);
								txtjnmc1.setText(editobj.getJSONObject("data")
										.getString("title_1"));
								txtjnmc1.setVisibility(View.VISIBLE);
								// Storing the title and server path, and setting pzwz to 1 below,
								// makes a loaded photo count as filled: fun_sc resubmits it and
								// getloc skips the slot.
								strjnmc1 = editobj.getJSONObject("data")
										.getString("title_1");
								picname1 = editobj.getJSONObject("data")
										.getString("uploadfile_1");
								// 重要，必须加！！
								pzwz[0] = 1;
								txtjnts1.setVisibility(View.VISIBLE);
							}
							// 第2个位置
							if (!editobj.getJSONObject("data")
									.getString("uploadfile_2").equals("null")
									&& !editobj
											.getJSONObject("data")
											.getString("uploadfile_2")
											.equals(""))
							{
								// 第一步，把图片大小取出来然后进行缩放
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true; // 只获取长宽等信息
								BitmapFactory.decodeFile(
										editobj.getJSONObject("data")
												.getString("uploadfile_2"),
										opts);
								// Same steps as slot 1, again sized to imgjn1.
								int reqWidth = imgjn1.getWidth();
								int reqHeight = imgjn1.getHeight();
								int inSampleSize = cacluateInSampledSize(opts,
										reqWidth, reqHeight);
								opts.inSampleSize = (int) (inSampleSize * 1.2);
								opts.inJustDecodeBounds = false;
								// 第二步，按照指定的缩放比例进行显示
								bmp = BitmapFactory.decodeFile(
										editobj.getJSONObject("data")
												.getString("uploadfile_2"),
										opts);
								imgjn2.setImageBitmap(bmp);
								txtjnmc2.setText(editobj.getJSONObject("data")
										.getString("title_2"));
								txtjnmc2.setVisibility(View.VISIBLE);
								strjnmc2 = editobj.getJSONObject("data")
										.getString("title_2");
								picname2 = editobj.getJSONObject("data")
										.getString("uploadfile_2");
								// 重要，必须加！！
								pzwz[1] = 1;
								txtjnts2.setVisibility(View.VISIBLE);
							}
							// 第3个位置
							if (!editobj.getJSONObject("data")
									.getString("uploadfile_3").equals("null")
									&& !editobj
											.getJSONObject("data")
											.getString("uploadfile_3")
											.equals(""))
							{
								// 第一步，把图片大小取出来然后进行缩放
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true; // 只获取长宽等信息
								BitmapFactory.decodeFile(
										editobj.getJSONObject("data")
												.getString("uploadfile_3"),
										opts);
								// Same steps as slot 1, again sized to imgjn1.
								int reqWidth = imgjn1.getWidth();
								int reqHeight = imgjn1.getHeight();
								int inSampleSize = cacluateInSampledSize(opts,
										reqWidth, reqHeight);
								opts.inSampleSize = (int) (inSampleSize * 1.2);
								opts.inJustDecodeBounds = false;
								// 第二步，按照指定的缩放比例进行显示
								bmp = BitmapFactory.decodeFile(
										editobj.getJSONObject("data")
												.getString("uploadfile_3"),
										opts);
								imgjn3.setImageBitmap(bmp);
								txtjnmc3.setText(editobj.getJSONObject("data")
										.getString("title_3"));
								txtjnmc3.setVisibility(View.VISIBLE);
								strjnmc3 = editobj.getJSONObject("data")
										.getString("title_3");
								picname3 = editobj.getJSONObject("data")
										.getString("uploadfile_3");
								// 重要，必须加！！
								pzwz[2] = 1;
								txtjnts3.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							Toast.makeText(ttkyjnrzActivity.this,
									editobj.getString("err"), Toast.LENGTH_SHORT)
									.show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
					break;
			}
			// Passed on to the base Handler after handling, as is done for any code.
			super.handleMessage(msg);
		}
	};

	// 获取第一个空闲的照片位置
	private int getloc()
	{
		// Returns the first free slot. When all three are filled it returns 3.
		for (int i = 0; i < pzwz.length; i++)
		{
			if (pzwz[i] == 0)
			{
				return i;
			}
		}
		// Reached only when every pzwz entry is 1.
		return 3;
	}

	// 返回
	public void back(View v)
	{
		finish();
	}

	// 图片位置
	public void fun_pz(View v)
	{
		// A photo can be taken only when a slot is free and a skill title has been typed;
		// otherwise a toast explains why.
		rzpiccount = getloc();
		if (rzpiccount >= 3)
		{
			Toast.makeText(ttkyjnrzActivity.this, "最多允许上传3张图片",
					Toast.LENGTH_SHORT).show();
		}
		else if (edtjnmc.getText().toString().equals(""))
		{
			Toast.makeText(ttkyjnrzActivity.this, "请先填写技能名称",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (rzpiccount == 0)
			{
				// The file name and title are stored for the slot before the camera starts,
				// because onActivityResult reads them back through rzpiccount.
				picname1 = dbHelper.getPicName();
				strjnmc1 = edtjnmc.getText().toString();
				fun_kspz(picname1);
			}
			else if (rzpiccount == 1)
			{
				picname2 = dbHelper.getPicName();
				strjnmc2 = edtjnmc.getText().toString();
				fun_kspz(picname2);
			}
			else if (rzpiccount == 2)
			{
				picname3 = dbHelper.getPicName();
				strjnmc3 = edtjnmc.getText().toString();
				fun_kspz(picname3);
			}
		}
	}

	// 开始拍照
	public void fun_kspz(String picName)
	{
		// An empty file is created in strPicPath and its Uri is passed as EXTRA_OUTPUT so the
		// camera writes there. A createNewFile failure is only printed and the camera is still
		// launched, with request code 2.
		File newpic = new File(versionHelper.strPicPath, picName);
		try
		{
			newpic.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newpic));
		startActivityForResult(intent, 2);
	}

	// 照相结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// 如果是直接从相册获取
			case 3:
				// Request code 3 passes any returned Intent to setPicToView, which ignores it and
				// reads the file for the current slot from disk.
				if (data != null)
					setPicToView(data);
				break;
			// 如果是调用相机拍照时
			case 2:
				if (resultCode == RESULT_OK)
				{
					// Picks up the raw camera file name that fun_pz stored for this slot.
					if (rzpiccount == 0)
					{
						picName = picname1;
					}
					else if (rzpiccount == 1)
					{
						picName = picname2;
					}
					else if (rzpiccount == 2)
					{
						picName = picname3;
					}
					// The raw file name is kept so that the file can be deleted once the
					// compressed copy exists.
					strytmc = picName;
					bmp = BitmapFactory.decodeFile(versionHelper.strPicPath + picName, null);

					FileOutputStream output = null;
					try
					{

						// The shot is re-encoded as JPEG at quality 50 under a fresh name, and the
						// slot's name is switched to it, so setPicToView and fun_sc use the
						// smaller copy.
						picName = dbHelper.getPicName();
						output = new FileOutputStream(versionHelper.strPicPath + picName);
						bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
						bmp.recycle();
						bmp = null;
						if (rzpiccount == 0)
						{
							picname1 = picName;
						}
						else if (rzpiccount == 1)
						{
							picname2 = picName;
						}
						else if (rzpiccount == 2)
						{
							picname3 = picName;
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The stream is flushed and closed even after a failed open, and a close
						// error is only printed.
						if (output != null)
						{
							try
							{
								output.flush();
								output.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					// Removes the original full-size camera file; only the compressed copy stays.
					File tempFile = new File(versionHelper.strPicPath, strytmc);
					try
					{
						tempFile.delete();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Only a shot the camera returned fills the slot: the empty file that fun_kspz
					// created also exists when the camera is cancelled.
					setPicToView(data);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 设置照相结果
	private void setPicToView(Intent picdata)
	{
		try
		{
			// The slot's file must exist on disk; if not, or if anything throws, the same retake
			// toast is shown and no slot is marked.
			if (rzpiccount == 0)
			{
				picName = picname1;
			}
			else if (rzpiccount == 1)
			{
				picName = picname2;
			}
			else if (rzpiccount == 2)
			{
				picName = picname3;
			}

			File f = new File(versionHelper.strPicPath + picName);
			if (f.exists())
			{
				// 第一步，把图片大小取出来然后进行缩放
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true; // 只获取长宽等信息
				BitmapFactory.decodeFile(versionHelper.strPicPath + picName, opts);
				// Like the loaded photos, each slot is sized to imgjn1's dimensions.
				int reqWidth = imgjn1.getWidth();
				int reqHeight = imgjn1.getHeight();
				int inSampleSize = cacluateInSampledSize(opts, reqWidth,
						reqHeight);
				opts.inSampleSize = (int) (inSampleSize * 1.2);
				opts.inJustDecodeBounds = false;
				// 第二步，按照指定的缩放比例进行显示
				Bitmap photo = BitmapFactory.decodeFile(
						versionHelper.strPicPath + picName, opts);
				// 显示图片
				if (rzpiccount == 0)
				{
					imgjn1.setImageBitmap(photo);
					txtjnmc1.setText(strjnmc1);
					txtjnts1.setVisibility(View.VISIBLE);
				}
				else if (rzpiccount == 1)
				{
					imgjn2.setImageBitmap(photo);
					txtjnmc2.setText(strjnmc2);
					txtjnts2.setVisibility(View.VISIBLE);
				}
				else if (rzpiccount == 2)
				{
					imgjn3.setImageBitmap(photo);
					txtjnmc3.setText(strjnmc3);
					txtjnts3.setVisibility(View.VISIBLE);
				}

				// 重要，必须加！！
				pzwz[rzpiccount] = 1;
				// 清空原有内容
				edtjnmc.setText("");
				// 增加计数
				rzpiccount += 1;
			}
			else
			{
				// No file at the expected path: asks the user to take the photo again.
				Toast.makeText(ttkyjnrzActivity.this, "图片读取错误，请重新拍照",
						Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			// Any exception while decoding or showing the photo ends here with the same toast,
			// leaving the slot unmarked.
			Toast.makeText(ttkyjnrzActivity.this, "图片读取错误，请重新拍照",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 图片缩放
	private static int cacluateInSampledSize(BitmapFactory.Options opts,
			int width, int height)
	{
		// Returns the sample size as the smaller of the width and height ratios, using integer
		// division, or 1 when opts is null or the image already fits.
		int inSampledSize = 1;
		if (opts == null)
		{
			return inSampledSize;
		}
		int realWidth = opts.outWidth;
		int realHeight = opts.outHeight;
		// An image no larger than the target in both dimensions is decoded at full size.
		if (realWidth <= width && realHeight <= height)
		{
			return inSampledSize;
		}
		int heightRatio = realHeight / height;
		int widthRatio = realWidth / width;
		// Taking the smaller ratio keeps the decoded image at least as large as the target on one
		// side. For example, a 3000x2000 file with a 500x400 target gives width 6 and height 5,
		// and 5 is chosen.
		inSampledSize = widthRatio > heightRatio ? heightRatio : widthRatio;
		return inSampledSize;
	}

	// 获取上传图片字段名
	private String getpicmc(int num)
	{
		// Maps 0 and 1 to the first two upload fields; every other value, including 2, gives
		// uploadfile_3.
		if (num == 0)
		{
			return "uploadfile_1";
		}
		else if (num == 1)
		{
			return "uploadfile_2";
		}
		else
		{
			return "uploadfile_3";
		}
	}

	// 获取标题
	private String getpicbt(int num)
	{
		// Title field names follow the same mapping as getpicmc.
		if (num == 0)
		{
			return "title_1";
		}
		else if (num == 1)
		{
			return "title_2";
		}
		else
		{
			return "title_3";
		}
	}

	// 提交
	public void fun_sc(View v)
	{
		// 查询图片数量
		int count = 0;
		// Counts the filled slots; with none filled the submission stops with a toast.
		for (int i = 0; i < pzwz.length; i++)
		{
			if (pzwz[i] == 1)
			{
				count++;
			}
		}
		if (count <= 0)
		{
			Toast.makeText(ttkyjnrzActivity.this, "请至少选择一张技能认证图片提交认证",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Parallel arrays for the upload: the file path, the title and the form field name, one
		// entry per filled slot.
		final String[] filename = new String[count];
		final String[] rzmc = new String[count];
		final String[] rzmc1 = new String[count];

		int nowloc = 0;

		// Entries are packed with no gaps, so the field names follow the packed index, not the
		// slot. For example, if only slots 2 and 3 are filled, they are sent as uploadfile_1 and
		// uploadfile_2.
		if (pzwz[0] == 1)
		{
			filename[nowloc] = versionHelper.strPicPath + picname1;
			rzmc[nowloc] = strjnmc1;
			rzmc1[nowloc] = getpicmc(nowloc);
			nowloc++;
		}
		if (pzwz[1] == 1)
		{
			filename[nowloc] = versionHelper.strPicPath + picname2;
			rzmc[nowloc] = strjnmc2;
			rzmc1[nowloc] = getpicmc(nowloc);
			nowloc++;
		}
		if (pzwz[2] == 1)
		{
			filename[nowloc] = versionHelper.strPicPath + picname3;
			rzmc[nowloc] = strjnmc3;
			rzmc1[nowloc] = getpicmc(nowloc);
			nowloc++;
		}
		// 开始提交
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		// 启动线程
		new Thread(new Runnable()
		{
			public void run()
			{

				// The JSON body repeats the r1, r2 and s3 fields used by loadData, then adds the
				// titles.
				JSONObject jsonobj = new JSONObject();

				try
				{
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					int numcount = 0;
					if (pzwz[0] == 1)
					{
						// The title keys use the same packed index as rzmc, so each title_N
						// matches uploadfile_N.
						jsonobj.put(getpicbt(numcount), rzmc[numcount]);
						numcount++;
					}
					if (pzwz[1] == 1)
					{
						jsonobj.put(getpicbt(numcount), rzmc[numcount]);
						numcount++;
					}
					if (pzwz[2] == 1)
					{
						jsonobj.put(getpicbt(numcount), rzmc[numcount]);
						numcount++;
					}
					// Removes every occurrence of strPicPath and then prefixes it once. A loaded
					// full path like strPicPath + strPicPath + x therefore becomes strPicPath + x,
					// and a bare name is left unchanged.
					for (int i = 0; i < filename.length; i++)
					{
						filename[i] = versionHelper.strPicPath
								+ filename[i].replace(versionHelper.strPicPath, "");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// The files are posted with content type image/jpg, together with their titles and
				// field names.
				String grzxjson = httpHelper.uploadwithpostttkydt("", jsonobj.toString(),
						filename, rzmc, rzmc1, "image/jpg", "member/auth.php");
				// A network failure shows a toast here; its looper is quit, so Looper.loop()
				// returns at once and the thread ends. Only a non-empty reply reaches the handler.
				if (grzxjson == null || grzxjson.toString().equals(""))
				{
					Looper.prepare();
					pd.dismiss();
					Toast.makeText(ttkyjnrzActivity.this, "网络连接错误，请重试",
							Toast.LENGTH_SHORT).show();
					Looper.myLooper().quit();
					Looper.loop();
					return;
				}
				// A non-empty reply reaches the handler as code 1, with the raw string as msg.obj.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = grzxjson;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 删除1
	public void fun_del1()
	{
		// Frees slot 1 so getloc hands it out again. The stored title string and the file on disk
		// are left as they are.
		pzwz[0] = 0;
		picname1 = "";
		imgjn1.setImageBitmap(null);
		txtjnmc1.setText("");
	}

	// 删除2
	public void fun_del2()
	{
		// Frees slot 2 in the same way as fun_del1.
		pzwz[1] = 0;
		picname2 = "";
		imgjn2.setImageBitmap(null);
		txtjnmc2.setText("");
	}

	// 删除3
	public void fun_del3()
	{
		// Frees slot 3 in the same way as fun_del1.
		pzwz[2] = 0;
		picname3 = "";
		imgjn3.setImageBitmap(null);
		txtjnmc3.setText("");
	}

	// 长按事件
	@Override
	public boolean onLongClick(View v)
	{
		// Each image opens the same bottom action sheet, whose content button deletes that slot
		// and whose cancel button only closes it.
		switch (v.getId())
		{
		// 长按--弹出删除菜单
			case R.id.user_ttky_jnrz_jn1:
				// A slot with no file name has nothing to delete, so no sheet is shown.
				if (!TextUtils.isEmpty(picname1))
				{
					try
					{
						final Dialog dlg = new Dialog(ttkyjnrzActivity.this,
								R.style.ActionSheet);
						LinearLayout layout = (LinearLayout) ((LayoutInflater) this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.actionsheet, null);
						// The large minimum width stretches the sheet to the full dialog width,
						// and the negative y with bottom gravity pins it to the bottom edge.
						layout.setMinimumWidth(10000);

						TextView mContent = (TextView) layout
								.findViewById(R.id.content);
						TextView mCancel = (TextView) layout
								.findViewById(R.id.cancel);

						mContent.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								fun_del1();
								dlg.dismiss();
							}
						});
						mCancel.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								dlg.dismiss();
							}
						});
						Window w = dlg.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.x = 0;
						final int cMakeBottom = -1000;
						lp.y = cMakeBottom;
						lp.gravity = Gravity.BOTTOM;
						dlg.onWindowAttributesChanged(lp);
						// A touch outside does not close the sheet; only its two buttons do.
						dlg.setCanceledOnTouchOutside(false);
						dlg.setContentView(layout);
						dlg.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case R.id.user_ttky_jnrz_jn2:
				// Same action sheet as slot 1, wired to fun_del2.
				if (!TextUtils.isEmpty(picname2))
				{
					try
					{
						final Dialog dlg = new Dialog(ttkyjnrzActivity.this,
								R.style.ActionSheet);
						LinearLayout layout = (LinearLayout) ((LayoutInflater) this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.actionsheet, null);
						layout.setMinimumWidth(10000);

						TextView mContent = (TextView) layout
								.findViewById(R.id.content);
						TextView mCancel = (TextView) layout
								.findViewById(R.id.cancel);

						mContent.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								fun_del2();
								dlg.dismiss();
							}
						});
						mCancel.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								dlg.dismiss();
							}
						});
						Window w = dlg.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.x = 0;
						final int cMakeBottom = -1000;
						lp.y = cMakeBottom;
						lp.gravity = Gravity.BOTTOM;
						dlg.onWindowAttributesChanged(lp);
						dlg.setCanceledOnTouchOutside(false);
						dlg.setContentView(layout);
						dlg.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case R.id.user_ttky_jnrz_jn3:
				// Same action sheet as slot 1, wired to fun_del3.
				if (!TextUtils.isEmpty(picname3))
				{
					try
					{
						final Dialog dlg = new Dialog(ttkyjnrzActivity.this,
								R.style.ActionSheet);
						LinearLayout layout = (LinearLayout) ((LayoutInflater) this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.actionsheet, null);
						layout.setMinimumWidth(10000);

						TextView mContent = (TextView) layout
								.findViewById(R.id.content);
						TextView mCancel = (TextView) layout
								.findViewById(R.id.cancel);

						mContent.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								fun_del3();
								dlg.dismiss();
							}
						});
						mCancel.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								dlg.dismiss();
							}
						});
						Window w = dlg.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.x = 0;
						final int cMakeBottom = -1000;
						lp.y = cMakeBottom;
						lp.gravity = Gravity.BOTTOM;
						dlg.onWindowAttributesChanged(lp);
						dlg.setCanceledOnTouchOutside(false);
						dlg.setContentView(layout);
						dlg.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
		}

		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	// 点击事件
	// 点击照片1
	public void fun_img1click(View v)
	{
		// The Intent is built even when the slot is empty, but it is started only when a file name
		// is set.
		Intent intent = new Intent(ttkyjnrzActivity.this, ShowBigImage.class);
		// A photo taken here holds a bare name and a loaded one a full path; both are opened in
		// strPicPath. Nothing opens when the slot is empty.
		if (!TextUtils.isEmpty(picname1))
		{
			File file = new File(versionHelper.strPicPath + picname1.replace(versionHelper.strPicPath, ""));
			Uri uri = Uri.fromFile(file);
			intent.putExtra("uri", uri);
			startActivity(intent);
		}
	}

	// 点击照片2
	public void fun_img2click(View v)
	{
		// Same as fun_img1click, for slot 2.
		Intent intent = new Intent(ttkyjnrzActivity.this, ShowBigImage.class);
		if (!TextUtils.isEmpty(picname2))
		{
			File file = new File(versionHelper.strPicPath + picname2.replace(versionHelper.strPicPath, ""));
			Uri uri = Uri.fromFile(file);
			intent.putExtra("uri", uri);
			startActivity(intent);
		}
	}

	// 点击照片3
	public void fun_img3click(View v)
	{
		// Same as fun_img1click, for slot 3.
		Intent intent = new Intent(ttkyjnrzActivity.this, ShowBigImage.class);
		if (!TextUtils.isEmpty(picname3))
		{
			File file = new File(versionHelper.strPicPath + picname3.replace(versionHelper.strPicPath, ""));
			Uri uri = Uri.fromFile(file);
			intent.putExtra("uri", uri);
			startActivity(intent);
		}
	}

}
