/*
 * Hashes text with SHA-1 and spells the 20-byte digest out as hexadecimal.
 */
package com.melvebex.utils;

import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Strings {

    /**
     * The SHA-1 of the UTF-8 text as 40 lower-case hex digits.
     */
    @NonNull
    public static String hashWithSha1(@NonNull String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads to two digits and treats a negative byte as unsigned, so byte -1 gives
                // ff and the digest always gives 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run.
            // Rethrowing unchecked spares callers a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
