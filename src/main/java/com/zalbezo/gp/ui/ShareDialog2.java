/*
 * Shows a full-screen share dialog with three actions. One action downloads the image at imageUrl
 * with OkHttpUtils and passes the bitmap to ZalbeZoUtil.saveShareImageToGallery. It then opens the
 * system share chooser through shareContent, which attaches sharePic/share.jpg from external
 * storage when that file exists. Another action passes shareUrl to FacebookShare.shareWeb and only
 * logs the outcome, and the back view dismisses the dialog and calls the listener's onClose. The
 * constructor builds and shows the dialog at once.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.FacebookShare;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;

import okhttp3.Call;

public class ShareDialog2 implements View.OnClickListener {

	private Activity activity;
	private Dialog dialog;

	private ImageView backButton;
	private TextView shareFacebookButton,shareTwitterButton;
	private String gameId, clientSecret;
	private com.zalbezo.gp.listener.ActionListener listener;
	private ProgressWheel progressWheel;
	private String shareUrl;
	private String imageUrl;

	/**
	 * imageUrl feeds the download and shareUrl the Facebook link share; with a null listener only
	 * a log line is written and no dialog appears.
	 */
	public ShareDialog2(Activity activity,String imageUrl,String shareUrl, com.zalbezo.gp.listener.ActionListener l) {

		listener = l;
		if (listener == null) {
			LogUtil.d("onRegistListener 监听失败");
		} else {

			this.activity = activity;
			this.imageUrl = imageUrl;
			this.shareUrl = shareUrl;
			initViews();
			loadConfig();
		}
	}

	public void loadConfig() {
		this.gameId = GameConfig.getInstance(activity).gameId;
		this.clientSecret = GameConfig.getInstance(activity).clientSecret;
		LogUtil.d("GAME_ID:" + this.gameId);
	}

	/**
	 * float_share_tw, float_share_fb and float_share_back get listeners without null checks, so
	 * the layout must contain them; progress_wheel may be absent.
	 */
	public void initViews() {
		this.dialog = new Dialog(this.activity,
			MResource.getIdByName(this.activity, "style", "Dialog_Fullscreen"));
		this.dialog.getWindow().getAttributes().windowAnimations = MResource
			.getIdByName(this.activity, "style", "dialogAnim");
		this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(MResource.getIdByName(this.activity, "layout", "dialog_share_layout"));
		this.dialog.setCancelable(true);
		this.shareTwitterButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "float_share_tw"));
		this.shareFacebookButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "float_share_fb"));
		this.backButton = this.dialog.findViewById(MResource.getIdByName(this.activity, "id", "float_share_back"));
		this.progressWheel = this.dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));

		this.shareTwitterButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.shareFacebookButton.setOnClickListener(this);
		this.dialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == MResource.getIdByName(this.activity, "id", "float_share_tw")){
			// The progress view is hidden when the image download ends; a failed download also
			// shows a network error.
			showProgress();
			OkHttpUtils.get().url(imageUrl).build().execute(new BitmapCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					hideProgress();
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Bitmap response, int id) {
					saveBitmapAndShare(response, id);
				}
				// Hides the wheel, saves the bitmap, then opens the chooser with an empty body
				// text; the last argument "1" only has to be non-empty to pick the image branch,
				// since the file path is fixed inside shareContent.
				public void saveBitmapAndShare(Bitmap bitmap, int id) {
					hideProgress();
					ZalbeZoUtil.getInstance();
					ZalbeZoUtil.saveShareImageToGallery(activity,bitmap);
					shareContent(activity, "share", "share", "", "1");
				}
			});

		}else if (view.getId() == MResource.getIdByName(this.activity, "id", "float_share_fb")){

			// Success, cancel and error are only logged, so the dialog stays open and the user
			// sees no message.
			FacebookShare.getInstance(activity).shareWeb(shareUrl, new FacebookCallback() {
				@Override
				public void onSuccess(Object o) {
					// The callback is raw-typed, so the result arrives as Object and is cast to
					// Sharer.Result before logging.
					logShareResult((Sharer.Result) o);
				}

				public void logShareResult(Sharer.Result result) {
					LogUtil.d("float_share_fb"+ result);
				}
				@Override
				public void onCancel() {
					LogUtil.d("onCancel");
				}
				@Override
				public void onError(FacebookException e) {
					LogUtil.d("error" + e.toString());
				}
			});

		} else if (view.getId() == MResource.getIdByName(this.activity, "id", "float_share_back")) {
			this.dialog.dismiss();
			listener.onClose();
		}
	}
	/**
	 * dialogTitle becomes the chooser title, and subject and content go into EXTRA_SUBJECT and
	 * EXTRA_TEXT; imagePath only chooses between the text branch and the image branch.
	 */
	public void shareContent(Context context, String dialogTitle,
							 String subject, String content, String imagePath) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty imagePath gives a plain-text intent; for example, the download flow
		// passes "1", so it takes the image branch instead.
		if (imagePath == null || imagePath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File pictureDir= new File(Environment.getExternalStorageDirectory(),"sharePic");
			// mkdir creates only the last directory level; if the directory still does not exist,
			// share.jpg's exists() is false and no image is attached.
			if(!pictureDir.exists()){
				pictureDir.mkdir();
			}

			File f = new File(pictureDir,"share.jpg");
			// When share.jpg is missing, the intent gets no type and no stream, but the chooser is
			// still started with the subject and text.
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");

				// The stream is a file: Uri pointing at the fixed share.jpg path.
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(intent, dialogTitle));

	}


	/**
	 * findViewById returns null when the layout has no progress_wheel, so both helpers skip that
	 * case.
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
