/*
 * RSA helpers for key generation, encryption, decryption, signing and verification, with keys and
 * outputs passed as Base64 strings through the package's Base64 class. Public keys are
 * X.509-encoded and private keys PKCS#8; the cipher is always RSA/ECB/PKCS1Padding and signatures
 * use MD5withRSA. Data longer than one RSA block is chunked: rsaPublicKeyEncrypt encrypts pieces
 * of keySize/8 − 11 bytes, rsaPrivateKeyDecrypt splits ciphertext into keySize/8-byte blocks, and
 * decrypt uses fixed 128-byte blocks. keySize is a mutable static shared by key generation and
 * chunking, so it has to match the key actually in use.
 */
package com.melredor.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Java实现RSA加密
 */
public class RSAUtils {
    /**
     * 签名算法
     */
    public static final String SIGN_ALGORITHM = "MD5withRSA";

    /**
     * RSA密钥长度，默认是1024
     */
    public static int keySize = 1024;

    /**
     * 加密算法RSA
     */
    public static final String ALGORITHM_RSA = "RSA";
    /**
     * Map keys under which generateKeys stores the key objects and getPublicKey and getPrivateKey
     * read them back.
     */
    public static final String PUBLIC_KEY_MAP_KEY = "RSAPublicKey";
    public static final String PRIVATE_KEY_MAP_KEY = "RSAPrivateKey";

    /**
     * 生成 RSA 密钥对
     * 
     * @return 密钥对 Map
     * @throws Exception
     */
    public static Map<String, Object> generateKeys() throws Exception {

        // KeyPairGenerator类用于生成公钥和私钥对，基于RSA算法生成对象
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM_RSA);
        // 初始化密钥对生成器
        keyPairGen.initialize(keySize);
        // 生成一个密钥对，保存在keyPair中
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // 得到私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // 得到公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        // 公钥、私钥存储在Map中
        Map<String, Object> map = new HashMap<String, Object>(2);
        map.put(PUBLIC_KEY_MAP_KEY, publicKey);
        map.put(PRIVATE_KEY_MAP_KEY, privateKey);

