/*
 * Hashes strings to lowercase hex with SHA-1 or MD5, and encrypts or decrypts with AES through one
 * pair of byte-level methods that every string overload calls. The key comes from one of three
 * sources: a raw resource read by Utils.readRawBinaryFile, bytes from the caller, or a seed string
 * hashed by getRawKey. String overloads convert text with the platform default charset. They carry
 * ciphertext as uppercase hex from Utils.toHexString, which Utils.toByteArray turns back into
 * bytes. A value must therefore be decrypted with the same key source and charset used to encrypt
 * it.
 */
package com.draderen.library.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	/**
     * SHA1 hashing
     *
     * @param stringToHash
     * @return
     */
	public static String hashSHA1( String stringToHash ) {
		// A null input and any digest failure both return null; failures are also logged through
		// DLog.e.
		String value = null;
        
        try {
        	
        	if( stringToHash != null ) {
	        	// Uses the platform default charset, so the digest of non-ASCII text depends on
	        	// it.
	        	byte[] defaultBytes = stringToHash.getBytes();
	 			MessageDigest algorithm = MessageDigest.getInstance( "SHA-1" );
				algorithm.reset();
				algorithm.update(defaultBytes);
				byte messageDigest[] = algorithm.digest();
				StringBuffer hexString = new StringBuffer();
				for ( int hx = 0; hx < messageDigest.length; hx++ ) {
					// Integer.toHexString drops a leading zero, so a byte whose high nibble is
					// zero gets one added. For 0x0A that gives "0" then "a", that is "0a", which
					// keeps every byte at two characters.
					if( Integer.toHexString( (0xFF & messageDigest[hx]) & 0x0000f0 ).equals( "0" ) ) {
						hexString.append("0");
					}
					hexString.append(Integer.toHexString(0xFF & messageDigest[hx]));
				}
			        
				value = hexString.toString();
        	}
			 
		} catch( Exception e ) {
			DLog.e( "error", e );
		}
        return value;
	}

    /**
     * MD5 hashing
     *
     * @param stringToHash
     * @return
     */
	public static String hashMD5( String stringToHash ) {
		String value = null;
        
        try {
        	
        	if( stringToHash != null ) {
	        	byte[] defaultBytes = stringToHash.getBytes();
	 			MessageDigest algorithm = MessageDigest.getInstance( "MD5" );
				algorithm.reset();
				algorithm.update(defaultBytes);
				byte messageDigest[] = algorithm.digest();
				StringBuffer hexString = new StringBuffer();
				for ( int hx = 0; hx < messageDigest.length; hx++ ) {
					// Same padding rule as hashSHA1, giving 32 hex characters for the 16-byte MD5
					// digest.
					if( Integer.toHexString( (0xFF & messageDigest[hx]) & 0x0000f0 ).equals( "0" ) ) {
						hexString.append("0");
					}
					hexString.append(Integer.toHexString(0xFF & messageDigest[hx]));
				}
			        
				value = hexString.toString();
        	}
			 
		} catch( Exception e ) {
			DLog.e( "error", e );
		}
        return value;
	}

    /**
     * AES 128 encryption
     *
     * @param c
     * @param rawKeyResource The raw resource to the key to be used to encrypt
     * @param cleartext      The clear text you want to encrypt
     * @return The encrypted text
     * @throws Exception
     */
	public static String encryptAES128( Context c, int rawKeyResource, String cleartext ) throws Exception {
		// readRawBinaryFile returns null when a read fails, and the SecretKeySpec constructor then
		// throws IllegalArgumentException.
		byte[] rawKey = Utils.readRawBinaryFile( c, rawKeyResource );
		// A null cleartext throws NullPointerException here; nothing below checks it.
		byte[] result = encryptAES128( rawKey, cleartext.getBytes() );
		return Utils.toHexString( result );
	}

    /**
     * AES 128 decryption
     *
     * @param c
     * @param rawKeyResource The raw resource to the key to be used to decrypt
     * @param encrypted      The encrypted text to decrypt
     * @return The decrypted text
     * @throws Exception
     */
	public static String decryptAES128( Context c, int rawKeyResource, String encrypted ) throws Exception {
		byte[] rawKey = Utils.readRawBinaryFile( c, rawKeyResource );
		// Accepts upper- or lowercase hex; toByteArray ignores an odd trailing character.
		byte[] enc = Utils.toByteArray( encrypted );
		byte[] result = decryptAES128( rawKey, enc );
		// Decodes with the default charset, to match getBytes on the encrypt side.
		return new String( result );
	}

    /**
     * AES 128 encryption
     *
     * @param rawKey    The binary key to be used to encrypt
     * @param cleartext The clear text you want to encrypt
     * @return The encrypted text
     * @throws Exception
     */
	public static String encryptAES128( byte[] rawKey, String cleartext ) throws Exception {
		byte[] result = encryptAES128( rawKey, cleartext.getBytes() );
		return Utils.toHexString( result );
	}

    /**
     * AES 128 decryption
     *
     * @param rawKey    The binary key to be used to decrypt
     * @param encrypted The encrypted text to decrypt
     * @return The decrypted text
     * @throws Exception
     */
	public static String decryptAES128( byte[] rawKey, String encrypted ) throws Exception {
		byte[] enc = Utils.toByteArray( encrypted );
		byte[] result = decryptAES128( rawKey, enc );
		return new String( result );
	}

    /**
     * AES 128 encryption by string
     *
     * @param seed
     * @param cleartext
     * @return
     * @throws Exception
     */
	public static String encryptAES128( String seed, String cleartext ) throws Exception {
		// The seed is hashed rather than used directly, so a seed of any length yields a 16-byte
		// key.
		byte[] rawKey = getRawKey( seed.getBytes(), 128 );
		byte[] result = encryptAES128( rawKey, cleartext.getBytes() );
		return Utils.toHexString( result );
	}

    /**
     * AES 128 decryption by string
     *
     * @param seed
     * @param encrypted
     * @return
     * @throws Exception
     */
	public static String decryptAES128( String seed, String encrypted ) throws Exception {
		byte[] rawKey = getRawKey( seed.getBytes(), 128 );
		byte[] enc = Utils.toByteArray( encrypted );
		byte[] result = decryptAES128( rawKey, enc );
		return new String( result );
	}

    /**
     * AES 128 encryption
     *
     * @param rawKey     The binary key to be used to encrypt
     * @param clearBytes The clear byte array you want to encrypt
     * @return The encrypted byte array
     * @throws Exception
     */
	public static byte[] encryptAES128( byte[] rawKey, byte[] clearBytes ) throws Exception {
		// The key length must be one AES accepts (16, 24 or 32 bytes), otherwise cipher.init
		// throws InvalidKeyException.
		SecretKeySpec skeySpec = new SecretKeySpec( rawKey, "AES" );
		// The bare "AES" transformation leaves mode and padding to the provider default; encrypt
		// and decrypt request it the same way, so the two match.
		Cipher cipher = Cipher.getInstance( "AES" );
		cipher.init( Cipher.ENCRYPT_MODE, skeySpec );
		return cipher.doFinal( clearBytes );
	}

    /**
     * AES 128 decryption
     *
     * @param rawKey         The binary key to be used to decrypt
     * @param encryptedBytes The byte array to decrypt
     * @return The decrypted byte array
     * @throws Exception
     */
	public static byte[] decryptAES128( byte[] rawKey, byte[] encryptedBytes ) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec( rawKey, "AES" );
		Cipher cipher = Cipher.getInstance( "AES" );
		cipher.init( Cipher.DECRYPT_MODE, skeySpec );
		// A wrong key or altered ciphertext fails here, and the exception goes to the caller
		// unchanged.
		return cipher.doFinal( encryptedBytes );
	}

	/**
	 * bits / 8 sets the key length in bytes; with 128 the key is the first 16 of the 32 SHA-256
	 * bytes.
	 */
	private static byte[] getRawKey( byte[] seed, int bits ) throws Exception {

		// A seeded SHA1PRNG no longer repeats its bytes (Android 4.2 on, Conscrypt), so the key is
		// the seed's SHA-256 cut to the key size: the same seed gives the same key every time
		return Arrays.copyOf( MessageDigest.getInstance( "SHA-256" ).digest( seed ), bits / 8 );
	}

}
