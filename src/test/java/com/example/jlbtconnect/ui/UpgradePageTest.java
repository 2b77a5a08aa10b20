/*
 * Drives the app's upgrade page under Robolectric against an RcspHeadset, through taps on real
 * views and checks on the page's texts and the headset's fields. Each test writes firmware into
 * the otafile folder, opens the page with openUpgradePage, taps a button, then waits with until,
 * which moves the main looper on in 10 ms steps. After the page opens, the messages and progress
 * lists collect every text the status views show, so a test can check a text that was soon
 * replaced. Preparation, teardown and pass come from MainActivityTest.
 */
package com.example.jlbtconnect.ui;

import static android.os.Looper.getMainLooper;
import static com.example.jlbtconnect.ui.MainActivityTest.pass;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.headset.RcspHeadset;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.ui.fragments.upgrade.FileSelectorAdapter;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The upgrade page of the app as the launcher starts it, with the headset stand-in connected by
 * tapping its row on the device page: file list, upgrade, cancel, failures, mandatory-upgrade query.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by record only from the end of openUpgradePage on, so texts shown before the upgrade
     * tab opens are not in it.
     */
    private final List<String> messages = new ArrayList<>();
    private final List<String> progress = new ArrayList<>();
    private RcspHeadset headset;
    private MainActivity activity;
    private File otaDir;

    @Before
    public void setUp() throws Exception {
        // The headset is built only after this setup and the permission grant, because its
        // constructor takes the default adapter and adds its scan result to the LE scanner.
        new MainActivityTest().setUp();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        headset = new RcspHeadset("JL Headset", "11:22:33:44:55:66");
        // The folder the page lists files from, under the app's external files directory; firmware
        // writes each test's images here.
        otaDir = new File(app.getExternalFilesDir("/") + "/otafile/");
        otaDir.mkdirs();
    }

    @After
    public void tearDown() {
        new MainActivityTest().tearDown();
    }

    @Test
    public void listsAtMostFiveFilesOfTheOtaFolder() throws IOException {
        // Six names for six files; each listed file must remove a different name, so a duplicate,
        // or the "dir" folder if it were listed, fails the loop.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            firmware("fw" + i + ".bin", 100);
            names.add("fw" + i + ".bin");
        }
        new File(otaDir, "dir").mkdir();
        openUpgradePage();
        RecyclerView files = activity.findViewById(R.id.upgrade_file_selector_view);
        List<File> listed = ((FileSelectorAdapter) files.getAdapter()).getData();
        assertEquals(5, listed.size());
        for (File file : listed) {
            assertTrue(names.remove(file.getName()));
        }
        // Row 0 of the list must show the name of the adapter's first file and be checked without
        // any tap.
        RadioButton first = files.getChildAt(0).findViewById(R.id.item_file_selector_rbtn);
        assertEquals(listed.get(0).getName(), first.getText().toString());
        assertTrue(first.isChecked());
        assertEquals(app.getString(R.string.device_connected), text(R.id.upgrade_device_status_tv));
        assertTrue(activity.findViewById(R.id.upgrade_ota_btn).isEnabled());
    }

    @Test
    public void upgradeLeavesTheFileOnTheHeadset() throws IOException {
        // 3000 bytes, kept so the test can compare them byte for byte with what the headset
        // stores.
        byte[] data = firmware("fw.bin", 3000);
        openUpgradePage();
        tap(R.id.upgrade_ota_btn);
        untilMessage(R.string.ota_complete);
        // Lets time pass after the completion text before the image and link state are checked.
        pass(500);
        assertArrayEquals(data, headset.image);
        assertTrue(progress.contains("100%"));
        assertEquals(app.getString(R.string.ota_complete), text(R.id.upgrade_ota_message_tv));
        // It rebooted: the link is gone.
        assertEquals(app.getString(R.string.device_disconnected), text(R.id.upgrade_device_status_tv));
        assertNull(BluetoothManager.getInstance().getBtConnect().getConnectedDevice());

        // It connects again while the page is shown: another upgrade can start.
        BluetoothManager.getInstance().getBtConnect().connect(headset.getDevice(), null);
        until(() -> activity.findViewById(R.id.upgrade_ota_btn).isEnabled());
        assertEquals(app.getString(R.string.device_connected), text(R.id.upgrade_device_status_tv));
        assertTrue(activity.findViewById(R.id.upgrade_ota_btn).isEnabled());
    }

    @Test
    public void cancelDuringTheTransferLeavesUpdateMode() throws IOException {
        // 40000 bytes, so the transfer is still running when the cancel tap arrives.
        firmware("fw.bin", 40000);
        openUpgradePage();
        tap(R.id.upgrade_ota_btn);
        untilMessage(R.string.ota_upgrading);
        assertTrue(headset.inUpdateMode);
        tap(R.id.upgrade_ota_cancel_btn);
        // Waits on the recorded list rather than the current text, since another message may
        // replace the cancel text before the check.
        until(() -> messages.contains(app.getString(R.string.ota_upgrade_cancel)));
        assertTrue(messages.contains(app.getString(R.string.ota_upgrade_cancel)));
        assertFalse(headset.inUpdateMode);
        assertNull(headset.image);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_ota_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_ota_cancel_btn).getVisibility());
    }

    @Test
    public void refusedOrCorruptedUpdateFails() throws IOException {
        byte[] data = firmware("fw.bin", 3000);
        // One below OTA_MIN_BATTERY, so the first attempt is expected to end in failure, with no
        // image stored and update mode left.
        headset.battery[1] = RcspHeadset.OTA_MIN_BATTERY - 1;
        openUpgradePage();
        tap(R.id.upgrade_ota_btn);
        untilMessage(R.string.ota_upgrade_failed);
        assertEquals(app.getString(R.string.ota_upgrade_failed), text(R.id.upgrade_ota_message_tv));
        assertFalse(headset.inUpdateMode);
        assertNull(headset.image);

        // Charged, but its flash stores one byte wrong: the image check fails.
        headset.battery[1] = 80;
        headset.flashFault = 2000;
        // Leaves the upgrade tab and opens it again before the second attempt.
        tap(R.id.main_tab_devices);
        tap(R.id.main_tab_upgrade);
        pass(100);
        tap(R.id.upgrade_ota_btn);
        untilMessage(R.string.ota_upgrade_failed);
        assertEquals(app.getString(R.string.ota_upgrade_failed), text(R.id.upgrade_ota_message_tv));
        assertFalse(Arrays.equals(data, headset.image));
        // Unlike the successful upgrade, the failed image check must leave the headset connected.
        assertNotNull(BluetoothManager.getInstance().getBtConnect().getConnectedDevice());
    }

    @Test
    public void mandatoryUpgradeQueryReadsTheHeadsetFlag() {
        headset.mandatoryUpgrade = 1;
        openUpgradePage();
        // Device info exists only once the app has queried the headset, so the flag is read after
        // that.
        until(() -> null != DeviceStatusManager.getInstance().getDeviceInfo(headset.getDevice()));
        assertEquals(1, DeviceStatusManager.getInstance().getDeviceInfo(headset.getDevice()).getMandatoryUpgradeFlag());
    }

    /**
     * Seeded by size, so the same size always gives the same bytes; the bytes are returned for
     * later comparison.
     */
    private byte[] firmware(String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(new File(otaDir, name).toPath(), data);
        return data;
    }

    /**
     * Starts the app, taps the headset's row on the device page, then the upgrade tab; records the
     * page's messages and progress texts.
     */
    private void openUpgradePage() {
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        pass(1000);
        ((RecyclerView) activity.findViewById(R.id.devices_list_rv)).getChildAt(0).performClick();
        pass(2000);
        tap(R.id.main_tab_upgrade);
        pass(100);
        // The watchers are added last, so texts from the page's first layout are not recorded.
        record(R.id.upgrade_ota_message_tv, messages);
        record(R.id.upgrade_ota_progress_tv, progress);
    }

    private void untilMessage(int id) {
        // Compares only the current text: a message that is shown and then replaced between two
        // steps can be missed.
        until(() -> app.getString(id).equals(text(R.id.upgrade_ota_message_tv)));
    }

    /**
     * Lets phone time pass in small steps, each with a moment for the app's and the headset's
     * threads, until done or 10 s of phone time are over.
     */
    private static void until(BooleanSupplier done) {
        // At most 1000 steps of 10 ms of looper time; on timeout it returns quietly and the
        // caller's assertion fails instead.
        for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // A millisecond of real time per step for the app's and headset's background
                // threads, which the looper idling does not run.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void record(int id, final List<String> texts) {
        ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Adds the whole new text on each change, so a repeated message is recorded again.
                texts.add(s.toString());
            }
        });
    }
}
