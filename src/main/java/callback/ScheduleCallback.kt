package callback

/** Told when an event has been scheduled. */
interface ScheduleCallback
