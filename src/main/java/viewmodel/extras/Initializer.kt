package viewmodel.extras

import androidx.lifecycle.ViewModel

/**
 * Pairs a ViewModel class with the function that builds it from creation extras.
 */
class Initializer<T: ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
