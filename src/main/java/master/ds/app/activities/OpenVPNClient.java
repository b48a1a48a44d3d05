/*
 * Main screen activity. onCreate wires the views and listeners, loads the server list from the
 * JSON archive, registers a status listener and starts the remote config fetch; onDestroy
 * unregisters the listener and cancels the uptime timer. Connecting starts in onClick, which asks
 * for VPN consent, and continues in onActivityResult. Depending on the UDP mode setting, that
 * either starts UDPService or writes a VpnConfig file and starts VPNService. onActivityResult also
 * copies an imported archive into private storage and reloads the servers.
 */
package master.ds.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.archive.ActivityHolder;
import app.archive.AdapterToggleListener;
import app.archive.AlertCallback;
import app.archive.ConfirmDialogListener;
import app.archive.ConnectionModeListener;
import app.archive.DisconnectListener;
import app.archive.HideContentListener;
import app.archive.JsonArchiveActivity;
import app.archive.LaunchIntentListener;
import app.archive.RequestResultListener;
import app.archive.SaveInputsListener;
import app.archive.ServerSelectionListener;
import app.archive.ShowContentListener;
import app.archive.StatusHandler;
import app.archive.UptimeTickTask;
import app.prefs.EncryptedPreferences;
import app.prefs.PreferencesManager;
import app.prefs.RemoteConfigTask;
import app.servers.ServerListAdapter;
import app.vpn.VpnState;
import app.vpn.VpnStatus;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import config.VpnConfig;

import dev.master.amfiveg.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;

import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import org.json.JSONArray;
import org.json.JSONException;

import util.StringDecoder;

/** The main screen: pick a server and a mode, connect and disconnect. */
public class OpenVPNClient extends JsonArchiveActivity implements View.OnClickListener {
    public static String TAG = "OpenVPNClient";
    /**
     * Request code for the VPN consent screen; it is also passed directly when consent has already
     * been given.
     */
    public static final int REQUEST_VPN = 1;
    /**
     * Request code whose result is treated as a chosen archive file and copied into the files
     * directory.
     */
    public static final int REQUEST_ARCHIVE = 12;

    public EncryptedPreferences prefs;
    /**
     * One editor made at creation and shared; its changes persist only when something commits or
     * applies it.
     */
    public SharedPreferences.Editor prefsEditor;
    public PreferencesManager vpnManager;
    public CompoundButton serverToggle;
    public Spinner serverSpinner;
    public RadioGroup modeGroup;
    public View websocketLayout;
    public View secondaryInputLayout;
    public View contentLayout;
    public TextView statusText;
    public TextView uptimeText;
    public CircularProgressBar progressBar;
    /**
     * Each entry holds one server's strings from the archive. The adapter shows this same list, so
     * it is refilled in place and never replaced.
     */
    public final ArrayList<String[]> servers = new ArrayList<>();
    public ServerListAdapter serverAdapter;
    /**
     * Gives the dialog listeners a reference to this activity.
     */
    public final ActivityHolder holder = new ActivityHolder(this);
    /**
     * Kept in a field so that onDestroy removes the same object that onCreate added.
     */
    public final StatusHandler statusHandler = new StatusHandler(this);
    /**
     * Null until the first connection and after stopConnection; replaced on each onConnected.
     */
    public Timer uptimeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vpnManager = PreferencesManager.getInstance(this);
        prefs = PreferencesManager.preferences;
        prefsEditor = prefs.edit();
        serverToggle = findViewById(R.id.server_toggle);
        serverSpinner = findViewById(R.id.server_spinner);
        modeGroup = findViewById(R.id.mode_group);
        websocketLayout = findViewById(R.id.websocket_layout);
        secondaryInputLayout = findViewById(R.id.secondary_input_layout);
        contentLayout = findViewById(R.id.content_layout);
        statusText = findViewById(R.id.status_text);
        uptimeText = findViewById(R.id.uptime_text);
        progressBar = findViewById(R.id.progress_bar);

