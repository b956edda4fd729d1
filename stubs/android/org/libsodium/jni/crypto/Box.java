// Stand-in for libsodium-jni's Box (its native library can't load on this JVM); hands the crypto
// to jnacl (curve25519xsalsa20poly1305). Output is libsodium's crypto_box_easy format:
// 16-byte MAC + ciphertext, no zero padding.
package org.libsodium.jni.crypto;

import com.neilalexander.jnacl.crypto.curve25519xsalsa20poly1305;

public class Box {
    private static final int ZEROBYTES = 32;
    private static final int BOXZEROBYTES = 16;

    private final byte[] sharedKey = new byte[32];

    public Box(byte[] publicKey, byte[] privateKey) {
        check(publicKey, 32, "public key");
        check(privateKey, 32, "private key");
        curve25519xsalsa20poly1305.crypto_box_beforenm(sharedKey, publicKey, privateKey);
    }

    public byte[] encrypt(byte[] nonce, byte[] message) {
        check(nonce, 24, "nonce");
        byte[] m = new byte[ZEROBYTES + message.length];
        System.arraycopy(message, 0, m, ZEROBYTES, message.length);
        byte[] c = new byte[m.length];
        if (curve25519xsalsa20poly1305.crypto_box_afternm(c, m, m.length, nonce, sharedKey) != 0) {
            throw new RuntimeException("Encryption failed");
        }
        byte[] out = new byte[c.length - BOXZEROBYTES];
        System.arraycopy(c, BOXZEROBYTES, out, 0, out.length);
        return out;
    }

    public byte[] decrypt(byte[] nonce, byte[] ciphertext) {
        check(nonce, 24, "nonce");
        if (ciphertext.length < BOXZEROBYTES) {
            throw new RuntimeException("Decryption failed. Ciphertext failed verification");
        }
        byte[] c = new byte[BOXZEROBYTES + ciphertext.length];
        System.arraycopy(ciphertext, 0, c, BOXZEROBYTES, ciphertext.length);
        byte[] m = new byte[c.length];
        if (curve25519xsalsa20poly1305.crypto_box_open_afternm(m, c, c.length, nonce, sharedKey) != 0) {
            throw new RuntimeException("Decryption failed. Ciphertext failed verification");
        }
        byte[] out = new byte[m.length - ZEROBYTES];
        System.arraycopy(m, ZEROBYTES, out, 0, out.length);
        return out;
    }

    static void check(byte[] data, int size, String what) {
        if (data == null || data.length != size) {
            throw new RuntimeException("Invalid size: " + what);
        }
    }
}
