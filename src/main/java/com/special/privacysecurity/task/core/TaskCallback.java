/*
 * Callback type that is handed a single completed check item.
 */
package com.special.privacysecurity.task.core;

public interface TaskCallback {
    
    void onTaskComplete(CheckTask task);
    
}
