package de.dalvorio.mQuest.base.businesslogic;

/**
 * Resource manager for (de)activating resources from different mQuest instances and especially for handling potential resource
 * conflicts between these instances. Each resource has 'user ids' which specify the modules which want to use the resource
 */
public interface IRessourceManager
{
	/**
	 * Block and release report their outcome as a boolean. Callers should check it rather than
	 * assume the change took effect.
	 */
	public boolean blockResource(final int userId);

	public boolean releaseResource(final int userId);

	/**
	 * controls, whether the given user has the resource blocked
	 */
	public boolean checkState(final int userId, final int id);

	/**
	 * removes all resources
	 */
	public void clear();

	public void addListener(final IResourceListener listener);

	public void removeListener(final IResourceListener listener);
}
