/*
 * Holds one SIM contact's id, display name, number and avatar color; name and number can be
 * changed in place after an edit, while id and color stay as constructed.
 */
package com.dev.simcontactsmanager.model;

public class ContactRecord  {

    String id;
    String name;
    String number;
    /**
     * Chosen once when the record is built and reused on every redraw of its row.
     */
    int color;

    public ContactRecord(String id, String name, String number, int color) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId(){
        return this.id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }


}
