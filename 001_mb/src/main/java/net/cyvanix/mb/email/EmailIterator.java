/*
 * Yields emails to send one at a time, with size and count figures.
 */
package net.cyvanix.mb.email;

public interface EmailIterator {
	public boolean hasNext();
	public Email next();
	
	public int size();
	public int count();
}
