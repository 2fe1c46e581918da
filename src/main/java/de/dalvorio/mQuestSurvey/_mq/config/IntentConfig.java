package de.dalvorio.mQuestSurvey._mq.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Classifies incoming intents as app-configuration links and turns a link's query parameters into
 * configuration values.
 */
public class IntentConfig {

	//@formatter:off
	/**
	 * Checks if the given intent is an https url of the app configuration endpoint,
	 * either the current one (host plus "configuration" path segment) or the old one
	 * (path ending in "app/cfg/combonsairesearch").
	 */
	//@formatter:on
	public static boolean isHttpAppConfigIntent(Intent intent) {
		if (intent == null) {
			return false;
		}

		String scheme = intent.getScheme();
		if (scheme == null) {
			return false;
		}

		if (!scheme.equals("https")) {
			return false;
		}

		Uri data = intent.getData();
		String uriHost = data.getHost();
		// Only the final path segment is compared, so any path on that host ending in
		// "configuration" matches.
		String uriPath = data.getLastPathSegment();
		boolean isAppConfigByDalvorioAppConfigurationEndpoint = "app.vendor.example".equals(uriHost) && "configuration".equals(uriPath);
		// The old endpoint is matched by path suffix alone, on any host.
		boolean isAppConfigByOldAppConfigurationEndpoint = data.getPath().endsWith( "app/cfg/combonsairesearch");
		return isAppConfigByDalvorioAppConfigurationEndpoint || isAppConfigByOldAppConfigurationEndpoint;
	}

	/**
	 * Checks if the given intent uses the app's own url scheme with the host "configuration".
	 */
	public static boolean isAppSchemeAppConfigIntent(Intent intent) {
		if (intent == null) {
			return false;
		}

		String scheme = intent.getScheme();
		if (scheme == null) {
			return false;
		}

		if (!scheme.equals("combonsairesearch")) {
			return false;
		}


		Uri data = intent.getData();

		String uriPath = data.getHost();

		return "configuration".equals(uriPath);
	}

	public static void applyIntentConfiguration (Uri data, Context context) {
		Map<String, String> uriConfig = mapQueryParams(data);

		MQuestConfigurationInitializer.applyExternalConfiguration(uriConfig, context);
	}

	private static Map<String, String> mapQueryParams(Uri uri) {
		if (uri == null) {
			return Collections.emptyMap();
		}

		// Names come as a set, so a repeated parameter yields one entry.
		Set<String> queryParameterNames = uri.getQueryParameterNames();
		if (queryParameterNames.isEmpty()) {
			return Collections.emptyMap();
		} else {
			Map<String, String> paramsMap = new HashMap<>();

			for (String parameterName : queryParameterNames) {
				// For a repeated parameter this returns the first value only, decoded.
				String value = uri.getQueryParameter(parameterName);

				if (value == null) {
					continue;
				}
				paramsMap.put(parameterName, value);
			}

			return paramsMap;
		}
	}
}
