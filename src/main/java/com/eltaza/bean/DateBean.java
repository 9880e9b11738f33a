/*
 * Carries a date string and a time string as two public fields.
 */
package com.eltaza.bean;

public class DateBean {

    public String date;
    public String time;
}
