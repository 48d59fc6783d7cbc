/*
 * Exposes password change and loading state for a screen by passing each call straight to a shared
 * UserRepository; the nested Factory is what supplies that repository when the ViewModel is
 * created.
 */
package cn.solbetix.user.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.user.data.UserRepository;

public class ModifyPswViewModel extends ViewModel {
    private UserRepository mRepository;

    public ModifyPswViewModel(UserRepository repository) {
        mRepository = repository;
    }

    /**
     * Each call starts a new repository request and returns its own LiveData, so callers should
     * observe the returned value instead of keeping an old one.
     */
    public LiveData<BaseModel> modifyPsw(String oldPsw, String newPsw) {
        return mRepository.modifyPsw(oldPsw, newPsw);
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private UserRepository mRepository;
        public Factory(UserRepository repository) {
            mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass, so it is only correct when asked for this type.
            return (T) new ModifyPswViewModel(mRepository);
        }
    }

}
