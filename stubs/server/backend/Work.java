// Part of the backend stand-in (see Server): teachers' verification, courses and money.
package backend;

public class Work {
	static void register(Server s) {
	}
}
