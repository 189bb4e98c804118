/*
 * Captures standard output while GetVersionCode.main runs with no arguments, and checks that the
 * trimmed text is the version name.
 */
package net.jalnerex.mobile.hokagemobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The manifest's versionName is checked in YwttInitTest. */
public class GetVersionCodeTest {

    @Test
    public void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is restored in finally, so a main that throws still leaves later tests
        // printing to the console.
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("1.0.5", printed.toString().trim());
    }
}
