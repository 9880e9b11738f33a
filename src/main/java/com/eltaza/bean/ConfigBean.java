/*
 * Holds status, url and version as plain public fields, with no logic.
 */
package com.eltaza.bean;

public class ConfigBean {

    public int status;
    public String url;
    public int version;
}
