/*
 * Android logging helper. e() writes an error-level log line tagged with the calling frame's file
 * name, line number and method, and splits long messages into 3072-character pieces. writeToFile
 * appends tagged lines to a per-day text file under external storage, adds device and app details
 * when that day's file is created, and then removes the file from 31 days earlier. setContext has
 * to run before writeToFile, which reads package data through the stored context.
 */
package com.fenvatia.permission.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DuLog {

	private static Context sApplicationContext;
	
	/**
	 * Tags already seen by writeToFile; an unseen tag is added on first use.
	 */
	private static List<String> mTagList=new ArrayList<String>();
	
	
	/**
	 * 设置应用上下文, 用于读取应用信息
	 * @param applicationContext
	 */
	public static void setContext(Context applicationContext){
		sApplicationContext = applicationContext;
	}
	
	public static void e(String msg) {
		// Index 2 skips this overload and e(String,int), so the tag names whoever called e(msg).
		e(msg,2);
	}
	
	/**
	 * stackIndex counts frames upward from this method, with 0 being this method; an index beyond
	 * the stack depth throws ArrayIndexOutOfBoundsException.
	 */
	public static void e(String msg, int stackIndex) {
		// Null or empty messages produce no output.
		if(msg == null || msg.length() == 0){
			return;
		}	

		StackTraceElement elements[] = (new Exception()).getStackTrace();  
		StackTraceElement stackTraceElement = elements[stackIndex];  
		String className = stackTraceElement.getFileName();
		String methodName = stackTraceElement.getMethodName();
		int lineNumber = stackTraceElement.getLineNumber();
		
		// Builds a tag such as "(Foo.java:42)-->bar()".
		StringBuffer tag = new StringBuffer();
		tag.append("(");
		tag.append(className);
		tag.append(":");
		tag.append(lineNumber);
		tag.append(")");
		tag.append("-->");
		tag.append(methodName);
		tag.append("()");
		
		long limit=3072;
		if( (long)msg.length()<=limit){
			/**
			 *message没有超过限制 一次输出完毕	
			 */
			Log.e(tag.toString(), msg);
		}else{
		
			while(msg.length()>limit){
				String str=msg.substring(0,(int)limit);	
				msg=msg.substring((int)limit);
				Log.e(tag.toString(), str);
			}
			Log.e(tag.toString(), msg);
		}
	}	
	
	/** 
	 *  写入日志文件
	 */
	private static void writeToFile(String tag,String msg){		
		// The first call with a new tag takes the else branch, records the tag and calls this
		// method again, so every call reaches this branch.
		if(mTagList.contains(tag)){
			Date date = new Date();
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.ENGLISH);					
			String dateStr = sdf.format(date);
			String todayStr=dateFormat.format(date);
			
			/**
			 *  保存路径为sdcard根目录下的 “魔环” 的文件夹里面
			 */	
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();		
			File filePath=new File(savePath+"/魔环/");			
			if( !filePath.exists()){
				filePath.mkdirs();
			}				
			
			
			/**
			 *在这里可以管--tag和--line的长度   先将他们先转为字符串 计算他们的长度方便控制文字与内容的间距
			 *目前 以“ --tag：--tag  --line：-- ”的长度为标准
			 */
			String str = tag.toString();
			String input;
			// Tags longer than 12 characters get one tab and shorter ones get two, which roughly
			// lines up the message column.
			if(str.length()>12){
				input = dateStr + "\t" + "tag："+str+"\t" +msg.toString()+"\r\n";		
			}else{
				input = dateStr + "\t" + "tag："+tag.toString()+"\t\t" +msg.toString()+"\r\n";
			}
			
			
			/**
			 * --model：--  device：--device
			 */
			String deviceInfo="手机型号: "+Build.MODEL+",系统版本: "+Build.VERSION.RELEASE;
			String versionName="";
			int versionCode=0;
			String packageName="";
			TimeZone tz = null;
			try {
				// If NameNotFoundException is thrown, the values not yet assigned keep their
				// defaults.
				versionName = sApplicationContext.getPackageManager().getPackageInfo(sApplicationContext.getPackageName(), 0).versionName;
				versionCode = sApplicationContext.getPackageManager().getPackageInfo(sApplicationContext.getPackageName(), 0).versionCode;
				//applicationInfo 是从AndroidManifest.xml根据包名获取到的应用信息类
				ApplicationInfo applicationInfo = sApplicationContext.getPackageManager().getApplicationInfo(sApplicationContext.getPackageName(), 0);
				packageName = (String) sApplicationContext.getPackageManager().getApplicationLabel(applicationInfo);
				tz = TimeZone.getDefault();
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String appInfo = "应用名称："+packageName+"包名："+","+"版本号："+versionCode+","+"版本名："+versionName;
			String appStr = deviceInfo+"\r\n"+appInfo+"\r\n";
			appStr += "时间标准："+tz.getDisplayName()+",时区ID："+tz.getID()+"\r\n";


			try {
			
				/**
				 * 判断文件是否存在 不存在则创建
				 */
				
				File afile =new File(filePath+"/mohuanlog" + todayStr + ".txt");
				// The device/app header goes only into a newly created file, so each day's file
				// holds it once.
				if(!afile.exists()){
					afile.createNewFile();
					FileOutputStream outputStream = new FileOutputStream(afile, true);	
					outputStream.write(appStr.getBytes());
					outputStream.close();
				}
				
				
				/**
				 * 每天只输出一次app和手机的配置信息 若文件超过20M 则创建新文件保存日志
				 */
				FileInputStream streams = new FileInputStream(afile);	
				// available() is used as the file size here; the threshold is 20*1024*1024 =
				// 20971520 bytes.
				long available = streams.available();
				streams.close();
							
				//如果文件大于20M 生成新的文件(先做配置信息的写入 若存在则不用重写)
				if( available >= (20*1024*1024)){
					afile =new File(filePath+"/mohuanlog" + todayStr + ".txt");
					if(!afile.exists()){
						afile.createNewFile();
						FileOutputStream outputSTream = new FileOutputStream(afile, true);			
						outputSTream.write(appStr.getBytes());	
					}
				}
				
			
				/**
				 * 将tag和msg的信息保存起来
				 */			
				FileOutputStream outStream=new FileOutputStream(afile,true);
				outStream.write(input.getBytes());
				outStream.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			/**
			 * 删除30天前的日志文件
			 */

			try {
				// Today's midnight minus 30 days minus 1 ms falls on the day 31 days before today,
				// so only that one day's file is checked and deleted.
				Long  d = dateFormat.parse(todayStr).getTime() - 30L*24*3600*1000-1;	
				Date date1 = new Date(d);
				String str1 = dateFormat.format(date1);							
				File fileper = new File(filePath+"/mohuanlog" + str1 + ".txt");
				if(fileper.exists()){
					fileper.delete();
				}	
			}catch(ParseException e) {
				e.printStackTrace();
			} 
			
		}else{
			mTagList.add(tag);
			writeToFile(tag,msg);
			
		}
		}
		
}
