/*
 * Computes MD5 digests of strings or byte arrays as 32 lowercase hex characters. The String
 * overload converts with the platform default charset before hashing.
 */
package com.ixravex.app1.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
  	/**
     * 计算md5
     * @param str
     * @return
     */
    public static String md5(String str) {
    	return md5(str.getBytes());
    }
    /**
     * 计算md5
     * @param bs
     * @return
     */
    public static String md5(byte[] bs) {
	try {
	    // Create MD5 Hash
	    MessageDigest digest = java.security.MessageDigest
		    .getInstance("MD5");
	    digest.update(bs);
	    byte messageDigest[] = digest.digest();

	    // Create Hex String
	    StringBuilder hexString = new StringBuilder();
	    for (int i = 0; i < messageDigest.length; i++) {
			// Masking turns a signed byte into 0 to 255, and the zero padding keeps two digits per
			// byte. For example, byte -15 becomes 241 and then "f1", and byte 5 becomes "05".
			int j = messageDigest[i] & 0xFF;
			if (j < 0x10) {
			    hexString.append("0");
			}
			hexString.append(Integer.toHexString(j));
	    }

	    return hexString.toString();

	} catch (NoSuchAlgorithmException e) {
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	// Reached only after an exception, and returns "" rather than null.
	return "";
    }
}
