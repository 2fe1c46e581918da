/*
 * Contract for reversible string encoding, where only decrypt declares that it may fail with
 * GeneralSecurityException.
 */
package de.dalvorio.core.mese.security;

import java.security.GeneralSecurityException;

public interface ICxStringEncoder {

	public String encrypt(final String text_);
	
	public String decrypt(final String texts_) throws GeneralSecurityException;
	
}
