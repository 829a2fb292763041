/*
 * Signs and verifies parameter maps with RSA keys held as Base64 text. rsaSign reads sign_type,
 * privateKey and charset from the map, builds the string to sign with getSignContent, stores it
 * back under "content" and returns the Base64 signature. rsaCheck later reads that "content" and
 * publicKey from the same map, so on a given map it must follow rsaSign. Key text is read in full
 * through readText or io and Base64-decoded into PKCS8 or X509 key specs. rsa2Sign signs a string
 * the caller has already built, using SHA256WithRSA.
 */
package com.milevia.callcenter.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RSA签名与验签工具类
 */
public class RSAUtils {

    // RSA签名算法
    private static final String SIGN_TYPE_RSA = "RSA";

    // RSA2签名算法
    private static final String SIGN_TYPE_RSA2 = "RSA2";

    // SHA1WithRSA
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * RSA签名
     *
     * @param params
     * @return
     * @throws Exception
     */
    public static String rsaSign(Map params) throws Exception {
        // Each toString call throws NullPointerException if its key is absent, so sign_type,
        // privateKey and charset must all be present in the map.
        String sign_type = params.get("sign_type").toString();
        String privateKeyStr = params.get("privateKey").toString();
        String charset = params.get("charset").toString();

        String signContent = getSignContent(params);
        // The caller's map is written to here: it gains a "content" entry that rsaCheck reads
        // back.
        params.put("content",signContent);
        System.out.println("请求参数生成的字符串为:" + signContent);
        PrivateKey privateKey = null;
        Signature signature = null;
        // "RSA" selects SHA1WithRSA and "RSA2" selects SHA256WithRSA. Both load the key with the
        // RSA KeyFactory. Any other value throws before a key is parsed.
        if (SIGN_TYPE_RSA.equals(sign_type)) {
            privateKey = getPrivateKeyFromPKCS8(SIGN_TYPE_RSA, new ByteArrayInputStream(privateKeyStr.getBytes()));
            signature = Signature.getInstance(SIGN_ALGORITHMS);
        } else if (SIGN_TYPE_RSA2.equals(sign_type)) {
            privateKey = getPrivateKeyFromPKCS8(SIGN_TYPE_RSA, new ByteArrayInputStream(privateKeyStr.getBytes()));
            signature = Signature.getInstance(SIGN_SHA256RSA_ALGORITHMS);
        } else {
            throw new Exception("不是支持的签名类型 : : signType=" + sign_type);
        }
        signature.initSign(privateKey);
        // An empty charset falls back to the platform default encoding, which must match the
        // charset used when verifying.
        if (StringUtils.isEmpty(charset)) {
            signature.update(signContent.getBytes());
        } else {
            signature.update(signContent.getBytes(charset));
        }
        byte[] signed = signature.sign();
        // Base64.DEFAULT inserts line breaks into long output, so the returned signature can
        // contain newlines.
        return new String(Base64.encode(signed,Base64.DEFAULT));
    }

    /**
     * RSA2签名
     *
     * @param content
     * @return
     * @throws Exception
     */
    public static String rsa2Sign(String content, String charset,String privateKeyStr) throws Exception {
        PrivateKey privateKey = getPrivateKeyFromPKCS8(SIGN_TYPE_RSA, new ByteArrayInputStream(privateKeyStr.getBytes()));
        Signature signature = Signature.getInstance(SIGN_SHA256RSA_ALGORITHMS);
        signature.initSign(privateKey);
        signature.update(content.getBytes(charset));
        byte[] signed = signature.sign();
        return new String(Base64.encode(signed,Base64.DEFAULT));
    }

