// Stand-in for the side sliding menu library: a full-window overlay frame that shows or hides a menu layout (no swipe gestures).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Overlay menu attached over an activity's window content. The menu view fills the width minus the
 * behind offset on the left; the strip on the right is dimmed with black at fadeDegree alpha and a
 * tap on it hides the menu. The frame's own background is drawn only behind the menu area.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final List<View> ignoredViews = new ArrayList<>();
    private final Paint fadePaint = new Paint();
    private View menuView;
    private int behindOffset;
    private boolean stripPressed;

    public SlidingMenu(Context context) {
        super(context);
        setWillNotDraw(false);
        setVisibility(GONE);
        setFadeDegree(0f);
    }

    /**
     * Adds this view over the window content: to the parent of android.R.id.content when that parent
     * is a FrameLayout (so it overlays rather than stacks), otherwise to the decor view. Any
     * SlidingMenu attached earlier to the same window is removed first. The menu starts hidden.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.findViewById(android.R.id.content);
        ViewGroup host = content != null && content.getParent() instanceof FrameLayout
                ? (ViewGroup) content.getParent() : decor;
        removeMenus(decor);
        if (host != decor) removeMenus(host);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    private static void removeMenus(ViewGroup group) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof SlidingMenu) group.removeViewAt(i);
        }
    }

    /** Inflates the layout as the menu view, replacing any previous one. */
    public void setMenu(int layoutRes) {
        if (menuView != null) removeView(menuView);
        menuView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        applyOffset();
    }

    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        applyOffset();
    }

    private void applyOffset() {
        if (menuView == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuView.getLayoutParams();
        lp.rightMargin = behindOffset;
        menuView.setLayoutParams(lp);
        invalidate();
    }

    /** The stand-in has no swipe gesture, so the touch mode changes nothing. */
    public void setTouchModeAbove(int mode) {}

    public void setFadeDegree(float degree) {
        fadePaint.setColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, degree)) * 255), 0, 0, 0));
        invalidate();
    }

    public void toggle() {
        if (isMenuShowing()) showContent(); else showMenu();
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showContent() { setVisibility(GONE); }

    public boolean isMenuShowing() { return getVisibility() == VISIBLE; }

    /** Kept only; the stand-in has no swipe gesture to exclude these views from. */
    public void addIgnoredView(View v) { ignoredViews.add(v); }

    @Override
    public void draw(Canvas canvas) {
        int menuRight = getWidth() - behindOffset;
        canvas.save();
        canvas.clipRect(0, 0, menuRight, getHeight());
        super.draw(canvas);
        canvas.restore();
        if (behindOffset > 0) canvas.drawRect(menuRight, 0, getWidth(), getHeight(), fadePaint);
    }

    /** Consumes touches that reach the overlay; a tap on the dimmed strip hides the menu. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean inStrip = ev.getX() >= getWidth() - behindOffset;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: stripPressed = inStrip; break;
            case MotionEvent.ACTION_UP:
                if (stripPressed && inStrip) showContent();
                stripPressed = false;
                break;
            case MotionEvent.ACTION_CANCEL: stripPressed = false; break;
            default: break;
        }
        return true;
    }
}
