/*
 * Builds binary request frames for the session. makeLogin reads the current user's accessToken
 * from UserSession, serializes it as JSON and wraps it through makeCommon with command 0x00; it
 * returns an empty array when no user is stored. toHexString renders any frame as spaced hex text.
 */
package com.eltaza.util;

import com.alibaba.fastjson.JSONObject;
import com.eltaza.bean.UserBean;
import com.eltaza.data.UserSession;

/***
 * 生成指定的包
 *
 */
public class MakePackage {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 获取登录操作包
     * @return 返回登录包
     */
    public byte[] makeLogin() {
        UserBean userBean = UserSession.getInstance().getUserBean();
        if (userBean == null) {
            return new byte[0];
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", userBean.accessToken);
            return makeCommon(0x00, jsonObject.toJSONString());
        }
    }

    /**
     * 生成通用数据回包
     *
     * @param cmd 需要生成的包头
     * @return 生成的包
     */
    public byte[] makeCommon(int cmd) {
        return makeCommon(cmd, "");
    }

    /**
     * 生成通用数据回包
     *
     * @param cmd     需要生成的包头
     * @param msgStr  数据段字符串(以UTF-8编码)
     * @return        生成的包
     */
    public byte[] makeCommon(int cmd, String msgStr) {
        byte[] msg;
        try {
            if(msgStr == null) {
                msgStr = "";
            }
            // A null string is treated as empty, and an encoding failure yields an empty payload.
            msg = msgStr.getBytes("UTF-8");
        } catch (Exception e) {
            LogSwitch.e(TAG, "makeCommon", e);
            msg = new byte[]{};
        }

        // Frame layout: 0x28, two-byte big-endian total frame length, 0x00, the low byte of cmd,
        // the UTF-8 payload, then 0x29. An empty payload with cmd 0x05 gives 28 00 06 00 05 29;
        // only the low 16 bits of the length are kept.
        byte[] temp = new byte[6 + msg.length];
        temp[0] = 0x28;
        temp[1] = (byte) (temp.length >> 8);
        temp[2] = (byte) temp.length;
        temp[3] = 0x00;
        temp[4] = (byte) cmd;
        System.arraycopy(msg, 0, temp, 5, msg.length);
        temp[temp.length - 1] = 0x29;

        return temp;
    }

    /**
     * byte 转化为十六进制字符串
     *
     * @param bytes 字节数组
     * @return 格式化后的字符串
     */
    public String toHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String stmp;
        for (int n = 0; n < bytes.length; n++) {
            // Each byte becomes two lowercase hex digits followed by a space, including after the
            // last one, e.g. {0x28, 0x05} gives "28 05 ".
            if ((bytes[n] & 0xFF) > 0xF) {
                stringBuffer.append(Integer.toHexString(bytes[n] & 0xFF));
            } else {
                stmp = "0" + Integer.toHexString(bytes[n] & 0xFF);
                stringBuffer.append(stmp);
            }
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }
}
