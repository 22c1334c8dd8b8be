/*
 * Drives the address-book side of MbUi directly through its widget lookups and handler methods,
 * then checks the group files on disk. The helpers find a row by the text in its first cell,
 * select a single row, list a group and add a new contact. The tests cover creating, renaming and
 * deleting groups, and adding, editing, refusing and deleting contacts. They also cover custom
 * fields, copying a contact to another group, and CSV import and export.
 */
package net.cyvanix.mb.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.cyvanix.mb.group.Group;

class AddressBookTest {

	private MbUi ui;

	@BeforeEach
	void start() throws Exception {
		Workdir.reset();
		// Each test builds a new MbUi after Workdir.reset, so it starts from empty folders.
		ui = new MbUi();
	}

	/**
	 * Returns the first row whose column 0 text equals text, or null if there is none; callers
	 * pass the result straight to setBoolean.
	 */
	private Object row(String table, String text) {
		Object[] rows = ui.getItems(ui.find(table));
		for (int i = 0; i < rows.length; i++) {
			if (text.equals(ui.getString(ui.getItem(rows[i], 0), "text"))) return rows[i];
		}
		return null;
	}

	private List texts(String table) {
		List ret = new ArrayList();
		Object[] rows = ui.getItems(ui.find(table));
		for (int i = 0; i < rows.length; i++) ret.add(ui.getString(ui.getItem(rows[i], 0), "text"));
		return ret;
	}

	private void select(String table, String text) {
		Object groups = ui.find(table);
		Object[] rows = ui.getItems(groups);
		// Clears every row before marking the match, so only one row ends up selected.
		for (int i = 0; i < rows.length; i++) ui.setBoolean(rows[i], "selected", false);
		ui.setBoolean(row(table, text), "selected", true);
	}

	private void listGroup(String text) {
		select("groups", text);
		ui.listGroup(ui.find("groups"));
	}

	private void addContact(String name, String email) {
		// Clearing the fields first makes updateGroupEntry add a new contact rather than edit the
		// one that is selected.
		ui.clearGroupFields();
		ui.updateGroupEntry(name, email);
	}

	@Test
	void newGroupIsSavedAndListedAndABlankNameIsIgnored() throws Exception {
		// A name made only of spaces adds no group. " friends " is trimmed, gets the name and
		// email headers, and its row shows the contact count in parentheses.
		ui.newGroup("  ");
		assertEquals(0, ui.getItems(ui.find("groups")).length);
		ui.newGroup(" friends ");
		assertTrue(new File("groups/friends.group").exists());
		assertEquals(List.of("name", "email"), Group.load("friends").getHeaders());
		assertEquals(List.of("friends (0)"), texts("groups"));
	}

	@Test
	void contactsAreAddedEditedRefusedAndDeleted() throws Exception {
		ui.newGroup("friends");
		ui.refreshGroupList();
		listGroup("friends");
		ui.addField("City");
		addContact("Bob", "bob@example.com");
		ui.setValue("contact_city", "text", "Paris");
		addContact("Ann", "ann@example.com");
		// The listing is sorted by name, so Ann comes before Bob although she was added after him.
		assertEquals(List.of("Ann", "Bob"), texts("group_listing"));

		select("group_listing", "Bob");
		ui.selectGroupEntry(ui.find("group_listing"));
		assertEquals("bob@example.com", ui.getString(ui.find("contact_email"), "text"));
		ui.setValue("contact_city", "text", "Rome");
		// With Bob selected, updateGroupEntry edits him in place: the new name, address and city
		// Rome are saved, and the old address is gone.
		ui.updateGroupEntry("Bobby", "bobby@example.com");
		Group saved = Group.load("friends");
		assertEquals("Rome", saved.get("bobby@example.com").get("city"));
		assertNull(saved.get("bob@example.com"));

		addContact("Other Ann", "ann@example.com");
		// A second contact with an existing address is refused through a popup, which
		// Workdir.popup reads, and the group keeps two contacts.
		assertEquals("The group already holds ann@example.com.", Workdir.popup(ui));
		assertEquals(2, Group.load("friends").size());

		select("group_listing", "Ann");
		ui.selectGroupEntry(ui.find("group_listing"));
		ui.deleteGroupEntry();
		assertEquals(List.of("Bobby"), texts("group_listing"));
		assertEquals(1, Group.load("friends").size());
	}

	@Test
	void fieldsAreLowerCasedAddedOnceAndOfferedAsTags() throws Exception {
		ui.newGroup("friends");
		ui.addField(" City ");
		// Field names are trimmed and lower-cased, so the second "city" is a duplicate and adds
		// nothing. The field also gets a contact_city input, and composing to friends offers city
		// as the third insert tag.
		ui.addField("city");
		assertEquals(List.of("name", "email", "city"), Group.load("friends").getHeaders());
		assertNotNull(ui.find("contact_city"));

		ui.addTo(new ArrayList(List.of("friends")));
		Object[] tags = ui.getItems(ui.find("compose_insert_tag"));
		assertEquals("city", ui.getString(tags[2], "text"));
	}

