/*
 * Shows the detail screen for one catalog item. The item is either fetched by id from the server
 * or parsed from a JSON copy in the arguments, and the screen then fills in labels, pictures,
 * contact rows and a preview of up to three comments. For an app that is not installed, the action
 * button asks the server for a token, opens the returned link in a viewer and records an AdInfoDTO
 * in Main's pending-install list. After any pause, the next onResume scans that list and reports
 * every record whose metadata names an installed package; the record is removed once the server
 * replies. Each network callback treats status 502 as a server-update notice and 401 as a logout
 * that finishes the activity.
 */
package com.valbeno.resno.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.DocumentType;
import com.valbeno.common.enums.Feeling;
import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.enums.ResponseStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.common.network.request.CommentDTO;
import com.valbeno.common.network.request.DeviceDTO;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.AdInfoResponse;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.CommentModel;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.service.SearchServiceResponse;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.adapter.CommentAdapter;
import com.valbeno.resno.adapter.ItemPictureAdapter;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.InstallationUtil;
import com.valbeno.resno.util.LocationUtil;
import com.valbeno.resno.util.NodeItemUtil;
import com.valbeno.resno.util.PackageManagerUtil;
import com.valbeno.resno.util.PathUtil;
import com.valbeno.resno.util.SnackUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseEditText;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseRecyclerView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.ProgressWheel;
import com.valbeno.resno.view.dialog.MessageDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on fields inherited from BaseFragment that are not declared here: mainView, recyclerView,
 * progressWheel, layoutManager, call, layoutAll and pauseFragment.
 */
public class ItemDetailFragment extends BaseFragment {

    /**
     * Argument key for an item id. When it is present, loadOnline requests the item from the
     * server.
     */
    public static final String ITEM_ID = "ITEM_ID";
    /**
     * Argument key for a Gson JSON form of ItemModel. It is parsed in place, with no request.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    /**
     * Argument key for a node code. saveAdInfo uses it as the AdInfoDTO user code and falls back
     * to Main.getParentNodeCode() when it is absent.
     */
    public static final String NODE_CODE = "NODE_CODE";
    /**
     * Argument key for a boolean. When true and the user is a self user, an app item hides the
     * earn-income row and the share button.
     */
    public static final String ARCHIVE = "ARCHIVE";
    /**
     * Set to true only in loadOnline and never cleared, so it holds for the whole life of this
     * fragment.
     */
    private boolean archive = false;
    private LinearLayout layoutEarnIncome;
    private BaseImageView imgAppImageView;
    private BaseTextView lblAppName, lblAppCategories, lblAuthor, lblDescription, lblAllComments, lblCities, lblUserAmount, lblShareUserAmount, lblSumUserAmount, lblAppNodeId, lblAddress;
    private LinearLayout layoutEmotions, layoutTelephone, layoutAddress, layoutCommentsList;
    private FrameLayout layoutCall;
    private BaseEditText txtComment;
    private BaseImageView imgEmotions, imgHappy, imgSad, imgAnnoyed, imgExcited, imgSendComment;
    private ProgressWheel progressComments;
    private ProgressBar progressBar;
    /**
     * Stays null until loadOnline sets it. Most click listeners dereference it, so they assume the
     * item has loaded.
     */
    private ItemModel itemModel;
    /**
     * Created anew by every setItemModelDetail call. Because onResume calls that method again, a
     * feeling picked before a pause is replaced by a fresh DTO with no feeling.
     */
    private CommentDTO commentDTO;
    private FrameLayout layoutComment;
    /**
     * Filled from item metadata by setItemModelDetail and never cleared. The call listener dials
     * telephone first and mobile only when telephone is null.
     */
    private String telephone = null, mobile = null;
    /**
     * Holds the comment preview. Once set by the first successful search, later responses do not
     * replace it.
     */
    private ArrayList<CommentModel> commentModels;
    private CommentAdapter commentAdapter;
    private BaseRecyclerView recyclerPictures;
    private ItemPictureAdapter itemPicturesAdapter;
    private BaseButton btnStatus;
    private BaseButton btnShare;
    private String fileName;
    private File tempFile;
    /**
     * Rebuilt by each saveAdInfo call. The same object is then added to the pending-install list.
     */
    private AdInfoDTO adInfoDTO;

