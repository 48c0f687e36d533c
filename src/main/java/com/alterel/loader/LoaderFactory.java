/*
 * Factory interface that builds a DataProvider and an ItemLoader from an Android Context.
 */
package com.alterel.loader;

import android.content.Context;

public interface LoaderFactory {

	DataProvider createProvider(Context ctx);

    ItemLoader createLoader(Context ctx);
}
