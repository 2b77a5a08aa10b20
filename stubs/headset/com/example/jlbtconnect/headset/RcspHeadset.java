package com.example.jlbtconnect.headset;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * A plain stand-in for the headset device (test scope): the command protocol it speaks over the
 * radio of {@link HeadsetStandIn}. It joins the app's frames (FE DC BA flag op len body EF, split
 * by the app to the MTU), answers each command from its own state below, echoing the sequence
 * number, and can push its own commands to the app ({@link #push} and the helpers after it). In a
 * firmware upgrade (E1-E8) it asks the app for the image block by block (E5), keeps it and checks
 * its size and CRC before it answers E6; E7 then reboots it (drops the link).
 * <p>
 * To serve another opcode, add its case to {@link #onCommand}. Tests may override onCommand or
 * {@link #onFrame} to answer otherwise (busy, silent, out of order).
 */
public class RcspHeadset extends HeadsetStandIn {
    private static final String TAG = "RcspHeadset";
    /**
     * The largest frame body it sends and takes (reported in the device info, type 13).
     */
    public static final int MAX_BODY = 520;

    // State. Battery levels in %: left, right, case; each with its charging flag.
    public final int[] battery = {90, 80, 60};
    public final boolean[] charging = {false, false, true};
    /**
     * EQ mode (1..n preset, 0xFF custom) and its ten bands (-8..8); a preset takes its bands from
     * the table.
     */
    public int eqMode = 3;
    public byte[] eqBands;
    public final Map<Integer, byte[]> eqPresets = new HashMap<>();
    /**
     * Key settings {key, action, function} and LED settings {scene, effect}.
     */
    public final List<int[]> keys = new ArrayList<>();
    public final List<int[]> leds = new ArrayList<>();
    public int mic;
    public int workMode;
    public int inEar;
    public int firmwareVersion = 0x1020;
    public String projectCode = "AC693X_HEADSET";
    public int mandatoryUpgrade;
    public int vid = 0x1234, uid = 0x0001, pid = 0x0693;
    public final List<String> pairedRecords = new ArrayList<>();
    /**
     * Its clock, unix seconds, as the app set it (0xC0 type 7).
     */
    public volatile long clock;
    /**
     * Whether it sends ADV notices (0xC3).
     */
    public volatile boolean advNotify = true;

    /**
     * OTA: the length of the upgrade-file info region at offset 0 it checks before an update (E1,
     * E2); it refuses an update while an earbud is below OTA_MIN_BATTERY %.
     */
    public int otaInfoLen = 16;
    public static final int OTA_MIN_BATTERY = 20;
    /**
     * The block size it asks for (E5), within MAX_BODY with status and sn.
     */
    public static final int OTA_BLOCK = 512;
    /**
     * How long it takes to write a block to its flash before it asks for the next, in ms.
     */
    public static final int OTA_BLOCK_WRITE_MS = 20;
    /**
     * A simulated flash fault: the offset of the image byte it stores wrong, -1 for none.
     */
    public volatile int flashFault = -1;
    /**
     * Update mode (E3 .. E4/E7), and the firmware image it receives there, sized by E8.
     */
    public volatile boolean inUpdateMode;
    public volatile byte[] image;
    private byte[] otaInfo = new byte[0];
    private int otaRefusal = 2;
    private long imageCrc;
    private int imageNext;
    private int askedSn = -1;
    private int askedLen;
    private boolean imageOk;

    private final ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();
    private final Handler air = new Handler(Looper.getMainLooper());
    private int sn;
    private int advSeq;

    public RcspHeadset(String name, String address) {
        super(name, address);
        eqPresets.put(1, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        eqPresets.put(2, new byte[]{5, 4, 2, 0, -1, -1, 0, 2, 4, 5});
        eqPresets.put(3, new byte[]{-1, 0, 2, 4, 5, 5, 4, 2, 0, -1});
        eqPresets.put(4, new byte[]{4, 3, 2, 1, 0, 0, 1, 2, 3, 4});
        eqPresets.put(5, new byte[]{3, 2, 0, 2, 3, 3, 2, 0, 2, 3});
        eqPresets.put(6, new byte[]{2, 2, 1, 0, 0, 1, 2, 3, 3, 2});
        eqBands = eqPresets.get(eqMode).clone();
        restoreDefaults();
        pairedRecords.addAll(Arrays.asList("66:55:44:33:22:11", "66:55:44:33:22:12"));
    }

    /**
     * The factory settings: keys, LED, mic, work mode, in-ear.
     */
    public synchronized void restoreDefaults() {
        keys.clear();
        keys.addAll(Arrays.asList(new int[]{1, 1, 3}, new int[]{2, 1, 3}, new int[]{1, 2, 5}, new int[]{2, 2, 6}));
        leds.clear();
        leds.addAll(Arrays.asList(new int[]{1, 1}, new int[]{2, 2}, new int[]{3, 3}));
        mic = 0;
        workMode = 1;
        inEar = 1;
    }

    @Override
    protected synchronized void onDataFromApp(byte[] chunk) {
        inBuffer.write(chunk, 0, chunk.length);
        byte[] buf = inBuffer.toByteArray();
        int start = 0;
        while (true) {
            int head = indexOfPrefix(buf, start);
            if (head < 0) {
                start = Math.max(start, buf.length - 2); // a prefix may still be split
                break;
            }
            start = head;
            if (buf.length < head + 7) break;
            int end = head + 7 + ((buf[head + 5] & 0xFF) << 8 | buf[head + 6] & 0xFF);
            if (buf.length <= end) break;
            if (buf[end] == (byte) 0xEF) {
                onFrame(Arrays.copyOfRange(buf, head, end + 1));
                start = end + 1;
            } else {
                start = head + 1;
            }
        }
        inBuffer.reset();
        inBuffer.write(buf, start, buf.length - start);
    }

    /**
     * One whole frame from the app: a command (flag bit 7) goes to {@link #onCommand}; a reply
     * from the app (e.g. status 2 to an unknown command) is only logged.
     */
    protected void onFrame(byte[] frame) {
        int op = frame[4] & 0xFF;
        byte[] body = Arrays.copyOfRange(frame, 7, frame.length - 1);
        if ((frame[3] & 0x80) != 0) {
            onCommand(op, body[0] & 0xFF, Arrays.copyOfRange(body, 1, body.length));
        } else if (op == 0xE5) {
            onBlock(body[0], body[1] & 0xFF, Arrays.copyOfRange(body, 2, body.length));
        } else {
            log(String.format("reply from app to %02X: status %d, sn %d", op, body[0], body[1] & 0xFF));
        }
    }

    /**
     * Answers one command of the app from the state: one case per opcode.
     *
     * @param payload what follows the sequence number
     */
    protected synchronized void onCommand(int op, int sn, byte[] payload) {
        switch (op) {
            case 0x03: // device info
                log("device info asked: " + getName() + ", version " + Integer.toHexString(firmwareVersion)
                        + ", mandatory upgrade " + mandatoryUpgrade);
                reply(op, sn, 0, join(ltv(5, be2(firmwareVersion)), ltv(9, mandatoryUpgrade), ltv(12, bytes(projectCode)),
                        ltv(13, be2(MAX_BODY), be2(MAX_BODY)), ltv(16, bytes(getName()))));
                break;
            case 0x07: // EQ read: fn FF, mask
                reply(op, sn, 0, join(new byte[]{(byte) 0xFF}, (payload[4] & 0x10) != 0 ? eq() : new byte[0]));
                break;
            case 0x08: // EQ set: fn FF, LTV type 4 = mode + bands
                walkLtv(payload, 1, (type, data) -> {
                    if (type != 4) return;
                    eqMode = data[0] & 0xFF;
                    byte[] preset = eqPresets.get(eqMode);
                    eqBands = preset != null ? preset.clone() : Arrays.copyOfRange(data, 1, data.length);
                    log("EQ set: mode " + eqMode + ", bands " + Arrays.toString(eqBands));
                });
                reply(op, sn, 0, new byte[0]);
                break;
            case 0xC0: // ADV settings: LTV. In game mode (2) it refuses all but the work mode and the time: result 1
                int[] result = {0};
                walkLtv(payload, 0, (type, data) -> {
                    if (workMode == 2 && type != 5 && type != 7) {
                        result[0] = 1;
                    } else if (!setAdv(type, data)) {
                        result[0] = 2;
                    }
                });
                reply(op, sn, 0, new byte[]{(byte) result[0]});
                break;
            case 0xC1: // ADV info: the types of the mask
                int mask = (payload[0] & 0xFF) << 24 | (payload[1] & 0xFF) << 16 | (payload[2] & 0xFF) << 8 | payload[3] & 0xFF;
                reply(op, sn, 0, advInfo(mask));
                break;
            case 0xC3: // ADV notice switch
                advNotify = payload[0] == 1;
                log("ADV notices " + (advNotify ? "on" : "off"));
                reply(op, sn, 0, new byte[]{0});
                break;
            case 0xC5: // system op: 1 restore factory settings, 2 clear paired records
                if (payload[0] == 1) restoreDefaults();
                if (payload[0] == 2) pairedRecords.clear();
                log("system op " + payload[0]);
                reply(op, sn, 0, new byte[]{payload[0], (byte) (payload[0] == 1 || payload[0] == 2 ? 0 : 1)});
                break;
            case 0xE1: // OTA: the region of the upgrade file it checks (offset, length)
                reply(op, sn, 0, join(be4(0), be2(otaInfoLen)));
                break;
            case 0xE2: // OTA: can it update, given that region: 0 yes, 1 battery low, 2 no info
                otaInfo = payload;
                otaRefusal = payload.length == 0 ? 2 : Math.min(battery[0], battery[1]) < OTA_MIN_BATTERY ? 1 : 0;
                log("update asked: " + (otaRefusal == 0 ? "can" : "refused " + otaRefusal));
                reply(op, sn, 0, new byte[]{(byte) otaRefusal});
                break;
            case 0xE3: // OTA: enter update mode, if E2 said it can
                inUpdateMode = otaRefusal == 0;
                reply(op, sn, 0, new byte[]{(byte) (inUpdateMode ? 0 : 1)});
                break;
            case 0xE8: // OTA: image size and CRC32; then it asks for the image block by block
                if (!inUpdateMode) {
                    reply(op, sn, 0, new byte[]{1});
                    break;
                }
                image = new byte[be4(payload, 0)];
                imageCrc = be4(payload, 4) & 0xFFFFFFFFL;
                imageNext = 0;
                imageOk = false;
                reply(op, sn, 0, new byte[]{0});
                askBlock();
                break;
            case 0xE6: // OTA: check what it stored: all of it, its CRC and the region of E2
                CRC32 crc = new CRC32();
                if (image != null) crc.update(image);
                imageOk = image != null && imageNext == image.length && crc.getValue() == imageCrc
                        && Arrays.equals(Arrays.copyOf(image, otaInfo.length), otaInfo);
                log("image " + (imageOk ? "ok" : "bad"));
                reply(op, sn, 0, new byte[]{(byte) (imageOk ? 0 : 1)});
                break;
            case 0xE4: // OTA: leave update mode, drop the image, ask for no more
                inUpdateMode = false;
                image = null;
                askedSn = -1;
                log("update cancelled");
                reply(op, sn, 0, new byte[]{0});
                break;
            case 0xE7: // reboot (0) or shut down (1): answer, then drop the link
                // It boots the new image if it checked it, and then asks for no mandatory update.
                if (imageOk) mandatoryUpgrade = 0;
                inUpdateMode = imageOk = false;
                reply(op, sn, 0, new byte[]{0});
                dropLink();
                break;
            default:
                log(String.format("unknown command %02X", op));
                reply(op, sn, 2, new byte[0]);
                break;
        }
    }

    /**
     * Applies one ADV setting record (0xC0); false for a type it does not know.
     */
    private boolean setAdv(int type, byte[] data) {
        switch (type) {
            case 7:
                clock = (data[0] & 0xFFL) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
                log("clock set to " + clock + " (" + new Date(clock * 1000) + ")");
                return true;
            case 2:
                for (int[] key : keys) {
                    if (key[0] == (data[0] & 0xFF) && key[1] == (data[1] & 0xFF)) key[2] = data[2] & 0xFF;
                }
                return true;
            case 3:
                for (int[] led : leds) {
                    if (led[0] == (data[0] & 0xFF)) led[1] = data[1] & 0xFF;
                }
                return true;
            case 4:
                mic = data[0] & 0xFF;
                return true;
            case 5:
                workMode = data[0] & 0xFF;
                return true;
            case 8:
                inEar = data[0] & 0xFF;
                return true;
            default:
                return false;
        }
    }

    private byte[] advInfo(int mask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int type = 0; type <= 8; type++) {
            if ((mask & 1 << type) == 0) continue;
            byte[] item;
            switch (type) {
                case 0:
                    item = new byte[3];
                    for (int i = 0; i < 3; i++) item[i] = (byte) (battery[i] | (charging[i] ? 0x80 : 0));
                    break;
                case 1:
                    item = bytes(getName());
                    break;
                case 2:
                    item = flat(keys);
                    break;
                case 3:
                    item = flat(leds);
                    break;
                case 4:
                    item = new byte[]{(byte) mic};
                    break;
                case 5:
                    item = new byte[]{(byte) workMode};
                    break;
                case 6:
                    item = join(be2(vid), be2(uid), be2(pid));
                    break;
                case 8:
                    item = new byte[]{(byte) inEar};
                    break;
                default:
                    continue;
            }
            out.write(ltv(type, item), 0, item.length + 2);
        }
        return out.toByteArray();
    }

    /**
     * E5 to the app: the next block of the image it wants, or offset 0, length 0 when it has all.
     */
    private synchronized void askBlock() {
        if (image == null) return;
        askedLen = Math.min(OTA_BLOCK, image.length - imageNext);
        askedSn = sn;
        push(0xE5, true, join(be4(askedLen == 0 ? 0 : imageNext), be2(askedLen)));
    }

    /**
     * The app's answer to E5: status, sn, the block. It stores the block it asked for and asks
     * for the next; any other answer it drops and asks no more.
     */
    private synchronized void onBlock(int status, int sn, byte[] block) {
        if (image == null || sn != askedSn || askedLen == 0) return;
        if (status != 0 || block.length != askedLen) {
            log("bad block at " + imageNext);
            return;
        }
        System.arraycopy(block, 0, image, imageNext, block.length);
        if (flashFault >= imageNext && flashFault < imageNext + block.length) image[flashFault] ^= 0xFF;
        imageNext += block.length;
        air.postDelayed(this::askBlock, OTA_BLOCK_WRITE_MS);
    }

    private byte[] eq() {
        return ltv(4, new byte[]{(byte) eqMode}, eqBands);
    }

    // Pushes: commands of the headset to the app.

    /**
     * Sends a command of its own (flag 0x80, or 0xC0 when it wants a reply) with its next sequence
     * number; for 0x01 the payload starts with the xmOpCode.
     */
    public synchronized void push(int op, boolean wantReply, byte[] payload) {
        sendToApp(frame(wantReply ? 0xC0 : 0x80, op, join(new byte[]{(byte) sn}, payload)));
        sn = (sn + 1) & 0xFF;
    }

    /**
     * 0x01: data for the app.
     */
    public void pushData(int xmOpCode, byte[] data) {
        push(0x01, false, join(new byte[]{(byte) xmOpCode}, data));
    }

    /**
     * 0x09: its EQ changed.
     */
    public void pushEq() {
        push(0x09, false, join(new byte[]{(byte) 0xFF}, eq()));
    }

    /**
     * 0xC2: an ADV notice with its state: vid, uid, pid, chip|version, address, action, left,
     * right, case, seq (18 bytes).
     */
    public void pushAdvNotify(int action) {
        byte[] address = new byte[6];
        String[] parts = getAddress().split(":");
        for (int i = 0; i < 6; i++) address[i] = (byte) Integer.parseInt(parts[i], 16);
        byte[] levels = new byte[4];
        levels[0] = (byte) action;
        for (int i = 0; i < 3; i++) levels[i + 1] = (byte) (battery[i] | (charging[i] ? 0x80 : 0));
        push(0xC2, false, join(be2(vid), be2(uid), be2(pid), new byte[]{0}, address, levels, new byte[]{(byte) advSeq++}));
    }

    /**
     * 0xC4: asks the app for an operation (0 read the ADV info, 1 reboot needed, 2 set the time).
     */
    public void requestAdvOp(int op) {
        push(0xC4, false, new byte[]{(byte) op});
    }

    /**
     * Reboots: drops the link once what it sent is out.
     */
    public void dropLink() {
        log("rebooting");
        air.post(() -> {
            for (BluetoothGatt gatt : shadowOf(getDevice()).getBluetoothGatts()) {
                shadowOf(gatt).notifyDisconnection(getAddress());
            }
        });
    }

    /**
     * A reply frame: status, sn, payload.
     */
    protected void reply(int op, int sn, int status, byte[] payload) {
        sendToApp(frame(0x00, op, join(new byte[]{(byte) status, (byte) sn}, payload)));
    }

    public static byte[] frame(int flag, int op, byte[] body) {
        return join(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) flag, (byte) op},
                be2(body.length), body, new byte[]{(byte) 0xEF});
    }

    private static int indexOfPrefix(byte[] buf, int from) {
        for (int i = from; i + 2 < buf.length; i++) {
            if (buf[i] == (byte) 0xFE && buf[i + 1] == (byte) 0xDC && buf[i + 2] == (byte) 0xBA) return i;
        }
        return -1;
    }

    private interface LtvItem {
        void take(int type, byte[] data);
    }

    private static void walkLtv(byte[] p, int index, LtvItem item) {
        while (index + 2 <= p.length && (p[index] & 0xFF) >= 2 && index + 1 + (p[index] & 0xFF) <= p.length) {
            item.take(p[index + 1] & 0xFF, Arrays.copyOfRange(p, index + 2, index + 1 + (p[index] & 0xFF)));
            index += 1 + (p[index] & 0xFF);
        }
    }

    private static byte[] ltv(int type, int value) {
        return ltv(type, new byte[]{(byte) value});
    }

    private static byte[] ltv(int type, byte[]... parts) {
        byte[] data = join(parts);
        return join(new byte[]{(byte) (data.length + 1), (byte) type}, data);
    }

    private static byte[] flat(List<int[]> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] row : rows) {
            for (int v : row) out.write(v);
        }
        return out.toByteArray();
    }

    private static byte[] be4(int value) {
        return join(be2(value >> 16), be2(value));
    }

    private static int be4(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    private static byte[] be2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static void log(String text) {
        System.out.println(TAG + ": " + text);
    }
}
