/*
 * Describes a file attached to an email by its name, MIME type and path.
 */
package net.cyvanix.mb.email;

public interface Attachment {
	
	public static final String TEXT = "text/plain";
	public static final String HTML = "text/html";

	public String getName();
	
	public String getMimeType();
	
	public String getPath();
}
