/*
 * Connects once to a TCP server and passes each text line it reads to a listener on this thread,
 * stamped with the current time. run opens the socket and loops until the server closes the
 * stream, an I/O error occurs, or close clears the running flag; there is no reconnect. close can
 * be called from another thread and closes the socket, which unblocks a pending read.
 */
package com.norritec.Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import app.util.Logger;

public class TcpClientThread extends Thread {
	private String host;
	private int port;
	private Socket socket;
	private PrintWriter writer;
	private boolean running = false;
	private ClientDataListener listener;
	BufferedReader reader;
	public interface ClientDataListener {
		void onData(long timestamp, String nmea);
	}
	public void setListener(ClientDataListener listener) {
		this.listener = listener;
	}

	public TcpClientThread(String host, int port) {
		this.host=host;
		this.port=port;
	}

	public void close() {
		running = false;
		try {
			if (writer != null) {
				writer.close();
			}
			if (socket != null) socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.interrupt();
	}

	@Override
	public void run() {
		running = true;
		try {
			socket = new Socket(host, port); //连接到服务器端端口
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			// Read data from the server
			String client_sentence;
			while(running) {
				// readLine strips the line terminator; the service restores \r\n before parsing.
				client_sentence = reader.readLine();
				if (client_sentence!= null) {
					Logger.debug("nmea", "Received data from tcp client=" + client_sentence);

					// Call the listener to notify about the received data
					if (listener != null) {
						listener.onData(System.currentTimeMillis(), client_sentence);
					}
				}
				else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}			// Close the client socket
				if ((socket != null) && !socket.isClosed()) socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
