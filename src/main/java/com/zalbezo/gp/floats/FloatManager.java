/*
 * Runs a floating button that sits in its own window over the host activity and opens a side menu
 * of account, contact, share, app, social and settings actions. A showForRole or showDefault call
 * adds the button window and records the server, role and user ids plus a mode, "1" or "0". A tap
 * asks FloatPositionStore which screen side the button is on, inflates the matching popup layout,
 * and wires each entry through bindPopupViews. Entry taps usually pass through handleClick, which
 * dismisses the popup, before starting a dialog or a GameApi request. Shared preferences carry
 * state between taps: "isnew" badges, "istour" for guest binding, and the "isContest" and
 * "limsdkuid" customer-service account.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.SecureRandom;

import com.zalbezo.gp.AccountStore;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.listener.ActionListener;
import com.zalbezo.gp.listener.ImLoginCallback;
import com.zalbezo.gp.listener.OnAccountCreatedListener;
import com.zalbezo.gp.listener.OnFacebookLineListener;
import com.zalbezo.gp.listener.OnShareInfoListener;
import com.zalbezo.gp.ui.BindAccountDialog;
import com.zalbezo.gp.ui.ConfirmDialog;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.ui.ShareDialog2;
import com.zalbezo.gp.ui.UserCenterDialog;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class FloatManager {
   	private Activity activity;
	private FloatLayout floatLayout;
	private WindowManager windowManager;
	/**
	 * One params object is handed both to each new FloatLayout and to addView, so position changes
	 * the layout makes to it persist across hide and show cycles.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private FloatPositionStore sideChecker;
	/**
	 * Guards both show methods, so a second show call while the button is attached adds no second
	 * window and leaves the stored ids unchanged.
	 */
	private boolean isShowing = false;
	private MaterialDialog uiHolder = null;
	private int edgeMargin = 20;
	private boolean isEnabled = true;
	private PopupWindow popupWindow;
	private String serverId;
	private String roleId;
	private String userId;
	private String mode;
	   
	private static FloatManager instance = null;
	private boolean isRightSide;
	private View popupView;
	
	public FloatManager(Activity activity) {
		this.activity = activity;
		sideChecker = new FloatPositionStore(activity);
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * Double-checked creation: the activity argument is used only when no instance exists, so
	 * later calls return the manager bound to the first activity until release clears it.
	 */
	public static FloatManager getInstance(Activity activity) {
		if (instance == null) {
			synchronized (FloatManager.class) {
				if (instance == null) {
					instance = new FloatManager(activity);
				}
			}
		}
		return instance;
	}
	   
	public void release() {
		// Only drops the static reference; an attached button window stays on screen until hide is
		// called on the old manager.
		instance = null;
	}
	
	/**
	 * Mode "1" keeps the popup's account entry as the layout defines it, and the given ids are
	 * forwarded to the user center and the social link request.
	 */
	public void showForRole(final String serverId, final String roleId, final String userId) {
		if (!isShowing) {
						floatLayout = new FloatLayout(activity, layoutParams, windowManager);
						floatLayout.setNoDuplicateClickListener(clickListener);
						windowManager.addView(floatLayout, layoutParams);
		    			
						isShowing = true;
						FloatManager.this.serverId = serverId;
						FloatManager.this.roleId = roleId;
						FloatManager.this.userId = userId;
						FloatManager.this.mode = "1";
		}
	}
	


	/**
	 * Mode "0" uses "0" for every id; bindPopupViews then hides the account entry and shows the
	 * contact entry instead.
	 */
	public void showDefault() {
		if (!isShowing) {
						floatLayout = new FloatLayout(activity, layoutParams, windowManager);
						floatLayout.setNoDuplicateClickListener(clickListener);
						windowManager.addView(floatLayout, layoutParams);
		    			
						isShowing = true;
						FloatManager.this.serverId = "0";
						FloatManager.this.roleId = "0";
						FloatManager.this.userId = "0";
						FloatManager.this.mode = "0";
		}
	}
	
	public void hide() {
		// Written even when nothing is showing, so after any hide call the "new" badges stay off
		// on later popups until another part of the program sets "isnew" back to true.
		SpUtil.put(activity, "isnew", Boolean.valueOf(false));
		
		if (isShowing) {
			if (floatLayout != null) {
				// The layout is destroyed before its view leaves the window manager; floatLayout
				// is not nulled, but isShowing false makes the next show build a fresh one.
				floatLayout.destroy();
				windowManager.removeView(floatLayout);
			}
			isShowing = false;
		}
	}
	
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};
	
	private OnFloatClickListener clickListener = new OnFloatClickListener() {
		@Override
		public void onNoDuplicateClick(View view) {
			// Paired with onMenuClosed in dismissPopup, which runs when the popup is dismissed
			// through the main button or a non-repeat entry tap.
			floatLayout.onMenuOpened();
			// The side is read on every tap, so a button dragged across the screen opens the
			// mirrored layout next time.
			isRightSide = sideChecker.isOnRightSide();

			if (isRightSide) {
	        	popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_right"), null);
			} else {
	        	popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_left"), null);
			}
			
			// Must run after popupView is inflated and before the window is shown, since it looks
			// up every entry view in popupView.
			bindPopupViews();
	 
	        // A new PopupWindow is built on each tap and stored in popupWindow, which dismissPopup
	        // later reads.
	        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	        popupWindow.setTouchable(true);
	        // With clipping off the popup may extend past the screen edge next to the button.
	        popupWindow.setClippingEnabled(false);
	       
	        if (isRightSide) {
	        	popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowRightAnimation"));
	        	popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
	        } else {
	        	popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowAnimation"));
	        	popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
	        }
		}
	};
	
	private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (floatLayout != null) {
	        floatLayout.onMenuClosed();
        }
	}
	
    /**
     * Relies on mode having been set by showForRole or showDefault. The click listener that calls this
     * is only attached there.
     */
    private void bindPopupViews() {
		RelativeLayout accountLayout = (RelativeLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
		RelativeLayout contactLayout = (RelativeLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
		LinearLayout facebookLayout = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_facebook"));
		LinearLayout shareLayout = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_share"));
		LinearLayout settingLayout = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
		LinearLayout mainBtnLayout = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
		LinearLayout appLayout = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_app"));
		LinearLayout bindLayout = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_bind"));
		ImageView newPointIcon = (ImageView) popupView.findViewById(MResource.getIdByName(activity, "id", "iv_new_point"));
		ImageView contactPoint = (ImageView) popupView.findViewById(MResource.getIdByName(activity, "id", "iv_contect_point"));
		
		// Only mode "0" changes these two entries; the contact badge follows the same "isnew" flag
		// as the account badge.
		if (mode.equals("0")) {
			accountLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);
			
			if ((Boolean) SpUtil.get(activity, "isnew", false)) {
				contactPoint.setVisibility(View.VISIBLE);
			} else {
				contactPoint.setVisibility(View.GONE);
			}
		}
	
		if ((Boolean) SpUtil.get(activity, "isnew", false)) {
			newPointIcon.setVisibility(View.VISIBLE);
		} else {
			newPointIcon.setVisibility(View.GONE);
		}
		
		// The guest flag is stored as the string "1", not a boolean; any other value, including
		// the "0" default, hides the bind entry.
		String isTourPlayer = (String) SpUtil.get(activity, "istour", "0");
		if (isTourPlayer.equals("1")) {
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			bindLayout.setVisibility(View.GONE);
		}
		
		bindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            handleClick(v);
				// The dialog is only constructed here; its close callback does nothing.
				new BindAccountDialog(activity, new ActionListener() {
					@Override
					public void onClose() {
					}
				});
			}
		});
		
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            handleClick(v);
				// Only the picture and url from the share info reach the dialog; on failure
				// nothing is shown.
				GameApi.getInstance().getShareInfo(activity, new OnShareInfoListener() {
					@Override
					public void onSuccess(String sharePic, String content, String url, String appUrl) {
						new ShareDialog2(activity, sharePic, url, new ActionListener() {
							@Override
							public void onClose() {
							}
						});
					}
					
					@Override
					public void onFailure(String code) {
					}
				});
			}
		});
		
		// Dismisses directly, without handleClick, so the repeat-click guard never keeps this tap
		// from closing the menu.
		mainBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		
		accountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            handleClick(v);
	            newPointIcon.setVisibility(View.GONE);
	            // floatLayout is passed along with the ids; in mode "0" this entry is hidden, so
	            // the ids here come from showForRole.
	            UserCenterDialog.show(activity, serverId, roleId, userId, floatLayout);
			}
		});
		
		contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            handleClick(v);
	            contactPoint.setVisibility(View.GONE);
	            
	            // Defaults to true, so the first contact tap on a device registers a
	            // customer-service account; success stores false and later taps take the else
	            // branch.
	            final boolean isContest = (Boolean) SpUtil.get(activity, "isContest", true);
	            if (isContest) {
	            	// first use: register a customer-service account with random credentials
	            	contactLayout.setClickable(false);
	            	// The entry is made unclickable while registration runs so a second tap cannot
	            	// start a parallel registration; each failure path restores it.
	            	final SecureRandom random = new SecureRandom();
	            	// nextInt(90000) returns 0 to 89999, so rnd1 lies in 10000 to 99999 (five
	            	// digits); likewise rnd2 lies in 100000 to 999999 (six digits).
	            	final int rnd1 = 10000 + random.nextInt(90000);
	            	final int rnd2 = 100000 + random.nextInt(900000);
	            	LogUtil.d("注册客服");
	            	// The two random numbers go to register as decimal strings, followed by an
	            	// empty string.
	            	GameApi.getInstance().register(activity, rnd1 + "", rnd2 + "", "", new OnAccountCreatedListener() {
	        			@Override
	        			public void onSuccess(String limsdkuid) {
	        				contactLayout.setClickable(true);
	        				SpUtil.put(activity, "isContest", Boolean.valueOf(false));
	        				// The returned id is kept so later taps reuse it instead of
	        				// registering again.
	        				SpUtil.put(activity, "limsdkuid", limsdkuid);
	            			String isShowContact = (String) SpUtil.get(activity, "isShowContact", "0");
	            			// "isShowContact" equal to "1" opens the SDK's own IM screen; any
	            			// other value fetches IM credentials with getUserPayData and logs into
	            			// the chat through loginIm.
	            			if (isShowContact.equals("1")) {
	            				EyouSDK.getInstance().showIM("0", "0", limsdkuid);
	            			} else {
	            				GameApi.getInstance().getUserPayData(activity, "0", "0", limsdkuid, new ImLoginCallback() {
	        						@Override
	        						public void onSuccess(String account, String token, String sessionId) {
	        							loginIm(account, token, sessionId);
	        						}
	        						
	        						@Override
	        						public void onFailure() {
	        							contactLayout.setClickable(true);
	        		            		Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
	        						}
	        					});
	            			}
	        			}
	        			
	        			@Override
	        			public void onFailure(String msg) {
	        				contactLayout.setClickable(true);
	        				Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
	        			}
	        		});
	            } else {
	            	// Reached once "isContest" is false; the stored "limsdkuid" is read again for
	            	// each request, with an empty string as the default.
	            	LogUtil.d("调用客服" + (String) SpUtil.get(activity, "limacciud", ""));
	            	String isShowContact = (String) SpUtil.get(activity, "isShowContact", "0");
	            	if (isShowContact.equals("1")) {
	            		EyouSDK.getInstance().showIM("0", "0", (String) SpUtil.get(activity, "limsdkuid", ""));
	            	} else {
	            		GameApi.getInstance().getUserPayData(activity, "0", "0",
	    						(String) SpUtil.get(activity, "limsdkuid", ""), new ImLoginCallback() {
	    					@Override
	    					public void onSuccess(String account, String token, String sessionId) {
	    						loginIm(account, token, sessionId);
	    					}
	    					
	    					@Override
	    					public void onFailure() {
	    						contactLayout.setClickable(true);
	    		            	Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	            	}
	            }
			}
		});
		
		appLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            handleClick(v);
	            GameApi.getInstance().getShareInfo(activity, new OnShareInfoListener() {
					@Override
					public void onSuccess(String sharePic, String content, String url, String appUrl) {
						// An empty or null appUrl falls back to "com.zalbezo.app", the same
						// default used when the request fails.
						if (ZalbeZoUtil.isNullOrEmpty(appUrl)) {
							appUrl = "com.zalbezo.app";
						}
						ZalbeZoUtil.getInstance().isAppInstalled(activity, appUrl);
					}

					@Override
					public void onFailure(String msg) {
						// On failure the last stored "appurl" preference is used, or the same
						// fallback package when none is stored.
						ZalbeZoUtil.getInstance().isAppInstalled(activity, (String) SpUtil.get(activity, "appurl", "com.zalbezo.app"));
					}
				});
			}
		});
		
		facebookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(v);
				// In showDefault mode, serverId, roleId and userId are all "0".
				GameApi.getInstance().getFacebookLikeLink(activity, serverId, roleId, userId, new OnFacebookLineListener() {
					@Override
					public void onSuccess(String link) {
						ZalbeZoUtil.getInstance().openFacebookApp(activity, link);
					}
					
					@Override
					public void onFailure(String errorCode) {
						Toast.makeText(activity, "neterror", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            handleClick(v);
	            
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
				builder.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming removes the whole floating button and clears "isnew" through
						// hide; cancelling only closes the dialog.
						hide();
					}
				});
		
				builder.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				ConfirmDialog dialog = builder.create();
				dialog.show();
			}
		});
    }
    
    /**
     * Logs into the NIM IM service with account and token, then on success opens a one-to-one chat
     * with sessionId; login is asynchronous and the callback reports the result.
     */
    public void loginIm(final String account, String token, final String sessionId) {
		final LoginInfo info = new LoginInfo(account, token);
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
		    @Override
		    public void onSuccess(LoginInfo loginInfo) {
		    	loginSuccess(loginInfo);
		    }

		    public void loginSuccess(LoginInfo loginInfo) {
		        // The account is recorded in AccountStore and NimUIKit before the chat opens.
		        AccountStore.setAccount(account);
		        NimUIKit.setAccount(account);
		        LogUtil.d("loginInfo" + loginInfo.toString());
		        LogUtil.d("=====================");
		        NimUIKit.startChatting(activity, sessionId, SessionTypeEnum.P2P, null);
		    }

		    @Override
		    public void onFailed(int code) {
		        LogUtil.d("onFailed" + code);
				// The int overload of makeText treats the looked-up id as a string resource, here
				// "im_buzy"; onException shows the same message.
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onException(Throwable exception) {
		        LogUtil.d("onException");
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "im_buzy"), Toast.LENGTH_SHORT).show();
		    }
		};
		
		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }
    
	/**
	 * The popup is dismissed only when ClickGuard does not report a repeat for this view id;
	 * callers continue with their action either way, since this method returns nothing.
	 */
	public void handleClick(View v) {
        if (!ClickGuard.isRepeatClick(v.getId())) {
        	dismissPopup();
        }
	}
}
