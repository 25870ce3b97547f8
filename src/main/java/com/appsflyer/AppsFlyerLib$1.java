/*
 * Handles an attribution result. On success it merges the returned pairs into the map it was built
 * with, saves that map as JSON and passes it to access$3300. On failure it saves the unchanged map
 * and gives the message to the AppsFlyerLib.ͺ listener.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

import p.a_2;

final class AppsFlyerLib$1 implements a_2 {
	private Map attributionData;
	private WeakReference contextReference;
	private AppsFlyerLib appsFlyerLib;

	AppsFlyerLib$1(AppsFlyerLib appsflyerlib, Map map, WeakReference weakreference) {
		appsFlyerLib = appsflyerlib;
		attributionData = map;
		contextReference = weakreference;
	}

	@Override
	public final void ˋ(String s) {
		// If AppsFlyerLib.ͺ is null, the failure is dropped and nothing is saved.
		if (AppsFlyerLib.ͺ != null) {
			saveDeepLinkAttribution(attributionData);
			AppsFlyerLib.ͺ.onAttributionFailure(s);
		}
	}

	@Override
	public final void ˎ(Map<String, String> map) {
		for (String s : map.keySet()) {
			// A returned key replaces any entry with the same key.
			attributionData.put(s, map.get(s));
		}
		saveDeepLinkAttribution(attributionData);
		AppsFlyerLib.access$3300(attributionData);
	}

	private void saveDeepLinkAttribution(Map<String, String> map) {
		// The context is held weakly, so once it is collected the save is skipped.
		if (contextReference.get() != null) {
			String s = (new JSONObject(map)).toString();
			AppsFlyerLib.access$2900((Context) contextReference.get(), "deeplinkAttribution", s);
		}
	}
}
