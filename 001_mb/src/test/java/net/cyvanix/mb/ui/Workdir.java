package net.cyvanix.mb.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import net.cyvanix.mb.message.clean.CleanerManager;
import net.cyvanix.mb.message.clean.WordHTMLCleaner;
import net.cyvanix.mb.util.Logger;
import net.cyvanix.mb.util.Settings;

/**
 * The tests' working folder (surefire starts each test class in target/work): the folders that
 * the program's relative paths name, the shipped skins, and settings that point the time servers
 * at this machine.
 */
public class Workdir {

	static {
		// As MbUi.main does before it opens the window.
		Logger.init();
		CleanerManager.add(new WordHTMLCleaner());
	}

	static final String[] FOLDERS = { "lib", "groups", "drafts", "outbox", "sent", "logs", "upgrades", "skins" };

	public static void reset() throws IOException {
		for (int i = 0; i < FOLDERS.length; i++) {
			File dir = new File(FOLDERS[i]);
			File[] files = dir.listFiles();
			for (int j = 0; files != null && j < files.length; j++) files[j].delete();
			dir.mkdirs();
		}
		File[] skins = new File("../../work/skins").listFiles();
		for (int i = 0; i < skins.length; i++) {
			Files.copy(skins[i].toPath(), new File("skins", skins[i].getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		FileOutputStream out = new FileOutputStream("lib/mailpal.properties");
		out.write("sntp.servers=127.0.0.1\n".getBytes());
		out.close();
		Settings.getInstance().clear();
		Settings.getInstance().load();
	}

	/** GreenMail's SMTP server on this machine, which knows the sender of mailServer. */
	public static GreenMailExtension greenMail() {
		return new GreenMailExtension(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("me@example.com", "me", "secret"));
	}

	/** Settings of a sender whose SMTP server is greenMail's. */
	public static void mailServer() {
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		Settings s = Settings.getInstance();
		s.setHost("127.0.0.1");
		s.setUserId("me");
		s.setPassword("secret");
		s.setName("Me");
		s.setReplyTo("me@example.com");
	}

	/** The text of the error popup on show, or null where none is open. */
	static String popup(MbUi ui) {
		Object message = ui.find("error_popup_message");
		return message == null ? null : ui.getString(message, "text");
	}

	/** The choice of a combobox whose property key holds value. */
	static Object choice(MbUi ui, String combo, String key, Object value) {
		Object[] items = ui.getItems(ui.find(combo));
		for (int i = 0; i < items.length; i++) {
			if (value.equals(ui.getProperty(items[i], key))) return items[i];
		}
		return null;
	}
}
