/*
 * Writes log entries as HTML paragraphs to Globals.LOG_FILE, with errors in red; init must run
 * before info or error, since they use the stream it opens.
 */
package net.cyvanix.mb.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The logger deals solely with html logging facilities and is intended
 * for a readable report.
 */
public class Logger {
    private static PrintStream out;

    public static synchronized void init() {
        try {
            // The file is truncated on each init; if it can't be opened, output goes to standard
            // error.
            out = new PrintStream(new FileOutputStream(Globals.LOG_FILE));
        } catch (Exception e) {
            e.printStackTrace();
            out = System.err;
        }
    }

    public static synchronized void info(String msg) {
        out.print("<p>");
        out.print(msg);
        out.print("</p>");
        out.flush();
    }

    public static synchronized void error(String msg) {
        out.print("<p>"); 
        out.print("<font color=red>");
        out.print(msg);
        out.print("</font>"); 
        out.print("</p>");
        out.flush();
    }
    
    public static PrintStream out(){
        return out;
    }
    
    public void finalize() {
        out.close();
    }
}
