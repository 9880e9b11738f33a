/*
 * Holds a group's pid, gid and gName, without any child lists.
 */
package com.eltaza.bean;

public class GroupItemBean {
    public String pid;
    public String gid;
    public String gName;
}
