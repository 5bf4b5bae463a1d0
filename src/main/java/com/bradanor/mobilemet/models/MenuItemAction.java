/*
 * A menu entry parsed from a split string array: element 0 is the caption and element 1 is the
 * data. An optional third element selects the data type, so {"Support", "x", "email"} gives
 * EMAIL_SUPPORT (1).
 */
package com.bradanor.mobilemet.models;

public class MenuItemAction {
    public static final int EMAIL_SUPPORT = 1;
    public static final int URL = 0;
    public static final int SWITCH = 2;
    private String caption;
    private String data;
    private int dataType;

    /**
     * At least two elements are needed, or indexing throws. The third element is matched
     * case-sensitively, and any other value keeps URL.
     */
    public MenuItemAction(String[] parts) {
        caption = parts[0];
        data = parts[1];
        dataType = URL;
        if (parts.length > 2) {
            if (parts[2].equals("email")) {
                dataType = EMAIL_SUPPORT;
            } else if (parts[2].equals("switch")) {
                dataType = SWITCH;
            }
        }
    }

    public String getCaption() {
        return this.caption;
    }

    public String getData() {
        return this.data;
    }

    public int getDataType() {
        return this.dataType;
    }
}
