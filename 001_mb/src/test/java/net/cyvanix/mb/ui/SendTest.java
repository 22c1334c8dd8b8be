/*
 * Runs compose-and-send flows of MbUi against GreenMail and checks the delivered MIME messages and
 * the folder contents. Shared helpers build a group file, wait for a condition, write a file into
 * upgrades, pick groups through the selection popup, and fill subject and body. The tests cover
 * merging with attachments, drafts, linked HTML with its Word punctuation cleaned, and correcting
 * a refused address. They also cover pausing, resuming and expunging an outbox letter, an
 * unreachable server, and finishing letters after the window closes.
 */
package net.cyvanix.mb.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import net.cyvanix.mb.email.Contact;
import net.cyvanix.mb.email.Letter;
import net.cyvanix.mb.email.LetterManager;
import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.util.MbUtils;
import net.cyvanix.mb.util.UIDGenerator;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SendTest {

	@RegisterExtension
	static GreenMailExtension greenMail = Workdir.greenMail();

	private MbUi ui;

	@BeforeEach
	void start() throws Exception {
		Workdir.reset();
		Workdir.mailServer();
		group("friends", new String[][] { { "Ann", "ann@example.com", "Paris" }, { "Bob", "bob@example.com", "Rome" } });
	}

	/**
	 * Creates a group with the headers name, email and city, adds one contact per row of name,
	 * address and city, and saves it. FoldersTest reuses this helper.
	 */
	static void group(String name, String[][] contacts) throws Exception {
		Group g = new Group(name);
		g.addHeader("name");
		g.addHeader("email");
		g.addHeader("city");
		for (int i = 0; i < contacts.length; i++) {
			Contact c = new Contact();
			c.setName(contacts[i][0]);
			c.setAddress(contacts[i][1]);
			c.set("city", contacts[i][2]);
			g.add(c);
		}
		g.save();
	}

	/**
	 * Checks up to 201 times, 50 ms apart, which is about 10 seconds, then fails if the condition
	 * never held.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The result is kept: a folder read again while a letter is rewritten can miss it.
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 200 && !met; i++) {
			Thread.sleep(50);
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	static File file(String name, byte[] content) throws Exception {
		File f = new File("upgrades", name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f;
	}

	/**
	 * Opens the selection popup and toggles each named group by selecting it, calling
	 * toggleSelection and unselecting it, then confirms with makeSelection. Naming a group that is
	 * already chosen removes it, as the second call in the first test shows.
	 */
	private void chooseGroups(String... names) {
		ui.displaySelectGroups();
		Object list = ui.find("selection_list");
		Object[] items = ui.getItems(list);
		for (int i = 0; i < items.length; i++) {
			if (List.of(names).contains(ui.getString(items[i], "text"))) {
				ui.setBoolean(items[i], "selected", true);
				ui.toggleSelection(list);
				ui.setBoolean(items[i], "selected", false);
			}
		}
		ui.makeSelection(ui.getParent(list), list);
	}

	/**
	 * Sets each widget's text and also calls the matching change handler with the same value.
	 */
	private void write(String subject, String body) {
		ui.setValue("compose_subject", "text", subject);
		ui.changeSubject(subject);
		ui.setValue("compose_body", "text", body);
		ui.changeBody(body);
	}

	private List tags() {
		List tags = new ArrayList();
		Object[] choices = ui.getItems(ui.find("compose_insert_tag"));
		for (int i = 0; i < choices.length; i++) tags.add(ui.getString(choices[i], "text"));
		return tags;
	}

	/**
	 * Passes a full address to getReceivedMessagesForDomain, and returns the message only when
	 * exactly one arrived, otherwise null.
	 */
	private MimeMessage received(String address) {
		MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(address);
		return messages.length == 1 ? messages[0] : null;
	}

	@Test
	void composedLetterGoesToEachContactMergedWithItsAttachmentsAndEndsInSent() throws Exception {
		Group plain = new Group("plain");
		plain.addHeader("email");
		plain.addHeader("name");
		plain.save();
		ui = new MbUi();
		write("Hello", "Dear {%name%} of ");
		// While plain is also chosen, only the tags common to both groups are offered, so city is
		// missing. Dropping plain brings city back.
		chooseGroups("friends", "plain");
		assertEquals("friends, plain", ui.getString(ui.find("compose_to"), "text"));
		assertEquals(List.of("name", "email"), tags());
		chooseGroups("plain");
		assertEquals("friends", ui.getString(ui.find("compose_to"), "text"));
		assertEquals(List.of("name", "email", "city"), tags());
		// insertTag appends {%city%} to "Dear {%name%} of ", so Ann's mail begins "Dear Ann of
		// Paris".
		ui.insertTag("city");
		ui.doAddAttachment(file("notes.txt", "the notes".getBytes()).getAbsolutePath());
		ui.doAddAttachment(file("drop.txt", "dropped".getBytes()).getAbsolutePath());
		Object dropped = ui.getItem(ui.find("compose_attachments"), 1);
		// Row 1 of the attachment list is drop.txt, and item 1 of that row is the control that
		// removeAttachment takes.
		ui.removeAttachment(ui.getItem(dropped, 1));
		assertEquals(1, ui.getItems(ui.find("compose_attachments")).length);

		ui.doSend();
		// The compose form is cleared as soon as doSend returns, before the sending has finished.
		assertEquals("", ui.getString(ui.find("compose_subject"), "text"));
		await(() -> LetterManager.getSent().size() == 1);
		assertEquals(0, LetterManager.getOutbox().size());

		MimeMessage ann = received("ann@example.com");
		assertEquals("Hello", ann.getSubject());
		MimeMultipart parts = (MimeMultipart) ann.getContent();
		assertEquals(2, parts.getCount());
		String text = ((String) parts.getBodyPart(0).getContent()).replace("\r\n", "\n");
		// The text part comes first, with the merged body, a dashed separator and a footer line;
		// the attachment is the second part.
		assertTrue(text.startsWith("Dear Ann of Paris\n-----\nCustomized emails by"), text);
		assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
		String bob = (String) ((MimeMultipart) received("bob@example.com").getContent()).getBodyPart(0).getContent();
		assertTrue(bob.startsWith("Dear Bob of Rome"), bob);
	}

	@Test
	void draftIsSavedUnlessBlankAndNoRecipientsQueuesNothing() throws Exception {
		ui = new MbUi();
		// A blank letter is not saved, and after a real save the compose form is cleared.
		ui.doSave();
		assertEquals(0, LetterManager.getDrafts().size());
		write("Draft", "Some text");
		ui.doSave();
		assertEquals("Draft", ((Letter) LetterManager.getDrafts().get(0)).subject);
		assertEquals("", ui.getString(ui.find("compose_body"), "text"));

		write("Nobody", "No one to send to");
		// With no recipients nothing is queued, and the form keeps its contents.
		ui.doSend();
		assertEquals(0, LetterManager.getOutbox().size());
		assertEquals("Nobody", ui.getString(ui.find("compose_subject"), "text"));
	}

	@Test
	void linkedHtmlGoesOutCleanedAsHtml() throws Exception {
		ui = new MbUi();
		write("News", null);
		chooseGroups("friends");
		ui.toggleLinkToHtml();
		assertTrue(ui.getBoolean(ui.find("compose_link_field"), "visible"));
		// An empty file is not accepted as the link, so the field stays empty.
		ui.doLinkFile(file("news.txt", new byte[0]).getPath());
		assertEquals("", ui.getString(ui.find("compose_link_field"), "text"));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// The page mixes Windows-1252 curly quotes with a UTF-8 é. Only the quotes must turn into
		// ASCII, and the name tag is merged.
		page.write("<html><body>\u201cHi\u201d {%name%}".getBytes("windows-1252"));
		page.write(" caf\u00e9</body></html>".getBytes("UTF-8"));
		File html = file("news.htm", page.toByteArray());
		ui.doLinkFile(html.getPath());
		ui.doSend();
		await(() -> LetterManager.getSent().size() == 1);

		MimeMessage ann = received("ann@example.com");
		BodyPart body = ((MimeMultipart) ann.getContent()).getBodyPart(0);
		assertTrue(body.getContentType().startsWith("text/html"), body.getContentType());
		String text = (String) body.getContent();
		// The footer is added as HTML before the closing tags.
		assertTrue(text.startsWith("<html><body>\"Hi\" Ann caf\u00e9<hr><p>Customized emails by"), text);
		assertTrue(text.endsWith("</p></body></html>"), text);
	}

	private Object selectOnly(String table, int index) {
		Object[] rows = ui.getItems(ui.find(table));
		for (int i = 0; i < rows.length; i++) ui.setBoolean(rows[i], "selected", i == index);
		return rows[index];
	}

	@Test
	void refusedRecipientIsRecordedCorrectedAndResent() throws Exception {
		// GreenMail takes every RCPT, so the refused address is one that the SMTP layer refuses.
		group("club", new String[][] { { "Cy", "cy@example.com", "Oslo" }, { "Dee", "dee@@example.com", "Lima" } });
		ui = new MbUi();
		write("Club", "Hi {%name%}");
		chooseGroups("club");
		ui.doSend();
		// The letter lands in errors because of Dee, while Cy still gets the mail.
		await(() -> LetterManager.getErrors().size() == 1);
		assertNotNull(received("cy@example.com"));

		ui.viewFolder(ui.getParent(ui.find("folder_errors")));
		ui.displayErrors(selectOnly("folder_errors_table", 0));
		Object entry = selectOnly("folder_errors_list", 0);
		assertEquals("dee@@example.com", ui.getString(ui.getItem(entry, 1), "text"));
		assertTrue(ui.getString(ui.getItem(entry, 2), "text").startsWith("Can't send email"));
		ui.changeDetails(entry);
		assertEquals("Dee", ui.getString(ui.find("errors_contact_name"), "text"));
		// updateErrorEntry corrects the address both in the error entry and in the club group, and
		// Dee keeps the city Lima.
		ui.updateErrorEntry("dee@example.com");
		assertEquals("dee@example.com", ui.getString(ui.getItem(selectOnly("folder_errors_list", 0), 1), "text"));
		assertEquals("Lima", Group.load("club").get("dee@example.com").get("city"));

		ui.resend(ui.find("folder_errors_table"));
		await(() -> LetterManager.getSent().size() == 1);
		assertEquals(0, LetterManager.getErrors().size());
		assertEquals(0, LetterManager.getOutbox().size());
		String text = (String) ((MimeMultipart) received("dee@example.com").getContent()).getBodyPart(0).getContent();
		assertTrue(text.startsWith("Hi Dee"), text);
		// Cy is not mailed again on the resend.
		assertEquals(1, greenMail.getReceivedMessagesForDomain("cy@example.com").length);
	}

	/**
	 * Sends a letter with a 1 MiB attachment to 20 contacts and pauses it once some progress
	 * shows. Over 300 ms no further mail may arrive, and fewer than 20 must have gone out. Returns
	 * the outbox row and the number sent.
	 */
	private Object[] sendToMany() throws Exception {
		String[][] contacts = new String[20][];
		for (int i = 0; i < contacts.length; i++) contacts[i] = new String[] { "N" + i, "n" + i + "@example.com", "" };
		group("many", contacts);
		ui = new MbUi();
		write("Many", "Hi");
		chooseGroups("many");
		ui.doAddAttachment(file("big.bin", new byte[1 << 20]).getAbsolutePath());
		ui.doSend();
		Object row = selectOnly("folder_outbox_table", 0);
		// Column 3 of the outbox row shows progress, and the wait ends once it no longer begins
		// with "0 of".
		await(() -> !ui.getString(ui.getItem(row, 3), "text").startsWith("0 of"));
		ui.togglePause(ui.find("folder_outbox_table"));
		assertEquals("Resume", ui.getString(ui.find("folder_outbox_pausebutton"), "text"));
		await(() -> "paused".equals(ui.getString(ui.getItem(row, 2), "text")));
		// The first pause lets a message already in flight finish before the count is taken.
		Thread.sleep(300);
		int sent = greenMail.getReceivedMessages().length;
		Thread.sleep(300);
		assertEquals(sent, greenMail.getReceivedMessages().length);
		assertTrue(sent < 20);
		return new Object[] { row, Integer.valueOf(sent) };
	}

	@Test
	void sendingLetterPausesAndResumes() throws Exception {
		sendToMany();
		ui.togglePause(ui.find("folder_outbox_table"));
		assertEquals("Pause", ui.getString(ui.find("folder_outbox_pausebutton"), "text"));
		await(() -> LetterManager.getSent().size() == 1);
		assertEquals(20, greenMail.getReceivedMessages().length);
		// When the letter is finished its outbox row disappears.
		assertEquals(0, ui.getItems(ui.find("folder_outbox_table")).length);
	}

	@Test
	void sendingLetterIsRemovedFromTheOutbox() throws Exception {
		int sent = ((Integer) sendToMany()[1]).intValue();
		// expunge removes the paused letter. Half a second later it is in neither outbox nor sent,
		// and no more mail has arrived.
		ui.expunge(ui.find("folder_outbox_table"));
		assertEquals(0, ui.getItems(ui.find("folder_outbox_table")).length);
		Thread.sleep(500);
		assertEquals(0, LetterManager.getOutbox().size() + LetterManager.getSent().size());
		assertEquals(sent, greenMail.getReceivedMessages().length);
	}

	@Test
	void unreachableServerPausesTheTaskAndSaysSo() throws Exception {
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening on
		// the port the SMTP property now names.
		ServerSocket free = new ServerSocket(0);
		System.setProperty("mail.smtp.port", String.valueOf(free.getLocalPort()));
		free.close();
		ui = new MbUi();
		write("Hello", "Hi");
		chooseGroups("friends");
		ui.doSend();
		Object row = selectOnly("folder_outbox_table", 0);
		await(() -> "paused".equals(ui.getString(ui.getItem(row, 2), "text")));
		// The popup names the host and the user id that failed to connect.
		assertEquals("Problems connecting to host: 127.0.0.1 with userid me", Workdir.popup(ui));
		// The letter stays in the outbox, paused.
		assertEquals(1, LetterManager.getOutbox().size());
	}

	@Test
	@Order(Integer.MAX_VALUE) // last: the closed window's paused task keeps the shared session
	void closingSavesLettersInFlightAndTheNextStartSendsTheRest() throws Exception {
		sendToMany();
		long id = ((Letter) LetterManager.getOutbox().get(0)).getId();
		// a second letter is still sending when the window closes
		write("More", "Hi");
		chooseGroups("many");
		ui.doAddAttachment(new File("upgrades", "big.bin").getAbsolutePath());
		int sent = greenMail.getReceivedMessages().length;
		ui.doSend();
		// Waits until the second letter has delivered at least one message, so it is part way
		// through when destroy runs.
		await(() -> greenMail.getReceivedMessages().length > sent);
		// destroy returns true and saves the id generator to lib/uidgen, with a value past the
		// first letter's id.
		assertTrue(ui.destroy());
		UIDGenerator saved = (UIDGenerator) MbUtils.deserialize("lib/uidgen");
		assertTrue(saved.getId() > id);

		// A new MbUi picks up both unfinished letters and completes them: 40 messages in all, two
		// per contact with different subjects, so no contact gets the same letter twice.
		ui = new MbUi();
		await(() -> LetterManager.getSent().size() == 2);
		assertEquals(40, greenMail.getReceivedMessages().length);
		for (int i = 0; i < 20; i++) {
			MimeMessage[] got = greenMail.getReceivedMessagesForDomain("n" + i + "@example.com");
			assertEquals(2, got.length);
			assertNotEquals(got[0].getSubject(), got[1].getSubject());
		}
	}
}
