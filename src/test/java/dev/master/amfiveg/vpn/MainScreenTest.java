/*
 * Robolectric tests for the OpenVPNClient main screen: each drives the activity through widgets,
 * menu items, activity results or VpnStatus state changes, then checks views, stored preferences,
 * started or stopped services and dialogs. The PreferencesManager singleton and VpnStatus
 * listeners and last level are static and outlive each test, so start() resets them before
 * building a fresh activity. idle() and clickPositive() flush the main looper so posted UI work
 * lands before any assertion reads a view.
 */
package dev.master.amfiveg.vpn;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import app.archive.AlertCallback;
import app.archive.UptimeTickTask;
import app.prefs.EncryptedPreferences;
import app.prefs.PreferencesManager;
import app.prefs.RemoteConfigTask;
import app.vpn.VpnState;
import app.vpn.VpnStatus;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import util.StringDecoder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so a test can call destroy() and check that the screen unregisters from VpnStatus.
     */
    ActivityController<OpenVPNClient> controller;
    OpenVPNClient screen;
    Application app;

    @Before
    public void start() {
        // Cleared before the activity is built so the screen cannot pick up an instance left by an
        // earlier test's application.
        PreferencesManager.instance = null;
        // VpnStatus listeners and level are reset so each screen starts from DISCONNECTED with
        // only its own listener registered.
        VpnStatus.stateListeners.clear();
        VpnStatus.lastLevel = VpnState.DISCONNECTED;
        app = RuntimeEnvironment.getApplication();
        // setup() runs the whole create-to-resume lifecycle.
        controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        screen = controller.get();
        // Runs work posted during startup before any test reads the views.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The progress bar's value once its animation has run. */
    float progressAfterAnimation() {
        // Moves the main looper clock forward two seconds so a running progress animation reaches
        // its end value before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen.progressBar.getProgress();
    }

    /**
     * Clicks the positive button of the most recently shown AlertDialog and idles so its posted
     * work runs; it throws if no AlertDialog has been shown yet.
     */
    static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startShowsDisconnectedScreen() {
        assertEquals(app.getString(R.string.disconnected), screen.statusText.getText().toString());
        assertEquals(0, screen.servers.size());
        assertEquals(R.id.direct_btn, screen.modeGroup.getCheckedRadioButtonId());
        assertEquals(View.GONE, screen.websocketLayout.getVisibility());
        assertEquals(View.GONE, screen.secondaryInputLayout.getVisibility());
        assertEquals(View.GONE, screen.contentLayout.getVisibility());
        // The activity registers statusHandler with VpnStatus during setup, and destroy() must
        // remove it or the static list would keep calling a destroyed screen.
        assertTrue(VpnStatus.stateListeners.contains(screen.statusHandler));
        controller.destroy();
        assertFalse(VpnStatus.stateListeners.contains(screen.statusHandler));
    }

    @Test
    public void modeSavesIndexAndShowsWebsocketLayout() {
        ((RadioButton) screen.findViewById(R.id.ssl_websocket_btn)).setChecked(true);
        // Checking a radio button fires the group's listener synchronously, so the layout and
        // stored index change without idling.
        assertEquals(View.VISIBLE, screen.websocketLayout.getVisibility());
        // The default of -1 makes a missing entry fail instead of matching index 0 for the direct
        // button.
        assertEquals(1, screen.prefs.getInt(StringDecoder.decode("", ""), -1));
        ((RadioButton) screen.findViewById(R.id.direct_btn)).setChecked(true);
        assertEquals(View.GONE, screen.websocketLayout.getVisibility());
        assertEquals(0, screen.prefs.getInt(StringDecoder.decode("", ""), -1));
    }

    @Test
    public void toggleStoresModeAndSwapsAdapters() {
        // Starts in OpenVPN mode, where the spinner holds a different adapter; each click flips
        // the mode and swaps serverAdapter in or out.
        assertFalse(screen.vpnManager.isUdpMode());
        assertNotSame(screen.serverAdapter, screen.serverSpinner.getAdapter());
        screen.serverToggle.performClick();
        assertTrue(screen.vpnManager.isUdpMode());
        assertSame(screen.serverAdapter, screen.serverSpinner.getAdapter());
        screen.serverToggle.performClick();
        assertFalse(screen.vpnManager.isUdpMode());
        assertNotSame(screen.serverAdapter, screen.serverSpinner.getAdapter());
    }

    @Test
    public void serverChoiceStoresNameAndShowsSecondLayoutOnlyForSecondEntry() {
        // Only the first element of each array serves as the server name in these checks.
        screen.servers.add(new String[]{"alpha.example"});
        screen.servers.add(new String[]{"beta.example"});
        // Calls the selection listener directly with position and id 1, so the second entry is
        // chosen without opening the spinner.
        screen.serverSpinner.getOnItemSelectedListener().onItemSelected(screen.serverSpinner, null, 1, 1);
        assertEquals("beta.example", screen.vpnManager.getEmail());
        assertEquals(View.VISIBLE, screen.secondaryInputLayout.getVisibility());
        screen.serverSpinner.getOnItemSelectedListener().onItemSelected(screen.serverSpinner, null, 0, 0);
        assertEquals("alpha.example", screen.vpnManager.getEmail());
        assertEquals(View.GONE, screen.secondaryInputLayout.getVisibility());
    }

    @Test
    public void connectAsksConsentThenStartsTheModesService() {
        // First click asks for VPN consent through startActivityForResult and must start no
        // service until the result comes back.
        screen.findViewById(R.id.connect_button).performClick();
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(app).getNextStartedService());
        // Delivering RESULT_OK for the consent intent is what makes the screen start VPNService,
        // the default mode's service.
        shadowOf(screen).receiveResult(consent, OpenVPNClient.RESULT_OK, null);
        assertEquals(VPNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A null prepare result means consent is already granted, so the next connect skips the
        // consent activity and starts a service at once.
        ShadowVpnService.setPrepareResult(null);
        // Switching to UDP mode makes the started service UDPService.
        screen.serverToggle.performClick();
        screen.findViewById(R.id.connect_button).performClick();
        assertEquals(UDPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectWhileConnectingOffersDisconnect() {
        // With VpnStatus already CONNECTING, the connect button opens a dialog offering to
        // disconnect instead of connecting.
        VpnStatus.updateStateString("", "x", 0, VpnState.CONNECTING);
        screen.findViewById(R.id.connect_button).performClick();
        clickPositive();
        // Confirming stops VPNService, shows a toast and starts nothing.
        assertEquals(VPNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void statusStatesReachTheScreen() {
        // State changes reach the screen through the main looper, hence idle() before each read.
        VpnStatus.updateStateString("", "x", 0, VpnState.WAIT);
        idle();
        assertEquals(app.getString(R.string.wait), screen.statusText.getText().toString());
        // WAIT animates the progress bar to 30, CONNECTING to 55 and both down states to 0; a
        // delta of 0 demands exact values.
        assertEquals(30f, progressAfterAnimation(), 0f);
        // The server spinner stays disabled while a connection is in progress.
        assertFalse(screen.serverSpinner.isEnabled());
        VpnStatus.updateStateString("", "x", 0, VpnState.CONNECTING);
        idle();
        assertEquals(app.getString(R.string.connecting), screen.statusText.getText().toString());
        assertEquals(55f, progressAfterAnimation(), 0f);
        VpnStatus.updateStateString("", "x", 0, VpnState.CONNECTED);
        idle();
        assertEquals(app.getString(R.string.connected), screen.statusText.getText().toString());
        // CONNECTED switches the status colour to master_stop_bg and starts uptimeTimer.
        assertEquals(app.getColor(R.color.master_stop_bg), screen.statusText.getCurrentTextColor());
        assertNotNull(screen.uptimeTimer);
        // Each down state is reached from CONNECTED, so both DISCONNECTED and STOPPED must restore
        // the text, start colour, zero progress and enabled spinner and second mode button.
        for (VpnState down : new VpnState[]{VpnState.DISCONNECTED, VpnState.STOPPED}) {
            VpnStatus.updateStateString("", "x", 0, VpnState.CONNECTED);
            idle();
            VpnStatus.updateStateString("", "x", 0, down);
            idle();
            assertEquals(app.getString(R.string.disconnected), screen.statusText.getText().toString());
            assertEquals(app.getColor(R.color.master_start_bg), screen.statusText.getCurrentTextColor());
            assertEquals(0f, progressAfterAnimation(), 0f);
            assertTrue(screen.serverSpinner.isEnabled() && screen.modeGroup.getChildAt(1).isEnabled());
        }
        // The plain message "x" must open no dialog; only the message in
        // hiddenStatusMessageOffersClearDataConfirmation does.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.destroy();
    }

    @Test
    public void hiddenStatusMessageOffersClearDataConfirmation() {
        // This particular status message is what makes the screen show an AlertDialog offer.
        VpnStatus.updateStateString("", StringDecoder.decode("", ""), 0, VpnState.WAIT);
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        clickPositive();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer must open a second, distinct dialog that is still showing.
        assertNotSame(offer, confirm);
        assertTrue(confirm.isShowing());
    }

    @Test
    public void uptimeTicksOnlyWhileConnected() {
        screen.uptimeText.setText("unchanged");
        // run() is called directly instead of through uptimeTimer; with lastLevel DISCONNECTED
        // from start(), it must leave the text alone.
        new UptimeTickTask(screen).run();
        idle();
        assertEquals("unchanged", screen.uptimeText.getText().toString());
        // 3723000 ms is 1 h 2 min 3 s, which is why the expected format arguments are 1, 2 and 3.
        VPNService.startTime = SystemClock.elapsedRealtime() - 3723000;
        // The tick writes text only when the last level is CONNECTED.
        VpnStatus.lastLevel = VpnState.CONNECTED;
        new UptimeTickTask(screen).run();
        idle();
        // the h:m:s format is a hidden string, so the text it writes is empty
        assertEquals(String.format(StringDecoder.decode("", ""), 1, 2, 3), screen.uptimeText.getText().toString());
    }

    @Test
    public void menuDialogsLaunchAndPickContent() throws Exception {
        // Menu item 1 opens a dialog whose confirmation launches an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        shadowOf(screen).clickMenuItem(1);
        clickPositive();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(screen).getNextStartedActivity().getFlags());
        // Menu item 2's confirmation asks for a file under REQUEST_ARCHIVE.
        shadowOf(screen).clickMenuItem(2);
        clickPositive();
        assertEquals(OpenVPNClient.REQUEST_ARCHIVE, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // the archive's file name is hidden, so the copy fails and the servers stay empty
        File picked = new File(app.getCacheDir(), "servers.zip");
        // Creates an empty file in the cache dir to stand as the picked archive, returned below as
        // a file Uri.
        new FileOutputStream(picked).close();
        // Calls onActivityResult directly rather than routing a result through the shadow.
        screen.onActivityResult(OpenVPNClient.REQUEST_ARCHIVE, OpenVPNClient.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A failed import must show a toast and leave both the server list and the JSON array
        // unset.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, screen.servers.size());
        assertNull(screen.getJsonArray());
    }

    @Test
    public void saveInputsStoresThemEncrypted() {
        // Menu item 3 shows a dialog whose view holds two EditTexts at children 0 and 1.
        shadowOf(screen).clickMenuItem(3);
        ViewGroup inputs = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) inputs.getChildAt(0)).setText("first");
        ((EditText) inputs.getChildAt(1)).setText("sécond");
        clickPositive();
        // both keys are the hidden "", so the second value is the one kept
        assertEquals("sécond", screen.prefs.getString(StringDecoder.decode("", ""), null));
        // The raw SharedPreferences under screen.prefs hold key and value in encrypt() form, so
        // reading it needs the encrypted key.
        assertEquals(EncryptedPreferences.encrypt("sécond"),
                screen.prefs.preferences.getString(EncryptedPreferences.encrypt(StringDecoder.decode("", "")), null));
        // Shows that encrypt() does not hand back its input unchanged, so the stored value is not
        // plain text.
        assertNotEquals("sécond", EncryptedPreferences.encrypt("sécond"));
    }

    @Test
    public void contentDialogShowsHidesAndIsAppliedAtStart() {
        // Menu item 4 shows a plain Dialog whose content view's first child holds two buttons:
        // index 0 shows contentLayout, index 1 hides it.
        shadowOf(screen).clickMenuItem(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, screen.contentLayout.getVisibility());
        // Choosing an option dismisses the dialog.
        assertFalse(dialog.isShowing());
        // A second activity built from scratch also shows contentLayout, so the choice is stored
        // and applied at startup.
        OpenVPNClient restarted = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertEquals(View.VISIBLE, restarted.contentLayout.getVisibility());
        // The dismissed dialog's buttons still act on the first screen.
        buttons.getChildAt(1).performClick();
        assertEquals(View.GONE, screen.contentLayout.getVisibility());
        // Default true makes a missing entry fail, so hiding must have stored false.
        assertFalse(screen.prefs.getBoolean(StringDecoder.decode("", ""), true));
    }

    @Test
    public void criticalRemoteConfigClosesTheActivity() throws Exception {
        // The task reports what it decides to an AlertCallback bound to the screen.
        RemoteConfigTask task = new RemoteConfigTask(screen, new AlertCallback(screen));
        // onResponse is fed a JSON string directly, with no request made; false under this key
        // must show no dialog.
        task.onResponse(new JSONObject().put(StringDecoder.decode("", ""), false).toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        task.onResponse(new JSONObject().put(StringDecoder.decode("", ""), true).toString());
        // true yields a dialog that cannot be cancelled, and its positive button finishes the
        // activity.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        clickPositive();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void preferencesReadBackWhatIsSet() {
        // vpnManager is the screen's PreferencesManager; every setter must read back through its
        // getter.
        PreferencesManager prefs = screen.vpnManager;
        prefs.setVersion(7);
        assertEquals(7, prefs.getVersion());
        prefs.setSessionId("session-1");
        assertEquals("session-1", prefs.getSessionId());
        // A fresh EncryptedPreferences on the same context returns the given default for an absent
        // key.
        assertEquals(7, new EncryptedPreferences(app).getInt("missing", 7));
        // keys are all the hidden "": a text under it reads as the default number
        assertEquals(3, prefs.preferences.getInt(StringDecoder.decode("", ""), 3));
    }
}
