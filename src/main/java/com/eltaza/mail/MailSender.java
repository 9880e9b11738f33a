/*
 * Sends one email over JavaMail, either as plain text or as an HTML body wrapped in a multipart
 * message, using the server settings, addresses and credentials carried by a MailBean. Both send
 * methods build a session, set sender, recipient, subject and date, then block in Transport.send.
 * They report success as a boolean instead of throwing. Construction also changes StrictMode
 * policies for the calling thread and for the whole process.
 */
package com.eltaza.mail;

import android.os.StrictMode;

import com.eltaza.util.LogSwitch;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {
	
	private final String	TAG	= getClass().getSimpleName();
	
	
	/**
	 * The thread policy applies only to the thread that constructs this object, replacing whatever
	 * policy that thread had.
	 */
	public MailSender() {
		// 允许在主线程上操作
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
		builder.detectDiskReads();                 //detect  your  disk read  
		builder.detectDiskWrites();                //detect   your  disk write  
		builder.detectNetwork();                   //detect   network  access  
		StrictMode.setThreadPolicy(builder.build());  
			
		StrictMode.VmPolicy.Builder vmbuilder = new StrictMode.VmPolicy.Builder();
		vmbuilder.detectLeakedSqlLiteObjects();     //detect   sqlite   leaks
		// This applies process-wide: any leaked SQLite object anywhere in the app is logged, not
		// just in the mail code.
		vmbuilder.penaltyLog();
		
		StrictMode.setVmPolicy(vmbuilder.build());
	}
	
	
	
	public boolean sendTextMail(MailBean mailBean) {
		
		// 设置邮箱服务器信息
		Properties pro = mailBean.getProperties();
		
		// 根据邮件服务器属性创建回话
		VerifyAccount ac = null;
		// With validation off the authenticator stays null, so the session is created without
		// credentials.
		if (mailBean.isValidate()) {
			ac = new VerifyAccount(mailBean.getUserName(), mailBean.getUserPwd());
		}
		
		// getDefaultInstance returns the process-wide default session; once it exists, later calls
		// get that same session rather than one built from these properties.
		Session sendMailSession = Session.getDefaultInstance(pro, ac);
		try {
			
			// 根据session创建一个邮件消息
			Message mailMessage = new MimeMessage(sendMailSession);
			
			// 创建邮件发送者地址
			Address from = new InternetAddress(mailBean.getFromAddress());
			
			// 设置邮件消息的发送者
			mailMessage.setFrom(from);
			
			// 创建邮件接收地址
			Address to = new InternetAddress(mailBean.getToAddress());
			mailMessage.setRecipient(Message.RecipientType.TO, to);
			
			// 创建邮件的标题
			mailMessage.setSubject(mailBean.getMailTheme());
			mailMessage.setSentDate(new Date());
			
			// 设置邮件消息的主要内容
			mailMessage.setText(mailBean.getMailContent());
			// Blocks until the server accepts the message or throws. Any exception, including a
			// bad address above, ends in the catch and returns false.
			Transport.send(mailMessage);
			
			return true;
			
		} catch (Exception e) {
			LogSwitch.e(TAG, "sendTextMail", "Exception", e);
			return false;
		}
	}
	
	public boolean sendHtmlMail(MailBean mailBean) {
		
		// 设置邮箱服务器信息
		Properties properties = mailBean.getProperties();
		
		VerifyAccount ac = null;
		if (mailBean.isValidate()) {
			ac = new VerifyAccount(mailBean.getUserName(), mailBean.getUserPwd());
		}
		
		Session sendMailSession = Session.getDefaultInstance(properties, ac);
		try {
			
			// 根据session创建一个邮件消息
			Message mailMessage = new MimeMessage(sendMailSession);
			
			Address from = new InternetAddress(mailBean.getFromAddress());
			mailMessage.setFrom(from);
			
			Address to = new InternetAddress(mailBean.getToAddress());
			mailMessage.setRecipient(Message.RecipientType.TO, to);
			
			mailMessage.setSubject(mailBean.getMailTheme());
			mailMessage.setSentDate(new Date());
			
			
			// A single-part multipart carries the HTML body, so its content type and UTF-8 charset
			// travel with the part.
			Multipart mainPart = new MimeMultipart();
			
			BodyPart html = new MimeBodyPart();
			
			html.setContent(mailBean.getMailContent(), "text/html; charset=utf-8");
			
			mainPart.addBodyPart(html);
			
			mailMessage.setContent(mainPart);
			
			Transport.send(mailMessage);
			
			return true;
			
		} catch (Exception e) {
			LogSwitch.e(TAG, "sendHtmlMail", "Exception", e);
			return false;
		}
		
	}
}
