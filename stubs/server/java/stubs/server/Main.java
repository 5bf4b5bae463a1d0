/*
 * Stand-in for the app's remote servers: starts every local replacement on this machine, each on
 * its own port, and prints where each listens. Usage: stubs/run. Point the app at them with the
 * settings the README lists.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.alerts.AlertsServer;

public final class Main {
    private Main() {
    }

    /** The replacements by port; each server package adds itself here. */
    static Map<Integer, StubServer> servers() {
        Map<Integer, StubServer> servers = new LinkedHashMap<>();
        servers.put(8180, new stubs.server.weather.WeatherServer());
        servers.put(8181, new AlertsServer());
        servers.put(8182, new stubs.server.connector.ConnectorServer());
        return servers;
    }

    public static void main(String[] args) throws Exception {
        for (Map.Entry<Integer, StubServer> e : servers().entrySet()) {
            e.getValue().start(e.getKey());
            System.out.println(e.getValue().getClass().getSimpleName() + " " + e.getValue().url());
        }
        Thread.currentThread().join();
    }
}
