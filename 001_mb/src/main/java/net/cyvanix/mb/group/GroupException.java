/*
 * Checked exception without a message, thrown when a contact update would duplicate an address.
 */
package net.cyvanix.mb.group;

public class GroupException extends Exception
{
	private static final long serialVersionUID = -8271248818084694848L;

	public GroupException()
	{
		super();
	}
}
