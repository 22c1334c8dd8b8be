/*
 * Stands in for a mail session without any network: each send prints the recipient and pauses a
 * second, or throws SendException.
 */
package net.cyvanix.mb.smtp;

import java.io.IOException;
import java.net.UnknownHostException;

import net.cyvanix.mb.email.Email;

/**
 * A dummy session. For testing only.
 */
public class DummySession implements Session {
	
	public DummySession() throws UnknownHostException, IOException {
		System.out.println("Creating Dummy Session");
	}

	public void send(Email email) throws SendException {
		// Math.random is in [0, 1), so about 70% of calls succeed and about 30% fail.
		if (Math.random() > 0.3) {
			System.out.println("Sending Email to : " + email.recipient );
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("ERROR sending Email to : " + email.recipient);
			throw new SendException("Error sending to " + email.recipient);
		}
	}

	@Override
	public void close() {
		System.out.println("Closing Dummy Session");
	}
}
