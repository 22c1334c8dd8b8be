/*
 * Drives the mail window end to end against the working folder that Workdir.reset rebuilds before
 * each test, so every test starts with empty folders, the shipped skins and a fresh settings file.
 * Each test builds an MbUi, calls its view and save actions directly, and checks the result both
 * in the window's components and in lib/mailpal.properties on disk.
 */
package net.cyvanix.mb.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.cyvanix.mb.email.Letter;
import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.util.Globals;
import net.cyvanix.mb.util.Settings;

class WindowTest {

	@BeforeEach
	void reset() throws Exception {
		Workdir.reset();
	}

	/**
	 * True when any of the three upgrade components is enabled, so assertFalse on it demands that
	 * all three are disabled.
	 */
	private static boolean upgradeEnabled(MbUi ui) {
		return ui.getBoolean(ui.find("label_upgrade"), "enabled")
			|| ui.getBoolean(ui.find("button_upgrade"), "enabled")
			|| ui.getBoolean(ui.find("upgrade"), "enabled");
	}

	@Test
	void startAppliesDefaultSkinDisablesUpgradeAndResumesOutbox() throws Exception {
		// The group and the letter addressed to it are saved to the outbox before the window
		// exists, so the single outbox row checked below must come from what the window does at
		// start.
		Group g = new Group("friends");
		g.addHeader("name");
		g.addHeader("email");
		g.save();
		Letter left = new Letter();
		left.subject = "left behind";
		left.setTo(new ArrayList(List.of("friends")));
		left.getEmailIterator();
		left.save(Globals.OUTBOX_PATH);

		MbUi ui = new MbUi();

		Object body = ui.find("compose_body");
		assertEquals(Color.WHITE, ui.getColor(body, "background"));
		assertEquals("Monospaced", ui.getFont(body, "font").getName());
		assertFalse(upgradeEnabled(ui));
		ui.viewFolder(ui.getParent(ui.find("folder_outbox")));
		Object[] rows = ui.getItems(ui.find("folder_outbox_table"));
		assertEquals(1, rows.length);
		assertEquals("left behind", ui.getString(ui.getItem(rows[0], 0), "text"));
	}

	@Test
	void settingsAreShownAndStored() throws Exception {
		MbUi ui = new MbUi();
		// Arguments go in as name, reply-to, host, user id, password and serial number, as the
		// property checks below show.
		ui.saveSettings("Ann", "ann@example.com", "smtp.example.com", "ann", "secret", "1234-5678-9ABC-DEF0");
		Properties stored = new Properties();
		stored.load(new FileInputStream("lib/mailpal.properties"));
		assertEquals("Ann", stored.getProperty("name"));
		assertEquals("ann@example.com", stored.getProperty("reply-to"));
		assertEquals("smtp.example.com", stored.getProperty("host"));
		assertEquals("ann", stored.getProperty("userid"));
		assertEquals("secret", stored.getProperty("password"));
		assertEquals("1234-5678-9ABC-DEF0", stored.getProperty("serial-number"));
		assertFalse(upgradeEnabled(ui));

		// Blanking the field first proves that viewSettings refills it from the stored settings
		// rather than leaving what was typed.
		ui.setValue("smtp_server", "text", "");
		ui.viewSettings();
		assertEquals("smtp.example.com", ui.getString(ui.find("smtp_server"), "text"));
		assertEquals("secret", ui.getString(ui.find("password"), "text"));

		// A short serial and empty fields must still leave upgrade disabled.
		ui.saveSettings("Ann", "", "", "", "", "12AB");
		assertFalse(upgradeEnabled(ui));
	}

	@Test
	void chosenSkinIsAppliedStoredAndUsedAtTheNextStart() throws Exception {
		MbUi ui = new MbUi();
		ui.viewSettings();
		ui.changeSkin(Workdir.choice(ui, "skins", "skin", "Contrast"));
		assertEquals(Color.BLACK, ui.getColor(ui.find("compose_body"), "background"));
		Properties stored = new Properties();
		stored.load(new FileInputStream("lib/mailpal.properties"));
		assertEquals("Contrast", stored.getProperty("skin"));

		// A second window must pick up at start the skin that the first one stored.
		MbUi next = new MbUi();
		assertEquals(Color.BLACK, next.getColor(next.find("compose_body"), "background"));
	}

	@Test
	void languageOffersEnglishAndTheCurrentOneChangesNothing() throws Exception {
		MbUi ui = new MbUi();
		ui.viewSettings();
		assertEquals(1, ui.getItems(ui.find("language")).length);
		ui.changeLanguage(Workdir.choice(ui, "language", "locale", new Locale("en")));
		// Choosing the only, current language raises no popup and stores no locale key.
		assertNull(Workdir.popup(ui));
		assertNull(Settings.getInstance().getProperty("locale"));
	}

	@Test
	void upgradeWithoutAValidSerialFails() throws Exception {
		MbUi ui = new MbUi();
		ui.upgrade("any-key");
		assertEquals("The upgrade failed.", Workdir.popup(ui));
	}
}
