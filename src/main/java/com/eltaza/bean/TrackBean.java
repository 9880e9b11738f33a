/*
 * Adds a list of TrackItemBean points to the inherited result code and message.
 */
package com.eltaza.bean;

import java.util.List;

public class TrackBean extends ResultBean {

    public List<TrackItemBean> notes;
}
