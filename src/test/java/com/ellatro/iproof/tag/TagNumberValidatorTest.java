/*
 * Tests the tag number validator through a helper that checks both the tag it returns and the
 * check digit it writes into a one-cell array.
 */
package com.ellatro.iproof.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TagNumberValidatorTest {

    private static String check(String text, int checkDigit) {
        // The cell starts at 0, so each expected -1 must be written by the validator itself: for
        // refused texts and for the SE01 sample alike.
        byte[] digit = new byte[1];
        String tag = TagNumberValidator.validateTagNumber(text, digit);
        assertEquals(checkDigit, digit[0]);
        return tag;
    }

    @Test
    public void fourPatternsWithTheirCheckDigits() {
        assertEquals("A12B34C567890", check("A12B34C567890", 1));
        assertEquals("7AB12CDEF12345", check("7AB12CDEF12345", 7));
        assertEquals("SE01VALID00001", check("SE01VALID00001", -1));
        assertEquals("KIL12ABCDEFGHIJ", check("KIL12ABCDEFGHIJ", 20));
        // lower case, after the last '/' of a URL
        assertEquals("SE01VALID00001", check("https://seal.example/t/se01valid00001", -1));
    }

    @Test
    public void refusesILOAndMalformedTexts() {
        assertNull(check("A12I34C567890", -1));
        assertNull(check("IE01VALID00001", -1));
        assertNull(check("OL01VALID00001", -1));
        assertNull(check("SE01VALID0000", -1));
        assertNull(check("", -1));
        // A two-cell array is expected to make even a text accepted above give null.
        assertNull(TagNumberValidator.validateTagNumber("SE01VALID00001", new byte[2]));
    }
}
