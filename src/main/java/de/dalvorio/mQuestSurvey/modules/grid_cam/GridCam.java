package de.dalvorio.mQuestSurvey.modules.grid_cam;

import android.app.Activity;

import java.util.HashMap;

/**
 * Abstraction of the grid camera module (custom flavour "DN"): takes a series of photos arranged
 * in rows and columns and writes them into a directory; the caller collects them afterwards by
 * their file name prefix.
 */
public interface GridCam {

	/** configuration key: directory the photos are written to */
	String CONFIG_PHOTO_DIR_PATH = "cm_cfg_key__photo_dir_path";

	/** configuration key: file name prefix of the photos */
	String CONFIG_PHOTO_FILENAME_PREFIX = "cm_cfg_key__photo_filename_prefix";

	/**
	 * Configures the camera for a response.
	 *
	 * @return the id of a new session
	 */
	String setup(HashMap<String, String> config, Activity activity);

	/**
	 * Starts a new session; the result arrives in {@code activity.onActivityResult(requestCode, …)}.
	 */
	void start(Activity activity, int requestCode, String photoFileNamePrefix, String sessionId);

	/**
	 * Continues an existing session; the result arrives in {@code activity.onActivityResult(requestCode, …)}.
	 */
	void resume(Activity activity, int requestCode, String sessionId);
}
