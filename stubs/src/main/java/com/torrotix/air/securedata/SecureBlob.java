// Stand-in for the plug-in SDK's encrypted blob: AES-GCM keyed by the SHA-256 of the secret,
// in the envelope "SBLOB1" + 12-byte nonce + cipher text with its tag.
package com.torrotix.air.securedata;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureBlob {

    private static final byte[] MAGIC = "SBLOB1".getBytes(StandardCharsets.US_ASCII);
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final byte[] plain;
    private final byte[] envelope;

    private SecureBlob(byte[] plain, byte[] envelope) {
        this.plain = plain;
        this.envelope = envelope;
    }

    public static SecureBlob fromEncryptedBytes(SecretContainer secret, byte[] bytes)
            throws BadEnvelopeException, GeneralSecurityException {
        int header = MAGIC.length + NONCE_LENGTH;
        if (bytes.length <= header || !Arrays.equals(MAGIC, Arrays.copyOf(bytes, MAGIC.length))) {
            throw new BadEnvelopeException("Not an encrypted blob");
        }
        byte[] nonce = Arrays.copyOfRange(bytes, MAGIC.length, header);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, secret, nonce);
        return new SecureBlob(cipher.doFinal(bytes, header, bytes.length - header), bytes.clone());
    }

    public static SecureBlob fromUnencryptedBytes(SecretContainer secret, byte[] bytes)
            throws BadEnvelopeException, GeneralSecurityException {
        byte[] nonce = new byte[NONCE_LENGTH];
        new SecureRandom().nextBytes(nonce);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, secret, nonce).doFinal(bytes);
        byte[] envelope = new byte[MAGIC.length + NONCE_LENGTH + sealed.length];
        System.arraycopy(MAGIC, 0, envelope, 0, MAGIC.length);
        System.arraycopy(nonce, 0, envelope, MAGIC.length, NONCE_LENGTH);
        System.arraycopy(sealed, 0, envelope, MAGIC.length + NONCE_LENGTH, sealed.length);
        return new SecureBlob(bytes.clone(), envelope);
    }

    private static Cipher cipher(int mode, SecretContainer secret, byte[] nonce) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.get());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        return cipher;
    }

    public byte[] get() {
        return plain.clone();
    }

    public byte[] getEncryptedBytes() {
        return envelope.clone();
    }
}
