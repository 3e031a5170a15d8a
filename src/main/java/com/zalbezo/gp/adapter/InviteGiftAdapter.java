/*
 * Turns the list of tier maps into recycled rows and turns a tap on a tier's invite button into a
 * Facebook request dialog, whose sent recipients go back to the owning page as one handler
 * message. Rows only read string fields of the maps. setData swaps the whole list and redraws. The
 * request message is read from the tapped tier's map when the button is pressed, and the dialog
 * uses whatever Facebook session is active at that moment.
 */
package com.zalbezo.gp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.gp.InviteGiftActivity;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Reward tiers of InviteGiftActivity (invite_list_item): the reward picture ("targetlogo", loaded by
 * the ImageLoader), the friends to invite ("targetnum"), the reward ("packcomtent") and an invite
 * button, spent once the tier is reached ("complete" "1"). The button sends the event's
 * "invitelang" as a Facebook request; the friends it went to are handed to the page's handler as
 * SAVE_INVITE_FRIENDS, comma-separated.
 */
public class InviteGiftAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because setData replaces it. The list is held as given rather than copied, so
     * getCount and getView always read the caller's current list.
     */
    private List<HashMap<String, String>> list;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final Handler handler;

    public InviteGiftAdapter(Context context, List<HashMap<String, String>> list, ImageLoader loader, DisplayImageOptions options, Handler handler) {
        this.context = context;
        this.list = list;
        this.imageLoader = loader;
        this.options = options;
        this.handler = handler;
    }

    /**
     * After the swap, notifyDataSetChanged makes the ListView ask getCount and getView again, so
     * the old rows are redrawn from the new maps.
     */
    public void setData(List<HashMap<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The id is only the position, so it does not follow a tier across a setData that reorders
        // the list.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it comes. Every text, the picture, the enabled state and the
        // click listener are set again below, so nothing from the tier it showed before stays.
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(MResource.getIdByName(context, "layout", "invite_list_item"), parent, false);
        // Final so the click listener made below captures this tier's map.
        final HashMap<String, String> item = list.get(position);
        imageLoader.displayImage(item.get("targetlogo"), (ImageView) view.findViewById(
                MResource.getIdByName(context, "id", "img_invite_item")), options);
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_people_count"))).setText(
                context.getString(MResource.getIdByName(context, "string", "invite_people_text"), item.get("targetnum")));
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_invite_comtent"))).setText(item.get("packcomtent"));
        Button invite = (Button) view.findViewById(MResource.getIdByName(context, "id", "img_invite"));
        boolean reached = "1".equals(item.get("complete"));
        // setText(int) takes a string resource id here, looked up by name through MResource, so
        // the button text follows the tier's state.
        invite.setText(MResource.getIdByName(context, "string", reached ? "invite_peo_hadsend" : "invite_peo_send"));
        // Only a "complete" value of exactly "1" disables the button. A missing key or any other
        // value leaves the invite open.
        invite.setEnabled(!reached);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(item.get("invitelang"));
            }
        });
        return view;
    }

    private void sendRequest(String message) {
        Bundle params = new Bundle();
        params.putString("message", message);
        // The only request parameter is "message". Recipients are chosen by the player inside the
        // dialog.
        new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // A missing result bundle or a bundle without a "request" id counts as not
                        // sent, as does an error. Such a case is only logged and no message
                        // reaches the handler.
                        if (error != null || values == null || values.getString("request") == null) {
                            LogUtil.d("invite not sent: " + error);
                            return;
                        }
                        // A sent request lists its recipients as "to[0]", "to[1]", ...
                        StringBuilder ids = new StringBuilder();
                        // The loop stops at the first missing index. For example, "to[0]" = "a"
                        // and "to[1]" = "b" give "a,b".
                        for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
                            ids.append(i == 0 ? "" : ",").append(values.getString("to[" + i + "]"));
                        }
                        // The message carries the joined ids as its obj and is handled on the
                        // handler's own thread.
                        handler.obtainMessage(InviteGiftActivity.SAVE_INVITE_FRIENDS, ids.toString()).sendToTarget();
                    }
                }).build().show();
    }
}
