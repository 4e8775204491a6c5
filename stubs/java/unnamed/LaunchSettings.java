// Stand-in for the Cast SDK (a device, not served): how the receiver application is launched.
package unnamed;

public final class LaunchSettings {}
