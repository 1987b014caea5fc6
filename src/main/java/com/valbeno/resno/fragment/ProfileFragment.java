/*
 * Shows the profile tab: a sign-in form for guests and a dashboard for the signed-in user, chosen
 * from Main.userEntity.isSelfUser() on each resume and after sign-in or logout. loadOnline fetches
 * the dashboard with the session cookie, and its callback logs out, opens SetProfileActivity when
 * the name is missing, or stores dashboardModel and fills the views through setProfileDetail. A
 * successful sign-in saves the credentials and token, rebuilds the user and then calls loadOnline.
 * The other rows push fragments into HomeActivity's current tab or open activities and web pages.
 * The pauseFragment flag links onPause and onResume so that returning to the tab reloads the
 * dashboard.
 */
package com.valbeno.resno.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.DashboardModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.AuthenticationActivity;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.SetProfileActivity;
import com.valbeno.resno.util.NetworkUtil;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every widget field is null until registerWidgets assigns it, so setListeners, onResume and
 * loadOnline only work after that method has run.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Sign-up and forgot-password both launch with this one code, so a result from either comes
     * back with the same request code.
     */
    public static final int AUTHENTICATION_REQUEST_CODE = 100;
    private BaseEditText userName;
    private BaseEditText password;
    private ProgressWheel progressWheel;
    private FrameLayout signIn;
    private FrameLayout signUp;
    private LinearLayout logout;
    private LinearLayout layoutAbout;
    private LinearLayout layoutEdit;
    private LinearLayout guestUser;
    private ScrollView registeredUser;
    private CircleImageView userAvatar;
    private BaseTextView fullName;
    private BaseTextView nodeId;
    private BaseTextView phoneNumber;
    private BaseTextView totalPaid;
    private BaseTextView teamMembers;
    private BaseTextView directIncome;
    private BaseTextView subscribeType;
    private BaseTextView remainDays;
    private BaseTextView incomeText;
    private LinearLayout layoutBuySubscription;
    private LinearLayout layoutRemainDays;
    private BaseImageView imgAvatar;
    private LinearLayout layoutForgotPassword;
    private LinearLayout teamManagement;
    private LinearLayout financialReport;
    private LinearLayout incomeReport;
    private LinearLayout accountNumber;
    /**
     * The last dashboard that loadOnline accepted, null before the first such load; the
     * buy-subscription click reads its cell phone.
     */
    private DashboardModel dashboardModel;
    private ProgressWheel loadingProgress;
    private LinearLayout layoutRetry;
    private LinearLayout layoutMyTeam;
    private LinearLayout layoutRequestPercentage;
    private LinearLayout layoutFinancialReport;

    @Override
    protected void registerWidgets() {
        guestUser = mainView.findViewById(R.id.guest_user);
        userName = mainView.findViewById(R.id.txt_user_name);
        password = mainView.findViewById(R.id.txt_password);
        signIn = mainView.findViewById(R.id.layout_sign_in);
        signUp = mainView.findViewById(R.id.layout_sign_up);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        registeredUser = mainView.findViewById(R.id.registered_user);
        userAvatar = mainView.findViewById(R.id.user_avatar);
        imgAvatar = mainView.findViewById(R.id.img_avatar);
        fullName = mainView.findViewById(R.id.full_name);
        // Each dashboard label gets Main's bold typeface as soon as it is found, while the rows
        // and inputs keep their layout styling.
        fullName.setTypeface(Main.getIranSansBold());
        nodeId = mainView.findViewById(R.id.node_id);
        nodeId.setTypeface(Main.getIranSansBold());
        phoneNumber = mainView.findViewById(R.id.phone_number);
        phoneNumber.setTypeface(Main.getIranSansBold());
        totalPaid = mainView.findViewById(R.id.total_paid);
        totalPaid.setTypeface(Main.getIranSansBold());
        teamMembers = mainView.findViewById(R.id.team_members);
        teamMembers.setTypeface(Main.getIranSansBold());
        directIncome = mainView.findViewById(R.id.direct_income);
        directIncome.setTypeface(Main.getIranSansBold());
        incomeText = mainView.findViewById(R.id.lbl_income_text);
        incomeText.setTypeface(Main.getIranSansBold());
        subscribeType = mainView.findViewById(R.id.lbl_subscribe_type);
        subscribeType.setTypeface(Main.getIranSansBold());
        remainDays = mainView.findViewById(R.id.remain_days);
        remainDays.setTypeface(Main.getIranSansBold());
        incomeReport = mainView.findViewById(R.id.income_report);
        accountNumber = mainView.findViewById(R.id.account_number);
        teamManagement = mainView.findViewById(R.id.team_management);
        financialReport = mainView.findViewById(R.id.financial_report);
        logout = mainView.findViewById(R.id.logout);
        layoutEdit = mainView.findViewById(R.id.layout_edit);
        layoutAbout = mainView.findViewById(R.id.layout_about);
        layoutForgotPassword = mainView.findViewById(R.id.layout_forgot_password);
        layoutRemainDays = mainView.findViewById(R.id.layout_remain_days);
        layoutBuySubscription = mainView.findViewById(R.id.layout_buy_subscription);
        loadingProgress = mainView.findViewById(R.id.loading_progress);
        layoutRetry = mainView.findViewById(R.id.layout_retry);
        // layoutConnectionProblem and btnRetry are inherited fields, assigned here so that
        // loadOnline can hide the connection-problem view and the retry button can call loadOnline
        // again.
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutMyTeam = mainView.findViewById(R.id.layout_my_team);
        layoutRequestPercentage = mainView.findViewById(R.id.layout_request_percentage);
        layoutFinancialReport = mainView.findViewById(R.id.layout_financial_report);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params and the fragment
        // framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The choice is made again on every resume, so a sign-in or logout done elsewhere shows up
        // on return. For a guest the loading wheel is hidden too, since loadOnline makes no
        // request then.
        if (Main.userEntity.isSelfUser()) {
            guestUser.setVisibility(View.GONE);
            registeredUser.setVisibility(View.VISIBLE);
        } else {
            guestUser.setVisibility(View.VISIBLE);
            registeredUser.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        }
        // The first view's load has run already; a return after a pause loads again.
        if (pauseFragment)
            loadOnline();
        // Cleared after the check, so the next resume reloads only if another pause comes first.
        pauseFragment = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records that the fragment left the foreground, which onResume reads to decide whether to
        // fetch again.
        pauseFragment = true;
    }

    @Override
    public void loadOnline() {
        // Only a signed-in user gets a request; for a guest the method returns without touching
        // any view.
        if (Main.userEntity.isSelfUser()) {
            // Before the request the dashboard and both error views are hidden and the wheel is
            // shown, so the callbacks alone decide which view ends up visible.
            registeredUser.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            layoutRetry.setVisibility(View.GONE);
            layoutConnectionProblem.setVisibility(View.GONE);

            // The service carries Main's session cookie so the dashboard is fetched as the
            // signed-in user; the call is kept in the inherited call field.
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            call = service.accountGetMyDashboard();
            call.enqueue(new Callback<ServiceResponse<DashboardModel>>() {
                @Override
                public void onResponse(Call<ServiceResponse<DashboardModel>> call, Response<ServiceResponse<DashboardModel>> response) {
                    ServiceResponse<DashboardModel> body = response.body();
                    // The status code is checked before the body: 502 shows HomeActivity's
                    // server-update message, and 401 runs Main.logout and finishes the host
                    // activity. Retrofit returns a null body for any other non-2xx code, so those
                    // codes reach the body == null branch and a local logout.
                    if (response.code() == 502) {
                        ((HomeActivity) getActivity()).serverUpdateMessage();
                    } else if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                    } else if (body == null) {
                        logout();
                    } else {
                        // A 2xx body can still carry UNAUTHENTICATED as its status, and that case
                        // is handled the same way as a missing body.
                        if (body.getStatus() == ResponseStatus.UNAUTHENTICATED) {
                            logout();
                            return;
                        }
                        // A null first or last name sends the user to SetProfileActivity instead
                        // of the dashboard, and dashboardModel and the views are left as they are.
                        if (body.getData().getFirstName() == null || body.getData().getLastName() == null) {
                            Intent intent = new Intent(getContext(), SetProfileActivity.class);
                            startActivity(intent);
                        } else {
                            dashboardModel = body.getData();
                            setProfileDetail();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse<DashboardModel>> call, Throwable t) {
                    try {
                        // The retry row appears only when the device reports a connection, and
                        // either way the dashboard and the wheel are hidden. Any exception in this
                        // block is swallowed, so it never leaves the callback.
                        if (NetworkUtil.isInternetConnected()) {
                            layoutRetry.setVisibility(View.VISIBLE);
                        }
                        registeredUser.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    @Override
    protected void setListeners() {
        // The base class listeners are set first, then one click handler for each widget.
        super.setListeners();
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isInternetConnected()) {

                    // The keyboard is hidden with the wheel's window token, and progressVisibility
                    // swaps the sign-in button for the wheel so it cannot be tapped again while
                    // the request runs.
                    toggleKeyboard(false, progressWheel);
                    progressVisibility(View.VISIBLE);

                    // Login uses a service with no session cookie. The third argument is the
                    // Firebase instance token with an AND- prefix, so a token abc123 is sent as
                    // AND-abc123; Java string concatenation turns a null token into AND-null.
                    ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
                    call = service.login(
                            userName.getText().toString(),
                            password.getText().toString(),
                            "AND-" + FirebaseInstanceId.getInstance().getToken());
                    call.enqueue(new Callback<ServiceResponse<String>>() {
                        @Override
                        public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                            ServiceResponse<String> body = response.body();
                            // Every status code except 502 first brings the sign-in button back
                            // and hides the wheel.
                            if (response.code() == 502) {
                                ((HomeActivity) getActivity()).serverUpdateMessage();
                            } else {
                                progressVisibility(View.GONE);
                                // With no body, which means any non-2xx code, the raw error text
                                // picks the message: text containing UNAUTHENTICATED gives the
                                // wrong-credentials snack, anything else the generic error. If
                                // reading the error body throws, no message is shown.
                                if (body == null) {
                                    boolean unauthenticated;
                                    try {
                                        unauthenticated = response.errorBody().string().contains("UNAUTHENTICATED");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        return;
                                    }
                                    try {
                                        if (unauthenticated) {
                                            SnackUtil.makeMessageSnackBar(signIn, R.string.wrong_username_password);
                                        } else {
                                            SnackUtil.makeMessageSnackBar(signIn, R.string.sign_in_error);
                                        }
                                    } catch (Exception ex) {
                                    }
                                } else if (body.getStatus() == ResponseStatus.SUCCESS) {
                                    // On SUCCESS the typed phone number and password are saved
                                    // before reBuildSelfUser runs, and the body data is then
                                    // stored under shoptoken with a prefix, so data xyz is saved
                                    // as shoptoken=xyz. A body with any other status only brings
                                    // the button back.
                                    SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_phone_number), userName.getText().toString());
                                    SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_password), password.getText().toString());
                                    Main.reBuildSelfUser();
                                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + body.getData());
                                    // After the rebuild the views follow isSelfUser, and
                                    // loadOnline then fetches the dashboard only if the rebuilt
                                    // user is the signed-in one.
                                    if (Main.userEntity.isSelfUser()) {
                                        guestUser.setVisibility(View.GONE);
                                        registeredUser.setVisibility(View.VISIBLE);
                                    } else {
                                        guestUser.setVisibility(View.VISIBLE);
                                        registeredUser.setVisibility(View.GONE);
                                    }
                                    loadOnline();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                            try {
                                // A network failure brings the button back and shows the generic
                                // sign-in error, and any exception raised while doing this is
                                // swallowed.
                                progressVisibility(View.GONE);
                                SnackUtil.makeMessageSnackBar(signIn, R.string.sign_in_error);
                            } catch (Exception ex) {
                            }
                        }
                    });
                } else {
                    try {
                        // Without a connection no request is made and only this snack is shown.
                        SnackUtil.makeMessageSnackBar(signIn, R.string.internet_connection_failed);
                    } catch (Exception ex) {

                    }
                }
            }
        });

        layoutAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the privacy page to whichever app handles ACTION_VIEW for that link.
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.app-host.example/privacy"));
                startActivity(viewIntent);
            }
        });

        layoutMyTeam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of these rows builds a new fragment and pushes it onto HomeActivity's
                // current tab. The mainView context is cast to HomeActivity, so the rows work only
                // while the fragment is hosted there.
                TeamMemberFragment fragment = new TeamMemberFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);

            }
        });

        // The request-percentage row and the account-number row both open
        // ShippingInformationFragment, in the same way as the team and financial rows pair up.
        layoutRequestPercentage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShippingInformationFragment fragment = new ShippingInformationFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);
            }
        });

        layoutFinancialReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinancialReportFragment fragment = new FinancialReportFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);
            }
        });


        incomeReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IncomingReportFragment fragment = new IncomingReportFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);

            }
        });

        accountNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShippingInformationFragment fragment = new ShippingInformationFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);

            }
        });

        teamManagement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamMemberFragment fragment = new TeamMemberFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);

            }
        });

        financialReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinancialReportFragment fragment = new FinancialReportFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);

            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up and forgot-password both open AuthenticationActivity with the same
                // request code, and only the FORGOT_PASSWORD extra set to true tells them apart.
                Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                startActivityForResult(intent, AUTHENTICATION_REQUEST_CODE);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileFragment fragment = new EditProfileFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), fragment, true, true);
            }
        });

        layoutForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                intent.putExtra("FORGOT_PASSWORD", true);
                startActivityForResult(intent, AUTHENTICATION_REQUEST_CODE);
            }
        });

        layoutBuySubscription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The payment link ends with the dashboard's cell phone, so it needs
                // dashboardModel from a successful load. setProfileDetail shows this row only when
                // the remaining days are zero or less.
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.app-host.example/user-service/payment/charge-account/" + dashboardModel.getCellPhone()));
                startActivity(viewIntent);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the whole load again, including the reset of the visibility of every
                // view.
                loadOnline();
            }
        });
    }

    private void setProfileDetail() {

        // A null or empty image name shows the placeholder view; otherwise Picasso loads the URL
        // from BaseProvider.getStaticFileUrl into the circular view. This part runs even when the
        // fragment is not visible.
        if (dashboardModel.getPersonalImage() == null || dashboardModel.getPersonalImage().isEmpty()) {
            userAvatar.setVisibility(View.GONE);
            imgAvatar.setVisibility(View.VISIBLE);
        } else {
            userAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setVisibility(View.GONE);
            Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(dashboardModel.getPersonalImage())).into(userAvatar);
        }

        // Text and the final view switch are applied only while isVisible() is true. Otherwise the
        // wheel stays on and the dashboard stays hidden until a later load.
        if (isVisible()) {
            fullName.setText(dashboardModel.getFirstName() + " " + dashboardModel.getLastName());
            nodeId.setText(dashboardModel.getNodeCode());
            phoneNumber.setText(dashboardModel.getCellPhone());
            // Each amount or count is followed by a space and a localized unit, so a totalPaid of
            // 5000 shows as 5000 and then the toman string.
            totalPaid.setText(dashboardModel.getTotalPaid() + " " + getString(R.string.toman));
            teamMembers.setText(dashboardModel.getTeamMembers() + " " + getString(R.string.person));
            directIncome.setText(dashboardModel.getDirectIncome() + " " + getString(R.string.toman));
            // A positive count shows the remaining-days row, so 12 shows 12 and then the day
            // string; zero or a negative count shows the buy-subscription row instead.
            if (dashboardModel.getSubscriptionRemainedDates() > 0) {
                layoutBuySubscription.setVisibility(View.GONE);
                layoutRemainDays.setVisibility(View.VISIBLE);
                remainDays.setText(dashboardModel.getSubscriptionRemainedDates() + " " + getString(R.string.day));
            } else {
                layoutBuySubscription.setVisibility(View.VISIBLE);
                layoutRemainDays.setVisibility(View.GONE);
            }

            // The marketing status flag picks between the with-subscription and
            // without-subscription labels.
            if (dashboardModel.getMarketingStatus()) {
                subscribeType.setText(getString(R.string.with_subscribe));
            } else {
                subscribeType.setText(getString(R.string.without_subscribe));
            }
            // This is the only place that shows the dashboard again after loadOnline hid it, and
            // it also hides the wheel and the retry row.
            registeredUser.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            layoutRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Only VISIBLE hides the sign-in button, and any other state shows it, while the wheel always
     * takes the given state.
     */
    private void progressVisibility(int state) {
        if (state == View.VISIBLE) {
            signIn.setVisibility(View.GONE);
        } else {
            signIn.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(state);
    }

    /**
     * When show is true, toggleSoftInput forces the keyboard up. When it is false, the keyboard is
     * hidden from the window of v by using v's window token.
     */
    public void toggleKeyboard(boolean show, View v) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Main.logout clears the session, and the guest views are shown only if the user is no longer
     * the self user afterwards; otherwise the views are left as they were.
     */
    private void logout() {
        Main.logout();
        if (!Main.userEntity.isSelfUser()) {
            guestUser.setVisibility(View.VISIBLE);
            registeredUser.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        }
    }
}
