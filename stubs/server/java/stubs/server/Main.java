/*
 * Stand-in for the app's remote servers: starts every local replacement on this machine and
 * prints where each listens. Usage: stubs/run [first-port] (default 8180; each server takes the
 * next port). Point the app at them with the settings the README lists.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Main {
    private Main() {
    }

    /** The replacements, by name; each server package adds itself here. */
    static Map<String, StubServer> servers() {
        Map<String, StubServer> servers = new LinkedHashMap<>();
        return servers;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
        for (Map.Entry<String, StubServer> e : servers().entrySet()) {
            e.getValue().start(port++);
            System.out.println(e.getKey() + " " + e.getValue().url());
        }
        Thread.currentThread().join();
    }
}
