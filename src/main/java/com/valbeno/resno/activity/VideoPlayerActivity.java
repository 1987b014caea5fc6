/*
 * Plays one video passed in through intent extras in an ExoPlayer and, for ad content, reports the
 * viewing to a server. getExtra reads the URL, item and ad info; loadOnline then calls playVideo,
 * which builds the player, picks a progressive or HLS source, starts playback and attaches a
 * listener. isPlaying and the layoutPause overlay are kept in step by the play/pause helpers and
 * onBackPressed, while lifecycle callbacks stop, pause and release the player. When playback ends,
 * the marketing type decides between showing a post image and calling setAdInfo, whose reply may
 * log out, cache a seen state or show a failure dialog before closing.
 */
package com.valbeno.resno.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.valbeno.common.enums.MarketingType;
import com.valbeno.common.enums.SeenType;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.common.network.response.AdInfoResponse;
import com.valbeno.common.network.response.BaseProvider;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.common.network.service.ServiceResponse;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.common.enums.DialogType;
import com.valbeno.resno.util.CustomDialogUtil;
import com.valbeno.resno.view.BaseButton;
import com.valbeno.resno.view.BaseImageView;
import com.valbeno.resno.view.BaseTextView;
import com.valbeno.resno.view.dialog.MessageDialog;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Overrides BaseActivity hooks; playVideo reads url and itemModel, so getExtra has to have run
 * before loadOnline, and the views from registerWidgets have to exist before either player code or
 * listeners touch them.
 */
public class VideoPlayerActivity extends BaseActivity {
    /**
     * Intent extra keys: ITEM_MODEL and AD_INFO carry JSON parsed with Gson, URL a plain string,
     * and ARCHIVE a boolean read with a default of false.
     */
    public static final String URL = "URL";
    public static final String ITEM_MODEL = "ITEM_MODEL";
    public static final String AD_INFO = "AD_INFO";
    public static final String ARCHIVE = "ARCHIVE";

    private String url;
    private ItemModel itemModel;
    private AdInfoDTO adInfoDTO;
    private boolean archive;
    /**
     * Mirrors the last playWhenReady value this class set; the play/pause helpers test it to
     * decide whether to show or hide layoutPause.
     */
    private boolean isPlaying = false;
    private boolean pauseActivity = false;

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer simpleExoPlayer;
    private BaseImageView imgPostImage;
    private LinearLayout layoutPostImage;
    private BaseButton btnAdInfo;
    private RelativeLayout layoutPause;
    private RelativeLayout layoutPlayPause;

