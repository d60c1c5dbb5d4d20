/*
 * Sends a JSON state to matching ad sessions only when it differs from the state the listener
 * already holds. doInBackground compares data with listener.getState(), and either returns null or
 * stores data and returns its text. onPostExecute passes non-empty text with timeStamp to the
 * state publisher of each registered session whose id is in sessionIds.
 */
package app.valvabex;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import session.AdSessionRegistry;
import tasks.TaskListener;
import util.JsonUtils;

public class AdEventTaskChecked extends AdEventTask {

    public AdEventTaskChecked(TaskListener listener, HashSet<String> sessionIds, JSONObject data, long timeStamp) {
        super(listener, sessionIds, data, timeStamp);
    }

    @Override
    protected String doInBackground(Object... params) {
        // nothing to publish when the state is unchanged
        if (JsonUtils.isEqual(data, listener.getState())) {
            return null;
        }else {
            // Because the state is stored before returning, a later task that carries equal data
            // returns null and publishes nothing.
            listener.setState(data);
            return data.toString();
        }
    }

    @Override
    protected void onPostExecute(String data) {
        if(!TextUtils.isEmpty(data)){
            AdSessionRegistry adSessionRegistry = AdSessionRegistry.getInstance();
            if (adSessionRegistry != null) {
                for (com.iab.omid.library.pubnativenet.adsession.a_2 adSession : adSessionRegistry.getSessions()) {
                    if (sessionIds.contains(adSession.getAdSessionId())) {
                        adSession.getAdSessionStatePublisher().b(data, timeStamp);
                    }
                }
            }
        }
        super.onPostExecute(data);
    }
}
