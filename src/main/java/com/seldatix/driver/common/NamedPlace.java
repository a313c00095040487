package com.seldatix.driver.common;

import io.realm.RealmObject;
import io.realm.d0;

/**
 * a() returns the address and b() the name.
 */
public class NamedPlace extends RealmObject implements d0 {

    private String name;
    private String address;

    @Override
    public String a() {
        return this.address;
    }

    @Override
    public String b() {
        return name;
    }

}
