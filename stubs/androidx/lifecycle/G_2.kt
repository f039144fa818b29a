// Stand-in for AndroidX Lifecycle's observer (served here under a shrunk name, by no registry reached here).
package androidx.lifecycle

/** Observes a [D_2]: told each new value. */
interface G_2 {
    fun onChanged(value: Any?)
}
