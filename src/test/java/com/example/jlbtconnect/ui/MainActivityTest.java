/*
 * Runs MainActivity under Robolectric as the launcher starts it, with a HeadsetStandIn in range,
 * and checks starting, scanning, connecting and the permission flow. Its start, pass and list
 * methods and its activity field are package-visible, so EqPageTest and SettingsTest drive the app
 * through an instance of this class. Time moves only through pass, which advances the main looper
 * in 100 ms steps, so scan timers and delays run at the simulated times the tests name. Each test
 * resets Bluetooth first and releases BtRcspManager afterwards.
 */
package com.example.jlbtconnect.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.headset.HeadsetStandIn;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.tool.BluetoothManagerTest;
import com.example.jlbtconnect.tool.rcsp.BtRcspManager;
import com.example.jlbtconnect.ui.fragments.device.DevicesAdapter;
import com.example.jlbtconnect.ui.fragments.device.DevicesFragment;
import com.example.jlbtconnect.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app as the launcher starts it, with the headset stand-in in range: start, scan, connect.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ROW = "JL Headset【11:22:33:44:55:66】";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * Package-visible so the other UI tests can reach the started activity.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        BluetoothManagerTest.resetBluetooth();
    }

    @After
    public void tearDown() {
        // MainActivity creates it; it must go with this test's Application (its receiver).
        BtRcspManager.getInstance().release();
    }

    @Test
    public void startsOnTheDevicePageReleasesBluetoothWhenFinishedAndStartsAgain() {
        start(true);
        // The launch intent resolves to MainActivity, so start takes the launcher's path.
        assertEquals(MainActivity.class.getName(), launchIntent().getComponent().getClassName());
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The first fragment is the device page, and it is resumed.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DevicesFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isResumed());
        assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_devices)).isChecked());
        assertEquals(app.getString(R.string.scan_status_scanning), scanStatus());

        BluetoothManager manager = BluetoothManager.getInstance();
        activity.finish();
        controller.pause().stop().destroy();
        // Once the activity is destroyed, BluetoothManager no longer holds a link.
        assertNull(manager.getBtConnect());
        // Opened again in the same process, it starts on a new connection.
        start(true);
        assertTrue(BluetoothManager.getInstance().getBtConnect().isBleScanning());
    }

    @Test
    public void scanListsTheHeadsetOnceAndRepeatsOnlyWhileShown() {
        HeadsetStandIn headset = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66");
        // A list handed to the adapter at its start is shown once as well.
        assertEquals(1, new DevicesAdapter(new ArrayList<>(Collections.singletonList(headset.getDevice()))).getItemCount());
        start(true);
        assertTrue(BluetoothManager.getInstance().getBtConnect().isBleScanning());
        pass(Constant.SCAN_TIMEOUT);
        assertEquals(app.getString(R.string.scan_status_stopped), scanStatus());
        assertEquals(Collections.singletonList(ROW), rows());

        // The next scan finds it again; it stays one row.
        pass(Constant.SCAN_INTERVAL_TIME - Constant.SCAN_TIMEOUT);
        assertEquals(app.getString(R.string.scan_status_scanning), scanStatus());
        assertEquals(Collections.singletonList(ROW), rows());

        // Hidden: the scan stops and no other starts.
        controller.pause();
        // A full interval passes while paused, enough time for another scan to have started if the
        // timer were still running.
        pass(Constant.SCAN_INTERVAL_TIME);
        assertFalse(BluetoothManager.getInstance().getBtConnect().isBleScanning());
        assertEquals(app.getString(R.string.scan_status_stopped), scanStatus());
    }

    @Test
    public void tappingTheRowConnectsAndTappingAgainDisconnects() {
        HeadsetStandIn headset = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66");
        start(true);
        pass(Constant.SCAN_TIMEOUT);
        // A gray flag shows before connecting and a blue one once connected.
        assertEquals(R.mipmap.ic_check_flag_gary, flag());

        // Tapping the first row connects, with 3 s of simulated time for the link to come up.
        list().getChildAt(0).performClick();
        pass(3000);
        assertEquals(R.mipmap.ic_check_flag_blue, flag());
        assertEquals(headset.getDevice(), BluetoothManager.getInstance().getBtConnect().getConnectedDevice());
        assertTrue(headset.isNotifying());

        list().getChildAt(0).performClick();
        pass(3000);
        assertEquals(R.mipmap.ic_check_flag_gary, flag());
        assertNull(BluetoothManager.getInstance().getBtConnect().getConnectedDevice());
    }

    @Test
    public void asksForThePermissionsThenToTurnBluetoothOn() {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                request.requestedPermissions);
        // No scan without the permission.
        assertFalse(BluetoothManager.getInstance().getBtConnect().isBleScanning());

        // With the adapter off, granting the permissions leads on to the request to enable
        // Bluetooth instead of a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not call onRequestPermissionsResult itself, so the test delivers the
        // grant for the request it recorded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The next started activity is the system's request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Optionally grants both Bluetooth permissions, then takes the activity through create, start
     * and resume with the launch intent and lets 100 ms pass.
     */
    void start(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        activity = controller.get();
        pass(100);
    }

    /**
     * Lets time pass; the short sleeps give the library's threads their turn.
     */
    static void pass(long millis) {
        // Advances in 100 ms steps, so any millis is rounded up to a multiple of 100: pass(150)
        // runs two steps, 200 ms, and pass(0) does nothing.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private String scanStatus() {
        // Text of the scan status line on the device page.
        return ((TextView) activity.findViewById(R.id.devices_scan_status_tv)).getText().toString();
    }

    RecyclerView list() {
        // The device list, package-visible for the other UI tests.
        return activity.findViewById(R.id.devices_list_rv);
    }

    /**
     * Reads the texts of the laid-out rows only, from their views.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            rows.add(((TextView) list().getChildAt(i).findViewById(R.id.item_device_msg_tv)).getText().toString());
        }
        return rows;
    }

    private int flag() {
        ImageView flag = list().getChildAt(0).findViewById(R.id.item_device_msg_connect_status_img);
        // Returns the resource id the status drawable was made from, which tells the gray and blue
        // flags apart.
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }
}
