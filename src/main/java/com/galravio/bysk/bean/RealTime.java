/*
 * Wraps one Vehicle under the field map_car; it is null until assigned.
 */
package com.galravio.bysk.bean;

public class RealTime {
    public Vehicle map_car;
}
