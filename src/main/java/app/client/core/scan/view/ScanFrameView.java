/*
 * Draws a green outlined square centred in the view each time the view is drawn, sized from the
 * view's shorter side.
 */
package app.client.core.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The viewfinder: a square frame in the middle of the camera preview. */
public final class ScanFrameView extends View {
    private final Paint paint = new Paint();

    public ScanFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp turned into pixels, so the frame looks equally thick across screen
        // densities.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 1080 by 1920 view the side is 1080 * 2 / 3 = 720, which gives left 180 and top
        // 600.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
