/*
 * Runs the account sign-up screen: the player types a username, password and optional email, or
 * taps quick register to fill random ones and is offered to save a picture of the result panel to
 * the gallery. The constructor builds and shows the dialog only when a listener is given, then
 * reads the game id and client secret from GameConfig. The register button checks for empty
 * fields, shows a spinner and calls GameApi.register; success stores flags, tracks the
 * registration, closes the dialog and passes the credentials and new uid to the listener, while a
 * failure maps its error code to a toast. The back button closes the dialog and calls onBack.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.listener.OnAccountCreatedListener;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.EventTracker;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import java.security.SecureRandom;

public class RegisterDialog implements View.OnClickListener
{
	private EditText emailEdit;
	private String gameId;
	private String clientSecret;
	private Dialog dialog;
	private Activity activity;
	private RegisterListener listener;
	private String username;
	private String password;
	private String email;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private ImageView backButton;
	private Button registerButton;
	private Button quickRegisterButton;
	private ProgressWheel progressWheel;
	private LinearLayout resultLayout;
	private CheckBox showPasswordCheck;

	public interface RegisterListener
	{
		/**
		 * Receives the trimmed username and password exactly as they were sent to register.
		 */
		void onRegistered(String username, String password, String uid);

		void onBack();
	}

	public RegisterDialog(Activity activity, RegisterListener onRegistListener)
	{
		this.listener=onRegistListener;
		// With a null listener nothing is shown and activity stays null, so the instance does
		// nothing further.
		if(listener ==null){
			LogUtil.d("onRegistListener 监听失败");
		}else{
			this.activity = activity;
			showDialog();
			loadGameInfo();
		}
	}

	/**
	 * Runs after showDialog, so these fields are still null while the dialog is being built.
	 */
	public void loadGameInfo()
	{
		gameId = GameConfig.getInstance(this.activity).gameId;
		clientSecret = GameConfig.getInstance(this.activity).clientSecret;
		LogUtil.d("GAME_ID:" + gameId);
	}


	public void showDialog()
	{
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
		dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		// The keyboard stays hidden at open, and the window resizes when it appears so the fields
		// are not covered.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final String eyouchannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
		// A missing "eyouchannel" counts as "egoogle" and selects dialog_register; any other value
		// selects dialog_register_blue, and both layouts must define every id looked up below.
		if((eyouchannel==null?"egoogle":eyouchannel).equals("egoogle")){
			dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_register"));
		}else{
			dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_register_blue"));
		}
		dialog.setCancelable(false);
		this.progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
		this.quickRegisterButton = ((Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_registfast")));
		this.registerButton = ((Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_regist")));
		this.backButton = ((ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_back")));
		this.usernameEdit = ((EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_reg_username")));
		this.passwordEdit = ((EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_reg_psw")));
		this.emailEdit = ((EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_email")));
		this.resultLayout = ((LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_res")));
		showPasswordCheck=(CheckBox)dialog.findViewById(MResource.getIdByName(activity,"id","show_password_chk"));
		this.backButton.setOnClickListener(this);
		this.quickRegisterButton.setOnClickListener(this);
		this.registerButton.setOnClickListener(this);
		this.showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box shows the password, and unchecking masks it.
				if (isChecked) {
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == MResource.getIdByName(activity, "id", "btn_registfast"))
		{
			// ClickGuard.isFastClick is keyed by the view id, so rapid repeat taps on this button
			// are dropped.
			if (!ClickGuard.isFastClick(v.getId()))
			{
				EventTracker.getInstance().trackFastClick(activity);
				// Each value lies in 10000 to 99999; for example, Math.random() of 0.5 gives (4.5
				// + 1) * 10000 = 55000, and the two are joined into a ten-digit username.
				int randName = (int) ((Math.random() * 9 + 1) * 10000);
				int randName2 = (int) ((Math.random() * 9 + 1) * 10000);
				// 密码使用安全随机数生成
				SecureRandom secureRandom = new SecureRandom();
				// Gives a six-digit number in 100000 to 999999; a nextDouble of 0.25 gives (2.25 +
				// 1) * 100000 = 325000.
				int randPw = (int) ((secureRandom.nextDouble() * 9 + 1) * 100000);

				// This only fills the fields; the account is created only when the register button
				// is tapped afterwards.
				usernameEdit.setText(randName + "" + randName2);
				passwordEdit.setText(randPw + "");

				DialogHelper.AlertDialogBuilder builder =  new DialogHelper.AlertDialogBuilder(activity);
				builder .setPositiveListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The save and the dismiss both happen only when isDoubleClick
								// reports no double tap.
								if (!ClickGuard.isDoubleClick())
								{
									Bitmap b = ZalbeZoUtil.getViewBitmap(resultLayout);
									ZalbeZoUtil.saveImageToGallery(activity, b);
									dialog.dismiss();
								}
							}
						});
				builder .create().show();
			}
		}
		else if (v.getId() == MResource.getIdByName(activity, "id", "btn_regist"))
		{
			if (!ClickGuard.isFastClick(v.getId()))
			{
				// Stored in fields because doRegister and its success callback read them later.
				this.username = usernameEdit.getText().toString().trim();
				this.password = passwordEdit.getText().toString().trim();
				this.email = emailEdit.getText().toString().trim();
				// Only username and password are required; an empty email is sent as it is.
				if (ZalbeZoUtil.isNullOrEmpty(username) || ZalbeZoUtil.isNullOrEmpty(password))
				{
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
					return;
				}
				doRegister();
			}
		}
		else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back"))
		{
			dialog.dismiss();
			listener.onBack();
		}
	}


	private void showProgress(){
		if(progressWheel !=null){
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.startSpin();
		}
	}

	private void hideProgress(){
		if(progressWheel !=null){
			progressWheel.stopSpin();
			progressWheel.setVisibility(View.GONE);
		}
	}


	public void doRegister()
	{
		// The spinner is stopped only on failure; on success the dialog is dismissed instead.
		showProgress();
		GameApi.getInstance().register(activity, username, password, email, new OnAccountCreatedListener()
		{
			@Override
			public void onSuccess(String uid)
			{
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "successful_registration"), Toast.LENGTH_SHORT).show();
				SpUtil.put(activity,"flag1", true);
				SpUtil.put(activity,"flag2", false);
				EventTracker.getInstance().trackRegistration(activity, uid, "GamePlatform");
				dialog.dismiss();
				// The listener is told last, after the dialog is dismissed, using the credentials
				// kept from the click.
				listener.onRegistered(username, password, uid);
			}

			@Override
			public void onFailure(String errCode)
			{
				hideProgress();
				// Codes 101, 102, 103 and 401 each get their own message; any other code shows the
				// network error.
				switch (errCode)
				{
				case "101":
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_verification_failure"), Toast.LENGTH_SHORT).show();
					break;
				case "102":
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "program_error"), Toast.LENGTH_SHORT).show();
					break;
				case "103":
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "password_verification_failure"), Toast.LENGTH_SHORT).show();
					break;
				case "401":
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "username_already_exists"), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
					break;
				}


			}
		});
	}

}
