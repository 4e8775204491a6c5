// Stand-in for the Cast SDK (a device, not served): told when a connection fails; the stand-in
// reports failures through the session listeners only.
package unnamed;

public final class ConnectionFailedCallback {}
