package com.dev.simcontactsmanager.model;

/**
 * Fields are package-private; id and color have no setters and are fixed when the record is built.
 */
public class ContactRecord  {

    String id;
    String name;
    String number;
    int color;

    /**
     * The third argument, t, becomes the number.
     */
    public ContactRecord(String i, String n, String t, int c) {
        id = i;
        name = n;
        number = t;
        this.color = c;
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
