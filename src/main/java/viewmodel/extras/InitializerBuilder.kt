/*
 * Collects ViewModel initializers keyed by Java class and turns them into an
 * InitializerViewModelFactory; initializers added twice for one class are all kept.
 */
package viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers: MutableList<Initializer<*>> = mutableListOf()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        this.initializers.add(
            Initializer(
                clazz.java,
                initializer
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied into an array, so initializers added after build do not reach that
        // factory.
        return InitializerViewModelFactory(*(this.initializers.toTypedArray()))
    }
}
