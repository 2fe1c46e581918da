/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and carries the ciphertext
 * as Base64 text. The 16-byte key comes from the shared CxStringEncoderWrapper instance, and the
 * IV is fixed. encrypt logs any cipher failure, while decrypt passes GeneralSecurityException to
 * its caller. Both methods return an empty string for empty input, and they must build the key and
 * IV identically for a round trip to work.
 */
package de.dalvorio.mQuest.core.mese.security;

import de.dalvorio.core.mese.security.CxStringEncoderWrapper;
import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CxStringEncoder implements ICxStringEncoder {
	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("CxStringEncoder");

	public String encrypt(String plainText) {
		if (!plainText.equals("")) {
			// The key string is turned into bytes with the platform default charset, so its byte
			// length, not its character count, must be exactly 16 for AES-128.
			byte[] encryptionKey = CxStringEncoderWrapper.getInstance()
					.getKey().getBytes();
			if (encryptionKey.length != 16)
				throw new IllegalArgumentException("Invalid key size.");
			SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, "AES");

			byte[] encrypted = null;
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				// This IV must match the one built in decrypt, because CBC decryption of the first
				// block depends on it.
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
						new byte[16]));

				// getBytes uses the default charset, and decrypt rebuilds the string with the same
				// default, so both sides need matching charsets.
				encrypted = cipher.doFinal(plainText.getBytes());
			} catch (NoSuchAlgorithmException e) {
				logger.error("error on encrypting password, no such algorithm",
						e);
			} catch (NoSuchPaddingException e) {
				logger.error("error on encrypting password, no such padding", e);
			} catch (InvalidKeyException e) {
				logger.error("error on encrypting password, invalid key", e);
			} catch (InvalidAlgorithmParameterException e) {
				logger.error("error on encrypting password, invalid algorithm",
						e);
			} catch (IllegalBlockSizeException e) {
				logger.error(
						"error on encrypting password, illegal block size", e);
			} catch (BadPaddingException e) {
				logger.error("error on encrypting password, bad padding", e);
			}

			return Base64.encodeBytes(encrypted);
		} else {
			return "";
		}
	}

	public String decrypt(String cipherText) throws GeneralSecurityException {
		// Null and empty input both return an empty string without reading the key.
		if (cipherText != null && cipherText.length() > 0) {
			byte[] encryptionKey = CxStringEncoderWrapper.getInstance()
					.getKey().getBytes();
			if (encryptionKey.length != 16)
				throw new IllegalArgumentException("Invalid key size.");
			SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, "AES");

			byte[] encrypted = Base64.decode(cipherText);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
					new byte[16]));

			byte[] decrypted = cipher.doFinal(encrypted);

			return new String(decrypted);
		} else {
			return "";
		}
	}
}
