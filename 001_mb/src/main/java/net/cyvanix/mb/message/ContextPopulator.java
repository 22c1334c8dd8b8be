/*
 * Forward-only source that fills one message context per step.
 */
package net.cyvanix.mb.message;

public interface ContextPopulator
{
	public void next(MessageContext ctx);
	
	public int size();
	public int count();

	public boolean hasNext();
}
