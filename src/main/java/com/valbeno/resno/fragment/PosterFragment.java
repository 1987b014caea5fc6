/*
 * Displays one item, taken either from a JSON argument or fetched by ID, with its poster,
 * description, region line, contact details, goods section and a three-comment preview. It lets
 * the user pick a feeling, comment, share, dial, buy or open the item's content link, and it
 * reports ad views and clicks. onResume calls loadOnline, which fills itemModel and then calls
 * setDetails and getComments. setDetails builds the goods section, may start the stock polling
 * chain (getAndRefreshGoodStock and getStockSchedule), and ends with the seen-status check through
 * getSeenCache and getSeenReport. All network callbacks except getSeenReport's handle HTTP 502 and
 * 401 before reading the body, and countDownTimer is cancelled when the view and the fragment are
 * destroyed.
 */
package com.valbeno.resno.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.Feeling;
import com.valbeno.common.enums.MarketingType;
import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.enums.SeenType;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.common.network.request.CommentDTO;
import com.valbeno.common.network.request.DeviceDTO;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.AdInfoResponse;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.CommentModel;
import com.valbeno.common.network.response.GoodStock;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.response.SeenResponse;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.CommentAdapter;
import com.valbeno.resno.adapter.GoodAdapter;
import com.valbeno.resno.adapter.ItemPictureAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.CustomDialogUtil;
import com.valbeno.resno.util.NodeItemUtil;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.MessageDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Overrides BaseFragment's setup hooks (registerWidgets, setListeners, initRecyclerView,
 * setRecyclerAdapter, notifyRecyclerAdapter, connectionProblemVisibility); within this class only
 * onResume calls loadOnline, and many fields below stay null until that load has set itemModel.
 */
public class PosterFragment extends BaseFragment {

    /**
     * Argument keys: ITEM_MODEL carries the item as Gson JSON, ITEM_ID an id to fetch from the
     * server, NODE_CODE an optional user code used in ad reports, and ARCHIVE a boolean flag that
     * defaults to false when absent.
     */
    public static final String ITEM_ID = "ITEM_ID";
    public static final String ITEM_MODEL = "ITEM_MODEL";
    public static final String NODE_CODE = "NODE_CODE";
    public static final String ARCHIVE = "ARCHIVE";
    private BaseImageView imgPoster;
    private BaseTextView cities;
    private BaseTextView description;
    private BaseTextView marketingDescription;
    private BaseImageView imgAnnoyed;
    private BaseImageView imgExcited;
    private BaseImageView imgSad;
    private BaseImageView imgHappy;
    private BaseImageView imgSendComment;
    private BaseImageView imgEmotions;
    private BaseImageView imgSeen;
    private LinearLayout layoutEmotions;
    private BaseEditText txtComment;
    private BaseRecyclerView recyclerPictures;
    private LinearLayout layoutConnectionProblem;
    private BaseButton retry;
    private FrameLayout layoutAll;
    private LinearLayout layoutDetails;
    private LinearLayout layoutCommentsList;
    private ProgressWheel commentsProgressWheel;
    private BaseButton shareButton;
    private BaseButton vasButton;
    /**
     * The item being shown; null until loadOnline sets it from ITEM_MODEL or from the server
     * reply, and the click handlers read it without a null check, so they rely on content having
     * loaded.
     */
    private ItemModel itemModel;
    private ItemPictureAdapter itemPictureAdapter;
    private GoodAdapter goodAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Comment draft bound to the current item; setDetails replaces it on every load, and the
     * emotion and send handlers write into it.
     */
    private CommentDTO commentDTO;
    /**
     * Comment preview list; getComments assigns it only while it is still null, so after the first
     * successful fetch later fetches do not replace it.
     */
    private ArrayList<CommentModel> commentModels;

    /**
     * The report most recently built by getAdInfoDTO; setAdInfo's failure handler queues whatever
     * this field holds at that moment.
     */
    private AdInfoDTO adInfoDTO;
    private boolean posterClicked = false;
    private boolean archive = false;
    private int nextPage = 0;
    private int lastCommentsPage = 1;

    private BaseRecyclerView recyclerGoods;
    private BaseTextView lblGoodsSectionTitle;
    private LinearLayout layoutGoods;
    private FrameLayout layoutComment;
    private RecyclerView.LayoutManager goodsLayoutManager;

    private BaseTextView lblAddress;
    private BaseButton btnBuy;
    private BaseTextView lblAllComments;
    private FrameLayout layoutCall;
    /**
     * Numbers used by the call layout; in a single setDetails call at most one of them is
     * assigned, telephone taking priority over mobile.
     */
    private String telephone = null;
    private String mobile = null;
    private LinearLayout layoutTelephone;
    private LinearLayout layoutAddress;

    private LinearLayout layoutGoodDetail;
    private BaseTextView lblOldPrice;
    private BaseTextView lblPriceInResno;
    private BaseTextView lblRemainCount;
    private BaseTextView lblTotalCount;
    private BaseTextView lblCostPerEachBuy;
    private BaseTextView lblGoodRemainCount;
    private BaseImageView imgCountIsOver;
    /**
     * Last stock value read by getAndRefreshGoodStock; it starts at 0, so a buy click before the
     * first answer goes to getToken whenever the first good's total is above 0.
     */
    private int stock = 0;
    /**
     * Delay timer for the next stock poll; replaced by getStockSchedule and cancelled on view and
     * fragment destruction.
     */
    private CountDownTimer countDownTimer;
    private LinearLayout layoutRemainCount;


    private CustomDialogUtil customDialogUtil;

