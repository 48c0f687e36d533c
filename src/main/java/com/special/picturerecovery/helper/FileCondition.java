package com.special.picturerecovery.helper;

import java.io.File;

/**
 * Condition that will accept or reject a file
 */
public interface FileCondition {
    /**
     * Test if a file match the condition
     *
     * @param file  possible file
     * @return  true, if the file match this condition, otherwise false
     */
    boolean accept(File file, boolean byExt);
}