    @Override
    protected void registerWidgets() {
        simpleExoPlayerView = findViewById(R.id.simple_exo_player_view);
        imgPostImage = findViewById(R.id.img_post_image);
        layoutPostImage = findViewById(R.id.layout_post_image);
        btnAdInfo = findViewById(R.id.btn_ad_info);
        layoutPause = findViewById(R.id.layout_pause);
        layoutPlayPause = findViewById(R.id.layout_play_pause);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
        loadOnline();
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            simpleExoPlayer.stop();
        }catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseActivity = true;
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            simpleExoPlayer.release();
        }catch (Exception e){}
    }

    @Override
    public void loadOnline() {
        super.loadOnline();

        playVideo();
    }

    @Override
    protected void getExtra() {
        super.getExtra();

        // The URL extra only overwrites the field when present, so without it url stays null.
        if (getIntent().getStringExtra(URL) != null)
            url = getIntent().getStringExtra(URL);

        itemModel = new Gson().fromJson(getIntent().getStringExtra(ITEM_MODEL), ItemModel.class);
        adInfoDTO = new Gson().fromJson(getIntent().getStringExtra(AD_INFO), AdInfoDTO.class);
        archive = getIntent().getBooleanExtra(ARCHIVE,false);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Reports the ad view and, when the item has a content URL, opens it with ACTION_VIEW in
        // whatever app handles that URI; the report is asynchronous, so its callback may later
        // finish this activity while the other app is in front.
        btnAdInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdInfo();

                if (itemModel.getContentURL() != null) {
                    Uri uri = Uri.parse(itemModel.getContentURL());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        layoutPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always pauses first, so the video is not left playing under the dialog.
        if (isPlaying) {
            isPlaying = false;
            layoutPause.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);
        }

        // Only non-archive items with a nonzero user amount ask for confirmation; for example
        // archive true or an amount of 0 goes straight to finish().
        if (!archive && itemModel.getUserAmount() != 0) {
            final CustomDialogUtil customDialogUtil = new CustomDialogUtil(this, "", 3);

            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(getString(R.string.leave_video_doesnt_pay_you));
            ((BaseButton) customDialogUtil.getDialog().findViewById(R.id.btn_yes)).setText(getString(R.string.reject));
            ((BaseButton) customDialogUtil.getDialog().findViewById(R.id.btn_no)).setText(getString(R.string.close_video));

            // The "reject" button only closes the dialog and leaves the video paused, while the
            // "close video" button closes it and ends the activity.
            customDialogUtil.show();
            customDialogUtil.getDialog().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogUtil.close();
                }
            });

            customDialogUtil.getDialog().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogUtil.close();
                    finish();
                }
            });
        } else
            finish();
    }

    /**
     * Toggles between the two states used by pause() and play(), flipping isPlaying, the overlay
     * and playWhenReady together so they cannot drift apart.
     */
    private void playPause() {
        if (isPlaying) {
            isPlaying = false;

            layoutPause.setVisibility(View.VISIBLE);

            simpleExoPlayer.setPlayWhenReady(false);
        } else {
            isPlaying = true;

            layoutPause.setVisibility(View.GONE);

            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    private void play() {
        if (!isPlaying) {
            isPlaying = true;

            layoutPause.setVisibility(View.GONE);

            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Guarded by isPlaying, so repeated calls, as from onPause after the video ended, change
     * nothing.
     */
    private void pause() {
        if (isPlaying) {
            isPlaying = false;

            layoutPause.setVisibility(View.VISIBLE);

            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    private void setPlayerListener() {
        simpleExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On end, TEASER_CLICK swaps the player for the post image and hides the tap layer
                // so no further play/pause is possible, TEASER_VIEW reports the view, archive
                // items close the screen, and other types only clear isPlaying.
                if( playbackState == ExoPlayer.STATE_ENDED) {
                    // Handled once: pause() on the way out then leaves the ended player alone.
                    isPlaying = false;
                    if (!archive) {
                        if (itemModel.getMarketingType() == MarketingType.TEASER_CLICK) {
                            layoutPostImage.setVisibility(View.VISIBLE);
                            simpleExoPlayerView.setVisibility(View.GONE);
                            layoutPlayPause.setVisibility(View.GONE);
                        } else if (itemModel.getMarketingType() == MarketingType.TEASER_VIEW && !archive) {
                            setAdInfo();
                        }
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

    }

    private void setAdInfo(){
        // Self users send the session cookie with the request; other users get a service without
        // it.
        ServiceAPI serviceAPI;
        if(Main.userEntity.isSelfUser())
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        else
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        serviceAPI.setAdInfo(adInfoDTO).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse = (ServiceResponse)response.body();
                MessageDialog messageDialog = null;

                // A 502 shows the server-update message and keeps the screen open; a 401 logs the
                // user out and closes it.
                if (response.code() == 502) {
                    serverUpdateMessage();

                    return;
                } else if (response.code() == 401) {
                    Main.logout();

                    finish();

                    return;
                }

                // With no parsed body the callback returns without a dialog and without finishing.
                if (serviceResponse == null)
                    return;

                // IN_PROCESS caches the item's seen state as NONE with IN_PROCESS; any other
                // result builds a failure dialog carrying the server's description.
                switch (((AdInfoResponse)serviceResponse.getData()).getResult()) {
                    case "IN_PROCESS":
                        Main.saveCahcedSeenType(itemModel.getId(), String.valueOf(SeenType.NONE), "IN_PROCESS");

                        break;
                    default:
                        messageDialog = new MessageDialog(VideoPlayerActivity.this, DialogType.FAIL_MESSAGE);
                        messageDialog.setRedMessage(getString(R.string.pay_failed));
                        messageDialog.setMessage(((AdInfoResponse)serviceResponse.getData()).getDescription());

                        break;
                }

                // messageDialog is only non-null for non-IN_PROCESS results, the same ones tested
                // here; every result that reaches this point then finishes the activity.
                if (!((AdInfoResponse)serviceResponse.getData()).getResult().equals("IN_PROCESS"))
                    messageDialog.show();

                finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    private void playVideo() {
        // One bandwidth meter feeds both the adaptive track selection and the data source, so
        // transfers measured on the video requests drive the quality choice.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // Each playVideo call creates a fresh player; onRestart releases the previous one before
        // this runs.
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);

        simpleExoPlayerView.setPlayer(simpleExoPlayer);

        simpleExoPlayerView.hideController();

        // Requests carry a user agent built from "RESNO" plus app and device details by
        // Util.getUserAgent.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "RESNO"), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource mediaSource;

        // Static files are played directly, everything else as an HLS stream
        if (url.contains("-service/static/"))
            mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
        else
            mediaSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null);

        // For example, a URL whose path holds file-service/static/clip.mp4 contains the marker and
        // is played as a progressive file, while one ending in index.m3u8 without it goes to the
        // HLS source.
        simpleExoPlayer.prepare(mediaSource);

        simpleExoPlayer.setPlayWhenReady(true);

        // The built-in controller is hidden and disabled, so all playback control goes through
        // taps on layoutPlayPause.
        simpleExoPlayerView.setUseController(false);

        // Keeps isPlaying and the pause overlay in step with setPlayWhenReady(true) above, so the
        // first tap pauses, also after onPause showed the overlay.
        isPlaying = true;
        layoutPause.setVisibility(View.GONE);

        // The post image is loaded only when the metadata has the teaserPostImageFile key, with
        // all corners rounded by a radius of 30 and no margin; it stays inside the hidden
        // layoutPostImage until a TEASER_CLICK video ends.
        if (itemModel.getMetadata() != null && itemModel.getMetadata().get("teaserPostImageFile") != null)
            Picasso.with(this).
                    load(BaseProvider.getStaticFileUrl(itemModel.getMetadata().get("teaserPostImageFile").toString())).
                    transform(new RoundedCornersTransformation(
                            30,
                            0,
                            RoundedCornersTransformation.CornerType.ALL)).
                    into(imgPostImage);

        // The listener is attached to the player just created, so every new player from onRestart
        // gets its own end-of-playback handling.
        setPlayerListener();
    }
}
