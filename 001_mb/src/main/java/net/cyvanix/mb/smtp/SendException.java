package net.cyvanix.mb.smtp;

/**
 * Thrown when send returns an error.
 */
public class SendException extends Exception {

	private static final long serialVersionUID = 8761100242240533380L;
	
	public SendException(String msg) {
		super(msg);
	}
}
