// Stand-in for libsodium-jni's Box (its native library can't load on this JVM); hands the crypto
// to jnacl (curve25519xsalsa20poly1305's key exchange, then SecretBox). Output is libsodium's
// crypto_box_easy format: 16-byte MAC + ciphertext, no zero padding.
package org.libsodium.jni.crypto;

import com.neilalexander.jnacl.crypto.curve25519xsalsa20poly1305;

public class Box {
    /** After the key exchange, a box is a secret box under the shared key (NaCl's crypto_box_afternm). */
    private final SecretBox box;

    public Box(byte[] publicKey, byte[] privateKey) {
        check(publicKey, 32, "public key");
        check(privateKey, 32, "private key");
        byte[] sharedKey = new byte[32];
        curve25519xsalsa20poly1305.crypto_box_beforenm(sharedKey, publicKey, privateKey);
        box = new SecretBox(sharedKey);
    }

    public byte[] encrypt(byte[] nonce, byte[] message) {
        return box.encrypt(nonce, message);
    }

    public byte[] decrypt(byte[] nonce, byte[] ciphertext) {
        return box.decrypt(nonce, ciphertext);
    }

    static void check(byte[] data, int size, String what) {
        if (data == null || data.length != size) {
            throw new RuntimeException("Invalid size: " + what);
        }
    }
}
