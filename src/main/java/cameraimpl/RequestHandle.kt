/*
 * An empty class, so equality is identity, and RequestListenerEntry compares entries by it.
 */
package cameraimpl

class RequestHandle
