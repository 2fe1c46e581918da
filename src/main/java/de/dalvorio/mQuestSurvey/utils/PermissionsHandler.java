package de.dalvorio.mQuestSurvey.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission helpers.
 * <p>
 * Typical use in an activity implementing {@link PermissionCheckCallback}:
 * <pre>
 *   if (!PermissionsHandler.requestMissingPermissions(this, perms, code)) { ... wait for the callback ... }
 *
 *   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
 *       PermissionsHandler.handleBlackListedPermissions(this, permissions);
 *       PermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults, this, this);
 *   }
 * </pre>
 * The camera permission of the optical code (QR) scanner is requested with
 * {@link #OPTICAL_CODE_SCANNER_CAMERA_PERMISSION_REQUEST_CODE}; its result is reported through
 * {@link PermissionCheckCallback#onOpticalCodeScannerCameraPermissionGranted()} /
 * {@link PermissionCheckCallback#onOpticalCodeScannerCameraPermissionDenied()}, every other request
 * through {@link PermissionCheckCallback#delegatePermissionsChecked(int, String[], boolean)}.
 */
public final class PermissionsHandler {

	private static final String TAG = "PermissionsHandler";

	/**
	 * Permission request code for the camera permission needed by the in-app optical code (QR)
	 * scanner (e.g. {@code ShowOpticalCodeReaderCommand}).
	 */
	public static final int OPTICAL_CODE_SCANNER_CAMERA_PERMISSION_REQUEST_CODE = 1201;

	/** Receives the outcome of a permission request. */
	public interface PermissionCheckCallback {

		/**
		 * Outcome of a permission request other than the optical code scanner one.
		 *
		 * @param eventCode   the request code of the permission request
		 * @param permissions the requested permissions
		 * @param granted     true if all requested permissions are granted
		 */
		void delegatePermissionsChecked(int eventCode, String[] permissions, boolean granted);

		/** The camera permission for the optical code scanner was granted: start the scanner. */
		void onOpticalCodeScannerCameraPermissionGranted();

		/** The camera permission for the optical code scanner was denied. */
		void onOpticalCodeScannerCameraPermissionDenied();
	}

	private PermissionsHandler() {
	}

	/**
	 * @return true if the permission is granted to the app
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context != null && permission != null
				&& ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * @return true if all permissions are granted (also for null or empty arrays)
	 */
	public static boolean hasAllPermissions(Context context, String[] permissions) {
		if (permissions == null) {
			return true;
		}
		for (String permission : permissions) {
			if (!hasPermission(context, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the permissions of the array that are not granted (never null)
	 */
	public static String[] getMissingPermissions(Context context, String[] permissions) {
		List<String> missing = new ArrayList<String>();
		if (permissions != null) {
			for (String permission : permissions) {
				if (!hasPermission(context, permission)) {
					missing.add(permission);
				}
			}
		}
		return missing.toArray(new String[0]);
	}

	/**
	 * Requests the permissions that are not granted yet. The result arrives in the activity's
	 * {@code onRequestPermissionsResult} with the given request code.
	 *
	 * @return true if all permissions are granted already (nothing was requested)
	 */
	public static boolean requestMissingPermissions(Activity activity, String[] permissions, int requestCode) {
		String[] missing = getMissingPermissions(activity, permissions);
		if (missing.length == 0) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, missing, requestCode);
		return false;
	}

	/**
	 * Requests the camera permission for the optical code scanner if needed.
	 *
	 * @return true if the permission is granted already
	 */
	public static boolean requestOpticalCodeScannerCameraPermission(Activity activity) {
		return requestMissingPermissions(activity, new String[] { Manifest.permission.CAMERA },
				OPTICAL_CODE_SCANNER_CAMERA_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Shows a dialog ({@link DialogFactory#showPermissionNotSupported}) listing the requested
	 * permissions this app can never be granted on this device: permissions the platform does not
	 * know (e.g. newer than the OS version) or that the manifest does not declare.
	 */
	public static void handleBlackListedPermissions(Activity activity, String[] permissions) {
		String[] blackListed = getBlackListedPermissions(activity, permissions);
		if (blackListed.length > 0) {
			DialogFactory.showPermissionNotSupported(activity, blackListed);
		}
	}

	/**
	 * Evaluates the result of a permission request: on denial of a grantable permission the dialog
	 * {@link DialogFactory#showDialogMissingFollowingPermissions} is shown (it leads to the app
	 * settings), then the callback is informed (see {@link PermissionCheckCallback}).
	 */
	public static void handlePermissionRequestResult(int requestCode, String[] permissions, int[] grantResults,
			Activity activity, PermissionCheckCallback callback) {

		if (permissions == null) {
			permissions = new String[0];
		}

		// an empty result means the request was interrupted: neither granted nor explicitly denied
		boolean interrupted = permissions.length == 0 || grantResults == null || grantResults.length == 0;

		List<String> denied = new ArrayList<String>();
		if (!interrupted) {
			for (int i = 0; i < permissions.length; i++) {
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
		}
		boolean granted = !interrupted && denied.isEmpty();

		if (!granted && !interrupted && activity != null && !activity.isFinishing()) {
			// blacklisted permissions are reported by handleBlackListedPermissions
			Set<String> blackListed = new HashSet<String>(Arrays.asList(getBlackListedPermissions(activity,
					denied.toArray(new String[0]))));
			List<String> missing = new ArrayList<String>();
			for (String permission : denied) {
				if (!blackListed.contains(permission)) {
					missing.add(permission);
				}
			}
			if (!missing.isEmpty()) {
				try {
					DialogFactory.showDialogMissingFollowingPermissions(activity, missing.toArray(new String[0]));
				} catch (RuntimeException e) {
					Log.w(TAG, "could not show the missing permissions dialog", e);
				}
			}
		}

		if (callback == null) {
			return;
		}
		if (requestCode == OPTICAL_CODE_SCANNER_CAMERA_PERMISSION_REQUEST_CODE) {
			if (granted) {
				callback.onOpticalCodeScannerCameraPermissionGranted();
			} else {
				callback.onOpticalCodeScannerCameraPermissionDenied();
			}
		} else {
			callback.delegatePermissionsChecked(requestCode, permissions, granted);
		}
	}

	/**
	 * @return the user-visible labels of the permissions (the platform's permission label, else the
	 *         last part of the permission name), in the order of the array; never null
	 */
	public static String[] resolvePermissionToLocalizedStrings(Context context, String[] permissions) {
		if (permissions == null) {
			return new String[0];
		}
		PackageManager pm = context != null ? context.getPackageManager() : null;
		String[] labels = new String[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			String label = null;
			if (pm != null && permission != null) {
				try {
					PermissionInfo info = pm.getPermissionInfo(permission, 0);
					CharSequence loaded = info.loadLabel(pm);
					if (loaded != null && loaded.length() > 0 && !permission.contentEquals(loaded)) {
						label = loaded.toString();
					}
				} catch (PackageManager.NameNotFoundException e) {
					// unknown on this platform
				}
			}
			labels[i] = label != null ? label : shortName(permission);
		}
		return labels;
	}

	private static String shortName(String permission) {
		if (permission == null) {
			return "";
		}
		int dot = permission.lastIndexOf('.');
		return dot >= 0 && dot < permission.length() - 1 ? permission.substring(dot + 1) : permission;
	}

	/**
	 * @return the permissions that can never be granted: unknown to the platform or not declared in
	 *         the manifest
	 */
	static String[] getBlackListedPermissions(Context context, String[] permissions) {
		if (context == null || permissions == null || permissions.length == 0) {
			return new String[0];
		}
		PackageManager pm = context.getPackageManager();
		Set<String> declared = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageInfo.requestedPermissions != null) {
				declared = new HashSet<String>(Arrays.asList(packageInfo.requestedPermissions));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "own package not found", e);
		}

		List<String> blackListed = new ArrayList<String>();
		for (String permission : permissions) {
			if (permission == null) {
				continue;
			}
			boolean known = true;
			try {
				pm.getPermissionInfo(permission, 0);
			} catch (PackageManager.NameNotFoundException e) {
				known = false;
			}
			boolean isDeclared = declared == null || declared.contains(permission);
			if (!known || !isDeclared) {
				blackListed.add(permission);
			}
		}
		return blackListed.toArray(new String[0]);
	}
}
