/*
 * Tests Group, CSVTokenizer, CSVReader and GroupManager in a groups folder emptied by
 * Workdir.reset. Groups must keep addresses unique through add, update and updateAddress, and
 * sortByName must ignore case. The tokenizer must split quoted and blank fields, and the reader
 * must name a group after its file and lower-case its headers without leaking file handles. The
 * manager must list group files, follow a rename and expunge a group.
 */
package net.cyvanix.mb.group;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import net.cyvanix.mb.email.Contact;
import net.cyvanix.mb.ui.Workdir;
import net.cyvanix.mb.util.CSVTokenizer;

class GroupTest {

	@BeforeEach
	void emptyGroupsFolder() throws Exception {
		Workdir.reset();
	}

	private static Contact contact(String name, String address) {
		Contact c = new Contact();
		c.setName(name);
		c.setAddress(address);
		return c;
	}

	@Test
	void addressesStayUniqueThroughAddUpdateAndUpdateAddress() throws Exception {
		Group g = new Group("g");
		g.add(contact("Ann", "a@x"));
		// A second contact with an address already held is ignored, so the name stays Ann.
		g.add(contact("Other", "a@x"));
		g.add(contact("bob", "b@x"));
		assertEquals(2, g.size());
		assertEquals("Ann", g.get("a@x").getName());

		// An update that would give a@x's contact the address b@x, which is already held, throws
		// GroupException and leaves the list unchanged.
		assertThrows(GroupException.class, () -> g.update("a@x", contact("Ann", "b@x")));
		assertEquals(List.of("a@x", "b@x"), addresses(g));
		g.update("a@x", contact("Ann B", "a@x"));
		assertEquals("Ann B", g.get("a@x").getName());

		g.add(contact("Cy", "c@x"));
		// Moving c@x onto the existing b@x drops Cy's entry and keeps bob's data. As asserted, b@x
		// is then listed before a@x.
		g.updateAddress("c@x", "b@x");
		assertEquals(List.of("b@x", "a@x"), addresses(g));
		g.updateAddress("b@x", "d@x");
		assertEquals("bob", g.get("d@x").getName());
		assertFalse(g.containsAddress("b@x"));
	}

	@Test
	void sortByNameIgnoresCase() {
		Group g = new Group("g");
		g.add(contact("bob", "b@x"));
		g.add(contact("Ann", "a@x"));
		g.add(contact("cy", "c@x"));
		g.sortByName();
		assertEquals(List.of("a@x", "b@x", "c@x"), addresses(g));
	}

	private static List addresses(Group g) {
		List ret = new ArrayList();
		for (int i = 0; i < g.size(); i++) ret.add(g.get(i).getAddress());
		return ret;
	}

	@Test
	void tokenizerSplitsQuotedStringsNumbersAndBlankFields() {
		CSVTokenizer tok = new CSVTokenizer();
		// Seven fields: an empty first field, a bare number, a quoted string whose leading zero
		// survives, a number after a space, an empty field, an empty quoted string, and an empty
		// last field after the trailing comma.
		tok.setLine(",1111, \"01234\", 123,,\"\",");
		assertEquals(7, tok.count());
		String[] expected = { "", "1111", "01234", "123", "", "", "" };
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], tok.nextToken());
		// After the last field, nextToken returns null.
		assertNull(tok.nextToken());
	}

	@Test
	void readerNamesTheGroupAfterTheFileAndLowerCasesHeaders() throws Exception {
		File f = new File("groups", "my.list.csv");
		FileWriter w = new FileWriter(f);
		// Header names are trimmed inside and outside their quotes and lower-cased, so " EMail "
		// becomes email. The bare 42 comes back as the string "42".
		w.write(" \"Name\" , \" EMail \",\"Age\"\n\"Ann\",\"a@x\",42\n");
		w.close();
		Group g = new CSVReader().load(f.getPath());
		// Only the last extension is cut, so my.list.csv gives my.list, while the dot-file
		// .contacts keeps its whole name.
		assertEquals("my.list", g.getName());
		assertEquals(List.of("name", "email", "age"), g.getHeaders());
		assertEquals("42", g.get("a@x").get("age"));
		File hidden = new File("groups", ".contacts");
		f.renameTo(hidden);
		assertEquals(".contacts", new CSVReader().load(hidden.getPath()).getName());
		// The Unix MXBean counts open file descriptors. Fewer than 20 new ones after 20 loads
		// shows the reader does not keep each file open.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++) new CSVReader().load(hidden.getPath());
		assertTrue(os.getOpenFileDescriptorCount() < open + 20);
	}

	@Test
	void managerListsGroupFilesAndTheirHeadersAndExpungesThem() throws Exception {
		Group g = new Group("club");
		g.addHeader("name");
		g.addHeader("email");
		g.save();
		// notes.txt is not a group file, so it must not show up among the group names.
		new File("groups", "notes.txt").createNewFile();
		assertEquals(List.of("club"), GroupManager.getGroupNames());
		assertEquals(List.of("name", "email"), GroupManager.getGroupHeaders().get("club"));
		g.rename("pals");
		assertEquals(List.of("pals"), GroupManager.getGroupNames());
		GroupManager.expunge(g);
		assertFalse(Group.exists("pals"));
	}
}
