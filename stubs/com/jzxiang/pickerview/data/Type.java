// Stand-in for the com.jzxiang.pickerview library's Type, written from this app's calls.
package com.jzxiang.pickerview.data;

/** Which fields the picker offers; the app uses ALL (date and time). */
public enum Type {
    ALL
}
