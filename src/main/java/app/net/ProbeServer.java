package app.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import util.StringDecoder;

public class ProbeServer extends Thread {
    public boolean running = true;
    public ServerSocket serverSocket;
    public Socket clientSocket;

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(0));
            Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + serverSocket.getLocalPort());
            while (this.running) {
                try {
                    clientSocket = serverSocket.accept();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    while (reader.readLine() != null) {
                        OutputStream out = clientSocket.getOutputStream();
                        out.write(StringDecoder.decode("", "").getBytes());
                        out.flush();
                        if (!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    }
                    if (!clientSocket.isClosed()) {
                        clientSocket.close();
                    }
                } catch (Exception e) {
                    try {
                        OutputStream out = clientSocket.getOutputStream();
                        out.write(StringDecoder.decode("", "").getBytes());
                        out.flush();
                        if (!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    } catch (Exception exception) {
                    }
                }
            }
        } catch (Exception e) {
            Log.i(StringDecoder.decode("", ""), e.getMessage());
        }
        super.run();
    }
}
