package com.seldatix.driver.common;

import io.realm.RealmObject;

/**
 * Realm model. a returns the state name, b the title, c the label, d the email, e the address, j
 * the phone and k the photo URL; the named getters delegate to these.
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
     * Realm needs a public no-argument constructor to create instances.
     */
    public BookingRecord() {
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    /**
     * The update methods only call the setters. On a managed Realm object these need an open write
     * transaction.
     */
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

    public void updateStateName(String l) {
        setStateName(l);
    }

    public String a() {
        return stateName;
    }

    public String b() {
        return title;
    }

    public String c() {
        return label;
    }

    public String d() {
        return email;
    }

    public String e() {
        return address;
    }

    public String j() {
        return phone;
    }

    public String k() {
        return photoUrl;
    }

    public String getPhotoUrl() {
        return k();
    }

    public String getEmail() {
        return d();
    }

    public String getTitle() {
        return b();
    }

    public String getPhone() {
        return j();
    }

    public String getAddress() {
        return e();
    }

    public String getLabel() {
        return c();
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