    @Override
    protected void registerWidgets() {
        txtComment = mainView.findViewById(R.id.txt_comment);
        btnStatus = mainView.findViewById(R.id.status_button);
        btnShare = mainView.findViewById(R.id.share_button);
        layoutEarnIncome = mainView.findViewById(R.id.layout_earn_income);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);
        layoutTelephone = mainView.findViewById(R.id.layout_telephone);
        layoutAddress = mainView.findViewById(R.id.layout_address);
        layoutCall = mainView.findViewById(R.id.layout_call);
        layoutCommentsList = mainView.findViewById(R.id.layout_comments_list);
        progressBar = mainView.findViewById(R.id.progress_bar);
        progressComments = mainView.findViewById(R.id.comments_progress_wheel);
        // progressWheel is the inherited field. commentProgressVisibility toggles it, while
        // progressComments and progressBar are only looked up here.
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        recyclerPictures = mainView.findViewById(R.id.recycler_pictures);
        recyclerView = mainView.findViewById(R.id.recycler_comments);
        imgAppImageView = mainView.findViewById(R.id.app_image_view);
        imgEmotions = mainView.findViewById(R.id.img_emotions);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);
        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        lblAppName = mainView.findViewById(R.id.app_name);
        // Only the name and category labels get the bold typeface; the other labels keep their
        // layout font.
        lblAppName.setTypeface(Main.getIranSansBold());
        lblAppCategories = mainView.findViewById(R.id.app_categories);
        lblAppCategories.setTypeface(Main.getIranSansBold());
        lblAppNodeId = mainView.findViewById(R.id.app_node_id);
        lblAuthor = mainView.findViewById(R.id.author);
        lblDescription = mainView.findViewById(R.id.lbl_description);
        lblCities = mainView.findViewById(R.id.cities);
        lblUserAmount = mainView.findViewById(R.id.user_amount);
        lblShareUserAmount = mainView.findViewById(R.id.share_user_amount);
        lblSumUserAmount = mainView.findViewById(R.id.sum_user_amount);
        lblAddress = mainView.findViewById(R.id.lbl_address);
        lblAllComments = mainView.findViewById(R.id.lbl_all_comments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_item_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An item fetched by ITEM_ID is not there yet on the first resume.
        if (itemModel != null)
            setItemModelDetail();
        // pauseFragment is set only in onPause, so pending installs are checked on resumes that
        // follow a pause and not on the first resume.
        if (pauseFragment) {
            pauseFragment = false;
            sendPendingAppInstall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates. The location request made with code 100 in getUserCurrentLocation gets
        // no extra handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void loadOnline() {
        // The flag must be read before the item is shown, because setItemModelDetail consults it
        // when choosing which views to hide.
        if (getArguments().getBoolean(ARCHIVE, false))
            archive = true;
        if (getArguments() != null) {
            // Both keys may be present. The ITEM_MODEL branch below runs at once, and when this
            // response arrives it replaces itemModel, so setItemModelDetail and getComments run a
            // second time.
            if (getArguments().getString(ITEM_ID, null) != null) {
                // This request is made without the session cookie, unlike the comment, token and
                // self-user ad-info requests.
                call = ServiceGenerator.createService(ServiceAPI.class).item(getArguments().getString(ITEM_ID, null));
                call.enqueue(new Callback<ServiceResponse<ItemModel>>() {
                    @Override
                    public void onResponse(Call<ServiceResponse<ItemModel>> call, Response<ServiceResponse<ItemModel>> response) {
                        ServiceResponse<ItemModel> itemResponse = response.body();
                        // Retrofit gives a null body for non-2xx codes, so status codes are
                        // checked before the null-body case.
                        if (response.code() == 502) {
                            ((HomeActivity) getActivity()).serverUpdateMessage();
                            return;
                        }
                        if (response.code() == 401) {
                            Main.logout();
                            getActivity().finish();
                            return;
                        }
                        if (itemResponse == null) {
                            try {
                                // Any exception while showing the snackbar is swallowed, so the
                                // callback ends quietly instead of crashing.
                                SnackUtil.makeLoadFailureSnackBar(ItemDetailFragment.this, recyclerView);
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // The data is used without a null check, so a body with no item would fail
                        // inside setItemModelDetail.
                        itemModel = itemResponse.getData();
                        setItemModelDetail();
                        getComments();
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse<ItemModel>> call, Throwable t) {
                        try {
                            SnackUtil.makeLoadFailureSnackBar(ItemDetailFragment.this, recyclerView);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (getArguments().getString(ITEM_MODEL, null) != null) {
                // This branch works offline: the item comes entirely from the JSON string, and
                // only the comment preview needs the network.
                itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);
                setItemModelDetail();
                getComments();
            }
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The emotion icon only opens or closes the picker; the face images below set the feeling.
        imgEmotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmotionsLayout();
            }
        });
        lblAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list for this item on the current tab, passing the item
                // id under CommentsFragment's own key.
                CommentsFragment commentsFragment = new CommentsFragment();
                Bundle bundle = new Bundle();
                bundle.putString(CommentsFragment.ITEM_ID, itemModel.getId());
                commentsFragment.setArguments(bundle);
                ((HomeActivity) getActivity()).pushFragments(((HomeActivity) getActivity()).getCurrentTab(), commentsFragment, true, true);
            }
        });
        imgSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSendComment();
            }
        });
        imgSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the feeling on commentDTO, closes the picker and shows the chosen face on
                // the toggle icon. commentDTO exists only after setItemModelDetail has run. The
                // other three faces follow the same steps.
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
        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by package name. An installed app is launched directly; otherwise the
                // token flow starts with the item's content URL.
                if (InstallationUtil.isAppInstalled(getContext(), itemModel.getPackageName()))
                    InstallationUtil.openApp(getContext(), itemModel.getPackageName());
                else {
                    getToken(itemModel.getContentURL());
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButtonAnim(btnShare);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Self users share a code built from the item code and their own node code; other
                // users use the parent node code. The format string receives the subject first,
                // then the encoded code.
                if (Main.userEntity.isSelfUser())
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.app_share_text), itemModel.getSubject(), NodeItemUtil.encoder(itemModel.getCode(), Main.getOwnNodeCode())));
                else
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.app_share_text), itemModel.getSubject(), NodeItemUtil.encoder(itemModel.getCode(), Main.getParentNodeCode())));
                // Wraps the send intent in a chooser titled with share_item_via, so the system
                // shows the list of share targets.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_item_via)));
            }
        });
        layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials telephone when it is set, else mobile. With neither set, the intent
                // carries no number and ACTION_DIAL opens an empty dialer.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (telephone != null) {
                    intent.setData(Uri.parse("tel:" + telephone));
                } else if (mobile != null) {
                    intent.setData(Uri.parse("tel:" + mobile));
                }
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initRecyclerView() {
        // The inherited layoutManager is set to vertical before the base call. setItemPictures
        // later reassigns the same field to a horizontal manager for the pictures list.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();
        // A new CommentAdapter is attached to the inherited recyclerView. notifyRecyclerAdapter
        // later feeds it commentModels.
        commentAdapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        // Hands the current list to the adapter and redraws all rows. It is called only when the
        // list is non-empty.
        commentAdapter.setCommentModels(commentModels);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll applies to requests made through the AndroidNetworking library. The Retrofit
        // calls in this class are enqueued through ServiceGenerator.
        AndroidNetworking.cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume rescans pending installs, for example after the
        // token link opened another activity.
        pauseFragment = true;
    }

    private void getComments() {
        // Comment search sends the session cookie.
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        SearchDTO searchDTO = new SearchDTO();
        FilterDTO commentFilterDTO = new FilterDTO();
        // Filters on field item equal to this item's id and asks for a page of three. That is
        // enough for the preview; lblAllComments opens the full list.
        commentFilterDTO.setField("item");
        commentFilterDTO.setOperator(OperatorType.EQ);
        commentFilterDTO.setValue(itemModel.getId());
        ArrayList<FilterDTO> filterDTOS = new ArrayList<>();
        filterDTOS.add(commentFilterDTO);
        searchDTO.setFilters(filterDTOS);
        searchDTO.setSize(3);
        call = serviceAPI.searchComment(searchDTO);
        call.enqueue(new Callback<SearchServiceResponse<CommentModel>>() {
            @Override
            public void onResponse(Call<SearchServiceResponse<CommentModel>> call, Response<SearchServiceResponse<CommentModel>> response) {
                SearchServiceResponse<CommentModel> searchServiceResponse = response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }
                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                if (searchServiceResponse == null) {
                    return;
                }
                // A non-success status leaves both the comment progress and the list layout as
                // they were.
                if (searchServiceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    commentProgressVisibility(View.GONE);
                    // The list is taken only on the first successful load, so later responses keep
                    // the first list.
                    if (commentModels == null)
                        commentModels = searchServiceResponse.getData();
                    // The list layout is shown only when at least one comment came back; an empty
                    // list hides it.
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
                // On a network failure the preview section is hidden and no message is shown.
                layoutCommentsList.setVisibility(View.GONE);
            }
        });
    }

    private void setItemPictures() {
        // A new adapter is built on every call, so each setItemModelDetail run rebinds the
        // pictures from the current itemModel.
        itemPicturesAdapter = new ItemPictureAdapter(getContext());
        itemPicturesAdapter.setPictures(itemModel.getPictures());
        // This overwrites the inherited layoutManager field; the comments list keeps the manager
        // it was given earlier. reverseLayout is true, so the first picture is placed at the end
        // side of the row.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerPictures.setLayoutManager(layoutManager);
        recyclerPictures.setAdapter(itemPicturesAdapter);
    }

    private void toggleEmotionsLayout() {
        // Any state other than VISIBLE, such as GONE or INVISIBLE, switches the picker to VISIBLE.
        if (layoutEmotions.getVisibility() == View.VISIBLE)
            layoutEmotions.setVisibility(View.GONE);
        else
            layoutEmotions.setVisibility(View.VISIBLE);
    }

    private void checkAndSendComment() {
        // At least three characters are required, counting spaces. For example "ok" has length 2
        // and gets the comment_length_error toast, while "yes" is sent.
        if (txtComment.getText().toString().length() > 2) {
            if (commentDTO.getFeeling() == null) {
                // A comment sent without a chosen face is saved with the UNKNOWN feeling.
                commentDTO.setFeeling(Feeling.UNKNOWN);
            }
            commentDTO.setComment(txtComment.getText().toString());
            // The send icon is replaced by the wheel until a reply or failure arrives.
            commentProgressVisibility(View.VISIBLE);
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            call = serviceAPI.saveComment(commentDTO);
            call.enqueue(new Callback<ServiceResponse<CommentDTO>>() {
                @Override
                public void onResponse(Call<ServiceResponse<CommentDTO>> call, Response<ServiceResponse<CommentDTO>> response) {
                    ServiceResponse<CommentDTO> serviceResponse = response.body();
                    // On 502 the wheel is hidden before the update message. On 401 the activity
                    // closes, so the wheel is left.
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
                    // From here on the wheel is hidden on every path before the body is examined.
                    commentProgressVisibility(View.GONE);
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(imgSendComment, getString(R.string.comment_send_error));
                        } catch (Exception e) {
                        }
                        return;
                    }
                    // Only a success status clears the text box. Any other status keeps the typed
                    // text and shows no message.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        try {
                            SnackUtil.makeMessageSnackBar(imgSendComment, getString(R.string.comment_sent));
                        } catch (Exception e) {
                        }
                        txtComment.setText("");
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse<CommentDTO>> call, Throwable t) {
                    commentProgressVisibility(View.GONE);
                    try {
                        SnackUtil.makeMessageSnackBar(imgSendComment, getString(R.string.comment_send_error));
                    } catch (Exception e) {
                    }
                }
            });
        } else
            Toast.makeText(getContext(), getString(R.string.comment_length_error), Toast.LENGTH_LONG).show();
    }

    private void commentProgressVisibility(int visibility) {
        // VISIBLE hides the send icon; any other value shows it. progressWheel itself receives the
        // value unchanged.
        if (visibility == View.VISIBLE)
            imgSendComment.setVisibility(View.GONE);
        else
            imgSendComment.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(visibility);
    }

    private void setItemModelDetail() {
        // Non-app items always lose the share button. App items lose it, together with the
        // earn-income row, only for a self user viewing an archive item.
        if (itemModel.getBaseType() == DocumentType.APP) {
            if (Main.userEntity.isSelfUser() && archive) {
                layoutEarnIncome.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
            }
        } else
            btnShare.setVisibility(View.GONE);

        // The button label follows state. An installed app shows run. Otherwise the app looks for
        // "name version.apk" in the cache dir; for name "Foo" and version "2" that is "Foo 2.apk",
        // and the label is install if the file exists or download if it does not. Video and sound
        // items show stream, and other types keep the layout's text.
        if (itemModel.getBaseType() == DocumentType.APP) {
            if (InstallationUtil.isAppInstalled(getContext(), itemModel.getPackageName()))
                btnStatus.setText(R.string.run);
            else {
                String fileName = itemModel.getName() + " " + itemModel.getVersion() + ".apk";
                File file = new File(PathUtil.getCacheDir(getContext()), fileName);
                if (!file.exists())
                    btnStatus.setText(R.string.download);
                else
                    btnStatus.setText(R.string.install);
            }
        } else if (itemModel.getBaseType() == DocumentType.VIDEO)
            btnStatus.setText(R.string.stream);
        else if (itemModel.getBaseType() == DocumentType.SOUND)
            btnStatus.setText(R.string.stream);

        if (itemModel.getPictures() != null)
            setItemPictures();
        // Loads the icon from the static file URL with all corners rounded by radius 30 and margin
        // 0.
        Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon())).transform(new RoundedCornersTransformation(30, 0, RoundedCornersTransformation.CornerType.ALL)).into(imgAppImageView);
        lblAppName.setText(itemModel.getSubject());
        lblAppCategories.setText("");
        // Category names are appended with no separator. Categories "A" and "B" display as "AB".
        for (int i = 0; i < itemModel.getCategories().size(); i++) {
            lblAppCategories.append(itemModel.getCategories().get(i).getName());
        }
        lblAppNodeId.setText("");
        // The author label is set only when the owner and its name are both non-null; otherwise it
        // keeps its earlier text.
        if (itemModel.getContentOwnerModel() != null)
            if (itemModel.getContentOwnerModel().getName() != null)
                lblAuthor.setText(itemModel.getContentOwnerModel().getName());
        lblDescription.setText(itemModel.getDescription());
        if (itemModel.getMetadata() != null) {
            // Only one contact number is taken per pass. A non-empty telephone wins; a non-empty
            // mobile is used only when telephone is null or empty.
            if (itemModel.getMetadata().get("telephone") != null || itemModel.getMetadata().get("mobile") != null) {
                if (itemModel.getMetadata().get("telephone") != null && !itemModel.getMetadata().get("telephone").equals("")) {
                    layoutTelephone.setVisibility(View.VISIBLE);
                    telephone = itemModel.getMetadata().get("telephone").toString();
                } else if (itemModel.getMetadata().get("mobile") != null && !itemModel.getMetadata().get("mobile").equals("")) {
                    layoutTelephone.setVisibility(View.VISIBLE);
                    mobile = itemModel.getMetadata().get("mobile").toString();
                }
            }
            // Any non-null address value is shown through String.valueOf, so non-string metadata
            // values are printed as their text form.
            if (itemModel.getMetadata().get("address") != null) {
                layoutAddress.setVisibility(View.VISIBLE);
                lblAddress.setText(String.valueOf(itemModel.getMetadata().get("address")));
            }
        }

        // Cities are written first. When provinces are also present, setText replaces the city
        // text, so cities [X] with provinces [Y] show only the range prefix followed by " Y".
        lblCities.setText("");
        if (itemModel.getItemCities() != null && itemModel.getItemCities().size() != 0) {
            lblCities.setText(R.string.ad_range_is);
            for (int i = 0; i < itemModel.getItemCities().size(); i++) {
                lblCities.append(" " + itemModel.getItemCities().get(i).getName());
            }
        }
        if (itemModel.getItemProvinces() != null && itemModel.getItemProvinces().size() != 0) {
            lblCities.setText(R.string.ad_range_is);
            for (int i = 0; i < itemModel.getItemProvinces().size(); i++) {
                lblCities.append(" " + itemModel.getItemProvinces().get(i).getName());
            }
        }

        //init commentDTO
        commentDTO = new CommentDTO();
        // The new DTO carries only the item id; a feeling and the comment text are added later by
        // the face listeners and checkAndSendComment.
        commentDTO.setItem(itemModel.getId());

        // The only branch is default, so every marketing type returns here.
        switch (itemModel.getMarketingType()) {
            default:
                return;
        }
    }

    private void saveAdInfo() {
        // Builds the record that sendPendingAppInstall later sends once the app appears as
        // installed.
        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());
        // The NODE_CODE argument takes priority over the parent node code.
        if (getArguments().getString(NODE_CODE) != null)
            adInfoDTO.setUserCode(getArguments().getString(NODE_CODE));
        else
            adInfoDTO.setUserCode(Main.getParentNodeCode());
        adInfoDTO.setAppSign(null);
        // Without an install id, each call creates a new random UUID, so two records for the same
        // item carry different session ids.
        if (Main.getInstallId() != null)
            adInfoDTO.setSessionID(Main.getInstallId());
        else
            adInfoDTO.setSessionID(UUID.randomUUID().toString());
        // Device details come from PackageManagerUtil; the Android id is sent as the serial
        // number.
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setOSType("ANDROID");
        deviceDTO.setOSVersion("" + PackageManagerUtil.getOSVersion());
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getAndroidId());
        adInfoDTO.setDeviceDTO(deviceDTO);
        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));
        adInfoDTO.setMarketingType(itemModel.getMarketingType());
        // Puts this app's version code under the key version, creating the map when the DTO has
        // none.
        if (adInfoDTO.getMetadata() != null) {
            (adInfoDTO.getMetadata()).put("version", PackageManagerUtil.getVersionCode(getContext()) + "");
        } else {
            HashMap<String, String> metadata = new HashMap<>();
            metadata.put("version", PackageManagerUtil.getVersionCode(getContext()) + "");
            adInfoDTO.setMetadata(metadata);
        }
        HashMap<String, String> metadata = adInfoDTO.getMetadata();
        // The packageName key holds the item's package, or "UNKNOWN". sendPendingAppInstall tests
        // every metadata value, including version, as a package name.
        if (itemModel.getPackageName() != null)
            metadata.put("packageName", itemModel.getPackageName());
        else
            metadata.put("packageName", "UNKNOWN");
        adInfoDTO.setMetadata(metadata);
        // Coordinates are sent as strings, and only when Main holds a last location; otherwise
        // both stay unset.
        if (Main.getLastLocation() != null) {
            adInfoDTO.setLatitude("" + (Main.getLastLocation().getLatitude()));
            adInfoDTO.setLongitude("" + (Main.getLastLocation().getLongitude()));

        }
        // An existing list gets this record only if its package name is not already recorded, so a
        // second tap on the same app adds nothing. With no list, a new one-element list is saved.
        if (Main.getPendingAppInstall() != null) {
            if (!Main.isPackageNameExist(itemModel.getPackageName()))
                Main.addPendingPackageName(adInfoDTO);
        } else {
            List<AdInfoDTO> adInfoDTOList = new ArrayList<>();
            adInfoDTOList.add(adInfoDTO);
            Main.savePendingAppInstall(adInfoDTOList);
        }
    }

    private void sendPendingAppInstall() {
        // Walks every pending record and every metadata value. Each value that is an installed
        // package starts one setAdInfo call with that value as the package name.
        if (Main.getPendingAppInstall() != null) {
            List<AdInfoDTO> adInfoDTOLst = Main.getPendingAppInstall();
            for (int i = 0; i < adInfoDTOLst.size(); i++) {
                HashMap<String, String> map = adInfoDTOLst.get(i).getMetadata();
                for (String key : map.keySet()) {
                    if (InstallationUtil.isAppInstalled(getContext(), map.get(key))) {
                        setAdInfo(adInfoDTOLst.get(i), map.get(key));
                    }
                }
            }
        }
    }

    private void setAdInfo(final AdInfoDTO adInfoDTO, final String packageName) {
        ServiceAPI serviceAPI;
        // Self users send the session cookie; other users report without it.
        if (Main.userEntity.isSelfUser())
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        else
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        // The request is not stored in the inherited call field.
        serviceAPI.setAdInfo(adInfoDTO).enqueue(new Callback<ServiceResponse<AdInfoResponse>>() {
            @Override
            public void onResponse(Call<ServiceResponse<AdInfoResponse>> call, Response<ServiceResponse<AdInfoResponse>> response) {
                ServiceResponse<AdInfoResponse> serviceResponse = response.body();
                if (response.code() == 502) {
                    ((HomeActivity) getActivity()).serverUpdateMessage();
                    return;
                }
                if (response.code() == 401) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                // A null body returns before the removal below, so the record stays pending and is
                // retried on the next resume after a pause.
                if (serviceResponse == null) {
                    return;
                }
                MessageDialog messageDialog = null;
                // The result IN_PROCESS shows nothing. Any other result builds a failure dialog
                // with the pay_failed heading and the server's description as its message.
                switch (serviceResponse.getData().getResult()) {
                    case "IN_PROCESS":

                        break;
                    default:
                        messageDialog = new MessageDialog(getContext(), DialogType.FAIL_MESSAGE);
                        messageDialog.setRedMessage(getString(R.string.pay_failed));
                        messageDialog.setMessage(serviceResponse.getData().getDescription());
                        break;
                }
                // messageDialog is non-null exactly when the result is not IN_PROCESS, which
                // matches this check.
                if (!serviceResponse.getData().getResult().equals("IN_PROCESS")) {
                    messageDialog.show();
                }
                // The record is dropped by package name whatever the result. A failed request,
                // which leaves onFailure empty, keeps it pending.
                Main.removeFromPendingAppInstall(packageName);
            }

            @Override
            public void onFailure(Call<ServiceResponse<AdInfoResponse>> call, Throwable t) {
            }
        });
    }

    private void shareButtonAnim(View v) {
        AnimatorSet scaleAnim = new AnimatorSet();

        // Seven keyframes give six equal steps of about 167 ms over the 1000 ms duration. The
        // button pops from 0 to full size three times and ends at scale 1.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", 0, 1, 0, 1, 0, 1, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", 0, 1, 0, 1, 0, 1, 1);

        scaleAnim.playTogether(scaleXAnim, scaleYAnim);
        scaleAnim.setDuration(1000);
        scaleAnim.start();
    }

    private void getToken(final String url) {
        ServiceAPI serviceAPI;
        // The token request sends the content URL, the item id, an empty third field, the latitude
        // and longitude as strings (both empty without a last location) and the Android id.
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        if (Main.getLastLocation() != null)
            call = serviceAPI.getToken(url, itemModel.getId(), "", "" + (Main.getLastLocation().getLatitude()), "" + (Main.getLastLocation().getLongitude()), "" + PackageManagerUtil.getAndroidId());
        else
            call = serviceAPI.getToken(url, itemModel.getId(), "", "", "", "" + PackageManagerUtil.getAndroidId());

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
                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }
                    return;
                }
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    // Opens the HTTPS host plus "url/clix/" plus the returned token. The
                    // pending-install record is saved right after the viewer starts.
                    viewIntent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                    startActivity(viewIntent);
                    saveAdInfo();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });
    }

    private void getUserCurrentLocation() {
        // From Android M on, if either location permission is missing, both are requested with
        // code 100 and no location is read on this call. Before M, or once both permissions are
        // granted, it goes straight to the read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null && ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            if (getActivity() != null) {
                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                // Location is read only when the GPS provider is enabled. Otherwise Main's last
                // location stays unchanged.
                boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps_enabled) {
                    FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                    mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                // Main's stored location is what getToken and saveAdInfo read for
                                // their coordinates.
                                Main.setLastLocation(location);
                            } else {
                                // When the fused provider has no cached fix, LocationUtil is asked
                                // for one, and only a non-null result is stored.
                                LocationUtil.getLocation(getContext(), new LocationUtil.OnLocationChanged() {
                                    @Override
                                    public void locationChanged(Location location) {
                                        if (location != null) {
                                            Main.setLastLocation(location);
                                        }

                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

}
