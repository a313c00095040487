package com.seldatix.driver.common;

import io.realm.RealmObject;

/**
 * a() returns the address and b() the name.
 */
public class NamedPlace extends RealmObject {

    private String name;
    private String address;

    public String a() {
        return this.address;
    }

    public String b() {
        return name;
    }

}
