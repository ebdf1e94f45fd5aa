/*
 * Spring bean "emailFactory" that meets the mail contract by handing each MailInfo to MailSender's
 * static text or HTML method and returning its boolean.
 */
package com.ixtelix.sys.email.impl;

import com.ixtelix.sys.email.EMailAwre;
import com.ixtelix.sys.email.pojo.MailInfo;

import org.springframework.stereotype.Service;

/** 
 * 描述：邮件
 */
@Service(value="emailFactory")
public class EMailFactory implements EMailAwre {

	@Override
	public boolean sendTextEmail(MailInfo user) {
		return MailSender.sendTextMail(user);
	}

	@Override
	public boolean sendHtmlEmail(MailInfo user) {
		return MailSender.sendHtmlMail(user);
	}

}
