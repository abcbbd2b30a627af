/*
 * Exercises ConfigMapper.map, which builds a data class instance from a raw key-value map. The
 * tests cover how keys are matched, how values are coerced into field types, the validation
 * annotations, and missing versus null fields. Each failure is expected as a YaclaConfigException
 * whose message names the field, checked by substring through fails.
 */
package net.belvevo.yacla.mapping

import net.belvevo.yacla.annotation.BlankToNull
import net.belvevo.yacla.annotation.Key
import net.belvevo.yacla.annotation.Loader
import net.belvevo.yacla.annotation.NotBlank
import net.belvevo.yacla.annotation.Range
import net.belvevo.yacla.annotation.SetOf
import net.belvevo.yacla.annotation.Warn
import net.belvevo.yacla.exception.YaclaConfigException
import net.belvevo.yacla.loader.FieldLoader
import net.belvevo.yacla.logger.YaclaLogger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConfigMapperTest {
    data class Keys(
        @Key("Server-Name") val name: String,
        val port: Int,
        val maxSize: Int,
        val retryCount: Int,
    )

    enum class Color { RED }

    /**
     * Every field has a default, so each fails() call can pass a single key and leave the rest
     * unset.
     */
    data class Coerced(
        val count: Int = 0,
        val flag: Boolean = false,
        val color: Color = Color.RED,
        val tags: List<String> = emptyList(),
        val ids: Map<Int, String> = emptyMap(),
        val ratio: Double = 0.0,
    )

    data class Child(val port: Int)

    data class Parent(val child: Child)

    class Twice : FieldLoader {
        /**
         * This receives the raw value before coercion: "4" becomes 8, and the result is then
         * coerced to the Int field.
         */
        override fun load(value: Any): Any? = value.toString().toInt() * 2
    }

    data class Annotated(
        @NotBlank val title: String = "t",
        @BlankToNull val note: String = "default",
        @SetOf val roles: Set<String> = setOf("user"),
        @SetOf val aliases: List<String> = emptyList(),
        @Range(min = 1.0, max = 10.0) val level: Int = 5,
        @Warn("nickname missing") val nickname: String? = null,
        @Loader(Twice::class) val doubled: Int = 0,
    )

    data class Required(val name: String, val nickname: String? = "x")

    private val mapper = ConfigMapper()

    private fun fails(message: String, raw: Map<String, Any?>, clazz: Class<*> = Coerced::class.java) {
        val error = assertThrows<YaclaConfigException> { mapper.map(clazz, raw) }
        assertTrue(error.message!!.contains(message), error.message)
    }

    @Test
    fun `finds keys by Key, by name in any case, in snake_case and in kebab-case`() {
        val raw = mapOf("server-name" to "a", "PORT" to 1, "max_size" to 2, "retry-count" to 3)
        assertEquals(Keys("a", 1, 2, 3), mapper.map(Keys::class.java, raw))
    }

    @Test
    fun `coerces values and refuses what does not fit`() {
        // The expected coercions are: "42.0" to 42, "TRUE" to true ignoring case, "red" to RED,
        // the scalar "one" to a one-element list, the map key "1" to 1, and the Int 3 to 3.0.
        val raw = mapOf(
            "count" to "42.0", "flag" to "TRUE", "color" to "red", "tags" to "one",
            "ids" to mapOf("1" to "a"), "ratio" to 3,
        )
        assertEquals(Coerced(42, true, Color.RED, listOf("one"), mapOf(1 to "a"), 3.0), mapper.map(Coerced::class.java, raw))

        // The expected rejections are: 42.5 has a fraction, "yes" is not a boolean, and "blue"
        // matches no constant. The keys "1" and 1 both become 1, which makes a duplicate. NaN is
        // refused, and a nested error is reported by its dotted path.
        fails("'count'", mapOf("count" to "42.5"))
        fails("'flag'", mapOf("flag" to "yes"))
        fails("'color'", mapOf("color" to "blue"))
        fails("'ids'", mapOf("ids" to mapOf("1" to "a", 1 to "b")))
        fails("'ratio'", mapOf("ratio" to Double.NaN))
        fails("'child.port'", mapOf("child" to mapOf("port" to "x")), Parent::class.java)
    }

    @Test
    fun `applies the validation annotations`() {
        val warnings = mutableListOf<String>()
        val logger = object : YaclaLogger {
            override fun info(message: String) {}
            override fun warn(message: String) { warnings += message }
        }
        // The blank note becomes null and the empty roles counts as null, so both fall back to
        // their defaults. The absent nickname stays null and triggers its warning. A level of 10
        // passes because max is inclusive.
        val raw = mapOf("note" to " ", "roles" to emptyList<String>(), "level" to 10, "doubled" to "4")
        val mapped = ConfigMapper(logger).map(Annotated::class.java, raw)

        assertEquals(Annotated(level = 10, doubled = 8), mapped)
        assertEquals(listOf("nickname missing"), warnings)
        // The lower bound is inclusive too.
        assertEquals(1, mapper.map(Annotated::class.java, mapOf("level" to 1)).level)
        // A list field stays a list: duplicates are dropped and first occurrences keep their
        // order.
        assertEquals(listOf("a", "b"), mapper.map(Annotated::class.java, mapOf("aliases" to listOf("a", "a", "b"))).aliases)
        fails("must not be blank", mapOf("title" to " "), Annotated::class.java)
        fails("out of range", mapOf("level" to 0), Annotated::class.java)
        fails("out of range", mapOf("level" to 11), Annotated::class.java)
    }

    @Test
    fun `rejects a missing or null required field and keeps null for a nullable one`() {
        // An absent key and an explicit null give different messages. An explicit null on a
        // nullable field overrides its default "x".
        fails("Required field 'name'", emptyMap(), Required::class.java)
        fails("Field 'name' cannot be null", mapOf("name" to null), Required::class.java)
        assertNull(mapper.map(Required::class.java, mapOf("name" to "a", "nickname" to null)).nickname)
    }
}
