/*
 * Launches AppActivity the way the launcher does, with a null intent or with push extras, and
 * checks the start sequence: window setup, service binding, the splash, the server choice and
 * update prompt driven by GameServer, tracking and the advertising id, and the permission start
 * screen with its request code 101. start() waits for the HTTP work of the launch, and idleFor(2)
 * then moves the main looper past the splash, after which the permission screen is showing.
 * Permission outcomes are read from PermissionFail in SpUtil and from the dialogs ShadowDialog
 * records.
 */
package com.zalbezo.doz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.SdkTestSupport;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.stub.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game start as Android runs it from the launcher: the activity, the splash, the SDK start
 * (server, update prompt, tracking, advertising id, push clicks) and the permission start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Four permissions; the start request is checked to have as many entries, and the test that
     * makes no request passes these in its result.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.setUp();
    }

    /**
     * Builds the activity through resume with the given intent, null for a plain launcher start,
     * and waits for the HTTP calls the launch makes.
     */
    private AppActivity start(Intent intent) {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        SdkTestSupport.waitForHttp();
        return activity;
    }

    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Ids are resolved by name at run time; a view the dialog does not hold gives null, which the
     * early-close test relies on.
     */
    private View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(app, "id", id));
    }

    /**
     * Server s1 is marked down and a forced update 9.0 is offered before launch, so the start must
     * fall back to s2 and show the update dialog without its cancel button.
     */
    @Test
    public void startShowsTheSplashTheUpdatePromptAndThePermissionScreen() {
        GameServer.setDown("s1", true);
        GameServer.offerUpdate("9.0", true, "Version 9 is out", "com.zalbezo.doz");
        final AppActivity activity = start(null);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The first broadcast the app sends during the start carries alarm_extra 1.
        Intent resumed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(1, resumed.getIntExtra("alarm_extra", 0));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SplashView);
        // The first server is down: the second is chosen, then the forced update is offered.
        assertEquals(GameServer.baseUrl() + "s2/", GameConfig.getInstance(app).getBaseUrl());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Version 9 is out", ((TextView) view(update, "message")).getText().toString());
        assertEquals(View.GONE, view(update, "cancel_btn").getVisibility());
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
        // The advertising id is stored in the background, so the test waits until advertId is no
        // longer empty.
        SdkTestSupport.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !"".equals(SpUtil.get(app, "advertId", ""));
            }
        });

        // Two seconds on the main looper remove the splash from the content view and bring up the
        // permission screen.
        idleFor(2);
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof SplashView);
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertTrue(permissions.isShowing());
        assertTrue(view(permissions, "btn_next").isShown());
    }

    /**
     * A push whose ePackage names another game finishes the activity and opens a page for that
     * package; a push without ePackage keeps the game running and logs PushClick as the last
     * tracked event.
     */
    @Test
    public void aPushClickForAnotherGameOpensItsStorePage() {
        AppActivity activity = start(new Intent().putExtra("eTag", "push1").putExtra("ePackage", "com.other.game"));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains("com.other.game"));

        // Resets the SDK state between the two launches so the second start runs from scratch.
        SdkTestSupport.setUp();
        activity = start(new Intent().putExtra("eTag", "push2"));
        assertFalse(activity.isFinishing());
        AppsFlyerLib.Event last = AppsFlyerLib.getInstance().getTrackedEvents().get(AppsFlyerLib.getInstance().getTrackedEvents().size() - 1);
        assertEquals("PushClick", last.name);
    }

    /**
     * Tapping next on the start screen requests code 101; granting all four permissions closes the
     * screen and stores PermissionFail as false.
     */
    @Test
    public void grantedPermissionsCloseTheStartScreenForGood() {
        AppActivity activity = start(null);
        idleFor(2);
        Dialog screen = ShadowDialog.getLatestDialog();
        view(screen, "btn_next").performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // The shadow package manager records the grant too, so any permission check made after the
        // result agrees with it.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{granted, granted, granted, granted});
        assertFalse(screen.isShowing());
        assertEquals(false, SpUtil.get(app, "PermissionFail", true));
    }

    /**
     * Dismissing the start screen before the two seconds pass keeps it from coming back; with
     * PermissionFail already false no start screen is made at all, so a result for code 100 leaves
     * startSelectionDialog null.
     */
    @Test
    public void aScreenClosedEarlyStaysClosedAndResultsWithoutItAreTaken() {
        start(null);
        EyouSDK.getInstance().startSelectionDialog.dismiss();
        idleFor(2);
        // No dialog that was shown may hold a btn_next view, that is, none of them is a start
        // screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(view(shown, "btn_next"));
        }
        // Granted before: no start screen, and a later result comes in quietly.
        SpUtil.put(app, "PermissionFail", false);
        SdkTestSupport.setUp();
        int granted = PackageManager.PERMISSION_GRANTED;
        start(null).onRequestPermissionsResult(100, ASKED, new int[]{granted, granted, granted, granted});
        assertNull(EyouSDK.getInstance().startSelectionDialog);
    }

    /**
     * With a rationale due for CAMERA, next shows the explanation dialog before any request; after
     * a denial with no rationale due, the screen closes, PermissionFail stays true and the
     * settings dialog opens the app's details page.
     */
    @Test
    public void aRefusalExplainsFirstAndDontAskAgainOffersTheSettings() {
        AppActivity activity = start(null);
        idleFor(2);
        Dialog screen = ShadowDialog.getLatestDialog();
        // Refused once before: the request waits for the explanation.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        view(screen, "btn_next").performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(MResource.getIdByName(app, "string", "permission_title_permission_rationale")),
                ((TextView) view(rationale, "title")).getText().toString());
        view(rationale, "ok_btn").performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ASKED.length, request.requestedPermissions.length);

        // Refused again with "don't ask again": only the settings screen can grant them now.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{denied, denied, denied, denied});
        assertFalse(screen.isShowing());
        assertEquals(true, SpUtil.get(app, "PermissionFail", true));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        view(settings, "ok_btn").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getData().toString());
    }
}
