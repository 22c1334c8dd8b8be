/*
 * Receives a sending task's progress: each email about to go out, status changes and failures.
 */
package net.cyvanix.mb.email;

public interface EmailTaskMonitor {

	public void sending(Email e);
	public void changeStatus(int status);
	public void error(Email e, Exception ex);
	public void error(Exception ex);
}
