/*
 * Numeric on-screen keyboard, built from the keyboard_number XML layout, that acts as its own
 * action listener and edits a target view directly. onKey deletes the target's last character for
 * the delete key, appends the key code as a character for ordinary keys, and then forwards every
 * code to the KeyPressListener, which KeyboardLayout uses to hide itself. After the standard
 * drawing, onDraw repaints the done key with its own background and a white label. Keys edit
 * nothing until setInputView supplies a target.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.sysaren.linkme.app.wallet.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class NumberKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    private final List<Character> digits = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');
    private Keyboard keyboard;
    private boolean accepting = true;
    private View inputView;
    private KeyboardListener keyboardListener;
    private Context context;
    private KeyPressListener keyPressListener;
    private int maxHeight;

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyboard(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKeyboard(context);
    }

    /**
     * Stretches drawableId over the key's rectangle and applies the key's pressed or normal state,
     * except when the key's first code is 0.
     */
    private void drawKeyBackground(int drawableId, Canvas canvas, Keyboard.Key key) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        int[] drawableState = key.getCurrentDrawableState();
        if (key.codes[0] != 0) {
            drawable.setState(drawableState);
        }
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y
                + key.height);
        drawable.draw(canvas);
    }

    private void initKeyboard(Context context) {
        this.context = context;
        keyboard = new Keyboard(context, R.xml.keyboard_number);
        setKeyboard(keyboard);
        setEnabled(true);
        // Key previews are off, so pressing a key shows no pop-up.
        setPreviewEnabled(false);
        setOnKeyboardActionListener(this);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        //调整数字块高度
        // One third of the screen height: 1920 px gives 633.
        maxHeight = (int) (dm.heightPixels * 0.33);
    }

    /**
     * Draws the key's label or icon.
     *
     * @param canvas
     * @param key
     */
    private void drawKeyLabel(Canvas canvas, Keyboard.Key key) {
        // The label size is read from KeyboardView's private mLabelTextSize by reflection; if the
        // field is missing or inaccessible the size stays 0. Labels longer than one character on
        // single-code keys are bold; all others use the default face.
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Field field;
        int keyTextSize = 0;
        paint.setColor(Color.WHITE);
        if (key.label != null) {
            if (key.label.toString().length() > 1 && key.codes.length < 2) {
                try {
                    field = KeyboardView.class.getDeclaredField("mLabelTextSize");
                    field.setAccessible(true);
                    keyTextSize = (Integer) field.get(NumberKeyboardView.this);

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                paint.setTextSize(keyTextSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                try {
                    field = KeyboardView.class.getDeclaredField("mLabelTextSize");
                    field.setAccessible(true);
                    keyTextSize = (Integer) field.get(NumberKeyboardView.this);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                paint.setTextSize(keyTextSize);
                paint.setTypeface(Typeface.DEFAULT);
            }

            paint.getTextBounds(key.label.toString(), 0, key.label.toString()
                    .length(), bounds);
            // CENTER alignment centres the text horizontally; the baseline sits half the text
            // height below the key's middle, which centres the glyphs vertically.
            canvas.drawText(key.label.toString(), key.x + key.width / 2,
                    (key.y + key.height / 2) + bounds.height() / 2, paint);

        } else if (key.icon != null) {
            // The icon keeps its intrinsic size and is centred in the key.
            key.icon.setBounds(key.x + (key.width - key.icon.getIntrinsicWidth()) / 2, key.y + (key.height - key.icon.getIntrinsicHeight()) / 2,
                    key.x + (key.width - key.icon.getIntrinsicWidth()) / 2 + key.icon.getIntrinsicWidth(),
                    key.y + (key.height - key.icon.getIntrinsicHeight()) / 2 + key.icon.getIntrinsicHeight());
            key.icon.draw(canvas);
        }
    }

    /**
     * Removes the last character wherever the cursor is; v must be an EditText because it is cast
     * without a check, and an empty field is left as it is.
     */
    public void deleteLastChar(View v) {
        if (v != null) {
            EditText editText = (EditText) v;
            int lastIndex = editText.length() - 1;
            if (lastIndex >= 0)
                editText.getText().delete(lastIndex, lastIndex + 1);
        }
    }

    /**
     * Appends at the end of the text rather than at the cursor; views that are not EditText are
     * ignored.
     */
    public void appendChar(View v, String c) {
        if (v != null && v instanceof EditText) {
            ((EditText) v).append(c);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Re-read each frame so that the loop follows whatever keyboard is currently set.
        keyboard = this.getKeyboard();

        List<Keyboard.Key> keys = null;


        if (keyboard != null) {
            keys = keyboard.getKeys();
        }
        if (keys != null) {
            for (Keyboard.Key key : keys) {
                // Only keys whose first code is the done code get the custom background and label,
                // drawn over what super.onDraw painted.
                if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                    drawKeyBackground(R.drawable.bg_keyboardview_finish, canvas,	key);
                    drawKeyLabel(canvas, key);
                }
            }
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Key codes are character values, so a key with code 48 appends "0". Done, cancel, -10 and
        // -110 edit nothing, but they are still forwarded below.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            deleteLastChar(inputView);
        } else if (primaryCode != Keyboard.KEYCODE_DONE && primaryCode != Keyboard.KEYCODE_CANCEL
                && primaryCode != -10 && primaryCode != -110) { // 非功能键
            appendChar(inputView, Character.toString((char) primaryCode));
        }
        // The listener is called after the edit, for every key, including delete.
        if (keyPressListener != null) {
            keyPressListener.onKeyPress(primaryCode, keyCodes);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public interface KeyboardListener {
    }

    /**
     * Target for key edits; while it is null, onKey only forwards codes.
     */
    public void setInputView(View view) {
        this.inputView = view;
    }

    public void setKeyPressListener(KeyPressListener keyPressListener) {
        this.keyPressListener = keyPressListener;
    }

    public interface KeyPressListener {
        public void onKeyPress(int primaryCode, int[] keyCode);
    }
}
