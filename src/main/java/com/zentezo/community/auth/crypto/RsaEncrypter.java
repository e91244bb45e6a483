package com.zentezo.community.auth.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/** PKCS#8格式的RSA加密 */
public class RsaEncrypter {
	Cipher rsa;
	int blockSize, outputSize;

	/**
	 * @param secKey PKCS#8格式的密钥 
	 */	
	public RsaEncrypter(byte[] secKey) throws Exception {
		PKCS8EncodedKeySpec secKeySpec = new PKCS8EncodedKeySpec(secKey);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PrivateKey pk = kf.generatePrivate(secKeySpec);
		
		rsa = Cipher.getInstance("RSA");
		rsa.init(Cipher.ENCRYPT_MODE, pk);
		// Some providers report 0 for RSA; PKCS#1 padding leaves the key length less 11 bytes
		// per block (117 for a 1024-bit key).
		blockSize = rsa.getBlockSize();
		if (blockSize == 0) {
			blockSize = (((RSAKey) pk).getModulus().bitLength() + 7) / 8 - 11;
		}
		// For 1024-bit keys this gives 128 bytes per encrypted block.
		outputSize = rsa.getOutputSize(blockSize);
	}
	
	public byte[] encrypt(byte[] msg) throws Exception {
		return RsaUtil.crypt(msg, blockSize, outputSize, rsa);
	}
}
