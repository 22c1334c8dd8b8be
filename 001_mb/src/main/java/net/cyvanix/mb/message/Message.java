package net.cyvanix.mb.message;

// API for the basic body
public interface Message
{
	/**
	 * Fills the body's tags from ctx. Throws TagNotFoundException when a tag has no binding.
	 */
	public String customize(MessageContext ctx)
		throws TagNotFoundException;
}
