package com.seldatix.driver.common;

import io.realm.RealmObject;

/**
 * A stored place: its name and address.
 */
public class NamedPlace extends RealmObject {

    private String name;
    private String address;

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return name;
    }

}
