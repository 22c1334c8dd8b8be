package net.cyvanix.mb.email;

/**
 * all the hard coded strings associated with email go here
 */
public interface EmailConstants {

	/**
	 * Keys under which Contact stores its fields and which EmailIteratorImpl reads back from the
	 * MessageContext.
	 */
	public static final String NAME = "name";
	public static final String EMAIL_ADDRESS = "email";
}
