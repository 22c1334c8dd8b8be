/*
 * Sends Email objects through JavaMail over authenticated SMTP, as one body part plus one part per
 * attached file. send retries doSend on I/O failures, and doSend reconnects through initTransport
 * after MAX_COUNT messages or after any failure; send is synchronized, so the shared transport and
 * counter see one message at a time.
 */
package net.cyvanix.mb.smtp;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.cyvanix.mb.email.Attachment;
import net.cyvanix.mb.email.Email;
import net.cyvanix.mb.util.Logger;
import net.cyvanix.mb.util.Settings;

/**
 * Implementation of a SMTP session. This uses the Java Mail classes and can send attachments.
 */ 
public class SessionImpl implements Session {
	
	public static int MAX_COUNT = 10;
	public static int RETRIES = 3;
	public static long SLEEP_TIME = 5000; 
	
	Transport _trans;
	javax.mail.Session _session;
	String _host, _password, _userid;
	int _msgCount = 0;
	
	
	public SessionImpl(String host, String userid, String password) throws IOException {
		this._host = host;
		this._password = password;
		this._userid = userid;

		Properties props = System.getProperties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.put("mail.smtp.auth", "true");
		this._session = javax.mail.Session.getDefaultInstance(props, null);
		// Any value for smtp.debug turns on JavaMail tracing to Logger.out(); doSend reads the
		// same flag to log recipients and stack traces.
		if (Settings.getInstance().getProperty("smtp.debug") != null) {
			_session.setDebug(true);
			_session.setDebugOut(Logger.out());
		}
		this.initTransport();
	}
	
	/**
	 * Failures come back as IOException, which send retries when the reconnect happens inside
	 * doSend; errors closing the old transport are ignored.
	 */
	private void initTransport() throws IOException {
		try {
			if (this._trans != null) this._trans.close();
		} catch (MessagingException e) {}
		
		try {
			this._trans = this._session.getTransport();
			
		} catch (NoSuchProviderException e) {
			throw new IOException("Problem connecting: " + e.getMessage());
		}
		
		try {
			this._trans.connect(this._host, this._userid, this._password);
		} catch (MessagingException e) {
			throw new IOException("Problems connecting to host: " + this._host + " with userid " + this._userid);
		}
		
		this._msgCount = 0;
	}
	
	public synchronized void send(Email email) throws SendException {
		int i=0;
		String problem = null;
		// Example: with RETRIES 3 and SLEEP_TIME 5000, three I/O failures take three tries and 15
		// seconds of sleeps, since the pause also follows the last try.
		while (i < RETRIES) {
			try {
				doSend(email);
				return;
			} catch (SocketException se) {
				problem = se.getMessage();
				// Restoring the interrupt flag makes later sleeps throw at once, so the remaining
				// tries run without a pause.
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e1) { Thread.currentThread().interrupt(); }
				i++;
			} catch (IOException ioe) {
				problem = ioe.getMessage();
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e1) { Thread.currentThread().interrupt(); }
				i++;
			} catch (Exception e) {
				throw new SendException("Can't send email: " + e.getMessage());
			}
		}
		// Every try failed.
		throw new SendException("Can't send email: " + problem);
	}

	private void doSend(Email email) throws Exception {
		if (this._session.getDebug()) Logger.info("Sending to : " + email.recipient);
		try {
			// Reconnect the transport every MAX_COUNT sends.
			if (this._msgCount++ >= MAX_COUNT) this.initTransport();
			MimeMessage msg = new MimeMessage(this._session);
			msg.setFrom(new InternetAddress(email.sender.getAddress(), email.sender.getName()));
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress( email.recipient.getAddress(), email.recipient.getName() ) );
			msg.setSubject(email.subject);
			Multipart mp = new MimeMultipart();
	
			MimeBodyPart body = new MimeBodyPart();
			// Plain text uses setText; other types get the given MIME type with a UTF-8 charset. A
			// null mimeType fails here and is not retried.
			if (email.mimeType.startsWith("text/plain"))
				body.setText(email.message);
			else
				body.setContent(email.message, email.mimeType + "; charset=UTF-8");
			mp.addBodyPart(body);
			
			List attachments = email.getAttachments();
			// A null list sends only the body; each file is read from its path and named with the
			// attachment's name.
			if (attachments != null) {
				for (int i=0; i<attachments.size(); i++) {
					Attachment a = (Attachment) attachments.get(i);
					DataSource source = new FileDataSource(a.getPath());
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(source));
					part.setFileName(a.getName());
					mp.addBodyPart(part);
				}
			}
			msg.setContent(mp);
			msg.setSentDate(new Date());
			msg.addHeader("X-Mailer", "Cyvanix MailPal 1.3");
			msg.saveChanges();
			
			this._trans.sendMessage(msg,  msg.getAllRecipients());
		} catch (Exception e) {
			// Force a reconnect on the next send.
			this._msgCount = MAX_COUNT;
			if (this._session.getDebug()) e.printStackTrace(Logger.out());
			throw e;
		}

	}

	public void close() {
		try {
			this._trans.close();
		} catch (MessagingException e) {}

	}

}
