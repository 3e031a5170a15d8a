/*
 * Runs the sign-in screen for account or Facebook login and hands the result back to the launching
 * activity as Access_token, Sdkuid and Username under LOGIN_RESULTCODE, then finishes. onCreate
 * restores checkbox flags and credentials from the "MyCount" preferences and, when auto-login was
 * saved, replays the last login type without user input. Account replies go through parseLoginJosn
 * and Facebook replies through parseVertifyJson; both post result codes to the handler or finish
 * directly. The handler, the click listeners and the network callbacks share the flag fields,
 * Login_name, Login_password, Uid and preferences. onCreate also fires two background requests
 * whose answers are saved as "ip" and "localc".
 */
package com.zalbezo.gp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.model.FacebookEntity;
import com.zalbezo.gp.ui.LoadingDialog;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.LanucherMonitor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.StoreFacebookInfo;
import com.zalbezo.gp.utils.UICallback;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the handler field is an anonymous Handler subclass that keeps
 * a reference to this activity.
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Login extends Activity{

	/**
	 * Request code used by startForLogin; the caller matches it in its own onActivityResult.
	 */
	public static final int LOGIN_REQUESTCODE = 1;
	/**
	 * Result code set on every success path, including registration, so the caller can tell a
	 * completed login from a plain finish.
	 */
	public static int LOGIN_RESULTCODE = 2;
	private EditText edt_username, edt_psw;
	private Button btn_select1, btn_select2, btn_login;
	private TextView btn_toregist, imgFacebook;
	private LinearLayout layoutLogin;
	/**
	 * flag1 follows btn_select1 and decides whether saved credentials are restored; flag3 follows
	 * btn_select2 and is written at once on click; flag2 is the saved auto-login switch read in
	 * onCreate and rewritten only after a successful login.
	 */
	private boolean flag1, flag2, flag3;
	/**
	 * Both are copied from ZalbeZoUtil in onCreate, sent as Client_id and Client_secret, and
	 * passed on to Regist.
	 */
	private String CLIENT_ID;
	private String RLIENT_SECRET;
	private String Login_name, Login_password;
	/**
	 * Set by parseLoginJosn just before it posts message 100, which reads it.
	 */
	private String Uid;
	/**
	 * Reassigned to a fresh Message on each parseLoginJosn call, so a message already in the queue
	 * is not reused.
	 */
	private Message msg;
	/**
	 * Created in initLoginView; shown before each request and dismissed by the reply handlers.
	 */
	private Dialog loadingDialog;

	private SharedPreferences preferences;
	/**
	 * Must receive every lifecycle call and onActivityResult so a Facebook login started with
	 * openActiveSession can complete.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Graph endpoint that lists the user's business-scoped ids, built with the current session
	 * token.
	 */
	private String facebookUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Created with a null callback; session changes arrive through the callback field handed
		// to openActiveSession.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		try {
			// The layout id is resolved by name at runtime through MResource.
			setContentView(MResource.getIdByName(Login.this, "layout", "login"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Has to run before the typeface and flag code below, since they dereference the view
		// fields it fills.
		initLoginView();// 初始化视图
		
		edt_username.setTypeface(Typeface.SANS_SERIF);
		edt_psw.setTypeface(Typeface.SANS_SERIF);
		CLIENT_ID = ZalbeZoUtil.GAME_ID;
		RLIENT_SECRET = ZalbeZoUtil.CLIENT_SECRET;
		
		// This one preferences file holds username, password, the three flags, loginType, ip and
		// localc.
		preferences = getSharedPreferences("MyCount", MODE_PRIVATE);
		
		// Both requests run in the background; their answers only update preferences and do not
		// affect the login flow here.
		vertifyIP(); 
		getlocalcurrency();
		// 得到checkbox选择的状态
		flag1 = preferences.getBoolean("flag1", true);
		// Defaults on first run are flag1 true and flag2/flag3 false, so the restore branch runs
		// but the form stays visible.
		flag2 = preferences.getBoolean("flag2", false);
		flag3 = preferences.getBoolean("flag3", false);

		// The username is restored even when flag1 is false; only the password depends on flag1.
		Login_name = preferences.getString("username", "").trim();
		edt_username.setText(Login_name);

		if (flag1) {
			try {
				btn_select1.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_click"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			Login_name = preferences.getString("username", "").trim();
			
			Login_password = preferences.getString("password", "").trim();
			edt_username.setText(Login_name);
			// The stored password is decrypted before display; dec returns an empty string if
			// decryption throws.
			edt_psw.setText(dec(Login_password));

			// flag3 only repaints btn_select2 here; auto-login itself is driven by flag2.
			if (flag3) {
				try {
					btn_select2.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_click"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LogUtil.d("flag2"+flag2);
			// Auto-login: the form is hidden and loginType picks which login to replay, defaulting
			// to the account login.
			if (flag2) {
				layoutLogin.setVisibility(View.GONE);
				String loginType = preferences.getString("loginType", "Zalbezo");
				LogUtil.d("loginType" + loginType);
				if(loginType.equals("Zalbezo")){
					// Goes through handler case 1, which uses Login_name and Login_password as
					// just read from preferences; msg.obj is not read there.
					Message msg = handler.obtainMessage();
					msg.obj = 0;
					msg.what = 1;
					handler.sendMessage(msg);
				}else if(loginType.equals("facebook")){
					// A session counts as usable only when open and not closed; otherwise a new
					// one is opened with email permission and its result reaches callback.
					Session session = Session.getActiveSession();
					boolean enableButtons = (session != null && session.isOpened() && !session.isClosed());
					if (!enableButtons) {
						Session.openActiveSession(Login.this, true, Arrays.asList("email"), callback);
					}else{
						facebookUrl = GameConfig.getInstance(Login.this).graphUrl + "me/ids_for_business?access_token="+session.getAccessToken();
						// onError does nothing here, but onResume runs after onCreate and shows
						// the form anyway.
						EyouHttpUtil.get(facebookUrl, new EyouCallBack(){
	
							@Override
							public void onError(Call call, Exception e, int id) {
										
							}
	
							@Override
							public void onResponse(String response, int id) {
								parseVertifyJson(response);
							}});						
					}
				}
			}else{
				layoutLogin.setVisibility(View.VISIBLE);
			}
		} else {
			layoutLogin.setVisibility(View.VISIBLE);
		}

		// Unchecking remember clears all three flags and both checkboxes but saves only flag3;
		// flag1 and flag2 are saved on the next successful login.
		btn_select1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (flag1) {
						btn_select1.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_normal"));
						btn_select2.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_normal"));
						flag1 = false;
						flag2 = false;
						flag3 = false;
						preferences.edit().putBoolean("flag3", false).commit();
					} else {
						btn_select1.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_click"));
						flag1 = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Checking auto-login also checks remember; unchecking it leaves flag1 as it was.
		btn_select2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (flag3) {
						btn_select2.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_normal"));
						flag2 = false;
						flag3 = false;
						preferences.edit().putBoolean("flag3", false).commit();
					} else {
						btn_select1.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_click"));
						btn_select2.setBackgroundResource(MResource.getIdByName(Login.this, "drawable", "check_click"));
						flag1 = true;
						flag2 = true;
						flag3 = true;
						preferences.edit().putBoolean("flag3", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both fields are trimmed and must be non-empty, otherwise only a toast is shown.
				Login_name = edt_username.getText().toString().trim();
				Login_password = edt_psw.getText().toString().trim();

				if(!ZalbeZoUtil.isNullOrEmpty(Login_name) && !ZalbeZoUtil.isNullOrEmpty(Login_password)){
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("Client_id", CLIENT_ID);
					map.put("Client_secret", RLIENT_SECRET);
					map.put("Username", Login_name);
					// The password is AES-encrypted before sending; if encryption throws, aes
					// returns an empty string and that is sent.
					map.put("Password", aes(Login_password));
					// parseLoginJosn dismisses the loading dialog on every parse path.
					EyouHttpUtil.post(ZalbeZoUtil.LOGINURL, map, new EyouCallBack(){

						@Override
						public void onError(Call call, Exception e, int id) {
							loadingDialog.dismiss();
							Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "network_error"), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response, int id) {
							parseLoginJosn(response);							
						}});
				}else{
					Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "username_pwd_not_null"), Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});

		btn_toregist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 is checked in onActivityResult; the form is hidden until onResume
				// shows it again.
				Intent intent = new Intent(Login.this, Regist.class);
				intent.putExtra("CLIENT_ID", CLIENT_ID);
				intent.putExtra("RLIENT_SECRET", RLIENT_SECRET);
				startActivityForResult(intent, 1);
				layoutLogin.setVisibility(View.GONE);
			}
		});

		
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded for every request code so Facebook login results reach the session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			// Registration result: the new account's token and uid are passed straight to the
			// caller with no separate login request.
			if (resultCode == Regist.REGIST_RESULTCODE){//注册返回
				String REGIST_ACCESS_TOKEN = (String) data.getExtras().get("REGIST_ACCESS_TOKEN");
				String uid = data.getStringExtra("REGIST_UID");//注册后返回的uid
				String username = data.getStringExtra("userName");
				String password = data.getStringExtra("password");
				LogUtil.i(("usernamelogin: "+username));
				// requestHD runs only when both credentials came back, but the result is returned
				// either way.
				if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
					requestHD(username, password, uid);
				}
				
			 	Intent intent = new Intent();
				intent.putExtra("Access_token", REGIST_ACCESS_TOKEN);
				intent.putExtra("Sdkuid", uid);
				intent.putExtra("Username", username);
				setResult(LOGIN_RESULTCODE, intent);
				finish();
			}
		}
		
	}
	
	
	private void initLoginView() {
		// Created first so the Facebook click listener below can show it.
		loadingDialog  = LoadingDialog.createLoadingDialog(Login.this);
		edt_username = (EditText) findViewById(MResource.getIdByName(this, "id", "edt_username"));
		edt_psw = (EditText) findViewById(MResource.getIdByName(this, "id", "edt_psw"));
		btn_select1 = (Button) findViewById(MResource.getIdByName(this, "id", "btn_select1"));
		btn_select2 = (Button) findViewById(MResource.getIdByName(this, "id", "btn_select2"));
		// Both checkboxes start unchecked; onCreate then repaints them from the saved flags.
		btn_select1.setBackgroundResource(MResource.getIdByName(this, "drawable", "check_normal"));
		btn_select2.setBackgroundResource(MResource.getIdByName(this, "drawable", "check_normal"));
		btn_login = (Button) findViewById(MResource.getIdByName(this, "id", "btn_login"));
		btn_toregist = (TextView) findViewById(MResource.getIdByName(this, "id", "btn_toregist"));
		layoutLogin = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "layout_login"));
		imgFacebook = (TextView) findViewById(MResource.getIdByName(this, "id", "img_facebook"));
		// Same session check as the auto-login branch, but a failed Graph call here also drops the
		// stored token and opens a new session so the user signs in again.
		imgFacebook.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(loadingDialog!=null&&!loadingDialog.isShowing()){
					loadingDialog.show();
				}
				Session session = Session.getActiveSession();
				boolean enableButtons = (session != null && session.isOpened() && !session.isClosed());
				if (!enableButtons) {
					Session.openActiveSession(Login.this, true, Arrays.asList("email"), callback);
				}else{
					facebookUrl = GameConfig.getInstance(Login.this).graphUrl + "me/ids_for_business?access_token="+session.getAccessToken();
					EyouHttpUtil.get(facebookUrl, new EyouCallBack(){

						@Override
						public void onError(Call call, Exception e, int id) {
							LogUtil.d("失败1" + call);
							LogUtil.d("失败1" + e);
							
							// hide keeps the dialog instance, so a later show can reuse it.
							loadingDialog.hide();
							Session.getActiveSession().closeAndClearTokenInformation();
							Session.openActiveSession(Login.this, true, Arrays.asList("email"), callback);
						}

						@Override
						public void onResponse(String response, int id) {
							LogUtil.d("facebookUrl111" + response);
							parseVertifyJson(response);
						}});
				}
			}});
	}

	// Facebook 会话状态回调
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Acts only on opened states and starts two independent requests: the business-id lookup goes
	 * to parseVertifyJson for login, and the me request reaches handler case 4 for the profile
	 * upload; their completion order is not fixed.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		LogUtil.d("onSessionStateChange======"+state);
		if (state.isOpened()) {
			facebookUrl = GameConfig.getInstance(Login.this).graphUrl + "me/ids_for_business?access_token="+session.getAccessToken();
			EyouHttpUtil.get(facebookUrl, new EyouCallBack(){

				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtil.d("fbonError===" + e);
					loadingDialog.dismiss();
					Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "network_error"), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response, int id) {
					LogUtil.d("fbresponse===" + response);
					parseVertifyJson(response);
				}});
			
			// A null user is ignored, so no profile is uploaded for that session change.
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						Message msg = handler.obtainMessage();
						msg.obj = user.asMap();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the form on every resume, undoing the GONE set by auto-login and by opening
		// registration.
		layoutLogin.setVisibility(View.VISIBLE);
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	// 将facebook资料存储/更新到数据库
	private void verifyFacebookBinding(FacebookEntity facebook) {
		// Optional fields are added only when set; handler case 4 already skips missing and empty
		// profile values. The server reply is only logged and does not change the flow.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Client_id", facebook.getClientId());
		map.put("Client_secret", facebook.getClientSecret());
		map.put("id", facebook.getId());
		map.put("Os", "1");
		if (facebook.getEmail() != null)
			map.put("email", facebook.getEmail());

		if (facebook.getFirstName() != null)
			map.put("first_name", facebook.getFirstName());

		if (facebook.getGender() != null)
			map.put("gender", facebook.getGender());

		if (facebook.getLastName() != null)
			map.put("last_name", facebook.getLastName());

		if (facebook.getLink() != null)
			map.put("link", facebook.getLink());

		if (facebook.getLocale() != null)
			map.put("locale", facebook.getLocale());

		if (facebook.getName() != null)
			map.put("name", facebook.getName());

		if (facebook.getTimezone() != null)
			map.put("timezone", facebook.getTimezone());

		if (facebook.getVerified() != null)
			map.put("verified", facebook.getVerified());

		if (facebook.getUpdatedTime() != null)
			map.put("updated_time", facebook.getUpdatedTime());

		EyouHttpUtil.post(ZalbeZoUtil.EYOU_FACEBOOK_STORE, map, new EyouCallBack(){

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.d("FACEBOOK_STORE error"+e);
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.d("FACEBOOK_STORE"+response);
			}});
		
	}

	// facebook id 验证
	private void parseVertifyJson(String json) {
		// Builds indexed pairs from the data array: two entries give fb_id_0, app_id_0, fb_id_1
		// and app_id_1, plus Client_id and Client_secret.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("Client_id", ZalbeZoUtil.GAME_ID);
		map.put("Client_secret", ZalbeZoUtil.CLIENT_SECRET);
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The same map is later passed to StoreFacebookInfo, which is why it is final.
			JSONArray arr = jsonObject.optJSONArray("data");

			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				map.put("fb_id_" + i, item.optString("id"));
				JSONObject app = item.optJSONObject("app");
				map.put("app_id_" + i, app.optString("id"));
			}

			//发送验证
			EyouHttpUtil.post(ZalbeZoUtil.EYOU_FACEBOOK_BINDING_VERIFY, map, new EyouCallBack(){

				@Override
				public void onError(Call call, Exception e, int id) {						
					loadingDialog.dismiss();
					Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "network_error"), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response, int id) {
					LogUtil.d("关联Facebook返回结果： " + response);
					if (null != response) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject json2 = new JSONObject(response);
							// Status "2" completes the login, "0" shows an error toast, and "1" or
							// anything else leaves the screen open with the dialog dismissed.
							String code = json2.optString("Status");
							if ("1".equals(code)) {
								// Status 1 is ignored
							} else if ("2".equals(code)) {
								String Access_token = json2.optString("Access_token");
								String Uid = json2.optString("Uid");
								String Is_new = json2.optString("Is_new");
								// Both Is_new values lead to the same tracking call; any other
								// value skips tracking.
								if ("0".equals(Is_new)) {
									LanucherMonitor.loginTrack(Login.this, Uid, "Facebook");
								} else if ("1".equals(Is_new)) {
									LanucherMonitor.loginTrack(Login.this, Uid, "Facebook");
								}
								LogUtil.d("flag2 facebook" + flag2);
								SharedPreferences.Editor edit = preferences.edit();

								// flag2 is saved as the current auto-login checkbox, so the next
								// launch auto-logs in only if btn_select2 was checked.
								if (flag3) {
									edit.putBoolean("flag2", true);
								} else {
									edit.putBoolean("flag2", false);
								}
								edit.commit();
								// Saving loginType makes the next auto-login take the Facebook
								// branch in onCreate.
								preferences.edit().putString("loginType", "facebook").commit();
								LogUtil.d("flag2 facebook" + flag2);
								// Uses whatever the text fields hold, which may be empty or the
								// restored account credentials.
								requestHD(edt_username.getText().toString(), edt_psw.getText().toString(), Uid);
								StoreFacebookInfo sfi = new StoreFacebookInfo(getApplicationContext(), preferences, map);
								sfi.storeFacebookInfo();

							
								Intent intent = new Intent();
								intent.putExtra("Access_token", Access_token);
								intent.putExtra("Sdkuid", Uid);
								// Username comes from the username field, not from the Facebook
								// profile.
								intent.putExtra("Username", edt_username.getText().toString());
								setResult(LOGIN_RESULTCODE, intent);
								finish();
							} else if ("0".equals(code)) {
								try {
									Toast.makeText(getApplicationContext(), MResource.getIdByName(Login.this, "string", "program_error"), Toast.LENGTH_SHORT).show();
								} catch (NotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
						
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * Handles a binding-verify reply with the same Status rules as parseVertifyJson; the map it
	 * holds is what it gives to StoreFacebookInfo.
	 */
	class FacebookVertify implements UICallback {

		HashMap<String, String> map;

		public FacebookVertify(HashMap<String, String> map) {
			this.map = map;
		}

		@Override
		public void callback(Object result) {
			System.out.println("关联Facebook返回结果： " + result);
			if (null != result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					JSONObject json = new JSONObject((String) result);
					String code = json.optString("Status");
					if ("1".equals(code)) {
						// Status 1 is ignored
					} else if ("2".equals(code)) {
						String Access_token = json.optString("Access_token");
						String Uid = json.optString("Uid");
						String Is_new = json.optString("Is_new");
						if ("0".equals(Is_new)) {
							LanucherMonitor.loginTrack(Login.this, Uid, "Facebook");
						} else if ("1".equals(Is_new)) {
							LanucherMonitor.loginTrack(Login.this, Uid, "Facebook");
						}
						LogUtil.d("flag2 facebook" + flag2);
						SharedPreferences.Editor edit = preferences.edit();

						if (flag3) {
							edit.putBoolean("flag2", true);
						} else {
							edit.putBoolean("flag2", false);
						}
						edit.commit();
						preferences.edit().putString("loginType", "facebook").commit();
						LogUtil.d("flag2 facebook" + flag2);
						requestHD(edt_username.getText().toString(), edt_psw.getText().toString(), Uid);
						StoreFacebookInfo sfi = new StoreFacebookInfo(getApplicationContext(), preferences, map);
						sfi.storeFacebookInfo();

						Intent intent = new Intent();
						intent.putExtra("Access_token", Access_token);
						intent.putExtra("Sdkuid", Uid);
						intent.putExtra("Username", edt_username.getText().toString());
						setResult(LOGIN_RESULTCODE, intent);
						finish();
					} else if ("0".equals(code)) {
						try {
							Toast.makeText(getApplicationContext(), MResource.getIdByName(Login.this, "string", "program_error"), Toast.LENGTH_SHORT).show();
						} catch (NotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread. what
	 * values: 1 replays the saved login, 100 finishes a successful login, 4 uploads the Facebook
	 * profile, and the 1xx and 2xx codes show error toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Shows the form while the replayed request runs, so a failure leaves the user on
				// the screen.
				layoutLogin.setVisibility(View.VISIBLE);
				
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// Without a client id only a "401" toast appears and no request is sent; the
				// dialog stays shown.
				if (CLIENT_ID == null) {
					Toast.makeText(Login.this, "401", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Client_id", CLIENT_ID);
					map.put("Client_secret", RLIENT_SECRET);
					map.put("Username", Login_name);
					// The password is sent as stored in preferences, with no aes call, unlike the
					// manual login that encrypts the field text.
					map.put("Password", Login_password);
					EyouHttpUtil.post(ZalbeZoUtil.LOGINURL, map, new EyouCallBack(){

						@Override
						public void onError(Call call, Exception e, int id) {
							loadingDialog.dismiss();
							Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "network_error"), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response, int id) {
							parseLoginJosn(response);
							
						}});
				}
				break;

			case 100:
				// The token comes from parseLoginJosn, which set Uid before posting this message.
				String Access_token = (String) msg.obj;
				try {
					Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "login_success"), Toast.LENGTH_SHORT).show();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LanucherMonitor.loginTrack(Login.this, Uid, "Zalbezo");
				// Saving loginType makes the next auto-login replay the account login.
				preferences.edit().putString("loginType", "Zalbezo").commit();
				requestHD(Login_name, edt_psw.getText().toString(), Uid);

				Intent intent = new Intent();
				intent.putExtra("Access_token", Access_token);
				intent.putExtra("Sdkuid", Uid);
				intent.putExtra("Username", Login_name);
				setResult(LOGIN_RESULTCODE, intent);
				finish();
				break;

			case 101:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "username_verification_failure"), Toast.LENGTH_SHORT).show();
				break;
			case 102:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "program_error"), Toast.LENGTH_SHORT).show();
				break;
			case 103:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "password_verification_failure"), Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "program_error"), Toast.LENGTH_SHORT).show();
				break;
			// 201 and 202 come from server error codes; 203 is posted by parseLoginJosn for an
			// empty reply.
			case 201:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "the_user_name_is_not_registered"), Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "password_is_error"), Toast.LENGTH_SHORT).show();
				break;
			case 203:
				Toast.makeText(Login.this, MResource.getIdByName(Login.this, "string", "network_error"), Toast.LENGTH_SHORT).show();
				break;
			case 4:

				@SuppressWarnings("unchecked")
				Map<String, Object> info = (Map<String, Object>) msg.obj;
				FacebookEntity facebook = new FacebookEntity();
				facebook.setClientId(CLIENT_ID);
				facebook.setClientSecret(RLIENT_SECRET);
				facebook.setId(String.valueOf(info.get("id")));

				String email = String.valueOf(info.get("email"));
				if (!"null".equals(email) && !TextUtils.isEmpty(email)) {
					facebook.setEmail(email);
				}
				String first_name = String.valueOf(info.get("first_name"));
				if (!"null".equals(first_name) && !TextUtils.isEmpty(first_name)) {
					facebook.setFirstName(first_name);
				}

				String gender = String.valueOf(info.get("gender"));
				if (!"null".equals(gender) && !TextUtils.isEmpty(gender)) {
					facebook.setGender(gender);
				}
				String last_name = String.valueOf(info.get("last_name"));
				if (!"null".equals(last_name) && !TextUtils.isEmpty(last_name)) {
					facebook.setLastName(last_name);
				}
				String link = String.valueOf(info.get("link"));
				if (!"null".equals(link) && !TextUtils.isEmpty(link)) {
					facebook.setLink(link);
				}
				String locale = String.valueOf(info.get("locale"));
				if (!"null".equals(locale) && !TextUtils.isEmpty(locale)) {
					facebook.setLocale(locale);
				}
				String name = String.valueOf(info.get("name"));
				if (!"null".equals(name) && !TextUtils.isEmpty(name)) {
					facebook.setName(name);
				}
				String timezone = String.valueOf(info.get("timezone"));
				if (!"null".equals(timezone) && !TextUtils.isEmpty(timezone)) {
					facebook.setTimezone(timezone);
				}
				String verified = String.valueOf(info.get("verified"));
				if (!"null".equals(verified) && !TextUtils.isEmpty(verified)) {
					facebook.setVerified(verified);
				}
				String updated_time = String.valueOf(info.get("updated_time"));
				if (!"null".equals(updated_time) && !TextUtils.isEmpty(updated_time)) {
					facebook.setUpdatedTime(updated_time);
				}
				System.out.println("用户资料： " + facebook);
				// Runs after the profile is built; it does not wait for or affect the
				// parseVertifyJson login.
				verifyFacebookBinding(facebook);

				break;

			}
		}
	};	

	/**
	 * Empty reply posts 203; Status "1" with Code "100" saves the flags and posts 100; Status "0"
	 * posts the matching error code. Other combinations post nothing, and getString throws if
	 * Status or Code is missing, which is caught so nothing is shown. The finally block dismisses
	 * the dialog on every parse path.
	 */
	private void parseLoginJosn(String josn) {
		if(TextUtils.isEmpty(josn)){
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			handler.sendEmptyMessage(203);
		}else{
			msg = new Message();
			try {
				JSONObject json = new JSONObject(josn);
				String code = json.getString("Status");
				String errorCode = json.getString("Code");
				String uid = "";

				if ("1".equals(code) && "100".equals(errorCode)) {
					String Access_token = json.getString("Access_token");
					uid = json.optString("Uid");
					this.Uid = uid;
	
					 SharedPreferences.Editor edit = preferences.edit();
					 // The second block always overwrites flag2, so it ends equal to flag3: with
					 // flag1 true, flag2 false and flag3 true, flag2 is first written false and
					 // then true.
					 if (flag1) { edit.putBoolean("flag1", true); if (flag2) {
					 edit.putBoolean("flag2", true); } else {
					 edit.putBoolean("flag2", false); } } else {
					 edit.putBoolean("flag1", false); edit.putBoolean("flag2",
					 false); }
					 
					 if (flag3) { edit.putBoolean("flag2", true); } else {
					 edit.putBoolean("flag2", false); } edit.commit();
					
					msg.what = 100;
					msg.obj = Access_token;
					handler.sendMessage(msg);
				} else if ("0".equals(code)) {
					LogUtil.d("error code:" + errorCode);
					// The codes are checked independently, but only one can match a given value.
					if ("101".equals(errorCode)) {
						handler.sendEmptyMessage(101);
					}
					if ("102".equals(errorCode)) {
						handler.sendEmptyMessage(102);
					}
					if ("103".equals(errorCode)) {
						handler.sendEmptyMessage(103);
					}
					if ("104".equals(errorCode)) {
						handler.sendEmptyMessage(104);
					}
					if ("201".equals(errorCode)) {
						handler.sendEmptyMessage(201);
					}
					if ("202".equals(errorCode)) {
						handler.sendEmptyMessage(202);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Called on each successful login and after registration, forwarding the credentials and uid
	 * to ZalbeZoUtil.
	 */
	private void requestHD(String userName, String pwd, String uid) {

		ZalbeZoUtil.getInstance(this).getAdvertisingId(userName, pwd, uid);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is swallowed, so the screen only closes through the setResult and finish paths.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The caller receives the result in its onActivityResult with LOGIN_REQUESTCODE and, on
	 * success, LOGIN_RESULTCODE.
	 */
	public static void startForLogin(Activity activity) {
		Intent intent = new Intent(activity, Login.class);
		activity.startActivityForResult(intent, LOGIN_REQUESTCODE);
	}
	
	private void vertifyIP() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gameid", ZalbeZoUtil.GAME_ID);
		EyouHttpUtil.post(ZalbeZoUtil.VERTIFY_IP, map, new EyouCallBack(){
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.i("读取vertifyIP所在地异常： " + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.i("读取result： " + response);
				parseIPJson(response);
			}
		});
	}
	
	/**
	 * Status "1" saves Local when it is "1" or "2"; Status "0" saves "2"; any other value leaves
	 * the stored "ip" unchanged.
	 */
	private void parseIPJson(Object result) {
		try {
			JSONObject jo = new JSONObject((String) result);
			String status = jo.optString("Status");
			if ("1".equals(status)) {
				String local = jo.optString("Local");
				if ("1".equals(local)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("ip", "1");
					editor.commit();
				} else if ("2".equals(local)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("ip", "2");
					editor.commit();
				}
			} else if ("0".equals(status)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("ip", "2");
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void getlocalcurrency() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gameid", ZalbeZoUtil.GAME_ID);
		map.put("isios", "0");
		EyouHttpUtil.post(ZalbeZoUtil.GET_LOCALCURRENCY, map, new EyouCallBack(){

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.i("获取getlocalcurrency失败" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.i("读取localcurrency： " + response);
				parseLocalJson(response);
			}});
		
	}
	
	/**
	 * Status "1" saves Code when it is "0", "1" or "2"; Status "0" saves "1"; other values keep
	 * the stored "localc".
	 */
	private void parseLocalJson(Object result) {
		try {
			JSONObject jo = new JSONObject((String) result);
			String status = jo.optString("Status");
			if ("1".equals(status)) {
				String local = jo.optString("Code");
				if ("1".equals(local)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("localc", "1");
					editor.commit();
				} else if ("2".equals(local)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("localc", "2");
					editor.commit();
				} else if("0".equals(local)){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("localc", "0");
					editor.commit();
				}
			} else if ("0".equals(status)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("localc", "1");
				editor.commit();
				LogUtil.i("检测不到local失败 ");
			}
			} catch (JSONException e) {
			e.printStackTrace();
			}

	}
	
	/**
	 * A new AESEncode is made per call; any exception is printed and an empty string is returned.
	 */
	private String aes(String text){
		String aes = "";
		try {
			AESEncode encode = new AESEncode();
			aes = encode.encrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return aes;
	}
	
	/**
	 * Mirrors aes; callers get an empty string instead of an exception when decryption fails.
	 */
	private String dec(String enc){
		String dec = "";
		try {
			AESEncode encode = new AESEncode();
			dec = encode.decrypt(enc);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return dec;
	}

}
