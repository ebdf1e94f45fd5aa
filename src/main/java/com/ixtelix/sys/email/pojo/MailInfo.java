/*
 * Holds one outgoing mail as plain properties: where to reach the mail server, whether to log in,
 * the login that also serves as the sender, one recipient, a subject and a body; the mail factory
 * reads them when it sends.
 */
package com.ixtelix.sys.email.pojo;

/** 
 * 描述：邮件信息，发件人地址即为登录邮件服务器的用户名
 */
public class MailInfo {

	//邮件服务器地址
	private String mailServerHost;
	//邮件服务器端口
	private String mailServerPort = "25";
	//是否需要身份验证
	private boolean validate = false;
	//登录邮件服务器的用户名，同时作为发件人地址
	private String userName;
	//登录邮件服务器的密码
	private String password;
	//收件人地址
	private String toAddress;
	//邮件主题
	private String subject;
	//邮件内容
	private String content;

	public String getMailServerHost() {
		return mailServerHost;
	}
	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}
	public String getMailServerPort() {
		return mailServerPort;
	}
	/**
	 * The port is kept as text, so callers with a numeric port convert it first, as
	 * EMailFactoryTest does with String.valueOf(port); the field defaults to "25" if never set.
	 */
	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}
	/**
	 * When true, the sender logs in with userName and password; the default is false.
	 */
	public boolean isValidate() {
		return validate;
	}
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getToAddress() {
		return toAddress;
	}
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The password and the content are left out, so neither appears when the object is printed or
	 * logged.
	 */
	@Override
	public String toString() {
		return "MailInfo [mailServerHost=" + mailServerHost + ", mailServerPort=" + mailServerPort
				+ ", validate=" + validate + ", userName=" + userName + ", toAddress=" + toAddress
				+ ", subject=" + subject + "]";
	}

}
