// Part of the backend stand-in (see Server): the old API (api/mobile/index.php).
package backend;

public class OldApi {
	static void register(Server s) {
	}
}
