/*
 * Runs a phone sign-up or password-reset flow as a series of fragments in one container, with
 * verificationMode naming the current step. The setters store the session id, phone number and
 * activation code, and setFragment builds the fragment for the current step and hands it those
 * values, so they must be set before the step that needs them is shown. Back moves to an earlier
 * step or leaves the screen, and the step and its values survive recreation through the saved
 * state bundle.
 */
package com.valbeno.resno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.valbeno.common.enums.VerificationMode;
import com.valbeno.resno.R;
import com.valbeno.resno.fragment.RequestSmsFragment;
import com.valbeno.resno.fragment.SetPasswordFragment;
import com.valbeno.resno.fragment.SetProfileFragment;
import com.valbeno.resno.fragment.ValidateFragment;

public class AuthenticationActivity extends BaseActivity {

    /**
     * Intent extra key; when true the flow is the forgotten-password variant, and getExtra copies
     * it into forgotPassword.
     */
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    /**
     * Public so the step can be changed from outside before setFragment is called; a fresh start
     * with no saved state begins at REQUEST_SMS.
     */
    public VerificationMode verificationMode = VerificationMode.REQUEST_SMS;

    private String sessionId;
    private String phoneNumber;
    private String activationCode;
    private boolean forgotPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // After a rotation the step and its values come back, and setFragment builds that step
        // again with them.
        if (savedInstanceState != null) {
            verificationMode = (VerificationMode) savedInstanceState.getSerializable("verificationMode");
            sessionId = savedInstanceState.getString("sessionId");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            activationCode = savedInstanceState.getString("activationCode");
        }
        // forgotPassword is already set here because BaseActivity.onCreate calls getExtra first,
        // so the first fragment gets the right flag.
        setFragment(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // forgotPassword is not saved; getExtra reads it from the intent again on each creation.
        outState.putSerializable("verificationMode", verificationMode);
        outState.putString("sessionId", sessionId);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("activationCode", activationCode);
    }

    /**
     * Required by BaseActivity, which calls it from setContentView; nothing is bound here.
     */
    @Override
    protected void registerWidgets() {

    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    protected void getExtra() {
        forgotPassword = getIntent().getBooleanExtra(FORGOT_PASSWORD, false);
    }

    @Override
    public void onBackPressed() {
        // REQUEST_SMS returns to LoginActivity without a fragment change. VALIDATE and
        // SET_PASSWORD both go back to REQUEST_SMS, so backing out of SET_PASSWORD skips VALIDATE.
        // SET_PROFILE closes with RESULT_OK.
        switch (verificationMode) {
            case REQUEST_SMS:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            case VALIDATE:
                verificationMode = VerificationMode.REQUEST_SMS;
                break;
            case SET_PASSWORD:
                verificationMode = VerificationMode.REQUEST_SMS;
                break;
            case SET_PROFILE:
                setResult(RESULT_OK);
                finish();
        }
        setFragment(false);
    }

    public void setFragment(boolean isForward) {
        Fragment fragment = null;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Forward steps slide in from the right, and backward steps slide in from the left.
        if (isForward) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }
        switch (verificationMode) {
            case REQUEST_SMS:
                fragment = new RequestSmsFragment();
                ((RequestSmsFragment) fragment).setForgotPassword(forgotPassword);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                break;
            case VALIDATE:
                fragment = new ValidateFragment();
                ((ValidateFragment) fragment).setSessionId(sessionId);
                ((ValidateFragment) fragment).setPhoneNumber(phoneNumber);
                ((ValidateFragment) fragment).setForgotPassword(forgotPassword);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                break;
            case SET_PASSWORD:
                fragment = new SetPasswordFragment();
                ((SetPasswordFragment) fragment).setSessionId(sessionId);
                ((SetPasswordFragment) fragment).setPhoneNumber(phoneNumber);
                ((SetPasswordFragment) fragment).setActivationCode(activationCode);
                ((SetPasswordFragment) fragment).setForgotPassword(forgotPassword);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                break;
            case SET_PROFILE:
                fragment = new SetProfileFragment();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                break;
            // End of the reset flow: no fragment is added, the activity returns RESULT_OK with an
            // empty intent and finishes, and the commit below runs on an empty transaction.
            case RESET_PASSWORD_FINISHED:
                setResult(RESULT_OK, new Intent());
                finish();
        }
        fragmentTransaction.commit();

    }

    /**
     * A stored value reaches a fragment only when setFragment next builds VALIDATE or
     * SET_PASSWORD; changing it later does not update a fragment already shown.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
