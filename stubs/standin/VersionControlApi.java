// Stand-in for the app's server: the version-control messages, one per app, platform and
// language, at /versioncontrol/<app>/<platform>/<language>.
package standin;

import org.json.JSONObject;

public class VersionControlApi {

    static void register(StandInServer server) {
        server.handle("/versioncontrol/", (call, data) -> {
            String[] parts = call.path.split("/");
            JSONObject messages = data.getJSONObject("versionMessages");
            String language = parts.length > 4 ? parts[4] : "";
            JSONObject message = messages.optJSONObject(language);
            return new StandInServer.Answer(200, message != null ? message : messages.getJSONObject("default"));
        });
    }
}
