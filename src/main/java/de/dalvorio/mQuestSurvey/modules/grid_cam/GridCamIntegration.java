package de.dalvorio.mQuestSurvey.modules.grid_cam;

import android.util.Log;

/**
 * Provides the grid camera of the build flavour, loaded by class name (as
 * {@code modules.aztec.AztecIntegration} does). The proprietary camera of the DN flavour is not
 * part of this build; {@link EmptyGridCamImpl} stands in for it.
 */
public class GridCamIntegration {

	static final String EMPTY_GRID_CAM_INTEGRATION = "de.dalvorio.mQuestSurvey.modules.grid_cam.EmptyGridCamImpl";

	private static GridCam cam;

	private GridCamIntegration() {
	}

	public static synchronized GridCam getCam() {
		if (cam != null) {
			return cam;
		}
		try {
			cam = (GridCam) Class.forName(EMPTY_GRID_CAM_INTEGRATION).getDeclaredConstructor().newInstance();
			return cam;
		} catch (Exception ex) {
			Log.e("MQuest", "Error while loading flavor-specific grid-cam-integration class!", ex);
		}
		throw new IllegalStateException("No grid camera integration for the current build flavour!");
	}

	/**
	 * Replaces the camera (a flavour's implementation or a test double); null = default again.
	 */
	public static synchronized void setCam(GridCam gridCam) {
		cam = gridCam;
	}
}
