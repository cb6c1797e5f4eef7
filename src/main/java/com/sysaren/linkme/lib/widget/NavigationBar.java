package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar that BasicActivity puts above every screen: a back icon on the left, the title in
 * the middle, an optional icon on the right (hidden until {@link #showRightIcon()}) and a thin
 * line along the bottom edge.
 */
public class NavigationBar extends RelativeLayout {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    private final ImageView leftIcon;
    private final TextView titleText;
    private final ImageView rightIcon;
    private final View endLine;
    private View.OnClickListener leftListener;

    /**
     * @param onLeftIcon  what a tap on the back icon does, until {@link #setOnClickListener} replaces it
     * @param onRightIcon what a tap on the right icon does
     */
    public NavigationBar(Context context, View.OnClickListener onLeftIcon, final View.OnClickListener onRightIcon) {
        super(context);
        this.leftListener = onLeftIcon;
        int barHeight = px(48);
        setBackgroundColor(Color.WHITE);

        leftIcon = new ImageView(context);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setImageDrawable(backArrow(DEFAULT_TEXT_COLOR));
        leftIcon.setContentDescription("返回");
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        LayoutParams leftParams = new LayoutParams(barHeight, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftIcon, leftParams);

        titleText = new TextView(context);
        titleText.setTextColor(DEFAULT_TEXT_COLOR);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        titleParams.leftMargin = barHeight;
        titleParams.rightMargin = barHeight;
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleText, titleParams);

        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setContentDescription("更多");
        rightIcon.setVisibility(GONE);
        rightIcon.setOnClickListener(onRightIcon);
        LayoutParams rightParams = new LayoutParams(barHeight, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightIcon, rightParams);

        endLine = new View(context);
        endLine.setBackgroundColor(0xFFE5E5E5);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, px(0.5f)));
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(endLine, lineParams);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int titleRes) {
        titleText.setText(titleRes);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /** Takes the bar off the screen; the content then starts at the top. */
    public void hidden() {
        setVisibility(GONE);
    }

    /**
     * Replaces what the back icon does (by default the activity's onLeftIconClick).
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setLeftIcon(Drawable drawable) {
        leftIcon.setImageDrawable(drawable);
    }

    public void showRightIcon() {
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIcon(Drawable drawable) {
        rightIcon.setImageDrawable(drawable);
    }

    /** @param color a colour such as "#333333" */
    public void setBackGroundColor(String color) {
        setBackgroundColor(Color.parseColor(color));
    }

    /** Removes the line along the bottom edge. */
    public void noEndLine() {
        endLine.setVisibility(GONE);
    }

    private int px(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** A "<" chevron drawn in code. */
    private Drawable backArrow(int color) {
        Path path = new Path();
        path.moveTo(14, 4);
        path.lineTo(6, 12);
        path.lineTo(14, 20);
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 20, 24));
        arrow.getPaint().setColor(color);
        arrow.getPaint().setStyle(Paint.Style.STROKE);
        arrow.getPaint().setStrokeWidth(2); // path units, scaled with the path
        arrow.getPaint().setAntiAlias(true);
        arrow.setIntrinsicWidth(px(20));
        arrow.setIntrinsicHeight(px(24));
        return arrow;
    }
}
