/*
 * Sends one Email per call and releases the connection on close.
 */
package net.cyvanix.mb.smtp;

import net.cyvanix.mb.email.Email;

public interface Session {
	public void send(Email email) throws SendException;
	public void close();
}
