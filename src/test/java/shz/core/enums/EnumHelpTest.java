/*
 * Tests IEnum lookups by name, code and value, and EnumHelp's resolution of enum classes from
 * simple or full names and of constants from an enum or from an interface type.
 */
package shz.core.enums;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import shz.core.net.api.doc.ApiDocType;

class EnumHelpTest {

    /**
     * Implemented by two enums, so getEnumConstants(Colour.class) is expected to gather the
     * constants of both: 2 + 1 = 3.
     */
    interface Colour {
    }

    enum Warm implements Colour {RED, ORANGE}

    enum Cold implements Colour {BLUE}

    @Test
    void looksUpByNameCodeValueAndType() {
        assertSame(ApiDocType.bool, IEnum.getByCode(ApiDocType.class, "bool"));
        assertSame(Cmp.EQ, IEnum.getByName(Cmp.class, "EQ"));
        assertSame(Cmp.NE, IEnum.getByCode(Cmp.class, 1));
        assertSame(Cmp.EQ, IEnum.getByValue(Cmp.class, "等于"));
        // The result lists EQ before NE although NE was asked for first.
        assertEquals(List.of(Cmp.EQ, Cmp.NE), IEnum.getByNames(Cmp.class, "NE", "EQ"));
        // An Integer code 1 finds NE but a Long 1L finds nothing, so codes must match in boxed
        // type too.
        assertNull(IEnum.getByCode(Cmp.class, 1L));

        assertSame(Cmp.class, EnumHelp.enumClass("Cmp"));
        assertSame(Cmp.class, EnumHelp.enumClass("shz.core.enums.Cmp"));
        assertNull(EnumHelp.enumClass("a.b.Nope"));
        assertArrayEquals(Cmp.values(), EnumHelp.getEnumConstants("Cmp"));
        Object[] colours = EnumHelp.getEnumConstants(Colour.class);
        assertEquals(3, colours.length);
        // A class that is neither an enum nor an interface implemented by enums yields null.
        assertNull(EnumHelp.getEnumConstants(String.class));
        Colour[] typed = EnumHelp.getEnumConstants(Colour.class);
        assertEquals(3, typed.length);
    }

    @Test
    void byteUnitCarriesAFractionThatRoundsUp() {
        // 1536 bytes is exactly 1.5 KB; 2047 / 1024 ≈ 1.999, which rounds up to 2.0 at one decimal
        // place.
        assertEquals("1.5KB", ByteUnit.KB.toString(1536, 1));
        assertEquals("2.0KB", ByteUnit.KB.toString(2047, 1));
    }
}
