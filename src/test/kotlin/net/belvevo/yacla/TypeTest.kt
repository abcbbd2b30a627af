/*
 * Checks Type's accessors: getValue returns a present value but throws IllegalStateException when
 * the Type is marked missing or holds null, while getOrNull on a missing Type returns null.
 */
package net.belvevo.yacla

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TypeTest {
    @Test
    fun `getValue throws on a missing and on a null value`() {
        assertEquals(1, Type.of(1).getValue())
        assertThrows<IllegalStateException> { Type.of(1, isMissing = true).getValue() }
        assertThrows<IllegalStateException> { Type.of<Int>(null).getValue() }
        assertNull(Type.missing<Int>().getOrNull())
    }
}
