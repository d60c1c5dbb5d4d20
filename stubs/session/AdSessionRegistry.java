// Stand-in for the ad-session library's session registry (not served): the ad sessions now open.
package session;

import com.iab.omid.library.pubnativenet.adsession.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AdSessionRegistry {

    private static final AdSessionRegistry INSTANCE = new AdSessionRegistry();

    private final List<a_2> sessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return INSTANCE;
    }

    public void addSession(a_2 session) {
        sessions.add(session);
    }

    public Collection<a_2> getSessions() {
        return Collections.unmodifiableCollection(sessions);
    }
}
