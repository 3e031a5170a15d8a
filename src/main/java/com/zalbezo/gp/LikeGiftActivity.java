/*
 * Shows a Facebook Like button and a list of like-reward entries for one game role, and announces
 * which gift badges are new. onCreate builds the view from intent extras and then posts the role's
 * ids to the like endpoint. parseResult reads the JSON reply and hands every UI change to
 * LikeHandler as messages, which set the Like target, show a server code, fill the ListView or
 * close the loading dialog. The first touch on the Like button sets isLiked and lowers quantity in
 * the MyCount preferences, and that same flag decides whether the broadcast marks the like as new.
 * The activity's lifecycle callbacks are forwarded to the Facebook UiLifecycleHelper.
 */
package com.zalbezo.gp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.adapter.LikeGiftAdapter;
import com.zalbezo.gp.ui.LoadingDialog;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.LikeButton;
import com.facebook.widget.LikeView;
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
public class LikeGiftActivity extends Activity {

    private ListView likeListView;
    /**
     * Created in requestData with the no-argument constructor, so its messages run on the thread
     * that made it, which is the main thread because requestData runs from onCreate.
     */
    LikeHandler handler;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private LikeView likeView;
    private Dialog dialog;
    private TextView imgDirection;
    private UiLifecycleHelper uiHelper;
    /**
     * Facebook object id taken from the reply's Likelink field; setLikeLink falls back to a fixed
     * page URL while this is empty.
     */
    private String likeLink;
    /**
     * Text from the reply's Explain field; until it is non-empty, the direction label ignores
     * taps.
     */
    private String direction;
    private LinearLayout layoutList;
    /**
     * Role and credentials are copied from the intent extras in initView and sent unchanged as
     * request parameters.
     */
    String uid;
    String roleid;
    String serverid;
    String Client_secret;
    /**
     * The MyCount file, which Regist also writes; here it holds the isLiked flag and the quantity
     * counter.
     */
    private SharedPreferences preferences;
    /**
     * Message codes for LikeHandler; parseResult picks one per reply branch.
     */
    private final int LOAD_LIKE_DATA = 0x01;
    private final int DIALOG_DISMISS = 0X02;
    private final int SET_LIKE_LINK = 0X03;

