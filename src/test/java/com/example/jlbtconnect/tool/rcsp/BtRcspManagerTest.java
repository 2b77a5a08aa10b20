/*
 * Drives BtRcspManager against an RcspHeadset that answers over the simulated Bluetooth link under
 * Robolectric. Each test resets Bluetooth, then connects through BluetoothManager's link, or
 * through MainActivity in the first test. It then either pushes frames from the headset or calls
 * the manager and inspects what the headset received. The connect helper registers one
 * BtRcspCallback that turns each event into a string in the shared events list, which the
 * assertions compare. The lists written from callbacks are synchronized, and the tests poll for
 * results with await.
 */
package com.example.jlbtconnect.tool.rcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.example.jlbtconnect.headset.RcspHeadset;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.tool.BluetoothManagerTest;
import com.example.jlbtconnect.ui.MainActivity;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.NotifyAdvInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.UpdateSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyAdvInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.jieli.jl_bt_rcsp.tool.DeviceStatusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The command protocol as the app joins it (MainActivity, or BluetoothManager's link and
 * BtRcspManager), with the headset stand-in as the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class BtRcspManagerTest {
    private static final String ADDRESS = "11:22:33:44:55:66";
    /**
     * Filled by the connect helper's callback in arrival order; synchronized because callbacks
     * write it while the test thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by connect, so every test that calls rcsp methods connects first.
     */
    private BtRcspManager rcsp;

    @Before
    public void setUp() throws Exception {
        // Clears the simulated Bluetooth state an earlier test left before anything connects.
        BluetoothManagerTest.resetBluetooth();
    }

    @After
    public void tearDown() {
        // Runs after every test, connected or not, so the singleton getInstance may have created
        // does not reach into the next test.
        BtRcspManager.getInstance().release();
    }

    @Test
    public void connectReadsTheDeviceInfoSetsTheClockAndClosesAdvNotices() {
        // As the launcher starts the app; finished and started again, it sees the new connection.
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before setup, so the activity can scan and connect instead
        // of asking.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first activity is finished and destroyed, and a second one is started in the same
        // process; the headset is then connected through the link that second start set up.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch).setup();
        first.get().finish();
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        RcspHeadset headset = new RcspHeadset("JL Headset", ADDRESS);
        // A value of 1 makes the device report a mandatory upgrade, which isMandatoryUpgrade
        // confirms below.
        headset.mandatoryUpgrade = 1;
        BluetoothManager.getInstance().getBtConnect().connect(headset.getDevice(), null);
        await(() -> headset.clock != 0);
        // The headset keeps the clock the app sent in seconds, so it is compared with the current
        // time divided by 1000 and must be within a minute.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - headset.clock) < 60);
        // Device info is read as part of connecting; the test polls until DeviceStatusManager
        // holds it.
        await(() -> DeviceStatusManager.getInstance().getDeviceInfo(headset.getDevice()) != null);
        TargetInfoResponse info = DeviceStatusManager.getInstance().getDeviceInfo(headset.getDevice());
        assertEquals("JL Headset", info.getName());
        assertEquals("AC693X_HEADSET", info.getProjectCode());
        assertEquals(0x1020, info.getVersionCode());
        assertTrue(DeviceStatusManager.getInstance().isMandatoryUpgrade(headset.getDevice()));

        // The notices are still on right after connecting; the close comes later, so the second
        // wait advances in 100 ms steps until the headset has turned them off.
        assertTrue(headset.advNotify);
        await(100, () -> !headset.advNotify);
    }

    @Test
    public void deviceAndAdapterEventsReachTheCallbacks() {
        RcspHeadset headset = new RcspHeadset("JL Headset", ADDRESS);
        headset.mandatoryUpgrade = 1;
        // connect registers the recording callback first, so the mandatory upgrade reported while
        // connecting is the first of the four events awaited below.
        connect(headset);
        // A second listener on the link itself, to show that adapter changes reach both it and the
        // rcsp callback.
        BluetoothManager.getInstance().getBtConnect().registerBtEventCallback(new BtEventCallback() {
            @Override
            public void onAdapterStatus(boolean enable) {
                events.add("link adapter " + enable);
            }
        });
        // Each push yields one event: the broadcast with left 90 and case 60, the reboot request,
        // and the data with opcode 5 and its bytes.
        headset.pushAdvNotify(1);
        headset.requestAdvOp(1);
        headset.pushData(5, new byte[]{1, 2, 3});
        await(() -> events.size() == 4);
        // Turning the adapter off and then on, each with the broadcast the system sends, adds two
        // events per state, one for each listener, for eight in all.
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        await(() -> events.size() == 8);
        // A sorted copy is checked, so the result does not depend on the order the callbacks
        // arrived in.
        List<String> got = new ArrayList<>(events);
        Collections.sort(got);
        assertEquals(Arrays.asList("adapter false", "adapter true", "broadcast 90 60", "data 5 [1, 2, 3]",
                "link adapter false", "link adapter true", "mandatory upgrade", "need reboot"), got);
    }

    @Test
    public void framesSplitAcrossAndJoinedWithinNotifications() {
        RcspHeadset headset = connect(new RcspHeadset("JL Headset", ADDRESS));
        // The first payload byte of a frame is the sequence number, so the data frame {10, 7, 4}
        // shows up as opcode 7 with the bytes [4].
        byte[] reboot = RcspHeadset.frame(0x80, 0xC4, new byte[]{9, 1});
        byte[] data = RcspHeadset.frame(0x80, 0x01, new byte[]{10, 7, 4});
        byte[] both = new byte[reboot.length + data.length];
        System.arraycopy(reboot, 0, both, 0, reboot.length);
        System.arraycopy(data, 0, both, reboot.length, data.length);
        // The prefix and the length split, the second frame starting inside the same notification.
        headset.sendToApp(Arrays.copyOfRange(both, 0, 2));
        // Bytes 2 to 5 end the three-byte prefix and stop after the first length byte. The next
        // slice ends the reboot frame and carries the data frame's prefix and first byte, and the
        // last slice holds the rest.
        headset.sendToApp(Arrays.copyOfRange(both, 2, 6));
        headset.sendToApp(Arrays.copyOfRange(both, 6, reboot.length + 4));
        headset.sendToApp(Arrays.copyOfRange(both, reboot.length + 4, both.length));
        await(() -> events.size() == 2);
        // Both frames are delivered, in the order they were sent.
        assertEquals(Arrays.asList("need reboot", "data 7 [4]"), events);

        // A frame declaring more than the receive limit is skipped; the frames around it are taken.
        events.clear();
        // The usual prefix and the reboot opcode with a declared length of 0xFFFF, followed by no
        // body.
        byte[] oversized = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x80, (byte) 0xC4, (byte) 0xFF, (byte) 0xFF};
        // Sent as one notification between the two good frames, so both of those must be found in
        // the same buffer.
        headset.sendToApp(ByteBuffer.allocate(both.length + oversized.length).put(reboot).put(oversized).put(data).array());
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("need reboot", "data 7 [4]"), events);
    }

    @Test
    public void deviceCommandsReachTheCallbackWithTheirNumberAndFields() {
        RcspHeadset headset = connect(new RcspHeadset("JL Headset", ADDRESS));
        List<CommandBase> got = Collections.synchronizedList(new ArrayList<>());
        // Registered in addition to the connect helper's callback; only device commands are
        // collected here.
        rcsp.registerOnRcspCallback(new BtRcspCallback() {
            @Override
            public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
                got.add(command);
            }
        });
        // The first payload byte of each frame is the sequence number that getOpCodeSn reads back:
        // 0x41 and 0x42.
        headset.sendToApp(RcspHeadset.frame(0xC0, 0xC1, new byte[]{0x41, 0, 0, 0, 1}));
        headset.sendToApp(RcspHeadset.frame(0xC0, 0xC0, new byte[]{0x42, 2, 6, 1}));
        // Chip type 10, version 3.
        headset.sendToApp(RcspHeadset.frame(0x80, 0xC2, new byte[]{0x43, 0, 1, 0, 2, 0, 3, (byte) 0xA3,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 1, 90, 80, 60, 0}));
        // Function FF, mode 1.
        headset.sendToApp(RcspHeadset.frame(0x80, 0x09, new byte[]{0x44, (byte) 0xFF, 2, 6, 1}));
        await(() -> got.size() == 4);
        assertEquals(Arrays.asList(0x41, 0x42), Arrays.asList(got.get(0).getOpCodeSn(), got.get(1).getOpCodeSn()));
        // The third frame is parsed as an ADV notice; its chip type and version come from the
        // bytes after the sequence number.
        NotifyAdvInfoParam notice = ((NotifyAdvInfoCmd) got.get(2)).getParam();
        assertEquals(Arrays.asList(10, 3), Arrays.asList(notice.getChipType(), notice.getVersion()));
        // Packed again, the update carries what the device sent.
        assertEquals(Arrays.toString(new byte[]{-1, 2, 6, 1}), Arrays.toString(((UpdateSysInfoCmd) got.get(3)).getParam().getParamData()));
    }

    @Test
    public void repliesAreMatchedByOpcodeAndSequenceNumber() {
        // Holds the sequence number of the first 0xC1 request, which is left unanswered; it stays
        // -1 until that request arrives.
        int[] held = {-1};
        RcspHeadset headset = connect(new RcspHeadset("JL Headset", ADDRESS) {
            @Override
            protected synchronized void onCommand(int op, int sn, byte[] payload) {
                // Other opcodes get the normal answers. Only the first 0xC1 is held, and it is
                // answered once the second one arrives.
                if (op != 0xC1) {
                    super.onCommand(op, sn, payload);
                } else if (held[0] < 0) {
                    held[0] = sn;
                } else {
                    // Second first, then the first's number under another opcode, then the first.
                    super.onCommand(op, sn, payload);
                    reply(0xC3, held[0], 0, new byte[]{0});
                    // The held request is answered with the same four bytes that getAdvInfo(1)
                    // sends, so it returns the battery only.
                    super.onCommand(op, held[0], new byte[]{0, 0, 0, 1});
                }
            }
        });
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        rcsp.getAdvInfo(1, adv(results, "battery"));
        rcsp.getAdvInfo(2, adv(results, "name"));
        await(() -> results.size() == 2);
        // The second request completes first. The 0xC3 reply carrying the held number does not
        // complete the first callback, which ends only on the real 0xC1 reply: battery 90 and no
        // name.
        assertEquals(Arrays.asList("name null JL Headset", "battery 90 null"), results);
    }

    @Test
    public void busyTimeoutAndUnknownCommand() {
        List<Integer> asked = Collections.synchronizedList(new ArrayList<>());
        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        RcspHeadset headset = new RcspHeadset("JL Headset", ADDRESS) {
            @Override
            protected synchronized void onCommand(int op, int sn, byte[] payload) {
                // The first 0x03 request gets status 3 with an empty body and later ones are
                // answered normally; 0x07 is never answered.
                asked.add(op);
                if (op == 0x03 && Collections.frequency(asked, 0x03) == 1) {
                    reply(op, sn, 3, new byte[0]);
                } else if (op != 0x07) {
                    super.onCommand(op, sn, payload);
                }
            }

            @Override
            protected void onFrame(byte[] frame) {
                // Keeps only frames whose byte after the three-byte prefix is zero, the form of
                // the reply built with frame(0, ...) below.
                if (frame[3] == 0) replies.add(Arrays.toString(frame));
                super.onFrame(frame);
            }
        };
        // Busy: the device info is asked again after 500 ms.
        connect(headset);
        // Polled in 100 ms steps, so the retry after 500 ms has simulated time to fire.
        await(100, () -> DeviceStatusManager.getInstance().getDeviceInfo(headset.getDevice()) != null);
        // Exactly two device-info requests: the busy one and its retry.
        assertEquals(2, Collections.frequency(asked, 0x03));

        // No reply: a timeout error with the opcode.
        BaseError[] error = {null};
        // getEqInfo sends opcode 0x07, the one the headset above ignores.
        rcsp.getEqInfo(new CommandCallback() {
            @Override
            public void onErrCode(BaseError e) {
                error[0] = e;
            }

            @Override
            public void onCommandResponse(CommandBase cmd) {
            }
        });
        await(100, () -> error[0] != null);
        // The error carries code 3, sub code 12291 and the opcode of the ignored request, 0x07.
        assertEquals(Arrays.asList(3, 12291, 7), Arrays.asList(error[0].getCode(), error[0].getSubCode(), error[0].getOpCode()));

        // An unknown command that wants a reply: status 2, its own number.
        headset.push(0x30, true, new byte[]{1});
        await(() -> !replies.isEmpty());
        // Compared as whole frames, with the prefix and the end byte included.
        assertEquals(Arrays.toString(RcspHeadset.frame(0, 0x30, new byte[]{2, 0})), replies.get(0));
    }

    @Test
    public void eachOperationSendsItsBytes() {
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        RcspHeadset headset = connect(new RcspHeadset("JL Headset", ADDRESS) {
            @Override
            protected void onFrame(byte[] frame) {
                frames.add(frame);
                super.onFrame(frame);
            }
        });
        // Each row pairs a call with the frame the headset should get, shown without its
        // three-byte prefix and end byte. The two bytes after the opcode count the sequence number
        // plus payload: 00 06 is sn and five bytes. getAdvInfo writes its mask as four big-endian
        // bytes, so -1 is FF FF FF FF. A modifyAdvInfo entry is a length byte counting type and
        // data, then the type, then the data: 04 02 01 02 04.
        Object[][] table = {
                {(Runnable) () -> rcsp.getEqInfo(null), "C0 07 00 06 sn FF 00 00 00 10"},
                {(Runnable) () -> rcsp.configEqInfo(new EqInfo((byte) 0xFF, new byte[]{-8, -4, 0, 4, 8, 1, 2, 3, 4, 5}), null),
                        "C0 08 00 0F sn FF 0C 04 FF F8 FC 00 04 08 01 02 03 04 05"},
                {(Runnable) () -> rcsp.openAdvBroadcast(null), "C0 C3 00 02 sn 01"},
                {(Runnable) () -> rcsp.closeAdvBroadcast(null), "C0 C3 00 02 sn 00"},
                {(Runnable) () -> rcsp.getAdvInfo(-1, null), "C0 C1 00 05 sn FF FF FF FF"},
                {(Runnable) () -> rcsp.getAdvInfo(0x41, null), "C0 C1 00 05 sn 00 00 00 41"},
                {(Runnable) () -> rcsp.modifyAdvInfo(2, new byte[]{1, 2, 4}, null), "C0 C0 00 06 sn 04 02 01 02 04"},
                {(Runnable) () -> rcsp.modifyAdvInfo(4, new byte[]{1}, null), "C0 C0 00 04 sn 02 04 01"},
                {(Runnable) () -> rcsp.restoreSettings(null), "C0 C5 00 02 sn 01"},
                {(Runnable) () -> rcsp.clearPairedRecord(null), "C0 C5 00 02 sn 02"},
        };
        for (Object[] row : table) {
            // Cleared before each call, so frames.get(0) is the frame this call sent.
            frames.clear();
            ((Runnable) row[0]).run();
            await(() -> !frames.isEmpty());
            StringBuilder hex = new StringBuilder();
            byte[] frame = frames.get(0);
            // Byte 7 is the sequence number, which changes from call to call, so it is written as
            // sn. Every byte gets a leading space, which substring(1) drops.
            for (int i = 0; i < frame.length; i++) hex.append(i == 7 ? " sn" : String.format(" %02X", frame[i]));
            assertEquals("FE DC BA " + row[1] + " EF", hex.substring(1));
        }
    }

    /**
     * Records one line per result: the name, then the left battery level (or null when it is 0 or
     * less), then the device name. An error adds its sub code instead.
     */
    private static CommandCallback adv(List<String> results, String name) {
        return new CommandCallback() {
            @Override
            public void onErrCode(BaseError error) {
                results.add(name + " error " + error.getSubCode());
            }

            @Override
            public void onCommandResponse(CommandBase cmd) {
                ADVInfoResponse response = ((GetADVInfoCmd) cmd).getResponse();
                boolean battery = response.getLeftDeviceQuantity() > 0;
                results.add(name + " " + (battery ? response.getLeftDeviceQuantity() : null) + " " + response.getDeviceName());
            }
        };
    }

    /**
     * Registers the recording callback before connecting, so events raised during connection are
     * kept. It then waits for both the manager's connected device and the clock the headset
     * receives.
     */
    private RcspHeadset connect(RcspHeadset headset) {
        rcsp = BtRcspManager.getInstance();
        rcsp.registerOnRcspCallback(new BtRcspCallback() {
            @Override
            public void onAdvBroadcast(BroadcastMessage message) {
                events.add("broadcast " + message.getLeftDeviceQuantity() + " " + message.getChargingBinQuantity());
            }

            @Override
            public void onAdvNeedReboot() {
                events.add("need reboot");
            }

            @Override
            public void onDeviceDataCmd(BluetoothDevice device, DataCmd cmd) {
                events.add("data " + cmd.getParam().getXmOpCode() + " " + Arrays.toString(cmd.getParam().getParamData()));
            }

            @Override
            public void onMandatoryUpgrade(BluetoothDevice device) {
                events.add("mandatory upgrade");
            }

            @Override
            public void onAdapterStatus(boolean enable) {
                events.add("adapter " + enable);
            }

            @Override
            public void onError(BaseError error) {
                events.add("error " + error.getOpCode() + " " + error.getSubCode());
            }
        });
        BluetoothManager.getInstance().getBtConnect().connect(headset.getDevice(), null);
        await(() -> rcsp.getConnectedDevice() != null && headset.clock != 0);
        return headset;
    }

    private static void await(BooleanSupplier condition) {
        // Polls with BluetoothManagerTest's helper with a step of 0; the two-argument form passes
        // its own step in milliseconds.
        BluetoothManagerTest.await(0, condition);
    }

    private static void await(long stepMs, BooleanSupplier condition) {
        BluetoothManagerTest.await(stepMs, condition);
    }
}
