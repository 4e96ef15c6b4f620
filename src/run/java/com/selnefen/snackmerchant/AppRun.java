/*
 * Launches the app end to end in Robolectric: run() starts a StandInServer as the JVM's proxy,
 * builds the launcher activity, then hands off to settle(), which idles the main looper and builds
 * each activity the app starts until the starts stop. After an optional tap on the latest dialog's
 * agree button and a second settle, texts() gathers the visible labels and writePng() draws the
 * screen, dimmed and with the dialog centred over it when one shows. The server is stopped in
 * finally whatever fails.
 */
package com.selnefen.snackmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnefen.snackmerchant.activity.AppLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app as its users do: the stand-in back end on this machine (reached through the JVM's
 * proxy setting), then the launcher activity with the real MyApplication in Robolectric. Activities
 * the app starts are opened in turn; at the end it prints the screen that shows and writes a PNG.
 * -Dapp.agree=true taps 同意 on the privacy dialog; -Dapp.screenshot=FILE sets the PNG's path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        // The port comes from the standin.port system property, and is 0 when that property is
        // unset.
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 0)).start().useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(AppLaunchActivity.class, launch).setup().get();
            // settle() returns the last activity it built, which may not be AppLaunchActivity.
            screen = settle(screen);
            // This is the last dialog shown anywhere in the process, or null when none was shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (Boolean.getBoolean("app.agree") && dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.btn_agree).performClick();
                // Agreeing can start more activities or show a new dialog, so both are read
                // afresh.
                screen = settle(screen);
                dialog = ShadowDialog.getLatestDialog();
            }
            boolean dialogShows = dialog != null && dialog.isShowing();
            System.out.println("Screen: " + screen.getClass().getSimpleName()
                    + (screen.isFinishing() ? " (finished)" : ""));
            System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
            if (dialogShows) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            File png = new File(System.getProperty("app.screenshot", "target/app-screen.png"));
            writePng(screen.getWindow().getDecorView(), dialogShows ? dialog.getWindow().getDecorView() : null, png);
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper while the back end answers, opening each activity the app starts. */
    private static Activity settle(Activity screen) throws InterruptedException {
        // A new start resets i to 0, so the loop ends only after 29 more quiet passes of 100 ms,
        // about three seconds without a start.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The intent queue belongs to the application, so starts from any activity count, and
            // each call removes the intent it returns.
            Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
                i = 0;
            }
            Thread.sleep(100);
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must be explicit, and a class that cannot be loaded is rethrown
            // unchecked.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The walk is depth first in child order, and each shown, non-empty TextView gives one entry
     * without line breaks; a 55-character text keeps its first 40 characters plus an ellipsis.
     */
    private static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            list.add(text.length() > 40 ? text.substring(0, 40) + "…" : text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    private static void writePng(View screen, View dialog, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Alpha 0x80 is 128 of 255, so half-opaque black dims the screen behind the dialog.
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
            canvas.save();
            // This centres the dialog: a 720 by 1520 screen and a 600 by 400 dialog give a shift
            // of 60 and 560.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
