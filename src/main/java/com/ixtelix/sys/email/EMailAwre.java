/*
 * Contract for sending a mail described by MailInfo, as plain text or HTML.
 */
package com.ixtelix.sys.email;

import com.ixtelix.sys.email.pojo.MailInfo;

/** 
 * 描述：邮件
 */
public interface EMailAwre {
	
	public boolean sendTextEmail(MailInfo user);
	
	public boolean sendHtmlEmail(MailInfo user);
	
}
