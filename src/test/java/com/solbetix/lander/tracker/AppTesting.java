package com.solbetix.lander.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.solbetix.lander.tracker.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.Env;

/**
 * What the main-screen tests share: a stand-in for a component of another module that answers
 * what a test gives it, and the main screen of the signed-in agent.
 */
public final class AppTesting {

    private static final List<Answer> sAnswers = new ArrayList<>();

    private AppTesting() {
    }

    /**
     * Stands for another module's component: keeps the calls, answers an action with the result
     * given for it, and any other action with success.
     */
    public static final class Answer implements IDynamicComponent {
        public final String name;
        public final List<CC> calls = new CopyOnWriteArrayList<>();
        public final Map<String, CCResult> results = new HashMap<>();

        Answer(String name) {
            this.name = name;
        }

        public Answer on(String action, String key, Object value) {
            results.put(action, CCResult.success(key, value));
            return this;
        }

        public CC last(String action) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).getActionName().equals(action)) {
                    return calls.get(i);
                }
            }
            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean onCall(CC cc) {
            calls.add(cc);
            CCResult result = results.get(cc.getActionName());
            CC.sendCCResult(cc.getCallId(), result != null ? result : CCResult.success());
            return false;
        }
    }

    public static Answer answer(String component) {
        Answer answer = new Answer(component);
        sAnswers.add(answer);
        CC.registerComponent(answer);
        return answer;
    }

    /** Unregisters the stand-ins and stops the server. */
    public static void tearDown() {
        for (Answer answer : sAnswers) {
            CC.unregisterComponent(answer);
        }
        sAnswers.clear();
        Env.stopServer();
    }

    /** The messages page stands for component_msg's, which is another module. */
    public static Answer messagesPage() {
        return answer("component_msg").on("get_message_fragment", "msg_key_msg_fragment", new Fragment());
    }

    /** The main screen as sign-in opens it (component_app/app_open_main). */
    public static MainActivity openMain() {
        messagesPage();
        CC.obtainBuilder("component_app").setActionName("app_open_main")
                .addParam("is_auto_login", false).build().call();
        return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
    }

    /** The next start of the screen; the map page may ask for the location permission first. */
    public static Intent started(Class<? extends Activity> screen) {
        AtomicReference<Intent> started = new AtomicReference<>();
        Env.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
    }

    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Device device(long imei, String name) {
        Device device = new Device(imei);
        device.TN = name;
        device.LA = 22.54;
        device.LO = 114.05;
        device.RS = 1;
        return device;
    }
}
