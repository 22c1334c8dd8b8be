package net.cyvanix.mb.email;

import java.io.Serializable;

import net.cyvanix.mb.message.MessageContext;

/**
 * represents an email contact as a list of key/value pairs
 * (e.g. an email address and a name)
 */
public class Contact implements EmailConstants, Serializable {

	private static final long serialVersionUID = 4820799082188928913L;
	
	
	// linked list holding the contact info as key/value pairs
	private Pair _head = null;
	
	public Contact() {}
	
	/**
	 * store all the key/value pairs into the ctx for
	 * later use by message customization.
	 */
	public void populate(MessageContext ctx) {
		
		// Keys are unique (see set), so no pair here overwrites another one in ctx.
		Pair p = _head;
		while (p != null) {
			ctx.put(p.key, p.value);
			p = p.next;
		}
	}
	
	/**
	 * Overwrites the value when the key already exists, otherwise appends it, so keys stay unique
	 * and keep their insertion order.
	 */
	public void set(String key, String value) {

		if (_head == null) {
			_head = new Pair(key, value);
			
		} else {

			Pair old = null;
			Pair p = _head;
			
			while (p != null) {
				
				if (p.key.equals(key)) {
					p.value = value;
					return;
				}
				
				old = p;
				p = p.next;
			}
		
			// key not present yet: append to the end of the list
			old.next = new Pair(key, value);
		}
	}
	
	/**
	 * Returns an empty string when the key is absent.
	 */
	public String get(Object key) {
		
		Pair p = _head;
		while (p != null) {
			
			if (p.key.equals(key)) {
				return p.value;
			}
			
			p = p.next;
		}
		
		return "";
	}
	
	public String getAddress() {
		return get(EMAIL_ADDRESS);
	}
	
	public void setAddress(String addr) {
		set(EMAIL_ADDRESS, addr);
	}
	
	public String getName() {
		return get(NAME);
	}
	
	public void setName(String n) {
		set(NAME, n);
	}

	/**
	 * Formats the contact as: name <address>. A missing name or address comes out empty.
	 */
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		sb.append(getName()).append(" <").append(getAddress()).append(">");
		
		return sb.toString();
	}

	/**
	 * Serializable because the pairs are written out along with Contact, and so with Email and
	 * Letter.
	 */
	private static class Pair implements Serializable {
		
    private static final long serialVersionUID = -4431051341749574433L;
    
    String key;
		String value;
		
		Pair next = null;
		
		public Pair(String k, String v) {
			key = k;
			value = v;
		}
		
		public void print() { System.out.println(key + "-->" + value); }
	}
	
	public void print() {
	  
	  System.out.println(">>");
	  Pair p = _head;
      while (p != null) {
	      p.print();
	      p = p.next;
	  }
	  System.out.println("<<");
	}
}
