/*
 * Decrypts data with an RSA public key given as X.509-encoded bytes; the constructor fixes the
 * cipher and its block sizes once, and decrypt passes them to RsaUtil.crypt, which works block by
 * block.
 */
package com.zentezo.community.auth.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** X.509 公钥解密 */
public class RsaDecrypter {
	Cipher rsa;
	int blockSize, outputSize;
	
	public RsaDecrypter(byte[] pubKey) throws Exception {
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKey);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PublicKey pk = kf.generatePublic(pubKeySpec);
		
		rsa = Cipher.getInstance("RSA");
		rsa.init(Cipher.DECRYPT_MODE, pk);
		blockSize = rsa.getBlockSize();
		// Some providers report 0 for RSA; one block is the key length (128 bytes for a 1024-bit key).
		if (blockSize == 0) {
			blockSize = (((RSAKey) pk).getModulus().bitLength() + 7) / 8;
		}
		outputSize = rsa.getOutputSize(blockSize);
	}
	
	/**
	 * Synchronized because this one Cipher instance is shared by every caller and is used across
	 * several doFinal calls per message.
	 */
	public synchronized byte[] decrypt(byte[] msg) throws Exception {
		return RsaUtil.crypt(msg, blockSize, outputSize, rsa);
	}
}
