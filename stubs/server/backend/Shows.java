// Part of the backend stand-in (see Server): voice shows and friends.
package backend;

public class Shows {
	static void register(Server s) {
	}
}
