/*
 * A TextView that paints a filled rounded rectangle with a stroked border behind its text.
 * initPaints sets a dark border colour and a fully transparent fill. The setters change a colour
 * or the stroke width and post a redraw, and onDraw paints the fill, then the border, then the
 * text.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.ResourceIds.Styleable;

public class CountDownText extends TextView {

    private Paint borderPaint = new Paint();
    private Paint fillPaint = new Paint();
    private int borderWidth = 3;
    private int cornerRadius = 15;

    public CountDownText(Context context) {
        super(context);
        initPaints();
    }

    public CountDownText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                Styleable.countdownText);
        // Only this constructor reads the radius, from the styled attribute at index 0 and
        // defaulting to 15 pixels; the other constructors keep 15.
        cornerRadius = (int) a.getDimension(
                0, 15);
        a.recycle();
        initPaints();
    }

    public CountDownText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void initPaints() {
        this.borderPaint.setColor(getResources().getColor(R.color.dark));
        this.borderPaint.setStrokeWidth(borderWidth);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // Colour 0 is fully transparent, so only the border shows until setBGBackgroundColor is
        // called.
        this.fillPaint.setColor(0);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        RectF rect = new RectF(0, 0, w, h);

        // The fill goes first so the stroke stays on top, and both come before super.onDraw so the
        // text is painted over them; because the stroke is centred on the rect edge, half of it
        // lies outside the view.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        super.onDraw(canvas);
    }

    public void setBGBackgroundColor(int color) {// 设置背景颜色
        // -1 is ignored, and since it equals opaque white (0xFFFFFFFF), white cannot be set
        // through this method.
        if (color == -1)
            return;
        if (fillPaint == null)
            return;
        this.fillPaint.setColor(color);
        this.postInvalidate();
    }

    public void setBorderColor(int color) {// 设置边框颜色
        if (color == -1)
            return;
        if (borderPaint == null)
            return;
        this.borderPaint.setColor(color);
        this.postInvalidate();
    }

    public void setBorderWidth(int borderWidth) {// 设置边框宽度
        this.borderWidth = borderWidth;
        if (this.borderPaint == null)
            return;
        this.borderPaint.setStrokeWidth(borderWidth);
        this.postInvalidate();
    }
}
