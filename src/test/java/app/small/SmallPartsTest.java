/*
 * Tests small standalone helpers under Robolectric: a gatekeeper store keyed by app, parsing of
 * JSON error bodies, bundle copying and time conversion, a component processor that wraps
 * construction in trace sections, two countdown timers that pass ticks to their listeners, and the
 * codes and messages of two chat error singletons. Each test builds its own objects. The only
 * shared state is the tracked timer registry, which is keyed by name, and the timer test
 * unregisters "key" before it ends.
 */
package app.small;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.chat.error.AccessDeniedToInitiateChatError;
import app.chat.error.GenericError;
import app.errors.ErrorParser;
import app.gatekeeper.GateKeeper;
import app.gatekeeper.GateKeeperStore;
import app.firebase.tracing.TracingComponentRegistrar;
import app.util.BundleUtils;
import app.util.TimeUtils;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import listener.CountdownListener;
import listener.TimerTickListener;
import ui.chat.ListenerCountDownTimer;
import ui.chat.TrackedCountDownTimer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void gateKeepersAreStoredPerAppAndALaterDuplicateWins() {
        GateKeeperStore store = new GateKeeperStore();
        // Two entries share the name "chat". Only the later one (true) is expected back, so the
        // store keeps one gatekeeper per name and the last write wins.
        store.putGateKeepers("app", Arrays.asList(new GateKeeper("chat", false), new GateKeeper("chat", true), new GateKeeper("kb", false)));
        List<GateKeeper> read = new ArrayList<>(store.getGateKeepers("app"));
        // Sorting by name makes the comparison independent of the order the store returns.
        read.sort((a, b) -> a.getName().compareTo(b.getName()));
        assertEquals(Arrays.asList(new GateKeeper("chat", true), new GateKeeper("kb", false)), read);
        // An app that was never stored reads as null. An app stored with an empty list reads as an
        // empty collection, so callers can tell the two cases apart.
        assertNull(store.getGateKeepers("other"));
        store.putGateKeepers("empty", Collections.emptyList());
        assertTrue(store.getGateKeepers("empty").isEmpty());
    }

    @Test
    public void errorBodyGivesCodeAndMessageElseMinusOneAndEmpty() {
        String body = "{\"error\":{\"code\":6130,\"message\":\"denied\"}}";
        assertEquals(6130, ErrorParser.getErrorCode(body));
        assertEquals("denied", ErrorParser.getErrorMessage(body));
        // An empty body falls back to -1 for the code and "" for the message.
        assertEquals(-1, ErrorParser.getErrorCode(""));
        assertEquals("", ErrorParser.getErrorMessage(""));
        // A code given as the string "6130" still yields -1, as does an error object with no code.
        // A message that is not a string falls back to "". Text that is not JSON is not absorbed
        // and surfaces as JSONException.
        assertEquals(-1, ErrorParser.getErrorCode("{\"error\":{\"code\":\"6130\"}}"));
        assertEquals(-1, ErrorParser.getErrorCode("{\"error\":{\"message\":\"x\"}}"));
        assertEquals("", ErrorParser.getErrorMessage("{\"error\":{\"code\":1,\"message\":5}}"));
        assertThrows(JSONException.class, () -> ErrorParser.getErrorCode("not json"));
    }

    @Test
    public void copyBundleKeepsOnlySimpleValues() {
        // Twelve entries are put. The nested bundle, the int array and the null string are
        // expected to be dropped, which leaves 12 − 3 = 9 in the copy.
        Bundle source = new Bundle();
        source.putInt("i", 1);
        source.putBoolean("b", true);
        source.putString("s", "x");
        source.putByte("y", (byte) 2);
        source.putChar("c", 'c');
        source.putDouble("d", 1.5);
        source.putFloat("f", 2.5f);
        source.putLong("l", 3L);
        source.putShort("h", (short) 4);
        source.putBundle("nested", new Bundle());
        source.putIntArray("array", new int[]{1});
        source.putString("null", null);
        Bundle copy = BundleUtils.copyBundle(source);
        assertEquals(9, copy.size());
        assertEquals('c', copy.getChar("c"));
        assertEquals(3L, copy.getLong("l"));
        assertFalse(copy.containsKey("nested") || copy.containsKey("array") || copy.containsKey("null"));
        // getManufacturer is expected to match Build.MANUFACTURER, and secondsToMillis multiplies
        // by 1000, so 5 becomes 5000.
        assertEquals(android.os.Build.MANUFACTURER, BundleUtils.getManufacturer());
        assertEquals(5000L, TimeUtils.secondsToMillis(5));
    }

    @Test
    public void everyNamedComponentIsBuiltInsideATraceOfItsName() {
        // Records every trace section that is open while the factory runs, so the test can see
        // which sections wrap construction.
        List<String> sectionsSeen = new ArrayList<>();
        Component<String> named = Component.builder(String.class).name("greeting")
                .factory(container -> {
                    sectionsSeen.addAll(ShadowTrace.getCurrentSections());
                    return "hello";
                }).build();
        // The Runnable::run executor keeps any work the runtime hands to it on the test thread.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponentRegistrar(() -> Collections.singletonList(named))
                .setProcessor(new TracingComponentRegistrar())
                .build();
        assertEquals("hello", runtime.get(String.class));
        // The only section open during construction is the component's name, and every section has
        // closed once get returns.
        assertEquals(Collections.singletonList("greeting"), sectionsSeen);
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    @Test
    public void timersReachEveryListenerInOrder() {
        List<String> events = new ArrayList<>();
        // 3000 ms with a 1000 ms interval, so listeners receive whole seconds and the first tick
        // is 3.
        ListenerCountDownTimer seconds = new ListenerCountDownTimer(3000, 1000);
        for (String name : new String[]{"a", "b"}) {
            seconds.addListener(new CountdownListener() {
                public void onTick(int secondsUntilFinished) { events.add(name + secondsUntilFinished); }
                public void onFinish() { events.add(name + "done"); }
            });
        }
        // This timer is registered under "key" in a registry that outlives the timer itself.
        TrackedCountDownTimer millis = new TrackedCountDownTimer("key", 2000, 1000);
        millis.addListener(new TimerTickListener() {
            public void onTick(long millisUntilFinished) { events.add("ms" + millisUntilFinished); }
            public void onFinish() { events.add("msdone"); }
        });
        seconds.start();
        millis.start();
        // Four seconds of main-looper time is more than enough for both the 3 s and the 2 s timer
        // to finish.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // The seconds timer starts first, so its tick reaches a and then b in the order they were
        // added, before the millis timer's first tick of 2000.
        assertEquals(Arrays.asList("a3", "b3", "ms2000"), events.subList(0, 3));
        // Finish callbacks follow the same order, with b called directly after a.
        assertTrue(events.indexOf("adone") + 1 == events.indexOf("bdone"));
        assertTrue(events.contains("ms1000") && events.contains("msdone"));
        // The timer stays registered after it finishes, until it is explicitly unregistered.
        assertTrue(TrackedCountDownTimer.isRegistered("key"));
        TrackedCountDownTimer.unregister("key");
        assertFalse(TrackedCountDownTimer.isRegistered("key"));
    }

    @Test
    public void chatErrorsCarryTheirCodeAndTheirStringAsMessage() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // 6130 matches the code parsed in the error-body test, and the generic -1 matches
        // ErrorParser's fallback. Each message is read through the given context.
        assertEquals(6130, AccessDeniedToInitiateChatError.INSTANCE.getCode());
        assertEquals("F2", AccessDeniedToInitiateChatError.INSTANCE.getMessage(context));
        assertEquals(-1, GenericError.INSTANCE.getCode());
        assertEquals("N2", GenericError.INSTANCE.getMessage(context));
    }
}
