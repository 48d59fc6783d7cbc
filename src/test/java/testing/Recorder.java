/*
 * Registers a dynamic CC component under a chosen name that records each call and answers it with
 * success at once; a test registers it, lets the app call it, reads calls or last, then
 * unregisters.
 */
package testing;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for a component in a test: answers success and keeps the calls it got.
 */
public class Recorder implements IDynamicComponent {

    private final String mName;
    public final List<CC> calls = new CopyOnWriteArrayList<>();

    private Recorder(String name) {
        mName = name;
    }

    public static Recorder register(String name) {
        Recorder recorder = new Recorder(name);
        CC.registerComponent(recorder);
        return recorder;
    }

    public void unregister() {
        CC.unregisterComponent(this);
    }

    public CC last() {
        // Throws IndexOutOfBoundsException when no call has come yet.
        return calls.get(calls.size() - 1);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean onCall(CC cc) {
        calls.add(cc);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result is already sent, so false tells CC not to wait for an asynchronous one.
        return false;
    }
}
