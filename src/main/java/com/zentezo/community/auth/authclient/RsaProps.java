/*
 * Package-private holder pairing a Cipher with its block size and output size; the constructor
 * sets all three values and the getters return them.
 */
package com.zentezo.community.auth.authclient;

import javax.crypto.Cipher;

/**
 * RsaProps是公钥属性类
 * 
 */
class RsaProps {
	Cipher rsa;
	int blockSize;
	int outputSize;

	RsaProps(Cipher rsa, int blockSize, int outputSize) {
		this.rsa = rsa;
		this.blockSize = blockSize;
		this.outputSize = outputSize;
	}

	/**
	 * 获取公钥密码对象
	 */
	public Cipher getRsa() {
		return rsa;
	}

	/**
	 * 获取blockSize
	 */
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * 获取outputSize大小
	 */
	public int getOutputSize() {
		return outputSize;
	}
}
