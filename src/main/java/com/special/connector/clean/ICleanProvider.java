/*
 * Provider contract to scan and clean junk for a context and to report the junk size as a long.
 */
package com.special.connector.clean;

import android.content.Context;

import com.special.connector.ICommon;

public interface ICleanProvider extends ICommon {
      void scanJunk(Context context);
      void cleanJunk(Context context);
      long getJunkSize();
}
