// Stand-in for libsodium-jni's PublicKey (its native library can't load on this JVM): holds the
// 32-byte curve25519 public key.
package org.libsodium.jni.keys;

public class PublicKey {
    private final byte[] key;

    public PublicKey(byte[] key) {
        this.key = key.clone();
    }

    public byte[] toBytes() {
        return key.clone();
    }
}
