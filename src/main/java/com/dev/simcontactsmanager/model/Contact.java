package com.dev.simcontactsmanager.model;

/**
 * A phone contact: a ContactRecord with the URI of its photo, which may be null or empty.
 */
public class Contact extends ContactRecord {

    String photoUri;

    public Contact(String id, String name, String number, String photoUri, int color) {
        super(id, name, number, color);
        this.photoUri = photoUri;
    }

    public String getPhotoUri() {
        return this.photoUri;
    }
}
