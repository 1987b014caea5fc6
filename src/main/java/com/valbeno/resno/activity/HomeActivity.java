/*
 * Hosts five bottom-navigation tabs, each with its own back stack of fragments in the static
 * fragmentStack map. pushFragments and popFragments change a stack, show its top fragment in
 * R.id.content through replaceFragment, and show or hide the back button. onCreate builds the
 * stacks, sets up navigation, then reads the launch intent to open a shared item, a chat or a
 * ticket; the network callbacks push their fragment onto the current tab. Static fields let other
 * classes show popups, open chats and hide the bar. It also wraps a STOMP client; connectToSocket
 * must run first, because the subscribe and send methods use mStompClient directly.
 */
package com.valbeno.resno.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.valbeno.common.common.Config;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.ContentFragment;
import com.valbeno.common.enums.MarketingType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.PopupMessageActivity;
import com.valbeno.resno.R;
import com.valbeno.resno.fragment.CategoryFragment;
import com.valbeno.resno.fragment.ContentOwnerFragment;
import com.valbeno.resno.fragment.ItemDetailFragment;
import com.valbeno.resno.fragment.MyCityVitrinFragment;
import com.valbeno.resno.fragment.MyProvinceVitrinFragment;
import com.valbeno.resno.fragment.PosterFragment;
import com.valbeno.resno.fragment.ProfileFragment;
import com.valbeno.resno.fragment.TeamMemberFragment;
import com.valbeno.resno.fragment.TeaserFragment;
import com.valbeno.resno.fragment.TicketFragment;
import com.valbeno.resno.fragment.TicketMessagesFragment;
import com.valbeno.resno.fragment.VitrinFragment;
import com.valbeno.resno.util.SharedPreferencesUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.client.StompClient;

public class HomeActivity extends BaseActivity {
    /**
     * One stack per bottom tab, with the shown fragment on top. It is rebuilt empty in putStacks
     * on every onCreate and holds only the five tab keys.
     */
    public static HashMap<ContentFragment, Stack<Fragment>> fragmentStack;
    /**
     * Intent extra keys. NODE_CODE and ITEM_ID are read by getSharedLinkItem, TICKET_ID by
     * getExtra and onNewIntent, and CHAT_TEAM_MEMBER by getChatMessage; for POPUP only its
     * presence is checked, never its value.
     */
    public static String NODE_CODE = "NODE_CODE";
    public static String ITEM_ID = "ITEM_ID";
    public static String TICKET_ID = "TICKET_ID";
    public static String POPUP = "POPUP";
    public static String CHAT_TEAM_MEMBER = "CHAT_TEAM_MEMBER";
    /**
     * Static so that hideBottomNavigation and showBottomNavigation work without an instance; it is
     * null until registerWidgets has run.
     */
    private static BottomNavigationViewEx bottomNavigationViewEx;
    /**
     * Set in onCreate; the static helpers cast it to HomeActivity, so only an instance of this
     * class may be stored here.
     */
    public static Activity activity;
    /**
     * Replaced by each connectToSocket call; the subscribe and send methods use whichever client
     * was made last.
     */
    private static StompClient mStompClient;
    /**
     * The tab whose stack onBackPressed, popFragments and the back-button check in pushFragments
     * read; only selectedTab assigns it.
     */
    private ContentFragment currentTab;


    // search DTO
    public static SearchDTO archieveSearchDTO;

    private RelativeLayout layoutProfile;
    private BaseImageView imgTicket;
    /**
     * The most recently scheduled share rotation; shareAnimate replaces it on every cycle, so
     * onDestroy and the click branch can cancel only this latest one.
     */
    private Runnable infiniteAnimationRunnable;

    /**
     * Filled from the launch intent by getSharedLinkItem and sent to the item fragment, where it
     * may still be null.
     */
    private String nodeCode = null;
    private String itemId = null;
    /**
     * Set by getExtra or onNewIntent; loadTicket fetches a ticket only while it is non-null.
     */
    private String ticketId = null;
    /**
     * The item from the last successful shared-link response, serialised to JSON for the fragment
     * it opens.
     */
    private ItemModel itemModel;
    /**
     * Set in onPause so that onResume shows pending popups only after a return from the
     * background, not on the first resume after onCreate.
     */
    private boolean pauseActivity = false;


    // SDCard permission
    private int REQUEST_SDCARD_PERMISSION_REQUEST_CODE = 99;

