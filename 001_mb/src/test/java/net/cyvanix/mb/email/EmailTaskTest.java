/*
 * Runs EmailTask end to end against an in-process GreenMail SMTP server. A Recorder monitor
 * collects the statuses and recipients the task reports. The send helper saves a three-contact
 * group, starts the task on a letter, then polls until STOPPED appears. The tests check the order
 * of statuses, one delivery per contact, that contacts missing a tag value are skipped and logged,
 * and that a session fails once the server has stopped.
 */
package net.cyvanix.mb.email;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.smtp.SendException;
import net.cyvanix.mb.smtp.Session;
import net.cyvanix.mb.smtp.SessionImpl;
import net.cyvanix.mb.smtp.SessionManager;
import net.cyvanix.mb.ui.Workdir;

class EmailTaskTest {

	@RegisterExtension
	static GreenMailExtension greenMail = Workdir.greenMail();

	/** Records what a task reports. */
	static class Recorder implements EmailTaskMonitor {
		/**
		 * The two lists are raw-typed, and the adding methods are synchronized because the test
		 * thread reads them while the task may still be adding to them.
		 */
		List statuses = new ArrayList();
		List recipients = new ArrayList();
		public synchronized void sending(Email e) { recipients.add(e.recipient.getAddress()); }
		public synchronized void changeStatus(int status) { statuses.add(Integer.valueOf(status)); }
		public void error(Email e, Exception ex) {}
		public void error(Exception ex) {}
	}

	@Test
	void taskWithNothingToSendStopsAtStart() {
		Letter l = new Letter();
		l.isHTML = true; // no linked file: no iterator
		EmailTask task = new EmailTask(l);
		Recorder r = new Recorder();
		task.setMonitor(r);
		// The test expects a letter that yields nothing to send to report no status at all and to
		// have size 0.
		task.start();
		assertEquals(0, task.size());
		assertEquals(List.of(), r.statuses);
	}

	/** Sends l with body to n0..n2@example.com, of whom only n0 has a city, and waits for the end. */
	private static Recorder send(Letter l, String body) throws Exception {
		// The task works relative to the working directory, so the groups, sent and logs folders
		// must exist before the group is saved and the task starts.
		new File("groups").mkdirs();
		new File("sent").mkdirs();
		new File("logs").mkdirs();
		Workdir.mailServer();
		Group g = new Group("task");
		for (int i = 0; i < 3; i++) {
			Contact c = new Contact();
			c.setName("N" + i);
			c.setAddress("n" + i + "@example.com");
			// Only n0 gets a city, so a body using {%city%} can be filled for n0 alone; the second
			// test relies on this to get 1 delivery and 2 errors.
			if (i == 0) c.set("city", "Paris");
			g.add(c);
		}
		g.save();
		l.setTo(new ArrayList(List.of("task")));
		l.body = body;
		EmailTask task = new EmailTask(l);
		Recorder r = new Recorder();
		task.setMonitor(r);
		task.start();
		// Polls at most 100 times, 50 ms apart, which is about 5 seconds. If STOPPED never
		// arrives, the loop just ends and the count assertion below decides.
		for (int i = 0; i < 100 && !r.statuses.contains(Integer.valueOf(EmailTask.STOPPED)); i++) Thread.sleep(50);
		assertEquals(3, task.count());
		return r;
	}

	@Test
	void taskConnectsSendsToEachContactStopsAndSavesTheLetterAsSent() throws Exception {
		Letter l = new Letter();
		Recorder r = send(l, "Hi");

		assertEquals(List.of(EmailTask.INITIALIZING, EmailTask.SENDING, EmailTask.STOPPED), r.statuses);
		assertEquals(List.of("n0@example.com", "n1@example.com", "n2@example.com"), r.recipients);
		assertEquals(3, greenMail.getReceivedMessages().length);
		// The pause gives the letter time to be written to sent/, as <id>.letter, after STOPPED
		// has been reported.
		Thread.sleep(200);
		assertTrue(new File("sent/" + l.getId() + ".letter").exists());
	}

	@Test
	void contactWithoutATagOfTheLetterGetsNoMailAndIsRecorded() throws Exception {
		Letter l = new Letter();
		send(l, "{%name%} of {%city%}");
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals(2, l.getErrors().size());
	}

	@Test
	void sendFailsWhenTheServerIsGone() throws Exception {
		Workdir.mailServer();
		// Zeroing SLEEP_TIME removes whatever wait SessionImpl applies through it, so the two
		// failing sends below return quickly.
		SessionImpl.SLEEP_TIME = 0;
		Session s = SessionManager.getSession();
		// The session is taken while the server runs and the server is stopped afterwards, so the
		// session is left pointing at a server that is gone.
		greenMail.stop();
		Email e = new Email();
		e.subject = "Hi";
		e.message = "Hi";
		e.mimeType = Attachment.TEXT;
		e.sender = new Contact();
		e.sender.setAddress("me@example.com");
		e.recipient = e.sender;
		// the first send loses the connection, the second cannot connect again
		assertThrows(SendException.class, () -> s.send(e));
		assertThrows(SendException.class, () -> s.send(e));
		// Hands the session back to SessionManager after the failures.
		SessionManager.free(s);
	}
}
