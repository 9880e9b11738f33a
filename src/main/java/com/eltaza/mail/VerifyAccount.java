/*
 * Supplies a fixed user name and password to JavaMail whenever a session asks for authentication.
 */
package com.eltaza.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮箱验证类
 */
public class VerifyAccount extends Authenticator {
	
	private String	userName	= null;
	private String	userPwd		= null;
	
	
	public VerifyAccount(String username, String userPwd) {
		this.userName = username;
		this.userPwd = userPwd;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Returns a new credential pair on each request; null fields are passed along as they are.
		return new PasswordAuthentication(userName, userPwd);
	}
	
}
