package com.belvalin.hs.healthcloud.common.error;

/**
 * How much of each request HttpClient logs while HttpClient.logEnabled is set. The level is
 * process-wide.
 */
public class LogConfig {

    public enum LogLevel {
        NONE, BASIC, BODY
    }

    private static LogLevel level = LogLevel.BASIC;

    public void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static LogLevel getLogLevel() {
        return level;
    }
}
