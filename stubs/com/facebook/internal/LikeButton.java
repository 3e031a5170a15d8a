/* Stand-in for Facebook SDK 3.x LikeButton (com.facebook.internal). */
package com.facebook.internal;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The button inside a LikeView; a click toggles it between liked (selected) and not liked.
 */
public class LikeButton extends Button {
    public LikeButton(Context context) {
        super(context);
        setText("Like");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
                setText(isSelected() ? "Liked" : "Like");
            }
        });
    }
}
