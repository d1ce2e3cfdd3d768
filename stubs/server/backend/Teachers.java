// Part of the backend stand-in (see Server): finding teachers, buying lessons, ratings.
package backend;

public class Teachers {
	static void register(Server s) {
	}
}
