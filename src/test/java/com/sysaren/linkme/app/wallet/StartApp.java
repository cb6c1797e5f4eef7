/*
 * Starts the app's launcher screen under Robolectric with the rule's server running and prints the
 * visible texts of the screen. The launcher activity is found through the package manager from the
 * MAIN and LAUNCHER Intent and built by reflection, then the test waits until the deduction text
 * is filled from the server before printing.
 */
package com.sysaren.linkme.app.wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.testing.WalletServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: the launcher screen that the manifest names, under Robolectric, against the
 * wallet-server stand-in, waits for the encouragement fund it offers, and prints the texts it
 * shows. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Runs the server for this run and offers await for the deduction text.
     */
    @Rule public WalletServerRule server = new WalletServerRule();

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Loads the class the manifest names; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
        TextView deduction = screen.findViewById(R.id.tv_deduction_num);
        // Waits for any deduction text, since the printout would otherwise show the screen before
        // the server has answered.
        server.await(() -> deduction.length() > 0);
        System.out.println("== " + launcher.getSimpleName() + " (wallet server " + server.server().url() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Skips a view that is not visible, together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
