/*
 * Holds a parsed template as a singly linked list of text and tag nodes, appended in order by add,
 * and renders it by replacing each tag with its value from a MessageContext.
 */
package net.cyvanix.mb.message.text;

import java.io.Serializable;

import net.cyvanix.mb.message.Message;
import net.cyvanix.mb.message.MessageContext;
import net.cyvanix.mb.message.TagNotFoundException;

public class TextMessage implements Message, Serializable {
	
	private static final long serialVersionUID = 3946431069250014517L;
	private Node _head = null;

	/**
	 * Values are appended in their string form; a tag with no value in the context stops rendering
	 * with TagNotFoundException.
	 */
	public String customize(MessageContext ctx) throws TagNotFoundException {
		StringBuffer out = new StringBuffer();
		for (Node x = _head; x != null; x = x.next) {
			if (x.isTag) {
				Object o = ctx.get(x.text);
				if (o == null) throw new TagNotFoundException("Can't find tag " + x.text + " in context!");
				out.append(o);
			} else {
				out.append(x.text);
			}
		}
		return out.toString();
	}
	
	public void add(Node n) {
		if (_head != null) {
			Node x;
			for (x = _head; x.next != null; x = x.next); 
			x.next = n;
		} else {
			_head = n;
		}
	}
	
	/**
	 * Debug form: two lines per node, its text and then true or false for isTag.
	 */
	public String toString() {
		StringBuffer out = new StringBuffer();
		for (Node x = _head; x != null; x = x.next) {
			out.append(x.text).append("\n").append(x.isTag).append("\n");
		}
		return out.toString();
	}
	
	public static class Node implements Serializable {

		private static final long serialVersionUID = -997698958784919960L;
		public String text = "";
		public boolean isTag = false;
		private Node next = null;
	}
}
