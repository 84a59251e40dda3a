/*
 * Serves text to one TCP client at a time. run opens a ServerSocket on the given port and loops on
 * accept, and each new connection closes and replaces the previous one. send writes a message to
 * the current client on a new thread, so the caller does not wait on the write, and it drops the
 * message when no client has connected. stopServer clears the running flag and closes the writer
 * and sockets, which makes a blocked accept throw so run leaves through its finally block.
 */
package app.net;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import app.util.Logger;

public class NmeaServer extends Thread
{
    ServerSocket serverSocket;
    private Socket clientSocket;
    private boolean running = false;
    private int port;
    private PrintWriter writer;
    public NmeaServer(int port)
    {
        this.port= port;
    }
    public void send(String message)
    {
        final String _message = message;
        if (clientSocket==null)
            return;
        if (clientSocket.isConnected()==false)
            return;
        Thread newth = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new PrintWriter wraps the same output stream on every call; print does not
                    // trigger its autoflush, hence the explicit flush.
                    PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
                    out.print(_message);
                    out.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        newth.start();
    }
    public void stopServer()
    {
        running = false;
        try {
            if (writer!=null)
                writer.close();
            if (clientSocket!=null)
                clientSocket.close();
            if (serverSocket!=null)
                serverSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.interrupt();

    }
    public void run() {

        running = true;
        try {
            serverSocket = new ServerSocket(port);
            while (running) {
                // Blocks until a client connects. A new connection replaces the previous one as
                // the send target, and the previous one is closed.
                Socket accepted = serverSocket.accept();
                if (clientSocket != null)
                    clientSocket.close();
                clientSocket = accepted;
                writer = new PrintWriter(clientSocket.getOutputStream(), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Logger.debug("nmea","threadrun: finally ");
            try {
                if (writer!=null)
                    writer.close();
                if (clientSocket!=null)
                    clientSocket.close();
                if (serverSocket!=null)
                    serverSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
