/*
 * Processes a byte buffer; with no return value, any result goes into the buffer itself.
 */
package net.cyvanix.mb.message.clean;

public interface Cleaner
{
	public void clean(byte[] buffer);
}
