/*
 * Decrypts URL-safe Base64 text with AES in CBC mode using a built-in key and IV, and returns the
 * result as a UTF-8 string. The public entry delegates through TryC, which fixes the parameters,
 * to Try, which does the decoding and decryption. Any failure inside Try yields null instead of an
 * exception.
 */
package com.Solnerex.Util;

import android.util.Base64;
import android.util.Log;

import com.Solnerex.ProDeafMovel.ProDeafConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UtilCriptografia {

	/**
	 * Despite the throws clause, failures caught in Try come back as a null return, so callers
	 * must check for null.
	 */
	public static String DecriptografarAES(String strEnc) throws Exception {
		
		return TryC(strEnc);
	}

	private static String TryC(String strEnc) {
		//coloca os parâmetros
		byte[] bytesChave = new byte[32]; // chave AES de 256 bits
		// Sixteen bytes, the AES block size that CBC needs for its IV.
		byte[] inputVector = new byte[] { 35, 42, 50, 42, 101, 77, 37, 100, 40, 108, 51, 103, 76, 113, 46, 69 };
		
		return Try(strEnc, bytesChave, inputVector);
	}

	private static String Try(String strEnc, byte[] bytesChave, byte[] inputVector) {
		//decriptografia
		try {
			// converte do Base64 seguro para URL para o Base64 padrão
			strEnc = strEnc.replace("_", "/").replace("-", "+");
			
			InputStream is = new ByteArrayInputStream(Base64.decode(strEnc, Base64.DEFAULT));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			SecretKeySpec secretKeySpec = new SecretKeySpec(bytesChave, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(inputVector);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
			CipherInputStream cis = new CipherInputStream(is, cipher);
			cis.close();
			int b;
			byte[] d1 = new byte[8];
			while ((b = cis.read(d1)) != -1) 
				baos.write(d1, 0, b);
			
			// The plaintext bytes are read as UTF-8 text.
			String sResult = new String(baos.toByteArray(), "UTF-8");
			baos.close();
			
			// The input and result are logged only in debug builds.
			if(ProDeafConstants.DEBUG)
				Log.d("Cryptography", strEnc + " -> " + sResult);
			return sResult;
		} catch (Exception e) {
			if(ProDeafConstants.DEBUG)
			Log.e("Cryptography", strEnc);
			if(ProDeafConstants.DEBUG)
			Log.e("Cryptography", e.getMessage());
			return null;
		}
		
	}
}
