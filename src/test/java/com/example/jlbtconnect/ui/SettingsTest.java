/*
 * Drives the settings tab and the two screens it opens for a result, against an RcspHeadset. The
 * tests set and read its battery, key, LED, mic, in-ear, work-mode and paired-record fields.
 * MainActivityTest starts the app and lists the device; connect then taps the row, waits for the
 * headset's clock and opens the tab. Each child screen is run by Screen, which builds the activity
 * the app asked to start and hands its result back on leaving, since Robolectric does neither by
 * itself. Most changes are confirmed by a toast and waited for with awaitEquals.
 */
package com.example.jlbtconnect.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.data.settings.DeviceSettingsItem;
import com.example.jlbtconnect.headset.RcspHeadset;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.ui.fragments.settings.DeviceSettingsAdapter;
import com.example.jlbtconnect.util.Constant;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * The settings page, its detail screen and the "more" screen, used through MainActivity as the
 * launcher starts it, with the headset stand-in connected from the device page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Helper instance whose setUp, start, list and tearDown drive the app.
     */
    private final MainActivityTest main = new MainActivityTest();
    private RcspHeadset headset;

    @Before
    public void setUp() throws Exception {
        main.setUp();
        // Built in setUp, so a test can set its fields before connect starts the app.
        headset = new RcspHeadset("JL Headset", "11:22:33:44:55:66");
    }

    @After
    public void tearDown() {
        main.tearDown();
    }

    @Test
    public void batteryRowsShowTheHeadsetsLevelsAndFollowAChangeAtTheNextPoll() {
        connect();
        assertEquals(app.getString(R.string.device_connected), text(main.activity, R.id.adv_device_status_tv));
        // Names and levels joined by spaces: left 90, right 80, case 60.
        assertEquals("Left 90% Right 80% Case 60%", text(main.activity, R.id.left_device_name, R.id.left_battery_quantity_tv,
                R.id.right_device_name, R.id.right_battery_quantity_tv, R.id.charging_bin_device_name, R.id.charging_bin_battery_quantity_tv));
        // A full left earbud shows the 100 icon, and the case shows the charging icon.
        assertIcon(R.drawable.ic_battery_100, R.id.left_battery_quantity_img);
        assertIcon(R.drawable.ic_battery_charging, R.id.charging_bin_battery_quantity_img);

        // Left drops to 30 and right to 0; the page shows them only after its next poll, so the
        // check waits.
        headset.battery[0] = 30;
        headset.battery[1] = 0;
        awaitEquals("30%", () -> text(main.activity, R.id.left_battery_quantity_tv));
        // A level of 30% is shown with the 25 icon.
        assertIcon(R.drawable.ic_battery_25, R.id.left_battery_quantity_img);
        // A unit without a level drops out.
        assertEquals(View.INVISIBLE, main.activity.findViewById(R.id.right_device_name).getVisibility());
        assertEquals(View.GONE, main.activity.findViewById(R.id.right_battery_quantity_tv).getVisibility());

        // The link drops and comes back while the page is shown: it tells both and reads the levels anew.
        BluetoothConnect bt = BluetoothManager.getInstance().getBtConnect();
        bt.disconnect(headset.getDevice());
        awaitEquals(app.getString(R.string.bt_connect_disconnected), () -> text(main.activity, R.id.adv_device_status_tv));
        // Left is set to 70 before reconnecting, so the 70% seen afterwards must come from a new
        // read.
        headset.battery[0] = 70;
        bt.connect(headset.getDevice(), null);
        awaitEquals(app.getString(R.string.device_connected) + " 70%",
                () -> text(main.activity, R.id.adv_device_status_tv, R.id.left_battery_quantity_tv));
    }

    @Test
    public void aBroadcastNoticeWhileThePageIsShownIsClosedAgain() {
        connect();
        // The close sent 2 s after connecting has gone; then the headset turns its notices on.
        MainActivityTest.pass(2500);
        headset.advNotify = true;
        headset.pushAdvNotify(1);
        // Waits until the app has turned the notices off again.
        awaitEquals(false, () -> headset.advNotify);
    }

    @Test
    public void aKeyRowOpensTheDetailScreenWhereAPickChangesTheHeadsetAndThePageShowsItAfterBack() {
        connect();
        RecyclerView menu = main.activity.findViewById(R.id.adv_home_settings_menu);
        // The first key row: title, action and value as one string.
        assertEquals("Single tap Left earbud Previous", text(menu.getChildAt(0), R.id.item_settings_two_title_tv,
                R.id.item_settings_two_action_tv, R.id.item_settings_two_value_tv));
        menu.getChildAt(0).performClick();
        // The tap starts SettingsSubActivity for a result, and Screen builds it.
        Screen detail = new Screen(main.activity, SettingsSubActivity.class);
        assertEquals("Left earbud", text(detail.activity, R.id.top_bar_center_tv));
        // The functions outside a call, the device's ticked.
        assertEquals(Arrays.asList("None", "Previous ✓", "Next", "Play/Pause", "Answer call", "Volume +", "Volume -"), options(detail));

        pick(detail, "Next");
        // Next is stored as 4 in the third byte of the headset's first key entry.
        assertEquals(4, headset.keys.get(0)[2]);
        assertEquals(app.getString(R.string.settings_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("None", "Previous", "Next ✓", "Play/Pause", "Answer call", "Volume +", "Volume -"), options(detail));
        // The headset asks the app to read its settings again: the tick stays.
        headset.requestAdvOp(0);
        // Gives the new read a second before the options are checked again.
        MainActivityTest.pass(1000);
        assertEquals(Arrays.asList("None", "Previous", "Next ✓", "Play/Pause", "Answer call", "Volume +", "Volume -"), options(detail));

        // Leaves by the top bar; the page's row then shows the new function.
        detail.back(false);
        awaitEquals("Single tap Left earbud Next", () -> text(menu.getChildAt(0), R.id.item_settings_two_title_tv,
                R.id.item_settings_two_action_tv, R.id.item_settings_two_value_tv));
    }

    @Test
    public void moreScreenChangesLedMicInEarAndWorkModeOnTheHeadset() {
        connect();
        Screen more = openMore();
        // The more screen's rows in order; the two action rows have no value.
        assertEquals(Arrays.asList("Not paired: Red on", "Connected: Blue on", "Charging: Red/blue flash", "Mic channel: Dual mic",
                "Work mode: Normal", "In-ear detection: On", "Restore factory settings: ", "Clear paired records: "), rows(more));

        change(more, "Connected", "Off", false);
        change(more, "Mic channel", "Single mic", false);
        change(more, "In-ear detection", "Off", false);
        // System back brings no result: the screen reads the headset again.
        change(more, "Work mode", "Game", true);
        // The first LED entry is unchanged at 1 and the second is off at 0. After them come mic 1
        // for Single mic, in-ear 0 and work mode 2 for Game.
        assertEquals(Arrays.asList(1, 0, 1, 0, 2), Arrays.asList(headset.leds.get(0)[1], headset.leds.get(1)[1], headset.mic,
                headset.inEar, headset.workMode));
        // Waited for, not asserted at once, because the rows change only after that read.
        awaitEquals(Arrays.asList("Not paired: Red on", "Connected: Off", "Charging: Red/blue flash", "Mic channel: Single mic",
                "Work mode: Game", "In-ear detection: Off", "Restore factory settings: ", "Clear paired records: "), () -> rows(more));
    }

    @Test
    public void restoreAndClearRunOnTheHeadsetAfterConfirmAndShowTheResult() {
        // Mic 1 shows as Single mic, so the restore's change back to Dual mic can be seen.
        headset.mic = 1;
        connect();
        Screen more = openMore();
        assertTrue(rows(more).contains("Mic channel: Single mic"));

        confirm(more, "Restore factory settings", DialogInterface.BUTTON_POSITIVE);
        // Restore puts the mic back to 0.
        assertEquals(0, headset.mic);
        assertEquals(app.getString(R.string.settings_success), ShadowToast.getTextOfLatestToast());
        awaitEquals(true, () -> rows(more).contains("Mic channel: Dual mic"));

        // Cancel leaves both paired records in place; OK then clears them.
        confirm(more, "Clear paired records", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, headset.pairedRecords.size());
        confirm(more, "Clear paired records", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, headset.pairedRecords.size());
        assertEquals(app.getString(R.string.settings_success), ShadowToast.getTextOfLatestToast());

        // requestAdvOp(1) asks for a reboot, which the app shows as a toast.
        headset.requestAdvOp(1);
        awaitEquals(app.getString(R.string.device_need_reboot), ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void aChangeTheHeadsetRefusesInGameModeShowsTheGameModeMessage() {
        // Work mode 2 is Game, and in it the headset refuses the mic change.
        headset.workMode = 2;
        connect();
        Screen more = openMore();
        click(more, "Mic channel");
        Screen detail = new Screen(more.activity, SettingsSubActivity.class);
        pick(detail, "Single mic");
        // The failure toast is the game-mode message, and both the headset's mic and the tick stay
        // as they were.
        assertEquals(app.getString(R.string.settings_failed_by_game_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(0, headset.mic);
        assertEquals(Arrays.asList("Dual mic ✓", "Single mic"), options(detail));
    }

    /**
     * Starts the app, connects the headset by tapping its row on the device page and switches to
     * the settings tab.
     */
    private void connect() {
        main.start(true);
        MainActivityTest.pass(Constant.SCAN_TIMEOUT);
        main.list().getChildAt(0).performClick();
        // Waits for the clock the app sends while connecting, so the link is up before the tab
        // opens.
        awaitEquals(true, () -> headset.clock != 0);
        main.activity.findViewById(R.id.main_tab_settings).performClick();
        RecyclerView menu = main.activity.findViewById(R.id.adv_home_settings_menu);
        // Ready once the menu has rows and the left battery level is shown.
        awaitEquals(true, () -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0
                && main.activity.findViewById(R.id.left_battery_quantity_tv).getVisibility() == View.VISIBLE);
    }

    private Screen openMore() {
        RecyclerView menu = main.activity.findViewById(R.id.adv_home_settings_menu);
        // The last menu row opens the more screen.
        clickRow(menu, menu.getAdapter().getItemCount() - 1);
        Screen more = new Screen(main.activity, DeviceSettingsActivity.class);
        // Its rows are filled in after reading the headset, so the helper waits for them.
        awaitEquals(false, () -> rows(more).isEmpty());
        return more;
    }

    /**
     * Opens the row's detail screen, picks the option and goes back.
     */
    private void change(Screen more, String row, String option, boolean systemBack) {
        click(more, row);
        Screen detail = new Screen(more.activity, SettingsSubActivity.class);
        pick(detail, option);
        detail.back(systemBack);
    }

    /**
     * Taps the row and a button of its confirm dialog; OK waits for the result's toast.
     */
    private void confirm(Screen more, String row, int button) {
        click(more, row);
        // Toast count before the tap: OK must add exactly one and Cancel none.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        awaitEquals(toasts + (button == DialogInterface.BUTTON_POSITIVE ? 1 : 0), ShadowToast::shownToastCount);
    }

    private static void click(Screen more, String title) {
        List<String> titles = new ArrayList<>();
        // Titles are the row texts up to the first colon, in row order, so a title's index is its
        // list position.
        for (String row : rows(more)) titles.add(row.substring(0, row.indexOf(':')));
        clickRow(more.activity.findViewById(R.id.device_settings_list), titles.indexOf(title));
    }

    /**
     * Taps the option and waits for the result's toast.
     */
    private static void pick(Screen detail, String option) {
        // Every pick, accepted or refused, ends with one toast.
        int toasts = ShadowToast.shownToastCount();
        clickRow(detail.activity.findViewById(R.id.device_settings_sub_content_view), options(detail).indexOf(option));
        awaitEquals(toasts + 1, ShadowToast::shownToastCount);
    }

    /**
     * Taps a row, scrolled into view first.
     */
    private static void clickRow(RecyclerView list, int position) {
        // A row off screen has no view holder yet, so the list is scrolled to it and given 100 ms
        // to lay it out.
        list.scrollToPosition(position);
        MainActivityTest.pass(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The "more" screen's rows as "title: value".
     */
    private static List<String> rows(Screen more) {
        List<String> rows = new ArrayList<>();
        // Read from the adapter's data, so rows that are not laid out are included.
        for (DeviceSettingsItem item : data(more.activity.findViewById(R.id.device_settings_list))) {
            rows.add(item.getName() + ": " + item.getValue());
        }
        return rows;
    }

    /**
     * The detail screen's options, the ticked one marked.
     */
    private static List<String> options(Screen detail) {
        List<String> options = new ArrayList<>();
        for (DeviceSettingsItem item : data(detail.activity.findViewById(R.id.device_settings_sub_content_view))) {
            // Key options carry an action and show its key name; all other options show their own
            // name.
            String name = item.getAction() != null ? item.getAction().getKeyName() : item.getName();
            // Ticked only when the item is selected and its icon is shown.
            options.add(name + (item.isSelected() && item.isShowIcon() ? " ✓" : ""));
        }
        return options;
    }

    private static List<DeviceSettingsItem> data(RecyclerView list) {
        return ((DeviceSettingsAdapter) list.getAdapter()).getData();
    }

    /**
     * Lets the phone's time pass in 10 ms steps, each also 10 ms of real time for the app's
     * threads and the headset, until the value is the expected one (10 s at most).
     */
    private static void awaitEquals(Object expected, Supplier<Object> actual) {
        // The value is checked before each step, so one that already matches returns at once.
        for (int i = 0; i < 1000 && !expected.equals(actual.get()); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Asserted once more, so a value that never matched fails showing both expected and
        // actual.
        assertEquals(expected, actual.get());
    }

    private void assertIcon(int drawable, int imageView) {
        ImageView view = main.activity.findViewById(imageView);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity activity, int... ids) {
        // Searches the whole window through its decor view.
        return text(activity.getWindow().getDecorView(), ids);
    }

    /**
     * The texts of the views, joined by spaces.
     */
    private static String text(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Spaces go between texts but not before the first, so a single id gives, say, "30%"
            // alone.
            text.append(text.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return text.toString();
    }

    /**
     * An activity the app started for a result, run as the phone runs it.
     */
    private static class Screen {
        /**
         * The activity that asked, and the intent it asked with; the result goes back to it on
         * leaving.
         */
        final Activity from;
        final Intent intent;
        final ActivityController<? extends Activity> controller;
        final Activity activity;

        Screen(Activity from, Class<? extends Activity> type) {
            this.from = from;
            // Takes the intent the starting activity handed over for a result, and checks that its
            // class is the one expected.
            ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            assertEquals(type.getName(), started.intent.getComponent().getClassName());
            intent = started.intent;
            // Built with that intent and taken to resumed, then 100 ms passes.
            controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            MainActivityTest.pass(100);
        }

        /**
         * Leaves by the top bar's back view or by the system back button; the result goes to the
         * activity that started this one.
         */
        void back(boolean systemBack) {
            if (systemBack) {
                activity.onBackPressed();
            } else {
                activity.findViewById(R.id.top_bar_left_view).performClick();
            }
            // Either way of leaving has to finish the screen.
            assertTrue(activity.isFinishing());
            // Robolectric does not route results, so the code and intent the screen set are handed
            // to the starting activity here.
            shadowOf(from).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            // Destroyed after the result is delivered, with 100 ms for the starting screen to
            // react.
            controller.pause().stop().destroy();
            MainActivityTest.pass(100);
        }
    }
}
