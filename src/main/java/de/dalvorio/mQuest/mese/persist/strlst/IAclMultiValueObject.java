package de.dalvorio.mQuest.mese.persist.strlst;

/**
 * Acl-class used for multi-column key/values
 *
 */
public interface IAclMultiValueObject extends IAclBaseObject {

	/**
	 * Multi-column entries expose their columns as an array, beside a single value.
	 */
	public String[] getColumns();
	public String getValue();

}