    /**
     * RSA验签名检查
     *
     * @param params
     * @param sign 签名
     * @return 验签通过返回true, 验签失败返回false
     * @throws Exception
     */
    public static boolean rsaCheck(Map params, String sign) throws Exception {
        String sign_type = params.get("sign_type").toString();
        params.get("privateKey").toString();
        String charset = params.get("charset").toString();
        // This is the string rsaSign stored, not one rebuilt from sign_param, so verification
        // checks exactly the text that was signed.
        String signContent = params.get("content").toString();
        String publicKeyStr = params.get("publicKey").toString();
        System.out.println(">>验证的签名为:" + sign);
        System.out.println(">>生成签名的参数为:" + signContent);
        PublicKey publicKey = getPublicKeyFromX509(SIGN_TYPE_RSA, new ByteArrayInputStream(publicKeyStr.getBytes()));
        Signature signature = null;
        if (SIGN_TYPE_RSA.equals(sign_type)) {
            signature = Signature.getInstance(SIGN_ALGORITHMS);
        } else if (SIGN_TYPE_RSA2.equals(sign_type)) {
            signature = Signature.getInstance(SIGN_SHA256RSA_ALGORITHMS);
        } else {
            throw new Exception("不是支持的签名类型 : signType=" + sign_type);

        }
        signature.initVerify(publicKey);
        if (StringUtils.isEmpty(charset)) {
            signature.update(signContent.getBytes());
        } else {
            signature.update(signContent.getBytes(charset));
        }
        // Returns false when the signature does not match. A signature that is not valid Base64
        // throws instead.
        return signature.verify(Base64.decode(sign.getBytes(), Base64.DEFAULT));
    }

    /**
     * 从PKCS8中获取RSA私钥
     *
     * @param algorithm
     * @param ins
     * @return
     * @throws Exception
     */
    public static PrivateKey getPrivateKeyFromPKCS8(String algorithm, InputStream ins) throws Exception {
        // Returns null for a null stream or an empty algorithm. Otherwise the whole stream text
        // must be the Base64 form of a DER PKCS8 key, since it is decoded in one piece and handed
        // to PKCS8EncodedKeySpec.
        if (ins == null || StringUtils.isEmpty(algorithm)) {
            return null;
        }
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        byte[] encodedKey = Base64.decode(readText(ins).getBytes(), Base64.DEFAULT);
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
    }

    /**
     * 从X509中获取RSA公钥
     *
     * @param algorithm
     * @param ins
     * @return
     * @throws Exception
     */
    public static PublicKey getPublicKeyFromX509(String algorithm, InputStream ins) throws Exception {
        // Unlike the private-key reader, this method has no null check and copies the stream
        // through io directly. The text must be Base64 of a DER X509 public key.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        StringWriter writer = new StringWriter();
        io(new InputStreamReader(ins), writer, -1);
        byte[] encodedKey = Base64.decode(writer.toString().getBytes(), Base64.DEFAULT);
        return keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
    }

    /**
     * 拼装请求参数
     *
     * @param params
     * @return
     */
    public static String getSignContent(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        // sign_param is a comma-separated list naming which entries to sign. It is split without
        // trimming, and a missing sign_param throws NullPointerException.
        String[] sign_param = params.get("sign_param").split(",");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < sign_param.length; i++) {
            keys.add(sign_param[i]);
        }
        // Keys are sorted in String order, and entries with an empty key or value are skipped
        // without adding a separator. Example: sign_param "c,a,b" with a=1, b empty and c=3 gives
        // "a=1&c=3".
        Collections.sort(keys);

        int index = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (StringUtils.areNotEmpty(key) && StringUtils.areNotEmpty(value)) {
                sb.append(index == 0 ? "" : "&").append(key).append("=").append(value);
                index++;
            }
        }

        return sb.toString();
    }

    private static String readText(InputStream ins) throws IOException {
        Reader reader = new InputStreamReader(ins);
        StringWriter writer = new StringWriter();
        io(reader, writer, -1);
        return writer.toString();
    }

    private static void io(Reader in, Writer out, int bufferSize) throws IOException {
        if (bufferSize == -1) {
            // A size of -1 selects half of DEFAULT_BUFFER_SIZE: 8192 >> 1 = 4096 chars.
            bufferSize = DEFAULT_BUFFER_SIZE >> 1;
        }

        char[] buffer = new char[bufferSize];
        int amount;
        // Copies until read returns -1. Neither the reader nor the writer is closed here.
        while ((amount = in.read(buffer)) >= 0) {
            out.write(buffer, 0, amount);
        }
    }
}