    // Animation Handler
    private Handler handler = new Handler();

    private int popupMessagesCounter = 0;

    /**
     * Both methods need registerWidgets to have set bottomNavigationViewEx first.
     */
    public static void hideBottomNavigation() {
        bottomNavigationViewEx.setVisibility(View.GONE);
    }

    public static void showBottomNavigation() {
        bottomNavigationViewEx.setVisibility(View.VISIBLE);
    }

    /**
     * loads the pending push messages saved in shared preferences
     */
    public static void showPendingPopupMessages() {
        // The preference holds a JSON array of strings; with no stored value the default null is
        // parsed, so messages can be null and the check below handles it.
        ArrayList<String> messages = new Gson().fromJson(SharedPreferencesUtil.loadString(activity.getString(R.string.shared_preferences_received_push_messsage), null), new TypeToken<ArrayList<String>>() {
        }.getType());
        // Only whether messages exist is checked here; the list is not put into the intent for
        // PopupMessageActivity.
        if (messages != null && !messages.isEmpty()) {
            activity.startActivity(new Intent(activity, PopupMessageActivity.class));
        }
    }

    /**
     * Static counterpart of getChatMessage for callers that hold only a destination; the chat is
     * pushed onto the current tab without animation.
     */
    public static void openChatMessage(String destination) {
        TeamMemberFragment teamMemberFragment = new TeamMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TeamMemberFragment.CHAT_TEAM_MEMBER, destination);
        teamMemberFragment.setArguments(bundle);
        ((HomeActivity) activity).pushFragments(((HomeActivity) activity).getCurrentTab(), teamMemberFragment, true, false);
    }

    @Override
    protected void registerWidgets() {
        bottomNavigationViewEx = findViewById(R.id.bottom_navigation_view_ex);
        layoutProfile = findViewById(R.id.layout_profile);
        imgTicket = findViewById(R.id.img_ticket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        // false starts the repeating rotation loop without the click pulse.
        shareAnimate(findViewById(R.id.layout_share), false);
        // Stacks must exist before getChatMessage, loadTicket or a network callback pushes a
        // fragment.
        putStacks();
        bottomNavigationConfig();
        requestPermission();
        getSharedLinkItem();
        getChatMessage(getIntent());
        loadTicket();

    }

    /**
     * Opens a TeamMemberFragment for the chat member named in the intent, on the current tab and
     * without animation; an intent without that extra changes nothing.
     */
    public void getChatMessage(Intent intent) {
        if (intent.getStringExtra(CHAT_TEAM_MEMBER) != null) {
            TeamMemberFragment teamMemberFragment = new TeamMemberFragment();
            Bundle bundle = new Bundle();
            bundle.putString(TeamMemberFragment.CHAT_TEAM_MEMBER, intent.getStringExtra(CHAT_TEAM_MEMBER));
            teamMemberFragment.setArguments(bundle);
            pushFragments(getCurrentTab(), teamMemberFragment, true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before showing popups, so each return from pause checks the pending
        // messages once.
        if (pauseActivity) {
            pauseActivity = false;
            HomeActivity.showPendingPopupMessages();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseActivity = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the share icon's 10 s rotation, which otherwise keeps this activity alive.
        handler.removeCallbacks(infiniteAnimationRunnable);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Reselecting the shown tab returns true and changes nothing. Choosing another tab clears
        // that tab's stack first, so selectedTab always rebuilds it from its root fragment. For
        // example, a detail opened in VITRIN is dropped when the user goes to CATEGORY and then
        // back to VITRIN.
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The font is applied again on each selection.
                bottomNavigationViewEx.setTypeface(Main.getIranSansRegular());
                switch (item.getItemId()) {
                    case R.id.navigation_vitrin:
                        if (getCurrentTab() == ContentFragment.VITRIN)
                            return true;

                        fragmentStack.get(ContentFragment.VITRIN).clear();
                        selectedTab(ContentFragment.VITRIN);
                        return true;
                    case R.id.navigation_my_province_vitrin:
                        if (getCurrentTab() == ContentFragment.MY_PROVINCE_VITRIN)
                            return true;

                        fragmentStack.get(ContentFragment.MY_PROVINCE_VITRIN).clear();
                        selectedTab(ContentFragment.MY_PROVINCE_VITRIN);
                        return true;
                    case R.id.navigation_lbl_content_owners:
                        if (getCurrentTab() == ContentFragment.lbl_content_owners)
                            return true;

                        fragmentStack.get(ContentFragment.lbl_content_owners).clear();
                        selectedTab(ContentFragment.lbl_content_owners);
                        return true;
                    case R.id.navigation_category:
                        if (getCurrentTab() == ContentFragment.CATEGORY)
                            return true;
                        fragmentStack.get(ContentFragment.CATEGORY).clear();
                        selectedTab(ContentFragment.CATEGORY);
                        return true;
                    case R.id.navigation_my_city_vitrin:
                        if (getCurrentTab() == ContentFragment.MY_CITY_VITRIN)
                            return true;
                        fragmentStack.get(ContentFragment.MY_CITY_VITRIN).clear();
                        selectedTab(ContentFragment.MY_CITY_VITRIN);
                        return true;

                }
                // An unknown item id returns false, so the bar does not mark it as selected.
                return false;
            }
        };
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // set on click profile
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile opens on the current tab without animation, while the ticket button
                // below uses the slide animation.
                pushFragments(getCurrentTab(), new ProfileFragment(), true, false);
            }
        });

        // set on click ticket
        imgTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragments(currentTab, new TicketFragment(), true, true);
            }
        });


        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAnimate(findViewById(R.id.layout_share), true);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String code;
                // A self user shares its own node code; any other user shares its parent's code.
                if (Main.userEntity.isSelfUser())
                    code = Main.getOwnNodeCode();
                else
                    code = Main.getParentNodeCode();
                // The share text template depends on the market the build targets; the code fills
                // the template's placeholder.
                if (Config.APP_MARKET != Config.MarketType.BAZAAR) {
                    share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), code));
                } else {
                    share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.bazaar_share_text), code));
                }
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // With only the tab's root fragment left, the activity finishes instead of popping to an
        // empty content area.
        if (fragmentStack.get(currentTab).size() == 1) {
            finish();
        } else {
            popFragments();
        }
    }

    @Override
    protected void getExtra() {
        super.getExtra();
        // If TICKET_ID is absent, any earlier ticketId is kept.
        if (getIntent().getStringExtra(TICKET_ID) != null) {
            ticketId = getIntent().getStringExtra(TICKET_ID);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike getExtra, an intent without TICKET_ID clears ticketId, so loadTicket fetches no
        // ticket of an earlier intent.
        ticketId = intent.getStringExtra(TICKET_ID);
        // Only the presence of POPUP matters; the messages themselves come from shared
        // preferences.
        if (intent.getStringExtra(HomeActivity.POPUP) != null) {
            HomeActivity.showPendingPopupMessages();
        }
        // Runs after ticketId has been updated from this intent, so it fetches the new ticket or
        // nothing.
        loadTicket();
        if (intent.getStringExtra(CHAT_TEAM_MEMBER) != null)
            getChatMessage(intent);

    }

    public void selectedTab(ContentFragment tabId) {
        // Set first so that if setSelectedItemId below calls back into the navigation listener,
        // the listener finds this tab current and returns without clearing the stack that was just
        // pushed.
        currentTab = tabId;
        // An empty stack gets the tab's root fragment pushed, and the bar selection is synced to
        // it.
        if (fragmentStack.get(tabId).size() == 0) {
            Fragment newFragment = null;
            switch (tabId) {
                case VITRIN:
                    newFragment = new VitrinFragment();
                    pushFragments(tabId, newFragment, true, false);
                    bottomNavigationViewEx.setSelectedItemId(R.id.navigation_vitrin);
                    break;
                case MY_PROVINCE_VITRIN:
                    newFragment = new MyProvinceVitrinFragment();
                    pushFragments(tabId, newFragment, true, false);
                    bottomNavigationViewEx.setSelectedItemId(R.id.navigation_my_province_vitrin);
                    break;
                case lbl_content_owners:
                    newFragment = new ContentOwnerFragment();
                    pushFragments(tabId, newFragment, true, false);
                    bottomNavigationViewEx.setSelectedItemId(R.id.navigation_lbl_content_owners);
                    break;
                case CATEGORY:
                    newFragment = new CategoryFragment();
                    pushFragments(tabId, newFragment, true, false);
                    bottomNavigationViewEx.setSelectedItemId(R.id.navigation_category);
                    break;
                case MY_CITY_VITRIN:
                    newFragment = new MyCityVitrinFragment();
                    pushFragments(tabId, newFragment, true, false);
                    bottomNavigationViewEx.setSelectedItemId(R.id.navigation_my_city_vitrin);
                    break;
            }
        } else {
            // A non-empty stack shows its top fragment again without pushing a second copy.
            pushFragments(tabId, fragmentStack.get(tabId).lastElement(), false, false);
        }
    }

    /**
     * shouldAdd false shows a fragment already on the stack without pushing it again. tabId must
     * be one of the five keys made in putStacks, or get returns null.
     */
    public void pushFragments(ContentFragment tabId, Fragment fragment, boolean shouldAdd, boolean withAnimation) {
        // The push uses tabId, but the back-button check below uses currentTab. For example, a
        // push onto VITRIN while currentTab is CATEGORY with one fragment still hides the back
        // button.
        if (shouldAdd)
            fragmentStack.get(tabId).push(fragment);
        // Shown on every call, whether or not the fragment was pushed.
        replaceFragment(fragment, withAnimation);
        if (fragmentStack.get(currentTab).size() > 1)
            findViewById(R.id.back).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.back).setVisibility(View.GONE);
        Log.d("HomeActivity", "pushFragments");

    }

    public void popFragments() {
        // The fragment under the top is read before popping. For a stack [A, B, C] of size 3,
        // elementAt(1) gives B, C is popped, B is shown with animation, and the size is now 2, so
        // back stays visible.
        Fragment fragment = fragmentStack.get(currentTab).elementAt(fragmentStack.get(currentTab).size() - 2);
        fragmentStack.get(currentTab).pop();
        replaceFragment(fragment, true);
        if (fragmentStack.get(currentTab).size() > 1)
            findViewById(R.id.back).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.back).setVisibility(View.GONE);
        Log.d("HomeActivity", "popFragments");

    }

    /**
     * With false, a rotation is scheduled 10 s later, and each run schedules the next, so it
     * repeats every 10 s until onDestroy cancels it. With true, the pending rotation is cancelled, a pulse plays and the 10 s
     * timer restarts. Only the latest runnable is held, so removeCallbacks cancels just that one.
     */
    protected void shareAnimate(final View view, boolean clickListener) {
        // Each run posts a fresh runnable through the recursive shareAnimate(view, false) call,
        // which keeps the 10 s cycle going.
        if (!clickListener) {

            infiniteAnimationRunnable = new Runnable() {

                public void run() {
                    AnimatorSet rotationAnim = new AnimatorSet();
                    rotationAnim.playTogether(
                            ObjectAnimator.ofFloat(view, "rotation", 0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f, 405f, 450f, 495f, 540f, 585f, 630f, 675f, 720f));

                    rotationAnim.setDuration(1000);
                    rotationAnim.start();
                    shareAnimate(view, false);
                }
            };
            handler.postDelayed(infiniteAnimationRunnable, 10000);
        } else {

            // The pending rotation is cancelled before rescheduling, so a click does not start a
            // second loop next to the first.
            handler.removeCallbacks(infiniteAnimationRunnable);
            AnimatorSet pulseAnimation = new AnimatorSet();
            pulseAnimation.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0f, 2f, 0f, 0f, 2f, 0f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0f, 2f, 0f, 0f, 2f, 0f, 1f)
            );
            pulseAnimation.setDuration(1000);
            pulseAnimation.start();
            shareAnimate(view, false);
        }
    }

    private void requestPermission() {
        // Both storage permissions are requested on every onCreate.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SDCARD_PERMISSION_REQUEST_CODE);
    }

    /**
     * Each key is looked up with getStringExtra and then, as a second try, through the extras
     * Bundle; whichever returns a non-null value is stored.
     */
    private void getSharedLinkItem() {
        if (getIntent().getStringExtra(NODE_CODE) != null) {
            nodeCode = getIntent().getStringExtra(NODE_CODE);
        } else if (getIntent().getExtras() != null)
            if (getIntent().getExtras().getString(NODE_CODE) != null) {
                nodeCode = getIntent().getExtras().getString(NODE_CODE);
            }
        if (getIntent().getStringExtra(ITEM_ID) != null) {
            itemId = getIntent().getStringExtra(ITEM_ID);
        } else if (getIntent().getExtras() != null)
            if (getIntent().getExtras().getString(ITEM_ID) != null) {
                itemId = getIntent().getExtras().getString(ITEM_ID);
            }
        // The condition holds whenever itemId is non-null, whatever nodeCode is; with no item id,
        // no request is made.
        if ((nodeCode != null && itemId != null) || (nodeCode == null && itemId != null)) {
            ServiceGenerator.createService(ServiceAPI.class)
                    .item(itemId)
                    .enqueue((Callback) new Callback<ServiceResponse>() {
                        @Override
                        public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                            ServiceResponse serviceResponse = response.body();
                            // The update message is shown without returning. Retrofit gives a null
                            // body for non-2xx responses, so a 502 also reaches the item_expire
                            // toast below.
                            if (response.code() == 502) {
                                HomeActivity.this.serverUpdateMessage();
                            }
                            if (serviceResponse == null) {
                                Toast.makeText(HomeActivity.this, getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A non-success status, a null marketing type or any type not listed
                            // below opens nothing. Teaser types open TeaserFragment, poster types
                            // open PosterFragment, and in-app purchase or pay-for-install open
                            // ItemDetailFragment. Each gets the item as JSON and the node code,
                            // and is pushed onto the current tab with animation.
                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                ItemModel itemModel = (ItemModel) serviceResponse.getData();
                                HomeActivity.this.itemModel = itemModel;
                                if (itemModel.getMarketingType() != null) {
                                    if (itemModel.getMarketingType() == MarketingType.TEASER_VIEW || itemModel.getMarketingType() == MarketingType.TEASER_CLICK) {
                                        TeaserFragment teaserFragment = new TeaserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ITEM_MODEL", new Gson().toJson(HomeActivity.this.itemModel));
                                        bundle.putString("NODE_CODE", HomeActivity.this.nodeCode);
                                        teaserFragment.setArguments(bundle);
                                        pushFragments(HomeActivity.this.getCurrentTab(), teaserFragment, true, true);
                                    } else if (itemModel.getMarketingType() == MarketingType.POSTER_VIEW || itemModel.getMarketingType() == MarketingType.POSTER_CLICK) {
                                        PosterFragment posterFragment = new PosterFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ITEM_MODEL", new Gson().toJson(HomeActivity.this.itemModel));
                                        bundle.putString("NODE_CODE", HomeActivity.this.nodeCode);
                                        posterFragment.setArguments(bundle);
                                        pushFragments(HomeActivity.this.getCurrentTab(), posterFragment, true, true);
                                    } else if (itemModel.getMarketingType() == MarketingType.IN_APP_PURCHASE || itemModel.getMarketingType() == MarketingType.PAY_FOR_INSTALL) {
                                        ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ITEM_MODEL", new Gson().toJson(HomeActivity.this.itemModel));
                                        bundle.putString("NODE_CODE", HomeActivity.this.nodeCode);
                                        itemDetailFragment.setArguments(bundle);
                                        pushFragments(HomeActivity.this.getCurrentTab(), itemDetailFragment, true, true);
                                    }


                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServiceResponse> call, Throwable t) {

                            // Any exception while showing the snackbar is dropped, so the failure
                            // callback never throws.
                            try {
                                SnackUtil.makeLoadFailureSnackBar(HomeActivity.this, bottomNavigationViewEx);
                            } catch (Exception e) {

                            }
                        }
                    });
        }
    }


    private void loadTicket() {
        if (ticketId!=null) {
            // Sent with the session cookie, unlike the shared-item request.
            ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                    .getTicket(ticketId)
                    .enqueue((Callback) new Callback<ServiceResponse>() {
                        @Override
                        public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                            ServiceResponse serviceResponse = response.body();
                            // Here a 502 returns at once after the update message, and a null body
                            // or non-success status also ends quietly, so only a successful ticket
                            // opens a fragment.
                            if (response.code() == 502) {
                                HomeActivity.this.serverUpdateMessage();
                                return;
                            }
                            if (serviceResponse == null) {
                                return;
                            }
                            if (serviceResponse.getStatus() != ResponseStatus.SUCCESS) {
                                return;
                            }

                            TicketMessagesFragment ticketFragment = new TicketMessagesFragment();
                            Bundle bundle = new Bundle();
                            // The response data is serialised to JSON under TICKET_MODEL for
                            // TicketMessagesFragment to read.
                            bundle.putString(TicketMessagesFragment.TICKET_MODEL, new Gson().toJson(serviceResponse.getData()));
                            ticketFragment.setArguments(bundle);
                            // Pushed onto currentTab without animation; a network failure only
                            // reaches the empty onFailure.
                            pushFragments(currentTab, ticketFragment, true, false);

                        }

                        @Override
                        public void onFailure(Call<ServiceResponse> call, Throwable t) {

                        }
                    });
        }

    }

    private void putStacks() {
        // fragmentStack is static, so building a new map drops every fragment a previous instance
        // had stacked.
        fragmentStack = new HashMap<>();
        fragmentStack.put(ContentFragment.VITRIN, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.MY_PROVINCE_VITRIN, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.lbl_content_owners, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.CATEGORY, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.MY_CITY_VITRIN, new Stack<Fragment>());
    }

    private void bottomNavigationConfig() {
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);
        bottomNavigationViewEx.enableAnimation(false);
        // Each tab's icon keeps its own colour; the label colour marks the selected tab.
        bottomNavigationViewEx.setItemIconTintList(null);
        // Starts with the Vitrin item marked as selected.
        bottomNavigationViewEx.setSelectedItemId(R.id.navigation_vitrin);
    }

    private void replaceFragment(Fragment fragment, boolean animated) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animated)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        // replace detaches whatever fragment was in R.id.content, so only each stack's top is
        // attached, while the stacks keep the other fragment objects for popFragments and
        // selectedTab to show again.
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }

    public ContentFragment getCurrentTab() {
        return currentTab;
    }


    public boolean isSocketConnected() {
        // Any exception, including a null client before connectToSocket, is reported as not
        // connected.
        try {
            return mStompClient.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }

    public void connectToSocket(OnSocketConnectedListener listener) {
        Map<String, String> headers = new HashMap<>();
        // The session cookie from the REST calls is sent as the socket handshake's Cookie header.
        headers.put("Cookie", Main.getSessionCookie().get("Cookie"));

        // Each call builds a new client; this method does not disconnect the previous one.
        mStompClient = Stomp.over(Stomp.ConnectionProvider.JWS, Constant.getSocketHost(), headers);
        mStompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            listener.OnConnected();
                            break;
                        case ERROR:
                            listener.OnError();
                            break;
                        case CLOSED:
                            // Logging is guarded so that a failure there never skips OnClosed.
                            try {
                                Log.e("err", "Stomp connection error", lifecycleEvent.getException());
                            } catch (Exception ex) {
                            }
                            listener.OnClosed();
                            break;
                    }
                });
        // Connects only after the lifecycle subscription exists, so the OPENED event reaches the
        // listener.
        mStompClient.connect();
    }

    public void disconnectFtomSocket() {
        // Disconnects only a client that reports itself connected; otherwise the call does
        // nothing.
        if (isSocketConnected())
            mStompClient.disconnect();
    }

    public void subscribeReceivedMessages(OnSocketDataReceivedListener listener) {
        // Each message's raw payload string is passed to the listener on the main thread;
        // subscription errors are only logged and never reach the listener.
        mStompClient.topic(Constant.getSocketReceiveMessageChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    listener.OnReceived(topicMessage.getPayload());
                }, t -> Log.d("SubReceive", "Error"));
    }

    public void subscribeSeenMessages(OnSocketSeenReportListener listener) {
        // Same flow as subscribeReceivedMessages, but for the seen-report channel.
        mStompClient.topic(Constant.getSocketSeenReportChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    listener.OnReceived(topicMessage.getPayload());
                }, t -> Log.d("SubReceive", "Error"));
    }

    public void sendToSocket(String message, OnSocketSentListener listener) {
        // No scheduler is applied here, unlike the topic methods, so OnSent or OnError runs on
        // whichever thread the send completes on.
        mStompClient.send(Constant.getSocketSendDestinition(), message)
                .subscribe(
                        () -> listener.OnSent(),
                        t -> listener.OnError()
                );
    }

    public void sendSeen(String message, OnSocketSendSeenListener listener) {
        // Sends a seen report to its own destination; on completion seenSent is called, and on
        // error sendSendError.
        mStompClient.send(Constant.getSocketSendSeen(), message)
                .subscribe(
                        () -> listener.seenSent(),
                        t -> listener.sendSendError()
                );
    }
}
