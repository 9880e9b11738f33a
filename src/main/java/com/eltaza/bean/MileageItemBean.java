/*
 * Holds one mileage record as its time, start, end and mileage strings.
 */
package com.eltaza.bean;

public class MileageItemBean {

    public String time;
    public String start;
    public String end;
    public String mileage;
}
