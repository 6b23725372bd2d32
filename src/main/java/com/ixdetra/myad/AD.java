/*
 * Holds one ad entry: the icon's asset file name, the package id it links to, its title and
 * description.
 */
package com.ixdetra.myad;

public class AD {
    public String icon;
    public String packageId;
    public String title;
    public String description;
    public AD(String icon, String packageId, String title, String description) {
        this.icon = icon;
        this.packageId = packageId;
        this.title = title;
        this.description = description;
    }
}
