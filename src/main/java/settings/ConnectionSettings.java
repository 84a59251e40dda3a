/*
 * Holds one source and one destination, loads and saves them in the private preference file
 * "pref", and maps one list position onto either of them for display. Positions below the source's
 * option count address the source, and the rest address the destination shifted down by that
 * count. With 3 source and 2 destination options, position 4 is destination option 1. The
 * constructor loads preferences, so source and destination are set once it returns.
 * loadPreferences replaces both objects, so references to the old ones go stale.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.norritec.nmeatools.R;

public class ConnectionSettings {
    public Source source;
    public Destination destination;

    public ConnectionSettings(Context ctx) {
        loadPreferences(ctx);
    }

    public int getCount() {
        return source.getOptionCount() + destination.getOptionCount();
    }

    public String describe(Context ctx) {
        return (source.describe(ctx) + "\n" + destination.describe(ctx));
    }

    public String getItemDetail(Context ctx, int idx) {
        int n1 = source.getOptionCount();

        if (idx>=n1)
        {
            return destination.getItemDetail(ctx, idx - n1);
        }else {
            return source.getItemDetail(ctx, idx);
        }
    }

    public String getItemName(Context ctx, int idx) {
        int n1 = source.getOptionCount();

        if (idx>=n1)
        {
            return destination.getItemName(ctx, idx - n1);
        }else {
            return source.getItemName(ctx, idx);
        }
    }

    public String getSectionTitle(Context ctx, int pos) {
        int n1 = source.getOptionCount();
        // The destination check comes first, so if the source had no options, position 0 would
        // title the destination section. Any position that does not start a section gets an empty
        // title.
        if (pos == n1) {
            return ctx.getString(R.string.destination);
        } else if (pos == 0) {
            return ctx.getString(R.string.source);
        } else {
            return "";
        }
    }
    public boolean isSelected(Context ctx, int pos) {
        int n1 = source.getOptionCount();
        if (pos<n1) return source.isSelected(ctx,pos);
        else return destination.isSelected(ctx,pos-n1);
    }

    public boolean isSectionHeader(Context ctx,int pos) {
        boolean bSection = false;
        // Positions outside the list are never headers.
        if (pos < 0 || pos >= getCount()) return false;

        if (pos == 0) bSection = true;
        int n1 = source.getOptionCount();
        if (pos == n1) bSection = true;

        return bSection;
    }

    public boolean isDuplicateEndpoint() {
        boolean duplicate=false;
        int sourceType=source.type;
        int destinationType= destination.type;

        // Returns true only when the source type is 1 or 2, the destination type is 1, and the
        // outgoing IP and port equal those of the client endpoint or the server endpoint. Both
        // stored source endpoints are compared whatever the source type. For example, a
        // destination on port 8080 with the same IP as a client on port 8080 gives true, and port
        // 8081 gives false.
        if ((sourceType!=2) && (sourceType!=1))             //source is not a TCP input
        {
            return false;
        }

        if (destinationType!=1) return false;        //no tcp sender

        String out_ip=destination.tcpOut.ip;
        int out_port=destination.tcpOut.port;
        String [] strIp={source.tcpClient.ip,source.tcpServer.ip};
        int [] port={source.tcpClient.port,source.tcpServer.port};

        for (int i=0;i<2;i++)
        {
            // The string comparison is exact, so differently written forms of one address do not
            // count as duplicates.
            if (out_ip.compareTo(strIp[i])==0)
            {
                if (out_port==port[i])
                {
                    duplicate=true;
                }
            }
        }
        return duplicate;
    }

    public void loadPreferences(Context ctx) {
        // New objects start from TcpEndpoint's field defaults. Each stored value then overwrites
        // them, and the getter defaults below apply only when a key is missing.
        source = new Source(ctx);
        destination = new Destination(ctx);

        SharedPreferences settings = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        destination.type = settings.getInt("dst_idx", 0);
        destination.tcpOut.ip = settings.getString("dst_tcpServerOut_IP", "192.168.1.1");
        destination.tcpOut.port = settings.getInt("dst_tcpServerOut_port", 8080);
        destination.tcpOut.startServer = settings.getBoolean("dst_tcpServerOut_bStartServer", false);
        destination.tcpOut.server = settings.getBoolean("dst_tcpServerOut_bServer", true);

        // The client endpoint's server flag defaults to false, so its detail text leaves out the
        // start-server line; the other two endpoints default it to true.
        source.type = settings.getInt("src_idx", 0);
        source.tcpServer.ip = settings.getString("src_tcpInServer_IP", "192.168.1.1");
        source.tcpServer.port = settings.getInt("src_tcpInServer_port", 1234);
        source.tcpServer.startServer = settings.getBoolean("src_tcpServerIn_bStartServer", false);
        source.tcpServer.server = settings.getBoolean("src_tcpServerIn_bServer", true);

        source.tcpClient.ip = settings.getString("src_tcpInClient_IP", "192.168.1.1");
        source.tcpClient.port = settings.getInt("src_tcpInClient_port", 8080);
        source.tcpClient.startServer = settings.getBoolean("src_tcpInClient_bStartServer", false);
        source.tcpClient.server = settings.getBoolean("src_tcpInClient_bServer", false);
    }

    public void savePreferences(Context ctx) {
        // Keys must match loadPreferences exactly, including the different word order of the
        // src_tcpServerIn flag keys and the src_tcpInServer address keys.
        SharedPreferences settings = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        editor = settings.edit();

        editor.putInt("dst_idx", destination.type);
        editor.putString("dst_tcpServerOut_IP", destination.tcpOut.ip);
        editor.putInt("dst_tcpServerOut_port", destination.tcpOut.port);
        editor.putBoolean("dst_tcpServerOut_bStartServer", destination.tcpOut.startServer);
        editor.putBoolean("dst_tcpServerOut_bServer", destination.tcpOut.server);

        editor.putInt("src_idx", source.type);
        editor.putString("src_tcpInServer_IP", source.tcpServer.ip);
        editor.putInt("src_tcpInServer_port", source.tcpServer.port);
        editor.putBoolean("src_tcpServerIn_bStartServer", source.tcpServer.startServer);
        editor.putBoolean("src_tcpServerIn_bServer", source.tcpServer.server);

        editor.putString("src_tcpInClient_IP", source.tcpClient.ip);
        editor.putInt("src_tcpInClient_port", source.tcpClient.port);
        editor.putBoolean("src_tcpInClient_bStartServer", source.tcpClient.startServer);
        editor.putBoolean("src_tcpInClient_bServer", source.tcpClient.server);

        // commit writes synchronously on the calling thread, and its success result is not
        // checked.
        editor.commit();
    }
}
