/*
 * Holds a value, a display title, an icon resource id and a type string for one item; all four are
 * set together in the constructor and read back through the getters.
 */
package com.ralvilix.scanner.generatecode;

public class CodeTypeItem {

    String value, title, type;
    int iconRes;

    public CodeTypeItem(String value, String title, int iconRes, String type) {
        this.value = value;
        this.title = title;
        this.iconRes = iconRes;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
