/*
 * EditText that draws its own boxed PIN-style field: a rounded frame split into digitCount cells,
 * with one filled dot per entered character in place of the text. Defaults are converted from sp
 * to pixels and then overridden by styled attributes. onTextChanged records the length that onDraw
 * uses and reports progress and completion to an optional listener. Focus changes swap the frame
 * color between two static colors.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.sysaren.linkme.app.wallet.R;

public class PasswordInputView extends EditText {

    private int borderColor = 0xFFCCCCCC;
    private float borderWidth = 1;
    private float cornerRadius = 3;
    private int digitCount = 6;

    private int dotColor = 0xFFCCCCCC;
    private float dotRadius = 8;
    private float dotSpacing = 3;
    private Paint dotPaint;

    private Paint borderPaint;

    private PasswordInputListener listener;

    private int passwordLength;
    
    // 输入框被选中的时候边框颜色
    public static int focusedBorderColor = 0xff999999;
    public static int unfocusedBorderColor = 0xffcccccc;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // With TYPE_NULL the field declares no editable input type.
        this.setInputType(InputType.TYPE_NULL);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // sp values are converted and truncated to int; at a scale factor of 2, dotRadius 8
        // becomes 16 px and dotSpacing 3 becomes 6 px.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  borderWidth, dm);
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  cornerRadius, dm);
        dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  dotRadius, dm);
        dotSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  dotSpacing, dm);

        // Attributes are read by position in the PasswordInputView styleable, so 0 is border
        // color, 1 border width, 2 corner radius, 3 dot color, 4 dot radius, 5 dot spacing and 6
        // digit count; absent ones keep the converted defaults.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PasswordInputView, 0, 0);

        borderColor = styledAttrs.getColor(0, borderColor);
        borderWidth = styledAttrs.getDimension(1, borderWidth);
        cornerRadius = styledAttrs.getDimension(2, cornerRadius);
        digitCount = styledAttrs.getInt(6, digitCount);
        dotColor = styledAttrs.getColor(3, dotColor);
        dotRadius = styledAttrs.getDimension(4, dotRadius);
        dotSpacing = styledAttrs.getDimension(5, dotSpacing);

        styledAttrs.recycle();

        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        // FILL style makes the rounded rects below solid shapes, not outlines.
        borderPaint.setStyle(Paint.Style.FILL);

        dotPaint.setStrokeWidth(dotRadius);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextSize(dotRadius *2);
        dotPaint.setColor(dotColor);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 设置整个view的宽度和高度
        int width = this.getWidth();
        int height = this.getHeight();
        
        // 得到整个区域
        RectF outsideRect = new RectF(0, 0, width, height);
        
        // 绘制输入框（white）  可以在这里把整个输入框的边框颜色包括分割线都进行绘制
        borderPaint.setColor(borderColor);
        // The outer shape is filled in borderColor and a white shape inset 2 px is drawn over it,
        // leaving a 2 px frame; the inner radius shrinks by 2 to follow the outer curve.
        canvas.drawRoundRect(outsideRect, cornerRadius, cornerRadius, borderPaint);
        RectF insideRect = new RectF(outsideRect.left + 2,
                outsideRect.top + 2, outsideRect.right - 2,
                outsideRect.bottom - 2);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(insideRect, cornerRadius - 2,
                cornerRadius - 2, borderPaint);
        
        // 设置一个颜色
        borderPaint.setColor(unfocusedBorderColor);
        borderPaint.setStrokeWidth(1);
        
        // 绘制分割线
        for (int i = 1; i < digitCount; i++) {
            // Integer division: at width 600 and digitCount 6 the lines fall at x = 100, 200, 300,
            // 400 and 500, so five dividers make six cells.
            float left = (width * i) / digitCount;	// 左X坐标
            float right = (width * i) / digitCount;	// 右X坐标
            float top = 0;							// 上Y坐标
            float bottom = height;					// 下Y坐标
            canvas.drawLine(left, top, right, bottom, borderPaint);
        }
        
        float radius = dotRadius;	// 圆点的半径

        float centerY = height / 2;	// 一半的高度
        // Half a cell: at width 600 this is 50, so dot i is centered at 100 * i + 50, the middle
        // of cell i.
        float startLeft = width / digitCount / 2;

        for (int i = 0; i < passwordLength; i++) {
            float centerX = (width * i) / digitCount + startLeft;
            canvas.drawCircle(centerX, centerY, radius, dotPaint);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus overrides any XML or setter border color with one of the two static colors.
        borderColor = focused ? focusedBorderColor : unfocusedBorderColor;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String input = text.toString();
        // Stored for onDraw; invalidate redraws the dots.
        passwordLength = input.length();
        invalidate();

        if (listener != null) {
            listener.onLengthChanged(input.length());
        }

        // Fires on every change while the length is at or above digitCount, not only once; with 6
        // digits, typing the sixth character fires it.
        if (listener != null && input.length() >= digitCount) {
            listener.onPasswordComplete(input);
        }
    }

    public void setBorderColor(int color) {
        // The paint color is also set, but onDraw and the next focus change both reapply
        // borderColor.
        this.borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }
    
    public interface PasswordInputListener {
        void onLengthChanged(int length);

        void onPasswordComplete(String input);
    }
    
    public void setPasswordInputListener(PasswordInputListener listener) {
        this.listener = listener;
    }
}
