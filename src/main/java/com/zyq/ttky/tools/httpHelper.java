/*
 * Static helpers that send form posts and multipart uploads to one backend at versionHelper.strUrl
 * and turn its JSON replies into JSONObject values, JSON text or lists of string maps. Most fetch
 * methods parse the reply, then walk known keys and replace remote image or audio paths with local
 * file paths. They download through getOneImage, getOnerzImage, getOneAmr or an inline getImage
 * and saveFile sequence into versionHelper.strPicPath or versionHelper.strLyPath. Most methods
 * print and swallow errors, so callers must handle null, an empty list or a partly rewritten
 * object. Every request blocks the calling thread.
 */
package com.zyq.ttky.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.zyq.ttky.DemoApplication;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 对服务器进行http协议的提交操作，返回JSON
 * */
public class httpHelper {
	/**
	 * Formatter shared by the two date helpers; each call builds a new pattern instance, stores it
	 * here and formats with it, so the field only holds whichever pattern ran last.
	 */
	private static SimpleDateFormat sf = null;
	/**
	 * Random text picked once when the class loads, so it stays the same for the whole process.
	 */
	static String BOUNDARY = UUID.randomUUID().toString();
	static String MULTIPART_FROM_DATA = "multipart/form-data";
	/**
	 * PREFIX, LINEND and CHARSET are instance fields, unlike the static members around them, so
	 * they can only be read through an httpHelper object.
	 */
	String PREFIX = "--";
	String LINEND = "\r\n";
	String CHARSET = "UTF-8";
	/**
	 * Treats time as whole seconds since the Unix epoch, scales it to milliseconds in long
	 * arithmetic so large values do not overflow, and formats in the device's default time zone;
	 * with a UTC zone, 86400 gives 1970-01-02 00:00.
	 */
	public static  String getDateToString(long time) {
	    Date d = new Date(time*1000);  
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    
	    return sf.format(d);  
	}
	/**
	 * Same scaling as getDateToString but drops the year; with a UTC zone, 90061 seconds (one day,
	 * one hour, one minute, one second) gives 01-02 01:01, the seconds being cut off by the
	 * pattern.
	 */
	public static  String getDateToStringnoyear(long time) {
	    Date d = new Date(time*1000);  
		sf = new SimpleDateFormat("MM-dd HH:mm");
	    
	    return sf.format(d);  
	}
	/**
	 * Returns a random slice of an MD5 hash of the user id and check text, plus a decimal code
	 * that packs the slice's start and end offsets, from which both offsets can be read back.
	 */
	public static  String[] fun_getR2()
	{
		String returnpara[]=new String[2];
		// MD5 returns 32 hex characters, which bounds the offsets chosen below.
		String str=MD5(versionHelper.ttkystrUserId+versionHelper.ttkycheckchar);
		Random random=new SecureRandom();
		// Any int, negative included; only its remainder is used.
		int atot=random.nextInt();//-2 147 483 648  到 2 147 483 647 
		// Start offset in 0..15. Math.abs(Integer.MIN_VALUE) stays negative, but that value
		// divides evenly by 16 and by 32, so the remainder is 0 and the range holds.
		int ato16=Math.abs(atot)%16;
		int ato31=Math.abs(random.nextInt())%32;
		// Lifts 0..16 into 16..32 and leaves 17..31 alone, so the end offset lies in 16..32 and
		// always exceeds the start, which keeps the slice non-empty and inside the 32-character
		// hash.
		if(ato31<=16)
		{
			ato31+=16;
		}
		while(ato31>32)
		{
			ato31--;
		}
		// Slice of 1 to 32 characters; start 5 and end 20 take the 15 characters at indexes 5
		// through 19.
		returnpara[0]=str.substring(ato16,ato31);
		String strato16=Integer.toBinaryString(ato16); 
		String strato31=Integer.toBinaryString(ato31); 
		strato16="00000000"+strato16;
		strato31="00000000"+strato31;
		// Prefixing eight zeros and keeping the last eight characters left-pads each offset to
		// exactly 8 binary digits, so 5 becomes 00000101 and 20 becomes 00010100.
		strato16=strato16.substring(strato16.length()-8, strato16.length()); 
		strato31=strato31.substring(strato31.length()-8, strato31.length()); 
		String retprm=strato16+strato31;
		// The 16 digits read as one base-2 number equal start*256+end, so 00000101 00010100 gives
		// 1300; value/256 and value%256 give back 5 and 20.
		returnpara[1]=Integer.valueOf(retprm,2).toString(); 
		
		return returnpara;
	}
	  /**
	   * Builds lowercase hex from the digest of the string's bytes in the platform default
	   * charset, two digits per byte, 32 characters in all; if MD5 is unavailable the error is
	   * printed and an empty string is returned.
	   */
	  public static String MD5(String sourceStr) {
		  String result = "";  
		  try {  
		    MessageDigest md = MessageDigest.getInstance("MD5");  
		    md.update(sourceStr.getBytes());  
		    byte b[] = md.digest();  
		    int i;  
		    StringBuffer buf = new StringBuffer("");  
		    for (int offset = 0; offset < b.length; offset++) {  
		      i = b[offset];  
		      // Bytes are signed in Java, so adding 256 maps -1 to 255, printed as ff; values
		      // below 16 get a leading zero, so 10 becomes 0a rather than a, keeping every byte
		      // two characters wide.
		      if(i<0) i+= 256;  
		      if(i<16)   
		        buf.append("0");  
		      buf.append(Integer.toHexString(i));  
		    }  
		    result = buf.toString();  
		  } catch (NoSuchAlgorithmException e) {  
		    System.out.println(e);  
		  }  
		  return result;  
		}
	/**
	 * Asks the application singleton to log out with a callback whose three methods are empty, so
	 * callers get no signal of success, progress or failure.
	 */
	public static void logout(){
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	/**
	 * Posts postDataStr to api/mobile/index.php, parses the reply and then tries five independent
	 * rewrites, each in its own try block, that replace remote avatar or music paths with local
	 * files; a rewrite whose keys do not fit the reply's shape throws and is skipped silently.
	 * Returns null when the request fails, the reply is not JSON or the status is not 200.
	 */
	public static JSONObject getOneData(String postDataStr, String picKey){
		JSONObject jsonobj = null;
		try {
			String serviceUrl = versionHelper.strUrl + "api/mobile/index.php?";
			URL url = new URL(serviceUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true); // 允许输出
			StringBuffer params = new StringBuffer();
			// The whole string, separators included, is URL-encoded into the body, so a=1&b=2 is
			// sent as a%3D1%26b%3D2.
			params.append(URLEncoder.encode(postDataStr, "utf-8"));
			byte[] bypes = params.toString().getBytes();
			conn.getOutputStream().write(bypes);// 输入参数
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = StreamTool.readInputStream(is);
				
				// Decoded with the platform default charset.
				String jsonStr = new String(data);
				// Replaces the text null wherever it appears in the raw reply, not only JSON null
				// values, with the placeholder 未设置, so later code compares against that string.
				jsonobj = new JSONObject(jsonStr.replace("null","未设置")); //suc返回内容
				try{
					// Unless picKey is no, swaps the top-level avatar path for the local path from
					// getOneImage.
					if(!picKey.equals("no")){//no表示没有图片也代表如果要转的东西只是地址，而且美誉执行的空间
						jsonobj.put("avatar", getOneImage(jsonobj.getString("avatar")));
					}
				}
				catch(Exception e)
				{
					
				}
				try{
					// Treats picKey as an array and rewrites only its first element's music path
					// to a local audio file via getOneAmr.
					jsonobj.getJSONArray(picKey).getJSONObject(0).put("music", getOneAmr(jsonobj.getJSONArray(picKey).getJSONObject(0).getString("music")));
				}
				catch(Exception e)
				{
					
				}
				try{
					// For userinfo replies the full remote avatar URL is kept in
					// versionHelper.wlavatar before the first element's avatar is overwritten with
					// a local path, since afterwards the remote path is gone.
					if(picKey.equals("userinfo"))//有人登陆后除了顺便把图片下了，其实也就是一张图片就先把url的值倒过来
					{
						versionHelper.wlavatar = versionHelper.strUrl + jsonobj.getJSONArray(picKey).getJSONObject(0).getString("avatar");
					}
					jsonobj.getJSONArray(picKey).getJSONObject(0).put("avatar", getOneImage(jsonobj.getJSONArray(picKey).getJSONObject(0).getString("avatar")));
				}
				catch(Exception e)
				{
					
				}
				try{
					// The same two rewrites for replies where picKey holds a single object instead
					// of an array; a key holds only one of these shapes, so the other blocks fail
					// and are skipped.
					jsonobj.getJSONObject(picKey).put("music", getOneAmr(jsonobj.getJSONObject(picKey).getString("music")));
				}
				catch(Exception e)
				{
					
				}
				try{
					jsonobj.getJSONObject(picKey).put("avatar", getOneImage(jsonobj.getJSONObject(picKey).getString("avatar")));
				}
				catch(Exception ee)
				{
					
				
				
			}
			}
			// Skipped when an earlier step throws.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/**
	 * Sends a multipart POST to versionHelper.strUrl plus strurl with an optional file and one
	 * text part per key of the JSON in strBase64, and returns the server's JSON reply
	 * re-serialized, or null when the request, the reply or its parsing fails.
	 */
	public static String uploadwithpostttky(String name, String strBase64, String filename, String strcsm,String strurl)
	{
		JSONObject jsonret = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost( versionHelper.strUrl+strurl);
			
			MultipartEntity reqEntity = new MultipartEntity(); 
			// The file part, named uploadfile with strcsm as its content type, is added only when
			// filename is neither empty nor exactly versionHelper.strLyPath, the folder getOneAmr
			// writes into.
			if(!filename.equals(versionHelper.strLyPath)&&(!filename.equals("")))
			{
				File srcfile = new File(filename); 
				FileBody bin = new FileBody(srcfile,strcsm); 
				reqEntity.addPart("uploadfile", bin);
			}
			 // 其他参数
			  List<String> stlist=new ArrayList<String>();
			  // strBase64 must be JSON object text; a malformed value throws here and the method
			  // returns null.
			  JSONObject  jsons=new JSONObject(strBase64); 
				for(Iterator<?> jsonkeysfrom = jsons.keys(); jsonkeysfrom.hasNext();) 
				{ 
					String key=jsonkeysfrom.next().toString();
					StringBody fi;
					// Values containing a comma are sent as they are; others are URL-encoded
					// first, so "a b" goes out as a+b while "1,2" stays 1,2.
					if(jsons.get(key).toString().indexOf(",")>=0)//如果存在逗号，直接提交
							{
						fi= new StringBody(jsons.get(key).toString());
							}
					else
					{
						fi = new StringBody(URLEncoder.encode(jsons.get(key).toString(),"utf-8"));
					}
					 
					reqEntity.addPart(key, fi); 
				}
		 
			httppost.setEntity(reqEntity);
			HttpResponse response = null; 
			try {
				// A failed execute leaves response null; the getEntity call below then throws, the
				// outer catch takes it and null is returned.
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		HttpEntity resEntity = response.getEntity();
		// Status line and entity details go to standard output and do not affect the result.
		System.out.println("----------------------------------------");
		System.out.println(response.getStatusLine());
		if (resEntity != null) {
			System.out.println("Response content length: "
					+ resEntity.getContentLength());
			System.out.println("Chunked?: " + resEntity.isChunked());
			}
try {
				String strreturn=EntityUtils.toString(resEntity);
				try {
					jsonret=new JSONObject(strreturn);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally { 
			// Runs on every path and releases the client's connections; the client is not reused
			// afterwards.
			httpclient.getConnectionManager().shutdown(); 
		}
		return jsonret==null?null:jsonret.toString();
	}
	/**
	 * Multipart POST with several files: filename, rzmc and rzmc1 are parallel arrays, and rzmc
	 * and rzmc1 must be at least as long as filename. Returns the reply as JSON text with an added
	 * oldfile local path, or {} when the request fails, since jsonret starts as an empty object.
	 */
	public static String uploadwithpostttkydt(String name, String strBase64, String filename[],String rzmc[],String rzmc1[], String strcsm,String strurl)
	{
		JSONObject jsonret=new JSONObject();
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost( versionHelper.strUrl+strurl);
			
			MultipartEntity reqEntity = new MultipartEntity(); 
			if(filename.length>0)
			{
				for(int i=0;i<filename.length;i++)
				{
					File srcfile = new File(filename[i]); 
					FileBody bin = new FileBody(srcfile,strcsm); 
					// Each file part is named by the URL-encoded rzmc1[i]; a non-empty rzmc[i]
					// adds a text part whose name swaps uploadfile for title, so uploadfile_2 with
					// caption x yields a part title_2 carrying x.
					reqEntity.addPart(URLEncoder.encode(rzmc1[i],"utf-8"), bin);
					if(!TextUtils.isEmpty(rzmc[i]))
					{reqEntity.addPart(rzmc1[i].replace("uploadfile", "title"), new StringBody(URLEncoder.encode(rzmc[i],"utf-8")));}
				}
			}
			
			// An empty strBase64 skips the text parts; otherwise every value is URL-encoded, with
			// no comma exception as in uploadwithpostttky.
			if(!strBase64.toString().equals(""))
			{
			List<String> stlist=new ArrayList<String>();
			JSONObject  jsons=new JSONObject(strBase64); 
				for(Iterator<?> jsonkeysfrom = jsons.keys(); jsonkeysfrom.hasNext();) 
				{ 
					String key=jsonkeysfrom.next().toString();
					StringBody fi = new StringBody(URLEncoder.encode(jsons.get(key).toString(),"utf-8"));
					reqEntity.addPart(key, fi); 
				}
			}
			httppost.setEntity(reqEntity);
			HttpResponse response = null; 
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			HttpEntity resEntity = response.getEntity();
			System.out.println("----------------------------------------");
			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				System.out.println("Response content length: "
						+ resEntity.getContentLength());
				System.out.println("Chunked?: " + resEntity.isChunked());
			}
			try {
						String strreturn=EntityUtils.toString(resEntity);
							try {
								jsonret=new JSONObject(strreturn);
								// oldfile holds a local copy of data.soundfile fetched by
								// getOneImage; if that key is missing, the JSONException is caught
								// after jsonret was already replaced, so the parsed reply is
								// returned without oldfile.
								jsonret.put("oldfile", getOneImage(jsonret.getJSONObject("data").getString("soundfile")));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally { 
				httpclient.getConnectionManager().shutdown(); 
			}
			return jsonret.toString();
	}
	/*所有有关滴滴的list访问*/
	public static List<Map<String, Object>> getttkyListData(String postDataStr, String picKey,String strUrl){
		// Posts each key of the JSON in postDataStr as a UTF-8 form field to versionHelper.strUrl
		// plus strUrl and turns the reply's data array into one string map per row. When picKey is
		// non-empty, each row's picKey value is replaced with a local path after a fresh download.
		// Returns an empty list on any failure, a non-200 status or empty data.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String,Object>();
		try {
			String serviceUrl =versionHelper.strUrl+ strUrl;
			HttpPost httpRequest = new HttpPost(serviceUrl);
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject  jsons=new JSONObject(postDataStr); 
			for(Iterator<?> jsonkeysfrom = jsons.keys(); jsonkeysfrom.hasNext();) 
			{ 
				String key=jsonkeysfrom.next().toString();
				params.add(new BasicNameValuePair(key, jsons.get(key).toString()));
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{ 
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(jsonStr.replace("null","未设置"));
					// A data value whose text is null or empty ends the call with a new empty
					// list.
					if(jsonobj.get("data").toString().equals("null")||jsonobj.get("data").toString().equals(""))
					{
						return new ArrayList<Map<String, Object>>();
					}
					JSONArray array = new JSONArray(jsonobj.get("data").toString());
					for(int i=0; i<array.length();i++)
					{
						if(!picKey.equals("")){
							// The local name is the last path segment with .jpg, .png and .gif
							// removed wherever they occur, placed in versionHelper.strPicPath;
							// upload/abc.jpg becomes strPicPath plus abc.
							String[] arrayPicName = array.getJSONObject(i).get(picKey).toString().split("/");
							String strFileName = versionHelper.strPicPath + arrayPicName[arrayPicName.length-1];
							strFileName=strFileName.replace(".jpg", "");
							strFileName=strFileName.replace(".png", "");
							strFileName=strFileName.replace(".gif", "");
							File f = new File(strFileName);
							// Any cached copy is deleted first, so this method always downloads
							// again, unlike getListData, which reuses an existing file.
							if(f.exists()){
								f.delete();
							}
							byte[] data1=null;
							try {
								data1 = getImage(versionHelper.strUrl+array.getJSONObject(i).get(picKey).toString());
							} catch (Exception ef) {
								ef.printStackTrace();
							}
							Bitmap bm=null;
							if(data1!=null)
							{
								bm = BitmapFactory.decodeByteArray(data1, 0, data1.length);
								try
								{
									saveFile(bm,strFileName);/////保存
								}
								catch (IOException eff) {
									eff.printStackTrace();
									// An IOException here ends the loop, keeping only the rows
									// already added.
									break;
								}
						
							}
							// The row's picKey now holds the local path even when the download
							// failed and no file was written.
							array.getJSONObject(i).put(picKey, strFileName);
						}
						// Column names come from the first row, so every row is read with row 0's
						// keys; a later row lacking one of them throws, and the break keeps only
						// the earlier rows.
						Iterator<?> jsonkeys =  array.getJSONObject(0).keys();//获取json对象的keys即返回表的列名
						map = new HashMap<String,Object>();
						try {
							while(jsonkeys.hasNext()){//jsonkeys.hasNext() 只要有下一个
								String key = jsonkeys.next().toString();
								// Every value is stored in its string form, so numbers and nested
								// objects become text.
								map.put(key, array.getJSONObject(i).get(key).toString());//分别取值 
							}
							list.add(map);//多行的集合
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}
					}
				  
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list==null||(list).toString()=="")
			list = new ArrayList<Map<String,Object>>();  
		return list;  
	}
	/*所有有关滴滴的onedata访问*/
	public static JSONObject getttkyOneData(String postDataStr, String picKey,String urlstr){
		// Posts the JSON keys of postDataStr as form fields (none when it is null or empty) to
		// versionHelper.strUrl plus urlstr and returns the parsed reply with avatar paths swapped
		// for local files. A non-200 status leaves jsonobj null; the rewrite blocks then fail
		// inside their own catches and null is returned.
		JSONObject jsonobj = null;
		try {
			String serviceUrl = versionHelper.strUrl + urlstr;
			HttpPost httpRequest = new HttpPost(serviceUrl);
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(!TextUtils.isEmpty(postDataStr))
			{
				JSONObject  jsons=new JSONObject(postDataStr); 
				for(Iterator<?> jsonkeysfrom = jsons.keys(); jsonkeysfrom.hasNext();) 
				{ 
					String key=jsonkeysfrom.next().toString();
					params.add(new BasicNameValuePair(key, jsons.get(key).toString()));
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				jsonobj = new JSONObject(strResult.replace("null","未设置")); 
			}
			// With picKey no, the local copy of data.avatar is added under avatarbd, and the
			// remote avatar is kept alongside it.
			if(picKey.equals("no"))
			{
				try{
					jsonobj.getJSONObject("data").put("avatarbd", getOneImage(jsonobj.getJSONObject("data").getString("avatar")));
				}
				catch(Exception e)
				{
					
				}
			}
			else{
				try{
					if(picKey.equals("userinfo"))//有人登陆后除了顺便把图片下了，其实也就是一张图片就先把url的值倒过来
					{
						// Reads data.avatar, not the picKey object, and stores the full remote URL
						// before any avatar below is replaced with a local path.
						versionHelper.wlavatar = versionHelper.strUrl + jsonobj.getJSONObject("data").getString("avatar");
					}
					// Each of the next three rewrites is independent, so a missing picKey object,
					// data object or pingjia object skips only its own step.
					jsonobj.getJSONObject(picKey).put("avatar", getOneImage(jsonobj.getJSONObject(picKey).getString("avatar")));
				}
				catch(Exception e)
				{
					
				}
				try{
					jsonobj.getJSONObject("data").put("avatar", getOneImage(jsonobj.getJSONObject("data").getString("avatar")));
				}
				catch(Exception e)
				{
					
				}
				try{
					jsonobj.getJSONObject("pingjia").put("avatar", getOneImage(jsonobj.getJSONObject("pingjia").getString("avatar")));
				}
				catch(Exception e)
				{
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/*所有有关滴滴的onedata访问*/
	public static JSONObject getttkyzyData(String postDataStr, String picKey,String urlstr){
		// Posts form fields as getttkyOneData does and rewrites three known places: data.avatar
		// when data is an object, each data[i].uploadfiles when data is an array, and each
		// dianzan[i].avatar. Since data is either an object or an array, at least one of the first
		// two blocks throws and prints its stack trace.
		JSONObject jsonobj = null;
		try {
			String serviceUrl = versionHelper.strUrl + urlstr;
			HttpPost httpRequest = new HttpPost(serviceUrl);
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(!TextUtils.isEmpty(postDataStr))
			{
				JSONObject  jsons=new JSONObject(postDataStr); 
				for(Iterator<?> jsonkeysfrom = jsons.keys(); jsonkeysfrom.hasNext();) 
				{ 
					String key=jsonkeysfrom.next().toString();
					params.add(new BasicNameValuePair(key, jsons.get(key).toString()));
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				jsonobj = new JSONObject(strResult.replace("null","未设置")); 
			}
				try{
					jsonobj.getJSONObject("data").put("avatar", getOneImage(jsonobj.getJSONObject("data").getString("avatar")));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				try{
					// All iterations share one try block, so one failing element stops the loop
					// and leaves later uploadfiles paths remote.
					for(int i=0;i<jsonobj.getJSONArray("data").length();i++)
					{
						jsonobj.getJSONArray("data").getJSONObject(i).put("uploadfiles", getOneImage(jsonobj.getJSONArray("data").getJSONObject(i).getString("uploadfiles")));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				try{
					for(int i=0;i<jsonobj.getJSONArray("dianzan").length();i++)
					{
						jsonobj.getJSONArray("dianzan").getJSONObject(i).put("avatar", getOneImage(jsonobj.getJSONArray("dianzan").getJSONObject(i).getString("avatar")));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/*所有有关滴滴的onedata访问*/
	public static JSONObject getttkyrzData(String postDataStr, String picKey,String urlstr){
		// Like getttkyzyData but without the null placeholder replacement, and images go through
		// getOnerzImage, which names each local file by dbHelper.getPicName() and downloads every
		// time. Returns null when the request fails or the status is not 200.
		JSONObject jsonobj = null;
		try {
			String serviceUrl = versionHelper.strUrl + urlstr;
			HttpPost httpRequest = new HttpPost(serviceUrl);
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(!TextUtils.isEmpty(postDataStr))
			{
				JSONObject  jsons=new JSONObject(postDataStr); 
				for(Iterator<?> jsonkeysfrom = jsons.keys(); jsonkeysfrom.hasNext();) 
				{ 
					String key=jsonkeysfrom.next().toString();
					params.add(new BasicNameValuePair(key, jsons.get(key).toString()));
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				jsonobj = new JSONObject(strResult); 
			}
				try{
					
					// Empty uploadfile_1, _2 or _3 values are left as they are; a missing key
					// throws and skips every later slot in this block.
					if(!jsonobj.getJSONObject("data").getString("uploadfile_1").equals(""))
					{
						 
						jsonobj.getJSONObject("data").put("uploadfile_1", getOnerzImage(jsonobj.getJSONObject("data").getString("uploadfile_1")));
					}
						
					if(!jsonobj.getJSONObject("data").getString("uploadfile_2").equals(""))
					{
						
						jsonobj.getJSONObject("data").put("uploadfile_2", getOnerzImage(jsonobj.getJSONObject("data").getString("uploadfile_2")));
					}
					
					if(!jsonobj.getJSONObject("data").getString("uploadfile_3").equals(""))
					{
						
						jsonobj.getJSONObject("data").put("uploadfile_3", getOnerzImage(jsonobj.getJSONObject("data").getString("uploadfile_3")));
					}

				}
				catch(Exception e)
				{ 
					e.printStackTrace();
				}
				try{
					// Both card images share one try block, so if the cardzhengmian step throws,
					// cardbeimian is not processed.
					jsonobj.getJSONObject("data").put("cardzhengmian", getOnerzImage(jsonobj.getJSONObject("data").getString("cardzhengmian")));
					jsonobj.getJSONObject("data").put("cardbeimian", getOnerzImage(jsonobj.getJSONObject("data").getString("cardbeimian")));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/**
	 * Sends postDataStr URL-encoded as a whole, as getOneData does, applies the null placeholder
	 * and replaces avatar with a local path in every element of the picKey array. Returns null on
	 * request or parse failure.
	 */
	public static JSONObject getpqxxviewData(String postDataStr, String picKey){
		JSONObject jsonobj = null;
		try {
			String serviceUrl = versionHelper.strUrl + "api/mobile/index.php?";
			URL url = new URL(serviceUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true); // 允许输出
			StringBuffer params = new StringBuffer();
			params.append(URLEncoder.encode(postDataStr, "utf-8"));
			byte[] bypes = params.toString().getBytes();
			conn.getOutputStream().write(bypes);// 输入参数
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = StreamTool.readInputStream(is); 
				String jsonStr = new String(data);
				jsonobj = new JSONObject(jsonStr.replace("null","未设置")); //suc返回内容
				
				
				try{
					// The loop stops at the first exception, so elements after one that lacks
					// avatar keep their remote paths.
					for(int i=0;i<jsonobj.getJSONArray(picKey).length();i++)
					{
						jsonobj.getJSONArray(picKey).getJSONObject(i).put("avatar", getOneImage(jsonobj.getJSONArray(picKey).getJSONObject(i).getString("avatar")));
					}
				} catch(Exception e)
				{
					
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/**
	 * Posts postDataStr as raw text and parses the reply without the placeholder replacement;
	 * then, for each element of the dataKey array, the field named picKey becomes a local path
	 * from getOneImage.
	 */
	public static JSONObject getxcData(String postDataStr, String dataKey,String picKey){
		JSONObject jsonobj = null;
		try {
			String serviceUrl = versionHelper.strUrl + "api/mobile/index.php?";
			URL url = new URL(serviceUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true); // 允许输出
			StringBuffer params = new StringBuffer();
			// Unlike getOneData, the caller's text goes out unencoded, byte for byte, in the
			// platform default charset.
			params.append(postDataStr);
			byte[] bypes = params.toString().getBytes();
			conn.getOutputStream().write(bypes);// 输入参数
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = StreamTool.readInputStream(is); 
				String jsonStr = new String(data);
				jsonobj = new JSONObject(jsonStr); //suc返回内容
				
				
				try{
					for(int i=0;i<jsonobj.getJSONArray(dataKey).length();i++)
					{
						jsonobj.getJSONArray(dataKey).getJSONObject(i).put(picKey, getOneImage(jsonobj.getJSONArray(dataKey).getJSONObject(i).getString(picKey)));
					}
				} catch(Exception e)
				{
					
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/*上传文件，strBase64拼在地址后面作为参数，返回服务器的JSON字符串*/
	public static String uploadwithbase64(String strBase64, String strFileName,String strCsm){
		String jsonobj = null;
		HttpClient httpclient = new DefaultHttpClient();
		// Forces HTTP/1.1 for this client.
		httpclient.getParams().setParameter(
		        org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
		        HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(versionHelper.strUrl+"api/mobile/upfileforencode.php?"+strBase64);
		HttpContext httpContext = new BasicHttpContext();
		  MultipartEntity entity = new MultipartEntity(); 
			File file = new File(strFileName);
			FileBody fileBody = new FileBody(file,strCsm);   
			entity.addPart("uploadfile", fileBody);  
			httppost.setEntity(entity);
		HttpResponse response = null;
		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			HttpEntity resEntity = response.getEntity(); 
			// A failed execute leaves response null, so getEntity throws, the exception is caught
			// and null is returned; the client is still shut down below.
			jsonobj = EntityUtils.toString(resEntity).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		return jsonobj;
	}
	/*上传文件，strBase64编码后拼在地址后面作为参数，返回服务器的JSON字符串*/
	public static String uploadwithbase64forencode(String strBase64, String strFileName,String strCsm){
		String jsonobj = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
			        org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
			        HttpVersion.HTTP_1_1);
			HttpClientParams.setCookiePolicy(httpclient.getParams(),CookiePolicy.BROWSER_COMPATIBILITY);
			String strurlbase64=URLEncoder.encode(strBase64,"utf-8");
			HttpPost httppost = new HttpPost(versionHelper.strUrl+"api/mobile/upfileforencode.php?"+strurlbase64);
			HttpContext httpContext = new BasicHttpContext();
			if(!strFileName.equals(""))
			{
				  MultipartEntity entity = new MultipartEntity(); 
					File file = new File(strFileName);
					FileBody fileBody = new FileBody(file,strCsm);   
					entity.addPart("uploadfile", fileBody);  
					httppost.setEntity(entity);
			}
			HttpResponse response = null;
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				HttpEntity resEntity = response.getEntity(); 
				jsonobj = EntityUtils.toString(resEntity).toString();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return jsonobj;
	}
	/**
	 * Posts an optional file to upfileforencode.php with strBase64 URL-encoded into the query
	 * string, then parses the reply and adds oldfile, a local copy of data.soundfile. Returns the
	 * JSON text, or null if the request fails or the reply is not JSON.
	 */
	public static String uploadwithpost(String name, String strBase64, String filename, String strcsm)
	{
		JSONObject jsonret = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// The one-argument URLEncoder.encode uses the platform default charset rather than a
			// named one.
			HttpPost httppost = new HttpPost( versionHelper.strUrl+"api/mobile/upfileforencode.php?"+URLEncoder.encode(strBase64));
			if(!filename.equals(""))
			{
				File srcfile = new File(filename); 
				FileBody bin = new FileBody(srcfile,strcsm); 
				MultipartEntity reqEntity = new MultipartEntity(); 
				reqEntity.addPart("uploadfile", bin);
				httppost.setEntity(reqEntity);
			}
			HttpResponse response = null;
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			HttpEntity resEntity = response.getEntity();
			System.out.println("----------------------------------------");
			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				System.out.println("Response content length: "
						+ resEntity.getContentLength());
				System.out.println("Chunked?: " + resEntity.isChunked());
			}
			try {
							String strreturn=EntityUtils.toString(resEntity);
							try {
								jsonret=new JSONObject(strreturn);
								// A reply without data.soundfile is still returned, since jsonret
								// is set before this line throws.
								jsonret.put("oldfile", getOneImage(jsonret.getJSONObject("data").getString("soundfile")));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally { 
			httpclient.getConnectionManager().shutdown(); 
		}
		return jsonret==null?null:jsonret.toString();
	}
	/**
	 * Posts postDataStr unencoded, applies the null placeholder, and replaces userinfo[0].avatar
	 * and each photoList thumbfiles path with a local file in versionHelper.strPicPath,
	 * downloading only files not already on disk. On any exception it returns whatever jsonobj
	 * holds at that point, possibly partly rewritten, without disconnecting.
	 */
	public static JSONObject getgrzyData(String postDataStr){//self的view
		JSONObject jsonobj = null;
		
		HttpURLConnection conn = null;
		try {
			String serviceUrl = versionHelper.strUrl + "api/mobile/index.php?";
			URL url = new URL(serviceUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true); // 允许输出
			StringBuffer params = new StringBuffer();
			params.append(postDataStr);
			byte[] bypes = params.toString().getBytes();
			conn.getOutputStream().write(bypes);// 输入参数
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = StreamTool.readInputStream(is); 
				String jsonStr = new String(data);
				jsonobj = new JSONObject(jsonStr.replace("null","未设置")); //suc返回内容
				
				String[] arrayPicName = jsonobj.getJSONArray("userinfo").getJSONObject(0).get("avatar").toString().split("/");
				// Unlike the other image helpers, this one keeps the extension in the local name,
				// so abc.jpg is saved as abc.jpg.
				String strFileName = versionHelper.strPicPath + arrayPicName[arrayPicName.length-1];
				
				File f = new File(strFileName);
				if(!f.exists())
				{
					byte[] data1=null;
					try {
						data1 = getImage(versionHelper.strUrl+jsonobj.getJSONArray("userinfo").getJSONObject(0).get("avatar").toString());
					} catch (Exception ef) {
						ef.printStackTrace();
					}
					Bitmap bm;
					if(data1!=null)
					{
						bm = BitmapFactory.decodeByteArray(data1, 0, data1.length);
						try
						{
							saveFile(bm,strFileName);/////保存
						}
						catch (IOException eff) {
							eff.printStackTrace();
						}
				
					}
				
				}
				// The avatar is set to the local path even if the download or the save failed, so
				// callers may get a path to a missing file.
				jsonobj.getJSONArray("userinfo").getJSONObject(0).put("avatar", strFileName);
				// After the placeholder replacement, a null photoList reads as 未设置 and is skipped.
				if(!jsonobj.getString("photoList").equals("未设置")){
					// The loop reads from a re-parsed copy but writes into jsonobj's own photoList
					// array; the indexes line up because both come from the same text.
					JSONArray jsonarrphotoList = new JSONArray(jsonobj.getString("photoList"));
					int xccount = jsonarrphotoList.length();
					for(int i=0; i < xccount; i++){
						String[] arrayPicName1 = jsonarrphotoList.getJSONObject(i).get("thumbfiles").toString().split("/");
						String strFileName1 = versionHelper.strPicPath + arrayPicName1[arrayPicName1.length-1];
						File f1 = new File(strFileName1);
						if(!f1.exists()){
							byte[] data1=null;
							try {
								data1 = getImage(versionHelper.strUrl+jsonarrphotoList.getJSONObject(i).get("thumbfiles").toString());
							} catch (Exception ef) {
								ef.printStackTrace();
							}
							Bitmap bm;
							if(data1!=null)
							{
								bm = BitmapFactory.decodeByteArray(data1, 0, data1.length);
								try
								{
									saveFile(bm,strFileName1);/////保存
									// A new download records the local path only if saving did not
									// throw; otherwise that entry keeps its remote path.
									jsonobj.getJSONArray("photoList").getJSONObject(i).put("thumbfiles", strFileName1);
								}
								catch (IOException eff) {
									eff.printStackTrace();
								}
						
							}
						}else{
							jsonobj.getJSONArray("photoList").getJSONObject(i).put("thumbfiles", strFileName1);
						}
						
				}
			}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return jsonobj;
		}
		try {
			// conn is non-null here, since any failure before the connection opens returns from
			// the catch above.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/**
	 * Posts postDataStr unencoded with a 5-second read timeout and turns the reply's data array
	 * into one string map per row, reusing cached images, downloading each row's music through
	 * getOneAmr and localizing each photolist thumbnail. Returns an empty list for returnflag -5,
	 * for empty data or on any failure.
	 */
	public static List<Map<String, Object>> getListData(String postDataStr, String picKey){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String,Object>();
		try {
			String serviceUrl = versionHelper.strUrl + "api/mobile/index.php?";
			URL url = new URL(serviceUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true); // 允许输出
			conn.setReadTimeout(5 * 1000);
			conn.setDoInput(true); // 允许输入
			conn.setUseCaches(false); // 不允许缓存
			StringBuffer params = new StringBuffer();
			params.append(postDataStr);
			byte[] bypes = params.toString().getBytes();
			conn.getOutputStream().write(bypes);// 输入参数
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = StreamTool.readInputStream(is); 
				String jsonStr = new String(data);
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(jsonStr.replace("null","未设置"));
					// A reply without returnflag throws JSONException here; the catch below
					// absorbs it and leaves the list empty.
					if(jsonobj.getString("returnflag").equals("-5"))
					{
						return new ArrayList<Map<String, Object>>();
					}
					if(jsonobj.get("data").toString().equals("null")||jsonobj.get("data").toString().equals(""))
					{
						return new ArrayList<Map<String, Object>>();
					}
					JSONArray array = new JSONArray(jsonobj.get("data").toString());
					for(int i=0; i<array.length();i++)
					{
						if(!picKey.equals("")){
							String[] arrayPicName = array.getJSONObject(i).get(picKey).toString().split("/");
							String strFileName = versionHelper.strPicPath + arrayPicName[arrayPicName.length-1];
							strFileName=strFileName.replace(".jpg", "");
							strFileName=strFileName.replace(".png", "");
							strFileName=strFileName.replace(".gif", "");
							File f = new File(strFileName);
							// A file already present is reused without downloading, unlike
							// getttkyListData.
							if(!f.exists())
							{
								byte[] data1=null;
								try {
									data1 = getImage(versionHelper.strUrl+array.getJSONObject(i).get(picKey).toString());
								} catch (Exception ef) {
									ef.printStackTrace();
								}
								Bitmap bm;
								if(data1!=null)
								{
									bm = BitmapFactory.decodeByteArray(data1, 0, data1.length);
									try
									{
										saveFile(bm,strFileName);/////保存
									}
									catch (IOException eff) {
										eff.printStackTrace();
										break;
									}
								}
							
							}
							array.getJSONObject(i).put(picKey, strFileName);
						}
						try{
							// A row without music is skipped by this catch; a failed download
							// inside getOneAmr stores an empty string.
							array.getJSONObject(i).put("music", getOneAmr(array.getJSONObject(i).getString("music")));
						}
						catch(Exception e)
						{
							
						}
						try{
							if(!array.getJSONObject(i).get("photolist").toString().equals("未设置")){
								JSONArray jsonphotolist= array.getJSONObject(i).getJSONArray("photolist");
								for(int j=0;j<jsonphotolist.length();j++){
									String[] PicName = jsonphotolist.getJSONObject(j).get("thumbfiles").toString().split("/");
									String strFileName = versionHelper.strPicPath + PicName[PicName.length-1];
									File f = new File(strFileName);
									// Thumbnails already on disk only get their local path;
									// missing ones are fetched through getOneImage.
									if(!f.exists()){
										array.getJSONObject(i).getJSONArray("photolist").getJSONObject(j).put("thumbfiles",getOneImage(jsonphotolist.getJSONObject(j).get("thumbfiles").toString()));
							
									}else{
										array.getJSONObject(i).getJSONArray("photolist").getJSONObject(j).put("thumbfiles", strFileName);
									}
								}
							}
						}catch (Exception eff) {
							eff.printStackTrace();
						}
						// Same rule as in getttkyListData: row 0's keys define every map, and a
						// row missing one of them ends the loop.
						Iterator<?> jsonkeys =  array.getJSONObject(0).keys();//获取json对象的keys即返回表的列名
						map = new HashMap<String,Object>();
						try {
							while(jsonkeys.hasNext()){//jsonkeys.hasNext() 只要有下一个
								String key = jsonkeys.next().toString();
								map.put(key, array.getJSONObject(i).get(key).toString());//分别取值 
							}
							list.add(map);//多行的集合
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}
					}
				  
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list==null||list.toString()=="")
			list = new ArrayList<Map<String,Object>>();  
		return list;  
	}
	/**
	 * Downloads versionHelper.strUrl plus strurl as an image and saves it as JPEG in
	 * versionHelper.strPicPath under a name from dbHelper.getPicName(), deleting any file already
	 * there. Returns that path whether or not the download succeeded.
	 */
	public static String getOnerzImage(String strurl){
		String strFileName = versionHelper.strPicPath + dbHelper.getPicName();
		File f = new File(strFileName);
		if(f.exists()){
			try{
					f.delete();
			}
			catch(Exception e)
			{
				
			}
		}
		byte[] data1=null;
		try {
			data1 = getImage(versionHelper.strUrl+strurl);
		} catch (Exception ef) {
			ef.printStackTrace();
		}
		Bitmap bm=null;
		if(data1!=null)
		{
			bm = BitmapFactory.decodeByteArray(data1, 0, data1.length);
			try
			{
				saveFile(bm,strFileName);/////保存
			}
			catch (IOException eff) {
				eff.printStackTrace();
			}
	
		}
		try{
			// Frees the bitmap's pixel memory; when the download failed, bm is null and the
			// resulting exception is ignored.
			bm.recycle();
		}catch (Exception erre) {
			;
		}
		return strFileName;
	}
	/**
	 * Downloads versionHelper.strUrl plus strurl and saves it as JPEG in versionHelper.strPicPath
	 * under the URL's last segment with .jpg, .png and .gif removed, so upload/u12.png becomes
	 * strPicPath plus u12. Downloads on every call and returns the path even when nothing was
	 * written.
	 */
	public static String getOneImage(String strurl){
		
		String[] arrayPicName = strurl.split("/");
		String strFileName = versionHelper.strPicPath + arrayPicName[arrayPicName.length-1];
		strFileName=strFileName.replace(".jpg", "");
		strFileName=strFileName.replace(".png", "");
		strFileName=strFileName.replace(".gif", "");
		File f = new File(strFileName);
		if(!f.exists()){
			try{
					f.delete();
			}
			catch(Exception e)
			{
				
			}
		}
		byte[] data1=null;
		try {
			data1 = getImage(versionHelper.strUrl+strurl);
		} catch (Exception ef) {
			ef.printStackTrace();
		}
		Bitmap bm=null;
		if(data1!=null)
		{
			bm = BitmapFactory.decodeByteArray(data1, 0, data1.length);
			try
			{
				saveFile(bm,strFileName);/////保存
			}
			catch (IOException eff) {
				eff.printStackTrace();
			}
	
		}
		try{
			// Same cleanup as in getOnerzImage; a null bitmap from a failed download is absorbed
			// by the empty catch.
			bm.recycle();
		}catch (Exception erre) {
			;
		}
		return strFileName;
	}
	/**
	 * 通过URL取得HttpURLConnection
	 * 然后得到InputSteam,最后将InputStream解析成byte[]
	 * 把图片内容换成byte[]
	 */
	public static byte[] getImage(String path) throws Exception{
		// Opens a GET with a 5-second connect timeout and, on status 200, reads the whole body
		// into memory through readStream. URL and network errors propagate to the caller, which is
		// why every caller wraps it in try and also checks for null.
		URL url = new URL(path);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return readStream(inStream);
		}
		return null;
	}
	/**
	 * Returns the open body stream on status 200, otherwise null; the caller owns the stream and
	 * must close it.
	 */
	public static InputStream getImageStream(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return conn.getInputStream();
		}
		return null;
	}
	
	/**
	 * 将一个inputstream里面的数据读出来并且写到一个byteArrayOutputstram中
	 * 然后将outputstream里面的数据转换成byte[]
	 */
	public static  byte[] readStream(InputStream inStream) throws Exception
	{ 
		// Copies in 1024-byte chunks until read returns -1, then closes the input stream too, so
		// the caller must not read from it again.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while((len = inStream.read(buffer))!= -1){
			outStream.write(buffer,0,len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	/**
	 * Writes bm as JPEG at quality 100 to fileName, replacing any existing file; mkdir creates
	 * versionHelper.strPicPath only when its parent already exists. Every failure, including a
	 * null bitmap, is printed and swallowed here.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		try{
			File dirFile = new File(versionHelper.strPicPath);
			if(!dirFile.exists()){
				dirFile.mkdir();
			}
			
			File myCaptureFile = new File(fileName);
			if(myCaptureFile.exists()){
				myCaptureFile.delete();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Saves the audio at versionHelper.strUrl plus urlStr into versionHelper.strLyPath under its
	 * last path segment with .amr removed, returning early when that file already exists. On any
	 * failure the partial file is deleted and an empty string is returned.
	 */
	public static String getOneAmr(String urlStr){
	        InputStream inputStream = null;  
	        FileOutputStream fileOutputStream = null;  
	        
	        String[] arrayPicName = urlStr.split("/");
	        String fileName = versionHelper.strLyPath + arrayPicName[arrayPicName.length-1];
	        fileName=fileName.replace(".amr", "");
		try {  
			File f = new File(fileName);
			if (f.exists()) {  
			    return fileName;  
			} 
			else{
			  // A null stream from getInputStreamFromURL makes the first read throw, which deletes
			  // the newly created empty file and returns an empty string.
			  inputStream = getInputStreamFromURL(versionHelper.strUrl+urlStr);  
		        f.createNewFile();  
		        fileOutputStream = null;  
		        try {  
		            fileOutputStream = new FileOutputStream(f);  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }  
		        byte[] tmpBytes = new byte[1024];  
		        int readlenght;
		        while (true) {  
	                if ((readlenght=inputStream.read(tmpBytes)) == -1) {  
	                    break;  
	                }  
	                fileOutputStream.write(tmpBytes, 0, readlenght);
		        }  
			}
		} catch (Exception e) {  
		    e.printStackTrace();  
		    new File(fileName).delete();  
		    return "";  
		} finally {  
		      
		    // Also runs after the cached return, where both streams are still null; the close then
		    // throws and is printed, and the return value stays unchanged.
		    try {  
		        inputStream.close();  
		        fileOutputStream.close();  
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    }  
		      
		}  
		  return fileName;  
	}
	 /**
	  * Shared static URL, overwritten by every getInputStreamFromURL call.
	  */
	 private static URL url = null;  
	    /**
	     * Returns the open response stream, or null when the URL is malformed or the connection
	     * fails; the caller must close it. Status codes are not checked here.
	     */
	    public static InputStream getInputStreamFromURL(String urlStr) {  
	        HttpURLConnection urlConn = null;  
	        InputStream inputStream = null;  
	        try {  
	            url = new URL(urlStr);  
	            urlConn = (HttpURLConnection) url.openConnection();  
	            urlConn.connect();  
	            inputStream = urlConn.getInputStream();  
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return inputStream;  
	    } 
}
