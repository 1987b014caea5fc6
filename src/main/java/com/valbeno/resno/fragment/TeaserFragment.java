/*
 * Shows one item's teaser screen and runs the actions offered on it. loadOnline obtains the item,
 * either from a Gson JSON argument or by fetching it by id. It then calls setDetails to lay out
 * the views by the first good's type, getComments to load a three-comment preview, and
 * getSeenCache to show the seen badge from the local cache or the server. The click listeners all
 * read itemModel at click time, so they only work once a load has finished. Every request is
 * stored in the inherited call field, and teardown cancels that call and the stock-polling
 * countDownTimer.
 */
package com.valbeno.resno.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.valbeno.resno.activity.VideoPlayerActivity;
import com.valbeno.resno.adapter.CommentAdapter;
import com.valbeno.resno.adapter.GoodAdapter;
import com.valbeno.resno.adapter.ItemPictureAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.CustomDialogUtil;
import com.valbeno.resno.util.DeviceInchesUtil;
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
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds on BaseFragment through the overridden hooks registerWidgets, setListeners,
 * initRecyclerView, setRecyclerAdapter, notifyRecyclerAdapter and loadOnline. The fields mainView,
 * progressWheel, recyclerView, layoutManager, call, pauseFragment, layoutConnectionProblem and
 * btnRetry are not declared here, so they are inherited from it.
 */
public class TeaserFragment extends BaseFragment {

    /**
     * Argument key for the item as Gson JSON; when present, loadOnline uses it and never fetches
     * the item by ITEM_ID.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    /**
     * Argument key for the item id, fetched from the server only when no ITEM_MODEL JSON was
     * supplied.
     */
    public static final String ITEM_ID = "ITEM_ID";
    /**
     * Argument key whose value becomes the ad info user code in getAdInfoDTO; without it, Main's
     * parent node code is used.
     */
    public static final String NODE_CODE = "NODE_CODE";
    /**
     * Argument key for the archive flag; when true, self users lose the share button and the flag
     * is passed on to the video player.
     */
    public static final String ARCHIVE = "ARCHIVE";

    private FrameLayout layoutTeaser;
    private FrameLayout layoutAll;
    private LinearLayout layoutDetails;
    private LinearLayout layoutGoodDetail;
    private LinearLayout layoutRemainCount;
    private LinearLayout layoutVas;
    private LinearLayout layoutEmotions;
    private LinearLayout layoutPlay;
    private LinearLayout layoutCommentsList;
    private LinearLayout layoutTelephone;
    private LinearLayout layoutAddress;
    private LinearLayout layoutGoods;
    private BaseRecyclerView recyclerPictures;
    private BaseRecyclerView recyclerGoods;

    /**
     * Layout manager kept separately for the goods list, because the inherited layoutManager is
     * replaced by the horizontal pictures manager in setItemPictures.
     */
    private RecyclerView.LayoutManager goodsLayoutManager ;

    private BaseImageView imgEmotions;
    private BaseImageView imgPreImage;
    private BaseImageView imgSendComment;
    private BaseImageView imgExcited;
    private BaseImageView imgAnnoyed;
    private BaseImageView imgSad;
    private BaseImageView imgHappy;
    private BaseImageView imgSeen;
    /**
     * Shown by getAndRefreshGoodStock once the stock count reaches the good's total, and hidden
     * again while it is below.
     */
    private BaseImageView imgCountIsOver;

    private FrameLayout layoutComment;
    private FrameLayout layoutCall;

    private BaseButton shareButton;
    private BaseButton btnBuy;
    private BaseButton btnVas;

    private BaseTextView cities;
    private BaseTextView description;
    private BaseTextView marketingDescription;
    private BaseEditText txtComment;

    private BaseTextView lblGoodsSectionTitle;
    private BaseTextView lblOldPrice;
    private BaseTextView lblPriceInResno;
    private BaseTextView lblRemainCount;
    private BaseTextView lblTotalCount;
    private BaseTextView lblCostPerEachBuy;
    private BaseTextView lblGoodRemainCount;
    private BaseTextView lblAddress;
    private BaseTextView lblAllComments;

    private ProgressWheel commentsProgressWheel;

    /**
     * Set from item metadata in setDetails; the call listener dials telephone when it is non-null
     * and falls back to mobile.
     */
    private String telephone = null;
    private String mobile = null;

    /**
     * Stays null until loadOnline parses or fetches the item; setDetails, the listeners and every
     * request read it.
     */
    private ItemModel itemModel;
    private ItemPictureAdapter itemPictureAdapter;
    private CommentAdapter commentAdapter;
    private GoodAdapter goodAdapter;
    /**
     * Recreated for each setDetails with the item id, so a reload clears any chosen feeling; the
     * feeling icons set its feeling and checkAndSendComment sets its text.
     */
    private CommentDTO commentDTO;
    /**
     * Overwritten by every getAdInfoDTO call, so it only holds the most recently built ad info.
     */
    private AdInfoDTO adInfoDTO;
    /**
     * Filled only while still null, so the first successful comment search decides its contents
     * and later searches keep the existing list.
     */
    private ArrayList<CommentModel> commentModels ;

    private int lastCommentsPage = 1;
    private int nextPage = 0;
    /**
     * Holds the single pending stock re-poll; getStockSchedule replaces it, and onDestroyView and
     * onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Sent to the server as teaser metadata by getAdInfoDTO through setTeaserMetadata.
     */
    private boolean seen = false;
    private boolean archive = false;

