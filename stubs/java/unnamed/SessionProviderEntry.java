// Stand-in for the Cast SDK (a device, not served): a session provider besides the cast one.
package unnamed;

public final class SessionProviderEntry {}
