/*
 * Checks how the generated GraphQL filter inputs marshal: a field set to a value is written under
 * its name, a field set to null is written as an explicit null, and a field never set is left out.
 * variables records what a marshaller writes into an ordered map, nesting objects, and fails on
 * any other kind of write. For the four item filter builders, reflection calls every setter,
 * passing the int filter where the parameter takes one and the string filter otherwise, and the
 * built input must write exactly those values.
 */
package type

import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputFieldWriter
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.ScalarType
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterInputTest {
    /** The GraphQL variables object a marshaller writes, as nested maps. */
    private fun variables(marshaller: InputFieldMarshaller): Map<String, Any?> = LinkedHashMap<String, Any?>().also { map ->
        marshaller.marshal(object : InputFieldWriter {
            override fun writeString(name: String, value: String?) { map[name] = value }
            override fun writeInt(name: String, value: Int?) { map[name] = value }
            // Nested inputs recurse, so an object field becomes a map of its own fields, while a
            // null object stays null.
            override fun writeObject(name: String, value: InputFieldMarshaller?) { map[name] = value?.let { variables(it) } }
            // Any other kind of write fails the test, with the field name as the message.
            override fun writeLong(name: String, value: Long?) = fail(name)
            override fun writeDouble(name: String, value: Double?) = fail(name)
            override fun writeBoolean(name: String, value: Boolean?) = fail(name)
            override fun writeCustom(name: String, scalarType: ScalarType?, value: Any?) = fail(name)
            override fun writeList(name: String, listWriter: InputFieldWriter.ListWriter?) = fail(name)
        })
    }

    @Test
    fun filterInputsWriteEachDefinedFieldUnderItsNameAndLeaveAbsentOnesOut() {
        val string = TableStringFilterInput.builder().eq("bvb").build()
        val int = TableIntFilterInput.builder().eq(1670500000).build()
        assertEquals(mapOf("eq" to "bvb"), variables(string.marshaller()))
        assertEquals(mapOf("eq" to null), variables(TableStringFilterInput.builder().eq(null).build().marshaller()))
        assertEquals(emptyMap<String, Any?>(), variables(TableIntFilterInput.builder().build().marshaller()))

        for (builder in listOf<Any>(TableFacebookItemFilterInput.builder(), TableInstagramItemFilterInput.builder(),
                TableTwitterItemFilterInput.builder(), TableYoutubeItemFilterInput.builder())) {
            fun built() = variables((builder.javaClass.getMethod("build").invoke(builder) as InputType).marshaller())
            assertEquals(emptyMap<String, Any?>(), built())
            // Every field set: the integer ones to the int filter, the others to the string filter.
            val expected = LinkedHashMap<String, Any?>()
            // Every declared method other than build is called as a one-argument setter, and
            // expected records what each value writes, under the setter's name.
            for (setter in builder.javaClass.declaredMethods.filter { it.name != "build" }) {
                val value: InputType = if (setter.parameterTypes[0] == TableIntFilterInput::class.java) int else string
                setter.invoke(builder, value)
                expected[setter.name] = variables(value.marshaller())
            }
            assertEquals(builder.javaClass.name, expected, built())
            // A field set to null is sent as an explicit null.
            builder.javaClass.getMethod("app_id", TableStringFilterInput::class.java).invoke(builder, null)
            assertEquals(expected + ("app_id" to null), built())
        }
    }
}
