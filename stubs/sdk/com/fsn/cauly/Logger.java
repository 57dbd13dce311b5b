// Stand-in for the Cauly SDK (not available here): the log level is accepted and ignored.
package com.fsn.cauly;

public class Logger {
    public enum LogLevel {
        Debug
    }

    public static void setLogLevel(LogLevel level) {
    }
}
