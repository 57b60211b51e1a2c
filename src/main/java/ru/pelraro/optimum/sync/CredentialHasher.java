/*
 * Stretches a credential into a Base64 string with 5000 SHA-512 rounds. The first round hashes the
 * token followed by the credential, and each later round hashes the previous 64-byte digest
 * followed by the credential again.
 */
package ru.pelraro.optimum.sync;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class CredentialHasher {
    static String hash(@NonNull String credential, @NonNull String token) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] salt = credential.getBytes("utf-8");
            digest.update(token.getBytes("utf-8"));
            byte[] hash = digest.digest(salt);
            for (int i = 0; i < 4999; i++) {
                digest.update(hash);
                hash = digest.digest(salt);
            }
            // DEFAULT flags wrap the 88-character output and end it with a newline.
            return Base64.encodeToString(hash, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException("Cannot evaluate credentials hash", e);
        }
    }
}
