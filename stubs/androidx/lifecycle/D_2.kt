// Stand-in for AndroidX Lifecycle's live data (served here under a shrunk name, by no registry reached here).
package androidx.lifecycle

class D_2(val value: Any?) {
    private val observers = ArrayList<G_2>()

    /** Observes forever: adds [observer] and hands it the current value at once. */
    fun i(observer: G_2) {
        observers.add(observer)
        observer.onChanged(value)
    }
}
