package com.obrato.app.ui.appointments

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function as a LiveData observer; two adapters are equal when they wrap the same function.
internal class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    /**
     * Forwards each LiveData value unchanged, including null, to the wrapped function.
     */
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Equality depends only on the wrapped function, so a second adapter around the same lambda
     * counts as the same observer when LiveData looks it up on removal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Hashes the wrapped function, in line with equals, so equal adapters always land in the same
     * bucket.
     */
    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
