/*
 * A custom dropdown: this horizontal layout shows the current choice's text and an arrow, and a
 * tap toggles a PopupWindow that lists the choices directly under the view. Choices come from
 * setChoices, and taps do nothing until it has been given a non-empty list. Picking an enabled row
 * updates the text, passes the row position to the listener and closes the popup. The popup's
 * dismiss callback resets the shared expanded flag and the arrow, so tapping the view and closing
 * the popup stay in step.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.adapter.SimpleHolderAdapter;
import com.sysaren.linkme.app.wallet.adapter.ViewHolder;
import com.sysaren.linkme.immutable.log.Lg;

import java.util.List;

public class PullSpinner extends LinearLayout {

    private TextView selectedText;
    private ImageView arrowImage;
    private PopupWindow popupWindow;
    private List<SpinnerItem> choices;
    private SimpleHolderAdapter<SpinnerItem> adapter;
    private OnItemSelectedListener selectedListener;
    /**
     * True only between showAsDropDown and the next dismiss. Both the tap-to-close branch and the
     * popup's dismiss listener clear it, and the arrow image follows it.
     */
    private boolean expanded = false;

    public PullSpinner(Context context) {
        this(context, null);
    }

    public PullSpinner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With this as the root, the layout's children are attached straight into this
        // LinearLayout, so the returned view is this itself.
        View view = inflater.inflate(R.layout.view_pull_spinner, this);
        selectedText = view.findViewById(R.id.tv_spinner_sel);
        arrowImage = view.findViewById(R.id.iv_spinner_arrow);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setChoices has stored a list there is nothing to show, so no popup is
                // built and expanded stays false.
                if (choices == null) {
                    Lg.i("PullSpinner lists == null");
                    return;
                }
                if (expanded) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    expanded = false;
                }
                else {
                    // The popup, its list and adapter are built only on the first open and reused
                    // afterwards; setChoices refills the adapter.
                    if (popupWindow == null) {
                        View pullList = inflater.inflate(R.layout.view_pull_spinner_list, null);
                        ListView listView = pullList.findViewById(R.id.lv_pull_list);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // For a null or disabled item the click is dropped: the popup
                                // stays open and no listener is called. A position past the end of
                                // the list leaves the text unchanged but still reaches the
                                // listener.
                                if (choices != null && choices.size() > position) {
                                    SpinnerItem item = choices.get(position);
                                    if (item == null || !item.enabled) return;
                                    selectedText.setText(item.getText());
                                }
                                if (selectedListener != null) {
                                    selectedListener.onItemSelected(position);
                                }
                                // Dismissing runs the OnDismissListener below, which clears
                                // expanded and turns the arrow back down.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        adapter = new SimpleHolderAdapter<SpinnerItem>(context, R.layout.item_pull_spinner_list) {
                            @Override
                            protected void bindData(ViewHolder holder, SpinnerItem item) {
                                if (item == null) {
                                    Lg.i("PullSpinner item == null");
                                    return;
                                }
                                TextView textSpinnerName = holder.findView(R.id.tv_item_spinner_name);
                                // The item's color field is a color resource id, such as an
                                // R.color entry, not an ARGB value, and getColor resolves it.
                                textSpinnerName.setTextColor(PullSpinner.this.getResources().getColor(item.getTextColor()));
                                textSpinnerName.setText(item.getText());
                            }
                        };
                        // The first fill reads the choices present at first open. Later lists
                        // arrive through setChoices, which refills this same adapter.
                        adapter.addItems(choices);
                        listView.setAdapter(adapter);
                        // The width is taken once, at the first open, so later size changes of the
                        // spinner do not resize the popup.
                        popupWindow = new PopupWindow(pullList, PullSpinner.this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setTouchable(true);
                        popupWindow.setOutsideTouchable(false);
                        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
                        popupWindow.setAnimationStyle(0);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                expanded = false;
                                updateArrow(expanded);
                            }
                        });
                    }
                    // Zero offsets place the popup's top-left corner at the spinner's bottom-left
                    // corner.
                    popupWindow.showAsDropDown(PullSpinner.this, 0, 0);
                    expanded = true;
                }
                // Runs after both branches, so the arrow matches the new value of expanded.
                updateArrow(expanded);
            }
        });
    }

    private void updateArrow(boolean expanded) {
        arrowImage.setImageResource(expanded ? R.drawable.pull_spinner_arrow_up : R.drawable.pull_spinner_arrow_down);
    }

    public void setChoices(List<SpinnerItem> choices) {
        // A null or empty list is ignored, keeping the previous choices and text. Otherwise the
        // first item's text is shown even if that item is disabled, and the listener is not
        // called.
        if (choices == null || choices.size() <= 0) return;
        selectedText.setText(choices.get(0).getText());
        this.choices = choices;
        // The adapter only exists after the first open. Until then, the stored list is read when
        // the popup is built.
        if (adapter != null) {
            adapter.clearItems();
            adapter.addItems(choices);
        }
    }

    public void setSelectedListener(OnItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * The fields are set only by the constructor. The no-argument form leaves enabled false, so
     * such an item can never be picked.
     */
    public static class SpinnerItem {
        // 选项文字
        private String text;
        // 文字颜色
        private int color;
        // 选项是否可用
        private boolean enabled;

        public SpinnerItem() {}

        public SpinnerItem(String text, int color, boolean enabled) {
            this.text = text;
            this.color = color;
            this.enabled = enabled;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return color;
        }

        @Override
        public String toString() {
            // The enabled flag is not included in this text.
            return "SpinnerItem{" +
                    "itemTxt='" + text + '\'' +
                    ", txtColor=" + color +
                    '}';
        }
    }

    /**
     * The position is the index into the list last passed to setChoices.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
