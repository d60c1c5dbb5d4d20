// Stand-in for the ad-session library's state publisher (not served): keeps what was published to its session, in order.
package com.iab.omid.library.pubnativenet.publisher;

import java.util.ArrayList;
import java.util.List;

public class AdSessionStatePublisher {

    /** Each entry: the channel ("a" or "b"), the time stamp and the state. */
    public final List<String> published = new ArrayList<>();

    public void a(String data, long timeStamp) {
        published.add("a " + timeStamp + " " + data);
    }

    public void b(String data, long timeStamp) {
        published.add("b " + timeStamp + " " + data);
    }
}
