package viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The [modelClass] view model of [fragment], made by [create] the first time it is asked for. */
fun <T : ViewModel> provideViewModel(fragment: Fragment, modelClass: Class<T>, create: () -> T): T =
    ViewModelProvider(fragment, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(requested: Class<V>): V = requested.cast(create())!!
    })[modelClass]
