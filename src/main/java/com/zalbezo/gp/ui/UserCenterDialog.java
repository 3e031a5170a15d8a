/*
 * Shows a full-screen user center menu and sends each entry to another flow. The phone and
 * password entries first ask GameApi.checkBindPhone whether a phone is bound. An unbound account
 * goes to PhoneBindDialog, and a bound one gets an alert (phone entry) or ImPhoneDialog (password
 * entry). Child dialogs receive an ActionListener whose onClose shows this same Dialog instance
 * again, so the menu is hidden rather than rebuilt. The contact entry either hands off to
 * EyouSDK.showIM or logs into NIM with credentials cached in SpUtil, fetching them through
 * GameApi.getUserPayData when no cache is marked usable.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.AccountStore;
import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.ImCheckCallback;
import com.zalbezo.gp.listener.ImLoginCallback;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserCenterDialog implements View.OnClickListener {

	private Activity activity;
	private Dialog dialog;

	private ImageView backButton, newPointIcon;
	private RelativeLayout phoneLayout,contestLayout,passwordLayout,topupLayout;

	private String gameId, clientSecret;
	private String serverId,roleId,userId;
	/**
	 * Used only to clear its new marker when the contact entry is tapped.
	 */
	private FloatLayout floatLayout;

	/**
	 * Constructing the object is enough, because the constructor itself shows the dialog.
	 */
	public static void show(Activity activity,String serverId, String roleId,String userId,FloatLayout floatLayout) {
		new UserCenterDialog(activity,serverId,roleId,userId,floatLayout);
	}
	/**
	 * This dialog takes no listener, so closing it notifies no caller.
	 */
	public UserCenterDialog(Activity activity,String serverId,String roleId,String userId,FloatLayout floatLayout) {

		this.activity = activity;
		this.serverId = serverId;
		this.roleId = roleId;
		this.userId = userId;
		this.floatLayout = floatLayout;
		initViews();
		loadConfig();
	}

	public void loadConfig() {
		this.gameId = GameConfig.getInstance(activity).gameId;
		this.clientSecret = GameConfig.getInstance(activity).clientSecret;
		LogUtil.d("GAME_ID:" + this.gameId);
	}

	public void initViews() {
		this.dialog = new Dialog(this.activity,
			MResource.getIdByName(this.activity, "style", "Dialog_Fullscreen"));
		this.dialog.getWindow().getAttributes().windowAnimations = MResource
			.getIdByName(this.activity, "style", "dialogAnim");
		this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(MResource.getIdByName(this.activity, "layout", "dialog_user_layout"));
		this.dialog.setCancelable(true);
		this.phoneLayout = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_phone"));
		this.contestLayout = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_contest"));
		this.passwordLayout = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_mima"));
		this.topupLayout = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_topup"));
		this.newPointIcon = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "iv_new_point"));

		// Both flags are read through FcmPush.context rather than the activity; isnew defaults to
		// false and paymentflag to "0", so with nothing stored the iv_new_point marker and the
		// top-up entry are hidden.
		if (((Boolean) SpUtil.get(FcmPush.context, "isnew",false))){
			newPointIcon.setVisibility(View.VISIBLE);
		}else {
			newPointIcon.setVisibility(View.GONE);
		}
		if (((String) SpUtil.get(FcmPush.context, "paymentflag", "0")).equals("1")){
			topupLayout.setVisibility(View.VISIBLE);
		}else {
			topupLayout.setVisibility(View.GONE);
		}
		this.backButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_user_back"));

		this.phoneLayout.setOnClickListener(this);
		this.contestLayout.setOnClickListener(this);
		this.passwordLayout.setOnClickListener(this);
		this.topupLayout.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.dialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == MResource.getIdByName(this.activity, "id", "im_phone")) {
			if (!ClickGuard.isFastClick(view.getId())) {
				// On failure the menu stays open and a busy toast is shown; the other two
				// callbacks decide the next screen.
				GameApi.getInstance().checkBindPhone(this.activity, this.serverId, this.roleId, this.userId, new ImCheckCallback() {
					@Override
					public void onNotBound() {
						// Here dialog is the field, since no parameter shadows it;
						// PhoneBindDialog's onClose shows this same instance again.
						dialog.dismiss();
						new PhoneBindDialog(activity,serverId,roleId,userId,new com.zalbezo.gp.listener.ActionListener() {
							@Override
							public void onClose() {
								dialog.show();
							}
						});
					}

					@Override
					public void onBound() {
						// A bound phone only gets an alert whose two buttons both just dismiss it;
						// the menu stays open behind it.
						SimpleAlertDialog.Builder builder = new SimpleAlertDialog.Builder(activity);
						builder.setPositiveListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}

					@Override
					public void onFailed() {
						Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}else if (view.getId() == MResource.getIdByName(this.activity, "id", "im_contest")){
			if (!ClickGuard.isFastClick(view.getId())) {

				// The marker is cleared on the floating layout and in this menu; the isnew
				// preference itself is not changed here.
				floatLayout.clearNewMarker();
				newPointIcon.setVisibility(View.GONE);
				// Concatenating with "" turns the stored object into a String; a stored "1" or an
				// empty value goes to EyouSDK.showIM, and any other value, including the default
				// "0" when nothing is stored, goes to the NIM login.
				String showContact = SpUtil.get(FcmPush.context, "isShowContact","0")+"";
				if (showContact.equals("1")|| showContact.equals("")){
                    EyouSDK.getInstance().showIM(this.serverId, this.roleId, this.userId);
                }else {
					// onGetSuccess marks the cached account, token and cusid as usable; an empty
					// cached account only clears the flag, so the next tap fetches new
					// credentials.
					if ((Boolean) SpUtil.get(activity, "onGetSuccess", false)) {
						String account = (String) SpUtil.get(activity, "imacciud", "");
						String token = (String) SpUtil.get(activity, "imtoken", "");
						String cusid = (String) SpUtil.get(activity, "imcusid", "");
						if (ZalbeZoUtil.isNullOrEmpty(account)){
							SpUtil.put(activity,"onGetSuccess",false);
						}else {
							loginNim(account,token,cusid);
						}
					} else {
						// On success all four keys are stored before logging in, so later taps
						// skip this request; loginNim clears onGetSuccess again if NIM rejects the
						// credentials.
						GameApi.getInstance().getUserPayData(this.activity, this.serverId, this.roleId, this.userId, new ImLoginCallback() {

							@Override
							public void onSuccess(String account, String token,String cusId) {
								SpUtil.put(activity,"onGetSuccess",true);
								SpUtil.put(activity,"imacciud",account);
								SpUtil.put(activity,"imtoken",token);
								SpUtil.put(activity,"imcusid",cusId);
								loginNim(account,token,cusId);
							}

							@Override
							public void onFailure() {
								Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}else if (view.getId() == MResource.getIdByName(this.activity, "id", "im_mima")){
			if (!ClickGuard.isFastClick(view.getId())) {
				GameApi.getInstance().checkBindPhone(this.activity, this.serverId, this.roleId, this.userId, new ImCheckCallback() {
					@Override
					public void onNotBound() {
						// An unbound phone asks for confirmation first; only the positive button
						// hides the menu and opens PhoneBindDialog.
						ConfirmAlertDialog.Builder builder = new ConfirmAlertDialog.Builder(activity);
						builder.setPositiveListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Inside DialogInterface.OnClickListener the parameter named
								// dialog shadows the field, so the menu is reached through
								// UserCenterDialog.this.dialog.
								UserCenterDialog.this.dialog.dismiss();
								new PhoneBindDialog(activity,serverId,roleId,userId,new com.zalbezo.gp.listener.ActionListener() {
									@Override
									public void onClose() {
										UserCenterDialog.this.dialog.show();
									}
								});
							}
						});
						builder.setNegativeListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}

					@Override
					public void onBound() {
						// With a bound phone the menu hides and ImPhoneDialog handles the password
						// change, showing the menu again through onClose.
						UserCenterDialog.this.dialog.dismiss();
						new ImPhoneDialog(activity,userId,new com.zalbezo.gp.listener.ActionListener() {
							@Override
							public void onClose() {
								UserCenterDialog.this.dialog.show();
							}
						});
					}

					@Override
					public void onFailed() {
						Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}else if (view.getId() == MResource.getIdByName(this.activity, "id", "im_topup")){
			if (!ClickGuard.isFastClick(view.getId())) {
				// Top-up goes straight to EyouSDK.morePay with an empty last argument, and the
				// menu stays open.
				EyouSDK.getInstance().morePay(activity, serverId, roleId, userId, "");
			}
		}else if (view.getId() == MResource.getIdByName(this.activity, "id", "im_user_back")) {
			// Only dismisses; no caller is notified.
			UserCenterDialog.this.dialog.dismiss();
		}
	}
	/**
	 * Logs into NIM with account and token, then opens a one-to-one chat with targetId, which
	 * callers fill with the cached or fetched cusid.
	 */
	public void loginNim(final String account,final String token,final String targetId) {
		LoginInfo info = new LoginInfo(account, token);
		RequestCallback callback =
				new RequestCallback() {

					@Override
					public void onSuccess(Object param) {
						// The raw RequestCallback delivers the result as Object, so it is cast
						// back to LoginInfo for logging.
						final LoginInfo loginInfo = (LoginInfo) param;
						AccountStore.setAccount(account);
						NimUIKit.setAccount(account);
						LogUtil.d("loginInfo"+loginInfo.toString());
						// commit writes open=false to the usernew preferences synchronously before
						// the chat screen starts.
						activity.getSharedPreferences("usernew",Activity.MODE_PRIVATE).edit().putBoolean("open",false).commit();
						NimUIKit.startChatting(activity, targetId, SessionTypeEnum.P2P, null);
					}

					@Override
					public void onFailed(int code) {
						LogUtil.d("onFailed"+code);
						// The cached credentials were refused, so the next tap fetches new ones.
						SpUtil.put(activity,"onGetSuccess",false);
						Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Throwable exception) {
						// Exceptions show the busy toast but, unlike onFailed, leave the cached
						// credentials marked usable.
						LogUtil.d("onException");
						Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
					}
				};
		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}
}
