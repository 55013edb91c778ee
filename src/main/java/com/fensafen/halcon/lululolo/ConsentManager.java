/*
 * Wraps the User Messaging Platform consent flow for one activity. requestConsentInfo first
 * refreshes the consent status. If that succeeds, it loads and shows the consent form only when
 * the platform requires one; if it fails, the form is skipped. Either way the single
 * ConsentCallback receives the outcome, and canShowAds and isPrivacyOptionsRequired read the
 * status that this flow refreshes.
 */
package com.fensafen.halcon.lululolo;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * 同意フォーム管理
 */
public class ConsentManager {

    public interface ConsentCallback {
        /**
         * Receives null when the form step finished without error, or else the FormError from
         * either the status update or the form.
         */
        void onFormResult(FormError error);
    }

    private final Activity activity;
    private final ConsentInformation consentInformation;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public boolean canShowAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void requestConsentInfo(ConsentCallback callback) {
        // The debug settings register one hashed test device id, and the parameters are rebuilt on
        // every request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(new ConsentDebugSettings.Builder(activity)
                        .addTestDeviceHashedId("TEST-DEVICE-HASHED-ID")
                        .build())
                .build();

        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> showConsentForm(callback),
                error -> deliverUpdateError(callback, error));
    }

    private void showConsentForm(ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                error -> deliverFormResult(callback, error));
    }

    private static void deliverUpdateError(ConsentCallback callback, FormError error) {
        callback.onFormResult(error);
    }

    private static void deliverFormResult(ConsentCallback callback, FormError error) {
        callback.onFormResult(error);
    }
}
