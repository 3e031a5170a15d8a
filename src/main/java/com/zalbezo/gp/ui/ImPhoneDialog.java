/*
 * Builds and shows a full-screen dialog for changing a password, gated on a phone number and a
 * code requested through GameApi.getPhoneCode. The constructor creates and shows the dialog at
 * once. onClick then handles every tap by comparing the view id with ids looked up by name through
 * MResource. Requesting a code stores the returned token in SpUtil under tokenKey, and the confirm
 * button reads that token back and sends it to GameApi.changePassword with the area code, phone,
 * code and both passwords. A successful change or the back view calls the listener's onClose so
 * the caller can restore its own screen.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.listener.OnPwdEditListener;
import com.zalbezo.gp.listener.SendCodeCallback;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

public class ImPhoneDialog implements View.OnClickListener {

	private Activity activity;
	private Dialog dialog;

	private ImageView backButton;
	private TextView getCodeButton, okButton, areaText, cityText, clean1Button, clean2Button, clean3Button, clean4Button;
	private EditText phoneInput, codeInput, oldPwdInput, newPwdInput;
	private RelativeLayout areaLayout;

	private String gameId, clientSecret;
	private String userId;
	private com.zalbezo.gp.listener.ActionListener listener;
	private ProgressWheel progressWheel;
	/**
	 * Preference key shared by both requests: a code request writes its token here, and the
	 * password change reads it back, sending an empty string when nothing is stored.
	 */
	private static String tokenKey = "IMTODEN";
	private static String codeKey = "IMCODE";

	/**
	 * With a null listener the constructor only logs, so no dialog is built or shown and the other
	 * fields stay null; a listener is needed because onClose is called on success and on back.
	 */
	public ImPhoneDialog(Activity activity, String userId, com.zalbezo.gp.listener.ActionListener l) {
		listener = l;
		if (listener == null) {
			LogUtil.d("onRegistListener 监听失败");
		} else {
			this.activity = activity;
			this.userId = userId;
			initViews();
			loadConfig();
		}
	}

	/**
	 * Runs after initViews, so the dialog is already visible when these values are read from the
	 * GameConfig instance for this activity.
	 */
	public void loadConfig() {
		this.gameId = GameConfig.getInstance(activity).gameId;
		this.clientSecret = GameConfig.getInstance(activity).clientSecret;
		LogUtil.d("GAME_ID:" + this.gameId);
	}

	/**
	 * requestWindowFeature is called before setContentView because Android requires window
	 * features to be requested before content is added.
	 */
	public void initViews() {
		this.dialog = new Dialog(this.activity,
			MResource.getIdByName(this.activity, "style", "Dialog_Fullscreen"));
		this.dialog.getWindow().getAttributes().windowAnimations = MResource
			.getIdByName(this.activity, "style", "dialogAnim");
		// The resize mode lets the layout shrink above the soft keyboard, and the hidden state
		// keeps the keyboard closed when the dialog first opens.
		this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(MResource.getIdByName(this.activity, "layout", "dialog_imphonemima_layout"));
		this.dialog.setCancelable(true);

		// Views are found by resource name through MResource, so each name here must exist in
		// dialog_imphonemima_layout; all but progress_wheel get listeners without a null check.
		this.progressWheel = this.dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
		this.newPwdInput = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "et_newpwd"));
		this.oldPwdInput = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "et_oldpwd"));
		this.areaLayout = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "et_are"));
		this.phoneInput = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "et_phone"));
		this.codeInput = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "et_code"));
		this.getCodeButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_getcode"));
		this.okButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_ok"));
		this.backButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "im_phone_back"));
		this.areaText = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "tv_are"));
		this.cityText = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "tv_imphonecity"));
		this.clean2Button = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "tv_clean2"));
		this.clean1Button = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "tv_clean1"));
		this.clean3Button = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "tv_clean3"));
		this.clean4Button = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "tv_clean4"));

		this.clean2Button.setOnClickListener(this);
		this.clean1Button.setOnClickListener(this);
		this.clean3Button.setOnClickListener(this);
		this.clean4Button.setOnClickListener(this);

		this.areaLayout.setOnClickListener(this);

		this.okButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.getCodeButton.setOnClickListener(this);
		this.dialog.show();
	}

	@Override
	public void onClick(View view) {
		// Each branch resolves an id by name and compares it with the tapped view's id; only the
		// first matching branch runs.
		if (view.getId() == MResource.getIdByName(this.activity, "id", "im_ok")) {
			// When ClickGuard.isFastClick returns true for this id the tap is dropped, so a quick
			// double tap cannot start two password changes.
			if (!ClickGuard.isFastClick(view.getId())) {
				// All four text fields must be non-empty; the area code is not checked and is sent
				// as whatever areaText currently shows.
				if (ZalbeZoUtil.isNullOrEmpty(this.phoneInput.getText().toString())||ZalbeZoUtil.isNullOrEmpty(this.codeInput.getText().toString())||ZalbeZoUtil.isNullOrEmpty(this.oldPwdInput.getText().toString())||ZalbeZoUtil.isNullOrEmpty(this.newPwdInput.getText().toString())) {
					Toast.makeText(activity, MResource.getIdByName(this.activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
				} else {
					showProgress();
					// Arguments go in the order user id, area code, phone, old password, new
					// password, stored token, code; getPhoneCode below takes the phone before the
					// area code.
					GameApi.getInstance().changePassword(activity, this.userId, this.areaText.getText().toString().trim(), this.phoneInput.getText().toString().trim(),this.oldPwdInput.getText().toString().trim(),this.newPwdInput.getText().toString().trim(), (String) SpUtil.get(activity, tokenKey,""),this.codeInput.getText().toString().trim(), new OnPwdEditListener() {

						@Override
						public void onSuccess(String userId) {
							hideProgress();
							Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_edit_ok"), Toast.LENGTH_SHORT).show();
							// On success the caller is notified and the dialog closes; on failure
							// the dialog stays open with its inputs kept so the user can retry.
							listener.onClose();
							dialog.dismiss();
						}


						@Override
						public void onFailure(String msg) {
							hideProgress();
							// The empty-string prefix makes the message a String even when msg is
							// null.
							Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		} else if (view.getId() == MResource.getIdByName(this.activity, "id", "im_getcode")) {
			if (!ClickGuard.isFastClick(view.getId())) {
				// Only the phone number is required to request a code.
				if (ZalbeZoUtil.isNullOrEmpty(this.phoneInput.getText().toString())) {
					Toast.makeText(activity, MResource.getIdByName(this.activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
				} else {
					showProgress();
					GameApi.getInstance().getPhoneCode(activity, this.userId, this.phoneInput.getText().toString().trim(),this.areaText.getText().toString().trim(), new SendCodeCallback() {

						@Override
						public void onSuccess(String token) {
							hideProgress();
							// The token is stored so the later password change can send it; a
							// second code request overwrites the first token.
							SpUtil.put(activity, tokenKey,token);
							Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_sendcode"), Toast.LENGTH_SHORT).show();
						}


						@Override
						public void onFailure(String msg) {
							hideProgress();
							Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		} else if (view.getId() == MResource.getIdByName(this.activity, "id", "im_phone_back")) {
			// Dismisses first and then notifies, so the caller can show its own dialog again.
			this.dialog.dismiss();
			listener.onClose();
		} else if (view.getId() == MResource.getIdByName(this.activity, "id", "et_are")) {
			// A selection fills areaText, which both requests read, and the city label; cancelling
			// leaves both unchanged.
			new AreaPickerDialog(activity, new com.zalbezo.gp.listener.AreaSelectCallback() {
				@Override
				public void onAreaSelected(String code, String city) {
					areaText.setText(code);
					cityText.setText(city);
				}

				@Override
				public void onCancel() {
				}
			});
		}else if (view.getId() == MResource.getIdByName(activity, "id", "tv_clean2")){
			// Each clear view empties one input: tv_clean1 the phone, tv_clean2 the code,
			// tv_clean3 the old password and tv_clean4 the new password.
			codeInput.setText("");
		}else if (view.getId() == MResource.getIdByName(activity, "id", "tv_clean1")){
			phoneInput.setText("");
		}else if (view.getId() == MResource.getIdByName(activity, "id", "tv_clean3")){
			oldPwdInput.setText("");
		}else if (view.getId() == MResource.getIdByName(activity, "id", "tv_clean4")){
			newPwdInput.setText("");
		}
	}
	/**
	 * findViewById returns null when the layout has no progress_wheel, so both helpers skip that
	 * case instead of throwing.
	 */
	private void showProgress() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.startSpin();
		}
	}

	private void hideProgress() {
		if (progressWheel != null) {
			progressWheel.stopSpin();
			progressWheel.setVisibility(View.GONE);
		}
	}
}
