/*
 * Application-wide constants: storage path, preference file names, push message keys, account
 * binding codes, a build switch, service endpoints and download state codes. GK_FILE_PATH joins
 * the external storage root with "/gx" when the class loads. BASE_URL comes from the system
 * property "gx.base_url" when set, else from the built-in address. Each endpoint string is built
 * from it once at class load, so setting the property later changes no endpoint.
 */
package com.melbevan.constant;

import android.os.Environment;

/**
 * 
 * 常量定义类器
 * 
 */
public class Constants {

    /**
     * 文件存储路径
     */
    public static final String GK_FILE_PATH = Environment.getExternalStorageDirectory() + "/gx";

    /**
     * SharedPreferences存储配置文件名
     */
    public static String SHAREDPREFERENCES = "gainko";

    /**
     * 缓存SharedPreferences存储配置文件名
     */
    public static String SHAREDPREFERENCES_CACHE = "gainko_cache";

    /**
     * 保存推送用户设备标识的key
     */
    public static final String PUSH_DEVICE_ID_KEY = "devId";
    /**
     * 保存推送用户设备渠道标识的key
     */
    public static final String PUSH_CHANNEL_ID_KEY = "ch";
    /**
     * 保存推送消息内容的key
     */
    public static final String PUSH_DATA_KEY = "data";
    
    /**
     * Unlike the keys above these binding codes are not final, so any code can reassign them at
     * run time.
     */
    public static String BANGDING_SINA = "WB";
    public static String BANGDING_QQ = "QQ";
    
    /**
     * Build switches.
     */
    public static class Config {
        /**
         * Code testing this switch can only change with a rebuild.
         */
        public static final boolean DEVELOPER_MODE = false;
    }

    // *****************************************************************************/
    // **********************************Http数据请求相关*********************************/
    // *****************************************************************************/
    // 接口地址
    public static final String BASE_URL = System.getProperty("gx.base_url", "http://203.0.113.1:8080/travel-logical-service");

    // 获取推荐信息
    public static final String RECOMMENT = BASE_URL + "/service/index/recommend/search";
    // 获取新闻信息
    public static final String MESSAGE = BASE_URL + "/service/index/info/search";
    // 获取景点信息
    public static final String SENERY_SEARCH = BASE_URL + "/service/index/scenic/search";
    // 获取景点配置
    public static final String CONFIG = BASE_URL + "/service/index/common/loadConfig";
    // 获取POI
    public static final String POI_SEARCH = BASE_URL + "/service/index/poi/search";
    // 获取新闻详情
    public static final String MESSAGE_DETAIL = BASE_URL + "/service/index/info/detail";
    // 获取活动详情
    public static final String ACTIVITY_DETAIL = BASE_URL + "/service/index/info/detail";
    // 获取景点详情
    public static final String SCENERY_DETAIL = BASE_URL + "/service/index/scenic/detail";
    // 获取景点下各语音导览的详情
    public static final String SCENERY_VOICE_DETAIL = BASE_URL + "/service/index/spot/detail";
    // 获取推荐详情
    public static final String RECOMMENT_DETAIL = BASE_URL + "/service/index/recommend/detail";
    // 获取评论信息
    public static final String COMMENT_SEARCH = BASE_URL + "/service/index/comment/search";
    // 增加评论
    public static final String COMMENT_ADD = BASE_URL + "/service/index/comment/add";
    // 获取活动信息
    public static final String ACTIVITY = BASE_URL + "/service/index/activity/search";
    // 获取全部景点信息
    public static final String LOAD_ALL_SCENEC = BASE_URL + "/service/index/scenic/loadCityScenics";

    /***下载状态更新，初始化，准备，开始** */
    public static final int DOWNLOAD_DOING = 1;// 下载中
    /**
     * Together with the codes below, 0 to 2 follow a normal download from start to finish, and the
     * negatives cover the other states.
     */
    public static final int DOWNLOAD_FINISHED = 2;// 下载完成

    public static final int DOWNLOAD_START = 0;// 开始下载
    /**
     * Failure, no network and ready are separate negative codes, so a handler must compare exact
     * values; the sign alone does not mean failure.
     */
    public static final int DOWNLOAD_ERROR = -3;// 下载失败
    public static final int DOWNLOAD_NO_NETWORK = -1;
    public static final int DOWNLOAD_READY = -2;// 准备 
}
