// Part of the backend stand-in (see Server): orders and their states.
package backend;

public class Orders {
	static void register(Server s) {
	}
}
