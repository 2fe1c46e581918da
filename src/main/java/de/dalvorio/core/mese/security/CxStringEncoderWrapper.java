/*
 * Hands out one fixed key string: getInstance builds a new wrapper on each call, and every
 * wrapper's getKey returns the same shared constant.
 */
package de.dalvorio.core.mese.security;

public class CxStringEncoderWrapper {

    protected static final String key = "REPLACE_WITH_KEY";
    

    private CxStringEncoderWrapper() {
	}
    
    public static CxStringEncoderWrapper getInstance(){
    	return new CxStringEncoderWrapper();
    }

	public String getKey(){
    	return key;
    }
}
