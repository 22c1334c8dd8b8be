/*
 * Builds an iterator over a newly constructed group, writes it by serialization as "1000.jobs" in
 * the outbox folder and reads it back. The result is discarded, so only an exception shows a
 * failure.
 */
package net.cyvanix.mb.email;

import java.io.IOException;

import net.cyvanix.mb.group.Group;
import net.cyvanix.mb.group.GroupContextPopulator;
import net.cyvanix.mb.message.text.TextMessage;
import net.cyvanix.mb.util.Globals;
import net.cyvanix.mb.util.MbUtils;

public class TestEmailIterator {
	
	public static void main(String[] args) 
		throws IOException, ClassNotFoundException
	{
		Group g = new Group("test-group");
		GroupContextPopulator gpc = new GroupContextPopulator(g);
		EmailIteratorImpl iter = new EmailIteratorImpl(new Email(), new TextMessage(), gpc);
		MbUtils.serialize(Globals.OUTBOX_PATH + 1000 + ".jobs",  iter);
		MbUtils.deserialize(Globals.OUTBOX_PATH + 1000 + ".jobs");
	}
}
