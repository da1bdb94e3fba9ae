package com.talvarex.evrorex.jncrypt;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;

/**
 * Decodes the encrypted values the API sends: Base64 of JNCryptor's AES-256 format, with a
 * password made from the ids. Both methods answer "" when the value does not decrypt.
 */
public class Security {

    /**
     * Decrypts an issue path or bucket name; the password is the edition id.
     */
    public static String getD(String value, String editionId) {
        return decrypt(value, editionId);
    }

    /**
     * Decrypts a purchase's file path or password; the password is the key followed by the issue id.
     */
    public static String getE(String value, String issueId, String key) {
        // Order matters: the key comes first. For example, key "k" and issue "7" give the password
        // "k7".
        return decrypt(value, key + issueId);
    }

    private static String decrypt(String value, String password) {
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            return new String(new AES256JNCryptor().decryptData(data, password.toCharArray()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
