package com.example.jlbtconnect.headset;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's start command, not a test: {@code mvn -B test -Dtest=StartApp [-Dclicks="text,text"]
 * [-Dotafile=path]}. With -Dotafile it first copies that file into the app's upgrade folder.
 * It plays the host and the user only. With the headset stand-in in range, the phone's Bluetooth on
 * and the Bluetooth permissions granted, it starts the app's launcher activity from the manifest,
 * lets 13 s pass (one scan), prints the texts on screen and writes target/screen.png. Then, for each
 * text in -Dclicks, it taps the shown view holding that text (in the dialog while one is shown;
 * "<back>" presses the system back button), lets 3 s pass, prints the texts again (and the latest
 * new toast) and writes target/screen-N.png of the activity on top: one the app starts comes on
 * top, one that finishes hands its result to the one under it, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static int toasts;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HeadsetStandIn headset = new RcspHeadset("JL Headset", "11:22:33:44:55:66");
        System.out.println("Headset stand-in in range: " + headset.getName() + " " + headset.getAddress());
        // -Dotafile=<path>: a firmware file the user has put in the app's upgrade folder.
        String otaFile = System.getProperty("otafile", "");
        if (!otaFile.isEmpty()) {
            File file = new File(otaFile);
            File folder = new File(app.getExternalFilesDir("/") + "/otafile/");
            folder.mkdirs();
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("In the upgrade folder: " + file.getName() + ", " + file.length() + " bytes");
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The shown activity on top; each with the intent that started it.
        Deque<Activity> screens = new ArrayDeque<>();
        Map<Activity, Intent> startedBy = new HashMap<>();
        screens.push(activity);
        pass(13000);
        show(activity, "screen");

        String clicks = System.getProperty("clicks", "");
        int step = 0;
        for (String text : clicks.split(",")) {
            if (text.trim().isEmpty()) continue;
            step++;
            activity = screens.peek();
            if (BACK.equals(text.trim())) {
                System.out.println("\n> system back");
                activity.onBackPressed();
            } else {
                View view = find(shownWindow(activity), text.trim());
                System.out.println("\n> tap \"" + text.trim() + "\"" + (view == null ? ": not on screen" : ""));
                // A tap lands on the innermost clickable view under the finger.
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view != null) view.performClick();
            }
            pass(3000);
            // As the phone does: the activity the shown one started comes on top; one that
            // finished goes and its result goes to the one under it.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, started.intent).setup().get());
                startedBy.put(screens.peek(), started.intent);
                pass(1000);
            } else if (activity.isFinishing() && screens.size() > 1) {
                screens.pop();
                shadowOf(screens.peek()).receiveResult(startedBy.get(activity), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                pass(1000);
            }
            show(screens.peek(), "screen-" + step);
        }
    }

    /**
     * The click text that presses the system back button.
     */
    private static final String BACK = "<back>";

    /**
     * The window a tap reaches: a dialog's while one is shown, else the activity's.
     */
    private static View shownWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Lets time pass on the phone; the short sleeps give the app's worker threads their turn.
     */
    private static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        System.out.println("\n--- " + name + " ---");
        printTexts(decor);
        if (shownWindow(activity) != decor) {
            System.out.println("[dialog]");
            printTexts(shownWindow(activity));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + file.getPath() + ")");
    }

    private static void printTexts(View view) {
        if (!onScreen(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Shown and at least partly inside the screen: the pager keeps the pages beside the current
     * one laid out off screen.
     */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View find(View view, String text) {
        if (!onScreen(view)) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
