/*
 * Holds the output choice, where type 0 is none and 1 is a TCP server, together with the outgoing
 * endpoint that type 1 uses. Option indices double as type values, so isSelected, getItemName and
 * getItemDetail treat the list index and the type as the same number.
 */
package settings;

import android.content.Context;

import com.norritec.nmeatools.R;

public class Destination {
    public int type = 0;
    public TcpEndpoint tcpOut = new TcpEndpoint();
    /**
     * Must agree with the cases in getItemName and getItemDetail; ConnectionSettings uses it to
     * offset destination positions.
     */
    final int optionCount=2;

    public Destination(Context ctx) {

    }

    public String describe(Context ctx) {
        StringBuilder builder = new StringBuilder();
        builder.append(ctx.getString(R.string.destination) + " : ");
        // A type other than 0 or 1 leaves only the label.
        switch (type) {
            case 0:
                builder.append(ctx.getString(R.string.none));
                break;
            case 1:
                builder.append(ctx.getString(R.string.tcp_server) + ", ");
                builder.append(tcpOut.ip + ":");
                builder.append(tcpOut.port + ", ");
                builder.append(tcpOut.startServer ? ctx.getString(R.string.start_server) : "---");
                break;
        }

        return builder.toString();
    }

    public int getOptionCount() {
        return optionCount;
    }

    public String getItemDetail(Context ctx, int idx) {
        if (idx < 0 || idx >= optionCount) {
            return "";
        }

        switch (idx) {
            case 0:
                return "";
            case 1:
                return tcpOut.describe(ctx);
        }
        return "";
    }

    public String getItemName(Context ctx, int idx) {
        if (idx < 0 || idx >= optionCount) {
            return "";
        }

        switch (idx) {
            case 0:
                return ctx.getString(R.string.none);
            case 1:
                return ctx.getString(R.string.tcp_server_tx_nmea);
        }

        return "";
    }

    public boolean isSelected(Context ctx, int idx) {
        return (type == idx);
    }

    public boolean isStartServerChecked() {
        // The stored flag counts only while the TCP server is the chosen type.
        if (type != 1) {
            return false;
        }
        return tcpOut.startServer;
    }

    public boolean isTcpServer() {
        return (type == 1);
    }

    public void setType(int type) {
        // Out-of-range values are ignored and the previous type stays; assigning the public field
        // directly skips this check.
        if (type < 0 || type >= optionCount) {
            return;
        }
        this.type = type;
    }
}
