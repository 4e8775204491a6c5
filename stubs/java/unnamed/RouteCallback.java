// Stand-in for the media router (a device, not served): hears about routes that match a selector.
// The stand-in router discovers none, so there are no events.
package unnamed;

public class RouteCallback {}
