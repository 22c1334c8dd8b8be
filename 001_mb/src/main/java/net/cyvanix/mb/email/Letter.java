package net.cyvanix.mb.email;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.group.GroupContextPopulator;
import net.cyvanix.mb.message.MalformedTagException;
import net.cyvanix.mb.message.Message;
import net.cyvanix.mb.message.clean.CleanerManager;
import net.cyvanix.mb.message.text.TextParser;
import net.cyvanix.mb.util.Globals;
import net.cyvanix.mb.util.MbUtils;
import net.cyvanix.mb.util.Settings;
import net.cyvanix.mb.util.Verifier;

/**
 * represents an email with mail-merge and populated with contact information from 
 * a Group
 */

public class Letter implements LetterConstants, Serializable {
	
	private static final long serialVersionUID = -337539691687052963L;
	
	/**
	 * contains handles to the groups to be mailed to
	 */
	private List _to = new ArrayList();
	/**
	 * email title
	 */
	public String subject = null;
	/**
	 * holds attachments 
	 */
	public List attachments = new ArrayList();
	
	/**
	 * plain text body
	 */
	public String body = null;
	
	/**
	 * indicates if the email is just text or html
	 */
	public boolean isHTML = false;
	/**
	 * path to the html file used as body
	 */
	public String linkedHTML = null;
	
	/**
	 * time when letter was constructed
	 */
	public long timestamp;
	
	/** 
	 * unique id representing this letter 
	 */
	private long _uid = -1;

	/**
	 * File this letter was last saved to or loaded from. save deletes it after writing elsewhere,
	 * so a letter sits in only one folder.
	 */
	private String _savePath = null;
	
	// iterator used to send emails
	private EmailIterator _iter;
	
	// errors keyed by the recipient's address
	private Map _errors;
	/**
	 * Union of all addressed groups. addError and the resend pass look contacts up here by
	 * address.
	 */
	private Group _master = null;
	/**
	 * When true, getMessage appends a promotional footer to the body.
	 */
	private boolean _isEvaluation = true;
	
	public Letter() {
	  
		_uid = Globals.getUidGen().getId();
		timestamp = System.currentTimeMillis();
		_iter = null;
		_errors = new HashMap();
		_isEvaluation = Verifier.isEvaluation();
	}
	
	/**
	 * Entries are keyed by address, so a second failure for the same address replaces the first.
	 * This needs _master, which getEmailIterator builds.
	 */
	public void addError(Contact a, Exception e) {
	
		LogEntry le = new LogEntry(e);
		le.contact = _master.get(a.getAddress());
		_errors.put(a.getAddress(), le);
	}
	
	public Collection getErrors() { return _errors.values(); }
	
	/**
	 * Joins the group handles with ", ", e.g. [a, b] gives "a, b". An empty list gives an empty
	 * string.
	 */
	public String getToAsString() {
	
		StringBuffer sb = new StringBuffer();
	
		for (int i = 0; i < _to.size(); i++) {
			
			sb.append(_to.get(i));
	
			if (i < (_to.size() -1)) {
				sb.append(", ");
			}
		}
	
		return sb.toString();
	}
	
	public List getTo() {
		return _to;
	}
	
	public void setTo(List to) {
		_to = to;
	}
	
	public long getId() { return _uid; }
	
	public String getTimestamp() { return getTimestamp(timestamp); }
	
	/**
	 * @param time the time in milliseconds
	 * @return a string representation of a timestamp: e.g. 04 Nov 2004 21:30
	 */
	public String getTimestamp(long time) {
		
		final String[] MONTHS = {"Jan",
								"Feb",
								"Mar",
								"Apr",
								"May",
								"Jun",
								"Jul",
								"Aug",
								"Sep",
								"Oct",
								"Nov",
								"Dec",
								};
	
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time);
		
		StringBuffer sb = new StringBuffer();
		
