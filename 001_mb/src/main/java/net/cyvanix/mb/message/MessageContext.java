/*
 * Resolves a tag from this context's own bindings, and otherwise asks each child in the order
 * added, each child doing the same, so the nearest and earliest binding wins.
 */
package net.cyvanix.mb.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Tag bindings, falling back to the added child contexts in order
public class MessageContext implements Serializable
{
	private static final long serialVersionUID = -2249843273553712314L;
	private List _ctxs;
	private Map _bindings;

	public MessageContext()
	{
		_ctxs = new ArrayList();
		_bindings = new HashMap();
	}
	
	public void addContext(MessageContext ctx)
	{
		_ctxs.add(ctx);
	}
	
	public Object get(Object tag)
	{
		Object ret = _bindings.get(tag);

		// A tag bound to null counts as unbound and falls through to the children; when nothing
		// matches, the result is null.
		if(ret == null)
		{
			for(int i=0;i<_ctxs.size(); i++)
			{
				MessageContext ctx = (MessageContext)_ctxs.get(i); 
				ret = ctx.get(tag);
				if(ret != null) return ret;
			}
		
			return ret;
		}
		else
		{
			return ret;
		}
	}
	
	public void put(Object tag, Object value)
	{
		_bindings.put(tag, value);
	}
}
