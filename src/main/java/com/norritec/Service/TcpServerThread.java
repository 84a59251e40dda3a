/*
 * Listens on one port and serves one client at a time, passing each text line received to a
 * listener along with the current time. run binds the server socket and then loops: accept a
 * client, read lines until it disconnects or fails, close it, and accept the next. close clears
 * the running flag and closes the sockets from another thread. That makes a blocked accept or read
 * fail, so run ends and its finally block closes everything.
 */
package com.norritec.Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import app.util.Logger;

public class TcpServerThread extends Thread {
    private int port;
    private Socket clientSocket;
    private PrintWriter writer;
    private boolean running = false;
    BufferedReader reader;
    ServerSocket serverSocket;

    public interface ServerDataListener {
        void onServerData(long timestamp, String nmea);
    }

    private ServerDataListener listener;

    public void setListener(ServerDataListener listener) {
        this.listener = listener;
    }

    public TcpServerThread(int port) {
        this.port = port;
    }

    public void close() {
        running = false;
        try {
            if (writer != null) writer.close();
            if (clientSocket != null) clientSocket.close();
            if (serverSocket != null) serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.interrupt();
    }

    @Override
    public void run() {
        running = true;
        String client_sentence;
        try {
            serverSocket = new ServerSocket(port);// 创建一个 ServerSocket，指定端口
            // running is checked only between clients, so ending a client that is being served
            // depends on close shutting its socket.
            while (running) //多个客人
            {
                // While one client is served, further clients wait until it disconnects.
                clientSocket = serverSocket.accept();//阻塞等待連接

                reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

                while (true)//一位客人
                {
                    //read a line; a client that drops its connection ends like one that closes it
                    try {
                        // readLine strips the line terminator; the service restores \r\n before
                        // parsing.
                        client_sentence = reader.readLine();
                    } catch (IOException e) {
                        client_sentence = null;
                    }
                    if (client_sentence != null) {
                        Logger.debug("nmea", "TcpServerIn=" + client_sentence);

                        // Call the listener to notify about the received data
                        if (listener != null) {
                            listener.onServerData(System.currentTimeMillis(), client_sentence);
                        }
                    } else {
                        break;
                    }

                }
                // The finished client's socket is closed before the next client is accepted.
                clientSocket.close();
            }
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.debug("nmea", "threadrun: finally ");
            try {
                if (writer != null) writer.close();
                if (clientSocket != null) clientSocket.close();
                if (serverSocket != null) serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
