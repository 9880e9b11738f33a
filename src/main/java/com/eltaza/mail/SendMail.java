/*
 * Builds and sends two kinds of report mail through MailSender. One carries stored crash logs
 * prefixed with device and app details; the other carries user-entered repair requests followed by
 * the same details without a timestamp. Both fill a MailBean with fixed server, account and
 * address settings before sending. Sending runs on the calling thread and blocks until it succeeds
 * or fails.
 */
package com.eltaza.mail;

import android.content.Context;
import android.os.Build;

import com.eltaza.util.BaseTool;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.LogsFile;
import com.eltaza.wrm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendMail {
	
	private final String	TAG			= getClass().getSimpleName();
	private final Context	context;
	
	
	public SendMail(Context context) {
		this.context = context;
	}
	
	
	/**
	 * 发送手机日志信息
	 */
	public void sendException() {
		
		// makeMail returns null when there are no stored logs, which ends the call here without
		// touching the network.
		MailBean mailSend = makeMail();
		
		if (mailSend == null) {
			LogSwitch.i(TAG, "没有错误日志发送!");
			return;
		}
		
		MailSender sender = new MailSender();
		boolean isSendFlag = sender.sendTextMail(mailSend);
		// Logs are deleted only after a successful send; on failure they stay on disk for a later
		// attempt.
		if (isSendFlag) {
			new LogsFile(context, false).deleteLogs();
			LogSwitch.i(TAG, "已删除错误日志文件!");
			
		} else {
			LogSwitch.i(TAG, "错误日志发送失败!");
		}
		
	}
	
	public boolean sendRepair(String type, String content) {
		
		MailBean mailBean = new MailBean();
		mailBean.setMailServerHost("smtp.163.com");
		mailBean.setMailServerPort("25");
		mailBean.setValidate(true);
		mailBean.setToAddress("recipient@mail.example");
		mailBean.setUserName("MAIL_USER");
		mailBean.setUserPwd("MAIL_PASSWORD");
		mailBean.setFromAddress("sender@mail.example");
		
		// The type is appended to a fixed prefix, so type "A" yields a subject ending in "_A".
		String subject = "车辆监控_自主工单_" + type;
		mailBean.setMailTheme(subject);
		
		StringBuilder sb = new StringBuilder();
		sb.append(content);
		sb.append("\n\n");
		sb.append("--------------------------手机信息--------------------------");
		sb.append("\n");
		sb.append(getLocalBasicInfo());
		mailBean.setMailContent(sb.toString());
		
		MailSender sender = new MailSender();
		// Unlike sendException, this hands the result back so the caller can report success or
		// failure.
		return sender.sendTextMail(mailBean);
	}
	
	private MailBean makeMail() {
		
		MailBean mailBean = new MailBean();
		mailBean.setMailServerHost("smtp.163.com");
		mailBean.setMailServerPort("25");
		mailBean.setValidate(true);
		mailBean.setToAddress("recipient@mail.example");
		mailBean.setUserName("MAIL_USER");
		mailBean.setUserPwd("MAIL_PASSWORD");
		mailBean.setFromAddress("sender@mail.example");
		
		// The subject uses the app_name string resource, so it follows the resources chosen for
		// the device's current configuration.
		String subject = "Exception_Android_" + context.getResources().getString(R.string.app_name);
		mailBean.setMailTheme(subject);
		
		LogsFile logsFile = new LogsFile(context, true);
		String data = logsFile.getLogs();
		
		// Device details come first, then the log text. Null log data turns the whole result into
		// null.
		if (data != null) {
			mailBean.setMailContent(getLocalInfo() + data);
		} else {
			mailBean = null;
		}
		
		return mailBean;
	}
	
	
	private String getLocalInfo() {
		
		StringBuilder sb = new StringBuilder();
		
		// 日志时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		sb.append("日志日期:").append(formatter.format(new Date())).append("\n");
		
		// 软件包名
		sb.append("软件包名:").append(context.getPackageName()).append("\n");
		
		// 软件版本信息
		try {
			// If the package info lookup fails, the error is logged under the name makeMail and
			// both version lines are left out, while the rest of the report is still built.
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			sb.append("软件版本:").append(versionName).append("\n");
			sb.append("代码版本:").append(versionCode).append("\n");
		} catch (Exception e) {
			LogSwitch.e(TAG, "makeMail", "Exception", e);
		}
		
		// 手机信息
		sb.append("手机品牌:").append(Build.BRAND).append("\n");
		sb.append("手机型号:").append(Build.MODEL).append("\n");
		// Product Information
		sb.append("屏幕大小:").append(new BaseTool().getScreenSize(context)).append("\n");
		
		// Environment and OS Information
		sb.append("系统版本:").append(Build.VERSION.RELEASE);
		sb.append(" (SDK:").append(Build.VERSION.SDK_INT).append(")").append("\n");
		sb.append("物理地址:").append(new BaseTool().getMacAddress(context)).append("\n");
		
		return sb.toString();
	}
	
	
	/**
	 * Same content as getLocalInfo except for the leading log date line.
	 */
	private String getLocalBasicInfo() {
		
		StringBuilder sb = new StringBuilder();
		
		// 软件包名
		sb.append("软件包名:").append(context.getPackageName()).append("\n");
		
		// 软件版本信息
		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			sb.append("软件版本:").append(versionName).append("\n");
			sb.append("代码版本:").append(versionCode).append("\n");
		} catch (Exception e) {
			LogSwitch.e(TAG, "makeMail", "Exception", e);
		}
		
		// 手机信息
		sb.append("手机品牌:").append(Build.BRAND).append("\n");
		sb.append("手机型号:").append(Build.MODEL).append("\n");
		// Product Information
		sb.append("屏幕大小:").append(new BaseTool().getScreenSize(context)).append("\n");
		
		// Environment and OS Information
		sb.append("系统版本:").append(Build.VERSION.RELEASE);
		sb.append(" (SDK:").append(Build.VERSION.SDK_INT).append(")").append("\n");
		sb.append("物理地址:").append(new BaseTool().getMacAddress(context)).append("\n");
		
		return sb.toString();
	}
	
}
