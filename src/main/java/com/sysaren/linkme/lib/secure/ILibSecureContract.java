/*
 * Two helpers sit behind one shared Impl from Factory: des3Encode turns text into Base64
 * ciphertext, and getSignature builds a SHA-256 hex digest. Both use LINKME_KEY, and any failure
 * inside either of them surfaces as IllegalStateException.
 */
package com.sysaren.linkme.lib.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of request payloads (3DES) and request signatures (SHA-256) shared with the wallet server.
 */
public interface ILibSecureContract {

    enum Des3KeyType { LINKME }

    enum SingleKeyType { LINKME }

    enum SingleType { SHA256 }

    /** DESede/ECB/PKCS5Padding of the UTF-8 text, Base64 without line breaks. */
    String des3Encode(Des3KeyType keyType, String text);

    /** The parts (null as "") sorted, joined with "&", then "&key=" + the key; SHA-256 in lower-case hex. */
    String getSignature(SingleKeyType keyType, SingleType type, String... parts);

    class Factory {
        /**
         * Impl has no instance fields, so this one instance serves every thread.
         */
        private static final ILibSecureContract INSTANCE = new Impl();

        public static ILibSecureContract getSingleInstance() {
            return INSTANCE;
        }
    }

    class Impl implements ILibSecureContract {
        /**
         * Its 24 characters give the 24 bytes a DESede key takes; the same key also ends every
         * signed text.
         */
        static final String LINKME_KEY = "sysaren-linkme-wallet-3d";

        @Override
        public String des3Encode(Des3KeyType keyType, String text) {
            try {
                // A new Cipher is made on each call, since a Cipher holds state from init to
                // doFinal and is not meant to be shared across threads.
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(LINKME_KEY.getBytes(StandardCharsets.US_ASCII), "DESede"));
                // A null text throws here and leaves as IllegalStateException.
                byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(out);
            } catch (Exception e) {
                throw new IllegalStateException("des3Encode", e);
            }
        }

        @Override
        public String getSignature(SingleKeyType keyType, SingleType type, String... parts) {
            String[] sorted = new String[parts.length];
            for (int i = 0; i < parts.length; i++) {
                sorted[i] = parts[i] == null ? "" : parts[i];
            }
            // Sorting makes the signature independent of argument order: ("b", "a", null) becomes
            // ["", "a", "b"] and is signed as "&a&b&key=" + the key.
            Arrays.sort(sorted);
            String text = String.join("&", sorted) + "&key=" + LINKME_KEY;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // %02x on a Byte gives two digits even for negative bytes, so the 32-byte
                    // digest becomes 64 hex characters.
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException("getSignature", e);
            }
        }
    }
}
