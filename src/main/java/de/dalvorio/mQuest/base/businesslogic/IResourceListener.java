package de.dalvorio.mQuest.base.businesslogic;

/**
 * Simple listener for blocking/unblocking shared resources between different mQuest instances. Each resource has 'user ids' which
 * specify the modules which want to use the resource
 */
public interface IResourceListener
{
	/**
	 * the media question user
	 */
	public static final int USER_ID_MEDIA_QUESTION = 1;

	/**
	 * the read out user
	 */
	public static final int USER_ID_READ_OUT = 2;

	/**
	 * The argument is one of the USER_ID constants above and names the module whose use of the
	 * resource changed.
	 */
	public void resourceBlocked(final int userId);

	public void resourceReleased(final int userId);
}
