package com.reyun.solar.engine;

/** Stand-in for the SolarEngine SDK's configuration (see SolarEngineManager). */
public class SolarEngineConfig {
    public boolean logEnabled;
    public boolean debugModel;

    public static class Builder {
        private final SolarEngineConfig config = new SolarEngineConfig();

        public Builder logEnabled() {
            config.logEnabled = true;
            return this;
        }

        public Builder isDebugModel(boolean debugModel) {
            config.debugModel = debugModel;
            return this;
        }

        public SolarEngineConfig build() {
            return config;
        }
    }
}