    /**
     * Session status changes are only printed to standard output.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            System.out.println("Like state: " + state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uiHelper is created here because onResume, onPause, onActivityResult,
        // onSaveInstanceState and onDestroy all forward to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        preferences = getSharedPreferences("MyCount", MODE_PRIVATE);
        try {
            // The layout id is looked up by name at run time; a failed lookup is only printed.
            this.setContentView(MResource
                    .getIdByName(this, "layout", "like_gift"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: the image loader and the views must exist before requestData, because its
        // replies build the adapter from imageLoader and options and use likeListView and
        // likeView.
        initImageLoader();
        initView();
        requestData();
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Uses the shared ImageLoader singleton; images are cached in memory and on disc, and EXIF
        // orientation is applied.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();
    }

    private void initView() {
        // Both sizes default to WRAP_CONTENT when the caller passes no extra.
        int width=getIntent().getIntExtra("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height=getIntent().getIntExtra("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        serverid=getIntent().getStringExtra("serverid");
        roleid=getIntent().getStringExtra("roleid");
        uid=getIntent().getStringExtra("uid");
        Client_secret=getIntent().getStringExtra("Client_secret");
        layoutList = (LinearLayout) findViewById(MResource.getIdByName(this,
                "id", "layout_list"));
        likeListView = (ListView) findViewById(MResource.getIdByName(this, "id", "like_listview"));
        // The height extra is replaced by a value derived from width: a width of 1000 gives
        // (int)(1000 / 1.875) = 533.
        height=(int)(width/1.875);
        layoutList.setLayoutParams(new LinearLayout.LayoutParams(width,height));
        layoutList.setBackgroundColor(Color.parseColor("#FDF7EB"));
        likeView = (LikeView) findViewById(MResource.getIdByName(this, "id",
                "like_view"));
        LogUtil.d("likeView"+likeView);
        // Centres the Like button and shows its auxiliary view inline with it.
        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        imgDirection = (TextView) findViewById(MResource.getIdByName(this,
                "id", "img_activite_direction"));
        // Opens ActionDirectionActivity with the Explain text; before a reply has set direction,
        // taps do nothing.
        imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(direction)) {
                    Intent intent = new Intent(LikeGiftActivity.this,
                            ActionDirectionActivity.class);
                    intent.putExtra("direction", direction);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts the role's identifiers to the like endpoint while a loading dialog shows; a reply goes
     * to parseResult and a transport error goes to a toast.
     */
    private void requestData() {
        // The handler is created before the request so that parseResult always has one to post to.
        handler = new LikeHandler();
        dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // Client_id comes from the SDK constant; the other fields come from the intent extras read
        // in initView.
        params.put("Client_id", ZalbeZoUtil.GAME_ID);
        params.put("Client_secret", Client_secret);
        params.put("uid", uid);
        params.put("serverid",serverid);
        params.put("roleid", roleid);
        EyouHttpUtil.post(ZalbeZoUtil.FACEBOOK_LIKE, params,
                new EyouCallBack() {
                    @Override
                    public void onResponse(final String response, int id) {
                            parseResult(response);
                    }
                    @Override
                    public void onError(Call call, Exception e,
                                        int id) {
                        // This is the only place that closes the dialog directly after an error,
                        // because no handler message is posted on this path.
                        Toast.makeText(
                                LikeGiftActivity.this,
                                MResource.getIdByName(LikeGiftActivity.this, "string",
                                        "network_error"), Toast.LENGTH_SHORT).show();
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Branches on the reply's Status: "0" shows Code through switchCode, "1" broadcasts the
     * new-badge flags and closes the dialog, and "2" broadcasts the same flags and loads the Data
     * list. An empty reply only closes the dialog.
     */
    private void parseResult(final String result) {
        if (TextUtils.isEmpty(result)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            JSONObject json;
            try {
                json = new JSONObject(result);
                // optString returns an empty string for a missing key, so absent fields never
                // throw here.
                String status = json.optString("Status");
                String code = json.optString("Code");
                String invite=json.optString("Invite");
                String share=json.optString("Share");
                direction = json.optString("Explain");
                likeLink = json.optString("Likelink");
                // Posted first, so the Like target is set before the branch-specific message that
                // follows it in the queue.
                handler.sendEmptyMessage(SET_LIKE_LINK);
                if ("0".equals(status)) {
                    // The code travels in msg.obj; a non-null obj makes the handler call
                    // switchCode before it closes the dialog.
                    Message msg = handler.obtainMessage();
                    msg.obj = code;
                    msg.what = DIALOG_DISMISS;
                    handler.sendMessage(msg);
                } else if ("1".equals(status)) {
                    Intent intent = new Intent();
                    // The "com.zalbezo.gift" broadcast lists which badges are new: invite "2" or
                    // "3", share "2", and a like that has not yet been recorded in preferences.
                    intent.setAction("com.zalbezo.gift");
                    if(!TextUtils.isEmpty(invite)){
                        if(invite.equals("2")||invite.equals("3")){
                            intent.putExtra("new_invite", "new_invite");
                        }
                    }
                    if(!TextUtils.isEmpty(share)){
                        if(share.equals("2")){
                            intent.putExtra("new_share", "new_share");
                        }
                    }
                    // isLiked is set by the Like button's touch listener in onResume, so the like
                    // stays marked new until the user first touches that button.
                    if(!preferences.getBoolean("isLiked", false)){
                        intent.putExtra("new_like", "new_like");
                    }
                    sendBroadcast(intent);
                    // No obj is attached, so the handler only closes the dialog.
                    handler.sendEmptyMessage(DIALOG_DISMISS);
                } else if ("2".equals(status)) {
                    // Builds the same badge broadcast as the Status "1" branch.
                    Intent intent = new Intent();
                    intent.setAction("com.zalbezo.gift");
                    if(!TextUtils.isEmpty(invite)){
                        if(invite.equals("2")||invite.equals("3")){
                            intent.putExtra("new_invite", "new_invite");
                        }
                    }
                    if(!TextUtils.isEmpty(share)){
                        if(share.equals("2")){
                            intent.putExtra("new_share", "new_share");
                        }
                    }
                    if(!preferences.getBoolean("isLiked", false)){
                        intent.putExtra("new_like", "new_like");
                    }
                    sendBroadcast(intent);
                    // Each Data element becomes a map with the keys id, title, logo, comtent and
                    // complete, which is passed to LikeGiftAdapter; missing keys become empty
                    // strings.
                    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    JSONArray array = json.optJSONArray("Data");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jo = array.optJSONObject(i);
                        map.put("id", jo.optString("id"));
                        map.put("title", jo.optString("title"));
                        map.put("logo", jo.optString("logo"));
                        map.put("comtent", jo.optString("comtent"));
                        map.put("complete", jo.optString("complete"));
                        list.add(map);
                    }
                    // The list is handed over in msg.obj; the handler builds the adapter and
                    // closes the dialog on the main thread.
                    Message msg = handler.obtainMessage();
                    msg.obj = list;
                    msg.what = LOAD_LIKE_DATA;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                // A reply that fails to parse still closes the loading dialog through the handler.
                handler.sendEmptyMessage(DIALOG_DISMISS);
            }
        }
    }

    /**
     * Runs every view change on the main thread; each branch that can end a request also dismisses
     * the loading dialog if it is still showing.
     */
    class LikeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DIALOG_DISMISS:
                    if (msg.obj != null) {
                        switchCode((String) msg.obj);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case LOAD_LIKE_DATA:
                    // The unchecked cast holds because parseResult puts only a List of maps in obj
                    // for LOAD_LIKE_DATA.
                    List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
                    LikeGiftAdapter adapter = new LikeGiftAdapter(
                            LikeGiftActivity.this, list, imageLoader, options);
                    likeListView.setAdapter(adapter);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case SET_LIKE_LINK:
                    // Reads likeLink again, which parseResult has just set.
                    setLikeLink();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a non-empty server code as a long toast; an empty code, which optString yields when
     * Code is absent, just closes the dialog.
     */
    private void switchCode(String s) {
        if (TextUtils.isEmpty(s)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            Toast.makeText(this, new StringBuilder(String.valueOf(s)).toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Points the Like button at the object the server gave, or at a fixed page URL while no link
     * has arrived.
     */
    private void setLikeLink() {
        if (TextUtils.isEmpty(likeLink)) {
            likeView.setObjectId("https://www.facebook.com/examplegame");
        } else {
            likeView.setObjectId(likeLink);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Called again on resume so the Like target is set each time the activity returns; before
        // any reply, it uses the fixed fallback.
        setLikeLink();
        LogUtil.d("likeView22"+likeView);
        // Reaches into LikeView's children: this assumes its first child is a LinearLayout whose
        // first child is the LikeButton, otherwise the casts throw.
        LinearLayout ll=(LinearLayout) likeView.getChildAt(0);
        LikeButton likeButton=(LikeButton) ll.getChildAt(0);
        LogUtil.d("likeButton"+likeButton);
        // Returning false leaves the touch unconsumed, so the button still does its own like
        // handling.
        likeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    System.out.println("touch");
                    // The isLiked guard makes the decrement happen only while the flag is unset: a
                    // stored quantity of 3 becomes 2, and a missing quantity, read as -1, becomes
                    // -2.
                    if(!preferences.getBoolean("isLiked", false)){
                        int quantity=preferences.getInt("quantity", -1)-1;
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putBoolean("isLiked", true);
                        editor.putInt("quantity", quantity);
                        // commit writes synchronously, so the flag is stored before a later
                        // reply's broadcast reads it.
                        editor.commit();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also passed to the Facebook helper.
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
        // Closes a dialog that a pending request left open, so it does not outlive the activity.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
}
