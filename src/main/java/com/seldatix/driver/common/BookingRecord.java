/*
 * Realm-persisted record of seven strings: state name, title, label, email, address, phone and
 * photo URL. Writes go through setX or the matching updateX, which only forwards to setX, so both
 * paths change the same field. Reads go through the bare-name accessors or the getX methods that
 * wrap them. On a managed instance, every setter and update method must run inside a Realm write
 * transaction.
 */
package com.seldatix.driver.common;

import io.realm.RealmObject;

/**
 * Realm model. Each field has an accessor of its own name, to which the named getters delegate.
 */
public class BookingRecord extends RealmObject {
    private String stateName;
    private String title;
    private String label;
    private String email;
    private String address;
    private String phone;
    private String photoUrl;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads results.
     */
    public BookingRecord() {
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void updatePhotoUrl(String url) {
        setPhotoUrl(url);
    }

    public void updateEmail(String e) {
        setEmail(e);
    }

    public void updateTitle(String t) {
        setTitle(t);
    }

    public void updatePhone(String p) {
        setPhone(p);
    }

    public void updateAddress(String a) {
        setAddress(a);
    }

    public void updateLabel(String l) {
        setLabel(l);
    }

    /**
     * stateName has no get-prefixed getter and is read through stateName().
     */
    public void updateStateName(String l) {
        setStateName(l);
    }

    public String stateName() {
        return stateName;
    }

    public String title() {
        return title;
    }

    public String label() {
        return label;
    }

    public String email() {
        return email;
    }

    public String address() {
        return address;
    }

    public String phone() {
        return phone;
    }

    public String photoUrl() {
        return photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl();
    }

    public String getEmail() {
        return email();
    }

    public String getTitle() {
        return title();
    }

    public String getPhone() {
        return phone();
    }

    public String getAddress() {
        return address();
    }

    public String getLabel() {
        return label();
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
