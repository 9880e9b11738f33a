/*
 * Defines integer command codes and an event object that carries one of them plus at most one kind
 * of payload. The payload is a DateBean, a RepairItemBean, a string, or an int with an optional
 * type.
 */
package com.eltaza.bean;

/**
 * cmd selects the event; each constructor sets cmd and its payload.
 */
public class EventBean {

    public static final int CMD_Page_Login_Company = 0x0;
    public static final int CMD_Page_Login_Personal = 0x1;
    public static final int CMD_Page_Login_Setting = 0x2;
    public static final int CMD_Page_Login_Back = 0x3;

    public static final int CMD_Page_Vehicle_Monitor = 0x4;
    public static final int CMD_Page_Vehicle_Online = 0x5;
    public static final int CMD_Page_Vehicle_Offline = 0x6;
    public static final int CMD_Page_Vehicle_Alarm = 0x7;
    public static final int CMD_Page_Vehicle_Group = 0x8;
    public static final int CMD_Page_Vehicle_Item = 0x9;
    /**
     * 0x10 is decimal 16, so after 0x9 (9) the values 10 to 15 are skipped; the codes still stay
     * distinct.
     */
    public static final int CMD_Page_VehicleDetial = 0x10;

    public static final int CMD_Page_DetialDial = 0x11;
    public static final int CMD_Page_NoteItem = 0x12;
    public static final int CMD_Page_Veicle_Invalid = 0x13;

    public static final int CMD_Page_Vehicle_Refresh = 0x14;
    public static final int CMD_Page_Repair_Date = 0x15;

    /**
     * 0xFF07 is decimal 65287, far above the 0x0 to 0x15 range of the other codes.
     */
    public static final int CMD_Page_Vehicle_Valid = 0xFF07;

    /**
     * The type field stays 0 unless the three-argument constructor sets it.
     */
    public int type;
    public int cmd;
    /**
     * The iMsg field stays -1 for every constructor except the two that take an int. Payload
     * fields a constructor does not set stay null.
     */
    public int iMsg = -1;
    public String sMsg;
    public DateBean dateBean;
    public RepairItemBean repairItem;
    public EventBean(int cmd) {
        this.cmd = cmd;
    }
    public EventBean(int cmd, DateBean bean) {
        this.cmd = cmd;
        this.dateBean = bean;
    }
    public EventBean(int cmd, RepairItemBean bean) {
        this.cmd = cmd;
        this.repairItem = bean;
    }

    public EventBean(int cmd, String sMsg) {
        this.cmd = cmd;
        this.sMsg = sMsg;
    }

    public EventBean(int cmd, int iMsg) {
        this.cmd = cmd;
        this.iMsg = iMsg;
    }

    public EventBean(int cmd, int iMsg, int type) {
        this.cmd = cmd;
        this.iMsg = iMsg;
        this.type = type;
    }
}
