package callback

interface ScheduleCallback
