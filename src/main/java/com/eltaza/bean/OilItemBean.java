/*
 * Holds one oil record; mileage and oilTake default to "-", while time, start and end start null.
 */
package com.eltaza.bean;

public class OilItemBean {

    public String time;
    public String start;
    public String end;
    public String mileage = "-";
    public String oilTake = "-";
}
