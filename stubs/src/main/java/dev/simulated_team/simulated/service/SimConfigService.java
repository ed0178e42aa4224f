// Stand-in for Create Aeronautics' config service: its server config, loaded while a world runs, with the
// honey glue range setting (48).
package dev.simulated_team.simulated.service;

import java.util.function.Supplier;

public final class SimConfigService {
    public static final SimConfigService INSTANCE = new SimConfigService();

    private final Server server = new Server();
    private boolean loaded;

    public boolean serverLoaded() {
        return loaded;
    }

    public void setServerLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Server server() {
        return server;
    }

    public static final class Server {
        public final Assembly assembly = new Assembly();
    }

    public static final class Assembly {
        public final Supplier<Integer> honeyGlueRange = () -> 48;
    }
}
