/*
 * Sends one message over SMTP to a single recipient, as plain text or HTML; the two public methods
 * differ only in the content type they pass to the shared send routine. send builds session
 * properties from the MailInfo and adds a password authenticator only when validation is on. It
 * then builds and sends a MimeMessage, and any MessagingException is logged and turned into a
 * false return instead of being thrown.
 */
package com.ixtelix.sys.email.impl;

import com.ixtelix.sys.email.pojo.MailInfo;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 描述：通过SMTP发送邮件
 */
public final class MailSender {

	private static final Logger logger = LoggerFactory.getLogger(MailSender.class);

	/**
	 * 以文本格式发送邮件
	 * @param mailInfo 待发送的邮件信息
	 * @return 发送成功返回true
	 */
	public static boolean sendTextMail(MailInfo mailInfo){
		return send(mailInfo, "text/plain;charset=utf-8");
	}

	/**
	 * 以HTML格式发送邮件
	 * @param mailInfo 待发送的邮件信息
	 * @return 发送成功返回true
	 */
	public static boolean sendHtmlMail(MailInfo mailInfo){
		return send(mailInfo, "text/html;charset=utf-8");
	}

	private static boolean send(final MailInfo mailInfo, String contentType){
		Properties properties = new Properties();
		properties.put("mail.smtp.host", mailInfo.getMailServerHost());
		properties.put("mail.smtp.port", mailInfo.getMailServerPort());
		// The auth flag and the authenticator below both come from isValidate, so the server is
		// only asked to authenticate when credentials are supplied.
		properties.put("mail.smtp.auth", String.valueOf(mailInfo.isValidate()));
		Authenticator authenticator = null;
		//需要身份认证时，创建密码验证器
		if(mailInfo.isValidate()){
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// Session.getInstance builds a new session on each call, so no SMTP settings carry over
		// between sends.
		Session session = Session.getInstance(properties, authenticator);
		try {
			Message message = new MimeMessage(session);
			// The user name doubles as the From address; if it does not parse as an address, the
			// AddressException is caught below and the send returns false.
			message.setFrom(new InternetAddress(mailInfo.getUserName()));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			message.setSubject(mailInfo.getSubject());
			message.setSentDate(new Date());
			message.setContent(mailInfo.getContent(), contentType);
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			logger.error(e.toString());
		}
		return false;
	}

}//end class
