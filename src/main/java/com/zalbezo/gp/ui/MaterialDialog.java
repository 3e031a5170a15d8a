/*
 * Wraps a plain Dialog in chained setters that fill the title, the message and up to two buttons
 * of one layout. All views are looked up by name through the dialog's own context.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * Titled message dialog with up to two buttons, set up by chained setters. A button shows only
 * once it is set; its listener decides whether the dialog closes.
 */
public class MaterialDialog {
    private final Dialog dialog;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context, MResource.getIdByName(context, "style", "custom_dialog"));
        // No cancel setting is made, so the dialog keeps the Dialog default.
        dialog.setContentView(MResource.getIdByName(context, "layout", "layout_material_dialog"));
    }

    public MaterialDialog setTitle(String title) {
        view("title").setText(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        view("message").setText(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        button("ok_btn", text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        button("cancel_btn", text, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void button(String id, String text, View.OnClickListener listener) {
        TextView button = view(id);
        button.setText(text);
        // The listener gets only the clicked View, so it must call dismiss on this object to close
        // the dialog.
        button.setOnClickListener(listener);
        // Buttons are shown here, so an unset button keeps whatever visibility the layout gives
        // it.
        button.setVisibility(View.VISIBLE);
    }

    private TextView view(String id) {
        return (TextView) dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
    }
}
