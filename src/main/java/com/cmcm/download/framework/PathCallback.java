/*
 * Single-method callback that receives one path string.
 */
package com.cmcm.download.framework;

public interface PathCallback {
    void onPath(String path);
}