        // The map holds key objects, not encoded strings; getPublicKey and getPrivateKey turn them
        // into Base64.
        return map;
    }

    /**
     * 用私钥解密
     *
     * @param key 私钥
     * @param data 待解密数据
     * @return 解密后的字符串
     * @throws Exception
     */
    public static String rsaPrivateKeyDecrypt(RSAPrivateKey key, byte[] data) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // With keySize 1024 each block is 128 bytes, so 256 bytes of ciphertext become two blocks;
        // splitArray zero-pads a short final block to full length.
        byte[][] divide = splitArray(data, keySize / 8);
        for (byte[] bytes : divide) {
            bout.write(cipher.doFinal(bytes));
        }
        // Decoded with the platform default charset, unlike decrypt, which takes a charset
        // argument.
        return new String(bout.toByteArray());
    }

    /**
     * 用公钥加密
     * 
     * @param key 公钥
     * @param msg 待加密信息
     * @return base64编码的加密结果
     * @throws Exception
     */
    public static String rsaPublicKeyEncrypt(String key, String msg) throws Exception {

        byte[] decoded = Base64.decode(key);
        PublicKey pubKey = KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(new X509EncodedKeySpec(decoded));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The 117-byte limit is on bytes, so the text's bytes are split, not its characters.
        byte[] bytes = msg.getBytes();
        // Each chunk is at most keySize/8 − 11 bytes; with 1024 bits, a 300-byte message is
        // encrypted as 117, 117 and 66 bytes, giving 384 bytes of ciphertext, and an empty message
        // gives an empty result.
        for (int i = 0; i < bytes.length; i += keySize / 8 - 11) {
            bout.write(cipher.doFinal(bytes, i, Math.min(keySize / 8 - 11, bytes.length - i)));
        }

        return Base64.encode(bout.toByteArray());

    }

    /**
     * rsa decrypt
     * 
     * @param encryptStr 待解密数据
     * @param RSA 密钥
     * @param charset 字符集
     */
    public static String decrypt(String encryptStr, String RSA, String charset) throws Exception {    	
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA));
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        
        InputStream ins = new ByteArrayInputStream(Base64.decode(encryptStr));
        ByteArrayOutputStream writer = new ByteArrayOutputStream();//rsa解密的字节大小最多是128，将需要解密的内容，按128字节拆开解密
        // Fixed at 128 bytes, the block size of a 1024-bit key, whatever keySize is set to.
        byte[] buf = new byte[128];
        int bufl;
        
        // A ByteArrayInputStream returns a short read only at its end, so only the last chunk can
        // be shorter; it is copied into an exact-size array before decryption.
        while ((bufl = ins.read(buf)) != -1) {
            byte[] block = null;
        	
            if (buf.length == bufl) {
                block = buf;
            } else {
                block = new byte[bufl];
                for (int i = 0; i < bufl; i++) {
                    block[i] = buf[i];
                }
            }
            
            writer.write(cipher.doFinal(block));
        }
        // The decrypted blocks are concatenated and then decoded with the given charset.
        return new String(writer.toByteArray(), charset);
    }

    /**
     * RSA 验签名检查
     * 
     * @param content 待签名数据
     * @param sign 签名值
     * @param RSA_PUBLIC 分配给开发商公钥
     * @param charset 字符集
     * @return 布尔值
     */
    public static boolean verify(String content, String sign, String RSA_PUBLIC, String charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            byte[] encodedKey = Base64.decode(RSA_PUBLIC);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(charset));
            // Any failure, including malformed Base64 or an unknown charset, returns false, so a
            // parse error looks the same as a signature that does not match.
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * sign the data, 开发商对数据签名,签名算法为MD5withRSA
     * 
     * @param content 待签名数据
     * @param RSA_PRIVATE 私钥
     * @param charset 数据字符集
     * @return 签名值
     */
    public static String sign(String content, String RSA_PRIVATE, String charset) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE));
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            // The KeyPair holds only the private key; its public half is null.
            KeyPair keyPair = new KeyPair(null, keyFactory.generatePrivate(keySpec));
            java.security.Signature signet = java.security.Signature.getInstance(SIGN_ALGORITHM);
            signet.initSign(keyPair.getPrivate());
            signet.update(content.getBytes(charset));
            // Returns null on any failure instead of throwing.
            return Base64.encode(signet.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 取出私钥并转化为base64编码的字符串形式
     * 
     * @param keyMap 密钥对 Map
     * @return base64编码的字符串
     * @throws Exception
     */
    public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
        Key key = (Key) keyMap.get(PRIVATE_KEY_MAP_KEY);
        return Base64.encode(key.getEncoded());
    }

    public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
        Key key = (Key) keyMap.get(PUBLIC_KEY_MAP_KEY);
        return Base64.encode(key.getEncoded());
    }

    public static String encrypt(String data, String key, String charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            byte[] encodedKey = Base64.decode(key);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // Encrypts in one block, so the encoded data must fit the key's single-block limit
            // (117 bytes for 1024 bits); larger input throws inside the try, and an empty string
            // is returned.
            return Base64.encode(cipher.doFinal(data.getBytes(charset)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 数组拆分
     */
    public static byte[][] splitArray(byte[] bytes, int len) {
        // The chunk count is the ceiling of length/len: 300 bytes with len 128 gives 3 chunks.
        // Every chunk is allocated len bytes, so the last one, with 44 bytes of data here, ends in
        // zero bytes. A len of zero throws ArithmeticException.
        int arrCount = 0, x = 0, z = 0;
        if (bytes.length % len == 0) {
            arrCount = bytes.length / len;
        } else {
            arrCount = bytes.length / len + 1;
        }
        byte[][] subAryList = new byte[arrCount][];
        for (int i = 0; i < arrCount; i++) {
            byte[] subAry = new byte[len];
            if ((i == arrCount - 1) && (bytes.length % len != 0)) {
                z = bytes.length % len;
                System.arraycopy(bytes, x, subAry, 0, z);
            } else {
                System.arraycopy(bytes, x, subAry, 0, len);
            }
            x = x + len;
            subAryList[i] = subAry;
        }
        return subAryList;
    }

    /**
     * 字符串拆分
     */
    public static String[] splitString(String strings, int len) {
        // Uses the same ceiling split as splitArray, but the final piece keeps its true length:
        // "abcdefghij" with len 4 gives "abcd", "efgh" and "ij". Empty input gives an empty array.
        int arrCount = 0, x = 0, z = 0;
        if (strings.length() % len == 0) {
            arrCount = strings.length() / len;
        } else {
            arrCount = strings.length() / len + 1;
        }
        String[] subAryList = new String[arrCount];
        for (int i = 0; i < arrCount; i++) {
            if ((i == arrCount - 1) && (strings.length() % len != 0)) {
                z = strings.length() % len;
                subAryList[i] = strings.substring(x, x + z);
            } else {
                subAryList[i] = strings.substring(x, x + len);
            }
            x = x + len;
        }

        return subAryList;
    }
}
