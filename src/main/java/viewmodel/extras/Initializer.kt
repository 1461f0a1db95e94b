/*
 * Pairs a ViewModel class with the function that builds it from CreationExtras.
 */
package viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class Initializer<T: ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
