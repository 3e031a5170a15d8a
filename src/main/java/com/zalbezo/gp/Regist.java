/*
 * Registration screen that creates a game account and returns its credentials to the caller. The
 * caller must pass the CLIENT_ID and RLIENT_SECRET extras. The user types a username and password
 * or generates them, and btn_regist posts them to the register endpoint. parseRegistJosn turns the
 * JSON reply into a numeric message for handler, which shows a toast per code or, on success,
 * returns the token, uid, username and password with REGIST_RESULTCODE and finishes. The register
 * button is disabled while a request runs and is re-enabled on every outcome.
 */
package com.zalbezo.gp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalbezo.gp.ui.CustomDialog;
import com.zalbezo.gp.ui.LoadingDialog;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.LanucherMonitor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Regist extends Activity {
	/**
	 * Result code passed to setResult on success, so the calling activity can recognise a
	 * registration.
	 */
	public static final int REGIST_RESULTCODE = 2;
	private EditText edt_reg_username,// 注册名
			edt_reg_psw,// 注册密码
			edt_reg_ensurepsw;
	private ImageView btn_havecount; // 已有账号
	private Button btn_reginfo,// 注册信息
			btn_regist;// 注册
	private LinearLayout layouRes;

	private String Reg_account, Reg_password, Reg_ensure_psword;// 注册账号，注册密码，确认密码
	/**
	 * Set from the reply's Uid just before the success message is sent, and read by the handler
	 * when it builds the result.
	 */
	private String uid;
	/**
	 * Holder for the success message; a new Message is created for each reply.
	 */
	private Message msg;
	private Dialog loadingDialog;
	/**
	 * Both values come from intent extras and are sent as Client_id and Client_secret.
	 */
	private String CLIENT_ID; // 游戏ID
	private String RLIENT_SECRET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(MResource.getIdByName(this, "layout", "register"));
		// getStringExtra returns null for a missing extra, so both extras are required here or
		// trim throws.
		CLIENT_ID = getIntent().getStringExtra("CLIENT_ID").trim();
		RLIENT_SECRET = getIntent().getStringExtra("RLIENT_SECRET").trim();
		LogUtil.d("GAME ID:" + CLIENT_ID);
		LogUtil.d("Login:" + ZalbeZoUtil.LOGINURL + "REQUEST:"
				+ ZalbeZoUtil.SECOND_REQUEST);
		try {
			initRegView();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Finishes without setting a result.
		btn_havecount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Regist.this.finish();
			}
		});
		btn_reginfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each factor lies in [1, 10), so each number is a 5-digit int from 10000 to
				// 99999; random values 0.5 and 0.25 give 55000 and 32500, which are joined into
				// the username 5500032500.
				double usernameum = (Math.random() * 9 + 1) * 10000;
				double usernameum1 = (Math.random() * 9 + 1) * 10000;
				// the generated password uses a cryptographic random source
				double passwordnum = (new SecureRandom().nextDouble() * 9 + 1) * 100000;
				int usernamenum = (int) usernameum;
				int usernamenum1 = (int) usernameum1;
				// The password is a 6-digit int from 100000 to 999999, written into both password
				// fields so they match.
				int passwordenum = (int) passwordnum;
				edt_reg_username.setText(new StringBuilder(String
						.valueOf(usernamenum)).append(usernamenum1)
						.toString());
				edt_reg_psw.setText(new StringBuilder(String
						.valueOf(passwordenum)).toString());
				edt_reg_ensurepsw.setText(new StringBuilder(String
						.valueOf(passwordenum)).toString());
				CustomDialog.Builder builder = new CustomDialog.Builder(
						Regist.this);
				// Confirming saves a bitmap of the layouRes view to the gallery and then closes
				// the dialog.
				builder.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bitmap resBit = ZalbeZoUtil.getViewBitmap(layouRes);
						ZalbeZoUtil.saveImageToGallery(Regist.this, resBit);
						dialog.dismiss();
					}
				});
				builder.create().show();

			}
		});
		btn_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot send a second request; each path below
				// re-enables it.
				btn_regist.setClickable(false);
				Reg_account = edt_reg_username.getText().toString().trim();
				Reg_password = edt_reg_psw.getText().toString().trim();
				Reg_ensure_psword = edt_reg_ensurepsw.getText().toString()
						.trim();
				// All three fields must be non-empty after trimming, and the two passwords must
				// match, before any request is made.
				if (!ZalbeZoUtil.isNullOrEmpty(Reg_account)
						&& !ZalbeZoUtil.isNullOrEmpty(Reg_password)
						&& !ZalbeZoUtil.isNullOrEmpty(Reg_ensure_psword)) {
					if (!Reg_password.equals(Reg_ensure_psword)) {
						Toast.makeText(
								Regist.this,
								MResource.getIdByName(Regist.this, "string",
										"two_password_does_not_match"),
								Toast.LENGTH_SHORT).show();
						btn_regist.setClickable(true);
					} else {
						loadingDialog = LoadingDialog
								.createLoadingDialog(Regist.this);
						loadingDialog.show();
						Map<String, String> params = new HashMap<String, String>();
						// Request fields: the account, the password, a fixed Os value and the
						// client credentials from the intent.
						params.put("Username", Reg_account);
						params.put("Password", Reg_password);
						params.put("Os", "1");
						params.put("Client_id", CLIENT_ID);
						params.put("Client_secret", RLIENT_SECRET);
						EyouHttpUtil.post(ZalbeZoUtil.REGURL, params,
								new EyouCallBack() {
									@Override
									public void onResponse(final String response, int id) {
										// All reply handling, including closing the dialog,
										// happens in parseRegistJosn.
										parseRegistJosn(response);
									}
									@Override
									public void onError(Call call, Exception e, int id) {
										// A transport failure re-enables the button and closes the
										// dialog directly, because no handler message is sent on
										// this path.
										btn_regist
												.setClickable(true);
										loadingDialog
												.dismiss();
										Toast.makeText(
												Regist.this,
												MResource
														.getIdByName(
																Regist.this,
																"string",
																"network_error"),
												Toast.LENGTH_SHORT).show();
									}
								}
						);
					}
				} else {
					Toast.makeText(
							Regist.this,
							MResource.getIdByName(Regist.this, "string",
									"content_can_not_be_empty"),
							Toast.LENGTH_SHORT).show();
					btn_regist.setClickable(true);
				}
			}
		});

	}

	// 初始化注册布局
	private void initRegView() throws Exception {
		// Views are found by resource name at run time; any exception is caught and printed by
		// onCreate.
		layouRes = (LinearLayout) findViewById(MResource.getIdByName(this, "id",
				"layout_res"));
		btn_reginfo = (Button) findViewById(MResource.getIdByName(this, "id",
				"btn_reginfo"));
		btn_regist = (Button) findViewById(MResource.getIdByName(this, "id",
				"btn_regist"));
		btn_havecount = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "btn_havecount"));
		edt_reg_username = (EditText) findViewById(MResource.getIdByName(this,
				"id", "edt_reg_username"));
		edt_reg_psw = (EditText) findViewById(MResource.getIdByName(this, "id",
				"edt_reg_psw"));
		edt_reg_ensurepsw = (EditText) findViewById(MResource.getIdByName(this,
				"id", "edt_reg_ensurepsw"));
	}

	/**
	 * Created with the activity on the main thread, so every toast and the result are handled
	 * there; the button is re-enabled first for every message code.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			btn_regist.setClickable(true);
			switch (msg.what) {
				case 400:
					Toast.makeText(
							Regist.this,
							MResource.getIdByName(Regist.this, "string",
									"successful_registration"),
							Toast.LENGTH_SHORT).show();
					// The token travels in msg.obj; parseRegistJosn stored uid in the field before
					// sending this message.
					String Access_token = (String) msg.obj;
					LanucherMonitor.registrationTrack(Regist.this, uid,
							"Zalbezo");
					Intent intent = new Intent();
					intent.putExtra("REGIST_ACCESS_TOKEN", Access_token);
					intent.putExtra("REGIST_UID", uid);
					intent.putExtra("userName", Reg_account);
					intent.putExtra("password", Reg_password);
					// The caller receives the token, the uid and the plain username and password
					// in the result intent.
					Regist.this.setResult(REGIST_RESULTCODE, intent);
					Regist.this.finish();
					break;
				case 101:
					Toast.makeText(
							Regist.this,
							MResource
									.getIdByName(Regist.this, "string",
											"username_verification_failure"),
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(
							Regist.this,
							MResource.getIdByName(Regist.this, "string",
									"program_error"), Toast.LENGTH_SHORT)
							.show();
					break;
				// Codes 104 and 402 to 405 have no text resource, so they show the bare number.
				case 104:
					Toast.makeText(Regist.this,
							new StringBuilder(String.valueOf(msg.what))
									.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 103:
					Toast.makeText(Regist.this, MResource.getIdByName(
							Regist.this, "string",
							"password_verification_failure"), Toast.LENGTH_SHORT)
							.show();
					break;
				case 401:
					Toast.makeText(
							Regist.this,
							MResource.getIdByName(Regist.this, "string",
									"username_already_exists"),
							Toast.LENGTH_SHORT).show();
					break;
				case 402:
					Toast.makeText(Regist.this,
							new StringBuilder(String.valueOf(msg.what))
									.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 403:
					Toast.makeText(Regist.this,
							new StringBuilder(String.valueOf(msg.what))
									.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 404:
					Toast.makeText(Regist.this,
							new StringBuilder(String.valueOf(msg.what))
									.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 405:
					Toast.makeText(Regist.this,
							new StringBuilder(String.valueOf(msg.what))
									.toString(), Toast.LENGTH_SHORT).show();
					break;
				// parseRegistJosn sends 203 for an empty reply.
				case 203:
					Toast.makeText(
							Regist.this,
							MResource.getIdByName(Regist.this, "string",
									"network_error"), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Maps the reply to handler messages: Status "1" with Code "100" is success, Status "0" with a
	 * known error code posts that code, and anything else posts nothing. The finally block closes
	 * the dialog and re-enables the button for every non-empty reply, including the success path
	 * that returns early.
	 */
	private void parseRegistJosn(String josn) {
		if(TextUtils.isEmpty(josn)){
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
			handler.sendEmptyMessage(203);
			btn_regist.setClickable(true);
			return;
		}
		msg=new Message();
		try {
			JSONObject json = new JSONObject(josn);
			// getString throws JSONException when Status or Code is missing; that exception is
			// only printed, so no toast appears.
			String status=json.getString("Status");
			String code=json.getString("Code");
			if ("1".equals(status)) {
				if("100".equals(code)) {
					// Records a fresh registration in the MyCount file that LikeGiftActivity also
					// reads; flag1 true and flag2 false are written together in one commit.
					SharedPreferences preferences = getSharedPreferences("MyCount",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();//获取编辑器
					edit.putBoolean("flag1", true);
					edit.putBoolean("flag2", false);
					edit.commit();
					// Access_token is required through getString, while Uid uses optString and
					// becomes an empty string if absent.
					String Access_token = json.getString("Access_token");
					uid = json.optString("Uid");
					msg.what = 400;
					msg.obj = Access_token;
					handler.sendMessage(msg);
					return;
				}
			}else if("0".equals(status)) {

				// Each known code is checked in turn; only one can match because code is a single
				// string, and an unknown code sends nothing.
				if ("101".equals(code)){
					handler.sendEmptyMessage(101);
				}
				if ("102".equals(code)){
					handler.sendEmptyMessage(102);
				}

				if ("103".equals(code)){
					handler.sendEmptyMessage(103);
				}

				if ("104".equals(code)){
					handler.sendEmptyMessage(104);
				}

				if ("401".equals(code)){
					handler.sendEmptyMessage(401);
				}

				if ("402".equals(code)){
					handler.sendEmptyMessage(402);
				}

				if ("403".equals(code)){
					handler.sendEmptyMessage(403);
				}

				if ("404".equals(code)){
					handler.sendEmptyMessage(404);
				}

				if ("405".equals(code)) {
					handler.sendEmptyMessage(405);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
			btn_regist.setClickable(true);
		}

	}

}
