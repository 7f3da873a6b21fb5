/*
 * Holds one row of the Box_Note table: its row id and four text columns for the app action, page,
 * event and exception data, with a getter and setter for each field.
 */
package com.lannevel.adx.sdk.tracker.report.db.database;

/**
 * BoxNote(Box_Note).
 */
public class BoxNote {


    /**
     * Row id from the autoincrement _id column. ReadDataBaseAccess fills it when rows are loaded,
     * and the insert methods never write it.
     */
    private Long id;
    private String appAction;
    private String pageInfo;
    private String eventInfo;
    private String exceptionInfo;


    /**
     * Used when loading rows, where every field is then filled through its setter.
     */
    public BoxNote() {
    }

    public BoxNote(Long id) {
        this.id = id;
    }

    public BoxNote(Long id, String appAction, String pageInfo, String eventInfo, String exceptionInfo) {
        this.id = id;
        this.appAction = appAction;
        this.pageInfo = pageInfo;
        this.eventInfo = eventInfo;
        this.exceptionInfo = exceptionInfo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppAction() {
        return appAction;
    }

    public void setAppAction(String appAction) {
        this.appAction = appAction;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(String eventInfo) {
        this.eventInfo = eventInfo;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }


    @Override
    public String toString() {
        return "BoxNote{" +
                "id=" + id +
                ", appAction='" + appAction + '\'' +
                ", pageInfo='" + pageInfo + '\'' +
                ", eventInfo='" + eventInfo + '\'' +
                ", exceptionInfo='" + exceptionInfo + '\'' +
                '}';
    }

}
