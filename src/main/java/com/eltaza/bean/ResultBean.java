/*
 * Serves as the base type that supplies a code and msg to several response beans.
 */
package com.eltaza.bean;

public class ResultBean {
    public int code;
    public String msg;
}
