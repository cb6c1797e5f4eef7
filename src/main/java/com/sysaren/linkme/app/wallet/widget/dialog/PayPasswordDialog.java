/*
 * Shows a full-screen, top-anchored dialog for entering a payment password, with an amount, a pay
 * type and a custom keyboard. The constructor inflates the layout, binds the keyboard to the
 * password field and sizes the window, and only then registers listeners, since they need the
 * found views. Callers then set the amount, the pay type and a password listener. Touching the
 * field shows the keyboard, and closing hides it before dismissing.
 */
package com.sysaren.linkme.app.wallet.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.WalletTextUtils;
import com.sysaren.linkme.app.wallet.widget.KeyboardLayout;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;

public class PayPasswordDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

    private View rootView;
    private View pwdDialogLayout;
    private Context context;
    private TextView moneyText;

    private KeyboardLayout keyboardLayout;

    private PasswordInputView passwordInput;
    private ProgressBar loadingBar;
    private ImageButton closeButton;
    private TextView titleText;
    private TextView payTypeText;

    public PayPasswordDialog(Context context) {
        super(context, R.style.pay_dialog);
        this.context = context;

        initViews();
        bindListeners();
    }

    private void initViews(){
        // The title feature must be requested before setContentView below, or the window rejects
        // the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // Back can still cancel the dialog, but touches outside its window do not.
        setCanceledOnTouchOutside(false);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_password_view, null);

        setContentView(rootView);

        payTypeText = findViewById(R.id.tv_pay_type);
        closeButton = findViewById(R.id.ib_close);
        titleText = findViewById(R.id.title_text);
        moneyText = findViewById(R.id.money_text);
        pwdDialogLayout = findViewById(R.id.rl_pwd_dialog);
        loadingBar = findViewById(R.id.progress_loading);
        passwordInput = findViewById(R.id.edt_pwd_input);
        keyboardLayout = findViewById(R.id.key_layout);
        // The keyboard has to know its target field before showKeyboard is called from onTouch.
        keyboardLayout.setInputView(passwordInput);

        setWindowSize();
    }


    /**
     * Makes the window as wide and tall as the default display in pixels, so the root view covers
     * the whole screen.
     */
    private void setWindowSize() {
        Window window = getWindow();

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams wl = window.getAttributes();
        // 顶部居中显示，宽高铺满屏幕
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        wl.width = dm.widthPixels;
        wl.height = dm.heightPixels;
        window.setAttributes(wl);
    }

    private void bindListeners(){
        rootView.setOnClickListener(this);
        // Giving the panel its own listener makes it consume clicks, so taps inside the panel
        // never reach the root view and never dismiss.
        pwdDialogLayout.setOnClickListener(this);
        passwordInput.setOnTouchListener(this);
        closeButton.setOnClickListener(this);
    }

    public void clearPassword(){
        passwordInput.setText("");
    }

    public void setPasswordListener(PasswordInputView.PasswordInputListener listener){
        passwordInput.setPasswordInputListener(listener);
    }

    public void setMoneyText(String money){
        moneyText.setText(WalletTextUtils.formatAmount(money));
    }

    public void setPayType(String payType){
        payTypeText.setText(payType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the close button and a view with the root's id dismiss, and other ids, such as the
        // panel's, are ignored.
        if (R.id.ib_close == id || R.id.dialog_root_view == id){
            keyboardLayout.onKeyboardHidden();
            dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        keyboardLayout.showKeyboard();
        // Returning false leaves the touch to the password field's own handling.
        return false;
    }
}
