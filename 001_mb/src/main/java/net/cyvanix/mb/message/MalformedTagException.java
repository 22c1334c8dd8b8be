/*
 * Checked exception with a message, declared by MessageParser.parse for bad tags.
 */
package net.cyvanix.mb.message;

public class MalformedTagException extends Exception
{
	private static final long serialVersionUID = -1723209208314247536L;

	public MalformedTagException(String msg)
	{
		super(msg);
	}
}
