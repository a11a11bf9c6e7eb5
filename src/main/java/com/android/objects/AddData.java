package com.android.objects;

/**
 * One app of the more-apps list sent by the config server.
 */
public class AddData {
    public String name;
    public String image;
    public String package_name;
}
