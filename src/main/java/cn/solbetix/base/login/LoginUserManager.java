/*
 * A CC component registered under Login.NAME. Calls with the add or remove action keep or drop an
 * observer, which is given as a component name and an action name. refreshLoginUser sends the new
 * user to every kept observer as an asynchronous CC call, with the user under Login.KEY_USER. The
 * set is static and shared across threads behind its own lock.
 */
package cn.solbetix.base.login;

import cn.solbetix.base.bean.User;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The login_name component: keeps the observers that screens add and remove, and hands each of
 * them the new user when the login changes.
 */
public class LoginUserManager implements IComponent {

    /**
     * Pairs of component name and action name, joined by a line break.
     */
    private static final Set<String> sObservers = new LinkedHashSet<>();

    @Override
    public String getName() {
        return Login.NAME;
    }

    @Override
    public boolean onCall(CC cc) {
        // The pair is built before the action is checked; any other action leaves the set
        // unchanged but still gets a success result.
        String observer = cc.getParamItem(Login.KEY_OBSERVER_COMPONENT_NAME) + "\n"
                + cc.getParamItem(Login.KEY_OBSERVER_ACTION_NAME);
        synchronized (sObservers) {
            if (Login.ACTION_ADD_LOGIN_OBSERVER.equals(cc.getActionName())) {
                // Because this is a set, registering the same pair twice keeps one entry, and a
                // single remove then drops it.
                sObservers.add(observer);
            } else if (Login.ACTION_DEL_LOGIN_OBSERVER.equals(cc.getActionName())) {
                sObservers.remove(observer);
            }
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    public static void refreshLoginUser(User user) {
        String[] observers;
        synchronized (sObservers) {
            // Copied under the lock and called outside it, so an observer that adds or removes
            // itself during dispatch cannot change the array being iterated.
            observers = sObservers.toArray(new String[0]);
        }
        for (String observer : observers) {
            String[] names = observer.split("\n");
            CC.obtainBuilder(names[0])
                    .setActionName(names[1])
                    .addParam(Login.KEY_USER, user)
                    .build()
                    .callAsync();
        }
    }
}
