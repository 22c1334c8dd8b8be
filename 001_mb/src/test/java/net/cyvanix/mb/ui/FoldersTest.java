/*
 * Tests the folder views of MbUi against letters saved directly into the drafts, sent and error
 * folders, with GreenMail as the SMTP server for sends. Each test builds the friends group with
 * Ann and Bob, writes its letters with set file times to fix their order, and only then creates
 * MbUi so it reads them. The tests cover listing and marking folders, opening a draft into compose
 * and sending it, and deleting a letter. The error view is checked for listing failures per
 * contact, dropping entries, resending, and deleting an error letter.
 */
package net.cyvanix.mb.ui;

import static org.junit.jupiter.api.Assertions.*;
import static net.cyvanix.mb.ui.SendTest.await;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import net.cyvanix.mb.email.EmailIterator;
import net.cyvanix.mb.email.FileAttachment;
import net.cyvanix.mb.email.Letter;
import net.cyvanix.mb.email.LetterManager;
import net.cyvanix.mb.util.Globals;

class FoldersTest {

	@RegisterExtension
	static GreenMailExtension greenMail = Workdir.greenMail();

	private MbUi ui;

	@BeforeEach
	void start() throws Exception {
		Workdir.reset();
		Workdir.mailServer();
		SendTest.group("friends", new String[][] { { "Ann", "ann@example.com", "Paris" }, { "Bob", "bob@example.com", "Rome" } });
	}

	/**
	 * Saves a letter in folder and sets its file time to modified, so the newest-first listing has
	 * a known order.
	 */
	private static Letter letter(String subject, String folder, long modified) {
		Letter l = new Letter();
		l.subject = subject;
		l.body = "Hi {%name%}";
		l.setTo(new ArrayList(List.of("friends")));
		l.save(folder);
		new File(folder + l.getId() + ".letter").setLastModified(modified);
		return l;
	}

	private Object[] show(String folder) {
		// viewFolder takes the parent of the folder_<name> widget, and the letters appear in
		// folder_<name>_table.
		ui.viewFolder(ui.getParent(ui.find("folder_" + folder)));
		return ui.getItems(ui.find("folder_" + folder + "_table"));
	}

	private Object selectOnly(Object[] rows, int index) {
		// Selects only the row at index and clears all the others.
		for (int i = 0; i < rows.length; i++) ui.setBoolean(rows[i], "selected", i == index);
		return rows[index];
	}

	private String cell(Object row, int i) {
		return ui.getString(ui.getItem(row, i), "text");
	}

	@Test
	void eachFolderListsItsLettersNewestFirstAndIsMarked() throws Exception {
		letter("old draft", Globals.DRAFTS_PATH, 1000000);
		Letter newer = letter("new draft", Globals.DRAFTS_PATH, 2000000);
		letter("done", Globals.SENT_PATH, 1000000);
		// MbUi is created after the letters are written so that its folder tables load them.
		ui = new MbUi();
		Object[] drafts = show("drafts");
		assertEquals("new draft", cell(drafts[0], 0));
		assertEquals("friends", cell(drafts[0], 1));
		// Column 1 shows the recipients and column 2 the timestamp as getTimestamp formats it.
		assertEquals(newer.getTimestamp(), cell(drafts[0], 2));
		assertEquals("old draft", cell(drafts[1], 0));
		Object[] sent = show("sent");
		assertEquals(List.of("done"), List.of(cell(sent[0], 0)));
		// Showing a folder marks its own entry as selected and unmarks the others.
		assertTrue(ui.getBoolean(ui.getParent(ui.find("folder_sent")), "selected"));
		assertFalse(ui.getBoolean(ui.getParent(ui.find("folder_drafts")), "selected"));
		assertEquals(0, show("errors").length);
		assertEquals(0, show("outbox").length);
	}

	@Test
	void openedDraftFillsComposeAndCanBeSent() throws Exception {
		File notes = SendTest.file("notes.txt", "notes".getBytes());
		Letter draft = letter("draft", Globals.DRAFTS_PATH, 1000000);
		draft.attachments.add(new FileAttachment(notes.getAbsolutePath(), ""));
		draft.save();
		Letter html = letter("page", Globals.DRAFTS_PATH, 2000000);
		html.isHTML = true;
		html.linkedHTML = "page.html";
		html.save();
		ui = new MbUi();
		Object[] drafts = show("drafts");
		// drafts[0] is the HTML letter because its file is newer, and opening it shows the link
		// field filled with its file name.
		ui.displayEmail(drafts[0]);
		assertEquals("page.html", ui.getString(ui.find("compose_link_field"), "text"));
		assertTrue(ui.getBoolean(ui.find("compose_link_field"), "visible"));
		ui.displayEmail(drafts[1]);
		// Opening a plain draft switches to tab 1 and fills subject, To and the body with its tags
		// unmerged; the link field is hidden.
		assertEquals(1, ui.getInteger(ui.find("all_tabs"), "selected"));
		assertEquals("draft", ui.getString(ui.find("compose_subject"), "text"));
		assertEquals("friends", ui.getString(ui.find("compose_to"), "text"));
		assertEquals("Hi {%name%}", ui.getString(ui.find("compose_body"), "text"));
		assertFalse(ui.getBoolean(ui.find("compose_link_field"), "visible"));
		assertEquals(1, ui.getItems(ui.find("compose_attachments")).length);

		ui.doSend();
		await(() -> LetterManager.getSent().size() == 1);
		// The sent draft leaves drafts, so only the HTML one remains, and each of the two contacts
		// gets one mail.
		assertEquals(1, LetterManager.getDrafts().size());
		assertEquals(2, greenMail.getReceivedMessages().length);
	}

