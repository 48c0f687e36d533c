/*
 * Keeps one process-wide LoaderFactory and builds a provider or loader from it on each call; both
 * getters return null until setProvider supplies a factory.
 */
package com.alterel.util;

import android.content.Context;

import com.alterel.loader.ItemLoader;
import com.alterel.loader.ItemProvider;
import com.alterel.loader.LoaderFactory;

public class ProviderHolder {
	private static LoaderFactory provider;
	public static void setProvider(LoaderFactory factory) {
		provider = factory;
	}
	public static ItemProvider getPrimaryComponent(Context context) {
		// The local copy keeps a concurrent reset from landing between the check and the call.
		LoaderFactory factory = provider;
		if(factory == null) {
			return null;
		}
		return factory.createProvider(context);
	}
	public static ItemLoader getSecondaryComponent(Context context) {
		LoaderFactory factory = provider;
		if(factory == null) {
			return null;
		}
		return factory.createLoader(context);
	}

}
