package com.solnomex.utils;

import android.util.Base64;

import com.solnomex.account.MLFunc;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncode {

	public Cipher cipher;
	public SecretKeySpec secretKey;
	public AlgorithmParameterSpec iv;
	public AESEncode() throws Exception {
		
		MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
		byte[] keyBytes = new byte[32];
		digest.update(MLFunc.getEnKey().getBytes("UTF-8"));
		System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		secretKey = new SecretKeySpec(keyBytes, "AES");
		iv = getIV();
	}
	// all-zero IV
	public  AlgorithmParameterSpec getIV()
	{
		byte[] iv = new byte[16]; 
		AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		return ivParameterSpec;
	}
	public String decrypt(String base64EncodedCipherText) throws Exception{
		if(base64EncodedCipherText == null || "".equals(base64EncodedCipherText)){
			return "";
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
		cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);
		byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes("UTF-8"));	
		byte[] encodedBytes = Base64.encode(encryptedBytes,Base64.DEFAULT);
		return new String(encodedBytes,"UTF-8");
	}
	
}
