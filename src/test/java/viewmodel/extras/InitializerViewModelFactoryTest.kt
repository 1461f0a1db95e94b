/*
 * Checks a factory built from per-class initializers: it must use the last initializer added for a
 * class, pass that initializer the creation extras, and reject classes that have none. Also checks
 * that mutable extras copy another's entries when constructed.
 */
package viewmodel.extras

import androidx.lifecycle.ViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import androidx.lifecycle.viewmodel.CreationExtras as LibraryCreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras as LibraryMutableCreationExtras

class InitializerViewModelFactoryTest {
    class NamedViewModel(val name: String?) : ViewModel()
    class OtherViewModel : ViewModel()

    private val nameKey = object : LibraryCreationExtras.Key<String> {}

    @Test
    fun factoryBuildsWithTheLastInitializerForTheClass() {
        val factory = InitializerBuilder().apply {
            addInitializer(NamedViewModel::class) { NamedViewModel("first") }
            // Added second for the same class, this initializer replaces the first.
            addInitializer(NamedViewModel::class) { NamedViewModel(it[nameKey]) }
        }.build()
        // These extras are the library's own classes, unlike in the second test, which uses this
        // package's.
        val extras = LibraryMutableCreationExtras().apply { set(nameKey, "from extras") }
        assertEquals("from extras", factory.create(NamedViewModel::class.java, extras).name)
        val error = assertThrows(IllegalArgumentException::class.java) {
            factory.create(OtherViewModel::class.java, LibraryCreationExtras.Empty)
        }
        assertEquals("No initializer set for given class ${OtherViewModel::class.java.name}", error.message)
    }

    @Test
    fun mutableExtrasCopyTheirInitialEntriesOnce() {
        val key = object : CreationExtras.Key<Int> {}
        val initial = MutableCreationExtras().apply { set(key, 1) }
        val copy = MutableCreationExtras(initial)
        initial[key] = 2
        assertEquals(1, copy[key])
        // A key missing from the shared empty extras reads as null, not as an error.
        assertNull(CreationExtras.Empty[key])
    }
}