	@Test
	void deleteRemovesTheSelectedLetterAndItsRow() throws Exception {
		Letter kept = letter("kept", Globals.DRAFTS_PATH, 1000000);
		letter("gone", Globals.DRAFTS_PATH, 2000000);
		ui = new MbUi();
		Object[] rows = show("drafts");
		selectOnly(rows, 0);
		// Row 0 is the newer letter "gone", so the letter left is kept, which is checked by id.
		ui.deleteLetter(ui.find("folder_drafts_table"));
		assertEquals(1, ui.getItems(ui.find("folder_drafts_table")).length);
		assertEquals(kept.getId(), ((Letter) LetterManager.getDrafts().get(0)).getId());
	}

	/**
	 * Saves a draft, records every contact as failed while draining its iterator, then saves again
	 * so the letter moves to the errors folder.
	 */
	private static Letter failed(String subject) {
		Letter l = letter(subject, Globals.DRAFTS_PATH, 0);
		EmailIterator iter = l.getEmailIterator();
		while (iter.hasNext()) l.addError(iter.next().recipient, new Exception("refused"));
		l.save();
		return l;
	}

	@Test
	void errorsAreListedDroppedAndResentUntilAllGotThrough() throws Exception {
		failed("failed");
		ui = new MbUi();
		Object letterRow = selectOnly(show("errors"), 0);
		ui.displayErrors(letterRow);
		Object[] entries = ui.getItems(ui.find("folder_errors_list"));
		assertEquals(2, entries.length);
		assertEquals("refused", cell(entries[0], 2));
		int dropped = cell(entries[0], 1).equals("ann@example.com") ? 0 : 1;
		ui.changeDetails(selectOnly(entries, dropped));
		assertEquals("ann@example.com", ui.getString(ui.find("errors_contact_email"), "text"));
		// Deleting an entry also clears the contact detail fields.
		ui.deleteErrorItem(ui.find("folder_errors_list"));
		assertEquals(1, ui.getItems(ui.find("folder_errors_list")).length);
		assertEquals("", ui.getString(ui.find("errors_contact_email"), "text"));
		// Switching to sent and back reloads the error letter, which shows the deletion was saved.
		show("sent");
		ui.displayErrors(selectOnly(show("errors"), 0));
		assertEquals(1, ui.getItems(ui.find("folder_errors_list")).length);

		// Resend mails only Bob, the failure still listed, and with nothing left failing the
		// letter ends up in sent.
		ui.resend(ui.find("folder_errors_table"));
		await(() -> LetterManager.getSent().size() == 1);
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals(1, greenMail.getReceivedMessagesForDomain("bob@example.com").length);
		assertEquals(0, LetterManager.getErrors().size());
	}

	@Test
	void letterWithoutErrorsLeftGoesToSentAndAnErrorLetterIsDeleted() throws Exception {
		failed("no errors left");
		Letter gone = failed("deleted");
		// The second letter's file gets an old time, so the first, written just now, becomes row
		// 0.
		new File(Globals.LOG_PATH + gone.getId() + ".letter").setLastModified(1000000);
		ui = new MbUi();
		Object[] rows = show("errors");
		ui.displayErrors(selectOnly(rows, 0));
		Object[] entries = ui.getItems(ui.find("folder_errors_list"));
		// Always deletes the first remaining entry and re-reads the list each time, because the
		// rows shift after every delete.
		for (int i = 0; i < entries.length; i++) {
			selectOnly(ui.getItems(ui.find("folder_errors_list")), 0);
			ui.deleteErrorItem(ui.find("folder_errors_list"));
		}
		// Resending a letter with no entries left moves it to sent without mailing anyone, so the
		// received count stays 0.
		ui.resend(ui.find("folder_errors_table"));
		assertEquals("no errors left", ((Letter) LetterManager.getSent().get(0)).subject);

		ui.displayErrors(selectOnly(ui.getItems(ui.find("folder_errors_table")), 0));
		// Deleting the error letter empties both the table and its entry list.
		ui.deleteErrorLogEntry(ui.find("folder_errors_table"));
		assertEquals(0, LetterManager.getErrors().size());
		assertEquals(0, ui.getItems(ui.find("folder_errors_table")).length);
		assertEquals(0, ui.getItems(ui.find("folder_errors_list")).length);
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
