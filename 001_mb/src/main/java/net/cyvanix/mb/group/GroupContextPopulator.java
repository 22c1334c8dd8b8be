/*
 * Feeds a group's contacts, in list order, into message contexts, one per call to next, with a
 * cursor that starts at zero and only moves forward.
 */
package net.cyvanix.mb.group;

import java.io.Serializable;

import net.cyvanix.mb.email.Contact;
import net.cyvanix.mb.message.ContextPopulator;
import net.cyvanix.mb.message.MessageContext;

public class GroupContextPopulator implements ContextPopulator, Serializable
{
	private static final long serialVersionUID = 6811769002759835818L;
	private Group _group;
	private int _count;
	
	public GroupContextPopulator(Group grp)
	{
		_group = grp;
		_count = 0;
	}
	
	public void next(MessageContext ctx)
	{
		// Callers check hasNext first, because past the end the list index fails.
		Contact ent = _group.get(_count);
		
		ent.populate(ctx);
		_count++;
	}
	
	public int size() {return _group.size();}
	public int count() {return _count;}
	
	public boolean hasNext()
	{
		if(_count < _group.size()) return true;
		else return false;
	}
	
}
