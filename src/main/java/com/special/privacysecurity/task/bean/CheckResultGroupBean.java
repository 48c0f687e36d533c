/*
 * Plain holder that pairs an int type code and a risk category with the list of check items filed
 * under them. Every field is read and replaced through its getter and setter.
 */
package com.special.privacysecurity.task.bean;

import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.RiskCategory;

import java.util.ArrayList;

public class CheckResultGroupBean {
    int type;
    ArrayList<CheckTask> tasks;

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getTasks.
     */
    public CheckResultGroupBean(int type, ArrayList<CheckTask> tasks, RiskCategory category) {
        this.type = type;
        this.tasks = tasks;
        classify = category;
    }

    /**
     * The constructor sets this even though the field is declared below it; field order does not
     * affect the assignment.
     */
    RiskCategory classify;
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public ArrayList<CheckTask> getTasks() {
        return tasks;
    }
    
    public void setTasks(ArrayList<CheckTask> tasks) {
        this.tasks = tasks;
    }
    
    public RiskCategory getClassify() {
        return classify;
    }
    
    public void setClassify(RiskCategory classify) {
        this.classify = classify;
    }
}
