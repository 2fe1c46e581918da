package de.dalvorio.mQuestSurvey.modules.grid_cam;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.UUID;

/**
 * Grid camera of builds without the proprietary DN camera module: sessions get an id, but no
 * photos are taken; starting tells the user that the camera is not available.
 */
public class EmptyGridCamImpl implements GridCam {

	public static final String NOT_AVAILABLE_MESSAGE = "Grid camera not available";

	@Override
	public String setup(HashMap<String, String> config, Activity activity) {
		return UUID.randomUUID().toString();
	}

	@Override
	public void start(Activity activity, int requestCode, String photoFileNamePrefix, String sessionId) {
		Toast.makeText(activity, NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void resume(Activity activity, int requestCode, String sessionId) {
		Toast.makeText(activity, NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
	}
}
