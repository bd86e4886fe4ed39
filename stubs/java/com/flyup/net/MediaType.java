/* Stand-in for the flyup framework's MediaType: the kind of file a message or upload carries. */
package com.flyup.net;

public enum MediaType {
    NONE, IMAGE, AUDIO
}
