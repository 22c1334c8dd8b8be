/*
 * Builds a desktop mail-merge window on the Thinlet toolkit and holds all of its callbacks:
 * composing a letter, browsing the drafts, outbox, sent and error folders, editing contact groups,
 * changing settings and showing small popups. The constructor calls init first, which reloads
 * outbox letters as EmailTask objects and starts them; it then parses MbUi.xml, applies the stored
 * skin and enables or disables the upgrade controls. Each running task is paired with an inner
 * Monitor that owns one table row and updates it as the task reports progress, and the pair stays
 * in _tasks and _monitors until the task reaches an exit status. Compose state sits in _letter and
 * address-book state in _selectedGroup and _selectedGroupEntry. Popups hand their result back by
 * naming a callback that MbUtils invokes on this object, and destroy freezes the remaining tasks
 * before shutdown.
 */
package net.cyvanix.mb.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cyvanix.mb.email.Attachment;
import net.cyvanix.mb.email.Contact;
import net.cyvanix.mb.email.Email;
import net.cyvanix.mb.email.EmailConstants;
import net.cyvanix.mb.email.EmailTask;
import net.cyvanix.mb.email.EmailTaskMonitor;
import net.cyvanix.mb.email.FileAttachment;
import net.cyvanix.mb.email.Letter;
import net.cyvanix.mb.email.LetterManager;
import net.cyvanix.mb.group.CSVReader;
import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.group.GroupManager;
import net.cyvanix.mb.message.clean.CleanerManager;
import net.cyvanix.mb.message.clean.WordHTMLCleaner;
import net.cyvanix.mb.skins.Skin;
import net.cyvanix.mb.upgrade.UpgradeClient;
import net.cyvanix.mb.util.Globals;
import net.cyvanix.mb.util.Logger;
import net.cyvanix.mb.util.MbUtils;
import net.cyvanix.mb.util.Settings;
import net.cyvanix.mb.util.Verifier;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/** The gui layer for Mailbroom. Using Thinlet to allow for different skins.
 **/
public class MbUi extends Thinlet implements EmailConstants
{
	/**
	 * Loaded once per window and reused on the label of every attachment drawn in the compose
	 * panel.
	 */
	private final Image FILE_ICON = getIcon("/icons/mail_attachment_s.gif");
	/**
	 * Prefixed to a group's name to form the Thinlet name of that group's cell in the "groups"
	 * list, so find can locate the cell and listGroup can strip the prefix back off; for example
	 * group "Friends" gets the cell name "_group_Friends".
	 */
	private static final String GROUP_NAME_PREFIX = "_group_";

	public MbUi() throws Exception
	{
		// init runs before the layout is parsed. Field initializers have already run, so _tasks
		// and _monitors exist; the rows its monitors create are placed in a table only when the
		// outbox is shown.
		init();
		// Set before parsing so the parsed layout can take its text from the bundle.
		setResourceBundle(Globals.getResourceBundle());
		Object GUI = parse("MbUi.xml");
		add(GUI);
		String skinName = Settings.getInstance().getSkin();
		// With no skin stored, "Default" is applied.
		if (skinName == null) { skinName = "Default"; }
		performChangeSkin(skinName);
		performUpgradeCheck();
		repaint(find("compose_body"));
	}

	/**
	 * Enables or disables the three upgrade controls together, depending on whether
	 * Verifier.createUpgradeConnection accepts the stored serial. An exception is only printed,
	 * and the controls then keep their previous state.
	 */
	private void performUpgradeCheck()
	{
		try
		{
			if (!Verifier.createUpgradeConnection(Settings.getInstance().getSerial()))
			{
				setBoolean(find("label_upgrade"), "enabled", false);
				setBoolean(find("button_upgrade"), "enabled", false);
				setBoolean(find("upgrade"), "enabled", false);
			}
			else
			{
				setBoolean(find("label_upgrade"), "enabled", true);
				setBoolean(find("button_upgrade"), "enabled", true);
				setBoolean(find("upgrade"), "enabled", true);
			}
		}
		catch (Exception e) { e.printStackTrace(); }

	}

	private void performChangeSkin(String skinName)
	{
		// A name SkinManager does not know yields null, and the current look is kept.
		Skin skin = SkinManager.getSkin(skinName);
		if (skin != null) { skin.applySkin(this); }
	}

	public void changeSkin(Object selectedSkin)
	{
		if (selectedSkin == null) { return; }
		// Reads the raw skin name that doPopulateSkinsCombo attached to each choice, not its
		// translated label, so the stored setting stays a skin name.
		String skinName = (String)getProperty(selectedSkin, "skin");
		if (skinName == null) { return; }
		performChangeSkin(skinName);
		Settings.getInstance().setSkin(skinName);
		Settings.getInstance().store();
	}

	/**
	 * Logger is initialised before anything can log, and the Word HTML cleaner is registered
	 * before any letter is handled. FrameLauncher then shows the UI in a 600 by 480 window titled
	 * from the bundle key "title".
	 */
	public static void main(String[] args) throws Exception
	{
		Logger.init();
		CleanerManager.add(new WordHTMLCleaner());
		MbUi ui = new MbUi();
		FrameLauncher frame = new FrameLauncher(ui.getString("title"), ui, 600, 480);
		frame.setIconImage(ui.getIcon("/icons/mail_earth.gif"));
	}

	/**
	 * Throws the bundle's MissingResourceException for an unknown key; viewSettings and the combo
	 * builders catch it to fall back to the raw name. Calls such as getString(component, "name")
	 * with an Object first argument reach Thinlet's property getter, not these overloads.
	 */
	private String getString(String key)
	{
		return Globals.getResourceBundle().getString(key);
	}

	private String getString(String key, String value0)
	{
		// Fills {0} in the bundle pattern; a pattern such as "Group {0} exists" with "Friends"
		// gives "Group Friends exists".
		return MessageFormat.format(Globals.getResourceBundle().getString(key),
									value0);
	}

	private String getString(String key, String value0, String value1)
	{
		// Fills {0} and {1}; a pattern such as "{0} of {1}" with "3" and "10" gives "3 of 10".
		return MessageFormat.format(Globals.getResourceBundle().getString(key),
									value0, value1);
	}

	/// Letter stuff

	private Letter _letter = new Letter();


	/// email/letter sending
	
	private List _tasks = new ArrayList();
	/**
	 * Parallel to _tasks: a task and its monitor are always added together, and
	 * Monitor.changeStatus removes both on an exit status.
	 */
	private List _monitors = new ArrayList();
	/**
	 * Maps each group name to its header list. populateInsertTags uses it to find the tags every
	 * recipient group shares, and addGroup, addField, deleteGroup, setGroupName and the CSV import
	 * keep it in step.
	 */
	private Map _headers = GroupManager.getGroupHeaders();

