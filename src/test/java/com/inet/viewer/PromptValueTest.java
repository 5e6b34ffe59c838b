/*
 * Checks that a SinglePromptValue parses its text by its type number, and that bad text fails with
 * IllegalArgumentException. For numbers and booleans, that failure carries a message that quotes
 * the text. It also checks that PromptData.withinLimits and getRangeExplanationMsg follow the
 * minValue and maxValue fields. The cases cover numbers, booleans, dates, times, date-times and
 * plain text.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class PromptValueTest {

    @Test
    void textIsParsedByTheType() {
        // Surrounding blanks are trimmed but the scale is kept; BigDecimal.equals would fail if
        // "12.50" came back as 12.5.
        assertEquals(new BigDecimal("12.50"), new SinglePromptValue(7, " 12.50 ").getValue());
        assertEquals(Boolean.TRUE, new SinglePromptValue(8, "TRUE").getValue());
        // 2024 is a leap year, so February 29 parses here, while the same day in 2023 must throw
        // below.
        assertEquals(LocalDate.of(2024, 2, 29), new SinglePromptValue(9, "2024-02-29").getValue());
        assertEquals(LocalTime.of(10, 30), new SinglePromptValue(10, "10:30").getValue());
        assertEquals(LocalDateTime.of(2024, 1, 2, 10, 30), new SinglePromptValue(15, "2024-01-02 10:30").getValue());
        // Type 11 keeps its text unchanged, blanks included.
        assertEquals(" as is ", new SinglePromptValue(11, " as is ").getValue());
    }

    @Test
    void badTextThrowsWithAMessage() {
        assertEquals("\"12a\" is not a number.", assertThrows(IllegalArgumentException.class,
                () -> new SinglePromptValue(6, "12a")).getMessage());
        assertEquals("\"yes\" is neither true nor false.", assertThrows(IllegalArgumentException.class,
                () -> new SinglePromptValue(8, "yes")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new SinglePromptValue(9, "2023-02-29"));
        // Hour 25 is outside a valid time of day, so the text is refused.
        assertThrows(IllegalArgumentException.class, () -> new SinglePromptValue(10, "25:00"));
    }

    @Test
    void limits() {
        PromptData date = new PromptData("From", 9);
        assertTrue(date.withinLimits(new SinglePromptValue(9, "1900-01-01")));
        // Null is never within limits, even while no limits are set, and the explanation is then
        // empty.
        assertFalse(date.withinLimits(null));
        // A value built without text is also outside the limits.
        assertFalse(date.withinLimits(new SinglePromptValue(9)));
        assertEquals("", date.getRangeExplanationMsg());
        date.minValue = LocalDate.of(2024, 1, 1);
        assertFalse(date.withinLimits(new SinglePromptValue(9, "2023-12-31")));
        assertTrue(date.withinLimits(new SinglePromptValue(9, "2024-01-01")));
        // With only a minimum set, the minimum itself is inside, one day earlier is outside, and
        // the message names only the lower bound.
        assertEquals(" Allowed are values from 2024-01-01 on.", date.getRangeExplanationMsg());

        PromptData text = new PromptData("Code", 11);
        // For type 11 the maximum is a length: the empty text passes, and "ABCD" with 4 characters
        // exceeds 3.
        text.maxValue = 3;
        assertTrue(text.withinLimits(new SinglePromptValue(11, "")));
        assertFalse(text.withinLimits(new SinglePromptValue(11, "ABCD")));
        assertEquals(" The text must have at most 3 characters.", text.getRangeExplanationMsg());
    }
}
