/*
 * Declares global-variable operations by string key: reading, existence checks, adding, updating
 * and removing values, listing global and system variable keys, and getting or replacing the whole
 * configuration as a raw Hashtable.
 */
package de.dalvorio.mQuest.base.businesslogic;

import java.util.Hashtable;

/**
 * Interface for the GlobalVariable business logic unit.
 */
public interface IGlobalVarBL
{

	/**
	 * This method and addGlobalVariable both declare IllegalArgumentException, so callers must be
	 * ready for it.
	 */
	public void updateGlobalVariable(final String key, final String value) throws IllegalArgumentException;

	public Hashtable getGlobalVariableConfig();

	public void setGlobalVariableConfig(final Hashtable newConfig);

	public String getGlobalVariableValue(final String key);

	public boolean existsGlobalVariable(final String key);

	public String[] getGlobalVariableKeys();

	public String[] getSystemVariableKeys();

	public void addGlobalVariable(final String name, final String var) throws IllegalArgumentException;

	public boolean isKeyASystemVariable(final String key);

	public void removeGlobalVariable(final String key);

}
