/*
 * Turns message body text into a Message, rejecting malformed tags.
 */
package net.cyvanix.mb.message;

public interface MessageParser
{
	public Message parse(String messageBody)
		throws MalformedTagException;	
}
