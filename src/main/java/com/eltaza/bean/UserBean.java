/*
 * Extends the result code and message with login credentials, access token, server fields and user
 * flags; isSavePwd defaults to true.
 */
package com.eltaza.bean;

public class UserBean extends ResultBean {
    public String user;
    public String password;
    public boolean isSavePwd = true;

    public String uid;
    public String accessToken;
    public String tcpServer;
    public String httpServer;
    public int userType;
    public boolean isAdmin;
}
