/*
 * Runs GetVersionCode.main with System.out captured and checks that it prints 3. The finally block
 * restores the real stream even if main throws.
 */
package com.solvivel.gardencoloradoANDROID;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersionCode() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("3", printed.toString().trim());
    }
}