		// GregorianCalendar months are zero-based, so the month indexes MONTHS directly. The
		// default time zone is used.
		sb.append(format(cal.get(GregorianCalendar.DAY_OF_MONTH)));
		sb.append(" ");
		sb.append(MONTHS[cal.get(GregorianCalendar.MONTH)]);
		sb.append(" ");
		sb.append(cal.get(GregorianCalendar.YEAR));
		sb.append(" ");
		sb.append(format(cal.get(GregorianCalendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(format(cal.get(GregorianCalendar.MINUTE)));
		
		return sb.toString();
	}
	
	private String format(int i) {
		
		// Pads to two digits: 7 gives 07, and 12 stays 12.
		return (i < 10) ? "0" + i : String.valueOf(i);
	}
	
	/**
	 * @return true if sending to any recipient failed
	 */
	public boolean hasErrors() {
		
	  if ((_errors != null) && (_errors.size() > 0)) {
	    return true;
	  }
	  
	  return false;
	}
	
	public boolean hasMore() {
		
		// is there any more mail to send out?
		if ((_iter != null) && _iter.hasNext()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * removes the LogEntry from the internal error monitor
	 */
	public void removeLogEntry(LogEntry le) {
		
		if ((le != null) && (_errors != null)) {
			_errors.remove(le.contact.getAddress());
		}
	}
	
	public void closeIterator() {
		_iter = null;
	}
	
	/**
	 * The first call merges the addressed groups and iterates over them. Once that iterator is
	 * used up, later calls start a new pass over the failed recipients only. Returns null when
	 * nothing is left or setup fails.
	 */
	public EmailIterator getEmailIterator() 	{
		
		if (_iter != null) {
			
			return _iter.hasNext() ? _iter : getEmailIteratorFromErrors();
		
		} else {
			
			try {
				_master = new Group(Long.toString(_uid));
			
				// try to load all the groups that this letter is addressed to
				for (int i = 0; i < _to.size(); i++) {
	
					try {
						Group grp = Group.load((String) _to.get(i));
						_master.add(grp);
					
					} catch (IOException e) {
						// Groups that cannot be loaded are left out without notice.
						continue;
					}
				}
				
				_iter = new EmailIteratorImpl(getEmail(), 
											  getMessage(),
											  new GroupContextPopulator(_master));
				return _iter;
		
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}
	
	private EmailIterator getEmailIteratorFromErrors() {
		
		try {
			// With no failures there is nothing to resend.
			if (_errors.size() <= 0) {
				return null;
			}
			
			// create a new group with errors
			Group g = new Group(Long.toString(_uid) + "-errors");
			Iterator iterator = _errors.values().iterator();
			
			while (iterator.hasNext()) {
				// Full contacts are taken from _master, looked up by the address stored in each
				// entry.
				g.add(_master.get(((LogEntry) iterator.next()).contact.getAddress()));
			}
			
			_errors.clear(); // clear the errors as we don't need them anymore
			
			_iter = new EmailIteratorImpl(getEmail(), 
										  getMessage(),
										  new GroupContextPopulator(g));
			return _iter;
	
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The attachments list is shared, not copied. The sender is read from Settings at the time of
	 * the call.
	 */
	private Email getEmail() {
		
		Email e = new Email();
		e.subject = subject;
		e.recipient = new Contact();
		e.sender = new Contact();
		e.sender.setAddress(Settings.getInstance().getReplyTo());
		e.sender.setName(Settings.getInstance().getName());
		
		e.mimeType = isHTML ? Attachment.HTML : Attachment.TEXT;
		
		e._attachments = attachments;
		
		return e;
	}
	
	/**
	 * @return true if the letter is completely devoid of content
	 */
	public boolean isBlank() {
		
		// Blank only when every part is empty. For HTML letters only linkedHTML counts, and body
		// is ignored.
		if ((_to.size() <= 0) 
			&& (subject == null) 
			&& (attachments.size() <= 0)
			&& (isHTML ? (linkedHTML == null) : (body == null))) 
		{
			return true; 
		}
		
		return false;
	}
	
	private Message getMessage() throws IOException, MalformedTagException {
		
		Message m = null;
		
		if (isHTML) {
			
            File f = new File(linkedHTML);
            // The buffer is sized to the whole file.
            byte[] buffer = new byte[ (int) f.length()];
            InputStream inp = new FileInputStream(f);
            try {
              inp.read(buffer);
            } finally {
              inp.close();
            }
            // The cleaned bytes are decoded as UTF-8.
            String html = new String(CleanerManager.clean(buffer), "UTF-8");
            
            if (_isEvaluation) {
              // Matches the closing body tag in any letter case, so the footer goes inside the
              // body; every match is replaced. Without a body tag, the footer is appended at the
              // end.
              String regex = "</[Bb][Oo][Dd][Yy]>";
              if (Pattern.compile(regex).matcher(html).find()) {
                html = html.replaceAll(regex, "<hr><p>Customized emails by <a href=\"http://www.product.example\">MailPal</p></body>");
              } else {
                html += "<hr><p>Customized emails by <a href=\"http://www.product.example\">MailPal</p>";
              }
            }
            
            TextParser tp = new TextParser();
            m = tp.parse(html);
			
			
		} else {
			TextParser tp = new TextParser();
	        
	        if (_isEvaluation) {
	          // Plain text letters get the footer after a separator line.
	          m = tp.parse(body + 
	                       "\n-----\nCustomized emails by MailPal (http://www.product.example)\n");
	        } else {
	          m = tp.parse(body);
	        }
		}
		
        return m;
	}
	
	/**
	 * The error entry moves to the new key only if none exists there; otherwise the old entry is
	 * dropped. Every addressed group is then rewritten and saved, and groups that fail to load are
	 * skipped.
	 */
	public void updateAddress(String oldAddress, String newAddress) {
		
		// The merged group is re-keyed first, while its contact still holds the old address, so
		// that a resend finds the contact under the new one.
		_master.updateAddress(oldAddress, newAddress);
		
		// update address in all the errors
		LogEntry le = (LogEntry) _errors.get(oldAddress);
		if (le != null) {
			_errors.remove(oldAddress);
			
			LogEntry rep = (LogEntry) _errors.get(newAddress);
			if (rep == null) {
				le.contact.setAddress(newAddress);
				_errors.put(newAddress, le);
			}
		}
		
		// update address in all the groups where it appears
		for (int i = 0; i < _to.size(); i++) {

			try {
				Group grp = Group.load((String) _to.get(i));
				grp.updateAddress(oldAddress, newAddress);
				grp.save();
				
			} catch (IOException e) { continue; } // couldn't load the group
		}
	}

	public void save(String folder) {
	    
		try {
			// The path is folder + uid + suffix, e.g. uid 42 gives <folder>42.letter. Nothing is
			// inserted between folder and uid, so folder must end with a separator.
			File f = new File(folder + Long.toString(_uid) + LetterConstants.LETTER_FILE_SUFFIX);
			
			MbUtils.serialize(f.getPath(), this);
			
			// The previous file is deleted once the new one is written, so a letter that changes
			// state moves rather than being copied, and a failed write leaves it where it was.
			if (_savePath != null && !new File(_savePath).getCanonicalFile().equals(f.getCanonicalFile())) {
				expunge();
			}
			_savePath = f.getPath();
		
		} catch (IOException e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * The folder follows the state. Never iterated means draft, recipients left means outbox,
	 * finished with failures means log, and otherwise sent.
	 */
	public void save() {
		
		if (_iter == null) {
			save(Globals.DRAFTS_PATH);
	
		} else if (_iter.hasNext()) {
			save(Globals.OUTBOX_PATH);
			
		} else if (_errors.size() > 0){
			save(Globals.LOG_PATH);
			
		} else {
			save(Globals.SENT_PATH);
		}
	}
	
	/**
	 * deletes the file this letter was last saved to or loaded from
	 */
	public void expunge() {
		
		File f = new File(_savePath);
		f.delete();
	}
	
	/**
	 * Folders are checked in a fixed order, and the first match wins.
	 */
	public static Letter load(long uid) throws IOException, ClassNotFoundException {
		
		// look for folders,
		// try draft first
		
		File f = new File(Globals.DRAFTS_PATH + Long.toString(uid) + LetterConstants.LETTER_FILE_SUFFIX);
		if (f.exists()) {
			return Letter.load(f.getAbsolutePath());
		}
		
		// then in outbox
		f = new File(Globals.OUTBOX_PATH + Long.toString(uid) + LetterConstants.LETTER_FILE_SUFFIX);
		if (f.exists()) {
			return Letter.load(f.getAbsolutePath());
		}
		
		// then errors
		f = new File(Globals.LOG_PATH + Long.toString(uid) + LetterConstants.LETTER_FILE_SUFFIX);
		if (f.exists()) {
			return Letter.load(f.getAbsolutePath());
		}
		
		// then sent
		f = new File(Globals.SENT_PATH + Long.toString(uid) + LetterConstants.LETTER_FILE_SUFFIX);
		if (f.exists()) {
			return Letter.load(f.getAbsolutePath());
		}
		
		throw new FileNotFoundException("Can't locate the letter with UID " + uid);
	}
	
	public static Letter load(String path) throws IOException, ClassNotFoundException {
		
		Letter l = (Letter) MbUtils.deserialize(path);
		// Remembers the source path, so the next save or expunge removes this file.
		l._savePath = path;
		return l;
	}

	/**
	 * struct type class
	 */
	public static class LogEntry implements Serializable {
		
		private static final long serialVersionUID = 5488100748860144832L;
		public Contact contact;
		public long timestamp = System.currentTimeMillis();
		public String message;

				
		public LogEntry() {
			contact = null;
			message = null;
		}

		/**
		 * Keeps only the exception message; addError fills in the contact.
		 */
		public LogEntry(Exception e) {
			this();
			
			message = e.getMessage();
		}
		
		/**
		 * Contact and message are joined with no separator.
		 */
		public String toString() {
			
			StringBuffer sb = new StringBuffer();
			sb.append(contact);
			sb.append(message != null ? message : "<no error>");
		
			return sb.toString();
		}
	}
}
