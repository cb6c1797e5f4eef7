/*
 * Single-line text field with a clear icon on the right and three optional input modes set in XML:
 * digits split into space-separated groups, decimal amounts limited to two fraction digits, and
 * digits re-spaced to follow a hint pattern. One TextWatcher drives them: onTextChanged runs the
 * grouped or decimal rewrite and toggles the icon, while beforeTextChanged records the kind of
 * edit that afterTextChanged uses to rebuild the pattern text. Every rewrite calls setText, which
 * re-enters the watcher, so the ignoreChange and formatting flags cut that nested pass short.
 * measureHint caches widths that onDraw uses to mark hint positions not yet typed.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class ClearEditText extends EditText {
    private static final String logTag = ClearEditText.class.getSimpleName();
    private Drawable clearIcon;
    /**
     * focused mirrors the view's focus so that text changes toggle the clear icon only while
     * focused; the mode flags default to off.
     */
    private boolean focused, grouped = false, decimalMode = false, formatEnabled = false;
    private int groupSize = 4;
    private FocusListener focusListener;
    /**
     * Set before formatGroups calls setText; the nested onTextChanged from that call sees it,
     * clears it and returns, so each user edit is grouped once.
     */
    private boolean ignoreChange = false;
    private String numberText;
    /**
     * numberText is the working text of the grouped or decimal rewrite; formattedText is the
     * grouped result that moveSelection measures against.
     */
    private String formattedText = "";
    private Paint underlinePaint = new Paint();
    private Rect underlineRect = new Rect();
    /**
     * Set by measureHint to the widths of the current text, one digit and one space; onDraw uses
     * them to place the hint marks.
     */
    private float textWidth, digitWidth, spaceWidth;
    private String hintText;
    private boolean formatting = false;
    public interface FocusListener {
        void onFocusChange(boolean hasFocus);
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    //移动光标
    private void moveSelection(int action, int cursorPos, int count) {
        // Restores the cursor after formatGroups has replaced the text. Any exception from
        // setSelection, such as an index past the new length, is logged and dropped.
        try {
            // action receives the "before" count from onTextChanged: 0 for a pure insertion, 1 for
            // a one-character delete. cursorPos is the cursor position read before setText.
            if (cursorPos + 1 < formattedText.length())
                if (action == 0) {
                    // Example with groupSize 4: with "1234 5678" and the cursor before the space,
                    // typing 9 gives cursor 5 and text "1234 9567 8"; 5 % 5 == 0, so the cursor
                    // moves to 6, just after the 9.
                    if (cursorPos % (groupSize + 1) == 0)
                        setSelection(cursorPos + 1);
                    else {
                        // An insertion of eight or more characters, such as a paste, sends the
                        // cursor to the end; smaller insertions keep the old index.
                        if (count >= 8)
                            setSelection(formattedText.length());
                        else setSelection(cursorPos);
                    }
                } else {
                    if (action == 1)
                        setSelection(cursorPos);
                }
            else
                setSelection(formattedText.length());
        } catch (Exception e) {
            Lg.e(logTag, e);
        }
    }

    /**
     * Attribute indices are positions in the ClearEditText styleable array (0 grouped, 1 group
     * size, 2 decimal mode, 3 pattern formatting, 4 hint pattern), so reordering that array
     * changes what each read returns.
     */
    private void initAttributes(AttributeSet attrs) {
        underlinePaint.setColor(Color.TRANSPARENT);
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        grouped = a.getBoolean(0, grouped);

        decimalMode = a.getBoolean(2, decimalMode);

        formatEnabled = a.getBoolean(3, formatEnabled);
        //默认文字
        hintText = a.getString(4);
        if (grouped)
            setInputType(InputType.TYPE_CLASS_NUMBER);

        groupSize = a.getInt(1, groupSize);
        a.recycle();

        // The clear icon is the right compound drawable from XML, or ic_delete when none is set;
        // it is kept in a field because setClearIconVisible removes it from the view while it is
        // hidden.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_delete);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to its
        // intrinsic size before first use.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setupTextWatcher();
    }

    private void updateText(CharSequence s, int before) {
        numberText = s.toString();
        checkDecimal();
    }


    /**
     * Grouped-mode rewrite: strips spaces, caps the digits at 19, inserts a space after every
     * groupSize digits, writes the result back and then repositions the cursor.
     */
    private void formatGroups(CharSequence s, int before, int count) {
        if (grouped) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            numberText = s.toString();
            formattedText = numberText;
            numberText = numberText.replace(" ", "");
            if (numberText != null) {
                // The 19-digit cap applies only to edits that inserted fewer than two characters,
                // so a longer paste keeps all its digits.
                if (numberText.length() > 19 && count < 2)
                    numberText = numberText.substring(0, 19);//限制输入长度
                formattedText = "";
                int c = 0;
                // Example with groupSize 4 and digits "123456789": the loop emits "1234 " and
                // "5678 ", stops at c = 8, and the tail adds "9". Exactly eight digits give "1234
                // 5678" with no trailing space, because the condition is strict.
                while (groupSize + c < numberText.length()) {
                    formattedText += numberText.substring(c, groupSize + c) + " ";
                    c = c + groupSize;
                }
                formattedText += numberText.substring(c, numberText.length());
            }
            int cursorPos = getSelectionStart();
            setText(formattedText);
            //设置选择项的位置并且在文本末尾调用
            moveSelection(before, cursorPos, count);
        }
    }

    /**
     * Adds a {@linkplain android.text.TextWatcher} to this EditText that keeps track of text changes.
     */
    private void setupTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            private int lastAction = -1;
            private int removeIndex;

            @Override
            public void afterTextChanged(Editable s) {
                if (formatEnabled) {
                    reformatDigits();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (formatEnabled) {
                    recordEdit(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (grouped) {
                    if (ignoreChange) {
                        ignoreChange = false;
                        return;
                    }
                    ignoreChange = true;
                    Lg.d("onTextChanged s=" + s + ", start=" + start + ", before=" + before + ", count=" + count);
                    formatGroups(s, before, count);
                } else if (decimalMode) {
                    updateText(s, before);
                }
                if (focused)
                    setClearIconVisible(s.length() > 0);
            }

            // Classifies the pending edit for reformatDigits: 1 is a one-character insert, 2 a
            // one-character delete, 3 the delete of a space that is not at index 0, and -1
            // anything else.
            private void recordEdit(CharSequence s, int start, int count, int after) {
                // Add case. Detect adding text anywhere.
                if (count == 0 && after == 1) {
                    lastAction = 1;
                } else if (count == 1 && after == 0) {
                    // Delete case. Deleting a space also marks the digit before it for removal.
                    if (s.charAt(start) == ' ' && start > 0) {
                        lastAction = 3;
                        removeIndex = start - 1;
                    } else {
                        lastAction = 2;
                    }
                } else {
                    // Paste / cut case.
                    lastAction = -1;
                }

            }

            private void reformatDigits() {
                if (!formatting) {
                    int selectionStart = getSelectionStart();
                    String text = ClearEditText.this.getText().toString();
                    // Deleting a space also deletes the digit before it. Example: with "1234 5678"
                    // and the cursor after the space, backspace removes the space at 4 and
                    // removeIndex is 3, so "12345678" becomes "1235678" and the cursor drops from
                    // 4 to 3.
                    if (lastAction == 3) { // Handle deletion
                        text = text.substring(0, removeIndex) +
                                text.substring(removeIndex + 1, text.length());
                        selectionStart--;
                    }

                    // Filter out all other non-numeric characters
                    StringBuilder filteredBuilder = new StringBuilder(text.length());
                    for (int i = 0; i < text.length(); i++) {
                        String s = text.substring(i, i + 1);
                        if ("0123456789".contains(s)) {
                            filteredBuilder.append(s);
                        }
                    }
                    formatting = true;

                    // Add spaces back.
                    String hint = getHintText();
                    // Spaces go wherever the hint has one; with no hint none are inserted. Example
                    // with hint "0000 0000" and 5 typed after "1234": the digits "12345" get a
                    // space at index 4, giving "1234 5". The cursor at 5 moves to 6 so that it
                    // stays after the typed digit.
                    if(hint != null){
                        for (int i = 0; i < filteredBuilder.length(); i ++) {
                            if (i < hint.length()) {
                                if (hint.charAt(i) == ' ') {
                                    filteredBuilder.insert(i, ' ');
                                    // if adding a space at the selection point, skip
                                    if (selectionStart == ++i && lastAction != 2 && lastAction != 3)
                                        selectionStart++;
                                }
                            } else {
                                // Past the end of the hint, one space is inserted and the loop
                                // stops, so any extra digits form a single trailing group: hint
                                // "0000 0000" with nine digits gives "1234 5678 9".
                                filteredBuilder.insert(i, ' ');
                                // if adding a space at the selection point, skip
                                if (selectionStart == ++i && lastAction != 2 && lastAction != 3)
                                    selectionStart++;
                                break;
                            }
                        }
                    }

                    ClearEditText.this.setText(filteredBuilder);
                    // The cursor is clamped to the new length, because dropping non-digits can
                    // leave the text shorter than the old index.
                    if (selectionStart >= 0)
                        ClearEditText.this.setSelection(
                                selectionStart > ClearEditText.this.length() ? ClearEditText.this.length() : selectionStart);
                    measureHint();
                    formatting = false;
                }
            }

        });
    }

    /**
     * Decimal-mode fixes, each written back with setText, which re-enters updateText until nothing
     * changes. Examples: "1.234" becomes "1.23", "." and ".5" gain a leading 0, and "007" loses
     * one zero per pass and ends as "7"; "0.5" is left alone.
     */
    private void checkDecimal() {


        if (numberText.contains(".") && (numberText.length() - (numberText.indexOf(".") + 1) > 2)) {

            numberText = numberText.substring(0, numberText.indexOf(".") + 3);

            ClearEditText.this.setText(numberText);

            ClearEditText.this.setSelection(numberText.length());

        }


        if (numberText.substring(0).equals(".")) {
            numberText = "0" + numberText;

            ClearEditText.this.setText(numberText);

            ClearEditText.this.setSelection(2);

        } else if (numberText.startsWith(".") && numberText.length() > 1) {

            numberText = "0" + numberText;

            ClearEditText.this.setText(numberText);

            ClearEditText.this.setSelection(2);

        }

        if (numberText.startsWith("0") && numberText.length() > 1 && !numberText.substring(1, 2).equals(".")) {

            ClearEditText.this.setText(numberText.subSequence(1, numberText.length()));

            ClearEditText.this.setSelection(1);

        }
    }

    public void measureHint() {
        textWidth = 0f;
        if (length() > 0) textWidth = getPaint().measureText(getText(), 0, length());
        spaceWidth = getPaint().measureText(" ");
        digitWidth = getPaint().measureText("1");
        invalidate();
    }

    public String getHintText() {
        return hintText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws one mark for each hint position the text has not reached yet, starting at the
        // measured text width. A space advances x by one space width; any other character gets a
        // 2dp-high bar at mid-height, one digit wide and inset 1dp on each side.
        if (hintText != null && length() < hintText.length()) {
            int h = getMeasuredHeight() / 2;

            float x = textWidth;

            for (int i = length(); i < hintText.length(); i++) {
                if (hintText.charAt(i) == ' ') {
                    x += spaceWidth;
                } else {
                    underlineRect.set((int) x + UiUtil.dp(1.0F), h, (int) (x + digitWidth) - UiUtil.dp(1.0F), h + UiUtil.dp(2.0F));
                    canvas.drawRect(underlineRect, underlinePaint);
                    x += digitWidth;
                }
            }
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.focused = focused;
        if (focused)
            setClearIconVisible(getText().length() > 0);
        else
            setClearIconVisible(false);
        if (focusListener != null)
            focusListener.onFocusChange(focused);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measureHint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Releasing over the clear icon empties the field; the event still goes to EditText so
        // normal cursor handling runs.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            // The icon's horizontal band lies between the total right padding, which includes the
            // drawable, and the plain right padding; vertically, the icon is taken as centred in
            // the view.
            boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight())) && (x < (getWidth() - getPaddingRight()));
            int iconHeight = getCompoundDrawables()[2].getBounds().height();
            int y = (int) event.getY();
            int iconTop = (getHeight() - iconHeight) / 2;
            boolean isInnerHeight = (y > iconTop && y < (iconTop + iconHeight));
            if (isInnerWidth && isInnerHeight)
                setText("");
        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        measureHint();
        // Setting the current text again runs the watcher, so in pattern mode the text is
        // re-spaced against the new hint.
        setText(getText());
    }
}