        // The servers load before the adapter exists, so the adapter starts with a filled list;
        // loadServers skips the notify while serverAdapter is null.
        loadServers();
        serverAdapter = new ServerListAdapter(this, servers);
        AdapterToggleListener toggleListener = new AdapterToggleListener(this, serverAdapter,
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item));
        // The toggle starts from the saved UDP mode, and its listener is run once by hand so the
        // listener's setup for that state happens at start, as a real click would.
        serverToggle.setChecked(vpnManager.isUdpMode());
        serverToggle.setOnClickListener(toggleListener);
        toggleListener.onClick(serverToggle);
        serverSpinner.setOnItemSelectedListener(new ServerSelectionListener(this));
        modeGroup.setOnCheckedChangeListener(new ConnectionModeListener(this));
        // The content area shows only when the stored flag under a decoded key is true; a missing
        // flag reads as false.
        contentLayout.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.connect_button).setOnClickListener(this);

        // Locks VpnStatus.class, the same lock VpnStatus's synchronized methods hold while copying
        // the listener list.
        synchronized (VpnStatus.class) {
            VpnStatus.stateListeners.add(statusHandler);
        }
        // Runs on every onCreate, so the config is fetched again each time the activity is
        // recreated.
        new RemoteConfigTask(this, new AlertCallback(this)).start();
    }

    @Override
    public void onDestroy() {
        synchronized (VpnStatus.class) {
            VpnStatus.stateListeners.remove(statusHandler);
        }
        // Without the cancel, the timer's thread would keep running UptimeTickTask against a
        // destroyed activity.
        if (uptimeTimer != null) {
            uptimeTimer.cancel();
        }
        super.onDestroy();
    }

    /** One entry per element of the archive's array: that element's strings in order, name first. */
    public void loadServers() {
        // Cleared first so that a reload replaces the list rather than adding to it.
        servers.clear();
        JSONArray array = getJsonArray();
        try {
            // A missing archive array leaves the list empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each element must itself be an array; for example, [["A","h","p"]] gives one
                // entry of three strings.
                JSONArray item = array.getJSONArray(i);
                String[] server = new String[item.length()];
                for (int j = 0; j < server.length; j++) {
                    server[j] = item.getString(j);
                }
                servers.add(server);
            }
        } catch (JSONException e) {
            // A malformed element stops the load there; entries read before it stay in the list.
            Log.w(TAG, "Server list: " + e.getMessage());
        }
        // Null during onCreate's first load, before the adapter is built.
        if (serverAdapter != null) {
            serverAdapter.notifyDataSetChanged();
        }
    }

    /** The connect button: connects when disconnected, else offers to disconnect. */
    @Override
    public void onClick(View v) {
        // Based on the last level VpnStatus recorded. Any level other than DISCONNECTED or
        // STOPPED, including CONNECTING or PAUSED, offers to disconnect instead.
        VpnState state = VpnStatus.lastLevel;
        if (state == VpnState.DISCONNECTED || state == VpnState.STOPPED) {
            // prepare returns null once the user has granted VPN consent, so the result path is
            // then entered directly with RESULT_OK.
            Intent consent = VpnService.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, REQUEST_VPN);
            } else {
                onActivityResult(REQUEST_VPN, RESULT_OK, null);
            }
        } else {
            // Disconnecting happens only through DisconnectListener after the user confirms.
            new AlertDialog.Builder(this)
                    .setMessage("Disconnect?")
                    .setPositiveButton("Disconnect", new DisconnectListener(holder))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    public void startVpn() {
        // UDP mode writes no profile; its service is started directly.
        if (vpnManager.isUdpMode()) {
            startService(new Intent(this, UDPService.class));
            return;
        }
        // The profile is written to a private file under a decoded name before VPNService is
        // started. If the write fails, the error is logged and the service still starts.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(StringDecoder.decode("", ""), MODE_PRIVATE))) {
            // The profile's server is the manager's getEmail value.
            out.writeObject(new VpnConfig(vpnManager.getEmail()));
        } catch (IOException e) {
            Log.e(TAG, "VpnConfig not written", e);
        }
        startService(new Intent(this, VPNService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request does nothing, whichever request code it has.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VPN) {
            startVpn();
        } else if (requestCode == REQUEST_ARCHIVE && data != null && data.getData() != null) {
            // The chosen file overwrites the archive in the app's files directory; the server list
            // is reloaded afterwards, even after a failed copy.
            File archive = new File(getFilesDir(), StringDecoder.decode("", ""));
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(archive)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                // A failed copy can leave a partial archive; the error message is shown as a
                // toast.
                showToast(e.getMessage());
            }
            loadServers();
        }
    }

    public void onToggleChanged(boolean checked) {
        vpnManager.setEnabled(checked);
    }

    /**
     * Each child of the radio group is switched one by one, because disabling the group itself
     * leaves its buttons usable.
     */
    public void setInputsEnabled(boolean enabled) {
        serverSpinner.setEnabled(enabled);
        serverToggle.setEnabled(enabled);
        for (int i = 0; i < modeGroup.getChildCount(); i++) {
            modeGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Any earlier timer is cancelled first so that only one ticks. The new timer runs
     * UptimeTickTask at once and then every second on the timer's own thread, not the UI thread.
     */
    public void onConnected() {
        if (uptimeTimer != null) {
            uptimeTimer.cancel();
        }
        uptimeTimer = new Timer("uptime");
        uptimeTimer.schedule(new UptimeTickTask(this), 0, 1000);
    }

    public void stopConnection() {
        // The service is chosen by the current mode setting, the same test that startVpn uses.
        stopService(new Intent(this, vpnManager.isUdpMode() ? UDPService.class : VPNService.class));
        if (uptimeTimer != null) {
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
    }

    /**
     * Only asks for confirmation; the action itself runs in ConfirmDialogListener.
     */
    public void handleStatusMessage() {
        new AlertDialog.Builder(this)
                .setMessage("Clear the app's data?")
                .setPositiveButton("Clear data", new ConfirmDialogListener(holder))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 4 are matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "Open");
        menu.add(Menu.NONE, 2, Menu.NONE, "Import servers");
        menu.add(Menu.NONE, 3, Menu.NONE, "Save inputs");
        menu.add(Menu.NONE, 4, Menu.NONE, "Content");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The content item gets a plain dialog with Show and Hide buttons; each button's listener
        // receives the dialog as well as the holder.
        if (item.getItemId() == 4) {
            Dialog dialog = new Dialog(this);
            LinearLayout buttons = new LinearLayout(this);
            Button show = new Button(this);
            show.setText("Show");
            show.setOnClickListener(new ShowContentListener(holder, dialog));
            Button hide = new Button(this);
            hide.setText("Hide");
            hide.setOnClickListener(new HideContentListener(holder, dialog));
            buttons.addView(show);
            buttons.addView(hide);
            dialog.setContentView(buttons);
            dialog.show();
            return true;
        }
        // The remaining items share one alert titled with the item's text and a cancel button, and
        // differ only in the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(item.getTitle())
                .setNegativeButton(android.R.string.cancel, null);
        switch (item.getItemId()) {
            case 1:
                builder.setPositiveButton("Open", new LaunchIntentListener(holder)).show();
                return true;
            case 2:
                builder.setPositiveButton("Choose file", new RequestResultListener(holder)).show();
                return true;
            case 3:
                LinearLayout inputs = new LinearLayout(this);
                inputs.setOrientation(LinearLayout.VERTICAL);
                EditText first = new EditText(this);
                EditText second = new EditText(this);
                inputs.addView(first);
                inputs.addView(second);
                // The save listener receives both input fields themselves, not their text at this
                // moment.
                builder.setView(inputs).setPositiveButton("Save", new SaveInputsListener(this, first, second)).show();
                return true;
        }
        // Unknown ids fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
