// STAND-IN, not the real chat server: the files of the stand-in's conversations, kept in memory by
// their url, and the download call that answers them.
package chatserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileCalls implements Calls {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Keeps a file that a conversation holds at the url. */
    public void store(String url, byte[] data) {
        files.put(url, data);
    }

    @Override
    public void register(Router router) {
        router.get("/visitor/v2/{screen}/conversations/{visitorId}/download", this::download);
    }

    // ?url=..&file_size=..&file_name=..: the file's bytes; 404 for an unknown url, 400 when the
    // size asked for is not the file's size
    private void download(Call call) throws Exception {
        byte[] data = call.query("url") == null ? null : files.get(call.query("url"));
        if (data == null) {
            call.error(404, 404, "no file at " + call.query("url"));
        } else if (call.query("file_size") != null && Long.parseLong(call.query("file_size")) != data.length) {
            call.error(400, 400, "file_size " + call.query("file_size") + " is not " + data.length);
        } else {
            call.send(200, data, "application/octet-stream");
        }
    }
}
