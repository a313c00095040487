/*
 * Holds a from/to pair read from a Firebase snapshot as strings. The getters parse them to int on
 * each call.
 */
package com.seldatix.driver.common;

import com.google.firebase.database.DataSnapshot;

import app.model.BaseModel;

public class TimeWindow extends BaseModel{
    private String from;
    private String to;

    TimeWindow(DataSnapshot source) {
        try {

            this.from = source.child("from").getValue().toString();
            this.to = source.child("to").getValue().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFrom() {
        // Throws NumberFormatException when the value is missing or not an integer.
        return Integer.parseInt(from);
    }

    public int getTo() {
        return Integer.parseInt(to);
    }
}
