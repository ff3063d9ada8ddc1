/*
 * Replaces the inherited registration pages with eight pages in a fixed order: email, password,
 * nickname, age, gender, looking-for, location and photo upload. Each page index field records
 * that page's position in mFragmentsList, so the fields and the add order must stay in step.
 */
package com.norrovel.dating.sign.activity.leo;

import com.norrovel.dating.sign.activity.SignRegisterActivity;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentAge;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentEmail;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentGender;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentLocation;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentLookingFor;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentNickname;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentPassWord;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentUploadPhoto;

public class SignRegisterActivityLeo extends SignRegisterActivity {
    @Override
    protected void initDefaultPage() {
        // The base setup runs first, so the rest of its work is kept while only its pages are
        // thrown away.
        super.initDefaultPage();

        mFragmentsList.clear();// remove super's

        SignRegisterFragmentEmail email = new SignRegisterFragmentEmail();
        mFragmentsList.add(email);
        // Each index equals the list size just before its add; reordering the adds without
        // updating these numbers would point an index at the wrong page.
        emailPageIndex = 0;


        SignRegisterFragmentPassWord password = new SignRegisterFragmentPassWord();
        mFragmentsList.add(password);
        passwordPageIndex = 1;

        SignRegisterFragmentNickname nickname = new SignRegisterFragmentNickname();
        mFragmentsList.add(nickname);
        usernamePageIndex = 2;

        SignRegisterFragmentAge age = new SignRegisterFragmentAge();
        mFragmentsList.add(age);
        agePageIndex = 3;

        SignRegisterFragmentGender gender = new SignRegisterFragmentGender();
        mFragmentsList.add(gender);
        genderPageIndex = 4;

        SignRegisterFragmentLookingFor lookingFor = new SignRegisterFragmentLookingFor();
        mFragmentsList.add(lookingFor);
        lookingforPageIndex = 5;

        SignRegisterFragmentLocation location = new SignRegisterFragmentLocation();
        mFragmentsList.add(location);
        locationPageIndex = 6;

        SignRegisterFragmentUploadPhoto uploadPhoto = new SignRegisterFragmentUploadPhoto();
        mFragmentsList.add(uploadPhoto);
        uploadPhotoPageIndex = 7;
    }
}
