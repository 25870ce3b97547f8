package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

import p.a_2;

final class AppsFlyerLib$1 implements a_2 {
	private Map ॱ;
	private WeakReference ˊ;
	private AppsFlyerLib ˏ;

	AppsFlyerLib$1(AppsFlyerLib appsflyerlib, Map map, WeakReference weakreference) {
		ˏ = appsflyerlib;
		ॱ = map;
		ˊ = weakreference;
	}

	@Override
	public final void ˋ(String s) {
		if (AppsFlyerLib.ͺ != null) {
			ˋ(ॱ);
			AppsFlyerLib.ͺ.onAttributionFailure(s);
		}
	}

	@Override
	public final void ˎ(Map<String, String> map) {
		for (String s : map.keySet()) {
			ॱ.put(s, map.get(s));
		}
		ˋ(ॱ);
		AppsFlyerLib.access$3300(ॱ);
	}

	private void ˋ(Map<String, String> map) {
		if (ˊ.get() != null) {
			String s = (new JSONObject(map)).toString();
			AppsFlyerLib.access$2900((Context) ˊ.get(), "deeplinkAttribution", s);
		}
	}
}
