/*
 * Holds the shared HttpRequest, which is null when Config.suit() returns false.
 */
package newx.component.net;

import newx.app.Config;

final class InstanceHolder {
	static HttpRequest instance = Config.suit() ? new HttpRequest() : null;
}
