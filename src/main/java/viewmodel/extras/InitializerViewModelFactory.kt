/*
 * Creates a ViewModel by running the initializer whose class equals the requested class exactly,
 * passing the CreationExtras through.
 */
package viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

class InitializerViewModelFactory(
    vararg initializers: Initializer<*>
) : ViewModelProvider.Factory {

    private val initializers: Array<out Initializer<*>> = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel : T? = null

        // The loop does not stop at a match, so with duplicates each one runs and the last result
        // is returned. With no match, or a null result, IllegalArgumentException is thrown.
        initializers.forEach {
            if (it.clazz == modelClass) {
                viewModel = (it.initializer)(extras) as? T
            }
        }

        return viewModel
            ?: throw IllegalArgumentException(
                "No initializer set for given class ${modelClass.name}")
    }
}
