/*
 * Prepares request payloads. buildQuery makes a URL-encoded query string. getSignCheckContentV2
 * makes the sorted string that rsa2Sign passes to RSAUtils.rsa2Sign with UTF-8. aesEncrypt and
 * aesDecrypt run AES/CBC/PKCS5Padding with a Base64 key and the block-sized IV from initIv.
 * Encrypt and decrypt agree on the IV bytes because both take them from initIv with the same
 * algorithm.
 */
package com.milevia.callcenter.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
    private static final String AES_CBC_PCK_ALG = "AES/CBC/PKCS5Padding";
    private static final String AES_ALG = "AES";
    /**
     * Computed once when the class loads and reused by every aesEncrypt call.
     */
    private static final byte[] AES_IV = initIv(AES_CBC_PCK_ALG);

    /**
     * Returns null for a null or empty map, and an empty string when every entry has an empty name
     * or value. Entries follow the map's iteration order. Only values are URL-encoded, so a="x y"
     * gives "a=x+y".
     */
    public static String buildQuery(Map<String, String> params) throws Exception {
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            boolean hasParam = false;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                if (StringUtils.areNotEmpty(name, value)) {
                    if (hasParam) {
                        query.append("&");
                    } else {
                        hasParam = true;
                    }

                    query.append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
                }
            }

            return query.toString();
        } else {
            return null;
        }
    }

    public static String rsa2Sign(Map<String, String> params, String privateKey) throws Exception {
        return RSAUtils.rsa2Sign(getSignCheckContentV2(params), "UTF-8", privateKey);
    }

    public static String aesEncrypt(String content, String encryptKey) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(AES_IV);
            // The Base64-decoded key must be 16, 24 or 32 bytes long for AES; otherwise init
            // throws, and the error is rewrapped below with the cause kept.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(encryptKey.getBytes(), Base64.DEFAULT), "AES"), iv);
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return new String(Base64.encode(encrypted,Base64.DEFAULT));
        } catch (Exception e) {
            throw new Exception("AES加密失败：Aescontent = " + content, e);
        }
    }

    public static String aesDecrypt(String encryptStr, String decryptKey) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A fresh array from initIv with the same content as AES_IV, so decryption matches
            // what aesEncrypt produced.
            IvParameterSpec iv = new IvParameterSpec(initIv("AES/CBC/PKCS5Padding"));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(decryptKey.getBytes(), Base64.DEFAULT), "AES"), iv);
            byte[] result = cipher.doFinal(Base64.decode(encryptStr.getBytes(), Base64.DEFAULT));
            return new String(result, "UTF-8");
        } catch (Exception e) {
            throw new Exception("AES解密失败：Aescontent = " + encryptStr, e);
        }
    }

    /**
     * The array length is the cipher's block size, which is 16 for AES, and the loop sets every
     * element to 0. If the cipher cannot be obtained, a 16-byte array built the same way is
     * returned.
     */
    private static byte[] initIv(String fullAlg) {
        try {
            Cipher cipher = Cipher.getInstance(fullAlg);
            int blockSize = cipher.getBlockSize();
            byte[] iv = new byte[blockSize];

            for (int i = 0; i < blockSize; ++i) {
                iv[i] = 0;
            }

            return iv;
        } catch (Exception e) {
            int blockSize = 16;
            byte[] iv = new byte[blockSize];

            for (int i = 0; i < blockSize; ++i) {
                iv[i] = 0;
            }

            return iv;
        }
    }

    public static String getSignCheckContentV2(Map<String, String> params) {
        if (params == null) {
            return null;
        } else {
            // Removes "sign" from the caller's map itself, not from a copy. Example: {sign=x, b=2,
            // a=1} gives "a=1&b=2". Values are not URL-encoded.
            params.remove("sign");
            StringBuilder content = new StringBuilder();
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            int index = 0;

            for (int i = 0; i < keys.size(); ++i) {
                String key = keys.get(i);
                String value = params.get(key);
                if (StringUtils.areNotEmpty(key, value)) {
                    content.append(index == 0 ? "" : "&").append(key).append("=").append(value);
                    ++index;
                }
            }

            return content.toString();
        }
    }
}
