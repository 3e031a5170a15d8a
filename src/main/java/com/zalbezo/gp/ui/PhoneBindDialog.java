/*
 * Shows a full-screen dialog that binds a phone number to one user through an SMS verification
 * code. The user picks an area through AreaPickerDialog, asks for a code with the get-code button,
 * then submits phone and code with the OK button. The two requests are linked only through the
 * token that getPhoneCode returns, which is kept in SpUtil under TOKEN_KEY and read back for
 * bindPhone. A per-user flag in SpUtil blocks both requests once binding has succeeded or the
 * server has reported state 109 or 110. Both requests show the progress wheel, and each callback
 * hides it again.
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
import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.listener.AreaSelectCallback;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.SendCodeCallback;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

public class PhoneBindDialog implements View.OnClickListener {

    private Dialog dialog;
    private EditText phoneInput;                // 电话号码
    private EditText codeInput;                 // 验证码
    private TextView getCodeButton;                 //获取验证码
    private RelativeLayout areaLayout;              //选择城市
    private TextView okButton;                           //绑定按钮
    private TextView cityView;
    /**
     * Holds the area code sent with both requests; only the picker callback changes it, so the
     * text from the layout is what gets sent until an area is picked.
     */
    private TextView areaCodeView;
    private ImageView backButton;
    private ProgressWheel progressWheel;
    private ActionListener listener;
    private TextView clearPhoneButton;
    private TextView clearCodeButton;
    private Activity activity;
    private String gameId;
    private String clientSecret;
    private String roleId;
    /**
     * userId is sent with both requests and forms the SpUtil key userId + "bind"; serverId and
     * roleId go only to bindPhone.
     */
    private String userId;
    private String serverId;
    /**
     * TOKEN_KEY is shared across all users, so a code requested in one dialog leaves its token
     * for any later bind attempt.
     */
    private static String TOKEN_KEY = "IMTODEN";
    private static String CODE_KEY = "IMCODE";

    /**
     * With a null listener the constructor returns early, leaving activity unset and no dialog
     * shown.
     */
    public PhoneBindDialog(Activity activity,  String serverId,String roleId, String userId ,ActionListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            LogUtil.d("onRegistListener 监听失败");
            return;
        }
        this.activity = activity;
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
        showDialog();
        loadClientInfo();
    }

    public void loadClientInfo() {
        gameId = GameConfig.getInstance(activity).gameId;
        clientSecret = GameConfig.getInstance(activity).clientSecret;
        LogUtil.d("GAME_ID:" + gameId);
    }

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_imphone_layout"));
        dialog.setCancelable(true);
        // All views are found by resource name through MResource, so dialog_imphone_layout must
        // define these ids; onClick matches against the same names.
        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity , "id" , "progress_wheel"));
        areaLayout = (RelativeLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "et_are"));
        phoneInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        codeInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_code"));
        getCodeButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "im_getcode"));
        okButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "im_ok"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "im_phone_back"));
        areaCodeView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_are"));
        cityView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_imphonecity"));
        clearCodeButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_clean2"));
        clearPhoneButton = (TextView) dialog.findViewById(MResource.getIdByName(activity 	, "id" , "tv_clean1"));

        // One listener serves all six clickable views, and onClick tells them apart by resolved
        // id.
        areaLayout.setOnClickListener(PhoneBindDialog.this);
        clearCodeButton.setOnClickListener(PhoneBindDialog.this);
        clearPhoneButton.setOnClickListener(PhoneBindDialog.this);
        okButton.setOnClickListener(PhoneBindDialog.this);
        backButton.setOnClickListener(PhoneBindDialog.this);
        getCodeButton.setOnClickListener(PhoneBindDialog.this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "im_ok")) {//绑定
            // ClickGuard.isFastDoubleClick is given the view id; when it returns true the tap is
            // ignored entirely, with no toast.
            if(!ClickGuard.isFastDoubleClick(v.getId())){
                // The check reads the raw text but the request sends trimmed text, so a field
                // holding only spaces passes here and is sent as an empty string.
                if (ZalbeZoUtil.isNullOrEmpty(phoneInput.getText().toString()) || ZalbeZoUtil.isNullOrEmpty(codeInput.getText().toString())) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
                }  else {
                    // The bound flag is stored per userId as userId + "bind", so each user is
                    // bound only once on this device.
                    boolean isBinded = (boolean) SpUtil.get(activity, userId + "bind", false);
                    if (isBinded) {
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_binded"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showProgress();
                    // The token is read at click time and is "" when no code request has succeeded
                    // on this device; area code, phone and code are all trimmed before sending.
                    GameApi.getInstance().bindPhone(activity,serverId, roleId,userId ,areaCodeView.getText().toString().trim(), phoneInput.getText().toString().trim(), (String) SpUtil.get(activity,TOKEN_KEY, ""), codeInput.getText().toString().trim(), new OnBindPhoneListener() {
                        @Override
                        public void onSuccess(String phone) {
                            hideProgress();
                            // Marking the user as bound makes both buttons stop at the bound check
                            // in any later dialog for this userId.
                            SpUtil.put(activity, userId + "bind", true);
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_bind_ok"), Toast.LENGTH_SHORT).show();
                            listener.onClose();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(String state, String message) {
                            hideProgress();
                            // States 109 and 110 also set the bound flag, so later attempts stop
                            // at the bound check; for any other state the flag stays false and the
                            // server message is shown, leaving the user free to retry.
                            if (state.equals("109") || state.equals("110")) {
                                SpUtil.put(activity, userId+"bind", true);
                            }
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }


        } else if (v.getId() == MResource.getIdByName(activity, "id", "im_getcode")) {//获取验证码
            if(!ClickGuard.isFastDoubleClick(v.getId())){
                if (ZalbeZoUtil.isNullOrEmpty(phoneInput.getText().toString())) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
                } else {
                    boolean isBinded = (boolean) SpUtil.get(activity, userId + "bind", false);
                    if (isBinded) {
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_binded"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showProgress();
                    // The argument order differs from bindPhone: here the phone number comes
                    // before the area code.
                    GameApi.getInstance().getPhoneCode(activity, userId, phoneInput.getText().toString().trim(), areaCodeView.getText().toString().trim(), new SendCodeCallback() {
                        @Override
                        public void onSuccess(String token) {
                            hideProgress();
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_sendcode"), Toast.LENGTH_SHORT).show();
                            // The token is stored only on success and replaces any earlier one, so
                            // after two code requests the bind uses the token from the latest.
                            SpUtil.put(activity,TOKEN_KEY,token);
                        }

                        @Override
                        public void onFailure(String message) {
                            hideProgress();
                            Toast.makeText(activity, message + "", Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            }

        } else if (v.getId() == MResource.getIdByName(activity, "id", "im_phone_back")) {
            dialog.dismiss();
            listener.onClose();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "et_are")) {
            // The picker reports its choice through the callback: the code goes into areaCodeView,
            // which later requests read, and the city into cityView for display only; cancel
            // leaves both unchanged.
            new AreaPickerDialog(activity, new AreaSelectCallback() {
                @Override
                public void onCancel() {

                }
                @Override
                public void onAreaSelected(String code, String city) {
                    areaCodeView.setText(code);
                    cityView.setText(city);
                }

            });
        } else if (v.getId() ==  MResource.getIdByName(activity, "id",  "tv_clean2")) {
            // tv_clean2 clears the code field and tv_clean1 the phone field.
            codeInput.setText("");
        } else if (v.getId() ==  MResource.getIdByName(activity, "id",  "tv_clean1")) {
            phoneInput.setText("");
        }
    }

    /**
     * Both helpers do nothing when the layout has no progress wheel; every request path calls
     * showProgress before the call and hideProgress first thing in each callback.
     */
    private void showProgress(){
            if(progressWheel != null){
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.startSpin();
            }
    }
    private void hideProgress(){
        if(progressWheel != null){
            progressWheel.stopSpin();
            progressWheel.setVisibility(View.GONE);
        }
    }
}
