package com.seldatix.driver.common;

import io.realm.RealmObject;
import io.realm.f0;

/**
 * a() returns the email and c() the label.
 */
public class NamedContact extends RealmObject implements f0 {

    private String label;
    private String email;

    @Override
    public String a() {
        return this.email;
    }

    @Override
    public String c() {
        return label;
    }
}
