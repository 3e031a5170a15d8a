/*
 * A test screen that wires buttons to SDK calls for login, payment, a pay dialog, opening this
 * app's store page, a Facebook count, a gift screen, turning auto-login off and an upgrade check.
 * onCreate first logs digests of another package's signatures, then initializes the utility, which
 * hands the pay object back through a callback. pay stays null until that callback runs, so the
 * pay button, result forwarding and cleanup each check it first. The login result replaces Sdkuid
 * for later calls. Lifecycle hooks forward to a launch tracker, and onDestroy releases pay and
 * stops a service.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LanucherMonitor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TestActivity extends Activity {

	private Button btn_login;
	private Button btn_pay;
	private Button btn_eva;
	private Button btn_morepay;
	private Button btn_fb_num;
	private Button btn_fb;
	private EyouGmPay pay;
	private Button btn_change;
	private Button btn_upgrade;
	/**
	 * Role, SDK user and server ids passed to the pay, pay dialog, Facebook count and gift calls;
	 * Sdkuid is overwritten by the value the login screen returns.
	 */
	private String Roleid = "173";
	private String Sdkuid = "329196";
	private String Serverid = "8900";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "activity_test"));
		PackageInfo packageInfo;
		try {
			// log the SHA key hash of each signature of the package
			packageInfo = getPackageManager().getPackageInfo("com.zalbezo.hjxx",
			        PackageManager.GET_SIGNATURES);
			// Each signature gets a fresh SHA digest, which is then Base64-encoded; a missing
			// package or digest algorithm is silently ignored and startup continues.
			for (Signature signature : packageInfo.signatures) {
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    LogUtil.d("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {}
		// pay is only set when initGooglePay is called back, not by this call itself.
		ZalbeZoUtil.getInstance(this).init(new OnInitListener() {

			@Override
			public void initGooglePay(EyouGmPay googlePay) {
				pay = googlePay;
				pay.setOnCloseListener(new OnPayListener() {
					@Override
					public void onClose() {
						LogUtil.d("窗口关闭");
					}
				});
			}
		});
		// Must run before the listeners below are attached, since the button fields stay null
		// until it looks them up.
		initView();
		
		btn_upgrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZalbeZoUtil.getInstance(TestActivity.this).getUpGradeGame(new OnUpGradeListener() {
					@Override
					public void success() {
					}
					@Override
					public void faile() {
					}
				});
			}
		});
		btn_change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only switches the stored auto-login status off; no login is started here.
				ZalbeZoUtil.getInstance(TestActivity.this).setAutoLoginStauts(false);
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Login.startForLogin(TestActivity.this);
			}
		});
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pay != null) {
					// Fixed test item, price, order and product strings are sent with the current
					// ids; a tap before pay arrives does nothing.
					pay.googlePlay(TestActivity.this, Serverid, Roleid, Sdkuid, "60diamonds", "0.99", "8900_173_329196_1_1461049825", "com.wanmei.pay1", "");
				}
			}
		});
		btn_morepay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.zalbezo.gp.ui.PayDialog.open(TestActivity.this, Serverid, Roleid, Sdkuid, "");
			}
		});
		btn_eva.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZalbeZoUtil.getInstance(TestActivity.this).goGooglePlay(getPackageName());
			}
		});
		btn_fb_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZalbeZoUtil.getInstance(TestActivity.this).getFacebookQuantity(Serverid, Roleid, Sdkuid, new OnFBListener(){
					@Override
					public void FbCountCallBack(int count) {
						Toast.makeText(TestActivity.this, count+"", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		btn_fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GiftActivity.startForGift(TestActivity.this, Serverid, Roleid, Sdkuid);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying both login codes updates Sdkuid; every other result is handed to
		// pay when it exists.
		if (requestCode == Login.LOGIN_REQUESTCODE && resultCode == Login.LOGIN_RESULTCODE) {
			Sdkuid = data.getStringExtra("Sdkuid");
			LogUtil.d("Sdkuid" + Sdkuid);
		} else {
			if (pay != null) {
				pay.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pay may still be null if initialization never called back.
		if (pay != null) {
			pay.onDestroy();
		}
		stopService(new Intent(this, EYOUService.class));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LanucherMonitor.onResumeTrack(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LanucherMonitor.onPauseTrack(this);
	}
	
	/**
	 * Buttons are looked up by resource name through MResource; each name must exist in the
	 * activity_test layout, or the field stays null and setting its listener in onCreate throws.
	 */
	private void initView() {
		btn_login = (Button) findViewById(MResource.getIdByName(this, "id", "btn_login"));
		btn_pay = (Button) findViewById(MResource.getIdByName(this, "id", "btn_pay"));
		btn_eva = (Button) findViewById(MResource.getIdByName(this, "id", "btn_eva"));
		btn_morepay = (Button) findViewById(MResource.getIdByName(this, "id", "btn_morepay"));
		btn_fb_num = (Button) findViewById(MResource.getIdByName(this, "id", "btn_fb_num"));
		btn_fb = (Button) findViewById(MResource.getIdByName(this, "id", "btn_fb"));
		btn_change = (Button) findViewById(MResource.getIdByName(this, "id", "btn_change"));
		btn_upgrade = (Button) findViewById(MResource.getIdByName(this, "id", "btn_upgrade"));
	}
}
