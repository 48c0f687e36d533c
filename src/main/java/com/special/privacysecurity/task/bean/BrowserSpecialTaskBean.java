package com.special.privacysecurity.task.bean;

import java.util.List;

/**
 * One browser's trace files: the folders to clean (the first one keys the task), the file-name
 * suffixes to match, the browser's package, and the texts shown; subTitle holds a %d for the count.
 */
public class BrowserSpecialTaskBean {

    private List<String> filePaths;

    private List<String> filters;

    private String appPkgName;

    private String title;

    private String subTitle;

    public BrowserSpecialTaskBean(String appPkgName, String title, String subTitle,
                                  List<String> filePaths, List<String> filters) {
        this.appPkgName = appPkgName;
        this.title = title;
        this.subTitle = subTitle;
        this.filePaths = filePaths;
        this.filters = filters;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public List<String> getFilters() {
        return filters;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
