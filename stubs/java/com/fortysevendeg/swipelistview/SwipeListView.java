// Stand-in for the swipe list view library: a ListView whose rows slide open on a horizontal swipe or long press.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import java.util.HashSet;
import java.util.Set;

/**
 * A swipe counts when, on ACTION_UP, the horizontal travel exceeds max(touch slop, a quarter of the
 * row width) and the vertical travel, in a direction the swipe mode allows. The opened row's view is
 * moved sideways by half its width (over animationTime ms) and stays there until closeAnimate.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    public static final int SWIPE_ACTION_REVEAL = 0;

    private final Set<Integer> openRows = new HashSet<>();
    private BaseSwipeListViewListener listener;
    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private long animationTime = 250;
    private int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context) { super(context); init(); }

    public SwipeListView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() { touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); }

    public void setSwipeListViewListener(BaseSwipeListViewListener l) { listener = l; }

    public void setSwipeMode(int mode) { swipeMode = mode; }

    public void setSwipeActionLeft(int action) { swipeActionLeft = action; }

    public void setAnimationTime(long ms) { animationTime = ms; }

    /** When on, a long press on a row opens it (towards the side the swipe mode allows). */
    public void setSwipeOpenOnLongPress(boolean on) {
        setOnItemLongClickListener(on ? new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                openAnimate(position, swipeMode == SWIPE_MODE_RIGHT);
                return true;
            }
        } : null);
    }

    private boolean allowed(boolean toRight) {
        return swipeMode == SWIPE_MODE_BOTH || (toRight ? swipeMode == SWIPE_MODE_RIGHT : swipeMode == SWIPE_MODE_LEFT);
    }

    private boolean isSwipe(float dx, float dy, float threshold) {
        return Math.abs(dx) > threshold && Math.abs(dx) > Math.abs(dy) && allowed(dx > 0);
    }

    private View rowView(int position) { return getChildAt(position - getFirstVisiblePosition()); }

    /** Opens the row: onStartOpen, slide the row view, mark open, onOpened. */
    public void openAnimate(int position, boolean toRight) {
        if (openRows.contains(position)) return;
        if (listener != null) listener.onStartOpen(position, swipeActionLeft, toRight);
        View row = rowView(position);
        // This stub slides the whole row view by half its width, while the real library slides
        // only the row's front view, by the configured swipe offset, to reveal the back view
        // beneath.
        if (row != null) slide(row, (toRight ? 1 : -1) * row.getWidth() / 2f);
        openRows.add(position);
        if (listener != null) listener.onOpened(position, toRight);
    }

    /** Closes an open row: onStartClose, slide the row view back to 0, mark closed, onClosed. */
    public void closeAnimate(int position) {
        if (!openRows.contains(position)) return;
        View row = rowView(position);
        boolean fromRight = row == null || row.getTranslationX() >= 0;
        if (listener != null) listener.onStartClose(position, fromRight);
        if (row != null) slide(row, 0f);
        openRows.remove(position);
        if (listener != null) listener.onClosed(position, fromRight);
    }

    private void slide(View row, float x) {
        row.animate().cancel();
        if (animationTime <= 0) row.setTranslationX(x);
        else row.animate().translationX(x).setDuration(animationTime).start();
    }

    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && downPosition != INVALID_POSITION
                && isSwipe(ev.getX() - downX, ev.getY() - downY, touchSlop)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION && isSwipe(dx, dy, touchSlop)) {
                    swiping = true;
                    cancelSuper(ev);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    // In this stub the row does not follow the finger during a drag; only onMove
                    // is reported, and the row jumps to its open position on ACTION_UP. The real
                    // library moves the front view along with the finger while swiping.
                    if (listener != null) listener.onMove(downPosition, dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP: {
                View row = downPosition == INVALID_POSITION ? null : rowView(downPosition);
                int width = row != null && row.getWidth() > 0 ? row.getWidth() : getWidth();
                boolean open = downPosition != INVALID_POSITION
                        && isSwipe(dx, dy, Math.max(touchSlop, width / 4f));
                if (open || swiping) {
                    if (!swiping) cancelSuper(ev);
                    swiping = false;
                    if (open) openAnimate(downPosition, dx > 0);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A plain click on a row reports onClickFrontView, then runs the normal item click. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (listener != null) listener.onClickFrontView(position);
        return super.performItemClick(view, position, id);
    }
}
