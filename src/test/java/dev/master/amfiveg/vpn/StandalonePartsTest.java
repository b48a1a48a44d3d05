/*
 * Covers parts that run without the main screen: a probe server thread, a socket relay that
 * filters HTTP responses, NavigationMenuView's measuring and RTL layout, and LineHeightTextView's
 * line height from a style. Network checks use real loopback sockets with read timeouts, so a
 * missing byte fails fast instead of hanging. View checks measure at exact sizes with density 1,
 * so pixel values equal dp.
 */
package dev.master.amfiveg.vpn;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import app.net.ProbeServer;
import app.net.SocketRelay;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ui.navigation.NavigationMenuView;
import ui.text.LineHeightTextView;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StandalonePartsTest {
    static final InetAddress LO = InetAddress.getLoopbackAddress();

    @Test
    public void probeServerAnswersAndClosesEachConnection() throws Exception {
        ProbeServer server = new ProbeServer();
        server.start();
        // start() returns before the server thread has bound, so this polls up to 100 × 20 ms = 2
        // s for a bound socket.
        for (int i = 0; i < 100 && (server.serverSocket == null || !server.serverSocket.isBound()); i++) Thread.sleep(20);
        for (int i = 0; i < 2; i++) {
            try (Socket s = new Socket(LO, server.serverSocket.getLocalPort())) {
                s.setSoTimeout(5000);
                // The server closes each connection without sending a byte, so read returns -1;
                // two rounds show it accepts again after the first.
                s.getOutputStream().write("PING\r\n".getBytes());
                assertEquals(-1, s.getInputStream().read());
            }
        }
        // Clearing running and closing the socket breaks the blocking accept, so the thread can
        // leave its loop and end.
        server.running = false;
        server.serverSocket.close();
        server.join(5000);
        assertFalse(server.isAlive());
    }

    @Test
    public void relayCopiesUpAndDropsNon200Down() throws Exception {
        // One ServerSocket accepts both pairs: a with relayIn is the client side, relayOut with b
        // the upstream side; a backlog of 5 lets both connect before each accept.
        try (ServerSocket ss = new ServerSocket(0, 5, LO);
             Socket a = new Socket(LO, ss.getLocalPort()); Socket relayIn = ss.accept();
             Socket relayOut = new Socket(LO, ss.getLocalPort()); Socket b = ss.accept()) {
            SocketRelay.relay(relayIn, relayOut, "16", "4096", false);
            a.setSoTimeout(2000);
            b.setSoTimeout(2000);
            String up = "GET /a/long/path HTTP/1.1\r\nHost: x\r\n\r\n";
            a.getOutputStream().write(up.getBytes());
            // The request is longer than 16 bytes yet must arrive whole and unchanged.
            assertEquals(up, read(b.getInputStream(), up.length()));
            String ok = "HTTP/1.1 200 OK\r\n\r\n";
            b.getOutputStream().write(ok.getBytes());
            // A 200 status passes down to a, while the 403 after it is dropped, so a read within
            // 300 ms times out.
            assertEquals(ok, read(a.getInputStream(), ok.length()));
            b.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes());
            a.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, () -> a.getInputStream().read());
            a.setSoTimeout(2000);
            // A later 200 still passes, so dropping one response does not stop the relay.
            b.getOutputStream().write(ok.getBytes());
            assertEquals(ok, read(a.getInputStream(), ok.length()));
            b.close();
            // Closing b must make the relay close a's side, seen as end of stream.
            assertEquals(-1, a.getInputStream().read());
        }
    }

    static String read(InputStream in, int n) throws Exception {
        byte[] buf = new byte[n];
        // Loops until n bytes arrive; a read returning 0 or -1 fails the assert instead of looping
        // forever.
        for (int off = 0, r; off < n; off += r) assertTrue((r = in.read(buf, off, n - off)) > 0);
        return new String(buf, StandardCharsets.UTF_8);
    }

    static NavigationMenuView bar() {
        NavigationMenuView bar = new NavigationMenuView(RuntimeEnvironment.getApplication());
        for (String t : new String[] {"Servers", "Status", "Log"}) bar.getMenu().add(t);
        // Builds one child view per menu item, so the bar has three children.
        bar.buildMenuView();
        return bar;
    }

    static void measure(NavigationMenuView bar, int width) {
        // Exact width under test and a fixed 56 px height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
    }

    static int[] widths(NavigationMenuView bar) {
        int[] w = new int[bar.getChildCount()];
        for (int i = 0; i < w.length; i++) w[i] = bar.getChildAt(i).getMeasuredWidth();
        return w;
    }

    @Test
    public void navigationMeasuresFixedAndShifting() {
        // Density 1 makes the dp widths below equal pixels.
        assertEquals(1f, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, 0f);
        NavigationMenuView bar = bar();
        assertEquals(3, bar.getChildCount());
        measure(bar, 301); // under 3 x 168 (active max width)
        // 301 / 3 gives 100 with 1 left over, and the spare pixel goes to the first child.
        assertArrayEquals(new int[] {101, 100, 100}, widths(bar));
        assertEquals(301, bar.getMeasuredWidth());
        bar.setLabelVisibilityMode(0);
        bar.setItemHorizontalTranslationEnabled(true);
        measure(bar, 250); // active 96 (min), others share the rest
        // Label mode 0 with translation enabled: the active item takes 96 and the other two split
        // 250 − 96 = 154 as 77 each.
        assertArrayEquals(new int[] {96, 77, 77}, widths(bar));
    }

    @Test
    public void navigationLaysOutLtrAndRtl() {
        NavigationMenuView bar = bar();
        measure(bar, 301);
        bar.layout(0, 0, 301, 56);
        // Left edges follow the widths 101, 100, 100 laid end to end.
        assertArrayEquals(new int[] {0, 101, 201}, lefts(bar));
        bar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        measure(bar, 301);
        bar.layout(0, 0, 301, 56);
        // In RTL item 0 sits rightmost, spanning 200 to 301, then 100 and 0.
        assertArrayEquals(new int[] {200, 100, 0}, lefts(bar));
        assertEquals(301, bar.getChildAt(0).getRight());
    }

    static int[] lefts(NavigationMenuView bar) {
        int[] l = new int[bar.getChildCount()];
        for (int i = 0; i < l.length; i++) l[i] = bar.getChildAt(i).getLeft();
        return l;
    }

    static int sp40(Context c) {
        float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, c.getResources().getDisplayMetrics());
        // Rounds half up by adding 0.5 before truncating to an int.
        return (int) (v + 0.5f);
    }

    static int defaultLineHeight(Context c) {
        // A plain TextView with the StatusText style gives the line height the custom attribute
        // would otherwise replace.
        TextView plain = new TextView(c);
        plain.setTextAppearance(c, R.style.StatusText);
        return plain.getLineHeight();
    }

    @Test
    public void lineHeightAppliedThroughConstructorAndSetTextAppearance() {
        Context c = RuntimeEnvironment.getApplication();
        int expected = sp40(c);
        // Makes sure the expected height differs from the plain one, so the later checks can tell
        // which path applied.
        assertNotEquals(expected, defaultLineHeight(c));
        View main = LayoutInflater.from(c).inflate(R.layout.activity_main, null);
        // Inflation path: the layout's status text gets 40 sp from its style.
        assertEquals(expected, ((TextView) main.findViewById(R.id.status_text)).getLineHeight());
        LineHeightTextView v = new LineHeightTextView(c, Robolectric.buildAttributeSet().build());
        // setTextAppearance path: applying the style after construction must also set the line
        // height.
        v.setTextAppearance(c, R.style.StatusText);
        assertEquals(expected, v.getLineHeight());
    }

    @Test
    public void lineHeightSwitchDisablesBothPaths() {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
        // Forces LineHeightDisabled over the theme; inflation and setTextAppearance must both then
        // keep the plain height.
        c.getTheme().applyStyle(R.style.LineHeightDisabled, true);
        int def = defaultLineHeight(c);
        assertNotEquals(sp40(c), def);
        View main = LayoutInflater.from(c).inflate(R.layout.activity_main, null);
        assertEquals(def, ((TextView) main.findViewById(R.id.status_text)).getLineHeight());
        LineHeightTextView v = new LineHeightTextView(c, Robolectric.buildAttributeSet().build());
        v.setTextAppearance(c, R.style.StatusText);
        assertEquals(def, v.getLineHeight());
    }
}
