/*
 * Runs a real-name check screen that shows the user's saved ID details, lets them fill the front
 * and back ID photo slots and uploads both with the typed name and ID number. On start, loadData
 * asks the server for the saved record on a worker thread, and handler fills the form on the main
 * thread (what=2). The photo buttons set pinnum to pick a slot, fun_pz starts the camera or
 * gallery, and onActivityResult writes a JPEG under versionHelper.strPicPath that setPicToView
 * shows in that slot. fun_sc uploads both files, and handler handles the reply (what=1).
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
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
 * The shared ProgressDialog pd is opened before each network thread and dismissed by handler or by
 * the thread's failure branch.
 */
public class ttkysfrzActivity extends dicengActivity {
	
	private EditText edtname;
	private EditText edtsfzh;
	
	private ImageView imgscsfz;
	private ImageView imgsfzbm;
	
	private TextView scsfzts;
	private TextView sfzbmts;
	
	private TextView txtcwyy;

	/**
	 * Holds the last decoded image, whether from a server path or a camera capture.
	 */
	Bitmap bmp;
	/**
	 * File name under versionHelper.strPicPath for the photo being taken or picked;
	 * onActivityResult reads it after the camera or gallery returns.
	 */
	private String picName = "";
	/**
	 * Chooses the slot the next photo fills: 1 is the front image, any other value the back image.
	 */
	private int pinnum = 1;
	
	/**
	 * Slot image names that fun_sc needs before it uploads. Names set by setPicToView are bare
	 * file names; those from the server record are stored as given.
	 */
	private String scsfzpicname = "";
	private String sfzbmpicname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
		// Any exception during setup, including a failed layout inflate or view lookup, lands in
		// the catch below, which logs the user out and sends them to SplashActivity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_sfrz);
		
		edtname = (EditText)this.findViewById(R.id.user_ttky_sfrz_xm);
		edtsfzh = (EditText)this.findViewById(R.id.user_ttky_sfrz_zjhm);;
		imgscsfz = (ImageView)this.findViewById(R.id.user_ttky_sfrz_scsfzimg);
		imgsfzbm = (ImageView)this.findViewById(R.id.user_ttky_sfrz_sfzbmimg);
		scsfzts = (TextView)this.findViewById(R.id.user_ttky_sfrz_scsfzts);
		sfzbmts = (TextView)this.findViewById(R.id.user_ttky_sfrz_sfzbmts);
		
		txtcwyy = (TextView)this.findViewById(R.id.user_ttky_sfrz_shbtgyy);
		
