/*
 * Shows a payment web page for one player inside a dialog and, whenever the player leaves it,
 * reports recent payments before closing. The constructor stores the ids and at once builds the
 * dialog through showPayDialog, which loads a URL made from the game id, server, user, role and
 * ctext. Three exits lead to fetchPayData: the cancel button, Back when the page has no history
 * left, and a closeJs call from the page's script. fetchPayData posts the ids, parsePayData tracks
 * one purchase per returned entry, and close notifies the listener and dismisses the dialog on
 * every outcome.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.utils.EventTracker;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.JsonUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.Md5Utils;
import com.zalbezo.gp.utils.SpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog
{
	private ProgressBar progressBar;
	private ImageView logoView;
	private Dialog dialog;
	private Activity activity;
	private Button cancelButton;
	private WebView webView;
	private WebSettings webSettings;
	private String gameId;
	private String userId;
	private String roleId;
	private String serverId;
	private String ctext;
	/**
	 * Optional; close calls onClose only when this is non-null, and since the constructor already
	 * shows the dialog, it can only be attached afterwards.
	 */
	private OnMorePayListener payListener;
	public void setPayListener(OnMorePayListener payListener)
	{
		this.payListener = payListener;
	}

	/**
	 * The dialog is built and shown before the constructor returns; gameId is read from GameConfig
	 * rather than passed in.
	 */
	public PayDialog(Activity activity, String servId, String roleId,String userId,String ctext)
	{
		this.activity = activity;
		this.gameId = GameConfig.getInstance(this.activity).gameId;
		this.userId=userId;
		this.roleId=roleId;
		this.serverId=servId;
		this.ctext=ctext;

		showPayDialog();
	} 

	public void showPayDialog()
	{
		// Styles, layouts and view ids here are resolved by name at runtime through MResource, so
		// the layout must define every id looked up below.
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
		dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		// The keyboard stays hidden when the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_molpay"));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only the first event of a press counts, so a held Back key that repeats is
				// ignored.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
				{

					// Back steps back inside the payment page first, once per press on key up, and
					// only leaves the flow when there is no history left.
					if (webView != null && webView.canGoBack())
					{
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							webView.goBack();
						}
						return true;
					}
					else
					{
						// The fetch starts on key up and false is returned, so the key is not
						// consumed here and the dialog's default Back handling still runs.
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							LogUtil.d("postCountPayTask");
							fetchPayData(gameId, userId);
							return false;
						}
					}
				}
				return false;
			}
		});

		dialog.show();

		cancelButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_cancel"));
		webView =  (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
		progressBar = (ProgressBar) dialog.findViewById(MResource.getIdByName(activity, "id", "web_progress"));
		logoView=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","morelogo"));
		// The logo is hidden only when the stored "cnpaymentflag" is "1"; an absent value defaults
		// to "0" and shows it.
		if(SpUtil.get(activity,"cnpaymentflag","0").equals("1")){
		    logoView.setVisibility(View.GONE);
        }else{
		    logoView.setVisibility(View.VISIBLE);
        }
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The button is disabled so repeated taps cannot start several fetches. It is
				// never turned back on, because the fetch closes the dialog whether it succeeds or fails.
				cancelButton.setClickable(false);
				fetchPayData(gameId, userId);
			}

		});

		// On KitKat and later images load at once; older versions start with images off, and
		// onPageFinished switches them on after the first page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			webView.getSettings().setLoadsImagesAutomatically(true);
		}
		else
		{
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.requestFocusFromTouch();
		webSettings = webView.getSettings();

		//设置js开关
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches JsBridge as the object "ncp", so calling ncp.closeJs() ends the flow
		// the same way as the cancel button.
		webView.addJavascriptInterface(new JsBridge(),"ncp");
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// A load error only shows a toast; the dialog stays open on the failed page.
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				if (!webView.getSettings().getLoadsImagesAutomatically())
				{
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				progressBar.setVisibility(View.VISIBLE);
				LogUtil.d("---->url:" + url);
				// These app URL schemes go to an external app via ACTION_VIEW and are never loaded
				// in the web view, which returning true ensures.
				if (url.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:"))
				{
					try
					{
						LogUtil.d("启动微信客户端" + "-------");

						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						activity.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						// 未安装对应客户端
						Toast toast = Toast.makeText(activity, "请检查是否安装客户端", Toast.LENGTH_SHORT);
						toast.show();
						// Closing here skips fetchPayData, so no purchases are tracked on this
						// path.
						close();
					}
					
					return true;
				}
				else
				{
					LogUtil.d("http" + "-------");
					// Any other URL falls through to the default handling, which lets the web view
					// load it itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}


		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

		});

		// A missing "eyouchannel" counts as "egoogle" and picks the first payment host; any other
		// value picks the second.
		final String eyouchannel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
		String payurl;
		if((eyouchannel==null?"egoogle":eyouchannel).equals("egoogle")){
			// The ids and ctext are URL-encoded, so values containing & or = stay one value each.
			payurl = "https://mpay.game-platform.example/index.php/Home/Index/index?gameid=" + Uri.encode(gameId) + "&serverid=" + Uri.encode(serverId) + "&uid=" + Uri.encode(userId) + "&roleid=" + Uri.encode(roleId) + "&ctype=1&Ctext=" + Uri.encode(ctext);
		}else{
			payurl = "https://mpay.alt-platform.example/index.php/Home/Index/index?gameid=" + Uri.encode(gameId) + "&serverid=" + Uri.encode(serverId) + "&uid=" + Uri.encode(userId) + "&roleid=" + Uri.encode(roleId) + "&ctype=1&Ctext=" + Uri.encode(ctext);
		}
		LogUtil.d(payurl);
		// The page is always requested with this fixed desktop browser user agent.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1)" +
				" AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
		webView.loadUrl(payurl);
	}

	/**
	 * Posts gameid, userid and an MD5 sign of both, then parses the reply. A failed request closes
	 * the dialog without tracking.
	 */
	public  void fetchPayData(String gameid, String uid)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameid);
		params.put("userid", uid);
		params.put("sign", Md5Utils.getSign(gameid, uid));
		LogUtil.d(Md5Utils.getSign(gameid, uid));
		// When the configured base URL contains the platform domain, a fixed endpoint on that
		// domain is used; otherwise userPayDataPath is appended to the base URL.
		String purl = GameConfig.getInstance(activity).getBaseUrl().contains("game-platform.example") ? "https://glog.game-platform.example/getuserpaydata.php" : GameConfig.getInstance(activity).getBaseUrl() + GameConfig.getInstance(activity).userPayDataPath;
		HttpUtil.request(purl, params, new HttpCallback() {
			@Override
			public void onFailure(Call call, Exception e, int id) {
				close();
			}

			@Override
			public void onResponse(String response, int id) {
				parsePayData(response);
			}
		});
	}

	/**
	 * On a valid JSON reply, one purchase event is tracked per Data entry when Status is "1". The
	 * dialog is then closed whatever the status, and also on malformed JSON.
	 */
	private void parsePayData(String response)
	{
		try
		{
			JSONObject res = new JSONObject(response);
			// A missing Status makes status null and counts as not "1".
			String status = (String) JsonUtil.toMap(res).get("Status");

			if ("1".equals(status))
			{
				JSONArray dataArray = res.optJSONArray("Data");
				// A missing Data array returns null from optJSONArray and tracks nothing.
				if (dataArray != null && dataArray.length() > 0)
				{
					for (int i = 0;i<dataArray.length();i++){
						// Userid is read from the top-level reply, so every entry is tracked for
						// the same user; a missing amount or channel reaches the tracker as an
						// empty string.
						JSONObject data = (JSONObject) dataArray.get(i);
						String amount = data.optString("amount");
						String channel = data.optString("channel");
						LogUtil.d("amount=" + amount + "channel" + channel);
						EventTracker.getInstance().trackPurchase(activity, res.optString("Userid"), amount, channel);
					}

				}
			}
			LogUtil.d(res.toString());
			close();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			close();
		}
	}

	/**
	 * Methods marked JavascriptInterface are called on the web view's JavaScript thread, not the
	 * UI thread, so closeJs starts the fetch from there.
	 */
	final class JsBridge {

		@JavascriptInterface
		public void closeJs() {
			fetchPayData(gameId, userId);
		}
	}

	/**
	 * The instance is not returned, so no pay listener can be attached on this path and close will
	 * not notify anyone.
	 */
	public static void open(Activity activity, String servId, String roleId, String userId, String ctext)
	{
		new PayDialog(activity,servId,roleId,userId,ctext);
	}

	/**
	 * The listener is told before the dialog is dismissed, and every call notifies it again, even
	 * when the dialog is already gone.
	 */
	public void close()
	{
		if (payListener != null)
		{
			payListener.onClose();
		}
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
