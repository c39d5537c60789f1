package com.dev.simcontactsmanager.model;

/**
 * A phone contact: a ContactRecord with the URI of its photo, which may be null or empty.
 */
public class Contact extends ContactRecord {

    String photoUri;

    public Contact(String i, String n, String t, String p, int c) {
        super(i, n, t, c);
        photoUri = p;
    }

    public String getPhotoUri() {
        return this.photoUri;
    }
}
