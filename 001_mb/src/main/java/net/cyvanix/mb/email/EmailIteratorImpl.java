package net.cyvanix.mb.email;

import java.io.Serializable;

import net.cyvanix.mb.message.ContextPopulator;
import net.cyvanix.mb.message.Message;
import net.cyvanix.mb.message.MessageContext;
import net.cyvanix.mb.message.TagNotFoundException;

public class EmailIteratorImpl implements EmailIterator, EmailConstants, Serializable {

	private static final long serialVersionUID = 7173803221611794754L;
	private Email _email;
	private Message _message;
	private MessageContext _ctx;
	private ContextPopulator _cp;
	
	public EmailIteratorImpl(Email e, Message m, ContextPopulator cp) {
		_email = e;
		_message = m;
		_cp = cp;
		_ctx = new MessageContext();
	}
	
	public boolean hasNext() {		
		return _cp.hasNext();
	}
	
	/**
	 * Returns the same Email instance on every call, overwritten with the next recipient and
	 * message. Callers must finish with one email before calling next again.
	 */
	public Email next() {
		
		// Fills a new _ctx with the next contact's pairs, so none of the previous contact's are
		// left. The recipient's name and address are then read back from it.
		_ctx = new MessageContext();
		_cp.next(_ctx);
		_email.recipient.setName((String) _ctx.get(NAME));
		_email.recipient.setAddress((String) _ctx.get(EMAIL_ADDRESS));
		try {
		  _email.message = _message.customize(_ctx);
		} catch (TagNotFoundException e) {
		  // When a tag is missing there is no message, so sending this email fails.
		  _email.message = null;
		  e.printStackTrace();
		}
		
		return _email;
	}
	
	public int size() { return _cp.size(); } 
	
	public int count() { return _cp.count(); }
}
