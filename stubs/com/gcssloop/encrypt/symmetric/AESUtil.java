// Stand-in for the gcssloop encrypt library's AESUtil, on javax.crypto: AES with a 128-bit key
// drawn from the password; encrypting gives Base64 text, decrypting takes it back.
package com.gcssloop.encrypt.symmetric;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /** Returns null when the text can't be processed (e.g. not our Base64 cipher text). */
    public static String aes(String content, String password, int type) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(type, new SecretKeySpec(key, "AES"));
            if (type == Cipher.ENCRYPT_MODE) {
                byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            byte[] out = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
