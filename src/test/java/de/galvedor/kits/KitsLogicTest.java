/*
 * Checks the static helpers of KitsLogic one group at a time: the remaining cooldown, star
 * patterns, colour codes, duration text, splitting of Essentials item lines and kit names.
 */
package de.galvedor.kits;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class KitsLogicTest {

    @Test
    void remainingCoversNeverClaimedOnceLeftAndOver() {
        // A last claim of 0 means never claimed, so nothing is left even for a once-only kit.
        assertEquals(0L, KitsLogic.remaining(0L, 5_000L, -1L));
        assertEquals(Long.MAX_VALUE, KitsLogic.remaining(1_000L, 999_999L, -1L));
        // Claimed at 10 000 ms and now 40 000 ms, so 30 s have passed. A 60 s cooldown then leaves
        // 30.
        assertEquals(30L, KitsLogic.remaining(10_000L, 40_000L, 60L));
        // 59.999 s have passed, and the 0.001 s left is rounded up to 1.
        assertEquals(1L, KitsLogic.remaining(10_000L, 69_999L, 60L));
        assertEquals(0L, KitsLogic.remaining(10_000L, 70_000L, 60L));
    }

    @Test
    void matchesAnyTakesStarAsWildcardAndTheRestLiterally() {
        assertTrue(KitsLogic.matchesAny(List.of("vip*"), "vip_gold"));
        assertFalse(KitsLogic.matchesAny(List.of("vip*"), "avip"));
        assertTrue(KitsLogic.matchesAny(List.of("Start"), "start"));
        // The dot is taken literally, not as a regular expression.
        assertFalse(KitsLogic.matchesAny(List.of("st.rt"), "start"));
        // An empty pattern matches nothing here, while * matches any name.
        assertTrue(KitsLogic.matchesAny(List.of("", "*"), "any"));
        assertFalse(KitsLogic.matchesAny(null, "start"));
    }

    @Test
    void colorAndToAmpConvertBothWays() {
        String colored = KitsLogic.color("&aHallo &#FF00aaWelt &z");
        // Hex digits are lowered one by one after §x, and &z, which is no colour code, stays as it
        // is.
        assertEquals("§aHallo §x§f§f§0§0§a§aWelt &z", colored);
        assertEquals("&aHallo &#ff00aaWelt &z", KitsLogic.toAmp(colored));
        // Five hex digits are not enough, so the text is left unchanged.
        assertEquals("&#12345", KitsLogic.color("&#12345"));
    }

    @Test
    void humanLeavesOutZeroParts() {
        // 3725 = 3600 + 120 + 5.
        assertEquals("1h 2m 5s", KitsLogic.human(3725L));
        assertEquals("1h", KitsLogic.human(3600L));
        assertEquals("2m", KitsLogic.human(120L));
        assertEquals("0s", KitsLogic.human(0L));
    }

    @Test
    void splitEssentialsItemWithAndWithoutAmount() {
        // A line with no amount gets "1" inserted as the second element.
        assertArrayEquals(new String[]{"DIAMOND_SWORD", "1", "sharpness:5"},
                KitsLogic.splitEssentialsItem("DIAMOND_SWORD sharpness:5"));
        assertArrayEquals(new String[]{"BREAD", "12", "name:Brot"}, KitsLogic.splitEssentialsItem("  BREAD 12 name:Brot"));
        assertArrayEquals(new String[]{"STONE", "1"}, KitsLogic.splitEssentialsItem("STONE"));
        assertNull(KitsLogic.splitEssentialsItem("   "));
    }

    @Test
    void validNameAllowsLowercaseDigitsUnderscoreAndDashUpTo32() {
        assertTrue(KitsLogic.validName("vip_gold-2"));
        // normalize trims the spaces and lowers the case, giving start.
        assertTrue(KitsLogic.validName(KitsLogic.normalize(" Start ")));
        assertFalse(KitsLogic.validName("Start"));
        assertFalse(KitsLogic.validName("bad.name"));
        assertFalse(KitsLogic.validName(""));
        assertFalse(KitsLogic.validName("a".repeat(33)));
    }
}
