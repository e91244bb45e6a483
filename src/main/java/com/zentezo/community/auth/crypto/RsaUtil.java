/*
 * Runs an initialized RSA cipher over a message block by block, since one RSA operation takes at
 * most one block; both RSA classes pass their own block and output sizes.
 */
package com.zentezo.community.auth.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;

public class RsaUtil {
	static byte[] crypt(byte[] msg, int blockSize, int outputSize, Cipher rsa) throws Exception {
		ByteArrayInputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			is = new ByteArrayInputStream(msg);
			os = new ByteArrayOutputStream();
			
			byte[] inBytes = new byte[blockSize];
			byte[] outBytes = new byte[outputSize];
			int len = 0;
			// Each full block is done on its own by doFinal; a short read or -1 means the input is used up.
			for(boolean more = true;more;) {
				len = is.read(inBytes);
				if (len == blockSize) {
					int outlen = rsa.doFinal(inBytes, 0, len, outBytes);
					os.write(outBytes, 0, outlen);
				} else {
					more = false;
				}
			}
			// When the length is an exact multiple of blockSize, the last read returns -1 and no
			// extra doFinal runs; e.g. 250 bytes with 117-byte blocks gives two full blocks, then
			// a 16-byte tail here.
			if (len>0) {
				outBytes =  rsa.doFinal(inBytes, 0, len);
				os.write(outBytes);
			}
			return os.toByteArray();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
