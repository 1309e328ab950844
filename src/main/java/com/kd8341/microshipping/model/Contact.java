/*
 * A plain record of a contact's id, name and phone number.
 */
package com.kd8341.microshipping.model;

public class Contact {
    public int id;
    public String name;
    public String phone;
}
