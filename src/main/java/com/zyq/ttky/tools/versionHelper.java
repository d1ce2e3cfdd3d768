/*
 * Process-wide static state shared by the app's screens: user profile values, search filters,
 * cached lists, storage paths and drawable id arrays, with no synchronization around any of it.
 * The static helpers format a seconds count, decode a bitmap scaled down toward a target size, and
 * report free memory, storage and network availability. The two storage-size methods are instance
 * methods, so they need a versionHelper object.
 */
package com.zyq.ttky.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.zyq.ttky.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class versionHelper {
	  
	public static String[] ttkykemuarr;
	public static String[] ttkykyksarr;
	public static String[] ttkyxingbiearr;
	public static String[] ttkyzxztarr;
	public static String strVersion="";

	public static String strSelect = "";
	/**
	 * These paths are built once, when the class loads, from the external storage directory at
	 * that moment.
	 */
	public static String strPath =  Environment.getExternalStorageDirectory() + "/ttky/";
	public static String strLyPath = Environment.getExternalStorageDirectory() + "/ttky/amrcache/";
	public static String strPicPath = Environment.getExternalStorageDirectory() + "/ttky/imagescache/";
	public static String strUrl = "http://www.service.example/";
	
	public static boolean ischat = false;
	public static String ttkystrzlskmfromzy = "";
	public static String ttkystrtochatusertype = "";
	public static String ttkystrUserId = "";
	public static String ttkystrUserbh = "";
	public static int  ttkystrDlrSf = 0;
	public static String ttkycheckchar = "";
	public static String ttkyyhnc = "";
	public static String ttkyzhye = "";
	public static String ttkyyhtx = "";
	public static String ttkyyyhxb = "";
	public static Boolean ttkysfsh = false;
	public static Boolean ttkysfrzsfsh = false; 
	public static Boolean ttkyzsrzsfsh = false;
	public static Boolean ttkyjnrzsfsh = false;
	public static Boolean ttkysfsd = false;
	public static String ttkydjdsl = "";
	public static String ttkyfwzsl = "";
	public static String ttkyddclsl = "";
	public static String ttkyfreetime = "0";
	public static String ttkylxrtxnchuancun = "";
	public static List<Map<String, String>> ttkykemulist = new ArrayList<Map<String,String>>();
	public static List<Map<String, String>> ttkyxingbielist= new ArrayList<Map<String,String>>(); 
	public static List<Map<String, String>> ttkyzxztlist= new ArrayList<Map<String,String>>();  
	public static List<Map<String, String>> ttkykykslist= new ArrayList<Map<String,String>>();
	
	public static List<Map<String, Object>> ttkybqlist= new ArrayList<Map<String,Object>>();
	public static List<Map<String, Object>> ttkysykemulist = new ArrayList<Map<String,Object>>();
	public static List<Map<String, Object>> ttkysybannerlist = new ArrayList<Map<String,Object>>();
	public static String ttkystrzygdwz = "";

	/**
	 * Ordered drawable resource ids, seven in bfhei and six in bfbai, indexed from 0.
	 */
	public static int[] bfhei = { R.drawable.ico_homepage_voice_1,
		R.drawable.ico_homepage_voice_2, R.drawable.ico_homepage_voice_3,
		R.drawable.ico_homepage_voice_4, R.drawable.ico_homepage_voice_5,
		R.drawable.ico_homepage_voice_6, R.drawable.ico_homepage_voice_7};
	public static int[] bfbai = { R.drawable.ico_xc_yuyin_1,
		R.drawable.ico_xc_yuyin_2, R.drawable.ico_xc_yuyin_3,
		R.drawable.ico_xc_yuyin_4, R.drawable.ico_xc_yuyin_5,
		R.drawable.ico_xc_yuyin_6};
	public static String strUserId = "";
	public static String strUserbh = "";
	public static int strYzmDjs = 0;
	public static int acly = 1;
	public static int strDlrSf = 0;
	public static String checkchar = "";
	public static String progress = "";
	public static String monolog = "";
	public static String birthday = "";
	public static String jobs = "";
	public static String sex = "";
	public static String inorder = "";
	public static String proname = "";
	public static String cityid = "";
	public static String shengfenid = "";
	public static String hamoney = "";
	public static String avatar = "";
	public static String avatarurl = "";
	public static String wlavatar = "";
	public static String solveorder = "";
	public static String prof = "";
	public static String username = "";
	public static String astro = "";
	public static String age = "";
	public static String waitorder = "";
	public static String edu = "";
	public static String cityname = "";
	public static String realname = "";
	public static String specialty = "";
	public static String voicefeel = "";
	public static String mobile = "";
	public static String strtjssXb = "";
	public static String strtjssdq = "";
	public static String strtjsspx = "";
	public static String strDlusername = "";
	public static String strDluserpass = "";
	
	public static String strHylb = "";
	
	public static String strDzzlb = "";
	
	public static String zhuanyeid = "";
	public static String zhiyeid = "";
	public static String xueliid = "";
	public static String custom_in = "";
	public static String custom_wait = "";
	public static String custom_join = "";
	public static String wait_jobs = "";
	public static String dqxzly = "";	
	public static List<Map<String,Object>> listmsr = new ArrayList<Map<String,Object>>(); 
	public static String  srdzck_puserid = ""; 
	public static String strcjurl= "";
	public static int striscj= -1; 
    
    public static String strSelectsf = "";
    public static String strSelectxb= "";
    public static String strSelectnl= "";
    public static String strSelectsfid= "";
    public static String strSelectcsid= "";
    public static String strSelectyylx= "";
    public static String strSelectzhiye= "";
    public static String strSelectxueli= "";
    public static String strSelectzhuanye= "";
    public static String strSelectnc= "";
    public static String kpddlbwitch= "";
	
	public static String[] xmsyimages =null;
	public static String[] pzimages =null; 
	
	public static int[] mImageIds = {R.drawable.ad_1,R.drawable.ad_pic};
	
	public static void fun_addHy(String strgzusername)
	{
	}
	public static void fun_delHy(String strgzusername)
	{
	} 
	/**
	 * Turns a seconds string into display text. "125" gives 2 minutes and 5 seconds, returned as
	 * "2'  5''". Values up to and including 60, such as "60", are returned unchanged with ''
	 * appended. Non-numeric input prints the exception and returns "".
	 */
	public static String fun_getbfsc(String strsc)
	{
		String strretsc =""; 
		try {
			int isc = Integer.parseInt(strsc);
			if(isc > 60)
			{
				int ifz=(int) Math.floor( isc / 60) ;
				int imz = isc -  ifz * 60;
				strretsc = String.valueOf(ifz) + "'  " + String.valueOf(imz) + "''";
			}
			else 
			{
				strretsc = strsc + "''";
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		
		return strretsc;
	}
	

	public static long getmem_UNUSED(Context mContext) { 
		long MEM_UNUSED=0; 
		ActivityManager am=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		ActivityManager.MemoryInfo mi=new ActivityManager.MemoryInfo(); 
		am.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1024 gives kilobytes.
		MEM_UNUSED=mi.availMem / 1024; 
		return MEM_UNUSED; 
	}

	/**
	 * Free bytes on external storage are the available block count times the block size.
	 */
	public long getSDsySize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Uses the same block arithmetic on the internal data directory.
	 */
	public long getncsySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	/**
	 * Decodes in two passes: bounds only, then pixels. A null path skips the second decode and
	 * returns null.
	 */
	public static Bitmap decodeFile(String imagePath, int width, int height) {       
		Bitmap bitmap = null;       
		BitmapFactory.Options opts = new BitmapFactory.Options();     
		opts.inPurgeable = true;        
           
		// A bounds-only pass first reads outWidth and outHeight, from which the ratio is taken.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int sampleSize = cacluateInSampledSize(opts, width, height);       
		opts.inJustDecodeBounds = false;
		// The sample size is scaled by 1.2 and truncated, so 2 stays 2 while 5 becomes 6. The
		// decoder rounds non-power-of-two values.
		opts.inSampleSize = (int) (sampleSize*1.2);      

		if(imagePath != null){            
       
			bitmap = BitmapFactory.decodeFile(imagePath, opts);       
		}      
		return bitmap;    
	} 

	 /**
	  * Returns 1 unless the real image exceeds the target in either dimension, then the smaller of
	  * the two integer ratios. For example, 4000x3000 against 800x600 gives 5, while 1000x3000
	  * gives min(1, 5) = 1. Width and height must be non-zero whenever the image is larger than
	  * the target.
	  */
	 public static int cacluateInSampledSize(BitmapFactory.Options opts, int width, int height) {       
		 int i = 1;       
             
		 if(opts != null) {         
			 int realWidth = opts.outWidth;           
			 int realHeight = opts.outHeight;                   
           
			 if(realWidth > width || realHeight > height) {           
				 final int heightRatio = realHeight/height;             
				 final int widthRatio = realWidth/width;             
				 i = widthRatio > heightRatio ? heightRatio : widthRatio;          
			 }      
		 }       
            
		 return i;    
	 }
		/**
		 * Returns false for a null context or when there is no active network. Otherwise it
		 * reports whether that network is available.
		 */
		public static boolean isNetworkConnected(Context context) {
			if (context != null) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					return mNetworkInfo.isAvailable();
				}
			}
			return false;
		}
		
		
		/**
		 * Checks the Wi-Fi network's availability rather than the active network, and returns
		 * false when no Wi-Fi info exists.
		 */
		public static boolean isWifiConnected(Context context) {
			if (context != null) {				
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWiFiNetworkInfo != null) {
					return mWiFiNetworkInfo.isAvailable();
				}
			}
			return false;
		}
}
