/*
 * Checks Letter and LetterManager against the folders prepared by Workdir.reset. It covers when a
 * letter counts as blank and how save files a letter in drafts, outbox or errors according to its
 * progress. It also checks that the email iterator fills one Email per contact and later only the
 * failed ones, and that updateAddress corrects an error entry together with the group. The last
 * tests cover formatting and that LetterManager lists letters newest first.
 */
package net.cyvanix.mb.email;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.ui.Workdir;
import net.cyvanix.mb.util.Globals;

class LetterTest {

	@BeforeEach
	void emptyFolders() throws Exception {
		Workdir.reset();
	}

	private static Contact contact(String name, String address) {
		Contact c = new Contact();
		c.setName(name);
		c.setAddress(address);
		return c;
	}

	private static Letter letterTo(String group, String... addresses) throws Exception {
		Group g = new Group(group);
		for (int i = 0; i < addresses.length; i++) g.add(contact("N" + i, addresses[i]));
		g.save();
		Letter l = new Letter();
		l.setTo(new ArrayList(List.of(group)));
		l.body = "Hi {%name%}";
		return l;
	}

	@Test
	void blankOnlyWithoutRecipientsSubjectAttachmentsAndContent() {
		Letter l = new Letter();
		assertTrue(l.isBlank());
		l.body = "text";
		assertFalse(l.isBlank());
		l.isHTML = true;
		// Once isHTML is set the body no longer counts, and the letter stays blank until
		// linkedHTML names a file.
		assertTrue(l.isBlank());
		l.linkedHTML = "a.html";
		assertFalse(l.isBlank());
		Letter withAttachment = new Letter();
		withAttachment.attachments.add(new FileAttachment("a.txt", ""));
		assertFalse(withAttachment.isBlank());
	}

	@Test
	void saveMovesTheLetterToTheFolderOfItsState() throws Exception {
		Letter l = letterTo("g", "a@x", "b@x");
		l.save();
		assertEquals(1, LetterManager.getDrafts().size());
		// Taking one email from the iterator marks the letter as in progress, so the next save
		// moves it from drafts to outbox.
		l.getEmailIterator().next();
		l.save();
		assertEquals(0, LetterManager.getDrafts().size());
		assertEquals(1, LetterManager.getOutbox().size());
		// Recording an error and then draining the iterator makes save move the letter to errors,
		// and the reloaded copy keeps the error message.
		l.addError(contact("N1", "b@x"), new Exception("refused"));
		l.getEmailIterator().next();
		l.save();
		assertEquals(0, LetterManager.getOutbox().size());
		assertEquals(1, LetterManager.getErrors().size());
		assertEquals("refused", ((Letter.LogEntry) Letter.load(l.getId()).getErrors().iterator().next()).message);
	}

	@Test
	void failedSaveKeepsTheLetterWhereItWas() throws Exception {
		Letter l = letterTo("g", "a@x");
		l.save();
		// Saving into a folder that does not exist fails. The letter must stay in drafts, and a
		// reload followed by a save must still leave exactly one draft.
		l.save("./missing/");
		assertEquals(1, LetterManager.getDrafts().size());
		Letter loaded = Letter.load(l.getId());
		loaded.save();
		assertEquals(1, LetterManager.getDrafts().size());
	}

	@Test
	void iteratorFillsOneEmailPerContactThenResendsOnlyTheFailures() throws Exception {
		Letter l = letterTo("g", "a@x", "b@x");
		l.subject = "S";
		EmailIterator iter = l.getEmailIterator();
		assertEquals(2, iter.size());
		Email first = iter.next();
		assertEquals("a@x", first.recipient.getAddress());
		// The merged body is followed by a line of five dashes and then more text.
		assertTrue(first.message.startsWith("Hi N0\n-----\n"));
		assertEquals(Attachment.TEXT, first.mimeType);
		// The iterator reuses a single Email object and refills it for each contact, so its fields
		// must be read before next is called again.
		assertSame(first, iter.next());
		assertEquals("Hi N1", first.message.substring(0, 5));
		assertEquals(2, iter.count());
		// Once both contacts have been taken and none failed, the letter has nothing left to send
		// and getEmailIterator returns null.
		assertNull(l.getEmailIterator());

		// Because first was refilled by the second next, its recipient here is b@x, not a@x.
		l.addError(first.recipient, new Exception("refused"));
		// updateAddress moves the error to c@x and also changes the address in group g. The next
		// iterator therefore holds only c@x, and hasErrors becomes false.
		l.updateAddress("b@x", "c@x");
		EmailIterator again = l.getEmailIterator();
		assertEquals(1, again.size());
		assertEquals("c@x", again.next().recipient.getAddress());
		assertFalse(l.hasErrors());
		assertTrue(Group.load("g").containsAddress("c@x"));
	}

	@Test
	void correctingToAnAddressThatAlsoFailedDropsTheEntry() throws Exception {
		Letter l = letterTo("g", "a@x", "b@x");
		l.getEmailIterator();
		l.addError(contact("N0", "a@x"), new Exception("one"));
		l.addError(contact("N1", "b@x"), new Exception("two"));
		// Both addresses have failed. Correcting a@x to b@x leaves a single entry, b@x's own, with
		// the message "two".
		l.updateAddress("a@x", "b@x");
		assertEquals(1, l.getErrors().size());
		assertEquals("two", ((Letter.LogEntry) l.getErrors().iterator().next()).message);
	}

	@Test
	void toAndTimestampAreFormatted() {
		Letter l = new Letter();
		assertEquals("", l.getToAsString());
		l.setTo(new ArrayList(List.of("a", "b")));
		assertEquals("a, b", l.getToAsString());
		// GregorianCalendar counts months from 0, so 10 is November. The expected format is day,
		// short month, year, then hours and minutes.
		long time = new GregorianCalendar(2004, 10, 4, 9, 5).getTimeInMillis();
		assertEquals("04 Nov 2004 09:05", l.getTimestamp(time));
	}

	@Test
	void managerListsLettersNewestFirstAndSkipsOtherFiles() throws Exception {
		Letter older = new Letter();
		older.subject = "older";
		older.save();
		Letter newer = new Letter();
		newer.subject = "newer";
		newer.save();
		// Backdating the older letter's file puts it last. notes.txt checks that files without the
		// .letter suffix are skipped, and a missing folder gives an empty list.
		new File(Globals.DRAFTS_PATH + older.getId() + ".letter").setLastModified(1000);
		new File(Globals.DRAFTS_PATH, "notes.txt").createNewFile();
		List drafts = LetterManager.getDrafts();
		assertEquals(2, drafts.size());
		assertEquals("newer", ((Letter) drafts.get(0)).subject);
		assertEquals(0, LetterManager.getLetters("./nowhere/").size());
	}
}
