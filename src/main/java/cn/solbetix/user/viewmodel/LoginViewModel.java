/*
 * Holds login state for a screen and turns each set of login parameters into a server call.
 * login() builds the request map from the static ComponentUser.sUser and pushes it into mParams.
 * The switchMap in the constructor then calls UserRepository.login with that map. loginResult()
 * exposes the LiveData of the latest call. Loading state, saved accounts and account deletion are
 * passed straight through to the same repository.
 */
package cn.solbetix.user.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.Md5Util;
import cn.solbetix.base.utils.Tools;
import cn.solbetix.user.ComponentUser;
import cn.solbetix.user.data.UserRepository;
import cn.solbetix.user.data.local.entiry.UserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginViewModel extends ViewModel {
    /**
     * Driven by mParams through switchMap, so each new parameter map replaces the previous login
     * call's LiveData; nothing runs until something observes it.
     */
    private LiveData<BaseModel<User>> mUserLiveData;
    private UserRepository mRepository;
    private MutableLiveData<Map<String, String>> mParams = new MutableLiveData<>();

    public LoginViewModel(UserRepository repository) {
        mRepository = repository;
        // The switchMap must be set up here, before login() can push parameters, or the first
        // login would have no mapping to trigger.
        mUserLiveData = Transformations.switchMap(mParams, new Function<Map<String, String>, LiveData<BaseModel<User>>>() {
            @Override
            public LiveData<BaseModel<User>> apply(Map<String, String> input) {
                return mRepository.login(input);
            }
        });
    }

    /**
     * ComponentUser.sUser must already hold the account and plain password; the password is
     * MD5-encoded here before it leaves the device.
     */
    public void login(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("UserAccount", ComponentUser.sUser.UserAccount);
        params.put("UserPower", Md5Util.encode(ComponentUser.sUser.password));
        params.put("LoginType", "1");
        params.put("ClientMac", Tools.getMyUUID(context));
        // setValue is the main-thread LiveData setter, so login() has to be called from the UI
        // thread.
        mParams.setValue(params);
    }

    public LiveData<BaseModel<User>> loginResult() {
        return mUserLiveData;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<List<UserBean>> getUserList() {
        return mRepository.getUserList();
    }

    public void deleteUser(UserBean user) {
        mRepository.deleteUser(user);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private UserRepository mRepository;

        public Factory(UserRepository repository) {
            mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored and the cast is unchecked, so this factory only works when it
            // is asked for a LoginViewModel.
            return (T) new LoginViewModel(mRepository);
        }
    }
}
