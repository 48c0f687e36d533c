/*
 * Adds nothing to AggregateLoader; its constructor only passes on the context and posId.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import android.content.Context;

/**
 * @hide
 */
public class SimpleAggregateLoader extends AggregateLoader {

	public SimpleAggregateLoader(Context context, String posId) {
		super(context, posId);
	}

}
