/*
 * Holds one outgoing email: subject, MIME type, sender and recipient contacts, body text and an
 * attachment list that is created on the first add.
 */
package net.cyvanix.mb.email;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * represents an email
 */
public class Email implements Serializable {

	private static final long serialVersionUID = -56243767790191836L;
	public String subject;	
	public String mimeType;
	
	public Contact sender;
	public Contact recipient;
	
	public String message;
	
	public List _attachments = null;
	
	public void addAttachment(Attachment a) {
		if (_attachments == null) {
			_attachments = new ArrayList();
		}
		_attachments.add(a);
	}
	
	/**
	 * Returns null while no list has been created by addAttachment or assigned directly.
	 */
	public List getAttachments() { return _attachments; }
}
