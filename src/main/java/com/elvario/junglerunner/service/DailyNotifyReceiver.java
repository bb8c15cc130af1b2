package com.elvario.junglerunner.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.elvario.junglerunner.net.HandyCateDao;
import com.elvario.junglerunner.net.NetService;
import com.elvario.junglerunner.net.NetworkException;
import com.elvario.junglerunner.net.PushResult;
import com.elvario.junglerunner.net.TaskResult;
import com.elvario.junglerunner.net.TryCatchWrapRunner;
import com.elvario.junglerunner.yyh.JungleRunner;
import com.elvario.junglerunner.yyh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyNotifyReceiver extends BroadcastReceiver {

	private Context ctext;
	protected AsyncTask<?, ?, ?> loadingTask;
	private Bundle bundle;
	private HandyCateDao hd;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	

	@SuppressWarnings("deprecation")
	private Notification.Builder nBuilder;
	
	private String sKey = "0";
	private String sData = "0";

	@Override
	public void onReceive(Context context, Intent intent) {
		this.ctext = context;
		// Only this alarm action is handled and every other intent is ignored.
		if (intent.getAction().equals("ELVARIO_DAYLY_SYNC_STATUS_CLOCK")) {
			try {
				getSharedDataBase();
				Log.i("DailyNotifyReceiver onReceive Start==: ", getNowTimeToServer());
				// A close flag of "1" stops all work here, both the sync and local delivery.
				if("0".equals(getSyncClose())){
					// The pending key and list are read before checkTime, so both branches act on
					// the stored state.
					sKey = getSyncKey();
					sData = getSyncData();
					if (checkTime()) {
						Log.i("aaaaaa Local sData==: ", sData);
						cmccSyncAppStatus ();
					} else {
						doLocalTask();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}

	}

	public boolean checkTime() {
		// The interval is stored in seconds, so the default "14400" gives 14,400,000 ms, which is
		// four hours. The default last time lies in 2010, so the first run always syncs. A
		// non-numeric interval throws, and onReceive catches it.
		String sTime = getSyncTime();
		Date lastTime = getSyncLastTime();
		Date nowTime = new Date();
		long elapsed = nowTime.getTime() - lastTime.getTime();
		long lTime = Integer.parseInt(sTime) * 1000L;
		return elapsed >= lTime;

	}
	
	public void cmccSyncAppStatus () {
		// Index 0 is the device id, 1 the subscriber id and 2 the line number, so the keys below
		// are not in array order.
		String[] s = getMobileInfo();
		bundle = new Bundle();
		bundle.putString("imei", s[0]);
        bundle.putString("phone", s[2]);
        bundle.putString("imsi", s[1]);
        bundle.putString("time", getNowTimeToServer());
        bundle.putString("ua", getUa());
        bundle.putString("pid", "1001");
        bundle.putString("chn", "80001020");
        bundle.putString("tkdata", "80001020");
        bundle.putString("arena", JungleRunner.arena);
        bundle.putString("ossdk", getMobileSdk());
        bundle.putString("osver", getMobileOs());
        bundle.putString("appver", getAppVer());
		//NetService初始化
        NetService.init(ctext);
        hd = new HandyCateDao(ctext);
        dohttp();
	}
	
	private void dohttp() {
		// The request runs in doInBackground and onPostExecute runs on the main thread, so the
		// preference writes and notifications below happen there.
		AsyncTask<Object, Object, TaskResult<?>> mAsyncTask = new AsyncTask<Object, Object, TaskResult<?>>(){
			@Override
			protected TaskResult<?> doInBackground(Object... params) {
				
								
    			TryCatchWrapRunner<Object> runner = new TryCatchWrapRunner<Object>(){
    			
					@Override
    				public Object run() throws  NetworkException, ParseException{	
	    				return hd.getServerData(bundle);
    				}
    			};
    			return runner.execute();				
			}
			@Override
			protected void onPostExecute(TaskResult<?> mTaskResult) {
				try{
					if(checkTaskError(mTaskResult)){
						String sResult = (String)mTaskResult.getValue();
						PushResult result = new PushResult();
						result.fromJSONString(sResult);
						//Nexttime == 0 ,请客户端关闭主动请求功能Alarm关闭
						if("0".equals(result.getNexttime())){
							setSyncClose();
						}else{
							// The new interval and the current time are saved before the result
							// code is checked, so even a non-"0" result pushes the next sync back.
							setNextTime(result.getNexttime());
							if("0".equals(result.getResult())){
								// Key "0" means nothing is pending, so the server list is used as
								// is; otherwise it is appended to the stored list.
								if("0".equals(sKey)){
									setTaskCon(sResult);
								}else{
									setTaskCon(addTaskCon(sResult));
								}
							}else if ("1".equals(result.getResult())){
								doLocalTask();
							}else{
								doLocalTask();
							}
						}
					}else{
						doLocalTask();
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
					doLocalTask();
				}
			}
		};
		loadingTask = mAsyncTask;
		mAsyncTask.execute(new Object());
	}
	
	//合并两个List
	public String addTaskCon(String sResult){
		// Stored items keep their order and the server items follow them, and the server's
		// nexttime replaces the stored one. If parsing throws, whatever was parsed up to that
		// point is serialized.
		PushResult result = new PushResult();
		PushResult resultAll = new PushResult();
		try{			
			resultAll.fromJSONString(sData);
			result.fromJSONString(sResult);
			for(int i = 0; i < result.getList().size(); i++){
				PushResult.PushData mData = result.getList().get(i);
				resultAll.addList(mData);
			}
			resultAll.setNexttime(result.getNexttime());
			
		}catch(Exception ex){
			ex.printStackTrace();			
		}
		return resultAll.toString();
	}

	private void doLocalTask() {
		// Key "0" means no list is pending, so there is nothing to deliver.
		if (!"0".equals(sKey)) {
			setTaskCon(sData);
		}
	}

	public boolean checkTaskError(TaskResult<?> result) {
		// Returns true only when the task finished with OK, and a null result counts as failure.
		boolean isOk = false;
		if (result != null) {
			switch (result.getRetCode()) {
			case OK:
				isOk = true;
				break;
			default:
				break;
			}
		}
		return isOk;
	}

	private void setToast(String s) {
		// Drops the first 10 characters, so a shorter string throws
		// StringIndexOutOfBoundsException.
		Toast.makeText(this.ctext, s.substring(10), Toast.LENGTH_LONG).show();

	}
	
	//任务信息 Notification
	private void setTaskCon(String sResult){
		// The list is parsed twice, once to iterate and once to remove delivered items, so
		// removals never disturb the loop index.
		try{
			PushResult result = new PushResult();
			PushResult resultAll = new PushResult();
			result.fromJSONString(sResult);
			resultAll.fromJSONString(sResult);
			// idel counts removals, so i - idel is the item's current position in resultAll. With
			// items 0, 1 and 2 where 0 and 2 are due, index 0 is removed first, then item 2 is
			// removed at 2 - 1 = 1.
			int idel = 0;
			for(int i = 0; i < result.getList().size(); i++){
				PushResult.PushData mData = result.getList().get(i);
				// A time of "0" means deliver at once.
				if("0".equals(mData.getTime())){
					big_notification(mData);
					resultAll.delList(i - idel);
					idel++;
				} else if(mData.getTime().compareTo(getNowTime()) <= 0){
					big_notification(mData);
					resultAll.delList(i - idel);
					idel++;
				}
				
			}
			// An emptied list resets key and data to "0"; otherwise key "1" marks the remaining
			// items as pending.
			if(resultAll.getList().size() == 0) {
				setSync("0", "0");
			}else{
				setSync("1", resultAll.toString());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
				
	}
	//直接使用Notification
	@SuppressWarnings("deprecation")
	private void setNotification(PushResult.PushData mData){
		
		// Used below SDK 16, where BigTextStyle is unavailable.
		NotificationManager mNotificationManager = (NotificationManager) ctext.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, mData.getLContent(), System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		PowerManager mPowerManager = (PowerManager) ctext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wake = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "wake");
		wake.acquire();
		
		
		CharSequence contentTitle = mData.getTitle();
		CharSequence contentText = mData.getContent();
		
		Intent notificationIntent = new Intent(ctext, JungleRunner.class);
		Bundle bundle = new Bundle();
		bundle.putString("jungleRunnerFlag", mData.getType());	
		bundle.putString("jungleRunnerTaskId", mData.getTid());
		notificationIntent.putExtras(bundle);
		
		// The tid must parse as an int. It serves as both the request code and the notification
		// id, so a repeated tid replaces the earlier notification.
		PendingIntent contentIntent = PendingIntent.getActivity(ctext, Integer.parseInt(mData.getTid()), notificationIntent, 0);
		
		
		
		notification.setLatestEventInfo(ctext, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(Integer.parseInt(mData.getTid()), notification);
		wake.release();
	}
	
	
	
    /**
     * From SDK 16 on, BigTextStyle shows the full content when the notification is expanded.
     */
    @SuppressLint("NewApi")
	public void big_notification(PushResult.PushData mData) {
		
		Notification notification;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setNotification(mData);
		} else {
			// setBuilder fills nBuilder, which the next line reads, so it must run first.
			setBuilder(R.drawable.icon, mData);
			notification = new Notification.BigTextStyle(nBuilder)
					.bigText(mData.getContent()).build();
			NotificationManager nm = (NotificationManager) ctext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(Integer.parseInt(mData.getTid()), notification);
		}
	}
    
    @SuppressLint("NewApi")
	private void setBuilder(int smallIcon, PushResult.PushData mData) {
		nBuilder = new Notification.Builder(ctext);
		Intent notificationIntent = new Intent(ctext, JungleRunner.class);
		Bundle bundle = new Bundle();
		bundle.putString("jungleRunnerFlag", mData.getType());	
		bundle.putString("jungleRunnerTaskId", mData.getTid());
		notificationIntent.putExtras(bundle);
		// SINGLE_TOP hands the intent to a JungleRunner already on top instead of starting another
		// one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The tid is the request code, so each task gets its own PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(ctext, Integer.parseInt(mData.getTid()), notificationIntent, 0);
		nBuilder.setContentIntent(pIntent);
		
		nBuilder.setSmallIcon(smallIcon);
		nBuilder.setTicker(mData.getTitle());
		nBuilder.setWhen(System.currentTimeMillis());
		nBuilder.setPriority(Notification.PRIORITY_MAX);
		// 同时提醒声音、振动、Flashing
		
		nBuilder.setDefaults(Notification.DEFAULT_ALL);
		
		nBuilder.setContentTitle(mData.getTitle());
		// This later call overrides the PRIORITY_MAX set above.
		nBuilder.setPriority(Notification.PRIORITY_HIGH); // 设置该通知优先级
		nBuilder.setAutoCancel(true);
		nBuilder.setLights(Color.GREEN, 300, 1000);
	}
	
    //电话信息
	private String[] getMobileInfo() {

		/***
		 * 返回：
		 * 设备唯一号，唯一编码,注意：这个IMEI仅仅是GSM手机的标志，而有些没有IMEI这个概念但是有类似功能的标志如CDMA手机的一个内功的ID(仅仅对于CDMA手机，GSM可以插入SIM卡(内含IMEI号)从而被唯一标识)。
		 * 设备用户唯一号，唯一的用户ID
		 * 设备电话号码，唯一的用户ID
		 */
		String[] info = { "000000000000000", "000000000000000", "00000000000" };
		// The preset zero strings are returned if the telephony lookup throws, and null or empty
		// values are replaced the same way.
		try {
		
			TelephonyManager telephonyManager = (TelephonyManager) this.ctext.getSystemService(Context.TELEPHONY_SERVICE);
			info[0] = telephonyManager.getDeviceId();
			info[1] = telephonyManager.getSubscriberId();
			info[2] = telephonyManager.getLine1Number();
		
			if("".equals(info[0])||info[0] == null){
				info[0] = "000000000000000";
			}
			if("".equals(info[1])||info[1] == null){
				info[1] = "000000000000000";
			}
			if("".equals(info[2])||info[2] == null){
				info[2] = "00000000000";
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		} 
		return info;
	}
	//获得UA
	private String getUa() {
		// A WebView must be created on the main thread, and onReceive provides that thread.
		WebView webview = new WebView(ctext);
		WebSettings settings = webview.getSettings();
		return settings.getUserAgentString();
	}
	//获得系统sdk
	private String getMobileSdk() {
		return android.os.Build.VERSION.SDK;
	}
	//获得系统OS版本
	private String getMobileOs() {
		return android.os.Build.VERSION.RELEASE;
	}
	//获得应用版本
	private String getAppVer() {
		// "-1" is returned when the version name is missing or the lookup throws.
		String version = "-1";
		try
		{
			PackageManager manager = this.ctext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.ctext.getPackageName(), 0);
			version= info.versionName;
			if("".equals(version)||version==null){
				version = "-1";
			}	
		}
		catch(Exception ex){
			ex.printStackTrace();		
		}
		return version;
	}
	
	// 数据存储
	private void getSharedDataBase(){
		// Must run before any sync getter or setter, since they all use these fields.
		this.mSharedPreferences = this.ctext.getSharedPreferences("JungleRunnerSysnc",Context.MODE_PRIVATE);
		this.mEditor = this.mSharedPreferences.edit();
	}
	//客户端推送信息Key
	private String getSyncKey() {
		return this.mSharedPreferences.getString("JungleRunnerSysncKey", "0");
	}
	//客户端推送信息Data
	private String getSyncData() {
		return this.mSharedPreferences.getString("JungleRunnerSysncData", "0");
	}
	//客户端推送信息执行间隔时间
	private String getSyncTime() {
		return this.mSharedPreferences.getString("JungleRunnerSysncTime", "14400");
		
	}
	//上次推送的时间
	private Date getSyncLastTime() {
		// If the stored value does not parse, the current time is returned, so checkTime sees no
		// elapsed time and skips the sync.
		String sd = this.mSharedPreferences.getString("JungleRunnerSysncLastTime", "20100101010101");
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			date = sdf.parse(sd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	//设置待发消息列表
	private void setSync(String sKey,String sData) {
		this.mEditor.putString("JungleRunnerSysncKey", sKey);
		this.mEditor.putString("JungleRunnerSysncData", sData);
		this.mEditor.commit();
	}
	//设置同步间隔时间，并记录本次运行时间
	private void setNextTime(String sTime) {
		// sTime is the server's nexttime, which checkTime reads as seconds.
		this.mEditor.putString("JungleRunnerSysncTime", sTime);
		this.mEditor.putString("JungleRunnerSysncLastTime", getNowTime());
		this.mEditor.commit();
	}
	
	private void setSyncClose(){
		this.mEditor.putString("JungleRunnerSysncClose", "1");
		this.mEditor.commit();
	}
	
	private String getSyncClose(){
		return this.mSharedPreferences.getString("JungleRunnerSysncClose", "0");
	}
	
	//获得简单格式的时间
	private String getNowDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
	//详细时间
	private String getNowTime (){
		// Uses the same format as the stored last time and the item times, which are compared as
		// strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}
	
	private String getNowTimeToServer(){
		// The server timestamp uses a separate, readable format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
