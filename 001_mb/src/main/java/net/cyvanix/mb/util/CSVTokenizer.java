package net.cyvanix.mb.util;

/**
 * Splits a line of comma separated values made of quoted strings and
 * numbers. Blank fields are allowed, and a trailing comma yields one
 * last empty field.
 */
public class CSVTokenizer {
    private static final char QUOTE = '"';
    private static final char DELIMITER = ',';
    
    private byte[] buffer = null;
    private String token = null;
    private int pos;
    
    // True while a field is expected: at the start of the line and
    // after a delimiter.
    private boolean expectField;
    
    public void setLine(String line) {
        buffer = line.getBytes();
        pos = 0;
        expectField = true;
    }
    
    private void absorbWS() {
        while (pos < buffer.length) {
            char ch = (char) buffer[pos];
            if (ch == ' ' || ch == '\t') {
                ++pos;
            }
            else {
                return;
            }
        }
        
        // Reached the end of the buffer; step past it so the caller
        // sees the line as exhausted.
        ++pos;
    }
    
    private void readString(boolean emit) {
        int start = pos + 1;
        
        // Skip past first "
        pos = start;
        while (pos < buffer.length) {
            char ch = (char) buffer[pos];
            if (ch != QUOTE) {
                ++pos;
            }
            else {
                // Terminating "
                break;
            }
        }
        
        if (emit) {
            if (start == pos) {
                // Empty field.
                token = "";
            } else {
                token = new String(buffer, start, pos-start);
            }
        }
        ++pos; // Skip the last "

    }
    
    private void readNumber(boolean emit) {
        int start = pos;
        while (pos < buffer.length) {
            char ch = (char) buffer[pos];
            if (ch >= '0' && ch <= '9') {
                ++pos;
            }
            else {
                break;
            }
        }
        if (emit) {
            token = new String(buffer, start, pos-start);
        }
    }
    
    public int count() {
        pos = 0;
        expectField = true;
        int count = 0;
        while (process(true)) ++count;
        pos = 0;
        expectField = true;
        return count;
    }
    
    public String nextToken() {
        if (process(true)) return token;
        else return null;
    }
    
    private boolean process(boolean emit) {
        while (true) {
            absorbWS();
            if (pos >= buffer.length) {
                if (expectField){
                    // Terminating comma or empty line, return one last empty field.
                    expectField = false;
                    token = "";
                    return true;
                }
                token = null;
                return false;
            }
            switch (buffer[pos]) {
            case QUOTE:
                readString(emit);
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                readNumber(emit);
                break;
            case DELIMITER:
                if (expectField) {
                    // Field is empty, return empty field.
                    token = "";
                    ++pos;
                    return true;
                }
                expectField = true;
                token = "";
                ++pos;
                continue; // because can occur multiple times
            default:
                token = null;
                return false;
            }
            expectField = false;
            return true;
        }
    }
    
    public static void main(String[] args) {
        CSVTokenizer tok = new CSVTokenizer();
        tok.setLine(",1111, \"01234\", 123");
        String one;
        while (null != (one = tok.nextToken())) 
            System.out.println(">" + one + "<");
    }
}
