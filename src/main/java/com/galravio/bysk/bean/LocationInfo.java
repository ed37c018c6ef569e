/*
 * Carries a longitude, latitude and address; the coordinates are boxed Doubles, so they can be
 * null.
 */
package com.galravio.bysk.bean;

public class LocationInfo {

    public Double lon;
    public Double lat;
    public String address;
}
