package callback

/** Told the outcome of scheduling an event: null on success, else the error. */
interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
