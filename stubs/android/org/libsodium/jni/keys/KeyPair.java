// Stand-in for libsodium-jni's KeyPair (its native library can't load on this JVM); makes the
// curve25519 key pair with jnacl.
package org.libsodium.jni.keys;

import com.neilalexander.jnacl.crypto.curve25519xsalsa20poly1305;

public class KeyPair {
    private final byte[] publicKey = new byte[32];
    private final byte[] secretKey = new byte[32];

    public KeyPair() {
        curve25519xsalsa20poly1305.crypto_box_keypair(publicKey, secretKey);
    }

    public PublicKey getPublicKey() {
        return new PublicKey(publicKey);
    }

    public PrivateKey getPrivateKey() {
        return new PrivateKey(secretKey);
    }
}
