// Stand-in for the ad-session library's task listener (not served): keeps the last published state.
package tasks;

import org.json.JSONObject;

public interface TaskListener {

    JSONObject getState();

    void setState(JSONObject state);
}
