/*
 * Shows a non-cancelable intro screen after a short delay and, when its button is tapped, asks for
 * storage, audio and camera permissions through PermissionHelper under request code 101. The
 * helper reports back through the two listener fields: rationaleListener shows a prompt whose
 * button lets the pending request go on, and resultListener closes the intro on grant or denial. A
 * grant stores "PermissionFail" as false; a permanent denial opens a second prompt that leads to
 * the settings screen. dismiss cancels the pending delayed show as well as closing the intro.
 */
package com.zalbezo.gp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalbezo.gp.permission.PermissionHelper;
import com.zalbezo.gp.permission.PermissionRationaleListener;
import com.zalbezo.gp.permission.PermissionRequest;
import com.zalbezo.gp.permission.PermissionResultListener;
import com.zalbezo.gp.permission.PermissionSettings;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import java.util.List;

public class PermissionDialog
{
    private Dialog dialog;
    private Activity activity;
    private MaterialDialog permissionDialog;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this class must be
     * created on a thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * All four permissions are requested together in one request.
     */
    private static String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    public PermissionDialog(Activity activity, String[] permissions)
    {
        this.activity = activity;
        // Construction alone schedules the intro; no further call is needed for it to appear.
        showStartDialog();
    }

    public void dismiss()
    {
        // Passing null removes every pending callback on this handler, which here is the delayed
        // show.
        handler.removeCallbacksAndMessages(null);
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }

    private void showStartDialog()
    {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_permission_start"));
        // Back and outside taps cannot close the intro; only dismiss does.
        dialog.setCancelable(false);

        TextView btn = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_next"));
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tap starts a fresh request; 101 is the code both listeners match on.
                PermissionHelper.with(activity).setRequestCode(101).setPermissions(PERMISSIONS).setCallback(resultListener).setRationale(rationaleListener).request();
            }
        });

        // The start screen appears 1.2 s after construction. A dismiss before then cancels it, and
        // it does not show once the activity is finishing.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(!activity.isFinishing())
                {
                    dialog.show();
                }
            }
        }, 1200);
    }

    /**
     * Instance field initializers run before the constructor body, so both listeners already exist
     * when the button can first be tapped.
     */
    private PermissionRationaleListener rationaleListener = new PermissionRationaleListener()
    {
        @Override
        public void showRationale(int requestCode, final PermissionRequest request)
        {
            // permissionDialog holds the prompt so its own button can dismiss it before the
            // pending request continues.
            permissionDialog = new PromptDialog(activity)
                    .setTitle(activity.getString(MResource.getIdByName(activity, "string", "permission_title_permission_rationale")))
                    .setMessage(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_rationale")))
                    .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "permission_resume")), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            permissionDialog.dismiss();
                            request.proceed();
                        }
                    });
            permissionDialog.show();
        }
    };

    private PermissionResultListener resultListener = new PermissionResultListener()
    {
        @Override
        public void onGranted(int requestCode, @NonNull List<String> permissions)
        {
            switch(requestCode)
            {
                case 101:
                    // Only a grant for code 101 writes the flag and closes the intro; other codes
                    // are ignored here.
                    SpUtil.put(activity, "PermissionFail", false);
                    dismiss();
                    break;
            }

        }

        @Override
        public void onDenied(int requestCode, @NonNull List<String> permissions)
        {
            switch(requestCode)
            {
                case 101:
                    dismiss();
                    break;
            }
            // This check runs for any request code, after the intro is closed; a denial that is
            // not permanent simply ends with nothing further shown.
            if(PermissionHelper.hasAlwaysDeniedPermission(activity, permissions))
            {
                // 300 is the request code handed to the settings screen, which opens only when the
                // prompt's button is tapped.
                final PermissionSettings settings = PermissionHelper.createSettingDialog(activity, 300);
                permissionDialog = new PromptDialog(activity)
                        .setTitle(activity.getString(MResource.getIdByName(activity, "string", "permission_title_permission_failed")))
                        .setMessage(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_failed")))
                        .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "permission_setting")), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                permissionDialog.dismiss();
                                settings.show();
                            }
                        });
                permissionDialog.show();
            }
        }
    };

}
