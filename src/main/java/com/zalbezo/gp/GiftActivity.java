/*
 * Hosts a three-tab gift screen as an ActivityGroup. Each tab button swaps a child activity's
 * decor view into giftLayout through the LocalActivityManager. startForGift launches the screen
 * with user, server and role ids. obtainIntent copies those ids into fields, and they are
 * forwarded, with the secret and the measured title size, to the share and invite tabs. The first
 * window focus measures the title, loads the like tab and anchors giftLayout under the title.
 * While the screen is resumed, GiftReceiver listens for broadcasts that reveal each tab's
 * new-badge image.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.MResource;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GiftActivity extends ActivityGroup {

	private LinearLayout giftTitle, giftLayout;
	private LocalActivityManager manager;
	private Button btnCancel;
	private String Client_secret;
	/**
	 * Set after the first focus-driven setup, so later focus changes neither reload the like tab
	 * nor reset giftLayout's layout params.
	 */
	private boolean isRuning;
	/**
	 * Title size captured at first focus and forwarded by the share and invite clicks; it stays 0
	 * until that focus has happened.
	 */
	private int width;
	private int height;
	private String sdkuid;
	private String serverid;
	private String roleid;
	private GiftReceiver receiver;
	private RelativeLayout btnInvite, btnLike, btnShare;
	private ImageView imgNewInvite, imgNewLike, imgNewShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(MResource.getIdByName(this, "layout", "activity_gift"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The child tab activities fetch the ImageLoader singleton, so it is configured here
		// before any tab is started.
		initImageLoader(this);
		initView();
		// Builds the receiver in onCreate, so it already exists when onResume, which follows,
		// registers it.
		obtainIntent();
	}

	private void obtainIntent() {
		receiver = new GiftReceiver();
		Client_secret = ZalbeZoUtil.CLIENT_SECRET;

		Intent intent = getIntent();
		sdkuid = intent.getStringExtra("Sdkuid");
		roleid = intent.getStringExtra("Roleid");
		serverid = intent.getStringExtra("Serverid");
	}

	private void initView() {

		try {
			imgNewLike = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_new_like"));
			imgNewShare = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_new_share"));
			imgNewInvite = (ImageView) findViewById(MResource.getIdByName(this, "id", "img_new_invite"));

			giftTitle = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "gift_title"));
			giftLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "gift_layout"));
			btnLike = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "btn_like"));
			btnShare = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "btn_share"));
			btnInvite = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "btn_invite"));

			btnCancel = (Button) findViewById(MResource.getIdByName(this, "id", "btn_cancel"));
			btnLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// All three tab handlers follow one pattern. The clicked tab gets its
						// click drawable and the other two get their normal drawables. The child
						// is started under a fixed id, and its decor view becomes giftLayout's
						// only child.
						btnLike.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "like_gift_click"));
						btnShare.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "share_gift_normal"));
						btnInvite.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "invite_gift_normal"));

						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, LikeGiftActivity.class);
						// The id string keys the child inside the manager; "like" is also the id
						// used when the like tab is loaded at first focus.
						Window window = manager.startActivity("like", intent);
						View view = window.getDecorView();

						// Clearing first keeps only the current tab's view in the container.
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "like_gift_normal"));
						btnShare.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "share_gift_click"));
						btnInvite.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "invite_gift_normal"));

						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, ShareGiftActivity.class);
						// Forwards the title size measured at first focus and the identity fields
						// read in obtainIntent, which the child reads back from its intent.
						intent.putExtra("width", width);
						intent.putExtra("height", height);
						intent.putExtra("Client_secret", Client_secret);
						intent.putExtra("uid", sdkuid);
						intent.putExtra("serverid", serverid);
						intent.putExtra("roleid", roleid);
						Window window = manager.startActivity("share", intent);
						View view = window.getDecorView();

						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "like_gift_normal"));
						btnShare.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "share_gift_normal"));
						btnInvite.setBackgroundResource(MResource.getIdByName(GiftActivity.this, "drawable", "invite_gift_click"));

						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, InviteGiftActivity.class);
						intent.putExtra("width", width);
						intent.putExtra("height", height);
						intent.putExtra("Client_secret", Client_secret);
						intent.putExtra("uid", sdkuid);
						intent.putExtra("serverid", serverid);
						intent.putExtra("roleid", roleid);
						Window window = manager.startActivity("invite", intent);
						View view = window.getDecorView();

						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The title's size is only known after layout has run, and first window focus serves as
		// that point. isRuning limits this block to a single run.
		if (!isRuning && hasFocus) {
			width = giftTitle.getWidth();
			height = giftTitle.getHeight();

			manager = getLocalActivityManager();
			Intent intent = new Intent();
			intent.setClass(this, LikeGiftActivity.class);
			// These are the same values just stored in width and height.
			intent.putExtra("width", giftTitle.getWidth());
			intent.putExtra("height", giftTitle.getHeight());
			intent.putExtra("Client_secret", Client_secret);
			intent.putExtra("uid", sdkuid);
			intent.putExtra("serverid", serverid);
			intent.putExtra("roleid", roleid);
			Window window = manager.startActivity("like", intent);
			View view = window.getDecorView();

			giftLayout.removeAllViews();
			giftLayout.addView(view);

			try {
				// Places giftLayout below gift_title, aligned to its left and right edges and
				// centered. These rules only take effect when giftLayout's parent is a
				// RelativeLayout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW,
						MResource.getIdByName(this, "id", "gift_title"));
				params.addRule(RelativeLayout.ALIGN_LEFT,
						MResource.getIdByName(this, "id", "gift_title"));
				params.addRule(RelativeLayout.ALIGN_RIGHT,
						MResource.getIdByName(this, "id", "gift_title"));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				giftLayout.setLayoutParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRuning = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so badges only update while the screen is
		// in the foreground. The two calls must stay paired, because unregisterReceiver throws for
		// a receiver that is not registered.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalbezo.gift");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(receiver);
	}

	/**
	 * Any non-empty new_share, new_invite or new_like extra makes the matching badge visible.
	 * Absent or empty extras leave a badge as it is, and nothing in this class hides a badge
	 * again.
	 */
	class GiftReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String new_share = intent.getStringExtra("new_share");
			if (!TextUtils.isEmpty(new_share)) {
				imgNewShare.setVisibility(View.VISIBLE);
			}

			String new_invite = intent.getStringExtra("new_invite");
			if (!TextUtils.isEmpty(new_invite)) {
				imgNewInvite.setVisibility(View.VISIBLE);
			}

			String new_like = intent.getStringExtra("new_like");
			if (!TextUtils.isEmpty(new_like)) {
				imgNewLike.setVisibility(View.VISIBLE);
			}

		}

	}

	public void initImageLoader(Context context) {
		// Configures the process-wide ImageLoader that later getInstance calls, such as in
		// InviteGiftActivity, rely on. The value 3 goes to threadPriority, and the memory cache
		// keeps one size per image. Disc cache files are named by the MD5 of the image URI, the
		// most recently queued load runs first (LIFO), and debug logging is on.
		final int MAX_THREAD = 3;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(MAX_THREAD)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * The extra keys Sdkuid, Serverid and Roleid must match the ones obtainIntent reads. The uid
	 * argument comes last but is stored under Sdkuid.
	 */
	public static void startForGift(Activity activity, String serverid, String roleid, String uid) {
		Intent mIntent = new Intent(activity, GiftActivity.class);
		mIntent.putExtra("Sdkuid", uid);
		mIntent.putExtra("Serverid", serverid);
		mIntent.putExtra("Roleid", roleid);
		activity.startActivity(mIntent);
	}

}