    /**
     * Resolves every view used by this fragment from mainView; progressWheel, recyclerView and
     * layoutManager are inherited fields that this class fills and later reuses.
     */
    @Override
    protected void registerWidgets() {

        shareButton = mainView.findViewById(R.id.share_button);
        vasButton = mainView.findViewById(R.id.vaslanding_button);
        imgPoster = mainView.findViewById(R.id.img_poster);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);
        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        imgEmotions = mainView.findViewById(R.id.img_emotions);
        imgSeen = mainView.findViewById(R.id.img_seen);
        description = mainView.findViewById(R.id.lbl_description);
        cities = mainView.findViewById(R.id.cities);
        marketingDescription = mainView.findViewById(R.id.marketing_description);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);
        layoutComment = mainView.findViewById(R.id.layout_comment);
        txtComment = mainView.findViewById(R.id.txt_comment);
        // progressWheel is the inherited wheel that commentProgressVisibility swaps with the send
        // icon.
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        recyclerPictures = mainView.findViewById(R.id.recycler_pictures);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.btn_retry);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutDetails = mainView.findViewById(R.id.layout_details);
        // The section reference is the parent of the comments list view, not the list itself, so
        // the visibility changes in getComments show or hide the whole block around the list.
        layoutCommentsList = (LinearLayout) mainView.findViewById(R.id.layout_comments_list).getParent();
        commentsProgressWheel = mainView.findViewById(R.id.comments_progress_wheel);
        recyclerView = mainView.findViewById(R.id.recycler_comments);
        recyclerGoods = mainView.findViewById(R.id.recycler_goods);
        lblGoodsSectionTitle = mainView.findViewById(R.id.lbl_goods_section_title);
        layoutGoods = mainView.findViewById(R.id.layout_goods);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutTelephone = mainView.findViewById(R.id.layout_telephone);
        layoutAddress = mainView.findViewById(R.id.layout_address);
        layoutCall = mainView.findViewById(R.id.layout_call);

        layoutGoodDetail = mainView.findViewById(R.id.layout_good_detail);
        layoutRemainCount = mainView.findViewById(R.id.layout_remain_count);
        lblOldPrice = mainView.findViewById(R.id.lbl_old_price);
        // The strike-through flag is OR-ed into the current paint flags, so the old price is drawn
        // crossed out while any flags already set stay on.
        lblOldPrice.setPaintFlags(lblOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        lblPriceInResno = mainView.findViewById(R.id.lbl_price_in_resno);
        lblRemainCount = mainView.findViewById(R.id.lbl_remain_count);
        lblTotalCount = mainView.findViewById(R.id.lbl_total_count);
        lblCostPerEachBuy = mainView.findViewById(R.id.lbl_cost_per_each_buy);
        lblGoodRemainCount = mainView.findViewById(R.id.lbl_good_remain_count);
        lblAddress = mainView.findViewById(R.id.lbl_address);
        lblAllComments = mainView.findViewById(R.id.lbl_all_comments);
        imgCountIsOver = mainView.findViewById(R.id.img_count_is_over);
        btnBuy = mainView.findViewById(R.id.btn_buy);

    }

    /**
     * The layout is inflated without attaching it to container (false), because the fragment
     * machinery adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_poster, container, false);

    }

    /**
     * Reads the arguments in a fixed order: ARCHIVE, then ITEM_MODEL, then ITEM_ID. When both item
     * arguments are present, the page is filled at once from the JSON and then filled again when
     * the server's answer for the id arrives, and getComments runs twice.
     */
    @Override
    public void loadOnline() {

        // Puts the main content and the comment bar back into view before loading, through this
        // class's override below.
        connectionProblemVisibility(false);

        // archive only ever changes from false to true; it later decides whether a POSTER_VIEW
        // click is reported and whether the comment bar or the share button is affected.
        if (getArguments().getBoolean(ARCHIVE, false)) {

            archive = true;

        }

        if (getArguments().getString(ITEM_MODEL, null) != null) {

            // Gson rebuilds the ItemModel from its JSON form; setDetails and getComments both read
            // itemModel, so it has to be assigned before either call.
            itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);

            setDetails();
            getComments();

        }

        if (getArguments().getString(ITEM_ID, null) != null) {

            // This service is created without the session cookie, unlike the other requests in
            // this class, which pass Main.getSessionCookie().
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

            serviceAPI.item(getArguments().getString(ITEM_ID, null)).enqueue(new Callback<ServiceResponse<ItemModel>>() {
                @Override
                public void onResponse(Call<ServiceResponse<ItemModel>> call, Response<ServiceResponse<ItemModel>> response) {

                    ServiceResponse<ItemModel> serviceResponse = response.body();

                    // The status code is checked before the body because Retrofit leaves body()
                    // null for non-2xx replies; a 502 hands over to the activity's server update
                    // message.
                    if (response.code() == 502) {

                        ((HomeActivity) getActivity()).serverUpdateMessage();
                        return;

                    } else if (response.code() == 401) {

                        // A 401 drops the stored session and closes the host activity, and the
                        // callback returns so nothing further touches the fragment.
                        Main.logout();
                        getActivity().finish();
                        return;

                    }

                    // Any other code with no body counts as a load failure; the catch keeps an
                    // exception thrown while showing the snackbar, for example once the fragment
                    // has lost its context, from leaving the callback.
                    if (serviceResponse == null) {

                        try {
                            SnackUtil.makeLoadFailureSnackBar(getContext(), layoutAll);
                        } catch (Exception ignored) {

                        }
                        return;
                    }

                    // Only a SUCCESS status replaces itemModel and redraws; any other status
                    // leaves the page as it was and shows no message.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                        itemModel = serviceResponse.getData();
                        setDetails();
                        getComments();

                    }

                }

                @Override
                public void onFailure(Call<ServiceResponse<ItemModel>> call, Throwable t) {

                    // A transport failure, such as no network, shows the same load-failure
                    // snackbar, guarded the same way.
                    try {
                        SnackUtil.makeLoadFailureSnackBar(getContext(), layoutAll);
                    } catch (Exception ignored) {

                    }

                }
            });

        }

    }

    /**
     * Extends the base toggle: while a connection problem is shown, both the main content and the
     * comment bar are hidden, and both are shown again otherwise.
     */
    @Override
    protected void connectionProblemVisibility(boolean visibility) {

        super.connectionProblemVisibility(visibility);

        if (visibility) {

            layoutAll.setVisibility(View.GONE);
            layoutComment.setVisibility(View.GONE);

        } else {

            layoutAll.setVisibility(View.VISIBLE);
            layoutComment.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Wires all click handlers once. Most of them read itemModel, and the emotion handlers write
     * into commentDTO, both of which stay null until setDetails has run.
     */
    @Override
    protected void setListeners() {

        super.setListeners();

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The buy button changes role with stock. When stock has reached the first good's
                // total, for example stock 50 and total 50, a click registers an availability
                // alert. When stock is below it, for example 20 of 50, the click requests a token
                // with an empty URL and the good's id.
                if (stock >= itemModel.getGoods().get(0).getTotal()) {

                    goodAlert(itemModel.getGoods().get(0).getId());

                } else {

                    getToken("", itemModel.getGoods().get(0).getId());

                }

            }
        });

        lblAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the full comment list in the current tab of the home activity, passing
                // only this item's id as an argument.
                CommentsFragment commentsFragment = new CommentsFragment();
                Bundle bundle = new Bundle();
                bundle.putString(CommentsFragment.ITEM_ID, itemModel.getId());
                commentsFragment.setArguments(bundle);

                ((HomeActivity) getActivity()).pushFragments(((HomeActivity) getActivity()).getCurrentTab(), commentsFragment, true, true);

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareButtonAnim(shareButton);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // The shared text embeds a code encoded from the item code and a node code: the
                // user's own node code for a self user, otherwise the parent node code.
                if (Main.userEntity.isSelfUser()) {

                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.poster_share_text), itemModel.getSubject(), NodeItemUtil.encoder(itemModel.getCode(), Main.getOwnNodeCode())));

                } else {

                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.poster_share_text), itemModel.getSubject(), NodeItemUtil.encoder(itemModel.getCode(), Main.getParentNodeCode())));

                }

                // createChooser shows the app picker on every share instead of reusing a default
                // share target.
                startActivity(Intent.createChooser(intent, getString(R.string.share_item_via)));

            }
        });

        imgEmotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleEmotionsLayout();

            }
        });

        imgSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkAndSendComment();

            }
        });

        imgSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each emotion icon stores its feeling in commentDTO, closes the picker and shows
                // the chosen face on the picker icon. The feeling stays until another one is
                // picked or setDetails creates a new commentDTO, because sending a comment does
                // not reset it.
                commentDTO.setFeeling(Feeling.SAD);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_sad);

            }
        });

        imgExcited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commentDTO.setFeeling(Feeling.EXCITED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_excited);

            }
        });


        imgAnnoyed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commentDTO.setFeeling(Feeling.ANNOYED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_annoyed);

            }
        });


        imgHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commentDTO.setFeeling(Feeling.HAPPY);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_happy);

            }
        });

        layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission; telephone wins over mobile, and with neither set the intent carries
                // no number.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (telephone != null) {
                    intent.setData(Uri.parse("tel:" + telephone));
                } else if (mobile != null) {
                    intent.setData(Uri.parse("tel:" + mobile));
                }
                startActivity(intent);
            }
        });

        vasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // POSTER_CLICK and VAS items need a non-empty contentURL: the click then both asks
                // for a token for that URL and reports the ad. POSTER_VIEW items only report, and
                // not when opened from the archive. Any other marketing type makes the click do
                // nothing.
                if (itemModel.getMarketingType() == MarketingType.POSTER_CLICK || itemModel.getMarketingType() == MarketingType.VAS) {

                    if (itemModel.getContentURL() != null && !itemModel.getContentURL().equals("")) {

                        shareButtonAnim(vasButton);

                        // getToken and setAdInfo are started one after the other without waiting,
                        // so their replies can arrive in either order.
                        getToken(itemModel.getContentURL(), "");
                        setAdInfo();
                    }

                } else if (itemModel.getMarketingType() == MarketingType.POSTER_VIEW) {

                    if (!archive) {

                        setAdInfo();

                    }

                }

            }
        });

    }

    /**
     * The vertical manager goes into the inherited layoutManager field before the base setup runs;
     * the goods list gets a separate vertical manager of its own.
     */
    @Override
    protected void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
        goodsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerGoods.setLayoutManager(goodsLayoutManager);
    }

    /**
     * After the base setup, the comments list gets a CommentAdapter in place of any adapter the
     * base set, and the goods list gets a GoodAdapter; both notify methods below depend on these
     * adapters existing.
     */
    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();
        goodAdapter = new GoodAdapter(getContext());
        recyclerGoods.setAdapter(goodAdapter);
        commentAdapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * Hands the current preview list to the adapter and redraws the whole list; getComments calls
     * this only when the list is non-empty.
     */
    @Override
    protected void notifyRecyclerAdapter() {
        commentAdapter.setCommentModels(commentModels);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * pauseFragment is set to true right before it is tested, so each resume clears it and calls
     * loadOnline, fetching the item and comments again every time the fragment comes back to the
     * screen.
     */
    @Override
    public void onResume() {

        super.onResume();
        pauseFragment = true;

        if (pauseFragment) {

            pauseFragment = false;
            loadOnline();

        }

    }

    /**
     * Stops the stock polling timer together with the view; the catch covers the case where no
     * timer was ever started and countDownTimer is still null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            countDownTimer.cancel();
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels the timer again when the fragment itself is destroyed, with the same catch covering
     * a null timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            countDownTimer.cancel();
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebinds the goods list to itemModel's goods and redraws it; used by the PACKAGE, BILL,
     * CHARGE and VOUCHER branches of setDetails.
     */
    private void notifyGoodsRecyclerAdapter() {
        goodAdapter.setGoodModels(itemModel.getGoods());
        goodAdapter.notifyDataSetChanged();
    }

    /**
     * Requests a token either for a content URL with an empty good id or for a good with an empty
     * URL. The request sends the item id, the last known coordinates and the Android id. On
     * success the token is opened as a link on the https host; failures are silent.
     */
    private void getToken(String url, String goodId) {

        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        // Without a last known location, both coordinates are sent as empty strings rather than
        // being left out.
        if (Main.getLastLocation() != null) {

            // Prefixing with an empty string turns each double into its decimal text, for example
            // 35.7 becomes "35.7".
            call = serviceAPI.getToken(url, itemModel.getId(), goodId, "" + Main.getLastLocation().getLatitude(), "" + Main.getLastLocation().getLongitude(), "" + PackageManagerUtil.getAndroidId());

        } else {

            call = serviceAPI.getToken(url, itemModel.getId(), goodId, "", "", "" + PackageManagerUtil.getAndroidId());

        }

        // call is an inherited field shared by every request here, so starting this one overwrites
        // the reference to whichever request was stored before.
        call.enqueue(new Callback<ServiceResponse<String>>() {
            @Override

            public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                ServiceResponse<String> serviceResponse = response.body();

                if (response.code() == 502) {

                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;

                } else if (response.code() == 401) {

                    Main.logout();
                    getActivity().finish();
                    return;

                }

                if (serviceResponse == null) {

                    try {
                        SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                    } catch (Exception ignored) {

                    }
                    return;
                }

                // Only SUCCESS opens the page: the token in data is appended to the https host and
                // a fixed path, and ACTION_VIEW hands the address to whichever app handles it.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                    startActivity(intent);

                }

            }

            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });

    }

    /**
     * Fetches a comment preview for this item, using a single filter of item EQ itemModel's id and
     * a page size of 3. Because the result is stored only while commentModels is null, a later
     * call made on resume shows the first stored list again.
     */
    private void getComments() {

        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        filterDTO.setField("item");
        filterDTO.setOperator(OperatorType.EQ);
        filterDTO.setValue(itemModel.getId());

        ArrayList<FilterDTO> filters = new ArrayList<>();
        filters.add(filterDTO);

        searchDTO.setFilters(filters);
        // At most three comments are requested; lblAllComments opens the complete list.
        searchDTO.setSize(3);

        call = serviceAPI.searchComment(searchDTO);

        call.enqueue(new Callback<SearchServiceResponse<CommentModel>>() {
            @Override
            public void onResponse(Call<SearchServiceResponse<CommentModel>> call, Response<SearchServiceResponse<CommentModel>> response) {

                SearchServiceResponse<CommentModel> searchServiceResponse = response.body();

                if (response.code() == 502) {

                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;

                } else if (response.code() == 401) {

                    Main.logout();
                    getActivity().finish();
                    return;

                }

                if (searchServiceResponse == null) {

                    return;

                }

                if (searchServiceResponse.getStatus() == ResponseStatus.SUCCESS) {

                    // Restores the send icon and hides the wheel, using the same toggle as comment
                    // sending.
                    commentProgressVisibility(View.GONE);

                    if (commentModels == null) {

                        commentModels = searchServiceResponse.getData();

                    }

                    // An empty first result hides the whole comments block; a non-empty one shows
                    // it and pushes the list to the adapter.
                    if (commentModels.size() > 0) {

                        layoutCommentsList.setVisibility(View.VISIBLE);

                        notifyRecyclerAdapter();

                    } else {

                        layoutCommentsList.setVisibility(View.GONE);

                    }

                }

            }

            @Override
            public void onFailure(Call<SearchServiceResponse<CommentModel>> call, Throwable t) {

                // A transport failure hides the comments block, including any preview already
                // shown from an earlier fetch.
                layoutCommentsList.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Fills the page from itemModel: poster, description, the goods section chosen by the first
     * good's type, the region line, contact fields, marketing text and pictures. It then creates a
     * new commentDTO for this item and ends with the seen-status check. It runs on every load, so
     * the views it sets are refreshed each time the fragment resumes.
     */
    private void setDetails() {

        commentProgressVisibility(View.GONE);

        // Picasso loads the poster asynchronously and rounds all four corners with a radius of 30
        // and no margin.
        Picasso.with(getContext())
                .load(BaseProvider.getStaticFileUrl(itemModel.getFile()))
                .transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imgPoster);

        description.setText(itemModel.getDescription());

        // With a null or empty goods list the type switch is skipped, so neither goods layout
        // changes from its current visibility.
        if (itemModel.getGoods() != null && !itemModel.getGoods().isEmpty()) {

            // A null first good or a null good type is handled like an unsupported type: a message
            // is shown and the fragment is popped.
            if (itemModel.getGoods().get(0) != null && itemModel.getGoods().get(0).getGoodType() != null) {

                switch (itemModel.getGoods().get(0).getGoodType()) {

                    // PACKAGE, BILL, CHARGE and VOUCHER all show the goods list and hide the
                    // single-good details. The title comes from the metadata key goodsSectionTitle
                    // when it is present, found by scanning every key, and falls back to the
                    // products_list string otherwise.
                    case PACKAGE:

                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        Map<String, Object> metadata = itemModel.getMetadata();
                        if (metadata != null) {

                            String goodsSectionTitle = null;

                            for (String key : metadata.keySet()) {

                                if (key.equals("goodsSectionTitle")) {

                                    // Concatenating with an empty string turns any value into
                                    // text, so a null value stored under the key gives the title
                                    // "null" instead of the fallback.
                                    goodsSectionTitle = metadata.get(key) + "";

                                }

                            }

                            if (goodsSectionTitle != null) {

                                lblGoodsSectionTitle.setText(goodsSectionTitle);

                            } else {

                                lblGoodsSectionTitle.setText(getString(R.string.products_list));

                            }


                        } else {

                            lblGoodsSectionTitle.setText(getString(R.string.products_list));

                        }

                        notifyGoodsRecyclerAdapter();
                        break;

                    // BILL takes exactly the same path as PACKAGE.
                    case BILL:

                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        metadata = itemModel.getMetadata();

                        if (metadata != null) {

                            String goodsSectionTitle = null;

                            for (String key : metadata.keySet()) {

                                if (key.equals("goodsSectionTitle")) {

                                    goodsSectionTitle = metadata.get(key) + "";

                                }

                            }

                            if (goodsSectionTitle != null) {

                                lblGoodsSectionTitle.setText(goodsSectionTitle);

                            } else {

                                lblGoodsSectionTitle.setText(getString(R.string.products_list));

                            }


                        } else {

                            lblGoodsSectionTitle.setText(getString(R.string.products_list));

                        }

                        notifyGoodsRecyclerAdapter();
                        break;

                    // CHARGE takes exactly the same path as PACKAGE.
                    case CHARGE:

                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        metadata = itemModel.getMetadata();
                        if (metadata != null) {

                            String goodsSectionTitle = null;

                            for (String key : metadata.keySet()) {

                                if (key.equals("goodsSectionTitle")) {

                                    goodsSectionTitle = metadata.get(key) + "";

                                }

                            }

                            if (goodsSectionTitle != null) {

                                lblGoodsSectionTitle.setText(goodsSectionTitle);

                            } else {

                                lblGoodsSectionTitle.setText(getString(R.string.products_list));

                            }


                        } else {

                            lblGoodsSectionTitle.setText(getString(R.string.products_list));

                        }

                        notifyGoodsRecyclerAdapter();
                        break;

                    // VOUCHER takes exactly the same path as PACKAGE.
                    case VOUCHER:

                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        metadata = itemModel.getMetadata();

                        if (metadata != null) {

                            String goodsSectionTitle = null;

                            for (String key : metadata.keySet()) {

                                if (key.equals("goodsSectionTitle")) {

                                    goodsSectionTitle = metadata.get(key) + "";

                                }

                            }

                            if (goodsSectionTitle != null) {

                                lblGoodsSectionTitle.setText(goodsSectionTitle);

                            } else {

                                lblGoodsSectionTitle.setText(getString(R.string.products_list));

                            }


                        } else {

                            lblGoodsSectionTitle.setText(getString(R.string.products_list));

                        }

                        notifyGoodsRecyclerAdapter();
                        break;

                    // PHYSICAL swaps to the single-good detail view. The primary, resno and parent
                    // prices are shown with the toman string after them, the total is shown as
                    // text, and getAndRefreshGoodStock then fills the remaining count and the buy
                    // button and may keep polling.
                    case PHYSICAL:

                        layoutGoods.setVisibility(View.GONE);
                        layoutGoodDetail.setVisibility(View.VISIBLE);

                        lblOldPrice.setText(itemModel.getGoods().get(0).getPrimaryPrice() + " " + getString(R.string.toman));
                        lblPriceInResno.setText(itemModel.getGoods().get(0).getResnoPrice() + " " + getString(R.string.toman));
                        lblCostPerEachBuy.setText(itemModel.getGoods().get(0).getParentPrice() + " " + getString(R.string.toman));
                        lblTotalCount.setText(itemModel.getGoods().get(0).getTotal() + "");
                        getAndRefreshGoodStock(itemModel.getGoods().get(0).getId());

                        break;

                    // Any other type shows the unsupported-version message and pops this fragment;
                    // the remaining steps of setDetails still run after the pop.
                    default:

                        MessageDialog dialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                        dialog.setMessage(getString(R.string.this_item_does_not_supported_in_this_version));
                        dialog.setCloseButtonTitle(getString(R.string.ok));
                        dialog.show();
                        ((HomeActivity) getActivity()).popFragments();

                }

            } else {

                MessageDialog dialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                dialog.setMessage(getString(R.string.this_item_does_not_supported_in_this_version));
                dialog.setCloseButtonTitle(getString(R.string.ok));
                dialog.show();
                ((HomeActivity) getActivity()).popFragments();

            }

        }

        // The region line is cleared first. The cities list and then the provinces list each
        // restart it with the ad_range_is prefix, so when both lists are non-empty only the
        // provinces remain. For example, cities [A, B] with provinces [P] end as the prefix
        // followed by " P".
        cities.setText("");
        if (itemModel.getItemCities() != null && !itemModel.getItemCities().isEmpty()) {

            cities.setText(R.string.ad_range_is);

            for (int i = 0; i < itemModel.getItemCities().size(); i++) {

                cities.append(" " + itemModel.getItemCities().get(i).getName());

            }

        }
        if (itemModel.getItemProvinces() != null && itemModel.getItemProvinces().size() != 0) {

            cities.setText(R.string.ad_range_is);

            for (int i = 0; i < itemModel.getItemProvinces().size(); i++) {

                cities.append(" " + itemModel.getItemProvinces().get(i).getName());

            }

        }

        // Contact details come from metadata: a non-empty telephone is preferred, and mobile is
        // used only when it is not. The phone layout is shown for whichever one is stored, and an
        // empty string counts as absent.
        if (itemModel.getMetadata() != null) {

            if (itemModel.getMetadata().get("telephone") != null || itemModel.getMetadata().get("mobile") != null) {

                if (itemModel.getMetadata().get("telephone") != null && !itemModel.getMetadata().get("telephone").equals("")) {
                    layoutTelephone.setVisibility(View.VISIBLE);
                    telephone = itemModel.getMetadata().get("telephone").toString();
                } else if (itemModel.getMetadata().get("mobile") != null && !itemModel.getMetadata().get("mobile").equals("")) {
                    layoutTelephone.setVisibility(View.VISIBLE);
                    mobile = itemModel.getMetadata().get("mobile").toString();

                }
            }

            // Any non-null address value is shown, turned into text by concatenation; the address
            // layout is never hidden again here.
            if (itemModel.getMetadata().get("address") != null) {

                layoutAddress.setVisibility(View.VISIBLE);
                lblAddress.setText(itemModel.getMetadata().get("address") + "");

            }

        }


        marketingDescription.setText(itemModel.getMarketingDesc());

        // A new CommentDTO is made on every load, dropping any feeling chosen before; the emotion
        // and send handlers need it to exist.
        commentDTO = new CommentDTO();
        commentDTO.setItem(itemModel.getId());

        // Pictures are bound only when the list is non-null; an empty list still gets an adapter.
        if (itemModel.getPictures() != null) {

            setItemPictures();

        }

        // For a self user outside the archive the comment bar is made visible, and inside the
        // archive the share button is hidden; other users get neither change here.
        if (Main.userEntity.isSelfUser()) {

            if (!archive) {

                layoutComment.setVisibility(View.VISIBLE);

            } else {

                shareButton.setVisibility(View.GONE);

            }

        }

        // The seen status is resolved last, after itemModel's id is known; it may come from the
        // local cache or from a server request.
        getSeenCache();

    }

    /**
     * Reports an ad interaction built by getAdInfoDTO. The reply's result decides the dialog:
     * IN_PROCESS shows nothing, while any other or missing result shows a payment-failure dialog
     * with a description. Whenever a body arrives, the seen report is then refreshed with that
     * result as its reason.
     */
    private void setAdInfo() {

        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        serviceAPI.setAdInfo(getAdInfoDTO()).enqueue(new Callback<ServiceResponse<AdInfoResponse>>() {
            @Override
            public void onResponse(Call<ServiceResponse<AdInfoResponse>> call, Response<ServiceResponse<AdInfoResponse>> response) {

                ServiceResponse<AdInfoResponse> serviceResponse = response.body();

                if (response.code() == 502) {

                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;

                } else if (response.code() == 401) {

                    Main.logout();
                    getActivity().finish();
                    return;

                }

                if (serviceResponse == null) {

                    return;

                }

                // dialog stays null only for the IN_PROCESS result, which is also the only result
                // for which show() is skipped below.
                MessageDialog dialog = null;

                if (serviceResponse.getData() == null || serviceResponse.getData().getResult() == null) {

                    dialog = new MessageDialog(getContext(), DialogType.FAIL_MESSAGE);
                    dialog.setRedMessage(getString(R.string.pay_failed));
                    // With no data, or no description in the data, the dialog falls back to the
                    // unknown_error text.
                    if (serviceResponse.getData() != null && serviceResponse.getData().getDescription() != null) {

                        dialog.setMessage(serviceResponse.getData().getDescription());

                    } else {

                        dialog.setMessage(getString(R.string.unknown_error));

                    }

                } else {

                    String result = serviceResponse.getData().getResult();

                    switch (result) {

                        case "IN_PROCESS":
                            break;

                        default:

                            dialog = new MessageDialog(getContext(), DialogType.FAIL_MESSAGE);
                            dialog.setRedMessage(getString(R.string.pay_failed));
                            dialog.setMessage(serviceResponse.getData().getDescription());

                    }

                }

                // The result is read again here so that a missing data object passes null to
                // getSeenReport, which then leaves the seen icon unchanged for a NONE answer.
                String result = serviceResponse.getData() != null ? serviceResponse.getData().getResult() : null;

                // getSeenReport calls getAdInfoDTO again, replacing the adInfoDTO field with a new
                // report for the same item.
                getSeenReport(result);

                if (!"IN_PROCESS".equals(result)) {
                    // The catch keeps a failure of show(), such as after the fragment has lost its
                    // context, inside this callback.
                    try {
                        dialog.show();
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<AdInfoResponse>> call, Throwable t) {

                // On a failed report, the current adInfoDTO is added to the saved pending list,
                // which starts empty when nothing is stored. An entry whose item ID is already
                // queued is not added twice.
                try {
                    List<AdInfoDTO> pendingAdInfo = Main.getPendingAdInformation();
                    if (pendingAdInfo == null) {
                        pendingAdInfo = new ArrayList<>();
                    }

                    boolean isAdded = false;
                    for (int i = 0; i < pendingAdInfo.size(); i++) {
                        // Duplicates are judged by item id alone, so a newer report for an item
                        // that is already queued does not replace the queued one.
                        if (pendingAdInfo.get(i).getItemID().equals(adInfoDTO.getItemID())) {
                            isAdded = true;
                            break;
                        }
                    }

                    if (!isAdded) {
                        pendingAdInfo.add(adInfoDTO);
                        Main.savePendingAdInformation(pendingAdInfo);
                    }
                } catch (Exception ignore) {

                }

            }
        });

    }

    /**
     * Builds a new report and also stores it in the adInfoDTO field. The user code is the
     * NODE_CODE argument when one was given and the parent node code otherwise. The session id is
     * the install id or, when there is none, a new random UUID on each call, so two reports made
     * without an install id carry different session ids.
     */
    private AdInfoDTO getAdInfoDTO() {

        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());

        if (getArguments().getString(NODE_CODE) != null) {

            adInfoDTO.setUserCode(getArguments().getString(NODE_CODE));

        } else {

            adInfoDTO.setUserCode(Main.getParentNodeCode());

        }

        // The app signature is set to null explicitly; only the device signature hash below is
        // filled.
        adInfoDTO.setAppSign(null);

        if (Main.getInstallId() != null) {

            adInfoDTO.setSessionID(Main.getInstallId());

        } else {

            adInfoDTO.setSessionID(UUID.randomUUID().toString());

        }

        DeviceDTO deviceDTO = new DeviceDTO();
        // The device block has a fixed ANDROID OS type, the OS version and model from
        // PackageManagerUtil, and the Android id as its serial number.
        deviceDTO.setOSType("ANDROID");
        deviceDTO.setOSVersion(PackageManagerUtil.getOSVersion() + "");
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getAndroidId());
        adInfoDTO.setDeviceDTO(deviceDTO);

        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));
        adInfoDTO.setMarketingType(itemModel.getMarketingType());

        // Both branches end with a metadata map that holds the app's version code, as text, under
        // the key "version".
        if (adInfoDTO.getMetadata() != null) {

            adInfoDTO.getMetadata().put("version", PackageManagerUtil.getVersionCode(getContext()) + "");

        } else {

            HashMap<String, String> metadata = new HashMap<>();
            metadata.put("version", PackageManagerUtil.getVersionCode(getContext()) + "");
            adInfoDTO.setMetadata(metadata);

        }

        // The coordinates are left unset when no location is known, unlike getToken, which sends
        // empty strings.
        if (Main.getLastLocation() != null) {

            adInfoDTO.setLatitude(Main.getLastLocation().getLatitude() + "");
            adInfoDTO.setLongitude(Main.getLastLocation().getLongitude() + "");

        }

        return adInfoDTO;

    }

    /**
     * Shows the pictures in a horizontal list with reverse layout set to true, so the first
     * picture is placed at the list's end side. It reuses the inherited layoutManager field, which
     * initRecyclerView had filled for the comments.
     */
    private void setItemPictures() {

        itemPictureAdapter = new ItemPictureAdapter(getContext());
        itemPictureAdapter.setPictures(itemModel.getPictures());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerPictures.setLayoutManager(layoutManager);
        recyclerPictures.setAdapter(itemPictureAdapter);

    }

    /**
     * Pulses the view: both scales run through 0, 1, 0, 1, 0, 1, 1 together over 1000 ms, so each
     * of the six steps lasts about 167 ms and the last step holds full size.
     */
    private void shareButtonAnim(View v) {

        AnimatorSet scaleDown = new AnimatorSet();

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f, 0f, 1f, 0f, 1f, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f, 0f, 1f, 0f, 1f, 1f);

        scaleDown.playTogether(scaleDownX, scaleDownY);
        scaleDown.setDuration(1000);
        scaleDown.start();

    }

    /**
     * Opens the emotion picker when it is visible-hidden and closes it when it is shown; choosing
     * a feeling also closes it.
     */
    private void toggleEmotionsLayout() {

        if (layoutEmotions.getVisibility() == View.VISIBLE) {

            layoutEmotions.setVisibility(View.GONE);

        } else {

            layoutEmotions.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Accepts text longer than two characters, so "ok" (2) is rejected with a toast and "yes" (3)
     * is sent. A missing feeling is sent as UNKNOWN. The send icon is swapped for the wheel until
     * a reply or failure arrives, and success clears the text field.
     */
    private void checkAndSendComment() {

        if (txtComment.getText().toString().length() > 2) {

            commentDTO.setComment(txtComment.getText().toString());

            if (commentDTO.getFeeling() == null) {

                commentDTO.setFeeling(Feeling.UNKNOWN);

            }

            commentProgressVisibility(View.VISIBLE);

            call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).saveComment(commentDTO);
            call.enqueue(new Callback<ServiceResponse<String>>() {
                @Override
                public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                    ServiceResponse<String> serviceResponse = response.body();

                    if (response.code() == 502) {

                        // A 502 hides the wheel before showing the server message, because this
                        // branch returns before the shared reset below.
                        commentProgressVisibility(View.GONE);
                        ((HomeActivity) getActivity()).serverUpdateMessage();
                        return;

                    } else if (response.code() == 401) {

                        Main.logout();
                        getActivity().finish();
                        return;

                    }

                    // The 401 return closes the activity, so it leaves the wheel showing.
                    commentProgressVisibility(View.GONE);

                    if (serviceResponse == null) {

                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                        } catch (Exception ignored) {

                        }

                        return;

                    }

                    // A non-success status with a body hides the wheel but shows no message and
                    // keeps the typed text.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_sent));
                        } catch (Exception ignored) {

                        }

                        txtComment.setText("");

                    }

                }

                @Override
                public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {

                    // A transport failure restores the send icon and keeps the typed text so it
                    // can be sent again.
                    commentProgressVisibility(View.GONE);
                    try {
                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                    } catch (Exception ignored) {

                    }

                }
            });

        } else {

            Toast.makeText(getContext(), getString(R.string.comment_length_error), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Swaps the send icon and the wheel: VISIBLE hides the icon, any other value (GONE or
     * INVISIBLE) shows it, and the wheel takes the given value.
     */
    private void commentProgressVisibility(int visibility) {

        if (visibility == View.VISIBLE) {

            imgSendComment.setVisibility(View.GONE);

        } else {

            imgSendComment.setVisibility(View.VISIBLE);

        }

        progressWheel.setVisibility(visibility);

    }

    /**
     * Fetches the stock for a good, shows it, stores it in stock for the buy handler and styles
     * the buy button. While stock is below the first good's total, another fetch is scheduled
     * after the server's nextRequestTimeSec. Once stock reaches the total, no fetch is scheduled
     * and the button becomes an alert request.
     */
    private void getAndRefreshGoodStock(String goodId) {

        call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).getGoodStock(goodId);
        call.enqueue(new Callback<ServiceResponse<GoodStock>>() {
            @Override
            public void onResponse(Call<ServiceResponse<GoodStock>> call, Response<ServiceResponse<GoodStock>> response) {

                ServiceResponse<GoodStock> serviceResponse = response.body();

                // An answer that arrives after the view is gone starts no further refresh.
                if (getView() == null)
                    return;

                if (response.code() == 502) {

                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;

                } else if (response.code() == 401) {

                    Main.logout();
                    getActivity().finish();
                    return;

                }

                if (serviceResponse == null) {

                    return;

                }

                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                    lblRemainCount.setText(serviceResponse.getData().getStock() + "");
                    stock = serviceResponse.getData().getStock();

                    // The buy button appears only after a successful stock answer, so it stays in
                    // its layout state while the first fetch is pending or if it fails.
                    btnBuy.setVisibility(View.VISIBLE);

                    if (serviceResponse.getData().getStock() < itemModel.getGoods().get(0).getTotal()) {

                        // Seconds become milliseconds, for example 15 becomes 15000, and
                        // getStockSchedule waits that long before the next fetch.
                        getStockSchedule(goodId, serviceResponse.getData().getNextRequestTimeSec() * 1000);

                        imgCountIsOver.setVisibility(View.GONE);
                        btnBuy.setBackgroundResource(R.drawable.green_rounded_button);
                        btnBuy.setText(getString(R.string.buy));
                        layoutRemainCount.setBackgroundResource(R.drawable.red_stat_circle);
                        lblGoodRemainCount.setTextColor(getResources().getColor(R.color.md_red_500));

                    } else if (serviceResponse.getData().getStock() >= itemModel.getGoods().get(0).getTotal()) {

                        imgCountIsOver.setVisibility(View.VISIBLE);
                        btnBuy.setBackgroundResource(R.drawable.yellow_rounded_button);
                        btnBuy.setText(getString(R.string.alert_good_me));
                        layoutRemainCount.setBackgroundResource(R.drawable.green_stat_circle);
                        lblGoodRemainCount.setTextColor(getResources().getColor(R.color.md_green_500));

                    }

                }

            }

            // A failed fetch schedules nothing, so polling stops until a later setDetails reaches
            // the PHYSICAL branch again.
            @Override
            public void onFailure(Call<ServiceResponse<GoodStock>> call, Throwable t) {

            }
        });

    }

    /**
     * Uses a CountDownTimer only as a delay: onTick does nothing, and onFinish starts the next
     * stock fetch after delayMillis.
     */
    private void getStockSchedule(String goodId, int delayMillis) {

        // One polling chain at a time: the timer it replaces is cancelled, so teardown's cancel
        // stops the only one.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // The 1000 ms tick interval only affects onTick, which is empty, so it has no visible
        // effect.
        countDownTimer = new CountDownTimer(delayMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                // Each poll can schedule the next one, which cancels and replaces this timer.
                getAndRefreshGoodStock(goodId);
            }
        }.start();

    }

    /**
     * Registers an alert for the given good. Success shows a confirmation toast, a missing body or
     * a transport failure shows connection_failed, and other statuses stay silent.
     */
    private void goodAlert(String goodId) {

        call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).goodAlert(goodId);
        call.enqueue(new Callback<ServiceResponse<GoodStock>>() {
            @Override
            public void onResponse(Call<ServiceResponse<GoodStock>> call, Response<ServiceResponse<GoodStock>> response) {

                ServiceResponse<GoodStock> serviceResponse = response.body();

                if (response.code() == 502) {

                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;

                } else if (response.code() == 401) {

                    Main.logout();
                    getActivity().finish();
                    return;

                }

                if (serviceResponse == null) {

                    try {
                        SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                    } catch (Exception ignored) {

                    }
                    return;

                }

                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                    Toast.makeText(getContext(), getString(R.string.good_request_subbmitted), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onFailure(Call<ServiceResponse<GoodStock>> call, Throwable t) {

                try {
                    SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                } catch (Exception ignored) {

                }

            }
        });

    }

    /**
     * Asks the server whether this item counts as seen, using a new report from getAdInfoDTO, and
     * checks no 502 or 401. SELF and DEVICE show the seen icon and cache the type with the seen
     * date. NONE shows an error or in-process icon chosen by reason and caches that reason. Any
     * other type hides the icon.
     */
    private void getSeenReport(String reason) {
        call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie(), true).getSeenReport(getAdInfoDTO());

        call.enqueue(new Callback<ServiceResponse<SeenResponse>>() {
            @Override
            public void onResponse(Call<ServiceResponse<SeenResponse>> call, Response<ServiceResponse<SeenResponse>> response) {

                ServiceResponse<SeenResponse> serviceResponse = response.body();

                if (serviceResponse == null) {

                    return;

                }

                if (serviceResponse.getData() != null) {

                    switch (serviceResponse.getData().getSeenType()) {

                        case SELF:
                            // The cache gets the type, a null reason and the seen date;
                            // getSeenCache later reads the date back as the third comma-separated
                            // part of the cached value.
                            Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.SELF), null, serviceResponse.getData().getSeenDate());
                            try {
                                imgSeen.setVisibility(View.VISIBLE);
                                imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));

                                imgSeen.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        MessageDialog dialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                        // Days are whole days elapsed, rounded down: a seen date
                                        // 36 hours ago gives 1, and anything under 24 hours gives
                                        // 0 and the "today" message.
                                        long day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - serviceResponse.getData().getSeenDate());

                                        if (day == 0) {

                                            dialog.setMessage(getString(R.string.seen_at_today));

                                        } else {

                                            dialog.setMessage(String.format(getString(R.string.seen_at_time), day + ""));

                                        }

                                        dialog.show();

                                    }
                                });
                            } catch (Exception ignored) {

                            }
                            break;

                        case DEVICE:
                            // DEVICE is handled like SELF but with the by-device messages, and its
                            // view updates are not wrapped in a catch.
                            Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.DEVICE), null, serviceResponse.getData().getSeenDate());

                            imgSeen.setVisibility(View.VISIBLE);
                            imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));

                            imgSeen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    MessageDialog dialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                    long day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - serviceResponse.getData().getSeenDate());

                                    if (day == 0) {

                                        dialog.setMessage(getString(R.string.seen_at_today_by_device));

                                    } else {

                                        dialog.setMessage(String.format(getString(R.string.seen_at_time_by_device), day + ""));

                                    }

                                    dialog.show();

                                }
                            });
                            break;

                        case NONE:

                            // With NONE the icon depends on reason; a null reason, as on the first
                            // check with no cache entry, leaves the icon as it is.
                            if (reason != null) {

                                switch (reason) {

                                    // Each named reason shows the error icon with its own message
                                    // and caches NONE with that reason, so the next load passes it
                                    // back in through getSeenCache.
                                    case "NOT_LOGIN":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.not_login_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "NOT_LOGIN");
                                        break;


                                    case "NOT_FOUND_CITY":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.not_found_city_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "NOT_FOUND_CITY");
                                        break;

                                    case "NOT_FOUND_PROVINCE":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.not_found_province_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "NOT_FOUND_PROVINCE");
                                        break;

                                    case "INVALID_PROVINCE":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.invalid_province_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "INVALID_PROVINCE");
                                        break;

                                    case "INVALID_IP":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.invalid_ip_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "INVALID_IP");
                                        break;

                                    case "UNKNOWN":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.unknown_location));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "UNKNOWN");
                                        break;

                                    // IN_PROCESS uses its own icon and message, and its view
                                    // updates and caching are wrapped in a catch.
                                    case "IN_PROCESS": {
                                        try {
                                            imgSeen.setVisibility(View.VISIBLE);
                                            imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_inprocess));

                                            imgSeen.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                    errorDialog.setMessage(getString(R.string.in_process_seen_message));
                                                    errorDialog.show();

                                                }
                                            });

                                            Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "IN_PROCESS");
                                        } catch (Exception ignore) {

                                        }
                                        break;
                                    }

                                    case "BLOCK_IP":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.block_ip_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "BLOCK_IP");
                                        break;

                                    case "INVALID_ITEM":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.invalid_item_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "INVALID_ITEM");
                                        break;

                                    case "INVALID_USER_CODE":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.invalid_user_code_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "INVALID_USER_CODE");
                                        break;

                                    case "INVALID_CITY":

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.invalid_city_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "INVALID_CITY");
                                        break;

                                    // Unlisted reasons show a generic message and, unlike the
                                    // named ones, are not cached, so the next load asks the server
                                    // again with no reason.
                                    default:

                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));

                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog errorDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                errorDialog.setMessage(getString(R.string.other_reason_seen_message));
                                                errorDialog.show();

                                            }
                                        });

                                }

                            }


                            break;

                        // Any other seen type hides the icon entirely.
                        default:

                            imgSeen.setVisibility(View.GONE);

                    }

                }

            }

            // A transport failure leaves the seen icon in whatever state it already had.
            @Override
            public void onFailure(Call<ServiceResponse<SeenResponse>> call, Throwable t) {

            }
        });

    }

    /**
     * Picks the seen status for this item from the local cache. With no cache entry, the server is
     * asked with no reason. A cached NONE asks the server again, passing the cached second part as
     * the reason. A cached DEVICE or SELF is shown locally without a request. For example, a SELF
     * entry whose third part is a timestamp from two days ago makes a click show the seen_at_time
     * message with 2.
     */
    private void getSeenCache() {

        if (Main.getCachedSeenTypeValue(itemModel.getId()) == null) {

            getSeenReport(null);

        } else {

            // The cached value is read and split on commas again for each test; its first part
            // holds the seen type's name as produced by String.valueOf.
            if (Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[0].equals(String.valueOf(SeenType.NONE))) {

                getSeenReport(Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[1]);

            } else if (Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[0].equals(String.valueOf(SeenType.DEVICE))) {

                imgSeen.setVisibility(View.VISIBLE);
                imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));

                imgSeen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MessageDialog dialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                        // The date is read and parsed from the cache each time the icon is
                        // clicked, not once when the listener is set.
                        long day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - Long.parseLong(Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[2]));

                        if (day == 0) {

                            dialog.setMessage(getString(R.string.seen_at_today_by_device));

                        } else {

                            dialog.setMessage(String.format(getString(R.string.seen_at_time_by_device), day + ""));

                        }

                        dialog.show();

                    }
                });

            } else if (Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[0].equals(String.valueOf(SeenType.SELF))) {

                imgSeen.setVisibility(View.VISIBLE);
                imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));

                imgSeen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MessageDialog dialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                        // Same computation as for DEVICE, but the messages are the ones for the
                        // user's own view.
                        long day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - Long.parseLong(Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[2]));

                        if (day == 0) {

                            dialog.setMessage(getString(R.string.seen_at_today));

                        } else {

                            dialog.setMessage(String.format(getString(R.string.seen_at_time), day + ""));

                        }

                        dialog.show();

                    }
                });

            }

        }


    }


}
