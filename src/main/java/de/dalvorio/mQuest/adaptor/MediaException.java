package de.dalvorio.mQuest.adaptor;

/**
 * mQuest media exception.
 * Throws if normal operation fails
 */
public class MediaException extends Exception{
	
	/**
	 * -1 is only an initial value, because the sole constructor always overwrites it with the
	 * caller's type.
	 */
	private int type = -1;
	/**
	 * Default Constuctor
	 * Must have to give a exception type
	 * @param type the exception type
	 */
	public MediaException(int type) {
		this.type = type;
	}
	/**
	 * Gives the type of the exception
	 * @return the exception type
	 */
	public int getType() {
		return type;
	}
}
