/*
 * Stand-in for androidx's SwipeRefreshLayout (no registry here serves androidx), with the members
 * the app calls. A downward pull while the child cannot scroll up starts a refresh and tells the
 * listener; while refreshing, a spinner disc is drawn at the top in the scheme colours.
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int schemeColor = 0xFF000000;
    private int discColor = 0xFFFFFFFF;
    private OnRefreshListener listener;
    private OnChildScrollUpCallback scrollUpCallback;
    private boolean refreshing;
    private float downY = Float.NaN;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Uses only the first colour given, whereas androidx cycles the spinner through all of
        // them.
        schemeColor = getContext().getColor(colorResIds[0]);
    }

    public void setProgressBackgroundColorSchemeResource(int colorRes) {
        discColor = getContext().getColor(colorRes);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        this.scrollUpCallback = callback;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    private boolean canChildScrollUp() {
        View child = getChildAt(0);
        if (scrollUpCallback != null) return scrollUpCallback.canChildScrollUp(this, child);
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    /** Events no child takes come here, so a pull over a child that ignores touches works too. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return true;
    }

    private boolean pulled(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts the refresh during the move as soon as the pull passes the touch slop.
                // Androidx instead waits for the release after a pull beyond its trigger distance.
                if (!refreshing && !Float.isNaN(downY) && !canChildScrollUp()
                        && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    downY = Float.NaN;
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                    return true;
                }
                break;
            default:
                downY = Float.NaN;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing) return;
        float radius = 20 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = radius * 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(discColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 4);
        paint.setColor(schemeColor);
        canvas.drawArc(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2, 0, 270, false, paint);
    }
}