		this.loadData();
		}		
		catch(Exception ex)
		{
			httpHelper.logout();			
	    	Intent inte = new Intent(this,SplashActivity.class);
	    	inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(inte);
	    	this.finish();
		}		
	}
	
	
	
	private ProgressDialog pd;

	// 此函数是获取图片
	private void loadData() 
	{
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// If building the request fails, the catch only prints the error and the request
				// is still sent with whatever keys were added.
				JSONObject jsonobj = new JSONObject();
				try 
				{
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					
					String[] para = httpHelper.fun_getR2();
			
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
				} catch (Exception e3)
				{
					e3.printStackTrace();
				}

				
				JSONObject resultJson = httpHelper.getttkyrzData(jsonobj.toString(),"","member/auth.php?action=shiming");
				
				// A non-null response is passed to the main-thread handler as what=2. Its own Looper
				// is quit before loop(), so this thread then exits.
				if(resultJson != null&&!resultJson.toString().equals(""))
				{
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;

					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
				else
				{
					// The toast needs a Looper on this background thread. It is quit before loop(),
					// so loop() returns at once and finish() closes the screen that has nothing to show.
					Looper.prepare();
					Toast.makeText(ttkysfrzActivity.this,"网络连接错误，请重试",Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					ttkysfrzActivity.this.finish();
				}
				}
		}).start();
	}
	

	final Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Both cases dismiss pd on every normal path, so the spinner from loadData or fun_sc
			// does not stay open.
			JSONObject jsonobj;
			switch (msg.what) 
			{
				// Upload reply from fun_sc. On 200 the server's err text is shown and the screen
				// closes; otherwise the message is shown and the form stays open for another try.
				case 1:
					pd.dismiss();
					try
					{
						jsonobj = new JSONObject(msg.obj.toString());
						
						if (jsonobj.getInt("returnflag") == 200)///提交成功
						{
							Toast.makeText(ttkysfrzActivity.this,
									jsonobj.getString("err"),
									Toast.LENGTH_SHORT).show();
			
							ttkysfrzActivity.this.finish();
						} 
						else
						{							
							Toast.makeText(ttkysfrzActivity.this,
									jsonobj.getString("err"),
									Toast.LENGTH_SHORT).show();
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				case 2:
					try
					{
						jsonobj = new JSONObject(msg.obj.toString());
						
						// Every field below comes from the data object. A missing key throws
						// JSONException, and the catch still dismisses pd.
						if (jsonobj.getInt("returnflag") == 200) 
						{
							// A JSON null read with getString comes back as the text null, so that
							// text means there is no rejection reason to show.
							if(!jsonobj.getJSONObject("data").getString("jujue").equals("null"))
							{
								txtcwyy.setText(jsonobj.getJSONObject("data").getString("jujue"));
								txtcwyy.setVisibility(View.VISIBLE);
							}
							edtname.setText(jsonobj.getJSONObject("data").getString("cardname"));
							edtsfzh.setText(jsonobj.getJSONObject("data").getString("cardnum"));
							
							// The server value is used as a local file path. The first decode only
							// reads its size so the sample factor can be worked out before the
							// full decode.
							if(!jsonobj.getJSONObject("data").getString("cardzhengmian").equals("null"))
							{
								BitmapFactory.Options opts1 = new BitmapFactory.Options();
								opts1.inJustDecodeBounds = true;	
								BitmapFactory.decodeFile(jsonobj.getJSONObject("data").getString("cardzhengmian"), opts1);
				 				int reqWidth1 = imgscsfz.getWidth();
				 				int reqHeight1 = imgscsfz.getHeight();
								int inSampleSize1 = cacluateInSampledSize(opts1, reqWidth1,reqHeight1);
								// Scales the factor by 1.2 and truncates it, for example 5 becomes
								// 6 and 3 stays 3. BitmapFactory then rounds the factor down to a
								// power of two.
								opts1.inSampleSize = (int) (inSampleSize1 * 1.2);
								opts1.inJustDecodeBounds = false;
								bmp = BitmapFactory.decodeFile(jsonobj.getJSONObject("data").getString("cardzhengmian"), opts1);
				 				imgscsfz.setImageBitmap(bmp);
				 				
				 				scsfzpicname = jsonobj.getJSONObject("data").getString("cardzhengmian");
							}

							if(!jsonobj.getJSONObject("data").getString("cardbeimian").equals("null"))
							{
								BitmapFactory.Options opts1 = new BitmapFactory.Options();
								opts1.inJustDecodeBounds = true;	
								BitmapFactory.decodeFile(jsonobj.getJSONObject("data").getString("cardbeimian"), opts1);
				 				// Both slots are sized against imgscsfz, so the back image uses
				 				// the front view's width and height.
				 				int reqWidth1 = imgscsfz.getWidth();
				 				int reqHeight1 = imgscsfz.getHeight();
								int inSampleSize1 = cacluateInSampledSize(opts1, reqWidth1,reqHeight1);
								opts1.inSampleSize = (int) (inSampleSize1 * 1.2);
								opts1.inJustDecodeBounds = false;
								bmp = BitmapFactory.decodeFile(jsonobj.getJSONObject("data").getString("cardbeimian"), opts1);
				 				imgsfzbm.setImageBitmap(bmp);
				 				
				 				sfzbmpicname = jsonobj.getJSONObject("data").getString("cardbeimian");
							}
							pd.dismiss();
			        	} 
						else
			        	{
			        		Toast.makeText(ttkysfrzActivity.this,jsonobj.getString("err"),Toast.LENGTH_SHORT).show();
			        		pd.dismiss();
			        	}
					}
					catch (JSONException e)
					{
			        	pd.dismiss();
						e.printStackTrace();
					}
					break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void back(View v)
	{
		this.finish();
	}
	
	
	public void fun_sc(View v) {
		
		// Upload needs both slots filled; otherwise only a toast is shown and no request is made.
		if(!TextUtils.isEmpty(scsfzpicname)&&!TextUtils.isEmpty(sfzbmpicname))
		{
			String[] filename = new String[] {
					versionHelper.strPicPath + scsfzpicname,
					versionHelper.strPicPath + sfzbmpicname
					};
			String[] rzmc = new String[2];
			String[] rzmc1 = new String[] { "uploadfile_1",
					"uploadfile_2" };
	
			pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
			pd.setCancelable(true);
			new Thread(new Runnable() {
				public void run() {
	
					JSONObject jsonobj = new JSONObject();
					try {
						jsonobj.put("r1", versionHelper.ttkystrUserId);
						
						String[] para = httpHelper.fun_getR2();
				
						jsonobj.put("r2", para[0]);
						jsonobj.put("s3", para[1]);
						jsonobj.put("username", edtname.getText().toString());
						jsonobj.put("usercard", edtsfzh.getText().toString());
	
						// Strips every occurrence of the picture folder and puts it back once at
						// the front. A stored name that already carried the folder, like the paths
						// set in the what=2 branch, then has it only once.
						for (int i = 0; i < filename.length; i++) {
							filename[i] = versionHelper.strPicPath
									+ (filename[i].replace(
											versionHelper.strPicPath, ""));
						}
	
					} catch (JSONException e3) {
						e3.printStackTrace();
					}
	
					// Sends the JSON fields and both image files as image/jpg to the
					// shangchuanshiming action. Front comes before back in filename.
					String grzxjson = httpHelper.uploadwithpostttkydt("", jsonobj.toString(), filename, rzmc, rzmc1, "image/jpg","member/auth.php?action=shangchuanshiming");
					
	
					if (grzxjson != null&&!grzxjson.toString().equals(""))
					{
						Message msg = handler.obtainMessage();
						msg.what = 1;// 返回结果
						msg.obj = grzxjson.toString();
	
						handler.sendMessage(msg);
					} else {
						// On a failed upload, a Looper is prepared on this worker thread so the
						// toast can be shown. It is quit before loop(), so loop() returns and the
						// thread ends.
						Looper.prepare();
						pd.dismiss();
						Toast.makeText(ttkysfrzActivity.this, "网络连接错误，请重试",Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}
			}).start();
		}
		else
		{
			Toast.makeText(this, "请完成两张要求认证的项目", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void fun_pz()
	{
		if(pinnum == 2||pinnum == 1)
		{
    		// Each shot gets a fresh name from dbHelper. An empty file is created first so the
    		// camera has a target through EXTRA_OUTPUT.
    		picName = dbHelper.getPicName();
			File newpic = new File(versionHelper.strPicPath, picName);
			try 
			{
				newpic.createNewFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newpic));
			// Request code 2 marks a camera result in onActivityResult; code 1 below marks a
			// gallery pick.
			startActivityForResult(intent, 2);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle("选择拍照类型");
			builder.setPositiveButton("从相册选择", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					picName = dbHelper.getPicName();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 1);
				}
			});
			builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
		    		picName = dbHelper.getPicName();
					File newpic = new File(versionHelper.strPicPath, picName);
					try 
					{
						newpic.createNewFile();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newpic));
					startActivityForResult(intent, 2);
				}
			});
			builder.show();
		}
	}
	
	
	/**
	 * 保存bitmap图片到SD卡
	 * 
	 * @param bitmap
	 */
	public void saveBitmapToSDCard(Bitmap bitmap, String imagename) 
	{
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagename);
			if (null != fos) 
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			// selectedimage
			case 1:
					// Gallery pick: the chosen image is loaded at full size, re-encoded into the
					// file named by picName, and shown in the current slot.
					if (resultCode == RESULT_OK&&data != null)
					{
						ContentResolver resolver = getContentResolver();
						Uri originalUri = data.getData(); // 获得图片的uri
						Bitmap photo;
						try 
						{
							photo = MediaStore.Images.Media.getBitmap(resolver,originalUri);// 显得到bitmap图片
							saveBitmapToSDCard(photo,versionHelper.strPicPath+picName);
							
							this.setPicToView(picName);
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
					break;
	
	
			// camera
			case 2:
				if (resultCode == RESULT_OK)
				{
					// The camera wrote its image to the file named by picName. It is decoded here,
					// and a new name is taken before the copy is re-encoded at quality 50.
					bmp = BitmapFactory.decodeFile(versionHelper.strPicPath+picName, null);
	
					FileOutputStream out = null;
					try 
					{
						picName = dbHelper.getPicName();
						out = new FileOutputStream(
								versionHelper.strPicPath + picName);
	
						// 尝试改变文件名
						bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
						
						// The recompressed copy under the new name is what the slot shows and what
						// fun_sc later uploads.
						this.setPicToView(picName);
						
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					finally 
					{
						try 
						{
							// Flush and close run even when opening the stream fails.
							out.flush();
							out.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	
	
	
	/**
	 * Shows the stored image in the slot chosen by pinnum and records its bare name there for
	 * fun_sc. It is sampled down to about the size of imgscsfz, as in the what=2 branch.
	 */
	private void setPicToView(String name) 
	{
		BitmapFactory.Options opts1 = new BitmapFactory.Options();
		opts1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(versionHelper.strPicPath + name, opts1);
		int reqWidth1 = imgscsfz.getWidth();
		int reqHeight1 = imgscsfz.getHeight();
		int inSampleSize1 = cacluateInSampledSize(opts1, reqWidth1, reqHeight1);
		opts1.inSampleSize = (int) (inSampleSize1 * 1.2);
		opts1.inJustDecodeBounds = false;
		Bitmap photo = BitmapFactory.decodeFile(versionHelper.strPicPath
				+ picName, opts1);
		if (pinnum == 1) 
		{
			scsfzpicname = name;
			imgscsfz.setImageBitmap(photo);
		}
		else
		{
			sfzbmpicname = name;
			imgsfzbm.setImageBitmap(photo);
		}
	}
	
	
	
	/**
	 * Returns the smaller whole-number ratio of image size to view size, or 1 when the image
	 * already fits. For a 3000x4000 image and an 800x600 view, heightRatio is 6 and widthRatio is
	 * 3, so it returns 3.
	 */
	private static int cacluateInSampledSize(BitmapFactory.Options opts,int width, int height) 
	{
		if (opts == null)
			return 1;

		int realWidth = opts.outWidth;
		int realHeight = opts.outHeight;
		int inSampleSize = 1;
		if (realWidth > width || realHeight > height) 
		{
			int heightRatio = realHeight / height;
			int widthRatio = realWidth / width;
			// Taking the smaller ratio keeps the decoded image at least as large as the view along
			// one side.
			inSampleSize = heightRatio > widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * Front-photo button: the next captured or picked image goes to imgscsfz.
	 */
	public void fun_picscsfz(View v) 
	{		
		pinnum = 1;
		fun_pz();
	}
	

	/**
	 * Back-photo button: the next captured or picked image goes to imgsfzbm.
	 */
	public void fun_picsfz(View v) 
	{		
		pinnum = 2;
		fun_pz();
	}
}
