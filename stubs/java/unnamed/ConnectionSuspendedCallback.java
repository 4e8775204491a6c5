// Stand-in for the Cast SDK (a device, not served): told when a connection is suspended; the
// stand-in never suspends one.
package unnamed;

public final class ConnectionSuspendedCallback {}