	public void init()
	{
	    // Start any suspended tasks
		List letters = LetterManager.getOutbox();
		// Each outbox letter has its saved task reloaded by the letter's id.
		for (int i = 0; i < letters.size(); i++)
		{
			Letter letter = (Letter)letters.get(i);
			EmailTask task = null;
			try { task = EmailTask.load(letter.getId()); }
			catch (Exception e)
			{
				e.printStackTrace();
				// A letter whose task cannot be loaded is skipped and left in the outbox as it is.
				continue;
			}
			EmailTaskMonitor mon = new Monitor(task, letter);
			// The monitor is attached before start so the first status the task reports reaches
			// its row.
			task.setMonitor(mon);
			_tasks.add(task);
			_monitors.add(mon);
			task.start();
		}
	}

	public void tabChanged(Object tabPanel)
	{
		// Dispatches on the selected tab's name so each tab refreshes its content when shown;
		// other tabs do nothing. The folders tab redisplays whichever folder was last open.
		String name = getString(getSelectedItem(tabPanel), "name");
		if (name.equals("tab_settings")) { viewSettings(); }
		else if (name.equals("tab_address")) { refreshGroupList(); }
		else if (name.equals("tab_compose")) { populateInsertTags(); }
		else if (name.equals("tab_folders")) { displayFolder(_currentFolder); }
	}

	//////// Folder Display ////////

	public void viewFolder(Object f)
	{
		// The first item's name has the form "folder_<key>", and the text after the first
		// underscore is the folder key, for example "folder_sent" gives "sent".
		String folder = getString(getItem(f, 0), "name");
		displayFolder(folder.substring(folder.indexOf('_') + 1));
	}

	/**
	 * Remembers the open folder across tab switches so tabChanged can show it again.
	 */
	private String _currentFolder = "drafts";

	/**
	 * Highlights the folder, swaps in its layout, then fills it. A key other than the four known
	 * ones only swaps the panel.
	 */
	private void displayFolder(String folder)
	{
		_currentFolder = folder;
		highlightCurrentFolder();
		displayPanel(folder);
		if (folder.equals("drafts")) { displayDraftFolder(); }
		else if (folder.equals("outbox")) { displayOutboxList(); }
		else if (folder.equals("sent")) { displaySentList(); }
		else if (folder.equals("errors")) { displayErrorFolder(); }
	}

	private void highlightCurrentFolder()
	{
		// All four keys end differently, so endsWith marks exactly the current folder's parent as
		// selected.
		String[] folders = { "drafts", "outbox", "sent", "errors" };
		for (int i = 0; i < folders.length; i++)
		{
			setBoolean(getParent(find("folder_" + folders[i])),
			           "selected", folders[i].endsWith(_currentFolder));
		}
	}

