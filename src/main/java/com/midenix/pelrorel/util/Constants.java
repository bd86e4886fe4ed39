package com.midenix.pelrorel.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared across screens while the app runs.
 */
public class Constants {
    /** 0: Alipay is offered, so the pay gates of the chat apply. */
    public static int IS_SHOW_ALIPAY = 0;
    /** Host of the link the app was opened with ("goingDate"), if any. */
    public static String browsable_host;
    /** Paths picked in the picture chooser, in order. */
    public static List<String> mSelectedImage = new ArrayList<>();
    /** Whether the incoming-call screen is showing. */
    public static boolean phoneShow;
    /** Ids of the users already greeted, while a detail screen is open. */
    public static List<String> sayHiUsers;
}
