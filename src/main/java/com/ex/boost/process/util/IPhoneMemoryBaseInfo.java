package com.ex.boost.process.util;

import android.os.Parcelable;

/**
 * Memory figures that travel between processes.
 */
public interface IPhoneMemoryBaseInfo extends Parcelable {
}