	/**
	 * Each folder key names its layout file, for example "sent" loads "sent.xml". That layout has
	 * to contain a component named folder_panels, because the next swap looks the panel up by that
	 * name.
	 */
	private void displayPanel(String folder)
	{
		// Replace the current folder panel with the layout for this folder
		try
		{
			Object panel = find("folder_panels");
			Object parent = getParent(panel);
			remove(panel);
			add(parent, parse(folder + ".xml"));
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	private void displaySentList()
	{
		populateFolder("sent", LetterManager.getSent());
	}

	private void displayDraftFolder()
	{
		populateFolder("drafts", LetterManager.getDrafts());
	}

	// Generic folder display code
	private void populateFolder(String folder, List letters)
	{
		// The table is found by name, for example "sent" gives "folder_sent_table".
		Object table = find("folder_" + folder + "_table");
		removeAll(table);
		for (int i = 0; i < letters.size(); i++)
		{
			Letter l = (Letter)letters.get(i);
			Object r = create("row");
			Object c = create("cell");
			// A null subject is shown as an empty cell.
			setString(c, "text", (l.subject == null ? "" : l.subject));
			add(r, c);
			c = create("cell");
			setString(c, "text", l.getToAsString());
			add(r, c);
			c = create("cell");
			setString(c, "text", l.getTimestamp());
			add(r, c);
			// The Letter rides on the row so row callbacks such as displayEmail, deleteLetter,
			// resend and displayErrors can get it back.
			putProperty(r, "letter", l);
			add(table, r);
		}
	}

	public void displayEmail(Object row)
	{
		// The opened letter becomes the current compose letter, so later edits change that same
		// object; tab index 1 of all_tabs is then selected.
		populateCompose((Letter)getProperty(row, "letter"));
		setInteger(find("all_tabs"), "selected", 1); 
	}

	public void deleteLetter(Object table)
	{
		Object row = getSelectedItem(table);
		// With no selected row nothing happens.
		if (row != null)
		{
			Letter l = (Letter)getProperty(row, "letter");
			if (l != null) { l.expunge(); }
			remove(row);
		}
	}

	//////// Outbox ////////

	private void displayOutboxList()
	{
		// Adds each monitor's own row rather than a copy, so later updates from running tasks show
		// in this table; removeAll first empties the table before the rows are added.
		displayPanel("outbox");
		// populate
		Object table = find("folder_outbox_table");
		removeAll(table);
		for (int i = 0; i < _monitors.size(); i++)
		{
			add(table, ((Monitor)_monitors.get(i)).getGui());
		}
		// Set here as well because doSend and resend call this method directly, outside
		// displayFolder.
		_currentFolder = "outbox";
		highlightCurrentFolder();
	}

	public void updatePauseButton(Object row)
	{
		// The row's "monitor" property was set by the Monitor constructor.
		doUpdatePauseButton(((Monitor)getProperty(row, "monitor")).isPaused());
	}

	private void doUpdatePauseButton(boolean isPaused)
	{
		Object pauseButton = find("folder_outbox_pausebutton");
		// The button offers the next action: a paused task shows Resume with a play icon, a
		// running one shows Pause.
		if (isPaused)
		{
			setIcon(pauseButton, "icon", getIcon("/icons/media_play_green.gif"));
			setString(pauseButton, "text", getString("Resume"));
		}
		else
		{
			setIcon(pauseButton, "icon", getIcon("/icons/media_pause.gif"));
			setString(pauseButton, "text", getString("Pause"));
		}
	}

	public void togglePause(Object table)
	{	
		Object row = getSelectedItem(table);
		Monitor mon = (Monitor)getProperty(row, "monitor");
		// Flips the monitor's flag and its task together, then redraws the button for the new
		// state.
		if (mon.isPaused()) { mon.resume(); }
		else { mon.pause(); }
		updatePauseButton(row);
	}

	public void expunge(Object table)
	{
		((Monitor)getProperty(getSelectedItem(table), "monitor")).expunge();
	}

	/**
	 * Connects one EmailTask to one outbox table row and updates that row's cells from the task's
	 * callbacks. _isPaused changes only through pause and resume; statuses the task reports leave
	 * it unchanged.
	 */
	private class Monitor implements EmailTaskMonitor
	{
		private EmailTask _task;
		private Object _gui;
		private Object _status;
		private Object _progress;
		private Object _error;
		private Object _to;
		private Object _subject;
		private Letter _letter;
		private boolean _isPaused = false;
		/**
		 * Count of recipients that failed, shown in the error cell.
		 */
		private int _errors = 0;
		
		Monitor(EmailTask task, Letter letter)
		{
			_task = task;
			_letter = letter;
			_gui = create("row");
			_subject = create("cell");
			_to = create("cell");
			_status = create("cell");
			_progress = create("cell");
			_error = create("cell");
			setString(_to, "text", "--");
			setString(_subject, "text", _letter.subject);
			setString(_status, "text", getString("status.pending"));
			// Progress starts at zero of the task's size.
			setString(_progress, "text", "0 of " + task.size());
			setString(_error, "text", "--");
			// Cells are added in the order subject, recipient, status, progress, errors.
			add(_gui, _subject);
			add(_gui, _to);
			add(_gui, _status);
			add(_gui, _progress);
			add(_gui, _error);
			// Lets outbox row callbacks find this monitor from the row.
			putProperty(_gui, "monitor", this);
		}

		public void sending(Email e)
		{
			// Shows the current recipient and subject and fills status.of with the task's count
			// and size, for example 3 and 10.
			setString(_to, "text", e.recipient.toString());
			setString(_subject, "text", e.subject);
			setString(_progress, "text", getString("status.of",
			                                       String.valueOf(_task.count()),
			                                       String.valueOf(_task.size())));
		}

		public void changeStatus(int status)
		{
			// KILLED removes the row and drops the task without saving the letter. STOPPED also
			// stamps the time and saves it. Either way the monitor and task leave both lists.
			if (status <= EmailTask.STOPPED) // exiting : finished or shutdown
			{
				remove(_gui);
				_letter.timestamp = System.currentTimeMillis();
				if (status != EmailTask.KILLED) { _letter.save(); }
				_monitors.remove(this);
				_tasks.remove(_task);
			}
			else
			{
				// Any failure updating the shared pause button is only logged, so the status cell
				// below still changes.
				try { doUpdatePauseButton(status == EmailTask.PAUSED); }
				catch (Exception ignore) { ignore.printStackTrace(); }
				// INITIALIZING shows as connecting; any other positive code shows "--".
				if (status == EmailTask.SENDING)
				{ setString(_status, "text", getString("status.sending")); }
				else if (status == EmailTask.INITIALIZING)
				{ setString(_status, "text", getString("status.connecting")); }
				else if (status == EmailTask.PAUSED)
				{ setString(_status, "text", getString("status.paused")); }
				else
				{ setString(_status, "text", "--"); }
			}
		}

		public void error(Email e, Exception ex)
		{
			// _errors is incremented before formatting, so the first failure shows 1 against the
			// task's size; the exception is not displayed.
			setString(_to, "text", e.recipient.toString());
			setString(_error, "text", getString("status.of",
			                                    String.valueOf(++_errors),
			                                    String.valueOf(_task.size())));
		}

		public void error(Exception ex)
		{
			// A failure not tied to one email is shown in the error popup with the layout's
			// default title.
			displayErrorPopup(null, ex.getMessage());
		}

		/**
		 * Each control sets the monitor's flag first, then forwards to the task.
		 */
		public void pause() { _isPaused = true; _task.pause(); }
		public void resume() { _isPaused = false; _task.resume(); }
		public void stop() { _task.shutdown(); }
		public Object getGui() { return _gui; }
		/**
		 * Deletes the letter before killing its task.
		 */
		public void expunge() { _letter.expunge(); _task.kill(); }
		public boolean isPaused() { return _isPaused; }
	}

	//////// Error handling ////////

	private Letter _selectedLetter = null;
	/**
	 * _selectedLetter is the letter whose error log fills folder_errors_list; _oldAddress is the
	 * address of the log entry being edited, and while it is null updateErrorEntry does nothing.
	 */
	private String _oldAddress = null;

	public void displayErrorFolder()
	{
		populateFolder("errors", LetterManager.getErrors());
	}

	public void displayErrors(Object row)
	{
		// A row without a letter sets _selectedLetter to null and leaves the listing as it was.
		_selectedLetter = (Letter)getProperty(row, "letter");
		if (_selectedLetter != null)
		{
			Object table = clearListing();
			Iterator iter = _selectedLetter.getErrors().iterator();
			while (iter.hasNext())
			{
				// Each entry becomes a row of name, address and message, with null names and
				// addresses shown empty and the entry kept as "log-entry".
				Letter.LogEntry entry = (Letter.LogEntry)iter.next();
				Object r = create("row");
				Object c = create("cell");
				setString(c, "text", (entry.contact.getName() == null ? "" :
				                                                        entry.contact.getName()));
				add(r, c);
				c = create("cell");
				setString(c, "text", (entry.contact.getAddress() == null ? "" :
				                                                           entry.contact.getAddress()));
				add(r, c);
				c = create("cell");
				setString(c, "text", entry.message);
				add(r, c);
				putProperty(r, "log-entry", entry);
				add(table, r);
			}
		}
	}

	public void deleteErrorItem(Object table)
	{
		Object row = getSelectedItem(table);
		if (row != null)
		{
			Letter.LogEntry le = (Letter.LogEntry)getProperty(row, "log-entry");
			// The entry leaves the letter's log and the letter is saved at once, before the row
			// goes.
			_selectedLetter.removeLogEntry(le);
			_selectedLetter.save();
			remove(row);
			clearErrorUpdateDisplay();
		}
	}

	private void clearErrorUpdateDisplay()
	{
		setValue("errors_contact_name", "text", "");
		setValue("errors_contact_email", "text", "");
	}

	public void changeDetails(Object row)
	{
		// Copies the entry's contact into the edit fields and keeps its old address as the key for
		// the update. An entry without a contact clears that key, so a later update is ignored.
		Letter.LogEntry le = (Letter.LogEntry)getProperty(row, "log-entry");
		if (le.contact != null)
		{
			_oldAddress = le.contact.getAddress();
			setValue("errors_contact_name", "text", le.contact.getName());
			setValue("errors_contact_email", "text", le.contact.getAddress());
		}
		else { _oldAddress = null; }
	}

	public void updateErrorEntry(String email)
	{
		if (_oldAddress != null)
		{
			// Replaces the old address with the new one in the letter, saves it, then rebuilds the
			// listing from the error row still selected.
			_selectedLetter.updateAddress(_oldAddress, email);
			setValue("errors_contact_name", "text", "");
			setValue("errors_contact_email", "text", "");
			_oldAddress = null;
			_selectedLetter.save();
			displayErrors(getSelectedItem(find("folder_errors_table")));
		}
	}

	public void resend(Object table)
	{
		Object row = getSelectedItem(table);
		if (row != null)
		{
			Letter l = (Letter)getProperty(row, "letter");
			if (l != null)
			{
				// The row is removed first in both branches.
				remove(row);
				// A letter with no errors left is only saved and is not sent again.
				if (!l.hasErrors())
				{
					l.save();
					return;
				}
				EmailTask task = new EmailTask(l);
				// Saved to Globals.OUTBOX_PATH before the task starts.
				l.save(Globals.OUTBOX_PATH);
				EmailTaskMonitor mon = new Monitor(task, l);
				task.setMonitor(mon);
				_tasks.add(task);
				_monitors.add(mon);
				displayOutboxList();
				task.start();
			}
		}
	}

	public void deleteErrorLogEntry(Object table)
	{
		// Deletes the whole letter, then empties its detail listing and the edit fields.
		deleteLetter(table);
		clearListing();
		clearErrorUpdateDisplay();
	}

	private Object clearListing()
	{
		// Returns the emptied table so displayErrors can refill it.
		Object table = find("folder_errors_list");
		removeAll(table);
		return table;
	}


	//////// Compose ////////

	public void changeSubject(String sub)
	{ _letter.subject = sub; }

	public void displaySelectGroups()
	{
		// With no groups, no dialog is shown.
		List groups = GroupManager.getGroupNames();
		if (groups.size() <= 0) { return; }
		boolean[] isSelected = new boolean[groups.size()];
		for (int i = 0; i < isSelected.length; i++) { isSelected[i] = false; }
		List to = _letter.getTo();
		for (int i = 0; i < to.size(); i++)
		{
			// Marks groups already in the To list, and To entries that are not group names are
			// ignored; for groups [A, B, C] and To [C] the flags are [false, false, true].
			int index = groups.indexOf(to.get(i));
			if (index >= 0) { isSelected[index] = true; }
		}
		// The chosen group names come back through addTo.
		displaySelection(getString("SelectGroups"), groups, isSelected, "addTo");
	}

	public void addTo(ArrayList to)
	{
		// Replaces the whole To list, shows it, then rebuilds the tag combo because the tags on
		// offer depend on the recipients.
		_letter.setTo(to);
		setValue("compose_to", "text", _letter.getToAsString());
		populateInsertTags();
	}

	public void putToText(Object table)
	{
		setString(table, "text", _letter.getToAsString());
	}

	private void populateInsertTags()
	{
		Object combo = find("compose_insert_tag");
		removeAll(combo);
		setString(combo, "text", "");
		List to = _letter.getTo();
		// With no recipients, the combo holds a single disabled hint.
		if (to.size() <= 0)
		{
			Object ch = create("choice");
			setString(ch, "text", getString("SelectRecipientsFirst"));
			setBoolean(ch, "enabled", false);
			add(combo, ch);
			return;
		}
		// Keeps only headers common to every recipient group: it starts from the first group's
		// headers and blanks any missing from a later group. For A with [name, email, city] and B
		// with [name, email], only name and email are offered.
		Object[] tags = null;
		for (int i = 0; i < to.size(); i++)
		{
			if (i != 0)
			{
				List h = (List)_headers.get(to.get(i));
				for (int j = 0; j < tags.length; j++)
				{
					if (!h.contains(tags[j]))
					{ tags[j] = null; }
				}
			}
			else
			{ tags = ((List)_headers.get(to.get(0))).toArray(); }
		}
		for (int i = 0; i < tags.length; i++)
		{
			if (tags[i] != null)
			{
				Object ch = create("choice");
				setString(ch, "text", (String)tags[i]);
				add(combo, ch);
			}
		}
	}

	public void addAttachment()
	{
		// The chosen file's full path arrives in doAddAttachment.
		openFileChooser(getString("AddAttachment"), FileDialog.LOAD, null,
		                "doAddAttachment");
	}

	public void doAddAttachment(String attachment)
	{
		File f = new File(attachment);
		// Directories are ignored.
		if (!f.isDirectory()) // check for directories
		{
			_letter.attachments.add(new FileAttachment(attachment, ""));
			drawAttachment(f);
		}
	}

	private void drawAttachment(File f)
	{
		Object panel = find("compose_attachments");
		setString(panel, "text", getString("Attachments"));
		Object ap = create("panel");
		Object label = create("label");
		setColor(label, "background", Color.WHITE);
		// Files under 1024 bytes show their byte count, larger ones rounded kilobytes; 1000 bytes
		// shows "1000", 1536 bytes gives 1.5 and rounds to "2".
		String sizeText = (f.length() < 1024 ?
		                   f.length() + getString("Bytes")
		                   : Math.round(f.length() / 1024.0) + getString("KiloBytes"));
		setString(label, "text", f.getName() + " (" + sizeText + ")");
		setIcon(label, "icon", FILE_ICON);
		Object button = create("button");
		setIcon(button, "icon", getIcon("/icons/delete2.gif"));
		// The button keeps the file's absolute path, and its action calls removeAttachment with
		// itself so the attachment can be matched by path.
		putProperty(button, "path", f.getAbsolutePath());
		setMethod(button, "action", "removeAttachment(this)", button, this);
		add(ap, label);
		add(ap, button);
		// Each attachment gets its own small panel, so removeAttachment can drop the label and the
		// button together by removing the button's parent.
		add(panel, ap);
	}

	public void removeAttachment(Object button)
	{	
		// The list holds attachments, so the one whose file has the button's path is removed.
		for (int i = 0; i < _letter.attachments.size(); i++)
		{
			String path = ((Attachment)_letter.attachments.get(i)).getPath();
			if (new File(path).getAbsolutePath().equals(getProperty(button, "path")))
			{
				_letter.attachments.remove(i);
				break;
			}
		}
		remove(getParent(button));
	}

	public void toggleLinkToHtml()
	{
		// Flips the mode, then swaps the visible controls to match.
		_letter.isHTML = !_letter.isHTML;
		toggleLinkToHtmlDisplay(_letter.isHTML);
	}

	private void toggleLinkToHtmlDisplay(boolean isHtml)
	{
		// HTML mode hides the body, disables tag insertion and shows the link controls, and the
		// link's text then offers the way back to a text message.
		if (isHtml)
		{
			setBoolean(find("compose_body"), "visible", false);
			setString(find("compose_link"), "text", getString("WriteTextMessage"));
			setBoolean(find("compose_insert_tag"), "enabled", false);
			setBoolean(find("compose_link_label"), "visible", true);
			setBoolean(find("compose_link_field"), "visible", true);
			setBoolean(find("compose_link_button"), "visible", true);
		}
		else
		{
			setBoolean(find("compose_link_label"), "visible", false);
			setBoolean(find("compose_link_field"), "visible", false);
			setBoolean(find("compose_link_button"), "visible", false);
			setBoolean(find("compose_insert_tag"), "enabled", true);
			setBoolean(find("compose_body"), "visible", true);
			setString(find("compose_link"), "text", getString("LinkToHTML"));
		}
	}

	public void chooseLinkedFile()
	{
		// The chosen path arrives in doLinkFile.
		openFileChooser(getString("LinktoHTMLFile"), FileDialog.LOAD,
		                null, "doLinkFile");
	}

	public void doLinkFile(String html)
	{
		File f = new File(html);
		// Only names ending in ".html" or ".htm" are accepted, case-sensitively, so "page.HTML" is
		// ignored; a directory or other file leaves the letter unchanged.
		if (!f.isDirectory()
			&& (f.getName().endsWith(".html")
				|| f.getName().endsWith(".htm")))
		{
			_letter.linkedHTML = f.getAbsolutePath();
			_letter.isHTML = true;
			setValue("compose_link_field", "text", _letter.linkedHTML);
		}
	}

	public void insertTag(String tag)
	{
		if (tag == null || tag.length() <= 0)
		{ return; }
		Object body = find("compose_body");
		// The placeholder is appended to the end of the body, not at the cursor; tag "city" adds
		// "{%city%}".
		setString(body, "text", getString(body, "text") + "{%" + tag + "%}");
		// The body is copied back so the letter matches the field.
		_letter.body = getString(body, "text");
	}

	public void doSave()
	{
		// A blank letter is not saved. After a save the editor starts on a new, empty letter.
		if (!_letter.isBlank())
		{
			_letter.save();
			populateCompose(new Letter());
		}
	}

	public void changeBody(String body)
	{ _letter.body = body; }

	private void populateCompose(Letter letter)
	{
		// Makes the letter current and mirrors every field into the UI, with null values shown
		// empty. Attachments are redrawn from their stored paths.
		_letter = letter;
		setValue("compose_subject", "text", (letter.subject == null ? "" : letter.subject));
		setValue("compose_to", "text", letter.getToAsString());
		setValue("compose_link_field", "text", (letter.linkedHTML == null ? "" : letter.linkedHTML));
		setValue("compose_body", "text", (letter.body == null ? "" : letter.body));
		toggleLinkToHtmlDisplay(_letter.isHTML);
		removeAll(find("compose_attachments"));
		for (int i = 0; i < _letter.attachments.size(); i++)
		{ drawAttachment(new File(((Attachment)_letter.attachments.get(i)).getPath())); }
	}

	public void doSend()
	{
		// Opens the letter's email iterator only to check that there is at least one message; if
		// there is none the iterator is closed and nothing is saved or sent.
		_letter.getEmailIterator();
		if (!_letter.hasMore())
		{
			_letter.closeIterator();
			return;
		}
		EmailTask task = new EmailTask(_letter);
		_letter.save();
		// The monitor and task are bound to this letter before populateCompose swaps in a new one,
		// so the task keeps the letter being sent while the editor starts fresh.
		EmailTaskMonitor mon = new Monitor(task, _letter);
		task.setMonitor(mon);
		populateCompose(new Letter());
		_tasks.add(task);
		_monitors.add(mon);
		displayOutboxList();
		task.start();
	}

	//////// Address Book ////////

	/// Thinlet callbacks ///
	
	private Group _selectedGroup = null;
	/**
	 * _selectedGroup is the group shown in group_listing; _selectedGroupEntry is the contact being
	 * edited, and null means the next update creates a new contact.
	 */
	private Contact _selectedGroupEntry = null;

	public void deleteGroup()
	{	
		if (_selectedGroup != null)
		{
			// Drops the group's cached headers, deletes it, clears the listing and redraws the
			// group list.
			_headers.remove(_selectedGroup.getName());
			GroupManager.expunge(_selectedGroup);
			_selectedGroup = null;
			removeAll(find("group_listing"));
			refreshGroupList();
		}
	}

	public void deleteGroupEntry()
	{
		populateGroupListCombo();
		if (_selectedGroup != null && _selectedGroupEntry != null)
		{
			_selectedGroup.remove(_selectedGroupEntry);
			// A failed save is only printed, and the listing is still redrawn from the group in
			// memory.
			try { _selectedGroup.save(); }
			catch (IOException e) { e.printStackTrace(); }
			updateGroupListing(_selectedGroup);
		}
	}

	public void selectGroupEntry(Object o)
	{ 
		if (_selectedGroup != null)
		{
			// Picks the contact by the selected row's index, which works because
			// updateGroupListing adds rows in the group's index order.
			_selectedGroupEntry = _selectedGroup.get(getSelectedIndex(o));
			setValue("contact_name", "text", _selectedGroupEntry.getName());
			setValue("contact_email", "text", _selectedGroupEntry.getAddress());
			// clear fields, painting headers that aren't name/address.
			Object ip = find("group_fields");
			Object nf = find("contact_name");
			Object nfl = find("contact_name_label");
			Object ef = find("contact_email");
			Object efl = find("contact_email_label");
			removeAll(ip);
			add(ip, nfl);
			add(ip, nf);
			add(ip, efl);
			add(ip, ef);
			List headers = _selectedGroup.getHeaders();
			for (int i = 0; i < headers.size(); i++)
			{
				String key = (String)headers.get(i);
				// Each header other than name and email gets a label and a field named "contact_"
				// plus the header, filled from the contact; header "city" gives label "City" and
				// field "contact_city".
				if (!key.equals("name")
					&& !key.equals("email"))
				{
					Object obj = create("label");
					setString(obj, "text", properCase(key));
					add(ip, obj);
					obj = create("textfield");
					setString(obj, "name", "contact_" + key);
					setString(obj, "text", _selectedGroupEntry.get(key));
					add(ip, obj);
				}
			}
		}
	}

	public synchronized void updateGroupEntry(String name, String email)
	{
		populateGroupListCombo();
		if (_selectedGroup != null)
		{
			// Rejects an address already in the group unless it belongs to the contact being
			// edited, so saving a contact with its own unchanged address passes.
			if (_selectedGroup.containsAddress(email)
			    && (_selectedGroupEntry == null
			        || !email.equals(_selectedGroupEntry.getAddress())))
			{
				displayErrorPopup(null, getString("error.selectedGroup", email));
				return;
			}
			if (_selectedGroupEntry == null) { _selectedGroupEntry = new Contact(); }
			else { _selectedGroup.remove(_selectedGroupEntry); }
			_selectedGroupEntry.setAddress(email);
			_selectedGroupEntry.setName(name);
			// populate contact from UI 
			populateContactFromUi(_selectedGroupEntry);
			_selectedGroup.add(_selectedGroupEntry);
			_selectedGroup.sortByName();
			try { _selectedGroup.save(); } 
			catch (IOException e) { e.printStackTrace(); }
			updateGroupListing(_selectedGroup);
		}
	}

	private void populateContactFromUi(Contact c)
	{
		// Copies each extra header field back into the contact; headers without a field are
		// skipped.
		List headers = _selectedGroup.getHeaders();
		for (int i = 0; i < headers.size(); i++)
		{
			String key = (String)headers.get(i);
			if (!key.equals("name")
				&& !key.equals("email"))
			{
				Object obj = find("contact_" + key);
				if (obj != null) // allow for missing headers.
				{ c.set(key, getString(obj, "text")); }
			}
		}
	}

	public void clearGroupFields()
	{
		Object ip = find("group_fields");
		Object nf = find("contact_name");
		setString(nf, "text", "");
		Object nfl = find("contact_name_label");
		Object ef = find("contact_email");
		setString(ef, "text", "");
		Object efl = find("contact_email_label");
		removeAll(ip);
		add(ip, nfl);
		add(ip, nf);
		add(ip, efl);
		add(ip, ef);
		// Clearing the selection makes the next updateGroupEntry create a new contact.
		_selectedGroupEntry = null;
		if (_selectedGroup == null) { return; }
		// The extra header fields are rebuilt empty for the selected group; with no group only
		// name and email remain.
		List headers = _selectedGroup.getHeaders();
		for (int i = 0; i < headers.size(); i++)
		{
			String key = (String)headers.get(i);
			if (!key.equals("name")
				&& !key.equals("email"))
			{
				Object obj = create("label");
				setString(obj, "text", properCase(key));
				add(ip, obj);
				obj = create("textfield");
				setString(obj, "name", "contact_" + key);
				add(ip, obj);
			}
		}
	}

	private String properCase(String s)
	{
		// Upper-cases the first character with the settings locale; "city" gives "City".
		return s.substring(0, 1).toUpperCase(Settings.getInstance().getLocale())
			+ s.substring(1);
	}

	private void populateGroupListCombo()
	{
		// The copy-to combo lists every group except the selected one.
		if (_selectedGroup != null)
		{ doPopulateGroupListCombo(find("group_copy_to"), _selectedGroup.getName()); }
	}

	private void doPopulateGroupListCombo(Object combo, String excludeGroup)
	{
		removeAll(combo);
		List l = GroupManager.getGroupNames();
		for (int i = 0; i < l.size(); i++)
		{
			String name = (String)l.get(i);
			// A null exclusion lists all groups.
			if (excludeGroup == null
				|| !name.equals(excludeGroup))
			{
				Object ch = create("choice");
				setString(ch, "text", name);
				add(combo, ch);
			}
		}
	}

	public void newGroup(String name)
	{
		if (name == null) { return; }
		// The name is trimmed, and a blank name is ignored.
		name = name.trim();
		if (name.length() <= 0) { return; }
		try
		{
			Group g = new Group(name);
			// A new group always starts with the headers name and email before addGroup saves it.
			g.addHeader("name");
			g.addHeader("email");
			addGroup(g);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void doExport()
	{
		if (_selectedGroup != null)
		{
			// The save dialog suggests "<group>.csv", but openFileChooser passes only the
			// directory for SAVE, and the group name is handed to exportCSV separately.
			openFileChooser(getString("ChooseDirectory"), FileDialog.SAVE,
							_selectedGroup.getName() + ".csv",
							"doExportCSV");
		}
		else
		{ displayErrorPopup(null, getString("ChooseGroupToExport")); }
	}

	public void doExportCSV(String directory)
	{
		try { _selectedGroup.exportCSV(directory, _selectedGroup.getName()); }
		catch (Exception e) { e.printStackTrace(); }
	}

	public void doImport()
	{
		openFileChooser(getString("ImportCSVfile"), FileDialog.LOAD, null,
					"doImportCSV");
	}

	private Group __csvGroup;

	public void doImportCSV(String filename)
	{
    	try
		{
			CSVReader reader = new CSVReader();
			// Cleared first so a failed load leaves no group from an earlier import.
			__csvGroup = null;
			try { __csvGroup = reader.load(filename); }
			catch (IOException ioe)
			{
				displayErrorPopup(null, getString("ErrorImportingThisCSV"));
				ioe.printStackTrace(Logger.out());
				return;
			}
			// When a group of that name exists, the parsed group is kept in __csvGroup and the
			// yes/no popup asks first; the answer comes back through the "importCSV" callback to
			// setImportCSV.
			if (Group.exists(__csvGroup.getName()))
			{
				displayYesNoPopup(getString("error.groupexists"), "importCSV");
				return;
			}
			_headers.put(__csvGroup.getName(), __csvGroup.getHeaders());
			addGroup(__csvGroup);
 		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void setImportCSV(boolean doImport)
	{
		if (doImport)
		{
			try
			{
				// On yes the kept group is cached and added; on either answer the pending group is
				// then cleared.
				_headers.put(__csvGroup.getName(),
				             __csvGroup.getHeaders());
				addGroup(__csvGroup);
			}
			catch (Exception e)
			{ e.printStackTrace(); }
		}
		__csvGroup = null;
	}

	public void addGroup(Group g)
	{
		try
		{
			// Clears the new-group name field, selects the group, sorts and saves it, then
			// redraws. If a step throws, the error is printed and the steps after it are skipped,
			// including the header cache.
			setValue("group_text_field", "text", "");
			_selectedGroup = g;
			_selectedGroup.sortByName();
			_selectedGroup.save();
			refreshGroupList();
			updateGroupListing(_selectedGroup);
			_headers.put(_selectedGroup.getName(),
			             _selectedGroup.getHeaders());
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void listGroup(Object o)
	{
		try
		{
			// The row's first cell is named with the prefix, so stripping it gives the group name,
			// for example "_group_Friends" gives "Friends". The group is then reloaded from
			// storage.
			_selectedGroup = Group.load(getString(getItem(getSelectedItem(o), 0),
			                                      "name").substring(GROUP_NAME_PREFIX.length()));
			populateGroupListCombo();
			clearGroupFields();
			updateGroupListing(_selectedGroup);
		}
		catch (IOException e) { e.printStackTrace(); }
	}
	

	public void updateGroupListing(Group g)
	{
		Object listing = find("group_listing");
		removeAll(listing);
		// Rows are added in the group's index order, which selectGroupEntry relies on.
		for (int i = 0; i < g.size(); i++)
		{
			Contact ent = g.get(i);
			Object row = create("row");
			Object n = create("cell");
			setString(n, "text", ent.getName());
			Object e = create("cell");
			setString(e, "text", ent.getAddress());
			add(row, n);
			add(row, e);
			add(listing, row);
		}
		// Updates the group's own cell to show its count, for example "Friends (12)".
		setValue(GROUP_NAME_PREFIX + g.getName(),
		         "text", g.getName() + " (" + g.size() + ")");
	}

	public void refreshGroupList()
	{
		Object groups = find("groups");
		removeAll(groups);
		List l = GroupManager.getGroupNames();
		for (int i = 0; i < l.size(); i++)
		{ addToGroupList(groups, (String)l.get(i), -1); }
	}

	private void addToGroupList(Object groupList, String name, int size)
	{
		Object row = create("row");
		Object cell = create("cell");
		if (size < 0) { setString(cell, "text", name); }
		else
		{ setString(cell, "text", name + " (" + size + ")"); }
		setString(cell, "name", GROUP_NAME_PREFIX + name);
		add(row, cell);
		add(groupList, row);
	}

	public void copyToGroup(Object o)
	{
		// The target is the text of the chosen combo entry.
		String name = getString(getSelectedItem(o), "text");
		populateGroupListCombo();
		if (_selectedGroup != null && _selectedGroupEntry != null)
		{
			try
			{
				// Loads the target, adds the current contact, sorts and saves it, then updates its
				// count cell. A load or save failure returns without notice.
				Group tgt = Group.load(name);
				tgt.add(_selectedGroupEntry);
				tgt.sortByName();
				tgt.save();
				setValue(GROUP_NAME_PREFIX + tgt.getName(),
				         "text", tgt.getName() + " (" + tgt.size() + ")");
			}
			catch (IOException e) { return; }
		}

	}

	public void addField(String fieldName)
	{
		if (fieldName == null) { return; }
		// The name is lower-cased and trimmed, so " City " becomes "city". Blank and duplicate
		// names are ignored.
		fieldName = fieldName.toLowerCase().trim();
		if (_selectedGroup != null
		    && fieldName.length() > 0)
		{
			List headers = _selectedGroup.getHeaders();
			if (!headers.contains(fieldName))
			{
				// Appended to the list getHeaders returns, then the group is saved and its headers
				// cached again.
				headers.add(fieldName);
				try
				{
					_selectedGroup.save();
					_headers.put(_selectedGroup.getName(),
					             _selectedGroup.getHeaders());
				}
				catch (IOException e) { e.printStackTrace(); }
			}
		}
		// The input and the contact form are cleared and rebuilt whether or not a field was added.
		clearAddFieldDisplay();
		clearGroupFields();
	}

	private void clearAddFieldDisplay()
	{
		setValue("field_name", "text", "");
	}

	public void doRenameGroup()
	{
		if (_selectedGroup != null)
		{
			// The popup is prefilled with the current name, and the entered text comes back
			// through the "groupName" callback to setGroupName.
			displayInput(getString("rename.title"),
						 getString("rename.message"), _selectedGroup.getName(),
						 "groupName");
		}
		else { displayErrorPopup(null, getString("ChooseGroupToRename")); }
	}

	public void setGroupName(String name)
	{
		try
		{
			// The old row is found through its cell's old name before being removed. The renamed
			// group is appended with its count, and its cached headers move to the new name.
			String oldName = _selectedGroup.getName();
			// Renamed before any UI change, so a failed rename leaves the list as it was and shows
			// the error popup.
			_selectedGroup.rename(name);
			remove(getParent(find(GROUP_NAME_PREFIX + oldName)));
			_headers.put(name, _headers.remove(oldName));
			addToGroupList(find("groups"), name, _selectedGroup.size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			displayErrorPopup(null, getString("rename.error"));
		}
	}

	//////// Settings ////////

	public void saveSettings(String name, String replyto, String smtp, String uid,
							String pwd, String serial)
	{
		// All six values are written and stored together.
		Settings s = Settings.getInstance();
		s.setHost(smtp);
		s.setPassword(pwd);
		s.setName(name);
		s.setUserId(uid);
		s.setReplyTo(replyto);
		s.setSerial(serial);
		s.store();
		// Runs again because a new serial can change whether upgrades are available.
		performUpgradeCheck();
	}

	public void viewSettings()
	{
		Settings s = Settings.getInstance();
		setValue("user_alias", "text", s.getName());
		setValue("password", "text", s.getPassword());
		setValue("replyto", "text", s.getReplyTo());
		setValue("userid", "text", s.getUserId());
		setValue("smtp_server", "text", s.getHost());
		setValue("serial", "text", s.getSerial());
		String skinName = s.getSkin();
		// A skin without a translation key shows its raw name.
		try { setValue("skins", "text", getString("skin." + skinName)); }
		catch (Exception e) { setValue("skins", "text", skinName); }
		doPopulateSkinsCombo();
		Locale locale = s.getLocale();
		if (locale != null)
		{
			// The language label comes from "lang." plus the language code, and its icon from
			// "/icons/<code>.gif", so "en" gives "/icons/en.gif". Without a stored locale, English
			// is shown.
			setValue("language", "text", getString("lang." + locale.getLanguage()));
			setIcon(find("language"), "icon",
			        getIcon("/icons/" + locale.getLanguage() + ".gif"));
		}
		else { setValue("language", "text", "English"); }
		doPopulateLanguageCombo();
	}

	private void doPopulateSkinsCombo()
	{
		Object combo = find("skins");
		removeAll(combo);
		List l = SkinManager.getSkinNames();
		for (int i = 0; i < l.size(); i++)
		{
			String name = (String)l.get(i);
			Object ch = create("choice");
			// Each choice keeps the raw skin name as "skin" for changeSkin.
			putProperty(ch, "skin", name);
			try { setString(ch, "text", getString("skin." + name)); }
			catch (Exception e) { setString(ch, "text", name); }
			add(combo, ch);
		}
	}

	private void doPopulateLanguageCombo()
	{
		Object combo = find("language");
		removeAll(combo);
		// Only English is offered; each choice carries its Locale for changeLanguage.
		String[] locales = { "en" };
		for (int i = 0; i < locales.length; i++)
		{
			Object ch = create("choice");
			putProperty(ch, "locale", new Locale(locales[i]));
			try
			{ setString(ch, "text", getString("lang." + locales[i])); }
			catch (Exception e) { setString(ch, "text", locales[i]); }
			setIcon(ch, "icon",
			        getIcon("/icons/" + locales[i] + ".gif"));
			add(combo, ch);
		}
	}

	public void changeLanguage(Object selectedLanguage)
	{
		if (selectedLanguage == null) { return; }
		Locale loc = (Locale)getProperty(selectedLanguage, "locale");
		if (loc == null) { return; }
		Locale oldLoc = Settings.getInstance().getLocale();
		// Picking the current locale changes nothing.
		if (oldLoc != null
			&& oldLoc.equals(loc)) { return; }
		Settings.getInstance().setLocale(loc);
		Settings.getInstance().store();
		Globals.updateLocale();
		// After storing and updating Globals, the popup is shown; text already on screen is not
		// rebuilt here.
		displayErrorPopup(getString("reboot.title"),
		                  getString("reboot.message"));
	}

	public void setValue(String objectName, String key, String value)
	{ setString(find(objectName), key, value); }

	////////// Upgrade ///////////

	public void upgrade(String upgradeKey)
	{
		UpgradeClient uc = new UpgradeClient();
		// Shows the success or failure popup depending on whether UpgradeClient accepts the stored
		// serial and the entered key.
		if (uc.upgrade(Settings.getInstance().getSerial(), upgradeKey))
		{
			displayErrorPopup(getString("upgrade.title.success"),
			                  getString("upgrade.title.success.message"));
		}
		else
		{
			displayErrorPopup(getString("upgrade.title.failure"),
			                  getString("upgrade.title.failure.message"));
		}
	}

	//////// Popups ////////

	private String __selectionCallback = null;
	/**
	 * Shared state of the one open selection dialog, set by displaySelection and read by
	 * toggleSelection and makeSelection; opening another dialog replaces it.
	 */
	private List __items;
	private boolean[] __isSelected;
	private String __inputCallback;

	public void toggleSelection(Object list)
	{
		// set isSelected to whatever it isn't now.
		int i = getSelectedIndex(list);
		if (i < 0) { return; }
		// Flips the caller's own flag array, so the caller's array tracks the choices.
		__isSelected[i] = !__isSelected[i];
		setIcon(getSelectedItem(list), "icon",
		        (__isSelected[i] ? getIcon("/icons/check.gif") : null));
	}

	public void makeSelection(Object dialog, Object lst)
	{
		List selection = new ArrayList();
		// Collects the flagged items in list order; this list is what the callback receives, for
		// example addTo.
		for (int i = 0; i < __items.size(); i++)
		{ if (__isSelected[i]) { selection.add(__items.get(i)); } }
		closeDialog(dialog);
		try { MbUtils.set(this, __selectionCallback, selection); }
		catch (Exception e) { e.printStackTrace(); }
		// Cleared so a stale callback is not reused.
		__selectionCallback = null;
	}

	public void displaySelection(String title, List items, boolean[] isSelected,
	                             String callback)
	{
		__selectionCallback = callback;
		__items = items;
		__isSelected = isSelected;
		try
		{
			Object dialog = parse("SelectDialog.xml");
			Object lst = find(dialog, "selection_list");
			setString(dialog, "text", title);
			Image icon = getIcon("/icons/check.gif");
			// items and isSelected must have the same length, and the flags decide which items
			// start with a check mark.
			for (int i = 0; i < items.size(); i++)
			{
				Object o = create("item");
				setString(o, "text", (String)items.get(i));
				if (isSelected[i]) { setIcon(o, "icon", icon); }
				add(lst, o);
			}
			add(dialog);
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	public void closeDialog(Object dialog)
	{ remove(dialog); }

	/// fileType = FileDialog.{SAVE, LOAD}
	public void openFileChooser(String title, int fileType, String fname, String callback)
	{
		// FIXME: what to do if window isn't a frame?
		Object o = this;
		// Walks up the container parents to the enclosing Frame, which FileDialog needs as its
		// owner.
		while (!(o instanceof Frame)) { o = ((Container)o).getParent(); }
		FileDialog fd = new FileDialog((Frame)o, title, fileType);
		if (fname != null) { fd.setFile(fname); }
		// The dialog waits here until the user closes it.
		fd.show();
		fd.dispose();
		// A cancelled dialog has no file, and the callback is not called.
		if (fd.getFile() == null) { return; }
		try
		{
			MbUtils.set(this, callback,
			            fd.getDirectory()
			            + (fileType == FileDialog.LOAD ? fd.getFile() : ""));
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void displayErrorPopup(String title, String message)
	{
		try
		{
			Object o = parse("ErrorPopup.xml");
			setString(find(o, "error_popup_message"), "text", message);
			// A null title keeps the layout's own title.
			if (title != null) { setString(find(o, "dialog"), "text", title); }
			add(o);
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	public void displayInput(String title, String message, String text, String callback)
	{
		// Kept for okSelected, which returns the entered text to this callback.
		__inputCallback = callback;
		try
		{
			Object o = parse("InputPopup.xml");
			setString(find(o, "input_popup_message"), "text", message);
			if (title != null) { setString(find(o, "dialog"), "text", title); }
			if (text != null) { setString(find(o, "input_popup_text"), "text", text); }
			add(o);
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	public void okSelected(Object dialog)
	{
		closeDialog(dialog);
		// The dialog is removed first but can still be searched, so its text is read afterwards.
		try
		{ MbUtils.setProperty(this, __inputCallback, getString(find(dialog, "input_popup_text"), "text")); }
		catch (Exception e) { e.printStackTrace(); }
	}

	private String _yesnoCallback = null;

	public void displayYesNoPopup(String message, String callback)
	{
		// Only one yes/no question can be pending, because a second popup replaces the callback.
		_yesnoCallback = callback;
		try
		{
			Object o = parse("YesNoPopup.xml");
			setString(find(o, "yesno_popup_message"), "text", message);
			add(o);
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	public void yesSelected(Object dialog)
	{
		closeDialog(dialog);
		// The answer is passed as the string "true" or "false".
		try { MbUtils.setProperty(this, _yesnoCallback, "true"); }
		catch (Exception e) { e.printStackTrace(); }
	}

	public void noSelected(Object dialog)
	{
		closeDialog(dialog);
		try { MbUtils.setProperty(this, _yesnoCallback, "false"); }
		catch (Exception e) { e.printStackTrace(); }
	}

	//////// Shutdown pending tasks ////////

	/** general shutdown code **/
	public boolean destroy()
	{
		// Each running task is frozen so it can be reloaded from the outbox by init on the next
		// start. A freeze error is logged and the rest still freeze. A frozen task's thread takes
		// it out of _tasks, so the loop walks a copy.
		Object[] tasks = _tasks.toArray();
		for (int i = 0; i < tasks.length; i++)
		{
			EmailTask task = (EmailTask)tasks[i];
			try { task.freeze(); }
			catch (IOException e) { e.printStackTrace(); }
		}
		// Global shutdown runs only after every task has had its freeze attempt; returning true
		// lets the window close.
		Globals.shutdown();
		return true;
	}
}
