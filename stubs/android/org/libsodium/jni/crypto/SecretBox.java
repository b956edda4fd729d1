// Stand-in for libsodium-jni's SecretBox (its native library can't load on this JVM); hands the
// crypto to jnacl (xsalsa20poly1305). Output is libsodium's crypto_secretbox_easy format:
// 16-byte MAC + ciphertext, no zero padding.
package org.libsodium.jni.crypto;

import com.neilalexander.jnacl.crypto.xsalsa20poly1305;

public class SecretBox {
    private static final int ZEROBYTES = 32;
    private static final int BOXZEROBYTES = 16;

    private final byte[] key;

    public SecretBox(byte[] key) {
        Box.check(key, 32, "key");
        this.key = key.clone();
    }

    public byte[] encrypt(byte[] nonce, byte[] message) {
        Box.check(nonce, 24, "nonce");
        byte[] m = new byte[ZEROBYTES + message.length];
        System.arraycopy(message, 0, m, ZEROBYTES, message.length);
        byte[] c = new byte[m.length];
        if (xsalsa20poly1305.crypto_secretbox(c, m, m.length, nonce, key) != 0) {
            throw new RuntimeException("Encryption failed");
        }
        byte[] out = new byte[c.length - BOXZEROBYTES];
        System.arraycopy(c, BOXZEROBYTES, out, 0, out.length);
        return out;
    }

    public byte[] decrypt(byte[] nonce, byte[] ciphertext) {
        Box.check(nonce, 24, "nonce");
        if (ciphertext.length < BOXZEROBYTES) {
            throw new RuntimeException("Decryption failed. Ciphertext failed verification");
        }
        byte[] c = new byte[BOXZEROBYTES + ciphertext.length];
        System.arraycopy(ciphertext, 0, c, BOXZEROBYTES, ciphertext.length);
        byte[] m = new byte[c.length];
        if (xsalsa20poly1305.crypto_secretbox_open(m, c, c.length, nonce, key) != 0) {
            throw new RuntimeException("Decryption failed. Ciphertext failed verification");
        }
        byte[] out = new byte[m.length - ZEROBYTES];
        System.arraycopy(m, ZEROBYTES, out, 0, out.length);
        return out;
    }
}
