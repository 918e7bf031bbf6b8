package com.facebook.messenger;

import java.util.List;

/**
 * Stand-in for the Messenger platform SDK's MessengerThreadParams: what Messenger passed when it
 * opened this app to reply in a thread.
 */
public class MessengerThreadParams {
    public final String metadata;
    public final List<String> participants;

    MessengerThreadParams(String metadata, List<String> participants) {
        this.metadata = metadata;
        this.participants = participants;
    }
}
