/*
 * Splits a character stream into tokens: single-character punctuation, fixed property keywords
 * such as "font-size" and "margin-left", and pattern tokens matched by a state machine.
 * getNextToken skips whitespace and calls jjMoveStringLiteralDfa0_0. That method starts a chain of
 * per-position methods, and each one narrows a bitmask of keyword kinds that can still match, one
 * character at a time. When a keyword can no longer match, or ends where a longer token is
 * possible, control passes to jjMoveNfa_0, which resumes from a chosen state and keeps the longest
 * match. Both paths record the best match so far in jjmatchedKind and jjmatchedPos. getNextToken
 * then pushes back any characters read past that end, and jjFillToken builds the token.
 */
package net.cyvanix.mb.skins;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Scan state (curChar, the match fields, the round marks and the state set) lives in instance
 * fields, so one instance serves one stream at a time, and calls from more than one thread at once
 * would mix that state.
 */
public class SkinTokenManager 
implements SkinConstants {
	
	public PrintStream debugStream = System.out;
	
	public void setDebugStream(PrintStream debugStream) {
		this.debugStream = debugStream;
	}
	
	/**
	 * Called when the keyword chain stops after characters 0 to pos, with active holding one bit
	 * per keyword kind still possible (bit n stands for kind n, so bit 21 is "color"). Returns the
	 * NFA state to resume from, or -1 for none, and may record kind 31 as a fallback match. For
	 * keywords containing '-', the fallback is recorded only up to the character before the dash:
	 * position 3 for "font", 5 for "margin" and 9 for "background". The jjmatchedPos guard keeps
	 * any longer record already made.
	 */
	private final int jjStopStringLiteralDfa_0(int pos, long active) {
		switch (pos) {
		case 0:
			// At position 0 the first letter was 'b', 'c' or 'f' (kinds 20 to 24), and the NFA
			// resumes at state 52; the later state-14 test for kind 20 is therefore shadowed by
			// this one.
			if ((active & 31457280L) != 0L) {
				return 52;
			}
			if ((active & 1048576L) != 0L) {
				return 14;
			}
			if ((active & 2113929216L) != 0L) {
				return 47;
			}
			return -1;
		case 1:
			// From position 1 on, a surviving candidate means the letters read so far also count
			// as kind 31, so that kind and position are recorded before resuming at state 47.
			if ((active & 0x7fe00000L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 1;
				return 47;
			}
			if ((active & 1048576L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 1;
				return 8;
			}
			return -1;
		case 2:
			if ((active & 1048576L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 2;
				return 9;
			}
			if ((active & 0x7fe00000L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 2;
				return 47;
			}
			return -1;
		case 3:
			if ((active & 0x7ff00000L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 3;
				return 47;
			}
			return -1;
		case 4:
			if ((active & 0x7e100000L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 4;
				return 47;
			}
			if ((active & 0x200000L) != 0L) {
				return 47;
			}
			if ((active & 0x1c00000L) != 0L) {
				// A "font-" keyword broken after the dash falls back to "font" (position 3) as
				// kind 31, unless a match at position 3 or beyond is already recorded.
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			return -1;
		case 5:
			if ((active & 0x7e100000L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 5;
				return 47;
			}
			if ((active & 0x1c00000L) != 0L) {
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			return -1;
		case 6:
			if ((active & 100663296L) != 0L) {
				return 47;
			}
			if ((active & 1048576L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 6;
				return 47;
			}
			if ((active & 2013265920L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 0x1c00000L) != 0L) {
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			return -1;
		case 7:
			if ((active & 2013265920L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 0x1c00000L) != 0L) {
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			if ((active & 1048576L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 7;
				return 47;
			}
			return -1;
		case 8:
			if ((active & 1048576L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 8;
				return 47;
			}
			if ((active & 2013265920L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 0x1c00000L) != 0L) {
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			return -1;
		case 9:
			if ((active & 1048576L) != 0L) {
				this.jjmatchedKind = 31;
				this.jjmatchedPos = 9;
				return 47;
			}
			if ((active & 2013265920L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 4194304L) != 0L) {
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			return -1;
		case 10:
			// Kinds 28 to 30 are the "margin-" words still alive here, and their fallback is
			// "margin", six characters, ending at position 5.
			if ((active & 1879048192L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 1048576L) != 0L) {
				// "background" is ten characters, so a broken "background-color" falls back to a
				// kind 31 match ending at position 9.
				if (this.jjmatchedPos < 9) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 9;
				}
				return -1;
			}
			if ((active & 4194304L) != 0L) {
				if (this.jjmatchedPos < 3) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 3;
				}
				return -1;
			}
			return -1;
		case 11:
			if ((active & 1342177280L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 1048576L) != 0L) {
				if (this.jjmatchedPos < 9) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 9;
				}
				return -1;
			}
			return -1;
		case 12:
			if ((active & 268435456L) != 0L) {
				if (this.jjmatchedPos < 5) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 5;
				}
				return -1;
			}
			if ((active & 1048576L) != 0L) {
				if (this.jjmatchedPos < 9) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 9;
				}
				return -1;
			}
			return -1;
		case 13:
			if ((active & 1048576L) != 0L) {
				if (this.jjmatchedPos < 9) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 9;
				}
				return -1;
			}
			return -1;
		case 14:
			if ((active & 1048576L) != 0L) {
				if (this.jjmatchedPos < 9) {
					this.jjmatchedKind = 31;
					this.jjmatchedPos = 9;
				}
				return -1;
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Hands a failed keyword match to the NFA, which resumes at the state picked by the stop
	 * method and starts at the next position with the character already in curChar. A -1 state
	 * matches no case in jjMoveNfa_0, so the NFA stops after one round and only the recorded
	 * fallback counts.
	 */
	private final int jjStartNfa_0(int pos, long active) {
		return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active),
				pos + 1);
	}
	
	/**
	 * Records a finished match of kind ending at pos and returns pos + 1, the number of characters
	 * read, without reading further; used where the last character settles the token.
	 */
	private final int jjStopAtPos(int pos, int kind) {
		this.jjmatchedKind = kind;
		this.jjmatchedPos = pos;
		return pos + 1;
	}
	
	/**
	 * Records kind at pos, then reads one more character so the NFA can extend the match from
	 * state. For "color", the 'r' at position 4 records kind 21, then the sixth character is fed
	 * to state 47. If the stream ends, the keyword stands and 5 is returned.
	 */
	private final int jjStartNfaWithStates_0(int pos, int kind,
			int state) {
		this.jjmatchedKind = kind;
		this.jjmatchedPos = pos;
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			return pos + 1;
		}
		return jjMoveNfa_0(state, pos + 1);
	}
	
	private final int jjMoveStringLiteralDfa0_0() {
		// Punctuation is settled by its first character. The letters 'b', 'c', 'f', 'm' and 'p'
		// begin the keyword chain with the kinds starting with that letter: 'f' gives bits 22 to
		// 24 for the three "font-" words, and 'm' gives bits 26 to 30 for "margins" and the four
		// "margin-" words.
		switch (this.curChar) {
		case 35:
			return jjStopAtPos(0, 14);
		case 40:
			return jjStopAtPos(0, 12);
		case 41:
			return jjStopAtPos(0, 13);
		case 44:
			return jjStopAtPos(0, 10);
		case 58:
			return jjStopAtPos(0, 8);
		case 59:
			return jjStopAtPos(0, 9);
		case 123:
			return jjStopAtPos(0, 6);
		case 125:
			return jjStopAtPos(0, 7);
		case 98:
			return jjMoveStringLiteralDfa1_0(1048576L);
		case 99:
			return jjMoveStringLiteralDfa1_0(2097152L);
		case 102:
			return jjMoveStringLiteralDfa1_0(29360128L);
		case 109:
			return jjMoveStringLiteralDfa1_0(2080374784L);
		case 112:
			return jjMoveStringLiteralDfa1_0(33554432L);
		}
		// Any other first character goes to NFA state 2, where words such as "rgb", "RGB",
		// "normal", "NORMAL", "italics", "ITALICS" and "BOLD" begin.
		return jjMoveNfa_0(2, 0);
	}
	
	/**
	 * Only 'a' or 'o' can be the second letter of a keyword; the mask passed on lists the kinds
	 * with that letter second, and the next method intersects it with those still possible.
	 */
	private final int jjMoveStringLiteralDfa1_0(long active) {
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			// At end of input the stop method records any kind 31 fallback for what was read, and
			// one character is reported without entering the NFA.
			jjStopStringLiteralDfa_0(0, active);
			return 1;
		}
		switch (this.curChar) {
		case 97:
			return jjMoveStringLiteralDfa2_0(active, 2114977792L);
		case 111:
			return jjMoveStringLiteralDfa2_0(active, 31457280L);
		}
		return jjStartNfa_0(0, active);
	}
	
	private final int jjMoveStringLiteralDfa2_0(long oldActive, long active) {
		// Keeps only kinds that agree with every character so far; if none remain, the NFA resumes
		// from what was possible one position earlier, using oldActive and pos 0.
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(0, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(1, active);
			return 2;
		}
		switch (this.curChar) {
		case 99:
			return jjMoveStringLiteralDfa3_0(active, 1048576L);
		case 100:
			return jjMoveStringLiteralDfa3_0(active, 33554432L);
		case 108:
			return jjMoveStringLiteralDfa3_0(active, 2097152L);
		case 110:
			return jjMoveStringLiteralDfa3_0(active, 29360128L);
		case 114:
			return jjMoveStringLiteralDfa3_0(active, 2080374784L);
		}
		return jjStartNfa_0(1, active);
	}
	
	private final int jjMoveStringLiteralDfa3_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(1, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(2, active);
			return 3;
		}
		switch (this.curChar) {
		case 100:
			return jjMoveStringLiteralDfa4_0(active, 33554432L);
		case 103:
			return jjMoveStringLiteralDfa4_0(active, 2080374784L);
		case 107:
			return jjMoveStringLiteralDfa4_0(active, 1048576L);
		case 111:
			return jjMoveStringLiteralDfa4_0(active, 2097152L);
		case 116:
			return jjMoveStringLiteralDfa4_0(active, 29360128L);
		}
		return jjStartNfa_0(2, active);
	}
	
	private final int jjMoveStringLiteralDfa4_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(2, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(3, active);
			return 4;
		}
		switch (this.curChar) {
		case 45:
			// A dash at position 4 continues only the three "font-" keywords.
			return jjMoveStringLiteralDfa5_0(active, 29360128L);
		case 103:
			return jjMoveStringLiteralDfa5_0(active, 1048576L);
		case 105:
			return jjMoveStringLiteralDfa5_0(active, 2113929216L);
		case 114:
			// "color" completes at its fifth letter but hands on to state 47 instead of stopping,
			// so any longer token the NFA can match from there wins by the longest-match rule.
			if ((active & 0x200000) != 0L) {
				return jjStartNfaWithStates_0(4, 21, 47);
			}
			break;
		}
		return jjStartNfa_0(3, active);
	}
	
	private final int jjMoveStringLiteralDfa5_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(3, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(4, active);
			return 5;
		}
		switch (this.curChar) {
		case 102:
			return jjMoveStringLiteralDfa6_0(active, 16777216L);
		case 110:
			return jjMoveStringLiteralDfa6_0(active, 2113929216L);
		case 114:
			return jjMoveStringLiteralDfa6_0(active, 1048576L);
		case 115:
			return jjMoveStringLiteralDfa6_0(active, 8388608L);
		case 119:
			return jjMoveStringLiteralDfa6_0(active, 4194304L);
		}
		return jjStartNfa_0(4, active);
	}
	
	private final int jjMoveStringLiteralDfa6_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(4, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(5, active);
			return 6;
		}
		switch (this.curChar) {
		case 45:
			// A dash at position 6 continues the four "margin-" keywords; 'g' completes "padding"
			// and 's' completes "margins", and both hand on to state 47 like "color".
			return jjMoveStringLiteralDfa7_0(active, 2013265920L);
		case 97:
			return jjMoveStringLiteralDfa7_0(active, 16777216L);
		case 101:
			return jjMoveStringLiteralDfa7_0(active, 4194304L);
		case 103:
			if ((active & 0x2000000) != 0L) {
				return jjStartNfaWithStates_0(6, 25, 47);
			}
			break;
		case 105:
			return jjMoveStringLiteralDfa7_0(active, 8388608L);
		case 111:
			return jjMoveStringLiteralDfa7_0(active, 1048576L);
		case 115:
			if ((active & 0x4000000) != 0L) {
				return jjStartNfaWithStates_0(6, 26, 47);
			}
			break;
		}
		return jjStartNfa_0(5, active);
	}
	
	private final int jjMoveStringLiteralDfa7_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(5, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(6, active);
			return 7;
		}
		switch (this.curChar) {
		// The eighth character picks the "margin-" side ('b', 'l', 'r', 't') or continues
		// "font-face", "font-weight", "font-size" or "background-color".
		case 98:
			return jjMoveStringLiteralDfa8_0(active, 268435456L);
		case 99:
			return jjMoveStringLiteralDfa8_0(active, 16777216L);
		case 105:
			return jjMoveStringLiteralDfa8_0(active, 4194304L);
		case 108:
			return jjMoveStringLiteralDfa8_0(active, 536870912L);
		case 114:
			return jjMoveStringLiteralDfa8_0(active, 1073741824L);
		case 116:
			return jjMoveStringLiteralDfa8_0(active, 134217728L);
		case 117:
			return jjMoveStringLiteralDfa8_0(active, 1048576L);
		case 122:
			return jjMoveStringLiteralDfa8_0(active, 8388608L);
		}
		return jjStartNfa_0(6, active);
	}
	
	private final int jjMoveStringLiteralDfa8_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(6, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(7, active);
			return 8;
		}
		switch (this.curChar) {
		case 101:
			// Tracing "font-size": 'f' gives bits 22 to 24; 'o', 'n', 't' and '-' keep them; 's'
			// narrows to bit 23; 'i' and 'z' keep it; and this 'e' at position 8 returns 9 with
			// kind 23. Stopping at once means no longer token can absorb these two keywords.
			if ((active & 0x800000) != 0L) {
				return jjStopAtPos(8, 23);
			}
			if ((active & 0x1000000) != 0L) {
				return jjStopAtPos(8, 24);
			}
			return jjMoveStringLiteralDfa9_0(active, 536870912L);
		case 103:
			return jjMoveStringLiteralDfa9_0(active, 4194304L);
		case 105:
			return jjMoveStringLiteralDfa9_0(active, 1073741824L);
		case 110:
			return jjMoveStringLiteralDfa9_0(active, 1048576L);
		case 111:
			// 'o' at position 8 keeps both "margin-top" and "margin-bottom", bits 27 and 28.
			return jjMoveStringLiteralDfa9_0(active, 402653184L);
		}
		return jjStartNfa_0(7, active);
	}
	
	private final int jjMoveStringLiteralDfa9_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(7, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(8, active);
			return 9;
		}
		switch (this.curChar) {
		case 100:
			return jjMoveStringLiteralDfa10_0(active, 1048576L);
		case 102:
			return jjMoveStringLiteralDfa10_0(active, 536870912L);
		case 103:
			return jjMoveStringLiteralDfa10_0(active, 1073741824L);
		case 104:
			return jjMoveStringLiteralDfa10_0(active, 4194304L);
		case 112:
			// 'p' at position 9 completes the ten-character "margin-top".
			if ((active & 0x8000000) != 0L) {
				return jjStopAtPos(9, 27);
			}
			break;
		case 116:
			return jjMoveStringLiteralDfa10_0(active, 268435456L);
		}
		return jjStartNfa_0(8, active);
	}
	
	private final int jjMoveStringLiteralDfa10_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(8, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(9, active);
			return 10;
		}
		switch (this.curChar) {
		case 45:
			return jjMoveStringLiteralDfa11_0(active, 1048576L);
		case 104:
			return jjMoveStringLiteralDfa11_0(active, 1073741824L);
		case 116:
			// Both "font-weight" and "margin-left" have eleven characters ending in 't', so
			// position 10 settles whichever bit survived.
			if ((active & 0x400000) != 0L) {
				return jjStopAtPos(10, 22);
			}
			if ((active & 0x20000000) != 0L) {
				return jjStopAtPos(10, 29);
			}
			return jjMoveStringLiteralDfa11_0(active, 268435456L);
		}
		return jjStartNfa_0(9, active);
	}
	
	private final int jjMoveStringLiteralDfa11_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(9, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(10, active);
			return 11;
		}
		switch (this.curChar) {
		case 99:
			return jjMoveStringLiteralDfa12_0(active, 1048576L);
		case 111:
			return jjMoveStringLiteralDfa12_0(active, 268435456L);
		case 116:
			// 't' at position 11 completes "margin-right".
			if ((active & 0x40000000) != 0L) {
				return jjStopAtPos(11, 30);
			}
			break;
		}
		return jjStartNfa_0(10, active);
	}
	
	private final int jjMoveStringLiteralDfa12_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(10, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(11, active);
			return 12;
		}
		switch (this.curChar) {
		case 109:
			// 'm' at position 12 completes "margin-bottom"; from here only "background-color" can
			// still match.
			if ((active & 0x10000000) != 0L) {
				return jjStopAtPos(12, 28);
			}
			break;
		case 111:
			return jjMoveStringLiteralDfa13_0(active, 1048576L);
		}
		return jjStartNfa_0(11, active);
	}
	
	private final int jjMoveStringLiteralDfa13_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(11, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(12, active);
			return 13;
		}
		switch (this.curChar) {
		case 108:
			return jjMoveStringLiteralDfa14_0(active, 1048576L);
		}
		return jjStartNfa_0(12, active);
	}
	
	private final int jjMoveStringLiteralDfa14_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(12, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(13, active);
			return 14;
		}
		switch (this.curChar) {
		case 111:
			return jjMoveStringLiteralDfa15_0(active, 1048576L);
		}
		return jjStartNfa_0(13, active);
	}
	
	private final int jjMoveStringLiteralDfa15_0(long oldActive, long active) {
		if ((active &= oldActive) == 0L) {
			return jjStartNfa_0(13, oldActive);
		}
		try {
			this.curChar = this.input_stream.readChar();
		} catch (java.io.IOException e) {
			jjStopStringLiteralDfa_0(14, active);
			return 15;
		}
		switch (this.curChar) {
		case 114:
			// The sixteenth character, position 15, completes "background-color", the longest
			// keyword.
			if ((active & 0x100000) != 0L) {
				return jjStopAtPos(15, 20);
			}
			break;
		}
		return jjStartNfa_0(14, active);
	}
	
	/**
	 * jjrounds holds the round in which each state was last added, so a state reached by several
	 * transitions on the same character enters the next set only once.
	 */
	private final void jjCheckNAdd(int state) {
		if (jjrounds[state] != jjround) {
			jjstateSet[jjnewStateCnt++] = state;
			jjrounds[state] = jjround;
		}
	}
	
	private final void jjAddStates(int start, int end) {
		do {
			this.jjstateSet[(this.jjnewStateCnt++)] = jjnextStates[start];
		} while (start++ != end);
	}
	
	private final void jjCheckNAddTwoStates(int state1, int state2) {
		jjCheckNAdd(state1);
		jjCheckNAdd(state2);
	}
	
	private final void jjCheckNAddStates(int start, int end) {
		do {
			jjCheckNAdd(jjnextStates[start]);
		} while (start++ != end);
	}
	
	private final void jjCheckNAddStates(int start) {
		jjCheckNAdd(jjnextStates[start]);
		jjCheckNAdd(jjnextStates[(start + 1)]);
	}
	
	/**
	 * Runs the pattern automaton from startState, with curChar already holding the character at
	 * curPos. jjstateSet is used as two halves of 52: states for the current character are read
	 * from one half while transitions write the next set into the other. Where several states
	 * accept the same character, the lowest kind number wins. Each position where some state
	 * accepts overwrites jjmatchedKind and jjmatchedPos, so the longest acceptance is what
	 * remains. Returns the number of characters read when no state survives or input ends.
	 */
	private final int jjMoveNfa_0(int startState, int curPos) {
		int startsAt = 0;
		// The start state sits in slot 0 and is read downward from index 1, while new states are
		// written from slot 52 in the upper half.
		jjnewStateCnt = 52;
		int index = 1;
		jjstateSet[0] = startState;
		int kind = Integer.MAX_VALUE;
		for (;;) {
			// Each character starts a new round, which invalidates every mark in jjrounds; at
			// Integer.MAX_VALUE the marks are reset so that a stale mark cannot equal a new round.
			if (++jjround == Integer.MAX_VALUE) {
				ReInitRounds();
			}
			long mask;
			// Below 64 a character maps to bit curChar of mask; from 64 to 127 it maps to bit
			// curChar - 64; so each state tests its character class with one AND against a
			// constant.
			if (curChar < '@') {
				mask = 1L << curChar;
				do {
					switch (jjstateSet[--index]) {
					case 48:
						if ((0x3FF000000000000L & mask) == 0L)
							break;
						// The kind > n test keeps the smaller kind when several states accept the
						// same character.
						if (kind > 15)
							kind = 15;
						jjCheckNAddTwoStates(49, 50);
						break;
					case 49:
						if ((0x3FF000000000000L & mask) == 0L)
							break;
						if (kind > 32)
							kind = 32;
						jjCheckNAdd(49);
						break;
					case 50:
						if ((0x3FF000000000000L & mask) == 0L)
							break;
						if (kind > 15)
							kind = 15;
						jjstateSet[(jjnewStateCnt++)] = 51;
						break;
					case 51:
						if ((0x3FF000000000000L & mask) != 0L) {
							if (kind > 15)
								kind = 15;
						}
						break;
					case 2:
						if ((0x3FF000000000000L & mask) != 0L) {
							if (kind > 15)
								kind = 15;
							jjCheckNAddTwoStates(49, 50);
						}
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 7;
						}
						break;
					case 6:
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 7;
						}
						break;
					case 7:
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 8;
						}
						break;
					case 8:
						if ((0x3FF400000000000L & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 9;
						}
						break;
					case 9:
						if ((0x3FF400000000000L & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 10;
						}
						break;
					case 10:
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 11;
						}
						break;
					case 11:
						// State 11 ends a chain in which each state adds the next one (state 2 or
						// 6, then 7, 8, 9, 10, 11). From state 2, kind 16 is therefore given only
						// on the sixth consecutive character of the class.
						if (((0x3FF000000000000L & mask) == 0L) || (kind <= 16))
							break;
						kind = 16;
						break;
					case 14:
						if ((0x3FF400000000000L & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 8;
						}
						break;
					case 47:
						if ((0x3FF400000000000L & mask) == 0L)
							break;
						if (kind > 31)
							kind = 31;
						jjCheckNAdd(47);
						break;
					case 52:
						if ((0x3FF400000000000L & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x3FF000000000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 8;
						}
						break;
					}
				} while (index != startsAt);
			}
			else if (curChar < '\u0080') {
				mask = 1L << (curChar & 0x3F);
				do {
					switch (jjstateSet[--index]) {
					case 2:
						if ((0x7FFFFFE07FFFFFEL & mask) != 0L)
							jjCheckNAdd(47);
						if ((0x7E00000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 7;
						} else if (curChar == 'I') {
							jjstateSet[(jjnewStateCnt++)] = 44;
						} else if (curChar == 'i') {
							jjstateSet[(jjnewStateCnt++)] = 37;
						} else if (curChar == 'N') {
							jjstateSet[(jjnewStateCnt++)] = 30;
						} else if (curChar == 'n') {
							jjstateSet[(jjnewStateCnt++)] = 24;
						} else if (curChar == 'B') {
							jjstateSet[(jjnewStateCnt++)] = 18;
						} else if (curChar == 'R') {
							jjstateSet[(jjnewStateCnt++)] = 4;
						} else if (curChar == 'r') {
							jjstateSet[(jjnewStateCnt++)] = 1;
						}
						if (curChar == 'b') {
							jjstateSet[(jjnewStateCnt++)] = 14;
						}
						break;
					case 46:
						if ((0x7FFFFFE07FFFFFEL & mask) == 0L)
							break;
						jjCheckNAdd(47);
						break;
					case 0:
						// States 0 to 45 spell fixed words one letter per state: 'r' at state 2
						// adds 1, 'g' at 1 adds 0, and 'b' at 0 gives kind 11. "RGB" takes 4 and 3
						// to the same kind.
						if ((curChar == 'b') && (kind > 11))
							kind = 11;
						break;
					case 1:
						if (curChar == 'g')
							jjstateSet[(jjnewStateCnt++)] = 0;
						break;
					case 3:
						if ((curChar == 'B') && (kind > 11))
							kind = 11;
						break;
					case 4:
						if (curChar == 'G')
							jjstateSet[(jjnewStateCnt++)] = 3;
						break;
					case 5:
						if (curChar == 'R')
							jjstateSet[(jjnewStateCnt++)] = 4;
						break;
					case 6:
						if ((0x7E00000000L & mask) == 0L)
							break;
						jjstateSet[(jjnewStateCnt++)] = 7;
						break;
					case 7:
						if ((0x7E00000000L & mask) == 0L)
							break;
						jjstateSet[(jjnewStateCnt++)] = 8;
						break;
					case 8:
						if ((0x7FFFFFE87FFFFFEL & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x7E00000000L & mask) == 0L)
							break;
						jjstateSet[(jjnewStateCnt++)] = 9;
						break;
					case 9:
						if ((0x7FFFFFE87FFFFFEL & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x7E00000000L & mask) == 0L)
							break;
						jjstateSet[(jjnewStateCnt++)] = 10;
						break;
					case 10:
						if ((0x7E00000000L & mask) == 0L)
							break;
						jjstateSet[(jjnewStateCnt++)] = 11;
						break;
					case 11:
						if (((0x7E00000000L & mask) == 0L) || (kind <= 16))
							break;
						kind = 16;
						break;
					case 12:
						if ((curChar == 'd') && (kind > 17))
							kind = 17;
						break;
					case 13:
						if (curChar == 'l')
							jjstateSet[(jjnewStateCnt++)] = 12;
						break;
					case 14:
						if ((0x7FFFFFE87FFFFFEL & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x7E00000000L & mask) != 0L) {
							jjstateSet[(jjnewStateCnt++)] = 8;
						} else if (curChar == 'o') {
							jjstateSet[(jjnewStateCnt++)] = 13;
						}
						break;
					case 15:
						if (curChar == 'b')
							jjstateSet[(jjnewStateCnt++)] = 14;
						break;
					case 16:
						if ((curChar == 'D') && (kind > 17))
							kind = 17;
						break;
					case 17:
						if (curChar == 'L')
							jjstateSet[(jjnewStateCnt++)] = 16;
						break;
					case 18:
						if (curChar == 'O')
							jjstateSet[(jjnewStateCnt++)] = 17;
						break;
					case 19:
						if (curChar == 'B')
							jjstateSet[(jjnewStateCnt++)] = 18;
						break;
					case 20:
						if ((curChar == 'l') && (kind > 18))
							kind = 18;
						break;
					case 21:
						if (curChar == 'a')
							jjstateSet[(jjnewStateCnt++)] = 20;
						break;
					case 22:
						if (curChar == 'm')
							jjstateSet[(jjnewStateCnt++)] = 21;
						break;
					case 23:
						if (curChar == 'r')
							jjstateSet[(jjnewStateCnt++)] = 22;
						break;
					case 24:
						if (curChar == 'o')
							jjstateSet[(jjnewStateCnt++)] = 23;
						break;
					case 25:
						if (curChar == 'n')
							jjstateSet[(jjnewStateCnt++)] = 24;
						break;
					case 26:
						if ((curChar == 'L') && (kind > 18))
							kind = 18;
						break;
					case 27:
						if (curChar == 'A')
							jjstateSet[(jjnewStateCnt++)] = 26;
						break;
					case 28:
						if (curChar == 'M')
							jjstateSet[(jjnewStateCnt++)] = 27;
						break;
					case 29:
						if (curChar == 'R')
							jjstateSet[(jjnewStateCnt++)] = 28;
						break;
					case 30:
						if (curChar == 'O')
							jjstateSet[(jjnewStateCnt++)] = 29;
						break;
					case 31:
						if (curChar == 'N')
							jjstateSet[(jjnewStateCnt++)] = 30;
						break;
					case 32:
						if ((curChar == 's') && (kind > 19))
							kind = 19;
						break;
					case 33:
						if (curChar == 'c')
							jjstateSet[(jjnewStateCnt++)] = 32;
						break;
					case 34:
						if (curChar == 'i')
							jjstateSet[(jjnewStateCnt++)] = 33;
						break;
					case 35:
						if (curChar == 'l')
							jjstateSet[(jjnewStateCnt++)] = 34;
						break;
					case 36:
						if (curChar == 'a')
							jjstateSet[(jjnewStateCnt++)] = 35;
						break;
					case 37:
						if (curChar == 't')
							jjstateSet[(jjnewStateCnt++)] = 36;
						break;
					case 38:
						if (curChar == 'i')
							jjstateSet[(jjnewStateCnt++)] = 37;
						break;
					case 39:
						if ((curChar == 'S') && (kind > 19))
							kind = 19;
						break;
					case 40:
						if (curChar == 'C')
							jjstateSet[(jjnewStateCnt++)] = 39;
						break;
					case 41:
						if (curChar == 'I')
							jjstateSet[(jjnewStateCnt++)] = 40;
						break;
					case 42:
						if (curChar == 'L')
							jjstateSet[(jjnewStateCnt++)] = 41;
						break;
					case 43:
						if (curChar == 'A')
							jjstateSet[(jjnewStateCnt++)] = 42;
						break;
					case 44:
						if (curChar == 'T')
							jjstateSet[(jjnewStateCnt++)] = 43;
						break;
					case 45:
						if (curChar == 'I')
							jjstateSet[(jjnewStateCnt++)] = 44;
						break;
					case 52:
						if ((0x7FFFFFE87FFFFFEL & mask) != 0L) {
							if (kind > 31)
								kind = 31;
							jjCheckNAdd(47);
						}
						if ((0x7E00000000L & mask) == 0L)
							break;
						jjstateSet[(jjnewStateCnt++)] = 8;
						break;
					case 47:
						if ((0x7FFFFFE87FFFFFEL & mask) == 0L)
							break;
						if (kind > 31)
							kind = 31;
						jjCheckNAdd(47);
					}
				} while (index != startsAt);
			}
			else {
				// no state accepts characters above 0x7f
				int hiByte = (curChar & 0xff) >> 6;
				mask = 1L << (curChar & 0x3F);
				// The loop still drains the current half, so index falls back to startsAt, which
				// the swap below depends on.
				do {
					switch (jjstateSet[--index]) {
					default:
						break;
					}
				} while (index != startsAt);
			}
			// Commits the best kind for the character at curPos, then resets kind so the next
			// position starts with no candidate.
			if (kind != Integer.MAX_VALUE) {
				jjmatchedKind = kind;
				jjmatchedPos = curPos;
				kind = Integer.MAX_VALUE;
			}
			curPos++;
			// swap the current and next halves of the state set
			index = jjnewStateCnt;
			jjnewStateCnt = startsAt;
			startsAt = 52 - startsAt;
			// If no transition added a state, index equals the new start, and the match cannot
			// grow any further.
			if (index == startsAt)
				break;
			try {
				curChar = input_stream.readChar();
			} catch (IOException e) {
				// End of input keeps the match already recorded and reports the characters read so
				// far.
				return curPos;
			}
		}
		return curPos;
	}
	
	static final int[] jjnextStates = { };
	
	/**
	 * Indexed by kind. A non-null entry is the fixed text of a literal token, and jjFillToken uses
	 * it in place of the stream text. Null marks kinds whose text varies. Entry 0 serves the
	 * end-of-input token.
	 */
	public static final String[] jjstrLiteralImages = { "", null, null, null,
			null, null, "{", "}", ":", ";", ",", null,
			"(", ")", "#", null, null, null, null, null,
			"background-color", "color", "font-weight", "font-size",
			"font-face", "padding", "margins", "margin-top", "margin-bottom",
			"margin-left", "margin-right", null, null };
	
	public static final String[] lexStateNames = { "DEFAULT" };
	
	/**
	 * Bit n set means getNextToken returns kind n: here bits 0 and 6 to 32, so kinds 1 to 5 are
	 * excluded.
	 */
	static final long[] jjtoToken = { 8589934529L };
	
	/**
	 * Bits 1 to 5 (value 62), the same kinds left out of jjtoToken; getNextToken itself tests only
	 * jjtoToken.
	 */
	static final long[] jjtoSkip = { 62L };
	
	protected SimpleCharStream input_stream;
	
	/**
	 * One round mark per NFA state 0 to 51, read and written by jjCheckNAdd.
	 */
	private final int[] jjrounds = new int[52];
	
	/**
	 * Two halves of 52 entries holding the current and next state lists of jjMoveNfa_0.
	 */
	private final int[] jjstateSet = new int[104];
	
	/**
	 * The DFA methods and jjMoveNfa_0 pass the character being matched through this field, so each
	 * method reads the one its caller last read.
	 */
	protected char curChar;
	
	/**
	 * jjround and jjrounds all start at 0 here; this works because jjMoveNfa_0 increments the
	 * round before its first check.
	 */
	public SkinTokenManager(SimpleCharStream stream) {
		this.input_stream = stream;
	}
	
	public SkinTokenManager(SimpleCharStream stream,
			int lexState) {
		this(stream);
		// SwitchTo accepts only state 0, so this constructor throws for any other value.
		SwitchTo(lexState);
	}
	
	/**
	 * Lets one instance scan a new stream: it clears the match position and state count, returns
	 * to the default lexical state and resets the round marks so no state looks already added.
	 */
	public void ReInit(SimpleCharStream stream) {
		this.jjnewStateCnt = (this.jjmatchedPos = 0);
		this.curLexState = this.defaultLexState;
		this.input_stream = stream;
		ReInitRounds();
	}
	
	private final void ReInitRounds() {
		// Starting one above Integer.MIN_VALUE means the first incremented round can never equal
		// the MIN_VALUE marks.
		this.jjround = -2147483647;
		for (int i = 52; i-- > 0;) {
			this.jjrounds[i] = Integer.MIN_VALUE;
		}
	}
	
	public void ReInit(SimpleCharStream stream, int lexState) {
		ReInit(stream);
		SwitchTo(lexState);
	}
	
	public void SwitchTo(int lexState) {
		// Only state 0 exists, per lexStateNames, so any other value throws and curLexState keeps
		// its value.
		if ((lexState >= 1) || (lexState < 0)) {
			throw new TokenMgrError(
					"Error: Ignoring invalid lexical state : " + lexState
					+ ". State unchanged.", 2);
		}
		
		this.curLexState = lexState;
	}
	
	/**
	 * jjmatchedKind must index jjstrLiteralImages. Literal kinds get their fixed text; others get
	 * the stream's text for the current token. Line and column numbers come from the stream's
	 * begin and end markers.
	 */
	protected Token jjFillToken() {
		Token token = Token.newToken(this.jjmatchedKind);
		token.kind = this.jjmatchedKind;
		String image = jjstrLiteralImages[this.jjmatchedKind];
		token.image = (image == null ? this.input_stream.GetImage() : image);
		token.beginLine = this.input_stream.getBeginLine();
		token.beginColumn = this.input_stream.getBeginColumn();
		token.endLine = this.input_stream.getEndLine();
		token.endColumn = this.input_stream.getEndColumn();
		return token;
	}
	
	int curLexState = 0;
	
	int defaultLexState = 0;
	
	int jjnewStateCnt;
	
	int jjround;
	
	int jjmatchedPos;
	
	int jjmatchedKind;
	
	/**
	 * Returns the next token whose kind jjtoToken marks, or a kind 0 token at end of input. Each
	 * pass starts a token, skips whitespace, runs the keyword chain (which may fall into the NFA)
	 * and pushes back characters read past the longest match. If nothing matched, it throws
	 * TokenMgrError with the position and the text read.
	 */
	public Token getNextToken() {
		int curPos = 0;
		for (;;) {
			try {
				this.curChar = this.input_stream.BeginToken();
			} catch (java.io.IOException e) {
				// End of input before a token starts yields kind 0 with entry 0 of
				// jjstrLiteralImages as its image.
				this.jjmatchedKind = 0;
				return jjFillToken();
			}
			try {
				this.input_stream.backup(0);
				// skip tab, line feed, form feed, carriage return and space
				while ((this.curChar <= ' ') &&
						(0x100003600L & 1L << this.curChar) != 0L) {
					this.curChar = this.input_stream.BeginToken();
				}
			} catch (java.io.IOException e) {
				// Input ending inside the whitespace run restarts the loop, and the next
				// BeginToken decides the result.
				continue;
			}
			// Integer.MAX_VALUE means no match; both the keyword chain and the NFA overwrite it
			// only when they accept.
			this.jjmatchedKind = Integer.MAX_VALUE;
			this.jjmatchedPos = 0;
			curPos = jjMoveStringLiteralDfa0_0();
			if (this.jjmatchedKind == Integer.MAX_VALUE) {
				break;
			}
			// For "margin-q", 'q' at position 7 stops the chain and kind 31 is recorded at
			// position 5. The NFA gets state -1 and returns 8, so backup(8 - 5 - 1) pushes back
			// "-q" and the token is "margin".
			if (this.jjmatchedPos + 1 < curPos) {
				this.input_stream.backup(curPos - this.jjmatchedPos - 1);
			}
			// kind >> 6 picks the word of jjtoToken and kind & 0x3F the bit, so kind 31 tests bit
			// 31 of word 0; unmarked kinds are dropped and the loop starts a new token.
			if ((jjtoToken[(this.jjmatchedKind >> 6)] & 1L << (this.jjmatchedKind & 0x3F)) == 0L)
				continue;
			return jjFillToken();
		}
		// The reported error position defaults to the end of the text read; the readChar probe
		// shows whether input remains after it.
		int errorLine = this.input_stream.getEndLine();
		int errorColumn = this.input_stream.getEndColumn();
		String errorAfter = null;
		boolean eofSeen = false;
		try {
			this.input_stream.readChar();
			this.input_stream.backup(1);
		} catch (java.io.IOException e) {
			eofSeen = true;
			// errorAfter is empty when at most one character was read, otherwise the text of the
			// failed token.
			errorAfter = curPos <= 1 ? "" : this.input_stream.GetImage();
			// At end of input, a trailing line break moves the reported position to column 0 of
			// the next line; any other character moves it one column right.
			if ((this.curChar == '\n') || (this.curChar == '\r')) {
				errorLine++;
				errorColumn = 0;
			} else {
				errorColumn++;
			}
		}
		
		if (!eofSeen) {
			this.input_stream.backup(1);
			errorAfter = curPos <= 1 ? "" : this.input_stream.GetImage();
		}
		
		throw new TokenMgrError(eofSeen, this.curLexState, errorLine, errorColumn,
				errorAfter, this.curChar, 0);
	}
}
