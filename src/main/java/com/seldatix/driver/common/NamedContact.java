package com.seldatix.driver.common;

import io.realm.RealmObject;

/**
 * A stored contact: its label and email.
 */
public class NamedContact extends RealmObject {

    private String label;
    private String email;

    public String getEmail() {
        return this.email;
    }

    public String getLabel() {
        return label;
    }
}
