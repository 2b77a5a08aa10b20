/*
 * Robolectric tests that drive the BluetoothConnect held by BluetoothManager against
 * HeadsetStandIn devices, and check what its callbacks report. setUp installs the A2DP and HFP
 * profile proxies, resets the shared singletons, fetches a fresh manager and registers a recorder.
 * The recorder turns every event into a short string in a shared list. Main-thread work runs
 * through idle, idleFor and send, which fire broadcasts and advance the looper clock for timeouts.
 * Work on the library's own threads is waited for with await, which polls in real time.
 */
package com.example.jlbtconnect.tool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;

import com.example.jlbtconnect.headset.HeadsetStandIn;
import com.jieli.bt.decryption.HashDecryption;
import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.bean.BleScanMessage;
import com.jieli.jl_bt_connect.bean.BtConnectConfigure;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.BtConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The connect library as BluetoothManager configures it (MainApplication runs from the manifest),
 * with the headset stand-in as the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
    private static final UUID SPP = BtConstant.UUID_SPP;
    /**
     * Synchronized because events also arrive from library threads; the SPP data event, for
     * example, is waited for with await. Assertions compare entries in arrival order.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private BluetoothConnect bt;
    private BluetoothA2dp a2dp;
    private BluetoothHeadset hfp;

    /**
     * Each callback becomes one string. The way number separates the scans: 2 for BLE and 1 for
     * classic discovery, as the assertions show.
     */
    private final BtEventCallback recorder = new BtEventCallback() {
        @Override
        public void onDiscoveryStatus(int way, boolean isStart) {
            events.add("scan " + way + " " + isStart);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            events.add("found " + device.getName());
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage message) {
            // The VID is printed in hex without leading zeros. Advert bytes 0x05 0xD6 print
            // "d605", and bytes 0x01 0x02 print "201".
            events.add("found " + device.getName() + (message == null ? "" : " " + Integer.toHexString(message.getVid())));
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            events.add("connection " + status);
        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID service, UUID characteristic, byte[] value) {
            events.add("notify " + Arrays.toString(value));
        }

        @Override
        public void onSppDataNotification(BluetoothDevice device, UUID uuid, byte[] data) {
            events.add("spp data " + Arrays.toString(data));
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            events.add("bond " + status);
        }
    };

    /**
     * The proxies go in before resetBluetooth and getInstance, so they already exist when the
     * manager is built for this test.
     */
    @Before
    public void setUp() throws Exception {
        // The phone's audio profile services are up before the library starts.
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        hfp = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, hfp);
        resetBluetooth();
        // This must follow resetBluetooth, or it would return the manager left over from an
        // earlier test.
        bt = BluetoothManager.getInstance().getBtConnect();
        bt.registerBtEventCallback(recorder);
    }

    @Test
    public void bleScanReportsTheAdvertsThatPassTheConfiguredFilter() {
        new HeadsetStandIn("Qcy", "11:22:33:44:55:01");
        new HeadsetStandIn("Other", "11:22:33:44:55:02", advert(0x78, 0x56, 0, 0));
        new HeadsetStandIn("Flag", "11:22:33:44:55:03", flagAdvert("JLAISDK"));
        new HeadsetStandIn("BadFlag", "11:22:33:44:55:04", flagAdvert("JLXISDK"));
        new HeadsetStandIn("Hash", "11:22:33:44:55:05", hashAdvert(true));
        new HeadsetStandIn("BadHash", "11:22:33:44:55:06", hashAdvert(false));

        // The app's way (QCY), stopped by its timeout.
        assertTrue(bt.startBleScan(12000));
        // Lets the start posted to the main looper run before checking that a scan is under way.
        idle();
        assertTrue(bt.isBtScanning());
        // Advancing the main clock by the 12000 ms passed to startBleScan fires the scan timeout,
        // which ends the scan without stopBleScan.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(12000));
        assertFalse(bt.isBleScanning());
        assertEquals(Arrays.asList("scan 2 true", "found Qcy 1234", "scan 2 false"), events);

        // The default way: flag filter, then the hash check.
        assertScan(BtConnectConfigure.createDefault(), "found Flag d605", "found Hash 201");
        // The valid hash advert carries 0x95 in state byte 6, and the check reads chip type 9 from
        // it.
        assertEquals(9, BluetoothUtil.checkBleScanData(BtConnectConfigure.createDefault(), hashAdvert(true)).getChipType());
        // No filter: every device, with no message.
        assertScan(BtConnectConfigure.createDefault().setBleScanWay(BtConnectConfigure.BLE_SCAN_WAY_NONE),
                "found BadFlag", "found BadHash", "found Flag", "found Hash", "found Other", "found Qcy");
        // The last assertScan has already stopped its scan, so there is nothing left to stop and
        // the call returns false.
        assertFalse(bt.stopBleScan());

        // Classic discovery reports what the system finds.
        events.clear();
        // Events were cleared just before this, and the expected list ends up holding only the
        // found device and the finish.
        assertTrue(bt.startEdrScan(12000));
        assertTrue(bt.isEdrScanning());
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:03");
        // Classic results arrive only as system broadcasts, so the test sends ACTION_FOUND itself.
        send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(Arrays.asList("found Flag", "scan 1 false"), events);
    }

    @Test
    public void connectEnablesNotificationsAndMtuBeforeReportingConnected() {
        HeadsetStandIn headset = connectedHeadset();
        // Status 1 comes first and status 2 only after setup, so the notification and MTU checks
        // below already hold when connected is reported.
        assertEquals(Arrays.asList("connection 1", "connection 2"), events);
        assertTrue(headset.isNotifying());
        // The 509-byte MTU negotiated here sets the chunk sizes in the BLE write test.
        assertEquals(509, bt.getBleMtu(headset.getDevice()));
        assertEquals(headset.getDevice(), bt.getConnectedDevice());
    }

    @Test
    public void bleConnectFailuresEndWithTheirErrorAndTheDisconnect() {
        BluetoothDevice device = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66").getDevice();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // The headset does not answer: the timeout's error comes before the disconnect.
        shadowOf(device).setGattConnectionInterceptor(gatt -> { });
        bt.connectBle(device, connectResult(results));
        // Advancing by the configured connect timeout in seconds makes the timeout's error fire,
        // followed by status 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(bt.getConfiguration().getConnectTimeoutSec()));
        assertEquals(Arrays.asList("status 1", "error 57349", "status 0"), results);

        // It connects but offers no service to discover: the link is dropped at once.
        results.clear();
        // The connection notice is posted rather than sent at once, so it arrives during the idle
        // below, after connectBle has returned.
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Handler(getMainLooper()).post(
                () -> shadowOf(gatt).notifyConnection(device.getAddress())));
        bt.connectBle(device, connectResult(results));
        idle();
        assertEquals(Arrays.asList("status 1", "status 0"), results);
    }

    @Test
    public void bleWriteArrivesInMtuPiecesAndNotificationsComeBack() {
        HeadsetStandIn headset = connectedHeadset();
        BluetoothDevice device = headset.getDevice();
        byte[] data = new byte[1200];
        // Counting bytes, wrapping at 256, make any dropped or reordered chunk show up in the
        // assertArrayEquals below.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // -1 marks a slot whose write result has not arrived yet; each write uses its own slot.
        int[] status = {-1, -1, -1};
        bt.writeDataByBleAsync(device, HeadsetStandIn.UUID_SERVICE, HeadsetStandIn.UUID_WRITE, data, writeResult(status, 0));
        await(() -> status[0] != -1);
        assertEquals(BluetoothGatt.GATT_SUCCESS, status[0]);
        // 1200 bytes at an MTU of 509 split into 509 + 509 + 182.
        assertEquals(Arrays.asList(509, 509, 182),
                headset.getReceivedChunks().stream().map(c -> c.length).collect(Collectors.toList()));
        assertArrayEquals(data, headset.getReceivedBytes());

        headset.sendToApp(new byte[]{1, 2, 3});
        idle();
        assertTrue(events.contains("notify [1, 2, 3]"));

        // A write the stack refuses ends with a failure status.
        shadowOf(bt.getConnectedBleGatt(device)).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        bt.writeDataByBleAsync(device, HeadsetStandIn.UUID_SERVICE, HeadsetStandIn.UUID_WRITE, data, writeResult(status, 1));
        await(() -> status[1] != -1);
        assertEquals(BluetoothGatt.GATT_FAILURE, status[1]);

        // Without the link nothing is sent, and the write says so.
        bt.disconnectBle(device);
        bt.writeDataByBleAsync(device, HeadsetStandIn.UUID_SERVICE, HeadsetStandIn.UUID_WRITE, data, writeResult(status, 2));
        // Checked without await: with no link, the failure is reported before writeDataByBleAsync
        // returns.
        assertEquals(BluetoothGatt.GATT_FAILURE, status[2]);
    }

    @Test
    public void sppConnectsWritesAndReceives() throws IOException {
        HeadsetStandIn headset = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66");
        BluetoothDevice device = headset.getDevice();
        // Marked bonded so the connect goes straight to the socket without a pairing step.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        bt.connectSpp(device, SPP, connectResult(results));
        // The SPP connect runs on library threads, so the test polls instead of idling the looper.
        await(() -> bt.isSppConnected(device, SPP));

        assertTrue(bt.writeDataBySppSync(device, SPP, new byte[]{9, 8, 7}));
        await(() -> headset.getReceivedBytes().length == 3);
        assertArrayEquals(new byte[]{9, 8, 7}, headset.getReceivedBytes());
        headset.sendToApp(new byte[]{4, 5});
        await(() -> events.contains("spp data [4, 5]"));

        // Two writes queued at once each report to their own callback.
        int[] status = {-1, -1};
        bt.writeDataBySppAsync(device, SPP, new byte[]{1}, writeResult(status, 0));
        bt.writeDataBySppAsync(device, SPP, new byte[]{2}, writeResult(status, 1));
        await(() -> status[0] != -1 && status[1] != -1);
        // A result of 1 in both slots shows that each queued write reported success to its own
        // callback.
        assertArrayEquals(new int[]{1, 1}, status);

        // The link drops: the receive thread's error comes before the disconnect.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP);
        socket.close();
        // Closing the socket's input feeder as well ends the read that the receive thread is
        // blocked in, which leads to the error and then status 0.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> results.contains("status 0"));
        // Status 2 comes from the connect; the error and status 0 come from the drop, in that
        // order.
        assertEquals(Arrays.asList("status 1", "status 2", "error 57352", "status 0"), results);
    }

    @Test
    public void sppConnectTimeoutStopsTheConnectAndReportsTheError() throws IOException {
        BluetoothDevice device = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66").getDevice();
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP);
        // blockConnect keeps the socket's connect call from returning, so only the timeout can end
        // the attempt.
        shadowOf(socket).blockConnect();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        bt.connectSpp(device, SPP, connectResult(results));
        // Robolectric's socket counts as connected while its connect call blocks.
        await(socket::isConnected);
        // Advancing the main clock by the configured seconds fires the connect timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(bt.getConfiguration().getConnectTimeoutSec()));
        assertEquals(Arrays.asList("status 1", "error 57349", "status 0"), results);
        // The connect in progress is stopped, so no link comes up after the timeout.
        assertFalse(socket.isConnected());
    }

    @Test
    public void brEdrConnectGoesOnToTheProfilesOnceSdpHasRun() {
        BluetoothDevice device = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66").getDevice();
        // Bonded, so the connect skips pairing and moves straight to the UUID check.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // Its cached UUIDs name no audio profile, so the connect asks for them over SDP first.
        bt.connectBrEdrProfile(device, connectResult(results));
        // The UUIDs found by SDP: SPP and HFP, the latter being an audio profile.
        ParcelUuid[] uuids = {new ParcelUuid(SPP), new ParcelUuid(BtConstant.UUID_HFP)};
        shadowOf(device).setUuids(uuids);
        send(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_UUID, uuids));
        // The ACL link already counts as up before any profile is connected.
        assertTrue(bt.isConnectedBrEdr(device));
        // Once the phone reports HFP connected, the connect reports status 2.
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals(Arrays.asList("status 1", "status 1", "status 2"), results);
    }

    @Test
    public void brEdrProfileConnectedWhileTheConnectWaitsStartsTheOther() {
        BluetoothDevice device = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66").getDevice();
        shadowOf(device).setUuids(new ParcelUuid[]{new ParcelUuid(BtConstant.UUID_A2DP), new ParcelUuid(BtConstant.UUID_HFP)});
        // setCreatedBond(true) lets createBond succeed, so the connect waits for the bond
        // broadcast sent at the end.
        shadowOf(device).setCreatedBond(true);
        bt.connectBrEdrProfile(device, null);
        // While the connect waits on the pairing, the phone connects A2DP by itself.
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The library reacted to the A2DP broadcast by connecting HFP itself, before the bond
        // finished.
        assertTrue(hfp.getConnectedDevices().contains(device));
        // Delivers the bond result that the connect was waiting on.
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }

    @Test
    public void pairingEndsWhenTheBondBroadcastComes() {
        HeadsetStandIn headset = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66");
        BluetoothDevice device = headset.getDevice();
        List<String> results = Collections.synchronizedList(new ArrayList<>());

        // The phone's stack refuses to bond: the connect fails at once with the error and status 0.
        bt.connectSpp(device, SPP, connectResult(results));
        await(() -> results.contains("status 0"));
        assertEquals(Arrays.asList("status 1", "error 57345", "status 0"), results);

        // From here on bonding succeeds, so the second connect waits in the pair step.
        shadowOf(device).setCreatedBond(true);
        bt.connectSpp(device, SPP, null);
        await(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);
        // The broadcast is what ends the pair step; the bond state alone does not.
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // Within await's 5 s, far below the pair thread's 30 s timeout.
        await(() -> bt.isSppConnected(device, SPP));
        // 12 is the value of BluetoothDevice.BOND_BONDED, passed through onBondStatus.
        assertTrue(events.contains("bond 12"));
    }

    private HeadsetStandIn connectedHeadset() {
        HeadsetStandIn headset = new HeadsetStandIn("JL Headset", "11:22:33:44:55:66");
        // A null callback; the result shows up in the recorder events instead.
        bt.connect(headset.getDevice(), null);
        idle();
        return headset;
    }

    /**
     * Runs one BLE scan under the given configuration and checks the devices it reports, whatever
     * their order.
     */
    private void assertScan(BtConnectConfigure configure, String... found) {
        events.clear();
        bt.configure(configure);
        assertTrue(bt.startBleScan(12000));
        idle();
        assertTrue(bt.stopBleScan());
        idle();
        assertEquals("scan 2 true", events.get(0));
        List<String> devices = events.subList(1, events.size() - 1);
        // subList is a view, so sorting it reorders those entries inside events. The expected
        // names can then be given alphabetically while the first and last entries stay the scan
        // start and end.
        Collections.sort(devices);
        assertEquals(Arrays.asList(found), devices);
        assertEquals("scan 2 false", events.get(events.size() - 1));
    }

    /**
     * Both SPP and BLE results go into the same slot, because each test uses only one transport
     * per write.
     */
    private static OnWriteDataCallback writeResult(int[] status, int index) {
        return new OnWriteDataCallback() {
            @Override
            public void onSppResult(BluetoothDevice device, UUID uuid, int result, byte[] data) {
                status[index] = result;
            }

            @Override
            public void onBleResult(BluetoothDevice device, UUID service, UUID characteristic, int result, byte[] data) {
                status[index] = result;
            }
        };
    }

    /**
     * Records statuses and error codes in one list, so their relative order can be asserted;
     * received data is ignored here.
     */
    private static OnBtConnectCallback connectResult(List<String> results) {
        return new OnBtConnectCallback() {
            @Override
            public void onConnectStatus(BluetoothDevice device, int protocol, UUID uuid, int status) {
                results.add("status " + status);
            }

            @Override
            public void onReceiveBleData(BluetoothDevice device, UUID service, UUID characteristic, byte[] data) {
            }

            @Override
            public void onReceiveSppData(BluetoothDevice device, UUID uuid, byte[] data) {
            }

            @Override
            public void onError(BluetoothDevice device, int protocol, UUID uuid, BasicError error) {
                results.add("error " + error.getCode());
            }
        };
    }

    /**
     * Flags, then one manufacturer-specific structure holding the given payload.
     */
    private static byte[] advert(int... payload) {
        // Builds a flags structure (length 2, type 0x01, value 0x06) followed by a
        // manufacturer-specific structure (length payload + 1, type 0xFF). For example,
        // advert(0x78, 0x56, 0, 0) gives 9 bytes: 02 01 06 05 FF 78 56 00 00.
        byte[] record = new byte[5 + payload.length];
        System.arraycopy(new byte[]{0x02, 0x01, 0x06, (byte) (payload.length + 1), (byte) 0xFF}, 0, record, 0, 5);
        for (int i = 0; i < payload.length; i++) record[5 + i] = (byte) payload[i];
        return record;
    }

    /**
     * VID 0xD605, then the flag text as an inner structure of type 0.
     */
    private static byte[] flagAdvert(String flag) {
        // The layout is the two VID bytes 05 D6, a length of text + 1, a type left at 0, then the
        // text. For "JLAISDK" that makes 11 payload values, with the length value equal to 8.
        int[] payload = new int[4 + flag.length()];
        payload[0] = 0x05;
        payload[1] = 0xD6;
        payload[2] = flag.length() + 1;
        for (int i = 0; i < flag.length(); i++) payload[4 + i] = flag.charAt(i);
        return advert(payload);
    }

    /**
     * The 29-byte hash advert: 21 bytes of state, then 8 bytes of hash computed from them.
     */
    private static byte[] hashAdvert(boolean valid) {
        byte[] state = new byte[21];
        for (int i = 0; i < state.length; i++) state[i] = (byte) (i + 1);
        // Puts the chip type and version into byte 6 of the state.
        state[6] = (byte) 0x95; // chip type 9, version 5
        byte[] out = new byte[16];
        // Hashes the first 16 state bytes, using state bytes 13 to 16 as the second input, into 16
        // output bytes.
        HashDecryption.decrypt(Arrays.copyOf(state, 16), 16, Arrays.copyOfRange(state, 13, 17), 4, out);
        int[] payload = new int[29];
        // Negative bytes widen to negative ints here, but advert's cast back to byte restores
        // their original value.
        for (int i = 0; i < 21; i++) payload[i] = state[i];
        // The 8 hash bytes are the odd-indexed output bytes 1, 3, ..., 15, placed after the 21
        // state bytes for 29 in all.
        for (int i = 0; i < 8; i++) payload[21 + i] = out[2 * i + 1];
        // Flipping the low bit of the last hash byte leaves a well-formed advert whose hash no
        // longer matches.
        if (!valid) payload[28] ^= 1;
        return advert(payload);
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles after sending so that registered receivers run before the caller's next assertion.
        idle();
    }

    private static void idle() {
        // Runs only main-looper tasks that are already due; the clock does not move, so no timeout
        // fires.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits up to 5 s for work on the library's threads, running the main looper meanwhile.
     */
    private static void await(BooleanSupplier condition) {
        // A step of 0 keeps the main clock still while waiting, so only real-time library work
        // moves on.
        await(0, condition);
    }

    /**
     * Waits up to 5 s for work on the library's threads, running the main looper meanwhile and
     * letting its clock run on by the given step.
     */
    public static void await(long stepMs, BooleanSupplier condition) {
        // 500 rounds with a 10 ms sleep each give about 5 s of real time. With a nonzero step, the
        // main clock also advances by stepMs per round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Turns a wait that ran out into a test failure instead of letting the test go on with the
        // condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Process-wide singletons outlive a test's Application and adapter: cleared, with the new
     * adapter on.
     */
    public static void resetBluetooth() throws Exception {
        // Nulls the static BluetoothManager.instance and BluetoothUtil.mBluetoothAdapter through
        // reflection, so the values left by an earlier test are gone before setUp calls
        // getInstance.
        for (Field field : new Field[]{BluetoothManager.class.getDeclaredField("instance"),
                BluetoothUtil.class.getDeclaredField("mBluetoothAdapter")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // The library is then used with this test's default adapter switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }
}
