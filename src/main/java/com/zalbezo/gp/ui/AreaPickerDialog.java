/*
 * Each entry is split on the pipe into a name and code pair and kept in areas. shown is the
 * filtered copy that both the adapter and the item click read, so positions in the list match
 * positions in shown. Typing rebuilds shown from areas and refreshes the adapter. Picks and the
 * back button dismiss before calling back; a system cancel reaches onCancel through the cancel
 * listener instead.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.gp.listener.AreaSelectCallback;
import com.zalbezo.gp.utils.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen list of countries and their phone area codes (array country_code_list, "name|code"),
 * the three common areas at its head and a search box over names and codes. Picking one reports
 * its code and name; the back button or the back key reports a cancel. It shows itself on
 * construction.
 */
public class AreaPickerDialog implements View.OnClickListener {
    private final Activity activity;
    private final AreaSelectCallback callback;
    private final Dialog dialog;
    private final EditText searchInput;
    private final List<String[]> areas = new ArrayList<>();
    private final List<String[]> shown = new ArrayList<>();
    private final BaseAdapter adapter;

    public AreaPickerDialog(Activity activity, AreaSelectCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // An entry "A|1" becomes {"A", "1"}; every entry needs both parts, since the list reads
        // index 1 for the code.
        for (String entry : activity.getResources().getStringArray(MResource.getIdByName(activity, "array", "country_code_list"))) {
            areas.add(entry.split("\\|"));
        }
        // The list starts unfiltered; filter later rebuilds shown from areas, so areas itself
        // stays as loaded.
        shown.addAll(areas);

        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.setContentView(MResource.getIdByName(activity, "layout", "coogame_country"));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                AreaPickerDialog.this.callback.onCancel();
            }
        });
        searchInput = (EditText) dialog.findViewById(id("country_et_search"));
        dialog.findViewById(id("country_iv_cleartext")).setOnClickListener(this);
        dialog.findViewById(id("im_are_back")).setOnClickListener(this);

        ListView listView = (ListView) dialog.findViewById(id("country_lv_list"));
        View head = View.inflate(activity, MResource.getIdByName(activity, "layout", "coogame_country_head"), null);
        for (int i = 1; i <= 3; i++) {
            head.findViewById(id("country_name" + i)).setOnClickListener(this);
        }
        listView.addHeaderView(head);
        adapter = new AreaAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // With a header added, list positions are shifted by one, so the row id is used
                // instead: it is the index in shown, and the header's id is negative.
                if (rowId >= 0) {
                    String[] area = shown.get((int) rowId);
                    // Pairs are stored name first, so they are swapped to match select's
                    // code-first order.
                    select(area[1], area[0]);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lower-cased once here, so filter can compare it with names
                // lower-cased the same way.
                filter(s.toString().trim().toLowerCase(Locale.ROOT));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == id("im_are_back")) {
            // Dismiss does not fire the cancel listener, so the cancel is reported here by hand.
            dialog.dismiss();
            callback.onCancel();
        } else if (v.getId() == id("country_iv_cleartext")) {
            searchInput.setText("");
        } else {
            for (int i = 1; i <= 3; i++) {
                if (v.getId() == id("country_name" + i)) {
                    // The clicked view is a whole header row, so its code and name are read from
                    // its child TextViews with the same index i.
                    select(((TextView) v.findViewById(id("country_number" + i))).getText().toString(),
                            ((TextView) v.findViewById(id("tv_name" + i))).getText().toString());
                }
            }
        }
    }

    private void select(String code, String name) {
        dialog.dismiss();
        callback.onAreaSelected(code, name);
    }

    /** Keeps the areas whose name or code holds the text. */
    private void filter(String text) {
        shown.clear();
        for (String[] area : areas) {
            // Names are lower-cased to match the search text, but codes are compared as stored, so
            // a code holding the typed digits matches.
            if (area[0].toLowerCase(Locale.ROOT).contains(text) || area[1].contains(text)) {
                shown.add(area);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    /** The shown areas, with a letter heading on the first area of each letter. */
    private class AreaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position in shown doubles as the row id, which the item click listener uses to
            // find the picked area.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; its texts and the heading's visibility are all set
            // below, so nothing from its last area remains.
            View view = convertView != null ? convertView
                    : View.inflate(activity, MResource.getIdByName(activity, "layout", "coogame_country_item"), null);
            String[] area = shown.get(position);
            String letter = area[0].substring(0, 1);
            TextView catalog = (TextView) view.findViewById(id("country_catalog"));
            catalog.setText(letter);
            // A heading shows only where the previous shown name starts with another letter; since
            // filtering keeps the resource's order, each letter group keeps one heading.
            catalog.setVisibility(position == 0 || !shown.get(position - 1)[0].startsWith(letter) ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(id("country_name"))).setText(area[0]);
            ((TextView) view.findViewById(id("country_number"))).setText(area[1]);
            return view;
        }
    }
}
