/*
 * Smoke run with no assertions: it fails only if the launcher lookup, class load, cast or a view
 * read throws. It relies on the manifest's launcher being OpenVPNClient and on one radio button in
 * modeGroup being checked after startup.
 */
package dev.master.amfiveg.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import master.ds.app.activities.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start: the manifest's launcher activity, created, started and resumed as Android would, under
 *  Robolectric; prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER entry of this package, so the activity under test is whatever
        // the manifest declares, not a hard-coded class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass gives buildActivity a typed Activity class and throws ClassCastException if
        // the component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in order, as a real launch
        // would.
        OpenVPNClient screen = (OpenVPNClient) Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains work posted to the main thread during startup, so the printed views show its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which would leave mode null
        // and make the print below throw.
        RadioButton mode = screen.findViewById(screen.modeGroup.getCheckedRadioButtonId());
        System.out.println("status: " + screen.statusText.getText());
        System.out.println("servers: " + screen.servers.size());
        System.out.println("mode: " + mode.getText() + (screen.serverToggle.isChecked() ? ", UDP" : ", OpenVPN"));
        // isShown is true only when this view and every ancestor are VISIBLE and attached, unlike
        // getVisibility.
        System.out.println("websocket layout visible: " + screen.websocketLayout.isShown());
        System.out.println("secondary input layout visible: " + screen.secondaryInputLayout.isShown());
        System.out.println("content layout visible: " + screen.contentLayout.isShown());
    }
}
