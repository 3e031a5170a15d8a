/*
 * Shows a full-screen dialog where a guest player binds their session to a chosen name and
 * password. The constructor builds and shows the dialog, then reads the game id and secret from
 * GameConfig. A confirm click sends the trimmed inputs to GameApi.bindAccount, together with the
 * stored sdkuid, tourname and tourpassword values. On success the dialog rewrites the stored login
 * values, tells the listener to close and dismisses itself. The back button dismisses and notifies
 * the listener without sending any request.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.listener.BindCallback;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

public class BindAccountDialog implements View.OnClickListener {

    private ImageView backButton;
    private EditText nameInput;
    private EditText passwordInput;
    private TextView confirmButton;
    private Activity activity;
    private Dialog dialog;
    private ActionListener listener;
    private String gameId;
    private String clientSecret;


    /**
     * With a null listener the constructor returns before storing the activity, so no dialog is
     * built or shown and no click handler exists; every later callback relies on listener being
     * non-null.
     */
    public BindAccountDialog(Activity activity,ActionListener listener) {

        this.listener = listener;
        if (this.listener == null) {
            LogUtil.d("onRegistListener 监听失败");
            return;
        }
        this.activity = activity;
        showDialog();
        loadClientInfo();
    }

    public void loadClientInfo(){

        gameId = GameConfig.getInstance(activity).gameId;
        clientSecret = GameConfig.getInstance(activity).clientSecret;

        LogUtil.d("GAME_ID:" + gameId);
    }


    public void showDialog() {
        // Style, layout and view ids are looked up by resource name through MResource, so the
        // layout named dialog_bindding_layout must contain views with the four id names below for
        // the casts and listener calls to work.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bindding_layout"));
        dialog.setCancelable(true);
        nameInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "et_name"));
        passwordInput = (EditText) dialog.findViewById(MResource.getIdByName(activity , "id" , "et_mima"));
        confirmButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_bind_ok"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "im_bind_back"));

        confirmButton.setOnClickListener(BindAccountDialog.this);
        backButton.setOnClickListener(BindAccountDialog.this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The id is resolved again on every click and compared with the clicked view; both buttons
        // share this one listener.
        if (v.getId() == MResource.getIdByName(activity, "id", "tv_bind_ok")) {
            final String name = nameInput.getText().toString().trim();
            final String pwd = passwordInput.getText().toString().trim();

                    // The trimmed inputs are sent even when empty, since no check happens here;
                    // the guest uid, name and password come from SpUtil, with "" when a value is
                    // absent.
                    GameApi.getInstance().bindAccount(activity, (String) SpUtil.get(activity, "sdkuid",""), name, pwd, (String) SpUtil.get(activity, "tourname",""), (String) SpUtil.get(activity, "tourpassword", ""), new BindCallback() {
                        @Override
                        public void onSuccess(String userId) {
                            // On success the stored state switches from guest to account: istour
                            // becomes "0" and oneTour true, and username and password take the new
                            // values, the password only in encrypted form.
                            SpUtil.put(activity, "istour", "0");
                            SpUtil.put(activity, "oneTour", true);
                            SpUtil.put(activity, "username", name);
                            SpUtil.put(activity, "password", encryptPassword(pwd));
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "user_bind_succsee"), Toast.LENGTH_SHORT).show();
                            listener.onClose();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(String message) {
                            // A message of exactly "401" gets its own fixed toast; any other
                            // message is appended to the user_bind_fail string, and the dialog
                            // stays open for another try.
                            if (message.equals("401")) {
                                Toast.makeText(activity,"綁定失敗，帳號重複", Toast.LENGTH_SHORT).show();
                            }else {
                                String ms = activity.getString(MResource.getIdByName(activity, "string", "user_bind_fail")) + message;
                                Toast.makeText(activity, ms, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (v.getId() == MResource.getIdByName(activity, "id", "im_bind_back")) {
            // Back dismisses before notifying the listener, the reverse of the order used on the
            // success path.
            dialog.dismiss();
            listener.onClose();
        }
    }

    /**
     * Returns "" when AESEncode fails, so the caller stores an empty password and not the plain
     * text.
     */
    private String encryptPassword(String password){
        AESEncode encryptor = null;
        String sPassword = "";
        try {
            encryptor = new AESEncode();
            sPassword = encryptor.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sPassword;
    }

}
