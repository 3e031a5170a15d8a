package com.zalbezo.gp.floats;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

/**
 * The floating button in the game's window (layout float_window). It is dragged with a finger and,
 * when let go, docks to the nearer side of the screen, which FloatPositionStore keeps. A tap goes to
 * its click listener. Its picture shows the new-message marker ("isnew") and whether the menu is
 * open.
 */
public class FloatLayout extends FrameLayout {
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private final FloatPositionStore positionStore;
    private final ImageView logo;
    private final int touchSlop;
    private boolean hasNew;
    private boolean isMenuOpen;
    private boolean isDragging;
    private float downX, downY;
    private int startX, startY;

    public FloatLayout(Context context, WindowManager.LayoutParams params, WindowManager windowManager) {
        super(context);
        this.params = params;
        this.windowManager = windowManager;
        // The context must be an Activity; any other context fails this cast.
        positionStore = new FloatPositionStore((Activity) context);
        View.inflate(context, MResource.getIdByName(context, "layout", "float_window"), this);
        logo = (ImageView) findViewById(MResource.getIdByName(context, "id", "iv_logo"));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // False when the flag was never stored.
        hasNew = (Boolean) SpUtil.get(context, "isnew", false);

        // A panel of the game's own window, not focusable, so the game keeps its keys.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // The flags are assigned, not OR-ed, so any flags the caller set are replaced.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // x counts from the left edge and y from the vertical centre, so y = 0 starts the button
        // at mid-height.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = 0;
        // Measured before it is attached, so dock() has the width it needs for the right edge.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Restores the side saved at the end of the last drag.
        dock(positionStore.isOnRightSide());
    }

    /** Clicks reach the listener unless the float was clicked just before. */
    public void setNoDuplicateClickListener(final OnFloatClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick(v.getId())) {
                    listener.onNoDuplicateClick(v);
                }
            }
        });
    }

    public void onMenuOpened() {
        isMenuOpen = true;
        showPicture();
    }

    public void onMenuClosed() {
        isMenuOpen = false;
        showPicture();
    }

    /** Takes the new-message marker off the button. */
    public void clearNewMarker() {
        hasNew = false;
        showPicture();
    }

    /** Stops handing on clicks; called before the view leaves the window. */
    public void destroy() {
        setOnClickListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so moving the window under the finger does not
                // shift the reference point.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Once past the touch slop, the gesture stays a drag even if the finger comes back
                // near the start.
                if (isDragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    // Follows the finger from where the button was at touch-down. Starting at x 0
                    // and moving 50 px right gives x 50.
                    params.x = startX + dx;
                    params.y = startY + dy;
                    windowManager.updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // The side is decided by the button's centre. On a 1080 px screen, a 100 px
                    // button at x 500 has its centre at 550, which is past 540, so it docks right.
                    boolean isRight = params.x + getMeasuredWidth() / 2 > screenWidth / 2;
                    positionStore.setOnRightSide(isRight);
                    dock(isRight);
                    windowManager.updateViewLayout(this, params);
                } else {
                    // A touch that never passed the slop counts as a tap. It goes through the
                    // click listener and its duplicate guard.
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps coming here.
        return true;
    }

    /** Puts the button against the left or right edge. */
    private void dock(boolean isRight) {
        // On the right side, x is the screen width minus the button width: 1080 - 100 = 980. y is
        // kept.
        params.x = isRight ? getResources().getDisplayMetrics().widthPixels - getMeasuredWidth() : 0;
        showPicture();
    }

    private void showPicture() {
        String name = "float_mainbtn";
        // An open menu takes precedence over the marker. The marker picture matches the side the
        // button is docked on.
        if (isMenuOpen) {
            name = "float_mainbtn_tran";
        } else if (hasNew) {
            name = positionStore.isOnRightSide() ? "float_mainbtn_right_point" : "float_mainbtn_left_point";
        }
        logo.setImageResource(MResource.getIdByName(getContext(), "drawable", name));
    }
}
