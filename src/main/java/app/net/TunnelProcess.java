package app.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.vpn.VpnState;
import app.vpn.VpnStatus;

import app.prefs.PreferencesManager;
import app.prefs.ProcessOutputReader;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dev.master.amfiveg.vpn.R;

import java.io.File;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import master.ds.app.service.UDPService;

import util.StringDecoder;

import util.StringBuilders;

public class TunnelProcess extends Thread {
    public Context context;
    public File configFile;
    public Process process;
    public ProcessOutputReader stdoutReader;
    public ProcessOutputReader stderrReader;
    public PreferencesManager deviceInfo;
    public UDPService udpService;

    public TunnelProcess(Context context, UDPService udpService) {
        this.context = context;
        this.udpService = udpService;
        deviceInfo = new PreferencesManager(context);
    }

    @Override
    public void interrupt() {
        if (stdoutReader != null) {
            stdoutReader.running = true;
            stdoutReader.interrupt();
            stdoutReader = null;
        }

        if (stderrReader != null) {
            stderrReader.running = true;
            stderrReader.interrupt();
            stderrReader = null;
        }

        if (process != null) {
            process.destroy();
            process = null;
        }

        if (configFile != null && configFile.exists()) {
            configFile.delete();
        }

        super.interrupt();
    }

    @Override
    public void run() {
        String serverName = deviceInfo.getEmail();
        InetAddress addresses[] = new InetAddress[0];
        try {
            addresses = InetAddress.getAllByName(serverName);
        } catch (UnknownHostException e) {
        }
        try {
            Inet4Address ipv4Addr = null;
            for (InetAddress addr : addresses) {
                if (addr instanceof Inet4Address) {
                    ipv4Addr = (Inet4Address) addr;
                    break;
                }
            }
            serverName = ipv4Addr.getHostAddress();

        } catch (Exception e) {
            String error = String.valueOf(e);
            if (error.contains(StringDecoder.decode("", ""))) {
                new Thread(new RestartTask(this)).start();
            }
        }
        String serverIp = StringBuilders.of(serverName).append(StringDecoder.decode("", "")).toString();
        String lspRecv = StringDecoder.decode("", "");
        String lspSend = "";
        try {
            lspSend = String.valueOf(Integer.parseInt(lspRecv) * 5 / 2);
        } catch (NumberFormatException e) {
        }
        String download = StringDecoder.decode("", "");
        String ovpnConfigData = String.format(StringDecoder.decode("", ""),
                serverIp, StringDecoder.decode("", ""),
                deviceInfo.getLocale() + StringDecoder.decode("", "") + deviceInfo.getSessionId(),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                download, "", lspRecv, lspSend);
        String filePath = context.getFilesDir().getPath();
        configFile = new File(filePath, StringDecoder.decode("", ""));

        boolean status = false;
        ovpnConfigData = ovpnConfigData.replace("\n", "");
        try {
            PrintWriter out = new PrintWriter(configFile);
            out.println(ovpnConfigData);
            out.flush();
            out.close();
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status) {
            String tunnelFile = new File(context.getApplicationInfo().nativeLibraryDir, StringDecoder.decode("", "")).getAbsolutePath();
            String command[] = {tunnelFile, StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    configFile.getAbsolutePath()};
            ProcessOutputReader.Listener listener = new ProcessOutputReader.Listener() {
                @Override
                public void onOutput(String output) {
                    if (output.contains(StringDecoder.decode("", ""))) {
                        String appName = StringDecoder.decode("", "");
                        VpnStatus.updateStateString(appName, StringDecoder.decode("", ""), R.string.app_name, VpnState.CONNECTED);
                        String tunnelURL = StringDecoder.decode("", "");
                        String manufacturer = Build.MODEL;
                        tunnelURL = String.format(tunnelURL,
                                deviceInfo.getLocale(),
                                deviceInfo.getSessionId(),
                                Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode("", "")),
                                manufacturer);

                        StringRequest statusRequest = new StringRequest(
                                tunnelURL,
                                new JsonResponseCallback(TunnelProcess.this),
                                new ErrorResponseCallback(TunnelProcess.this)
                        );

                        Volley.newRequestQueue(context).add(statusRequest);

                    } else if (output.contains(StringDecoder.decode("", ""))) {
                    } else if (output.contains(StringDecoder.decode("", ""))) {
                    } else if (output.contains(StringDecoder.decode("", ""))) {
                        new Thread(new RestartTask(TunnelProcess.this)).start();
                    } else if (output.contains(StringDecoder.decode("", ""))) {
                    }
                }
            };

            try {
                process = new ProcessBuilder().command(command).redirectErrorStream(true).start();
                stdoutReader = new ProcessOutputReader(process.getInputStream(), listener);
                stderrReader = new ProcessOutputReader(process.getErrorStream(), listener);
                stdoutReader.running = false;
                stdoutReader.start();
                stderrReader.running = false;
                stderrReader.start();
                process.waitFor();
            } catch (Exception e) {
                udpService.logMessage(String.valueOf(e));
                interrupt();
            }
        } else {
            interrupt();
        }
    }


}
