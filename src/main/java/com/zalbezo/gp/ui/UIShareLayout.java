/*
 * Builds an inline panel that offers a gift for sharing a link to Facebook and tracks whether that
 * gift has been sent. The activity constructor inflates the panel, creates the Handler and starts
 * a request for share info. handleResponse parses the reply into shareData and posts messages,
 * which ShareHandler turns into an image and a gift-button look. Tapping the gift button runs
 * requestShare, requestAction and runPendingAction into shareLink, which shows Facebook's
 * ShareDialog or posts through ShareApi. A successful share reaches shareCallback; onShareSuccess
 * then requests share info again with sendpack set, and shareData, hasShared and giftSent carry
 * state between these steps.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.zalbezo.gp.utils.MResource;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UIShareLayout extends LinearLayout implements View.OnClickListener {
    private ShareDialog shareDialog;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private ImageView shareImage;
    private Button giftButton;
    private Activity activity;
    String userId, roleId, serverId;
    private ShareHandler handler;
    /**
     * Message codes for ShareHandler; handleResponse picks one for each server status or isend
     * value.
     */
    private final int msgShareInfo = 1;
    private final int msgError = 2;
    private final int msgNoEvent = 3;
    private final int msgSend = 6;
    private final int msgSended = 7;
    private TextView directionView;
    /**
     * Set just before runPendingAction reads it; runPendingAction resets it to NONE at once.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    String shareExplain;
    private String shareText;
    HashMap<String, String> shareData;
    /**
     * Read once in initViews; it decides whether requestAction may proceed without an access token
     * and whether shareLink uses the dialog or ShareApi.
     */
    private boolean canShowShareDialog;
    private int serverNum;
    /**
     * hasShared becomes true only in onShareSuccess, and giftSent only when a reply carries isend
     * "1"; both stay true for the life of this view.
     */
    private boolean hasShared;
    private boolean giftSent;

    private enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }

    /**
     * The XML constructor sets none of the fields, so no views, handler or request exist when the
     * view comes from a layout file.
     */
    public UIShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIShareLayout(Activity activity, String serverId, String roleId,
                         String userId, String shareText, int serverNum) {
        super(activity);
        this.activity = activity;
        this.serverId = serverId;
        this.roleId = roleId;
        this.userId = userId;
        this.serverNum = serverNum;
        this.shareText = shareText;
        initViews();
        // The handler must exist before requestShareInfo runs, because handleResponse posts to it;
        // Handler() binds to the looper of the thread that runs this constructor, so every UI
        // update lands on that thread, whatever thread delivers the HTTP reply.
        handler = new ShareHandler();
        initImageLoader(this.activity);
        // The first request passes null, so it never carries sendpack or shareid.
        requestShareInfo(null);
    }

    private void initViews() {
        addView(activity.getLayoutInflater().inflate(
                MResource.getIdByName(activity, "layout",
                        "layout_share_gift"), null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        shareImage = (ImageView) findViewById(MResource.getIdByName(activity,
                "id", "img_share_gift"));
        shareImage.setBackgroundColor(Color.parseColor("#FDF7EB"));
        giftButton = (Button) findViewById(MResource.getIdByName(activity, "id",
                "img_gift_has_sended"));
        directionView = (TextView) findViewById(MResource.getIdByName(activity,
                "id", "img_activite_direction"));
        directionView.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        shareDialog = new ShareDialog(activity);
        // Share results reach shareCallback only through EyouSDK.callbackManager, which must
        // receive the activity results of the share dialog.
        shareDialog.registerCallback(EyouSDK.callbackManager, shareCallback);
        canShowShareDialog = ShareDialog.canShow(ShareLinkContent.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id",
                "img_activite_direction")) {
            // shareExplain stays null until a status-2 reply has arrived.
            new ShareExplainDialog(activity, shareExplain);

        } else if (v.getId() == MResource.getIdByName(activity, "id",
                "img_gift_has_sended")) {

            if (!ClickGuard.isFastDoubleClick(v.getId())) {

                requestShare();
            }
        }
    }

    public void initImageLoader(Context context) {
        // The loader uses LIFO order so the newest display request is served first, MD5 names for
        // disk cache files and one cached size per image in memory; displayOptions cache on memory
        // and disk and honour EXIF orientation.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();
    }

    private void requestShareInfo(String type) {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Client_id", GameConfig.getInstance(activity).gameId);
        hashMap.put("Client_secret", GameConfig.getInstance(activity).clientSecret);
        // sendpack and shareid are added only after a successful share; by then shareData exists,
        // because shareLink returns early without it and onShareSuccess follows a share.
        if (type != null && hasShared) {
            hashMap.put("sendpack", type);
            hashMap.put("shareid", shareData.get("id"));
        }

        hashMap.put("uid", userId);
        hashMap.put("serverid", serverId);
        hashMap.put("roleid", roleId);
        hashMap.put("Ctext", shareText);

        // The endpoint is the base URL plus fbSharePath; a network failure only shows a toast and
        // leaves the panel as it was.
        HttpUtil.request(GameConfig.getInstance(activity).getBaseUrl() + GameConfig.getInstance(activity).fbSharePath, hashMap, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response);
            }
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Toast.makeText(activity, com.zalbezo.gp.utils.MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("Status");
            String code = jsonObject.optString("Code");
            Message message;
            // Status "0" shows the reply's Code string as a message, "1" means there is no share
            // event and "2" carries share data; any other status, or a reply that is not JSON,
            // changes nothing.
            if ("0".equals(status)) {
                message = handler.obtainMessage();
                message.obj = code;
                message.what = msgError;
                handler.sendMessage(message);
            } else if ("1".equals(status)) {
                handler.sendEmptyMessage(msgNoEvent);
            } else if ("2".equals(status)) {
                // Each status-2 reply replaces shareData with a fresh map, and fields missing from
                // the JSON become "" through optString.
                shareData = new HashMap<String, String>();
                shareData.put("title", jsonObject.optString("title"));
                shareData.put("atitle", jsonObject.optString("atitle"));
                shareData.put("id", jsonObject.optString("id"));
                shareData.put("comtent", jsonObject.optString("comtent"));
                shareData.put("sharelink", jsonObject.optString("sharelink"));
                shareData.put("sharepic", jsonObject.optString("sharepic"));
                shareData.put("sharelogo", jsonObject.optString("sharelogo"));
                shareData.put("isend", jsonObject.optString("isend"));
                shareExplain = jsonObject.optString("shareExplain");
                // isend "0" shows the share-now button and "1" the sent button, while an empty or
                // other value leaves the button as it is; this message is queued before the image
                // message, so the button updates first.
                if (!TextUtils.isEmpty(jsonObject.optString("isend"))) {
                    if ("0".equals(jsonObject.optString("isend"))) {
                        handler.sendEmptyMessage(msgSend);

                    } else if ("1".equals(jsonObject.optString("isend"))) {
                        handler.sendEmptyMessage(msgSended);
                    }
                }
                message = handler.obtainMessage();
                message.obj = shareData;
                message.what = msgShareInfo;
                handler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    class ShareHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShareInfo:
                    HashMap<String, String> hashMap = (HashMap<String, String>) msg.obj;
                    imageLoader.displayImage(hashMap.get("sharepic"), shareImage, displayOptions);
                    break;

                case msgError:
                    showMessage((String) msg.obj);
                    break;

                // After a share, a status-1 reply switches the button to the sent look; before any
                // share it shows the no-event toast instead.
                case msgNoEvent:
                    resetShareState();
                    if (!hasShared) {
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "has_no_share_event"), Toast.LENGTH_LONG).show();
                    } else {
                        giftButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_has_sended"));
                        giftButton.setText(MResource.getIdByName(activity, "string", "share_gift_hadsend"));
                    }

                    break;

                case msgSend:
                    giftButton.setBackgroundResource(com.zalbezo.gp.utils.MResource.getIdByName(activity, "drawable", "gift_immediate_share"));
                    giftButton.setText(com.zalbezo.gp.utils.MResource.getIdByName(activity, "string", "share_gift_send"));
                    break;

                case msgSended:
                    // Setting giftSent here stops onShareSuccess from lowering quantity on later
                    // shares.
                    giftSent = true;
                    giftButton.setBackgroundResource(com.zalbezo.gp.utils.MResource.getIdByName(activity, "drawable", "gift_has_sended"));
                    giftButton.setText(com.zalbezo.gp.utils.MResource.getIdByName(activity, "string", "share_gift_hadsend"));
                    break;
            }
        }
    }


    private void onShareSuccess() {
        if (!giftSent) {
            // quantity defaults to -1 when absent, so the first decrement stores -2, while a
            // stored 3 becomes 2; the value changes only while giftSent is false.
            int num = (Integer) SpUtil.get(activity, "quantity", -1);
            num = num - 1;
            SpUtil.put(activity, "quantity", num);
        }
        hasShared = true;
        // Re-requesting with "1" sends sendpack and shareid, and the status or isend in the reply
        // then updates the button.
        requestShareInfo("1");
    }

    private void resetShareState() {

    }


    private void runPendingAction() {
        // The action is copied and cleared before it runs, so a second call finds NONE; only
        // POST_STATUS_UPDATE leads anywhere, to shareLink.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;
        LogUtil.d("previouslyPendingAction" + previouslyPendingAction);
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                shareLink();
                break;
        }
    }

    private void requestShare() {
        requestAction(PendingAction.POST_STATUS_UPDATE, canShowShareDialog);
    }

    private void requestAction(PendingAction action, boolean canShowDialog) {
        // Without an access token the share goes ahead only if ShareDialog can show link content;
        // with neither, the tap does nothing and no message is shown. So the ShareApi branch in
        // shareLink is reached only with a current token.
        if (AccessToken.getCurrentAccessToken() != null) {
            pendingAction = action;
            runPendingAction();
        } else if (canShowDialog) {
            pendingAction = action;
            runPendingAction();
        }
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            handleResult(result);
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(activity.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
        }

        public void handleResult(Sharer.Result result) {
            // A null result is ignored; cancel and error only show a toast, so hasShared and
            // quantity change only through this path.
            if (result != null) {
                onShareSuccess();
            }
        }
    };

    /**
     * Needs shareData from a status-2 response; if none has arrived yet, shareData is still null
     * and nothing is shared.
     */
    private void shareLink() {
        if (shareData == null) {
            return;
        }
       ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(shareData.get("title"))
                .setContentDescription(shareData.get("comtent"))
                .setContentUrl(Uri.parse(shareData.get("sharelink")))
                .setImageUrl(Uri.parse(shareData.get("sharelogo")))
                .build();
        if (canShowShareDialog) {
            shareDialog.show(content);
        } else {
            // ShareApi posts without any UI and reports to the same shareCallback as the dialog.
            ShareApi.share(content, shareCallback);
        }
    }

}
