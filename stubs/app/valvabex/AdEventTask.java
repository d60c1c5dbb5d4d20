// Stand-in for the ad-session library's event task base (not served): carries what its subclasses publish.
package app.valvabex;

import android.os.AsyncTask;

import java.util.HashSet;

import org.json.JSONObject;

import tasks.TaskListener;

public abstract class AdEventTask extends AsyncTask<Object, Void, String> {

    protected final TaskListener listener;
    protected final HashSet<String> sessionIds;
    protected final JSONObject data;
    protected final long timeStamp;

    public AdEventTask(TaskListener listener, HashSet<String> sessionIds, JSONObject data, long timeStamp) {
        this.listener = listener;
        this.sessionIds = sessionIds;
        this.data = data;
        this.timeStamp = timeStamp;
    }
}
