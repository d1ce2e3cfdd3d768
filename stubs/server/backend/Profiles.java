// Part of the backend stand-in (see Server): profiles, avatars and passwords.
package backend;

public class Profiles {
	static void register(Server s) {
	}
}
