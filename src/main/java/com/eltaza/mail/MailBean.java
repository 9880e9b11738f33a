/*
 * Plain holder for the SMTP server settings, sender and recipient, the login, and the mail's
 * subject and text, all filled through setters. getProperties turns only the server part into the
 * property names JavaMail reads when a session is created. The account and message fields are read
 * one by one through their getters.
 */
package com.eltaza.mail;

import java.util.Properties;

/**
 * 邮件信息: server, account and message that SendMail sets and MailSender reads.
 */
public class MailBean {
	
	private String	mailServerHost;
	private String	mailServerPort;
	/**
	 * Defaults to false, so SMTP authentication stays off unless it is set.
	 */
	private boolean	validate;
	private String	fromAddress;
	private String	toAddress;
	private String	userName;
	private String	userPwd;
	private String	mailTheme;
	private String	mailContent;
	
	
	/**
	 * @return JavaMail的SMTP服务器属性
	 */
	public Properties getProperties() {
		// A fresh object on each call. Host and port must be set first, because Properties, being
		// a Hashtable, throws NullPointerException on a null value.
		Properties p = new Properties();
		p.put("mail.smtp.host", mailServerHost);
		// The port is stored as text, just as it is held in the field.
		p.put("mail.smtp.port", mailServerPort);
		// JavaMail reads mail.smtp.auth as the string true or false, not as a boolean.
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}
	
	public String getMailServerHost() {
		return mailServerHost;
	}
	
	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}
	
	public String getMailServerPort() {
		return mailServerPort;
	}
	
	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}
	
	public boolean isValidate() {
		return validate;
	}
	
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	
	public String getFromAddress() {
		return fromAddress;
	}
	
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	
	public String getToAddress() {
		return toAddress;
	}
	
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserPwd() {
		return userPwd;
	}
	
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	
	public String getMailTheme() {
		return mailTheme;
	}
	
	public void setMailTheme(String mailTheme) {
		this.mailTheme = mailTheme;
	}
	
	public String getMailContent() {
		return mailContent;
	}
	
	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}
}
