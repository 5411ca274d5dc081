package com.pelnenia.pelnenia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small triangle under an article cell's share count: fills the view with a downward
 * triangle in the color given by setTriangleColor.
 */
public class ShareTriangle extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public ShareTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setTriangleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilt on every draw because the view's size can change between draws. reset drops the
        // previous path.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        // The base runs along the top edge and the apex sits at the bottom centre.
        path.lineTo(getWidth() / 2f, getHeight());
        path.close();

        canvas.drawPath(path, paint);
    }
}
