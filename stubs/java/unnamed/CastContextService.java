// Stand-in for the Cast SDK (a device, not served): the cast framework's context service, which
// the app reaches only by transactions on its proxy.
package unnamed;

public interface CastContextService {}