    /**
     * Latest stock count from getAndRefreshGoodStock, compared with the first good's total on each
     * buy click; it stays 0 until the first successful stock response.
     */
    private int stock = 0 ;

    private CustomDialogUtil customDialogUtil;

    @Override
    protected void registerWidgets() {
        shareButton = mainView.findViewById(R.id.share_button);
        layoutPlay = mainView.findViewById(R.id.layout_play);
        description = mainView.findViewById(R.id.lbl_description);
        cities = mainView.findViewById(R.id.cities);
        marketingDescription = mainView.findViewById(R.id.marketing_description);
        imgEmotions = mainView.findViewById(R.id.img_emotions);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);
        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        layoutComment = mainView.findViewById(R.id.layout_comment);
        txtComment = mainView.findViewById(R.id.txt_comment);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        imgPreImage = mainView.findViewById(R.id.img_pre_image);
        layoutTeaser = mainView.findViewById(R.id.layout_teaser);
        recyclerPictures = mainView.findViewById(R.id.recycler_pictures);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        btnRetry = mainView.findViewById(R.id.btn_retry);
        layoutDetails = mainView.findViewById(R.id.layout_details);
        layoutCommentsList = mainView.findViewById(R.id.layout_comments_list);
        commentsProgressWheel = mainView.findViewById(R.id.comments_progress_wheel);
        recyclerView = mainView.findViewById(R.id.recycler_comments);
        recyclerGoods = mainView.findViewById(R.id.recycler_goods);
        // Turns off nested scrolling for the goods list so it doesn't take part in nested
        // scrolling with its parent.
        recyclerGoods.setNestedScrollingEnabled(false);
        lblGoodsSectionTitle = mainView.findViewById(R.id.lbl_goods_section_title);
        layoutGoods = mainView.findViewById(R.id.layout_goods);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutTelephone = mainView.findViewById(R.id.layout_telephone);
        layoutAddress = mainView.findViewById(R.id.layout_address);
        layoutCall = mainView.findViewById(R.id.layout_call);
        imgSeen = mainView.findViewById(R.id.img_seen);
        layoutGoodDetail = mainView.findViewById(R.id.layout_good_detail);
        layoutRemainCount = mainView.findViewById(R.id.layout_remain_count);
        layoutVas = mainView.findViewById(R.id.layout_vas);
        lblOldPrice = mainView.findViewById(R.id.lbl_old_price);
        // ORs the strike-through flag into the existing paint flags, so the old price is struck
        // out and the flags already set stay in place.
        lblOldPrice.setPaintFlags(lblOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//add line in Textview
        lblPriceInResno = mainView.findViewById(R.id.lbl_price_in_resno);
        lblRemainCount = mainView.findViewById(R.id.lbl_remain_count);
        lblTotalCount = mainView.findViewById(R.id.lbl_total_count);
        lblCostPerEachBuy = mainView.findViewById(R.id.lbl_cost_per_each_buy);
        lblGoodRemainCount = mainView.findViewById(R.id.lbl_good_remain_count);
        lblAddress = mainView.findViewById(R.id.lbl_address);
        lblAllComments = mainView.findViewById(R.id.lbl_all_comments);
        imgCountIsOver = mainView.findViewById(R.id.img_count_is_over);
        btnBuy = mainView.findViewById(R.id.btn_buy);
        btnVas = mainView.findViewById(R.id.btn_vas);

        // Picks the teaser's minimum height by screen size class: exactly "SMALL" gets the small
        // dimension and any other value gets the large one. The float pixel size is truncated by
        // the int cast.
        DeviceInchesUtil deviceInchesUtil = new DeviceInchesUtil(getContext());
        if (deviceInchesUtil.getSize().equals("SMALL")) {
            layoutTeaser.setMinimumHeight((int) getResources().getDimension(R.dimen.small_inches_teaser_height));
        } else {
            layoutTeaser.setMinimumHeight((int) getResources().getDimension(R.dimen.large_inches_teaser_height));

        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Passes false for attachToRoot because the fragment's host adds the returned view itself.
        return inflater.inflate(R.layout.fragment_teaser, container, false);
    }

    @Override
    public void onResume() {
        // Reloads only when onPause has set pauseFragment, so coming back from the player, browser
        // or dialer refreshes the item, comments, stock and seen badge. The flag is cleared right
        // after the reload, so the next resume reloads again only after another pause.
        super.onResume();

        if(pauseFragment){
            loadOnline();
            pauseFragment = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume knows to run loadOnline again.
        pauseFragment = true;
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // Only sets archive to true and never back to false, so once an archived load has run the
        // flag stays on for this fragment.
        if (getArguments().getBoolean(ARCHIVE, false)) {
            archive = true;
        }
        if (getArguments().getString(ITEM_MODEL, null) != null) {
            // Uses the item parsed from JSON directly, with no network call. setDetails,
            // getComments and getSeenCache all read itemModel, so it must be assigned before them.
            itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);
            setDetails();
            getComments();
            getSeenCache();
        } else if (getArguments().getString(ITEM_ID, null) != null) {
            // Unlike the other requests in this class, this service is created without the session
            // cookie.
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);

            service.item(getArguments().getString(ITEM_ID, null)).enqueue(new Callback<ServiceResponse<ItemModel>>() {
                @Override
                public void onResponse(Call<ServiceResponse<ItemModel>> call, Response<ServiceResponse<ItemModel>> response) {
                    final ServiceResponse<ItemModel> serviceResponse = response.body();

                    // Handles 401 before looking at the body: it logs out through Main and
                    // finishes the host activity, so the rest of the callback is skipped.
                    if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                        return;
                    }
                    // A missing body shows the load-failure snackbar; any exception from showing
                    // it is swallowed and the callback simply returns.
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeLoadFailureSnackBar(getContext(), layoutAll);
                        } catch (Exception ex){

                        }
                        return;
                    }
                    // Runs the same three steps, in the same order, as the JSON path above.
                    itemModel = serviceResponse.getData();
                    setDetails();
                    getComments();
                    getSeenCache();
                }

                @Override
                public void onFailure(Call<ServiceResponse<ItemModel>> call, Throwable t) {
                    // A transport failure shows the same load-failure snackbar, with exceptions
                    // swallowed.
                    try {
                        SnackUtil.makeLoadFailureSnackBar(getContext(), layoutAll);
                    } catch (Exception ex){

                    }
                }
            });

        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses only the first good. A stock at or above its total registers an alert
                // instead of buying: with a total of 100, a stock of 100 calls goodAlert, while a
                // stock of 40 calls getToken.
                if(stock >= itemModel.getGoods().get(0).getTotal()){
                    goodAlert(itemModel.getGoods().get(0).getId());
                }else{
                    getToken(itemModel.getGoods().get(0).getId());
                }
            }
        });

        lblAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list by pushing CommentsFragment with this item's id onto
                // the current tab of HomeActivity.
                CommentsFragment commentsFragment = new CommentsFragment();
                Bundle args = new Bundle();

                args.putString(CommentsFragment.ITEM_ID, itemModel.getId());
                commentsFragment.setArguments(args);
                ((HomeActivity) getActivity()).pushFragments(((HomeActivity) getActivity()).getCurrentTab(),
                        commentsFragment, true , true);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the pop animation and at the same time builds a plain-text ACTION_SEND
                // intent shown through a chooser.
                shareButtonAnim(shareButton);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Encodes the item code for the share text with Main's own node code for self
                // users and with the parent node code for everyone else.
                if (Main.userEntity.isSelfUser()){
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.teaser_share_text),
                            itemModel.getSubject(), NodeItemUtil.encoder(itemModel.getCode(), Main.getOwnNodeCode())));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.teaser_share_text),
                            itemModel.getSubject(), NodeItemUtil.encoder(itemModel.getCode(), Main.getParentNodeCode())));
                }
                startActivity(Intent.createChooser(intent, getString(R.string.share_item_via)));
            }
        });

        layoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches a playable path first; the player activity is only started from that
                // request's response.
                getPathAndPlay();
            }
        });


        imgEmotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the feeling picker panel.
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
            public void onClick(View v) {
                // Records the feeling in commentDTO, closes the panel and shows the chosen face on
                // the picker button. The other three feeling icons follow the same pattern, and a
                // later pick overwrites an earlier one.
                commentDTO.setFeeling(Feeling.SAD);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_sad);
            }
        });

        imgExcited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDTO.setFeeling(Feeling.EXCITED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_excited);
            }
        });

        imgAnnoyed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDTO.setFeeling(Feeling.ANNOYED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_annoyed);
            }
        });

        imgHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDTO.setFeeling(Feeling.HAPPY);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_happy);
            }
        });

        layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses ACTION_DIAL, which opens the dialer with the number filled in rather than
                // placing the call. If neither telephone nor mobile is set, the dialer opens with
                // no number.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                if (telephone != null){
                    phoneIntent.setData(Uri.parse("tel:" + telephone));
                } else if (mobile != null) {
                    phoneIntent.setData(Uri.parse("tel:" + mobile));
                }
                startActivity(phoneIntent);
            }
        });

        btnVas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's content URL where getToken expects a good id, reusing the same
                // token request and browser launch as buying.
                getToken(itemModel.getContentURL());
            }
        });

    }

    @Override
    protected void initRecyclerView() {
        // Sets the inherited layoutManager to a vertical list before the super call;
        // setItemPictures later replaces it with the horizontal pictures manager.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
        // The goods list gets its own vertical manager, so replacing layoutManager does not affect
        // it.
        goodsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerGoods.setLayoutManager(goodsLayoutManager);
    }

    @Override
    protected void setRecyclerAdapter() {
        // Creates both adapters empty; setDetails fills the goods adapter and the comment search
        // fills the comment adapter.
        super.setRecyclerAdapter();
        goodAdapter = new GoodAdapter(getContext());
        recyclerGoods.setAdapter(goodAdapter);
        commentAdapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {

        // Hands the cached commentModels to the adapter and redraws the whole list.
        commentAdapter.setCommentModels(commentModels);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancels the stock timer and the request held in call in separate try blocks, so an
        // exception from one does not skip the other. A null timer, for example before any
        // physical good was shown, is one such case.
        super.onDestroyView();
        try{
            countDownTimer.cancel();
        }catch (Exception ex){

        }try {
            call.cancel();
        } catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        // Both cancels share one try block here, so an exception from the first skips the second;
        // onDestroyView has already attempted both separately.
        super.onDestroy();
        try{
            countDownTimer.cancel();
            call.cancel();
        }catch (Exception ex){

        }

    }

    private void getPathAndPlay(){

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        call = service.getFilePath(itemModel.getFile());

        call.enqueue(new Callback<ServiceResponse<String>>() {
            @Override
            public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                final ServiceResponse<String> serviceResponse = response.body();

                // A missing body shows connection_failed, but only while the fragment is added and
                // layoutComment exists.
                if (serviceResponse == null){
                    if (isAdded() && layoutComment != null){
                        try{
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                        } catch (Exception ex){}
                    }
                    return;
                }

                // A non-null, non-empty path starts VideoPlayerActivity with the URL, the item
                // JSON, fresh ad info JSON and the archive flag. A null or empty path shows
                // cdn_failed instead.
                if (serviceResponse.getData() != null && !serviceResponse.getData().equals("")){

                    Intent videoPlayerIntent = new Intent(getContext(), VideoPlayerActivity.class);
                    videoPlayerIntent.putExtra("URL", serviceResponse.getData());
                    videoPlayerIntent.putExtra("ITEM_MODEL", new Gson().toJson(itemModel));
                    // Ad info is built at this moment, so it carries the current location, install
                    // id and device data.
                    videoPlayerIntent.putExtra("AD_INFO", new Gson().toJson(getAdInfoDTO()));
                    videoPlayerIntent.putExtra("ARCHIVE", archive);
                    startActivity(videoPlayerIntent);

                } else {
                    if (isAdded() && layoutComment != null){
                        try{
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.cdn_failed));
                        } catch (Exception ex){}
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                // Unlike onResponse, the failure path has no isAdded check; any exception from the
                // snackbar is swallowed.
                try{
                    SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                } catch (Exception ex){

                }
            }
        });
    }

    private void getComments(){

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        filterDTO.setField("item");
        filterDTO.setOperator(OperatorType.EQ);
        filterDTO.setValue(itemModel.getId());
        ArrayList<FilterDTO> filterDTOs = new ArrayList<>();
        filterDTOs.add(filterDTO);


        searchDTO.setFilters(filterDTOs);
        searchDTO.setSize(3);

        call = service.searchComment(searchDTO);

        call.enqueue(new Callback<SearchServiceResponse<CommentModel>>() {
            @Override
            public void onResponse(Call<SearchServiceResponse<CommentModel>> call, Response<SearchServiceResponse<CommentModel>> response) {

                final SearchServiceResponse<CommentModel> searchResponse = response.body();
                // A 502 is checked first and asks HomeActivity to show its server update message;
                // 401 is checked next and logs out.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                if (searchResponse == null) {
                    return;
                }

                // Only a SUCCESS status changes the view; any other status leaves the section as
                // it was.
                if (searchResponse.getStatus() == ResponseStatus.SUCCESS){

                    commentProgressVisibility(View.GONE);

                    // Assigns the result only when no list is cached yet, so a reload after a
                    // pause redraws the list from the first load.
                    if(commentModels == null){
                        commentModels = searchResponse.getData();
                    }

                    // An empty result hides the whole comments section; a non-empty one shows it
                    // and refreshes the adapter.
                    if(commentModels.size() > 0) {
                        layoutCommentsList.setVisibility(View.VISIBLE);
                        notifyRecyclerAdapter();
                    }else{
                        layoutCommentsList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchServiceResponse<CommentModel>> call, Throwable t) {
                // A transport failure hides the comments section.
                layoutCommentsList.setVisibility(View.GONE);
            }
        });

    }

    private void setDetails(){

        // Shows the send icon and hides the inherited progress wheel, since no comment is being
        // sent.
        commentProgressVisibility(View.GONE);
        // Shows the VAS block for VAS marketing; nothing here hides it for other types.
        if (itemModel.getMarketingType() == MarketingType.VAS) {
            layoutVas.setVisibility(View.VISIBLE);
        }

        if (itemModel.getGoods() != null && !itemModel.getGoods().isEmpty()) {

            // A null first good, or a good without a type, is treated the same as an unknown type:
            // dialog plus pop.
            if (itemModel.getGoods().get(0) == null || itemModel.getGoods().get(0).getGoodType() == null) {
                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                messageDialog.setMessage(getString(R.string.this_item_does_not_supported_in_this_version));
                messageDialog.setCloseButtonTitle(getString(R.string.ok));
                messageDialog.show();
                ((HomeActivity) getActivity()).popFragments();
            } else {

                switch (itemModel.getGoods().get(0).getGoodType()) {
                    // For a physical good, shows the single-good detail block with primary, resno
                    // and parent prices, each followed by the toman string. It then starts the
                    // stock polling chain that drives the buy button.
                    case PHYSICAL:
                        layoutGoodDetail.setVisibility(View.VISIBLE);
                        layoutGoods.setVisibility(View.GONE);
                        lblOldPrice.setText(itemModel.getGoods().get(0).getPrimaryPrice() + " " + getString(R.string.toman));
                        lblPriceInResno.setText(itemModel.getGoods().get(0).getResnoPrice() + " " + getString(R.string.toman));
                        lblCostPerEachBuy.setText(itemModel.getGoods().get(0).getParentPrice() + " " + getString(R.string.toman));
                        // Concatenating with an empty string turns the numeric total into text.
                        lblTotalCount.setText("" + itemModel.getGoods().get(0).getTotal());
                        getAndRefreshGoodStock(itemModel.getGoods().get(0).getId());
                        break;
                    // Voucher, charge, bill and package goods share one layout: the goods list is
                    // shown, the single-good block is hidden and the section title comes from
                    // metadata.
                    case VOUCHER:
                        layoutGoodDetail.setVisibility(View.GONE);
                        layoutGoods.setVisibility(View.VISIBLE);

                        Map<String, Object> metadata = itemModel.getMetadata();

                        if (metadata != null){

                            Set<String> keys = metadata.keySet();
                            String title = null;

                            // Scans all keys for "goodsSectionTitle", which is the same as a
                            // direct get on that key. The value is stringified with + "", so a key
                            // present with a null value gives the title "null", while a missing
                            // key falls back to products_list.
                            for (String key : keys){
                                if (key.equals("goodsSectionTitle")) {
                                    title = metadata.get(key) + "";
                                }
                            }

                            if (title != null){
                                lblGoodsSectionTitle.setText(title);
                            } else {
                                lblGoodsSectionTitle.setText(getString(R.string.products_list));
                            }

                        } else {
                            lblGoodsSectionTitle.setText(getString(R.string.products_list));
                        }

                        // Hands every good of the item to the goods adapter, not only the first.
                        notifyGoodsRecyclerAdapter();
                        break;
                    // Same as the voucher case: goods list plus a metadata or default section
                    // title.
                    case CHARGE:
                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        metadata = itemModel.getMetadata();

                        if (metadata != null){

                            Set<String> keys = metadata.keySet();
                            String title = null;

                            for (String key : keys){
                                if(key.equals("goodsSectionTitle")){
                                    title = metadata.get(key) + "";
                                }
                            }

                            if (title != null){
                                lblGoodsSectionTitle.setText(title);
                            } else {
                                lblGoodsSectionTitle.setText(getString(R.string.products_list));
                            }

                        } else {
                            lblGoodsSectionTitle.setText(getString(R.string.products_list));
                        }

                        notifyGoodsRecyclerAdapter();
                        break;
                    // Same as the voucher case: goods list plus a metadata or default section
                    // title.
                    case BILL:
                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        metadata = itemModel.getMetadata();

                        if (metadata != null){

                            Set<String> keys = metadata.keySet();
                            String title = null;

                            for (String key : keys){
                                if(key.equals("goodsSectionTitle")){
                                    title = metadata.get(key) + "";
                                }
                            }

                            if (title != null){
                                lblGoodsSectionTitle.setText(title);
                            } else {
                                lblGoodsSectionTitle.setText(getString(R.string.products_list));
                            }

                        } else {
                            lblGoodsSectionTitle.setText(getString(R.string.products_list));
                        }

                        notifyGoodsRecyclerAdapter();
                        break;
                    // Same as the voucher case: goods list plus a metadata or default section
                    // title.
                    case PACKAGE:
                        layoutGoods.setVisibility(View.VISIBLE);
                        layoutGoodDetail.setVisibility(View.GONE);

                        metadata = itemModel.getMetadata();

                        if (metadata != null){

                            Set<String> keys = metadata.keySet();
                            String title = null;

                            for (String key : keys){
                                if(key.equals("goodsSectionTitle")){
                                    title = metadata.get(key) + "";
                                }
                            }

                            if (title != null){
                                lblGoodsSectionTitle.setText(title);
                            } else {
                                lblGoodsSectionTitle.setText(getString(R.string.products_list));
                            }

                        } else {
                            lblGoodsSectionTitle.setText(getString(R.string.products_list));
                        }

                        notifyGoodsRecyclerAdapter();
                        break;
                    default:
                        // Any other good type gets the unsupported-version dialog and pops the
                        // fragment.
                        MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                        messageDialog.setMessage(getString(R.string.this_item_does_not_supported_in_this_version));
                        messageDialog.setCloseButtonTitle(getString(R.string.ok));
                        messageDialog.show();
                        ((HomeActivity) getActivity()).popFragments();
                        break;
                }
            }
        } else {
            // A null or empty goods list is handled like an unsupported type.
            MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
            messageDialog.setMessage(getString(R.string.this_item_does_not_supported_in_this_version));
            messageDialog.setCloseButtonTitle(getString(R.string.ok));
            messageDialog.show();
            ((HomeActivity) getActivity()).popFragments();
        }

        description.setText(itemModel.getDescription());

        // Clears the range text first, so an item with neither cities nor provinces shows nothing.
        cities.setText("");

        if(itemModel.getItemCities() != null && itemModel.getItemCities().size() != 0){
            cities.setText(R.string.ad_range_is);
            for(int i = 0 ; i < itemModel.getItemCities().size(); i++){
                cities.append(" " + itemModel.getItemCities().get(i).getName());
            }
        }
        // Provinces call setText again, which replaces any city text. With cities [A, B] and
        // provinces [P], the label reads ad_range_is followed by " P" only.
        if(itemModel.getItemProvinces() != null && itemModel.getItemProvinces().size() != 0){
            cities.setText(R.string.ad_range_is);
            for(int i = 0 ; i < itemModel.getItemProvinces().size(); i++){
                cities.append(" " + itemModel.getItemProvinces().get(i).getName());
            }
        }

        // Loads the teaser pre-image from the static file URL built from the metadata value, with
        // 30 px rounded corners on every side and no margin.
        if(itemModel.getMetadata() != null && itemModel.getMetadata().get("teaserPreImageFile") != null) {
            Picasso
                    .with(getContext())
                    .load(BaseProvider.getStaticFileUrl(itemModel.getMetadata().get("teaserPreImageFile").toString()))
                    .transform(new RoundedCornersTransformation(30,0, RoundedCornersTransformation.CornerType.ALL))
                    .into(imgPreImage);
        }

        if(itemModel.getMetadata() != null){

            // Prefers telephone over mobile, and an empty string counts as absent. When telephone
            // is "" and mobile is set, mobile is used; only one of the two fields is assigned per
            // load.
            if(itemModel.getMetadata().get("telephone") != null ||
                    itemModel.getMetadata().get("mobile") != null){

                if (itemModel.getMetadata().get("telephone") != null &&
                        !itemModel.getMetadata().get("telephone").equals("")){
                    layoutTelephone.setVisibility(View.VISIBLE);
                    telephone = itemModel.getMetadata().get("telephone").toString();
                } else if (itemModel.getMetadata().get("mobile") != null &&
                        !itemModel.getMetadata().get("mobile").equals("")){
                    layoutTelephone.setVisibility(View.VISIBLE);
                    mobile = itemModel.getMetadata().get("mobile").toString();
                }
            }

            // Shows the address block for any non-null address value, converting it with
            // String.valueOf.
            if(itemModel.getMetadata().get("address") != null){
                layoutAddress.setVisibility(View.VISIBLE);
                lblAddress.setText(String.valueOf(itemModel.getMetadata().get("address")));
            }
        }

        marketingDescription.setText(itemModel.getMarketingDesc());
        // Builds a new comment request for this item, so the feeling from a previous load is
        // dropped.
        commentDTO = new CommentDTO();
        commentDTO.setItem(itemModel.getId());
        // Pictures are only wired up when the item has a picture list.
        if(itemModel.getPictures() != null) {
            setItemPictures();
        }
        // Only self users are affected: they get the comment box on a live item, or lose the share
        // button on an archived one. Other users keep the layout defaults.
        if(Main.userEntity.isSelfUser()){
            if (!archive) {
                layoutComment.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    private void setItemPictures(){

        itemPictureAdapter = new ItemPictureAdapter(getContext());
        itemPictureAdapter.setPictures(itemModel.getPictures());
        layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, true);

        recyclerPictures.setLayoutManager(layoutManager);
        recyclerPictures.setAdapter(itemPictureAdapter);
    }

    private void toggleEmotionsLayout(){

        if (layoutEmotions.getVisibility() == View.VISIBLE){

            layoutEmotions.setVisibility(View.GONE);
        } else {
            layoutEmotions.setVisibility(View.VISIBLE);
        }
    }

    private void checkAndSendComment(){
        // Requires more than 2 characters, spaces included: "ab" shows the length toast, while
        // "abc" is sent.
        if (txtComment.getText().toString().length() > 2){
            // A comment sent without a chosen feeling goes out as UNKNOWN.
            if (commentDTO.getFeeling() == null){
                commentDTO.setFeeling(Feeling.UNKNOWN);
            }
            commentDTO.setComment(txtComment.getText().toString());

            // Hides the send icon while the request runs, so it can't be tapped again until a
            // response or failure restores it.
            commentProgressVisibility(View.VISIBLE);
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

            call = service.saveComment(commentDTO);

            call.enqueue(new Callback<ServiceResponse<String>>() {
                @Override
                public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                    final ServiceResponse<String> serviceResponse = response.body();
                    // On 502 the progress is reset before the server update message; the 401 path
                    // leaves it, because the activity finishes.
                    if (response.code() == 502) {
                        commentProgressVisibility(View.GONE);
                        ((HomeActivity) getActivity()).serverUpdateMessage();
                        return;
                    }

                    if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                        return;
                    }
                    commentProgressVisibility(View.GONE);
                    // A missing body restores the send icon and shows comment_send_error.
                    if (serviceResponse == null){
                        try{
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                        } catch (Exception ex){}

                        return;
                    }
                    // On success the text box is cleared but commentDTO keeps its feeling, so the
                    // next comment reuses it unless another face is picked. A non-success status
                    // shows nothing.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        try{
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_sent));
                        } catch (Exception ex) {

                        }
                        txtComment.setText("");
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                    // A transport failure restores the send icon and shows comment_send_error.
                    commentProgressVisibility(View.GONE);
                    try{
                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                    } catch (Exception ex) {

                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.comment_length_error), Toast.LENGTH_LONG).show();
        }
    }

    private void commentProgressVisibility(int visibility){
        // Keeps the send icon and the inherited progressWheel in opposite states: VISIBLE shows
        // progress and hides the icon, any other value does the reverse.
        if (visibility == View.VISIBLE){
            imgSendComment.setVisibility(View.GONE);
        } else {
            imgSendComment.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }

    private void shareButtonAnim(View button) {
        // Scales the button through seven evenly spaced keyframes (0, 1, 0, 1, 0, 1, 1) over 1000
        // ms. That is six steps of about 167 ms: three pops, then a hold at full size. X and Y run
        // together, so the scaling stays uniform.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(button, "scaleX",
                0, 1, 0, 1, 0, 1, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(button, "scaleY",
                0, 1, 0, 1, 0, 1, 1);

        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    private void getAndRefreshGoodStock(final String goodId){

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        call = service.getGoodStock(goodId);
        call.enqueue(new Callback<ServiceResponse<GoodStock>>() {
            @Override
            public void onResponse(Call<ServiceResponse<GoodStock>> call, Response<ServiceResponse<GoodStock>> response) {
                final ServiceResponse<GoodStock> serviceResponse = response.body();

                // An answer that arrives after the view is gone starts no further refresh.
                if (getView() == null)
                    return;

                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                if (serviceResponse == null) {
                    return;
                }
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS){
                    // Updates both the label and the stock field that the buy click compares
                    // against.
                    lblRemainCount.setText(serviceResponse.getData().getStock() + "");

                    stock = serviceResponse.getData().getStock();

                    // The buy button only appears after a successful stock response.
                    btnBuy.setVisibility(View.VISIBLE);

                    // Below the total, polling continues after the server's nextRequestTimeSec
                    // converted to milliseconds: a value of 30 gives 30000. The button shows the
                    // green buy style.
                    if(serviceResponse.getData().getStock() < itemModel.getGoods().get(0).getTotal()){
                        getStockSchedule(goodId, serviceResponse.getData().getNextRequestTimeSec() * 1000);
                        imgCountIsOver.setVisibility(View.GONE);
                        btnBuy.setBackgroundResource(R.drawable.green_rounded_button);
                        btnBuy.setText(getString(R.string.buy));
                        layoutRemainCount.setBackgroundResource(R.drawable.red_stat_circle);
                        lblGoodRemainCount.setTextColor(getResources().getColor(R.color.md_red_500));
                    }else if(serviceResponse.getData().getStock() >= itemModel.getGoods().get(0).getTotal()){
                        imgCountIsOver.setVisibility(View.VISIBLE);
                        btnBuy.setBackgroundResource(R.drawable.yellow_rounded_button);
                        btnBuy.setText(getString(R.string.alert_good_me));
                        layoutRemainCount.setBackgroundResource(R.drawable.green_stat_circle);
                        lblGoodRemainCount.setTextColor(getResources().getColor(R.color.md_green_500));
                    }


                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<GoodStock>> call, Throwable t) {
            }
        });

    }

    private void getToken(String itemGoodId){

        String adId = "";
        String userLat = "";
        String userLng = "";

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        if (Main.getLastLocation() != null) {
            call = service.getToken(adId, itemModel.getId(), itemGoodId, Main.getLastLocation().getLatitude() + "",
                    Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
        } else {
            call = service.getToken(adId, itemModel.getId(), itemGoodId, userLat, userLng, PackageManagerUtil.getAndroidId() + "");
        }

        call.enqueue(new Callback<ServiceResponse<String>>() {
            @Override
            public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                ServiceResponse<String> serviceResponse = response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // A missing body shows connection_failed on the root layout.
                if (serviceResponse == null) {
                    try{
                        SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                    } catch (Exception ex) {

                    }
                    return;
                }

                // Only a SUCCESS status opens the browser; other statuses and transport failures
                // show nothing.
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

    private void getStockSchedule(final String goodId, int milisecond){

        // One polling chain at a time: the timer it replaces is cancelled, so teardown's cancel
        // stops the only one.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // A delay of 0 or less makes CountDownTimer.start() call onFinish at once, so the next
        // stock request is issued without waiting.
        countDownTimer = new CountDownTimer(milisecond, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getAndRefreshGoodStock(goodId);
            }
        }.start();
    }

    private void goodAlert(final String goodId){

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        call = service.goodAlert(goodId);

        call.enqueue(new Callback<ServiceResponse<String>>() {
            @Override
            public void onResponse(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                final ServiceResponse<String> serviceResponse = response.body();

                // Same response order as the other requests: 502 shows the update message, 401
                // logs out, then a null body is handled.
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }

                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                if (serviceResponse == null){
                    try {
                        SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                    } catch (Exception ex) {
                    }
                    return;
                }

                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS){

                    Toast.makeText(getContext(), getString(R.string.good_request_subbmitted), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                } catch (Exception ex) {
                }
            }
        });
    }

    private void notifyGoodsRecyclerAdapter(){
        // Passes the item's full goods list to the goods adapter and redraws it.
        goodAdapter.setGoodModels(itemModel.getGoods());
        goodAdapter.notifyDataSetChanged();
    }

    private AdInfoDTO getAdInfoDTO(){
        // Builds a new ad info object on each call and also stores it in adInfoDTO. The user code
        // comes from the NODE_CODE argument when set, else the parent node code.
        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());
        if (getArguments().getString(NODE_CODE) != null){
            adInfoDTO.setUserCode(getArguments().getString(NODE_CODE));
        } else {
            adInfoDTO.setUserCode(Main.getParentNodeCode());
        }
        adInfoDTO.setAppSign(null);
        // Uses the install id as session id when available; otherwise a new random UUID is drawn
        // each call, so two calls produce different session ids.
        if (Main.getInstallId() != null){
            adInfoDTO.setSessionID(Main.getInstallId());
        } else {
            adInfoDTO.setSessionID(UUID.randomUUID().toString());
        }
        // Describes the device as ANDROID with its OS version, model and Android id; the app
        // signature hash goes in separately.
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setOSType("ANDROID");
        deviceDTO.setOSVersion(PackageManagerUtil.getOSVersion() + "");
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getAndroidId());
        adInfoDTO.setDeviceDTO(deviceDTO);
        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));
        adInfoDTO.setMarketingType(itemModel.getMarketingType());
        adInfoDTO.setTeaserMetadata(seen);
        // Adds the app version code to the ad info's metadata map as a string.
        adInfoDTO.getMetadata().put("version", PackageManagerUtil.getVersionCode(getContext()) + "");

        // Latitude and longitude are set only when Main has a last location.
        if (Main.getLastLocation() != null) {
            adInfoDTO.setLatitude(Main.getLastLocation().getLatitude() + "");
            adInfoDTO.setLongitude(Main.getLastLocation().getLongitude() + "");
        }
        return adInfoDTO;
    }

    private void getSeenReport(final String reason){
        // Posts fresh ad info and sets the seen badge from the answer. SELF and DEVICE are cached
        // with their seen date and shown as seen. NONE shows a message chosen by the reason
        // argument passed in, since the response's own reason is not read. Any other type hides
        // the badge.
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie(), true);

        call = service.getSeenReport(getAdInfoDTO());
        call.enqueue(new Callback<ServiceResponse<SeenResponse>>() {
            @Override
            public void onResponse(Call<ServiceResponse<SeenResponse>> call, Response<ServiceResponse<SeenResponse>> response) {

                final ServiceResponse<SeenResponse> seenResponse = response.body();

                // A missing body leaves the badge unchanged, and so does a response with null
                // data.
                if (seenResponse == null) {

                    return;
                }

                if(seenResponse.getData() != null) {
                    switch (seenResponse.getData().getSeenType()) {
                        case SELF:
                            // Caches the type with a null reason and the seen date; getSeenCache
                            // reads such values back as comma-separated fields: type, reason,
                            // date.
                            Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.SELF), null, seenResponse.getData().getSeenDate());
                            imgSeen.setVisibility(View.VISIBLE);
                            imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));
                            imgSeen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                    // Converts the elapsed milliseconds to whole days with integer
                                    // division. 20 hours ago gives 0 and the "today" message; 36
                                    // hours ago (129,600,000 ms) gives 1 day. "Today" therefore
                                    // means the last 24 hours, not the calendar day.
                                    long time = (System.currentTimeMillis() - seenResponse.getData().getSeenDate()) / 1000 / 60 / 60 / 24;
                                    if (time == 0) {
                                        messageDialog.setMessage(getString(R.string.seen_at_today));
                                    } else {
                                        messageDialog.setMessage(String.format(getString(R.string.seen_at_time), time + ""));
                                    }
                                    messageDialog.show();
                                }
                            });
                            break;
                        case DEVICE:
                            Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.DEVICE), null, seenResponse.getData().getSeenDate());
                            // The device case is wrapped in a try, so any exception while updating
                            // the badge is ignored.
                            try {
                                imgSeen.setVisibility(View.VISIBLE);
                                imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));
                                imgSeen.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                        long time = (System.currentTimeMillis() - seenResponse.getData().getSeenDate()) / 1000 / 60 / 60 / 24;
                                        if (time == 0) {
                                            messageDialog.setMessage(getString(R.string.seen_at_today_by_device));
                                        } else {
                                            messageDialog.setMessage(String.format(getString(R.string.seen_at_time_by_device), time + ""));
                                        }
                                        messageDialog.show();
                                    }
                                });
                            } catch (Exception ex) {

                            }
                            break;
                        case NONE:
                            // With a null reason, as on a first check with no cache, a NONE answer
                            // changes nothing on screen.
                            if (reason != null) {
                                switch (reason) {
                                    // Each known reason shows the error badge with its own message
                                    // dialog on click.
                                    case "NOT_LOGIN":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.not_login_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "INVALID_CITY":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.invalid_city_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "INVALID_ITEM":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.invalid_item_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "INVALID_USER_CODE":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.invalid_user_code_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "NOT_FOUND_CITY":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.not_found_city_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "INVALID_PROVINCE":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.invalid_province_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "NOT_FOUND_PROVINCE":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.not_found_province_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "INVALID_IP":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.invalid_ip_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "BLOCK_IP":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.block_ip_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    case "UNKNOWN":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.unknown_location));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    // IN_PROCESS is the only reason with the in-process drawable
                                    // instead of the error one.
                                    case "IN_PROCESS":
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_inprocess));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.in_process_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                    // Any reason not listed above gets the error badge and the
                                    // generic other-reason message.
                                    default:
                                        imgSeen.setVisibility(View.VISIBLE);
                                        imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.seen_error));
                                        imgSeen.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                                                messageDialog.setMessage(getString(R.string.other_reason_seen_message));
                                                messageDialog.show();
                                            }
                                        });
                                        break;
                                }
                            }
                            break;
                        default:
                            // Seen types other than SELF, DEVICE and NONE hide the badge.
                            imgSeen.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<SeenResponse>> call, Throwable t) {
            }
        });
    }

    private void getSeenCache(){
        // Without a cached value, the server is asked with no reason.
        if (Main.getCachedSeenTypeValue(itemModel.getId()) == null){
            getSeenReport(null);
        } else if (Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[0].equals(String.valueOf(SeenType.NONE))){
            getSeenReport(Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[1]);
        } else if (Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[0].equals(String.valueOf(SeenType.DEVICE))) {
            imgSeen.setVisibility(View.VISIBLE);
            imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));
            imgSeen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                    long time = (System.currentTimeMillis() - Long.parseLong(Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[2])) / 1000 / 60 / 60 / 24;
                    if (time == 0) {
                        messageDialog.setMessage(getString(R.string.seen_at_today_by_device));
                    } else {
                        messageDialog.setMessage(String.format(getString(R.string.seen_at_time_by_device), time + ""));
                    }
                    messageDialog.show();
                }
            });
        } else if (Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[0].equals(String.valueOf(SeenType.SELF))) {
            imgSeen.setVisibility(View.VISIBLE);
            imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.ic_seen));
            imgSeen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                    long time = (System.currentTimeMillis() - Long.parseLong(Main.getCachedSeenTypeValue(itemModel.getId()).split(",")[2])) / 1000 / 60 / 60 / 24;
                    if (time == 0) {
                        messageDialog.setMessage(getString(R.string.seen_at_today));
                    } else {
                        messageDialog.setMessage(String.format(getString(R.string.seen_at_time), time + ""));
                    }
                    messageDialog.show();
                }
            });
        }
    }

}
