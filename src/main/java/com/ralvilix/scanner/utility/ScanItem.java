/*
 * Plain holder for one history entry: id, type, date and result are all strings, start out null
 * and are set and read through the accessors with no checks.
 */
package com.ralvilix.scanner.utility;

/**
 * One row of the history list.
 */
public class ScanItem {

    private String id;
    private String type;
    private String date;
    private String result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
