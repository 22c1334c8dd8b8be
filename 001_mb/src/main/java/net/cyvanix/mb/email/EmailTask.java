package net.cyvanix.mb.email;

import java.io.IOException;

import net.cyvanix.mb.smtp.Session;
import net.cyvanix.mb.smtp.SessionManager;

public class EmailTask implements Runnable {
	
	/**
	 * Any status above STOPPED counts as still running in the loops of run.
	 */
	public static final int KILLED = -1;
	public static final int STOPPED = 0;
	public static final int SENDING = 1;
	public static final int PAUSED = 2;
	public static final int INITIALIZING = 3;
	private volatile int _status;
	private int _oldStatus;
	
	private Thread _thread = null;
	
	private Letter _letter;
	private EmailTaskMonitor _monitor = null;
	private EmailIterator _iter;

	public EmailTask(Letter letter) {
		
		_letter = letter;
	
		// A null iterator means setup failed or nothing is left to send. In that case start marks
		// the task STOPPED and starts no thread.
		_iter = _letter.getEmailIterator();
	}
	
	public void setMonitor(EmailTaskMonitor mon) { _monitor = mon; }
	
	public void run() {

		Session s = null;
		Exception makeSessionException;
		// Retries getting a session until it succeeds or the status drops to STOPPED or KILLED.
		// After each failure the task pauses and waits for resume, shutdown or kill to wake it.
		while (_status > STOPPED) {
			
			try {
				s = SessionManager.getSession();
				makeSessionException = null;
				
				_status = SENDING;
				broadcastStatus();
				
				break;
				
			} catch (Exception ioe) {
				
				// put the state in the paused mode
				_status = PAUSED;
				broadcastStatus();
				
				// notify user
				broadcastError(ioe);
				
				// wait for something to wake me up (outside the try)
				makeSessionException = ioe;
			}

			if (makeSessionException != null) {
				try {
					synchronized (this) {
				    if (_status == PAUSED) wait();
					}
				} catch (InterruptedException ie) {}
			}
		}

		try {
			
			// The pause check comes before taking the next email, so a pause takes effect between
			// sends and not during one.
			while ((_status > STOPPED) && _iter.hasNext()) {

				// test to see if we've been paused from another thread
				// before the next email is launched; once woken, the state is checked again, so a
				// kill or shutdown during the pause sends nothing more
				if (_status == PAUSED) {
					try {
						synchronized (this) {
							if (_status == PAUSED) wait();
						}
					} catch (InterruptedException e) {}
					continue;
				}
				
				// An email is taken and sent under the task's lock, so freeze saves the letter
				// between sends; a task frozen meanwhile takes no more.
				synchronized (this) {
					if (_status <= STOPPED) break;
					
					Email e = _iter.next();
					
					broadcastSending(e);
		
					try {
						
						s.send(e);
					
					} catch (Exception ex) {
						
						// A failed send is recorded on the letter, and the loop goes on with the next
						// recipient.
						broadcastError(e, ex);
						_letter.addError(e.recipient, ex);
					}
				}
			}

		} finally {
			// KILLED is kept so the letter is not saved; any other state ends as STOPPED.
			if (_status > KILLED) {
				_status = STOPPED;
			}
			broadcastStatus();
			
			// release the session before saving the letter...
			SessionManager.free(s);
			
			if (_status != KILLED) {
				// Letter.save picks the folder from the iterator's state, so an unfinished run
				// goes back to the outbox.
				_letter.save();
			}
		}
	}
	
	public void start() {
		
		if (_iter != null) {
			
			_oldStatus = INITIALIZING;
			_status = INITIALIZING;
			broadcastStatus();
			
			_thread = new Thread(this);
			_thread.start();
		
		} else {
			_status = STOPPED;
		}
	}
	
	/**
	 * The interrupt wakes run if it is waiting for a session or while paused.
	 */
	public void shutdown() {

		_status = STOPPED;
		broadcastStatus();
		_thread.interrupt();
	}
	
	public void pause() {
		
		// Remembers the current state so resume can restore it.
		_oldStatus = _status;
		_status = PAUSED;
		broadcastStatus();
	}
	
	public void resume() {
	
		// The state is restored before notifyAll, so the woken thread sees it.
		_status = _oldStatus;
		synchronized (this) {
			notifyAll();
		}
		broadcastStatus();
	}
	
	public void kill() {
		
		_status = KILLED;
		broadcastStatus();
		
		try {
			_thread.interrupt();
		} catch (Exception exc) {}
	}
	
	public void broadcastSending(Email e) { 
		if (_monitor != null) {
			_monitor.sending(e);
		}
	}
	
	public void broadcastError(Email e, Exception ex) { 
		if (_monitor != null) {
			_monitor.error(e, ex);
		}
	}
	
	public void broadcastError(Exception ex) {
		if (_monitor != null) {
			_monitor.error(ex);
		}
	}
	
	public void broadcastStatus() {
		if (_monitor != null) {
			_monitor.changeStatus(_status);
		}
	}
	
	/**
	 * Waits for the email in flight, if any, and saves the letter. KILLED then keeps the task from
	 * taking another email or saving the letter again while the program closes.
	 */
	public synchronized void freeze() throws IOException {
		_status = KILLED;
		_letter.save();
	}

	public static EmailTask load(long uid) 
		throws IOException, ClassNotFoundException {
	
		try {
			// If the stored letter's class cannot be found, this returns null instead of throwing.
			return new EmailTask(Letter.load(uid));
			
		} catch (ClassNotFoundException cnfe) {
			return null;
		}
	}

	public int size() {
	  return (_iter != null) ? _iter.size() : 0; 
	}
	
	public int count() { 
	  return (_iter != null) ? _iter.count() : 0; 
	}
}
