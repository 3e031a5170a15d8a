/* Stand-in for Facebook SDK 3.x LikeView (com.facebook.widget). */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.internal.LikeButton;

/**
 * Facebook's Like control for one object (a page link): a LinearLayout holding the LikeButton.
 */
public class LikeView extends FrameLayout {
    public enum HorizontalAlignment {
        CENTER
    }

    public enum AuxiliaryViewPosition {
        INLINE
    }

    private String objectId;
    private HorizontalAlignment horizontalAlignment;
    private AuxiliaryViewPosition auxiliaryViewPosition;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout container = new LinearLayout(context);
        container.addView(new LikeButton(context));
        addView(container);
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * These setters only store the value; the SDK's LikeView lays its button and text out again,
     * while this stub's layout never changes.
     */
    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
        this.auxiliaryViewPosition = auxiliaryViewPosition;
    }
}
