// Stand-in for libsodium-jni's PrivateKey (its native library can't load on this JVM): holds the
// 32-byte curve25519 secret key.
package org.libsodium.jni.keys;

public class PrivateKey {
    private final byte[] key;

    public PrivateKey(byte[] key) {
        this.key = key.clone();
    }

    public byte[] toBytes() {
        return key.clone();
    }
}
