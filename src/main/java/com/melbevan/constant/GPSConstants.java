/*
 * Location tuning and status codes: updates need at least 10 m and 3000 ms, searches span 10 km,
 * GPS states are 20 to 22, default zooms are 15 and 14, and the splash shows 3000 ms.
 */
package com.melbevan.constant;

public class GPSConstants {

	/** 定位距离间隔(米)代表大于10米才刷新 ***/
	public static final int GPSDistanceDelta=10;
	/** 定位时间间隔(毫秒)代表大于3秒才刷新 ***/
	public static final int GPSTimeDelta=3000;
	/**搜索范围:以当前位置为中心的多少千米**/
	public static final double SearchRadiusKM=10f;
	
	/**GPS没打开***/
	public static final int GPSOFF=20;
	/**GPS打开失败***/
	public static final int GPSFAILED=21;
	/**GPS打开成功***/
	public static final int GPSUCCESSFUL=22;
	
	/** 缺省的GPS缩放级别 **/
	public static final int DefaultGPSZoomLevel=15;
	
	/** 缺省的搜索缩放级别 **/
	public static final int DefaultSearchZoomLevel=14;
	
	/**splash displaty time**/
	public static final int SplashDisplayTime =3000;
}
