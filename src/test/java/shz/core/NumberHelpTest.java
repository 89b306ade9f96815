/*
 * Checks NumberHelp's lenient parsing, decimal formatting, decimal-point shifting, and spelling of
 * amounts in capital Chinese RMB form.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberHelpTest {

    @Test
    void parsesFormatsAndSpellsRmb() {
        assertEquals(12, NumberHelp.getInteger("12"));
        assertNull(NumberHelp.getInteger("x"));
        assertEquals(7L, NumberHelp.getLong('7'));
        assertEquals(new BigDecimal("1.5"), NumberHelp.getBigDecimal("1.5"));
        assertEquals("10.5", NumberHelp.stripTail0("10.500"));
        assertEquals("2.68", NumberHelp.setScale(2.675, 2));
        // An exponent of -2 moves the point two places left: 1234.256 becomes 12.34256.
        assertEquals("12.34256", NumberHelp.scientific("1234.256", -2));
        assertEquals("人民币壹佰元整", NumberHelp.toCapitalRmb(100));
    }

    @Test
    void scientificNotationStringIsConverted() {
        assertEquals("12.34256", NumberHelp.scientific("1234.256E-2"));
        assertEquals("123450", NumberHelp.scientific("1234.5e2"));
        // A string with more than one E is not a valid number and comes back unchanged.
        assertEquals("1E2E3", NumberHelp.scientific("1E2E3"));
    }

    @Test
    void scientificKeepsTheSignOfTheMantissa() {
        // The mantissa's sign is kept: -12E-4 gives -0.0012 and -0.5E1 gives -5.
        assertEquals("-0.0012", NumberHelp.scientific("-12E-4"));
        assertEquals("-0.15", NumberHelp.scientific("-1.5E-1"));
        assertEquals("-5", NumberHelp.scientific("-0.5E1"));
    }

    @Test
    void capitalRmbUnderOneYuanKeepsItsZero() {
        // Amounts under one yuan still spell 零元, and a negative amount adds 负 before the digits.
        assertEquals("人民币零元整", NumberHelp.toCapitalRmb(0));
        assertEquals("人民币零元伍角", NumberHelp.toCapitalRmb(0.5));
    }

    @Test
    void capitalRmbOfANegativeAmount() {
        assertEquals("人民币负壹佰元整", NumberHelp.toCapitalRmb(-100));
        assertEquals("人民币负零元伍角", NumberHelp.toCapitalRmb(-0.5));
    }
}
