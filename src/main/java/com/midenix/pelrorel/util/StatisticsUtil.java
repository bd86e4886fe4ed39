package com.midenix.pelrorel.util;

/**
 * Names used in statistics.
 */
public class StatisticsUtil {

    /** Where a message handed to IMConnect.handleMsg came from. */
    public enum PushSource {
        /** Made on this device (e.g. a message the user just sent). */
        Local,
        /** Pushed by the IM server. */
        Socket
    }
}
