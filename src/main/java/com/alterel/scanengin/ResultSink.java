package com.alterel.scanengin;

import com.alterel.model.APKModel;

import java.io.File;

/**
 * Takes each parsed file (model null when it could not be read).
 */
public interface ResultSink {
    boolean addFile(File file, APKModel model);
}
