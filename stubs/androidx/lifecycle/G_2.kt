// Stand-in for AndroidX Lifecycle's observer (served here under a shrunk name, by no registry reached here).
package androidx.lifecycle

interface G_2 {
    fun onChanged(value: Any?)
}
