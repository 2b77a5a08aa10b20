/*
 * Checks the EQ page against an RcspHeadset whose mode and ten band values a test sets before
 * opening the page or changes afterwards. It uses a MainActivityTest instance for setup, starting
 * the app, the device list and pass, so the activity lives in that object. Each test opens the
 * page through open and ends with assertShowsHeadset, which compares the highlighted row and the
 * bars with the headset's fields. Picking a preset, dragging a bar and resetting are judged by the
 * headset's fields after a second of simulated time.
 */
package com.example.jlbtconnect.ui;

import static com.example.jlbtconnect.ui.MainActivityTest.pass;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.headset.RcspHeadset;
import com.example.jlbtconnect.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The EQ page of the app as the launcher starts it, connected to the headset stand-in by a tap on
 * its row, then opened by its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EqPageTest {
    /**
     * Used as a helper, not run as a test from here; its setUp and tearDown are called from this
     * class's own.
     */
    private final MainActivityTest main = new MainActivityTest();
    private RcspHeadset headset;

    @Before
    public void setUp() throws Exception {
        main.setUp();
        // Built in setUp, so a test can set its fields before open starts the app and scans.
        headset = new RcspHeadset("JL Headset", "11:22:33:44:55:66");
    }

    @After
    public void tearDown() {
        main.tearDown();
    }

    @Test
    public void openingThePageShowsTheDevicesModeAndBands() {
        // Custom mode with band values of the test's own choosing.
        headset.eqMode = 0xFF;
        headset.eqBands = new byte[]{-8, -6, -4, -2, 0, 1, 3, 5, 7, 8};
        open();
        assertShowsHeadset();
    }

    @Test
    public void pickingAPresetSetsItOnTheDeviceAndShowsItsBands() {
        open();
        // Row 2 stands for mode 3, since preset rows sit at the mode minus one.
        modes().getChildAt(2).performClick();
        pass(1000);
        assertEquals(3, headset.eqMode);
        // The device takes the preset's bands as well as its mode.
        assertArrayEquals(headset.eqPresets.get(3), headset.eqBands);
        assertShowsHeadset();
    }

    @Test
    public void endingADragSendsTheCustomBands() {
        headset.eqMode = 2;
        headset.eqBands = headset.eqPresets.get(2).clone();
        open();
        // The page's view is rebuilt after a far tab was shown.
        main.activity.findViewById(R.id.main_tab_upgrade).performClick();
        pass(500);
        main.activity.findViewById(R.id.main_tab_eq).performClick();
        pass(1000);
        // The first bar; the touch starts at its centre.
        View bar = bars().getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        // Down at the middle, a move halfway up, then up at the top edge: one gesture sharing the
        // same down time.
        for (float[] move : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y / 2}, {MotionEvent.ACTION_UP, 0}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) move[0], x, move[1], 0));
        }
        pass(1000);
        // A drag switches the device to the custom mode, 0xFF.
        assertEquals(0xFF, headset.eqMode);
        assertArrayEquals(new byte[]{8, 4, 2, 0, -1, -1, 0, 2, 4, 5}, headset.eqBands);
        assertShowsHeadset();
    }

    @Test
    public void resetSetsAllBandsToZeroOnTheDevice() {
        headset.eqMode = 2;
        headset.eqBands = headset.eqPresets.get(2).clone();
        open();
        main.activity.findViewById(R.id.btn_eq_reset).performClick();
        pass(1000);
        assertEquals(0xFF, headset.eqMode);
        // All ten bands are zero, under the custom mode.
        assertArrayEquals(new byte[10], headset.eqBands);
        assertShowsHeadset();
    }

    @Test
    public void aChangePushedByTheDeviceUpdatesThePage() {
        open();
        headset.eqMode = 4;
        headset.eqBands = headset.eqPresets.get(4).clone();
        // The headset pushes its new state unasked, and the page has to follow without asking for
        // it.
        headset.pushEq();
        pass(500);
        assertShowsHeadset();
    }

    /**
     * Starts the app, connects the headset from the device page and switches to the EQ tab.
     */
    private void open() {
        main.start(true);
        pass(Constant.SCAN_TIMEOUT);
        main.list().getChildAt(0).performClick();
        pass(3000);
        main.activity.findViewById(R.id.main_tab_eq).performClick();
        pass(1000);
    }

    private RecyclerView modes() {
        return main.activity.findViewById(R.id.rv_eq_navigation);
    }

    private ViewGroup bars() {
        return main.activity.findViewById(R.id.ll_eq_sb_layout);
    }

    /**
     * The headset's mode is the one highlighted row (custom is the last) and its bands are on the bars.
     */
    private void assertShowsHeadset() {
        // Custom 0xFF maps to the last row and any other mode m to row m - 1; mode 3, for example,
        // is row 2.
        int row = headset.eqMode == 0xFF ? modes().getChildCount() - 1 : headset.eqMode - 1;
        for (int i = 0; i < modes().getChildCount(); i++) {
            TextView name = modes().getChildAt(i).findViewById(R.id.item_eq_mode_tv);
            // The row's name is the failure message, so a wrong colour names its row.
            assertEquals(name.getText().toString(), main.activity.getColor(i == row ? R.color.colorAccent : R.color.gary),
                    name.getCurrentTextColor());
        }
        float[] shown = new float[10];
        float[] device = new float[10];
        for (int i = 0; i < 10; i++) {
            // Each bar's value is read through reflection by method name.
            shown[i] = ReflectionHelpers.callInstanceMethod(bars().getChildAt(i), "getValue");
            device[i] = headset.eqBands[i];
        }
        // Compared as floats with no tolerance, so each bar must show exactly the device's byte.
        assertArrayEquals(device, shown, 0);
    }
}
