/*
 * Holds one row read from the browser provider, with one field per projected column, filled by
 * BookmarkHelper through the setters; the class has setters but no getters.
 */
package com.special.privacysecurity.task.bookmark;

//浏览器书签信息
public class BookmarkItem {
    private String id;
    private String url;
    private int visits;
    private long date;
    private String bookmark;
    private String title;

    public BookmarkItem() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
