package com.alterel.cleancloud.core.residual;

import java.util.Collection;

/**
 * Names of Android/data folders that are never reported as leftovers (installed apps' own).
 */
public interface ExcludedPathSource {
    Collection getDirNames();
}
