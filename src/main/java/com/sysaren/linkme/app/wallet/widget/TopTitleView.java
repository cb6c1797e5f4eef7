/*
 * Title bar built from an inflated layout with a left image button, a centered title, a right text
 * button and a right icon button. The attribute constructor copies visibility flags, icons, texts
 * and title gravity from the topView styleable, and initViews applies them. Clicks go through
 * fixed wrappers that forward to listener fields, so listeners can be set or replaced after
 * construction. Setters change icons, visibility and the title, with a built-in default title when
 * none is given.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;

public class TopTitleView extends LinearLayout {

    private ImageButton leftButton;
    private TextView rightButton;
    private ImageButton rightIconButton;
    private TextView titleView;

    private Drawable leftIcon;
    private Drawable rightIcon;
    private Drawable extraIcon;
    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;
    private OnClickListener rightIconClickListener;

    private String rightButtonText;
    private Context context;
    private ViewGroup contentView;
    private LayoutInflater layoutInflater;
    private String titleGravity;
    private boolean showLeft, showTitle, showRightButton, showRightIcon;
    private String title;

    public TopTitleView(Context context) {
        super(context);
        // Only the attribute constructor builds the child views; with this one the view fields
        // stay null.
        this.context = context;
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // topView is read by index: 0 show right icon, 1 right icon, 2 show left, 3 show title, 4
        // show right button, 5 title, 6 left icon, 7 extra icon, 8 right button text, 9 title
        // gravity; absent flags are false and others null.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.topView);
        showLeft = array.getBoolean(2, false);
        showTitle = array.getBoolean(3, false);
        showRightButton = array.getBoolean(4, false);
        showRightIcon = array.getBoolean(0, false);
        leftIcon = array.getDrawable(6);
        extraIcon = array.getDrawable(7);
        rightIcon = array.getDrawable(1);
        rightButtonText = array.getString(8);
        title = array.getString(5);
        titleGravity = array.getString(9);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        // All values were copied into fields before initViews, so recycling the array afterwards
        // is fine.
        this.addView(contentView);
        array.recycle();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // Inflated with this as parent but not attached, so it gets layout params from this
        // LinearLayout and is added explicitly in the constructor.
        contentView = (ViewGroup) layoutInflater.inflate(R.layout.include_common_top_view, this, false);
        leftButton = contentView.findViewById(R.id.common_topview_btn_left);
        rightIconButton = contentView.findViewById(R.id.common_topview_img_right_icon);
        rightButton = contentView.findViewById(R.id.common_topview_btn_right);
        titleView = contentView.findViewById(R.id.common_topview_text_title);
        // Null drawables and text leave whatever the layout defines.
        if (leftIcon != null) {
            leftButton.setImageDrawable(leftIcon);
        }
        if (rightButtonText != null) {
            rightButton.setText(this.rightButtonText);
        }
        if (rightIcon != null) {
            rightIconButton.setImageDrawable(rightIcon);
        }

        // Buttons become INVISIBLE, keeping their space so the title does not shift, while a
        // hidden title is GONE.
        leftButton.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
        rightButton.setVisibility(showRightButton ? View.VISIBLE : View.INVISIBLE);
        rightIconButton.setVisibility(showRightIcon ? View.VISIBLE : View.INVISIBLE);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        if ("left".equals(titleGravity)) {
            titleView.setGravity(Gravity.LEFT);
        } else if ("right".equals(titleGravity)) {
            titleView.setGravity(Gravity.RIGHT);
        } else {
            // A null or any other gravity string centers the title.
            titleView.setGravity(Gravity.CENTER);
        }
        // A missing title attribute passes null, which shows the default title.
        setTitle(title);

        // The wrapper reads leftClickListener at click time, so a listener set later applies and
        // null makes the click do nothing.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
        });
        
        rightIconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightIconClickListener != null) {
                    rightIconClickListener.onClick(v);
                }
            }
        });
    }

    public void setLeftIcon(Drawable drawable) {
        leftButton.setImageDrawable(drawable);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
    }
    
    public void setOnRightIconClickListener(View.OnClickListener listener) {
        this.rightIconClickListener = listener;
    }

    public void setRightBtnIsShow(boolean isShow) {
        rightButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setRightIcon(Drawable drawable) {
    	rightIconButton.setImageDrawable(drawable);
    }
    
    public void setRightIconIsShow(boolean isShow) {
    	rightIconButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(int titleRes) {
        String titleStr = this.getResources().getString(titleRes);
        // Applies the same null fallback to the default title as setTitle(String).
        titleView.setText(titleStr == null ? "理财钱包" : titleStr);
    }
    
    public void setTitle(String txt) {
        titleView.setText(txt == null ? "理财钱包" : txt);
    }
}
