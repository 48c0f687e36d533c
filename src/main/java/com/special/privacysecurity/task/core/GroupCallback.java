/*
 * Receives a group's category and the items whose detect reported risk.
 */
package com.special.privacysecurity.task.core;

import java.util.ArrayList;

public interface GroupCallback {
    
    void onGroupComplete(RiskCategory category, ArrayList<CheckTask> taskList);
}
