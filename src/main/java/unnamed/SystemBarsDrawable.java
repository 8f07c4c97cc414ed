/*
 * The root's background: paints the status bar strip at the top and the navigation bar strip at
 * the bottom, each in its colour and of the size the insets give.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SystemBarsDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final int statusColor;
    private final int navColor;
    private int statusHeight;
    private int navHeight;
    private int alpha = 255;

    public SystemBarsDrawable(int statusColor, int navColor) {
        this.statusColor = statusColor;
        this.navColor = navColor;
    }

    public void setBarSizes(int statusHeight, int navHeight) {
        this.statusHeight = statusHeight;
        this.navHeight = navHeight;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // setColor resets the paint's alpha, so the drawable's own alpha is applied after it.
        paint.setColor(statusColor);
        paint.setAlpha(Color.alpha(statusColor) * alpha / 255);
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + statusHeight, paint);
        paint.setColor(navColor);
        paint.setAlpha(Color.alpha(navColor) * alpha / 255);
        canvas.drawRect(bounds.left, bounds.bottom - navHeight, bounds.right, bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
