/*
 * Checked exception with a message, declared by Message.customize.
 */
package net.cyvanix.mb.message;

public class TagNotFoundException extends Exception
{
	private static final long serialVersionUID = -2839799580949777504L;

	public TagNotFoundException(String msg)
	{
		super(msg);
	}
}
