/*
 * Sends a JSON payload to matching ad sessions without comparing it with the listener's state or
 * storing it there. doInBackground only returns the text of data. onPostExecute passes that text
 * with timeStamp to the state publisher of each registered session whose id is in sessionIds.
 */
package app.valvabex;

import java.util.HashSet;

import org.json.JSONObject;

import session.AdSessionRegistry;
import tasks.TaskListener;

public class AdEventTaskSuccess extends AdEventTask {

    public AdEventTaskSuccess(TaskListener listener, HashSet<String> sessionIds, JSONObject data, long timeStamp) {
        super(listener, sessionIds, data, timeStamp);
    }

    @Override protected String doInBackground(Object... params) {
        return data.toString();
    }

    @Override
    protected void onPostExecute(String data) {
        AdSessionRegistry adSessionRegistry = AdSessionRegistry.getInstance();

        // With no registry instance nothing is published, but super.onPostExecute still runs.
        if(adSessionRegistry != null){
            for (com.iab.omid.library.pubnativenet.adsession.a_2 adSession : adSessionRegistry.getSessions()) {
                if(sessionIds.contains( adSession.getAdSessionId())){
                    adSession.getAdSessionStatePublisher().a(data, timeStamp);
                }
            }
        }
        super.onPostExecute(data);
    }

}
