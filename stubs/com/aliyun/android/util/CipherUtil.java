// Stand-in for the old Aliyun OSS SDK's cipher helper, on javax.crypto (ECB, PKCS5 padding).
package com.aliyun.android.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    public enum CipherAlgorithm {
        DES, AES
    }

    public static byte[] encrypt(byte[] data, byte[] key, CipherAlgorithm algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        if (algorithm == CipherAlgorithm.DES) {
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        }
        return cipher.doFinal(data);
    }
}
