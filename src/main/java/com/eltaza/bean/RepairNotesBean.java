/*
 * Adds a list of RepairItemBean records to the inherited result code and message.
 */
package com.eltaza.bean;

import java.util.List;

public class RepairNotesBean extends ResultBean {

    public List<RepairItemBean> notes;

}
