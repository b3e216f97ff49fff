/*
 * Encrypts and decrypts strings with AES-256 in CBC mode under one key fixed at construction,
 * turning them into Base64 text and back. The constructor hashes MLFunc.getEnKey() into that key
 * and builds one Cipher, which encrypt and decrypt both re-initialise on every call, so an
 * instance must not be used by two threads at once. encrypt always writes the prefixed random-IV
 * form. decrypt also reads older unprefixed values with the IV held in iv.
 */
package com.solnomex.utils;

import android.util.Base64;

import com.solnomex.account.MLFunc;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncode {

	public Cipher cipher;
	public SecretKeySpec secretKey;
	public AlgorithmParameterSpec iv;
	public AESEncode() throws Exception {
		
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] keyBytes = new byte[32];
		digest.update(MLFunc.getEnKey().getBytes("UTF-8"));
		// A SHA-256 digest is exactly 32 bytes, so the whole hash becomes a 256-bit AES key.
		System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		secretKey = new SecretKeySpec(keyBytes, "AES");
		iv = getIV();
	}
	// A value is encrypted under a fresh random IV, stored in front of the cipher text and marked
	// by this prefix. Values saved before that carry no prefix and were encrypted under the
	// all-zero IV below, which still reads them.
	private static final String RANDOM_IV = "iv:";

	// all-zero IV of the values saved without the prefix
	public  AlgorithmParameterSpec getIV()
	{
		byte[] iv = new byte[16]; 
		return new IvParameterSpec(iv);
	}
	public String decrypt(String base64EncodedCipherText) throws Exception{
		// Null and empty input both give "", which matches what encrypt returns for them.
		if(base64EncodedCipherText == null || "".equals(base64EncodedCipherText)){
			return "";
		}
		if(base64EncodedCipherText.startsWith(RANDOM_IV)){
			// The decoded bytes are the 16-byte IV followed by the cipher text, which is the
			// layout encrypt builds below.
			byte[] ivAndCipherText = Base64.decode(base64EncodedCipherText.substring(RANDOM_IV.length()), Base64.DEFAULT);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivAndCipherText, 0, 16));
			return new String(cipher.doFinal(ivAndCipherText, 16, ivAndCipherText.length - 16), "UTF-8");
		}
		cipher.init(Cipher.DECRYPT_MODE, secretKey,iv);
		byte[] decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.DEFAULT);
		byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
		return  new String(decryptedBytes,"UTF-8");
	}
	public String encrypt(String plaintext) throws Exception{
		if(plaintext == null || "".equals(plaintext)){
			return "";
		}
		byte[] randomIv = new byte[16];
		new SecureRandom().nextBytes(randomIv);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(randomIv));
		// PKCS7 padding rounds up to whole 16-byte blocks. "hello" (5 bytes) becomes 16 bytes, or
		// 32 with the IV in front, and Base64 turns that into 44 characters plus the trailing line
		// break that Base64.DEFAULT adds.
		byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes("UTF-8"));	
		byte[] ivAndCipherText = new byte[16 + encryptedBytes.length];
		System.arraycopy(randomIv, 0, ivAndCipherText, 0, 16);
		System.arraycopy(encryptedBytes, 0, ivAndCipherText, 16, encryptedBytes.length);
		byte[] encodedBytes = Base64.encode(ivAndCipherText,Base64.DEFAULT);
		return RANDOM_IV + new String(encodedBytes,"UTF-8");
	}
	
}
