/*
 * Checks FirmwareVersion's two parsers and its ordering: from() reads four hex digits,
 * fromString() reads exactly three dotted integers, and isGreaterThan compares major, then minor,
 * then patch.
 */
package jp.melvalia.rubthelamp.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FirmwareVersionTest {
    @Test
    fun parsesHexAndDottedForms() {
        // "1A3F" splits as "1A" = 26, "3" = 3 and "F" = 15 and keeps the text; three digits or a
        // non-hex G give null.
        assertEquals(FirmwareVersion(26, 3, 15, "1A3F"), FirmwareVersion.from("1A3F"))
        assertNull(FirmwareVersion.from("1A3"))
        assertNull(FirmwareVersion.from("1G3F"))
        assertEquals(FirmwareVersion(1, 2, 3, "1.2.3"), FirmwareVersion.fromString("1.2.3"))
        assertNull(FirmwareVersion.fromString("1.2"))
        assertNull(FirmwareVersion.fromString("1.x.3"))
    }

    @Test
    fun comparesPartsInOrderAndNeverAgainstInvalid() {
        assertTrue(FirmwareVersion(1, 2, 4).isGreaterThan(FirmwareVersion(1, 2, 3)))
        assertTrue(FirmwareVersion(2, 0, 0).isGreaterThan(FirmwareVersion(1, 9, 9)))
        assertFalse(FirmwareVersion(1, 2, 3).isGreaterThan(FirmwareVersion(1, 2, 3)))
        // NONE is not valid, so even 1.0.0 does not count as greater than it.
        assertFalse(FirmwareVersion(1, 0, 0).isGreaterThan(FirmwareVersion.NONE))
        assertFalse(FirmwareVersion.NONE.isValid())
    }
}
