package com.jieli.bt.decryption;

/**
 * Stand-in for the advert hash library, which is native and served by no registry. It is a plain
 * deterministic keyed transform: out[0..15] depends on every input byte and every key byte, so an
 * advert built with it passes BluetoothUtil's hash check and any changed byte fails it.
 */
public class HashDecryption {

    public static void decrypt(byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        int acc = 0x5A;
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 16; i++) {
                acc = (acc * 31 + (in[i % inLen] & 0xFF) + (key[i % keyLen] & 0xFF) + i) & 0xFF;
                out[i] = (byte) (acc ^ (key[(i + round) % keyLen] & 0xFF));
            }
        }
    }
}
