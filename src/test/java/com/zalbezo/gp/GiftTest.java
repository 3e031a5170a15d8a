/*
 * Exercises the Facebook gift flows: Sdk.showFaceBook, which opens a GiftDialog after the SDK's
 * HTTP calls, and GiftActivity, whose like, share and invite pages are hosted through its
 * LocalActivityManager. GameServer flags shape the answers before each start, and
 * GameServer.received returns the parameters of each request the server got, so claims and invites
 * can be checked field by field. View and string ids are looked up by name through MResource in
 * the id and string helpers, and clicks that reach the server are followed by
 * SdkTestSupport.waitForHttp before their effects are checked.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.zalbezo.doz.AppActivity;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.stub.GameServer;
import com.facebook.widget.LikeView;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gifts: the gift dialog from Lua's showFaceBook, and the legacy GiftActivity with its like,
 * share and invite pages, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.setUp();
    }

    /**
     * showFaceBook takes uid, role and server in that order: 100001, r1 and z1 come back as uid,
     * roleid and serverid in the fbShare claim, and a successful claim turns the button text from
     * share_gift_send to share_gift_hadsend.
     */
    @Test
    public void giftDialogSharesClaimsAndExplains() {
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkTestSupport.waitForHttp();
        Sdk.showFaceBook("100001", "r1", "z1");
        SdkTestSupport.waitForHttp();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift instanceof GiftDialog);
        TextView button = gift.findViewById(id("img_gift_has_sended"));
        assertEquals(string("share_gift_send"), button.getText().toString());

        button.performClick();
        SdkTestSupport.waitForHttp();
        assertEquals(string("share_gift_hadsend"), button.getText().toString());
        // The newest fbShare request is read; it carries sendpack 1 and shareid 7.
        Map<String, String> claim = last(GameServer.received("fbShare"));
        assertEquals("1", claim.get("sendpack"));
        assertEquals("7", claim.get("shareid"));
        assertEquals("z1|r1|100001|Ctext", claim.get("serverid") + "|" + claim.get("roleid") + "|"
                + claim.get("uid") + "|" + claim.get("Ctext"));

        // The rules button opens a further dialog whose tv_direction holds the rules text.
        gift.findViewById(id("img_activite_direction")).performClick();
        assertEquals("Share the game on Facebook once to get the gift", text(ShadowDialog.getLatestDialog(), "tv_direction"));
    }

    /**
     * With the events flag at 0 the server offers no share event, and the click shows the
     * has_no_share_event toast.
     */
    @Test
    public void giftDialogWithoutEventSaysSo() {
        GameServer.setFlag("events", "0");
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkTestSupport.waitForHttp();
        Sdk.showFaceBook("100001", "r1", "z1");
        SdkTestSupport.waitForHttp();
        ShadowDialog.getLatestDialog().findViewById(id("img_gift_has_sended")).performClick();
        assertEquals(string("has_no_share_event"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Share and Invite flags of 2 make all three tabs, like included, show their new marker.
     */
    @Test
    public void legacyPagesLoadMarkNewTabsLikeAndInvite() throws Exception {
        GameServer.setFlag("Share", "2");
        GameServer.setFlag("Invite", "2");
        GiftActivity gifts = startGifts("r1");
        for (String marker : new String[]{"img_new_like", "img_new_share", "img_new_invite"}) {
            assertEquals(marker, View.VISIBLE, gifts.findViewById(id(marker)).getVisibility());
        }
        Activity like = gifts.getLocalActivityManager().getActivity("like");
        ListView likeList = like.findViewById(id("like_listview"));
        assertEquals(1, likeList.getAdapter().getCount());
        LikeView likeView = like.findViewById(id("like_view"));
        assertEquals("https://www.facebook.com/gamepage", likeView.getObjectId());
        // MyCount is the preference file the like page writes: a like sets isLiked and lowers
        // quantity by one, from 2 to 1 here.
        SharedPreferences prefs = app.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        prefs.edit().putInt("quantity", 2).commit();
        ((ViewGroup) likeView.getChildAt(0)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(prefs.getBoolean("isLiked", false));
        assertEquals(1, prefs.getInt("quantity", 0));
        like.findViewById(id("img_activite_direction")).performClick();
        // The rules open as a separate ActionDirectionActivity, built here from the intent the
        // like page started.
        Intent rules = shadowOf(like).getNextStartedActivity();
        Activity direction = Robolectric.buildActivity(ActionDirectionActivity.class, rules).setup().get();
        assertEquals("Like our page for a gift", ((TextView) direction.findViewById(id("tv_direction"))).getText().toString());

        gifts.findViewById(id("btn_share")).performClick();
        SdkTestSupport.waitForHttp();
        Activity share = gifts.getLocalActivityManager().getActivity("share");
        assertEquals(string("share_gift_send"), ((TextView) share.findViewById(id("img_gift_has_sended"))).getText().toString());

        gifts.findViewById(id("btn_invite")).performClick();
        SdkTestSupport.waitForHttp();
        Activity invite = gifts.getLocalActivityManager().getActivity("invite");
        assertTrue(text(invite, "tv_invite_friends").contains("(0/10)"));
        ListView tiers = invite.findViewById(id("invite_listview"));
        assertEquals(3, tiers.getAdapter().getCount());
        // Tier 0's invite button opens a Facebook WebDialog; the ids typed into it are sent with
        // facebook_invite.
        tiers.getAdapter().getView(0, null, tiers).findViewById(id("img_invite")).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request instanceof WebDialog);
        ((TextView) request.findViewById(android.R.id.edit)).setText("fb1,fb2");
        request.findViewById(android.R.id.button1).performClick();
        SdkTestSupport.waitForHttp();
        // The second facebook_invite request the server got carries the two typed ids, and those
        // two ids move the count from 0 to 2.
        assertEquals("fb1,fb2", GameServer.received("facebook_invite").get(1).get("invitefbid"));
        assertTrue(text(invite, "tv_invite_friends").contains("(2/10)"));
    }

    /**
     * Without a role id each page answers 406, shown as one toast per page: one at start, one for
     * share and one for invite.
     */
    @Test
    public void legacyPagesShowTheServerErrorCode() throws Exception {
        GiftActivity gifts = startGifts(null);
        assertEquals("406", ShadowToast.getTextOfLatestToast());
        gifts.findViewById(id("btn_share")).performClick();
        SdkTestSupport.waitForHttp();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("406", ShadowToast.getTextOfLatestToast());
        gifts.findViewById(id("btn_invite")).performClick();
        SdkTestSupport.waitForHttp();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("406", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two invites on the third tier send 1 and then 9 ids, so the count reaches the limit of 10
     * only on the second, as 1 + 9 = 10.
     */
    @Test
    public void secondInviteIsSavedAndCounted() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        prefs.edit().putInt("quantity", 2).commit();
        GiftActivity gifts = startGifts("r1");
        gifts.findViewById(id("btn_invite")).performClick();
        SdkTestSupport.waitForHttp();
        Activity invite = gifts.getLocalActivityManager().getActivity("invite");
        ListView tiers = invite.findViewById(id("invite_listview"));
        for (String friends : new String[]{"fb1", "fb2,fb3,fb4,fb5,fb6,fb7,fb8,fb9,fb10"}) {
            tiers.getAdapter().getView(2, null, tiers).findViewById(id("img_invite")).performClick();
            Dialog request = ShadowDialog.getLatestDialog();
            ((TextView) request.findViewById(android.R.id.edit)).setText(friends);
            request.findViewById(android.R.id.button1).performClick();
            SdkTestSupport.waitForHttp();
        }
        // Reaching the invite limit on the second invite takes one from the gift quantity.
        assertEquals(1, prefs.getInt("quantity", 0));
        assertTrue(text(invite, "tv_invite_friends").contains("(10/10)"));
    }

    /** Starts GiftActivity as its callers do, and lets it take the focus, which loads the like page. */
    private GiftActivity startGifts(String roleId) throws Exception {
        // A page's start through LocalActivityManager asks the system context about SDK-sandbox
        // activities (an SDK 35 flag), which Robolectric cannot answer: the flag is turned off.
        Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
        // Wrapping the current flags keeps every other flag's value; only the sandbox flag is
        // forced off, and the static field keeps the wrapper after the test.
        field.setAccessible(true);
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        field.set(null, flags);
        // A plain Activity calls startForGift, so GiftActivity receives the intent its own helper
        // builds.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GiftActivity.startForGift(caller, "z1", roleId, "100001");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, intent).setup().windowFocusChanged(true).get();
        SdkTestSupport.waitForHttp();
        return gifts;
    }

    /**
     * Returns the newest entry of a list; an empty list throws IndexOutOfBoundsException.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private int id(String name) {
        return MResource.getIdByName(app, "id", name);
    }

    private String string(String name) {
        return app.getString(MResource.getIdByName(app, "string", name));
    }

    /**
     * Reads a TextView's text from a Dialog or, for anything else, from an Activity; any other
     * object fails the cast.
     */
    private String text(Object screen, String name) {
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id(name)) : ((Activity) screen).findViewById(id(name));
        return ((TextView) view).getText().toString();
    }
}
