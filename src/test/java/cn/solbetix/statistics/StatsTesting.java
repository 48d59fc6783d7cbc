/*
 * Holds what the statistics tests share: the seeded device IMEIs, building devices and intents,
 * waiting for started activities, asynchronous CC calls, and reading text and rows from views.
 * Rows are bound straight through the adapter, so tests can read them while Robolectric has laid
 * nothing out. Counts read 0 until a list has an adapter, which lets a waitFor condition run
 * before the list is set up.
 */
package cn.solbetix.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.Env;

/**
 * What the statistics and OBD tests share: the seeded devices of the demo agent, opening
 * screens, calling components and reading rows.
 */
public final class StatsTesting {

    /**
     * IMEIs of devices seeded for the demo agent; tests compare them with a Device's II.
     */
    public static final long CAR = 868120000000001L;
    public static final long TRUCK = 868120000000002L;
    public static final long WEARER = 868120000000003L;
    public static final long BAND = 868120000000004L;

    private StatsTesting() {
    }

    /**
     * Only II and TN are set; every other Device field keeps its default.
     */
    public static Device device(long imei, String name) {
        Device device = new Device();
        device.II = imei;
        device.TN = name;
        return device;
    }

    /**
     * Formats today's date with the given DateTimeFormatter pattern.
     */
    public static String today(String pattern) {
        return LocalDate.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    public static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The activity started last; a component may start it off the main thread. */
    public static Intent nextStarted() {
        AtomicReference<Intent> started = new AtomicReference<>();
        Env.waitFor(() -> {
            // getNextStartedActivity takes the start off Robolectric's record, so each call
            // consumes the intent it returns and a second call will not see it.
            started.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return started.get() != null;
        });
        Env.waitForWorkers();
        return started.get();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static AtomicReference<CCResult> callAsync(CC cc) {
        AtomicReference<CCResult> result = new AtomicReference<>();
        // The reference stays null until the component answers on the main thread, so readers wait
        // on it with Env.waitFor.
        cc.callAsyncCallbackOnMainThread((call, r) -> result.set(r));
        return result;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A row bound outside of any layout pass. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Each call creates and binds a fresh holder for the position, so the view returned is not
        // the one on screen. Its click listeners are still the ones the adapter binds.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int count(RecyclerView list) {
        // Gives 0 while no adapter is set, so a waitFor on the count can start before the list is
        // filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
