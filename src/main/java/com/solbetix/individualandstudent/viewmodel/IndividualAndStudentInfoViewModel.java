/*
 * Thin ViewModel that passes each call straight to the repository and returns the repository's
 * LiveData unchanged, with no mapping or caching of its own. The nested Factory holds the
 * repository and hands it to the constructor, because ViewModelProvider's default factory can only
 * build ViewModels that have a no-argument constructor.
 */
package com.solbetix.individualandstudent.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;

import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.data.remote.model.FamilyResultModel;

import java.util.ArrayList;

public class IndividualAndStudentInfoViewModel extends ViewModel {

    /**
     * Set once in the constructor. Whether repeated calls share one LiveData or get new ones is up
     * to the repository.
     */
    private IndividualAndStudentRepository repository;

    public IndividualAndStudentInfoViewModel(IndividualAndStudentRepository repository){
        this.repository = repository;
    }

    public LiveData<String> getDeviceHead(long id) {
        return repository.getDeviceHead(id);
    }

    public LiveData<BaseModel> saveCarInfo(String carInfo) {
        return repository.saveCarInfo(carInfo);
    }

    public LiveData<BaseModel<Boolean>> getMemberPhoneNumIsValid(String phoneNum) {
        return repository.getMemberPhoneNumIsValid(phoneNum);
    }

    public LiveData<FamilyResultModel> editIASEDitMemberPhoneNum(long id, long deviceId,
                                                                     ArrayList<FamilyModel> phones) {
        return repository.editIASEDitMemberPhoneNum(id, deviceId, phones);
    }

    public LiveData<ArrayList<FamilyModel>> getFamilyMemberList(long deviceId, int iasType) {
        return repository.getFamilyMemberList(deviceId, iasType);
    }

    public LiveData<BaseModel> deleteFamilyMember(long id, long deviceId, long familyId) {
        return repository.deleteFamilyMember(id, deviceId, familyId);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private IndividualAndStudentRepository repository;

        public Factory(IndividualAndStudentRepository repository){
            this.repository = repository;
        }

        /**
         * modelClass is ignored and this ViewModel is always built, so asking this factory for any
         * other class fails with a ClassCastException at the caller.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new IndividualAndStudentInfoViewModel(repository);
        }
    }
}
