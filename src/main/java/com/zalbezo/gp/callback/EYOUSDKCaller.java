/*
 * Fetches a player's Facebook activity state from the server and reports it through a single
 * static callback. getInstance must be called first: it stores the activity used for
 * SharedPreferences and the callback. getFacebookActivityQuantity posts client credentials and
 * ids, and the response is turned either into an error message by switchCode or into a count that
 * is reported and saved. setQuantity lets other code report through the same callback.
 */
package com.zalbezo.gp.callback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EYOUSDKCaller {

	private static SDKCallback mSDKCallback;
	private static Activity activity;
	
	
	public static void getInstance(Activity mActivity,SDKCallback sdkCallback) {
		activity = mActivity;
		// Later calls replace the activity but never replace a callback that is already set.
		if(mSDKCallback == null){
			mSDKCallback = sdkCallback;
		}
	}
	// 获取 facebook 活动数量
	public static void getFacebookActivityQuantity(Activity mContext,String Serverid,String Roleid,String Uid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Client_id", ZalbeZoUtil.GAME_ID);
		map.put("Client_secret", ZalbeZoUtil.CLIENT_SECRET);
		map.put("uid", Uid);
		map.put("serverid", Serverid);
		map.put("roleid", Roleid);
		// Network errors reach the callback as an empty result with the exception text.
		EyouHttpUtil.post(ZalbeZoUtil.FACEBOOK_ACTIVITE_QUANTITY, map, new EyouCallBack() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				mSDKCallback.onComplete("", e.toString());
			}

			@Override
			public void onResponse(String response, int id) {
				parseObj(response);
			}
		});
	}

	public static void setQuantity(String success,String error) {
		mSDKCallback.onComplete(success, error);
	}

	/**
	 * An empty response, or a status other than 0 or 1, reports nothing to the callback.
	 */
	private static void parseObj(String json) {
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				String status = jsonObject.optString("Status");
				// 失败
				if(status.equals("0")){
					String code = jsonObject.optString("Code");
					switchCode(code);
					// 成功
				}else if(status.equals("1")){
					String Share = jsonObject.optString("Share");
					String Invite = jsonObject.optString("Invite");
					String Like = jsonObject.optString("Like");
					SharedPreferences sp = activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
					//0 点赞失败   1 点赞成功
					int quantity = 0;
					if(Share.equals("1")){
						quantity= quantity +1;
					}
					if(Invite.equals("1")){
						quantity= quantity +1;
					}
					if(Like.equals("1")){
						quantity= quantity +1;
					}
					boolean value = sp.getBoolean("isLiked", false);
					if(value){
						quantity = quantity -1;
					}
					mSDKCallback.onComplete(String.valueOf(quantity),"");
					Editor edit = sp.edit();
					// The reported count is also saved as quantity in the MyCount preferences;
					// commit writes it synchronously.
					edit.putInt("quantity", quantity);
					edit.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mSDKCallback.onComplete("", e.toString());
			}
		}
	}

	/**
	 * Codes 401 to 406 each map to a message naming the missing or mismatched parameter; any other
	 * code reports nothing.
	 */
	private static void switchCode(String code) {
		if(!TextUtils.isEmpty(code)){
			if ("401".equals(code)) {
				mSDKCallback.onComplete("","Client_id 没有传");
			}else if("402".equals(code)){
				mSDKCallback.onComplete("","Client_secret 没有传");
			}else if("403".equals(code)){
				mSDKCallback.onComplete("","Client_id与Client_secret不匹配");
			}else if("404".equals(code)){
				mSDKCallback.onComplete("","用户的id没有传过来 (uid)");
			}else if("405".equals(code)){
				mSDKCallback.onComplete("","serverid没有收到");
			}else if("406".equals(code)){
				mSDKCallback.onComplete("","roleid没有收到");
			}
		}
	}

}
