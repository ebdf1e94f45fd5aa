/*
 * Sends mail through emailFactory to a GreenMail SMTP server started fresh for each test on
 * loopback, then inspects what arrived. One test sends one text and one HTML mail and checks
 * subject, sender, recipient, body and content type; the other aims at a port with nothing
 * listening and expects false rather than an exception.
 */
package com.ixtelix.sys.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ixtelix.sys.email.pojo.MailInfo;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * emailFactory of the Spring context, against GreenMail's SMTP server on a loopback port
 */
public class EMailFactoryTest {

	private static EMailAwre email;
	/**
	 * Per instance, so each test gets its own server and its own received messages.
	 */
	private GreenMail greenMail;

	@BeforeClass
	public static void startContext() {
		email = (EMailAwre) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("emailFactory");
	}

	@Before
	public void startSmtp() {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		// The login matches the user name and password that mail() sets, because validate is true.
		greenMail.setUser("monitor@localhost", "monitor@localhost", "secret");
	}

	@After
	public void stopSmtp() {
		greenMail.stop();
	}

	/**
	 * Builds a complete MailInfo for the given port; validate is true so the sender logs in, and
	 * userName doubles as the From address.
	 */
	private static MailInfo mail(int port, String content) {
		MailInfo info = new MailInfo();
		info.setMailServerHost("127.0.0.1");
		info.setMailServerPort(String.valueOf(port));
		info.setValidate(true);
		info.setUserName("monitor@localhost");
		info.setPassword("secret");
		info.setToAddress("admin@localhost");
		info.setSubject("report");
		info.setContent(content);
		return info;
	}

	@Test
	public void textAndHtmlMailsReachTheServer() throws Exception {
		assertTrue(email.sendTextEmail(mail(ServerSetupTest.SMTP.getPort(), "disk is fine")));
		assertTrue(email.sendHtmlEmail(mail(ServerSetupTest.SMTP.getPort(), "<b>disk is fine</b>")));
		// Waits up to 5 s for both messages; the checks below assume they arrive in the order they
		// were sent.
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals("report", received[0].getSubject());
		assertEquals("monitor@localhost", received[0].getFrom()[0].toString());
		assertEquals("admin@localhost", received[0].getAllRecipients()[0].toString());
		assertEquals("disk is fine", GreenMailUtil.getBody(received[0]));
		assertTrue(received[0].getContentType().startsWith("text/plain"));
		assertEquals("<b>disk is fine</b>", GreenMailUtil.getBody(received[1]));
		assertTrue(received[1].getContentType().startsWith("text/html"));
	}

	@Test
	public void sendToAnUnreachableServerReturnsFalse() throws Exception {
		int closedPort;
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening
		// there.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The failed connection must come back as false.
		assertFalse(email.sendTextEmail(mail(closedPort, "lost")));
	}
}
