/*
 * Holds one repair detail as its handleDate and content strings.
 */
package com.eltaza.bean;

public class RepairDetailBean {

    public String handleDate;
    public String content;
}
