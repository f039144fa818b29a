package cameraimpl

/** The handle of one capture request. */
class RequestHandle
