/*
 * Holds a global on/off flag for the statistic calls and the hooks that pages and events call
 * into.
 */
package cn.solbetix.base.utils;

import android.content.Context;

/**
 * 友盟统计工具类
 *
 */
public class UmengStatisticUtil {

	/** 
	 * 是否打开友盟统计
	 */
	public static boolean isUmengOpenStatistic = true;
	
	/**
	 * This only assigns the public static flag; code can also write the field directly, with the
	 * same effect.
	 */
	public static void setUmengOnEventOpenOrNot(boolean isUmengOpen)
	{
		UmengStatisticUtil.isUmengOpenStatistic = isUmengOpen;
	}
	
	/**
	 * 进入Activity
	 */
	@SuppressWarnings("static-access")
	public static void setPageStart(String activityName)
	{
	}
	
	/**
	 * 退出Activity
	 */
	@SuppressWarnings("static-access")
	public static void setPageEnd(String activityName)
	{
	}

	/**
	 * Takes the context, an event ID and a value for one event.
	 */
	@SuppressWarnings("static-access")
	public static void setUmengOnEvent(Context context, String eventId, String value) {
	}

	/**
	 * 设置onPause
	 */
	@SuppressWarnings("static-access")
	public static void setPageOnpause(Context ctx)
	{
	}
	
	/**
	 * 设置onResume
	 */
	@SuppressWarnings("static-access")
	public static void setPageOnresume(Context ctx)
	{
	}

}
