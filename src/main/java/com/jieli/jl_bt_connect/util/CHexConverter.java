/*
 * Converts between bytes, unsigned integers and uppercase hex text. Every method is static and
 * keeps no state, so the methods can be called in any order.
 */
package com.jieli.jl_bt_connect.util;

/**
 * 十六进制与字节转换工具
 * <p>
 * Multi-byte values are big-endian. jl_bt_rcsp's CHexConverter and jl_bt_ota's CHexConver
 * inherit these methods.
 * </p>
 */
public class CHexConverter {
    private final static char[] mChars = "0123456789ABCDEF".toCharArray();

    public static int byteToInt(byte b) {
        // The mask stops sign extension, so (byte) 0x9C gives 156 rather than -100.
        return b & 0xFF;
    }

    public static byte intToByte(int value) {
        // Only the low 8 bits are kept: 300 (0x12C) becomes 0x2C, which is 44.
        return (byte) value;
    }

    public static int bytesToInt(byte high, byte low) {
        // For example, high 0x12 and low 0x34 give 0x1234, which is 4660.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int bytesToInt(byte[] data) {
        int value = 0;
        // A null array gives 0, and so does an empty one, because the loop never runs.
        if (data == null) return value;
        for (byte b : data) {
            // Each byte shifts the earlier value up 8 bits. {0x01, 0x02, 0x03} gives 0x010203,
            // which is 66051. With more than four bytes, only the last four remain.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] int2byte2(int value) {
        // Only the low 16 bits of value are kept: 0x1234 gives {0x12, 0x34}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] intToBigBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 8 bits, most significant first
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Each pass reads only the lowest bit, so the sign kept by the shift never matters.
            // For example, 0x05 gives {0,0,0,0,0,1,0,1}.
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * 8 bits, index i holds bit i
     */
    public static byte[] getBooleanArrayBig(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            // For example, 0x05 gives {1,0,1,0,0,0,0,0}.
            array[i] = (byte) ((b >> i) & 1);
        }
        return array;
    }

    public static byte decodeHexChar(char high, char low) {
        // For example, 'A' and 'F' give (byte) 0xAF.
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }

    public static String intToHexString(int value) {
        // Output is lowercase with no padding, and negative values come out as 8 two's-complement
        // digits: 255 gives "ff" and -1 gives "ffffffff".
        return Integer.toHexString(value);
    }

    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        // len is clamped to the array length, and zero or a negative len gives "". For example,
        // {0x0A, (byte) 0xFF} with len 5 gives "0AFF".
        for (int i = 0; i < Math.min(len, data.length); i++) {
            // The & 0x0F after >> 4 drops the sign bits, so a negative byte still indexes 0 to 15.
            sb.append(mChars[(data[i] >> 4) & 0x0F]).append(mChars[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 6 bytes to "AA:BB:CC:DD:EE:FF"; any other length gives ""
     */
    public static String hexDataConvertToAddress(byte[] data) {
        if (data == null || data.length != 6) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(':');
            sb.append(mChars[(data[i] >> 4) & 0x0F]).append(mChars[data[i] & 0x0F]);
        }
        return sb.toString();
    }
}
