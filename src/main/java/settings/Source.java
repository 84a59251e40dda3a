/*
 * Holds the input choice, where type 0 is the phone's own positioning, 1 a TCP client and 2 a TCP
 * server. Separate client and server endpoints are kept, so switching type keeps both
 * configurations. As in Destination, an option's list index equals its type value, which is how
 * isSelected and the name and detail lookups line up.
 */
package settings;

import android.content.Context;

import com.norritec.nmeatools.R;

public class Source {
    public int type = 0;
    public TcpEndpoint tcpServer = new TcpEndpoint();
    public TcpEndpoint tcpClient = new TcpEndpoint();
    /**
     * Must agree with the switch cases below; ConnectionSettings subtracts it to reach destination
     * positions.
     */
    final int optionCount=3;

    public Source(Context ctx) {

    }

    public String describe(Context ctx) {
        StringBuilder builder = new StringBuilder();
        builder.append(ctx.getString(R.string.source) + " : ");
        // The client text ends with a trailing separator and has no start-server part; an unknown
        // type leaves only the label.
        switch (type) {
            case 0:
                builder.append(ctx.getString(R.string.mobile_geopositioning));
                break;
            case 1:
                builder.append(ctx.getString(R.string.tcp_client) + ", ");
                builder.append(tcpClient.ip + ":");
                builder.append(tcpClient.port + ", ");
                break;
            case 2:
                builder.append(ctx.getString(R.string.tcp_server) + ", ");
                builder.append(tcpServer.ip + ":");
                builder.append(tcpServer.port + ", ");
                builder.append(tcpServer.startServer ? ctx.getString(R.string.start_server) : "---");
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
            case 0: return "";
            case 1: return tcpClient.describe(ctx);
            case 2: return tcpServer.describe(ctx);
        }
        return "";
    }

    public String getItemName(Context ctx, int idx) {
        if (idx < 0 || idx >= optionCount) {
            return "";
        }

        switch (idx) {
            case 0: return ctx.getString(R.string.mobile_geopositioning);
            case 1: return ctx.getString(R.string.tcp_client_rx_nmea);
            case 2: return ctx.getString(R.string.tcp_server_rx_nmea);
        }

        return "";
    }

    public boolean isSelected(Context ctx, int idx) {
        return (type == idx);
    }

    public boolean isStartServerChecked() {
        // Only the server type has a start flag that counts, so other types report false even when
        // the stored flag is true.
        if (type != 2) {
            return false;
        }
        return tcpServer.startServer;
    }

    public boolean isMobileSource() {
        return (type==0);
    }

    public boolean isTcpClient() {
        return (type==1);
    }

    public boolean isTcpServer() {
        return (type==2);
    }

    public void setType(int type) {
        // Out-of-range values are ignored and the previous type stays.
        if (type < 0 || type >= optionCount) {
            return;
        }
        this.type = type;
    }

    /**
     * These setters change only the stored endpoints and not type, so an endpoint is used only
     * once its matching type is chosen.
     */
    public void setClientIp(String ip) {
        tcpClient.ip = ip;
    }

    public void setClientPort(int p) {
        tcpClient.port = p;
    }

    public void setServerIp(String ip) {
        tcpServer.ip = ip;
    }

    public void setServerPort(int p) {
        tcpServer.port = p;
    }

    public void setServerStartServer(boolean b)
    {
        tcpServer.startServer=b;
    }
}
