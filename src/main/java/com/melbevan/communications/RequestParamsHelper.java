/*
 * Builds the request bodies for the app's server calls. All but the push registration follow one
 * pattern: a top-level JSON object carries the token and a payload object with the call's fields.
 * Its string form becomes the single "Json" entry of a JSON-type RequestParams, and it is also
 * logged. Push registration instead returns a plain key=value string.
 */
package com.melbevan.communications;

import com.google.gson.Gson;
import com.melbevan.communications.RequestParams.ParamsType;
import com.melbevan.model.Comment;
import com.melbevan.utilities.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务请求参数获取类
 * 
 * 
 */
public class RequestParamsHelper {

	/*
	 * 注册推送请求参数
	 * 
	 * token=APP身份证, appType=APP类型 0-android
	 */
	public static String getRegisterNotifiRequestParams(String token) {
		// The token is concatenated as given, so token abc yields
		// action=registerapp&token=abc&appType=0.
		return "action=registerapp" + "&token=" + token + "&appType=0";
	}

	/*
	 * 景区信息请求
	 * 
	 * 用户token, 城市id，关键字，分页起始位置
	 */
	public static RequestParams getSceneryParams(String token, String local, String keywords, String cityId,
			int pageIndex) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			// With Android's org.json, putting a null value removes the key, so a null keywords,
			// cityId or local is simply absent from the payload.
			payload.put("keywords", keywords);
			payload.put("cityId", cityId);
			payload.put("local", local);
			payload.put("pageIndex", pageIndex);
			// 每页数量
			payload.put("pageSize", 5);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Scenery request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * 景区详情请求
	 * 
	 * 用户token, 景点id
	 */
	public static RequestParams getSceneryDetailParams(String token, String local, String id) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			payload.put("local", local);
			payload.put("id", id);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Scenery Details request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * 景点留言请求
	 * 
	 * 用户token, 景点id, 分页起始位置
	 */
	public static RequestParams getCommentParams(String token, String local, String id, int pageIndex) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			payload.put("local", local);
			// The scenery id travels as scenicId here, while the detail request names it id.
			payload.put("scenicId", id);
			payload.put("pageIndex", pageIndex);
			// 每页数量
			payload.put("pageSize", 5);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Comment request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * 添加留言请求
	 * 
	 * 用户token, comment
	 */
	public static RequestParams getAddCommentParams(String token, Comment comment) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			Gson gson = new Gson();  
			// Gson turns every serialised Comment field into JSON text, which is parsed back into
			// a JSONObject so the payload nests as an object rather than as a quoted string.
			String commentJson = gson.toJson(comment);  
			// If this text cannot be parsed, the JSONException skips the rest and the params go
			// out without a Json entry.
			JSONObject payload = new JSONObject(commentJson);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Add Comment request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * poi请求
	 * 
	 * 用户token, 景区id, 分类代码，子分类代码
	 */
	public static RequestParams getPOISearchParams(String token, String id, String categoryCode, String subCategoryCode) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			// The language is fixed to CN whatever the caller wants.
			payload.put("local", "CN");
			payload.put("scenicId", id);
			// Category filters are added only with a categoryCode; a null subCategoryCode is then
			// dropped by put, leaving categoryCode alone.
			if(categoryCode != null) {
				payload.put("categoryCode", categoryCode);
				payload.put("subCategoryCode", subCategoryCode);
			}
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "POISearch request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * 更新请求
	 * 
	 * 用户token, appVersion
	 */
	public static RequestParams getConfigParams(String token, String appVersion) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			// Carries only the app version under the token, with no locale or paging.
			payload.put("appVersion", appVersion);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Config request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * 消息请求
	 * 
	 * 用户token, 景区id，语言，类型代码，分页起始位置
	 */
	public static RequestParams getMessagesParams(String token, String id, String local, String type, int pageIndex) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			payload.put("local", local);
			payload.put("scenicId", id);
			// The type argument is sent under the key typeCode.
			payload.put("typeCode", type);
			payload.put("pageIndex", pageIndex);
			// 每页数量
			payload.put("pageSize", 5);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Messages request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/*
	 * 活动信息请求
	 * 
	 * 用户token，景区id，分页起始位置
	 */
	public static RequestParams getActivityParams(String token, String local, String id, int pageIndex) {
		RequestParams params = new RequestParams(ParamsType.JSON);
		JSONObject sendOb = new JSONObject();
		try {
			// 用户token
			sendOb.put("token", token);
			// 请求内容
			JSONObject payload = new JSONObject();
			payload.put("local", local);
			payload.put("scenicId", id);
			// Same payload shape as the comment list request: local, scenicId, pageIndex and the
			// fixed page size.
			payload.put("pageIndex", pageIndex);
			// 每页数量
			payload.put("pageSize", 5);
			sendOb.put("payload", payload);
			// set
			params.put("Json", sendOb.toString());
			LogTool.d("RequestParams", "Activity request:" + sendOb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
}
