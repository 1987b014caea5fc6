/*
 * Signs a user in through a chain of three asynchronous Retrofit requests: login, then welcome,
 * then getMyInformation, each started from the previous one's success branch. A successful login
 * stores the typed phone number and password and a session token string in shared preferences, and
 * rebuilds Main's self user. getMyInformation then stores node codes and the user id and opens
 * HomeActivity. onOnlineRequest is called with requestFinished false when the chain starts, and
 * with true on the error paths and after HomeActivity opens; this swaps the sign-in button and the
 * progress wheel.
 */
package com.valbeno.resno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.AccountModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity
{

    // Constants
    public static final int AUTHENTICATION_REQUEST_CODE = 100;

    // Properties and Components
    private BaseEditText txtUserName;
    private BaseEditText txtPassword;
    private FrameLayout layoutSignIn, layoutSignUp;
    private ProgressWheel progressWheel;
    private LinearLayout layoutForgotPassword, layoutAll;
    /**
     * Most recently enqueued request; login, welcome and getMyInformation each overwrite it.
     */
    private Call call;
    /**
     * Kept in a field so the close listener created for it can dismiss the same dialog.
     */
    private MessageDialog messageDialog;

    @Override
    protected void registerWidgets()
    {
        // These lookups depend on activity_login having been set as the content view, which
        // onCreate does after super.onCreate.
        txtUserName = findViewById(R.id.txt_user_name);
        txtPassword = findViewById(R.id.txt_password);
        layoutSignIn = findViewById(R.id.layout_sign_in);
        layoutSignUp = findViewById(R.id.layout_sign_up);
        progressWheel = findViewById(R.id.progress_wheel);
        layoutForgotPassword = findViewById(R.id.layout_forgot_password);
        layoutAll = findViewById(R.id.layout_all);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();

        layoutForgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(LoginActivity.this, AuthenticationActivity.class);
                // The FORGOT_PASSWORD extra set to true sets this launch apart from the sign-up
                // launch below, which passes no extra; the result comes back under
                // AUTHENTICATION_REQUEST_CODE (100).
                intent.putExtra("FORGOT_PASSWORD", true);
                startActivityForResult(intent, AUTHENTICATION_REQUEST_CODE);
            }
        });

        layoutSignIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a connection no request is made, and connectionProblem is shown on
                // layoutAll instead.
                if (NetworkUtil.isInternetConnected())
                {
                    toggleKeyboard(false, progressWheel);
                    login();
                } else
                    connectionProblem(layoutAll, true);
            }
        });

        layoutSignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LoginActivity.this, AuthenticationActivity.class);
                startActivity(intent);
                // finish() drops the login screen from the back stack, unlike the forgot-password
                // path, which waits for a result.
                finish();
            }
        });
    }

    @Override
    protected void onOnlineRequest(@Nullable View view, int requestId, boolean requestFinished, boolean showToastIfSuccess, @Nullable String message)
    {
        super.onOnlineRequest(view, requestId, requestFinished, showToastIfSuccess, message);

        // false means a request is in flight: the sign-in button is hidden so it cannot be tapped
        // again while the wheel shows; true restores it.
        if (requestFinished == false)
        {
            layoutSignIn.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        } else
        {
            layoutSignIn.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }
    }

    // ----------------------------------------

    private void login()
    {
        // Passing false with a null view enters the busy state before the request is sent.
        onOnlineRequest(null, 0, false, false, null);

        // Get response
        ServiceAPI serverAPI = ServiceGenerator.createService(ServiceAPI.class);
        // The third argument puts AND- in front of the Firebase instance token, so a token xyz is
        // sent as AND-xyz.
        call = serverAPI.login(txtUserName.getText().toString(), txtPassword.getText().toString(), "AND-" + FirebaseInstanceId.getInstance().getToken());
        call.enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, Response response)
            {
                // Order matters on success: loginSuccess rebuilds Main's self user before
                // isSelfUser is checked, and only then is welcome requested.
                ServiceResponse responseResult = (ServiceResponse) response.body();

                // The 502 status is checked before the body, because Retrofit leaves the body null
                // for non-2xx codes; any other null body is reported as wrong credentials.
                if (response.code() == 502)
                    serverUpdateMessage();
                else if (responseResult == null)
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.wrong_username_password));
                } else if (responseResult.getStatus() == ResponseStatus.SUCCESS)
                {
                    // Login Success
                    loginSuccess((String)responseResult.getData());

                    // Check self user
                    if (Main.userEntity.isSelfUser())
                        welcome();
                } else
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.wrong_username_password));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                // Any exception thrown while reporting the failure is caught and discarded, so
                // this callback does not throw.
                try
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                } catch (Exception e)
                {
                }
            }
        });
    }

    private void welcome()
    {
        // Get response
        ServiceAPI serverAPI = ServiceGenerator.createService(ServiceAPI.class);
        // welcome uses a service created without the session cookie, unlike getMyInformation.
        call = serverAPI.welcome();
        call.enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, final Response response)
            {
                ServiceResponse responseResult = (ServiceResponse) response.body();

                if (response.code() == 502)
                    serverUpdateMessage();
                else if (responseResult == null)
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                } else if (responseResult.getStatus() == ResponseStatus.SUCCESS)
                {
                    // Only the self user continues to the message and profile steps.
                    if (Main.userEntity.isSelfUser())
                    {
                        // Check data
                        if (responseResult.getData() != null && !((String) responseResult.getData()).equals(""))
                        {
                            // Show welcome message
                            messageDialog = new MessageDialog(LoginActivity.this, DialogType.MESSAGE);
                            messageDialog.setMessage((String) responseResult.getData());
                            messageDialog.closeOptionsMenu();
                            // Not cancelable, so the close button is the only way out, and
                            // getMyInformation runs only after the message has been dismissed.
                            messageDialog.setCancelable(false);
                            messageDialog.setCloseOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    messageDialog.dismiss();
                                    getMyInformation();
                                }
                            });
                            messageDialog.show();
                        } else
                        {
                            // A null or empty message skips the dialog and goes straight to the
                            // profile request.
                            getMyInformation();
                        }
                    }
                } else
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                try
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.connection_failed));
                } catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * Stores the typed phone number and password, rebuilds Main's self user, then stores the
     * server's data as a cookie string; for data abc the shoptoken preference becomes
     * shoptoken=abc.
     */
    private void loginSuccess(String data)
    {
        // Save user credentials
        SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_phone_number), txtUserName.getText().toString());
        SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_password), txtPassword.getText().toString());

        // Re-build user entity
        Main.reBuildSelfUser();

        // Save session cookie
        SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + data);
    }

    private void getMyInformation()
    {
        // Get response
        ServiceAPI serverAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        // This request carries Main.getSessionCookie(); in this class it is reached only after
        // loginSuccess has saved shoptoken.
        call = serverAPI.getMyInformation();
        call.enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, final Response response)
            {
                // On success, node codes are written only when Main has none yet, so an existing
                // value is kept, while the user id is overwritten each time; getData is cast to
                // AccountModel for each field.
                ServiceResponse responseResult = (ServiceResponse) response.body();

                if (response.code() == 502)
                    serverUpdateMessage();
                else if (responseResult == null)
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.error));
                } else if (responseResult.getStatus() == ResponseStatus.SUCCESS)
                {
                    // Save primary Node code if has not
                    if (Main.getOwnNodeCode() == null)
                        SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_node_code), ((AccountModel) responseResult.getData()).getNodeCode());

                    // Save parent Node code if has not
                    if (Main.getParentNodeCode() == null)
                        SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_parent_node_code), ((AccountModel) responseResult.getData()).getParentNodeCode());

                    // Save user id
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_user_id), ((AccountModel) responseResult.getData()).getId());

                    // Open Home activity
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    // The finished state is reported after finish(), with showToastIfSuccess true
                    // and no message.
                    onOnlineRequest(layoutAll, 0, true, true, null);
                } else
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                try
                {
                    onOnlineRequest(layoutAll, 0, true, false, getString(R.string.error));
                } catch (Exception e)
                {
                }
            }
        });
    }
}
