/*
 * ViewModel that forwards terminal-status requests and the loading flag to a QiweishiRepository
 * supplied through its Factory; it keeps no state of its own.
 */
package cn.solbetix.qiweishi.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.qiweishi.data.QiweishiRepository;
import cn.solbetix.qiweishi.data.remote.model.GetTerStatusModel;

/**
 * Package Name:cn.solbetix.qiweishi.viewmodel
 * Description: 链接使用数据模型
 */

public class QiweishiModel extends ViewModel {
    private QiweishiRepository mQiweishiRepository;

    public QiweishiModel(QiweishiRepository qiweishiRepository) {
        mQiweishiRepository = qiweishiRepository;
    }

    public LiveData<BaseModel<GetTerStatusModel>> GetTerStatus(long imei) {
        // The numeric IMEI is sent as its decimal string, so 123 becomes "123".
        return mQiweishiRepository.GetTerStatus(String.valueOf(imei));
    }

    public LiveData<Boolean> getIsLoading() {
        return mQiweishiRepository.getIsLoading();
    }

    // 自定义ViewModel构造
    public static class Factory implements ViewModelProvider.Factory {
        private QiweishiRepository mQiweishiRepository;

        public Factory(QiweishiRepository qiweishiRepository) {
            mQiweishiRepository= qiweishiRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked: a QiweishiModel is built every time, and every model from
            // this factory shares the one repository and so its LiveData.
            return (T) new QiweishiModel(mQiweishiRepository);
        }
    }
}
