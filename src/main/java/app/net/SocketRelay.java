package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import util.StringDecoder;

public class SocketRelay extends Thread {
    public Socket inSocket;
    public Socket outSocket;
    public boolean upstream;
    public String upSize = StringDecoder.decode("", "");
    public String downSize = StringDecoder.decode("", "");

    public SocketRelay(Socket in, Socket out, boolean upstream, String upSize, String downSize, boolean usingDownloadTunnel) {
        inSocket = in;
        outSocket = out;
        this.upstream = upstream;
        this.upSize = upSize;
        this.downSize = downSize;
    }

    public static void relay(Socket in, Socket out, String upSize, String downSize, boolean usingDownloadTunnel) {
        new SocketRelay(in, out, true, upSize, downSize, usingDownloadTunnel).start();
        new SocketRelay(out, in, false, upSize, downSize, usingDownloadTunnel).start();
    }

    @Override
    public final void run() {
        byte[] buff = new byte[Integer.parseInt(upstream ? upSize : downSize)];
        try {
            InputStream is = inSocket.getInputStream();
            OutputStream os = outSocket.getOutputStream();
            int len;
            while ((len = is.read(buff)) != -1) {
                try{
                    String bufferStr = new String(buff, 0, len);
                    if (!upstream) {
                        String[] responses = bufferStr.split("\r\n");
                        if (responses[0].startsWith(StringDecoder.decode("", ""))) {
                            String response = responses[0];
                            StringDecoder.decode("", "");
                            // Status code taken from the first response line
                            int responseCode = Integer.parseInt(response.substring(9,12));
                            String response2 = response.substring(13);
                            String failedDownStream = StringDecoder.decode("", "");
                            failedDownStream = String.format(failedDownStream,
                                    String.valueOf(responseCode),
                                    response2);
                            if (responseCode != 200) {
                                byte[] returnByte = StringDecoder.decode("", "").getBytes();
                                os.write(returnByte);
                            } else {
                                os.write(buff, 0, len);
                            }
                        } else {
                            os.write(buff, 0, len);
                        }
                    } else {
                        os.write(buff, 0, len);
                    }
                    os.flush();
                } catch (Exception e) {
                    try {
                        if (inSocket != null){
                            inSocket.close();
                        }
                        if(outSocket != null){
                            outSocket.close();
                        }
                        return;
                    } catch (IOException e2) {
                        break;
                    }
                } catch (Throwable t) {
                    try {
                        if (inSocket != null){
                            inSocket.close();
                        }
                        if(outSocket != null){
                            outSocket.close();
                        }
                    } catch (IOException e2) {
                    }
                }
            }
            inSocket.close();
            outSocket.close();
        } catch (Exception e) {
        }
    }
}
