package net.cyvanix.mb.smtp;

import java.io.IOException;
import java.net.UnknownHostException;

import net.cyvanix.mb.util.Settings;

/**
 * Simple class to share a single session between multiple users.
 * Sessions can only be created if a network connection exists.
 */
public class SessionManager {
	private static Session _session = null;
	private static int count = 0;
	
	public static synchronized Session getSession() throws IOException {
		if (_session == null) {
			_session = SessionManager.createSession();
		}
		if (_session != null) count++;
		return _session;
	}
	
	public static synchronized void free(Session s) {
		count--;
		if (count <= 0) {
			s.close();
			_session = null;
		}
	}
	
	private static Session createSession() throws IOException {
		Settings s = Settings.getInstance();
		try {
			return new SessionImpl(s.getHost(), s.getUserId(), s.getPassword());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			throw e1;
		} catch (IOException e2) {
			e2.printStackTrace();
			throw e2;
		}
	}

}
