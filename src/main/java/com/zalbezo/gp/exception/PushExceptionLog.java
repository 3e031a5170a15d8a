/*
 * Sends an error text to the error-log endpoint with a timestamp and an MD5 signature, then logs
 * the server's reply. sendExceptionLog builds the parameters on the caller's thread and posts them
 * from a new thread.
 */
package com.zalbezo.gp.exception;

import android.util.Log;

import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.Md5Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PushExceptionLog {

	public static void sendExceptionLog(String text) {
		String time = String.valueOf(System.currentTimeMillis());
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", URLEncoder.encode(text));
		map.put("time", time);
		// The signature covers the raw text, while the text itself is sent URL-encoded with the
		// platform default encoding.
		map.put("sign", Md5Utils.md5Sign(text, time));
		new Thread() {
			@Override
			public void run() {
				requestHttp(map);
				super.run();
			}
		}.start();
	}

	private static void requestHttp(HashMap<String, String> param) {
		EyouHttpUtil.post(ZalbeZoUtil.ERROR_LOG, param, new EyouCallBack() {
			
			@Override
			public void onResponse(String response, int id) {
				parseJson(response);
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
			}
		});
	}

	/**
	 * Status 1 logs success; otherwise codes 301 and 302 are logged and any other code is not.
	 * Malformed JSON only prints a stack trace.
	 */
	private static void parseJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.optString("Status");
			if (status.equals("1")) {
				Log.i("EYOU_LOG", "日志发送成功");
			}else {
				String code = jsonObject.optString("Code");
				if("301".equals(code)){
					Log.i("EYOU_LOG", "日志缺少参数");
				}else if("302".equals(code)){
					Log.i("EYOU_LOG", "日志签名失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