	@Test
	void contactIsCopiedToTheChosenGroup() throws Exception {
		ui.newGroup("work");
		ui.newGroup("friends");
		addContact("Ann", "ann@example.com");
		select("group_listing", "Ann");
		ui.selectGroupEntry(ui.find("group_listing"));
		ui.deleteGroupEntry(); // fills the copy-to choices
		addContact("Ann", "ann@example.com");
		Object combo = ui.find("group_copy_to");
		// Selects the first copy-to entry, which the next line checks is work.
		ui.setInteger(combo, "selected", 0);
		assertEquals("work", ui.getString(ui.getSelectedItem(combo), "text"));
		ui.copyToGroup(combo);
		assertEquals("Ann", Group.load("work").get("ann@example.com").getName());
	}

	@Test
	void renameAsksForTheNameAndRenamesFileAndRow() throws Exception {
		ui.newGroup("friends");
		addContact("Ann", "ann@example.com");
		// doRenameGroup opens an input popup. The test types the new name into it and confirms
		// through okSelected on the popup's parent.
		ui.doRenameGroup();
		ui.setValue("input_popup_text", "text", "pals");
		ui.okSelected(ui.getParent(ui.find("input_popup_text")));

		assertFalse(new File("groups/friends.group").exists());
		assertEquals("pals", Group.load("pals").getName());
		assertEquals(List.of("pals (1)"), texts("groups"));
		// The row now reads "pals (1)", and that is the text listGroup selects by.
		listGroup("pals (1)");
		assertEquals(List.of("Ann"), texts("group_listing"));
		ui.addTo(new ArrayList(List.of("pals")));
		// A group with only the default headers offers just the two tags, name and email.
		assertEquals(2, ui.getItems(ui.find("compose_insert_tag")).length);
	}

	@Test
	void deleteGroupRemovesFileAndRow() throws Exception {
		ui.newGroup("friends");
		ui.deleteGroup();
		assertFalse(new File("groups/friends.group").exists());
		assertEquals(0, ui.getItems(ui.find("groups")).length);
	}

	private static String csv(String name, String text) throws Exception {
		// Writes text to upgrades/<name> and returns its path for doImportCSV.
		File f = new File("upgrades", name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	void importMakesAGroupAndAsksBeforeReplacingOne() throws Exception {
		// Headers are lower-cased on import, and Bob's empty last field gives an empty city rather
		// than a missing one.
		String path = csv("club.csv", "\"Name\",\"EMail\",\"City\"\r\n\"Ann\",\"ann@example.com\",\"Paris\"\r\n"
				+ "\"Bob\",\"bob@example.com\",\r\n");
		ui.doImportCSV(path);
		Group club = Group.load("club");
		assertEquals(List.of("name", "email", "city"), club.getHeaders());
		assertEquals("Paris", club.get("ann@example.com").get("city"));
		assertEquals("", club.get("bob@example.com").get("city"));
		assertEquals(List.of("Ann", "Bob"), texts("group_listing"));

		csv("club.csv", "\"name\",\"email\"\r\n\"Cy\",\"cy@example.com\"\r\n");
		// Importing under a name that exists asks yes or no. Answering no keeps the old two
		// contacts, while yes replaces them with the file's single contact.
		ui.doImportCSV(path);
		assertNotNull(ui.find("yesno_popup_message"));
		ui.noSelected(ui.getParent(ui.find("yesno_popup_message")));
		assertEquals(2, Group.load("club").size());
		ui.doImportCSV(path);
		ui.yesSelected(ui.getParent(ui.find("yesno_popup_message")));
		assertEquals("Cy", Group.load("club").get(0).getName());
		assertEquals(1, Group.load("club").size());

		// A file that does not exist ends in a popup message, not an exception.
		ui.doImportCSV("upgrades/missing.csv");
		assertEquals("This CSV file cannot be imported.", Workdir.popup(ui));
	}

	@Test
	void exportWritesQuotedCsvThatImportsBack() throws Exception {
		ui.doImportCSV(csv("club.csv", "\"name\",\"email\",\"city\"\r\n\"Ann\",\"ann@example.com\",\"Paris\"\r\n"));
		// Deleting the source makes sure the later import can only read the exported copy.
		new File("upgrades/club.csv").delete();
		// doExportCSV writes the listed group to sent/club.csv. The group is deleted before the
		// reimport, so the data checked afterwards must have come from that file.
		ui.doExportCSV("sent");
		ui.deleteGroup();
		ui.doImportCSV("sent/club.csv");
		Group club = Group.load("club");
		assertEquals(List.of("name", "email", "city"), club.getHeaders());
		assertEquals("Paris", club.get("ann@example.com").get("city"));
	}
}
