package com.seldatix.driver.common;

import io.realm.RealmObject;

/**
 * a() returns the email and c() the label.
 */
public class NamedContact extends RealmObject {

    private String label;
    private String email;

    public String a() {
        return this.email;
    }

    public String c() {
        return label;
    }
}
