/*
 * Holds one IP address and port with two flags and renders them as multi-line detail text. The
 * start-server line appears only when server is true, and startServer affects only that line.
 */
package settings;

import android.content.Context;

import com.norritec.nmeatools.R;

public class TcpEndpoint {
    public String ip = "192.168.1.1";
    public int port = 8080;
    public boolean server = true;
    public boolean startServer = false;

    public TcpEndpoint() {
    }

    public String describe(Context ctx) {
        StringBuilder builder = new StringBuilder();
        builder.append(ctx.getString(R.string.ip_address) + " : " + ip);
        builder.append("\n");
        builder.append(ctx.getString(R.string.port) + " : " + port);
        if (server) {
            builder.append("\n");
            builder.append(ctx.getString(R.string.start_server) + " : " + (startServer ? ctx.getString(R.string.YES) : ctx.getString(R.string.NO)));
        }
        return builder.toString();
    }
}
