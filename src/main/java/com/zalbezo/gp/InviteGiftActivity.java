/*
 * Shows the invite-friends event inside the gift screen and records Facebook invites. requestData
 * posts the identity fields to the invite endpoint, and parseResult turns the JSON reply into a
 * handler message. InviteHandler then updates the progress text, the progress bar and the reward
 * list on the main thread. A SAVE_INVITE_FRIENDS message carrying a friend id makes the next
 * request carry save fields, and the save confirmation then triggers a plain reload. isInvite,
 * saveInvite and inviteMap carry state between these steps, and the lifecycle callbacks are
 * forwarded to the Facebook UiLifecycleHelper.
 */
package com.zalbezo.gp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.adapter.InviteGiftAdapter;
import com.zalbezo.gp.ui.LoadingDialog;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.MResource;
import com.facebook.UiLifecycleHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class InviteGiftActivity extends Activity {

	
	private LinearLayout layoutList;
	private Dialog dialog;
	private ListView inviteListView;
	private InviteHandler handler;
	private InviteGiftAdapter adapter;
	private String Client_secret, serverid, roleid, uid;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Event fields from the last page-data reply. It is null until that reply arrives, and both
	 * the direction link and the save request wait for it.
	 */
	private HashMap<String, String> inviteMap;
	private ProgressBar inviteProgressBar;
	private TextView tvInviteFriends, imgDirection;
	/**
	 * isInvite turns on with the first invite message and is never cleared here. saveInvite is
	 * false from an invite until its save confirmation arrives.
	 */
	private boolean saveInvite, isInvite;
	/**
	 * Public, unlike the other message codes, so code outside this class that holds the handler
	 * can post an invite. msg.obj must be the friend's Facebook id string.
	 */
	public static final int SAVE_INVITE_FRIENDS = 111;
	private UiLifecycleHelper uiHelper;
	private final int LOAD_INVITE_DATA = 0x1;		// 请求网络数据-获取邀请好友信息
	private final int DIALOG_DISMISS = 0x2;			// 关闭网络等待框
	private final int NO_ACTIVITY = 0x3;			// 后台无活动信息
	private final int SAVE_INVITE_SUCCESS = 0x7;	// 保存邀请信息成功


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first in onCreate, so the helper receives the saved state before anything else
		// runs.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		handler = new InviteHandler();
		
		try {
			setContentView(MResource.getIdByName(this, "layout", "invite_gift"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		initImageLoader();
		initView();
		// Passing null makes the first request load page data rather than save an invite.
		requestData(null);
	}

	private void initView() {
		int width = getIntent().getIntExtra("width", LinearLayout.LayoutParams.WRAP_CONTENT);
		int height = getIntent().getIntExtra("height", LinearLayout.LayoutParams.WRAP_CONTENT);
		serverid = getIntent().getStringExtra("serverid");
		roleid = getIntent().getStringExtra("roleid");
		uid = getIntent().getStringExtra("uid");
		Client_secret = getIntent().getStringExtra("Client_secret");

		try {
			inviteListView = (ListView) findViewById(MResource.getIdByName(this, "id", "invite_listview"));

			layoutList = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "layout_list"));
			// Height is recomputed from width at a 1.875 ratio, and the height extra is discarded:
			// a width of 750 gives 400. With no width extra, -2/1.875 truncates to -1, which is
			// the value of MATCH_PARENT.
			height =  (int)(width/1.875);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(width, height);
			layoutList.setLayoutParams(listParams);
			
			layoutList.setBackgroundColor(Color.parseColor("#FDF7EB"));

			inviteProgressBar = (ProgressBar) findViewById(MResource.getIdByName(this, "id", "invite_progressbar"));
			tvInviteFriends = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_invite_friends"));
			imgDirection = (TextView) findViewById(MResource.getIdByName(this, "id", "img_activite_direction"));
			imgDirection.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// Ignored until a page-data reply has filled inviteMap; after that, the
					// event's explain text is passed to ActionDirectionActivity.
					if (inviteMap == null || inviteMap.isEmpty()) {
						return ;
					}
					
					Intent intent = new Intent(InviteGiftActivity.this, ActionDirectionActivity.class);
					intent.putExtra("direction", inviteMap.get("explain"));
					
					startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * 获取邀请好友页面信息或保存邀请好友
	 * @param fbId		若是为null就是获取邀请好友页面信息
	 * 					不为null就是将该id作为被邀请人的facebookId上传保存
	 */
	private void requestData(String fbId) {
		// Each call creates and shows a new loading dialog and stores it in dialog, which
		// disMissDialog later closes.
		dialog = LoadingDialog.createLoadingDialog(this);
		dialog.show();
		
		HashMap<String, String> map= new HashMap<String, String>();
		map.put("Client_id", ZalbeZoUtil.GAME_ID);
		map.put("Client_secret", Client_secret);
		map.put("uid", uid);
		map.put("serverid", serverid);
		map.put("roleid", roleid);
		// Save fields are added only for an invite made after event data has loaded, and activeid
		// is the event id from that data. Otherwise the post is a plain page-data request.
		if (isInvite && inviteMap != null && !inviteMap.isEmpty() && fbId != null) {
			map.put("saveinvite", "1");
			map.put("activeid",inviteMap.get("id"));
			map.put("invitefbid", fbId);
		}
		EyouHttpUtil.post(ZalbeZoUtil.FACEBOOK_INVITE, map, new EyouCallBack() {

			@Override
			public void onResponse(String response, int id) {
				// parseResult only posts messages, so all view updates happen in InviteHandler.
				parseResult(response);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// A network failure only shows a toast and closes the dialog; nothing is retried.
				Toast.makeText(InviteGiftActivity.this, MResource.getIdByName(InviteGiftActivity.this, "string", "network_error"), Toast.LENGTH_SHORT).show();
				disMissDialog();
			}

		});
	}


	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}
	
	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void parseResult(String result) {
		// An empty reply closes the dialog without showing any message.
		if (TextUtils.isEmpty(result)) {
			disMissDialog();
			return;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(result);
			String status = json.optString("Status");
			String code = json.optString("Code");

			// 状态为0时返回错误码
			if ("0".equals(status)) {
				// The Code value travels to switchCode through the DIALOG_DISMISS case.
				Message msg = handler.obtainMessage();
				msg.obj = code;
				msg.what = DIALOG_DISMISS;
				handler.sendMessage(msg);

				// 无活动信息
			} else if ("1".equals(status)) {
				handler.sendEmptyMessage(NO_ACTIVITY);

				// 有活动信息
			} else if ("2".equals(status)) {
				// After an invite, the first status-2 reply is the save confirmation. saveInvite
				// is set in the handler, so the reload that follows is treated as page data; the
				// next invite clears it again.
				if (isInvite && !saveInvite) {	
					// The counts from the save confirmation decide, in the handler, whether the
					// stored quantity is decreased.
					String maxNum = json.optString("maxinvitenum");
					String num = json.optString("invitenum");
					Message msg = handler.obtainMessage();
					msg.what = SAVE_INVITE_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("maxinvitenum", maxNum);
					bundle.putString("invitenum", num);
					msg.setData(bundle);
					handler.sendMessage(msg);
					
				} else {
					// inviteMap is replaced before the message is sent, so the handler reads the
					// new values.
					inviteMap = new HashMap<String, String>();
					inviteMap.put("id", json.optString("id"));
					inviteMap.put("explain", json.optString("explain"));
					inviteMap.put("maxinvitenum", json.optString("maxinvitenum"));
					inviteMap.put("invitenum", json.optString("invitenum"));
					inviteMap.put("invitelang", json.optString("invitelang"));

					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					JSONArray jsonArray = json.optJSONArray("data");

					// Each element of data becomes one reward row holding targetnum, packcomtent,
					// targetlogo and complete, plus a copy of the top-level invitelang.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.optJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("targetnum", jo.optString("targetnum"));
						map.put("packcomtent", jo.optString("packcomtent"));
						map.put("targetlogo", jo.optString("targetlogo"));
						map.put("complete", jo.optString("complete"));
						map.put("invitelang", json.optString("invitelang"));

						list.add(map);

					}
					Message msg = handler.obtainMessage();
					msg.obj = list;
					msg.what = LOAD_INVITE_DATA;
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON only closes the dialog.
			e.printStackTrace();
			disMissDialog();
		}
	}
	


	public class InviteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case LOAD_INVITE_DATA:
				
				if(inviteMap != null && !inviteMap.isEmpty()){					
					try {
						// The text reads invite_text, then the counts in brackets, then
						// invite_friend_text; for example, 2 invited of 5 shows (2/5).
						tvInviteFriends.setText(getString(MResource.getIdByName(InviteGiftActivity.this, "string", "invite_text")) + "(" + inviteMap.get("invitenum")
								+ "/" + inviteMap.get("maxinvitenum") + ")"
										+ getString(MResource.getIdByName(InviteGiftActivity.this, "string", "invite_friend_text")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			    	
				}

				// Counts arrive as strings and are parsed here; a reply of 2 of 5 fills the bar to
				// 2 out of 5.
				inviteProgressBar.setMax(Integer.valueOf(inviteMap.get("maxinvitenum")));
				inviteProgressBar.setProgress(Integer.valueOf(inviteMap.get("invitenum")));

				@SuppressWarnings("unchecked")
				List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
				// The adapter is built once and is given the handler. Later loads only replace its
				// data.
				if (adapter == null) {
					adapter = new InviteGiftAdapter(InviteGiftActivity.this, list, imageLoader, options, handler);
					inviteListView.setAdapter(adapter);
				} else {
					System.out.println("setData");
					adapter.setData(list);
				}
				
				disMissDialog();
				break;
			case DIALOG_DISMISS:
				// msg.obj carries the server's Code string from parseResult.
				if (msg.obj != null) {
					switchCode((String) msg.obj);
				}

				disMissDialog();
				break;
			case NO_ACTIVITY:
				disMissDialog();
				// A status 1 reply while a save is pending selects the friend_has_been_invited
				// message. Otherwise the reply means there is no invite event.
				if (isInvite && !saveInvite) {
					try {
						Toast.makeText(InviteGiftActivity.this, MResource.getIdByName(InviteGiftActivity.this, "string", "friend_has_been_invited"), Toast.LENGTH_LONG).show();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						Toast.makeText(InviteGiftActivity.this, MResource.getIdByName(InviteGiftActivity.this, "string", "has_no_invite_friend_event"), Toast.LENGTH_LONG).show();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				break;
			case SAVE_INVITE_SUCCESS:
				// Set before the reload, so the next status 2 reply is parsed as page data rather
				// than as another confirmation.
				saveInvite = true;
				
				disMissDialog();
				
				int maxNum = Integer.valueOf(msg.getData().getString("maxinvitenum"));
				int num = Integer.valueOf(msg.getData().getString("invitenum"));
				// When the invite count reaches the maximum, for example 5 of 5, the quantity
				// counter in the MyCount preferences drops by one. A missing entry starts at -1
				// and is stored as -2.
				if (num >= maxNum) {
					SharedPreferences pref = getSharedPreferences("MyCount", MODE_PRIVATE);
					int quantity = pref.getInt("quantity", -1);
					quantity--;
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("quantity", quantity);
					editor.commit();
				}
				System.out.println("保存成功");
				// Reloads page data so the progress and the list show the new count.
				requestData(null);
				break;

			case SAVE_INVITE_FRIENDS:
				// Marks a pending save. requestData adds the save fields only if inviteMap has
				// already been loaded.
				isInvite = true;
				saveInvite = false;
				
				String inviteFBId = (String) msg.obj;
				System.out.println("邀请好友的id: " + inviteFBId);
				requestData(inviteFBId);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * 显示错误码
	 * 
	 * @param code
	 *            错误码
	 */
	private void switchCode(String code) {
		// An empty code shows nothing. The caller closes the dialog again afterwards, which
		// disMissDialog tolerates because it checks isShowing.
		if (TextUtils.isEmpty(code)) {
			disMissDialog();
			return;
		}

		// The raw server code is shown as the toast text.
		Toast.makeText(this, code + "", Toast.LENGTH_LONG).show();
	}



	@Override
	public void onResume() {
		super.onResume();
		
		// UiLifecycleHelper needs each lifecycle callback forwarded in step with the activity, as
		// done in each override here.
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes any loading dialog that is still showing before the window goes away.
		disMissDialog();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		uiHelper.onSaveInstanceState(outState);
	}

}
