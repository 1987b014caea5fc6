/*
 * Shows a four-page onboarding flow built on the AppIntro library, where each page is a
 * SampleSlide fragment that inflates one layout resource. Skip and Done both end in onSkipDone. It
 * writes true under the intro preference key, then opens HomeActivity when Main's user entity is
 * the self user and LoginActivity otherwise, and finishes this activity.
 */
package com.valbeno.resno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.paolorotolo.appintro.AppIntro;
import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.util.SharedPreferencesUtil;

public class IntroActivity extends AppIntro
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added, so intro1 is the first page and intro4 the
        // last.
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro1));
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro2));
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro3));
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro4));

        showSkipButton(true);

        setSkipText(getString(R.string.skip_intro));
        setDoneText(getString(R.string.done_intro));
    }

    /**
     * Skip and Done share onSkipDone, so leaving the intro early on any page has the same effect
     * as reaching the end.
     */
    @Override
    public void onSkipPressed(Fragment CurrentFragment)
    {
        super.onSkipPressed(CurrentFragment);
        onSkipDone();
    }

    @Override
    public void onDonePressed(Fragment CurrentFragment)
    {
        super.onDonePressed(CurrentFragment);
        onSkipDone();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment)
    {
        super.onSlideChanged(oldFragment, newFragment);
    }

    // ----------------------------------------

    private void onSkipDone()
    {
        SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_show_intro), true);
        // finish() removes the intro from the back stack, so pressing Back on the next screen does
        // not return here.
        startActivity((Main.userEntity.isSelfUser()) ? new Intent(IntroActivity.this, HomeActivity.class) : new Intent(IntroActivity.this, LoginActivity.class));
        finish();
    }

    // ----------------------------------------

    public static class SampleSlide extends Fragment
    {

        /**
         * The layout id travels in the fragment's arguments Bundle rather than a constructor,
         * because the framework recreates fragments with the no-argument constructor and restores
         * only their arguments.
         */
        private static final String ARG_LAYOUT_RES_ID = "layoutResId";
        private int layoutResId;

        public static SampleSlide newInstance(int layoutResId)
        {
            SampleSlide sampleSlide = new SampleSlide();

            Bundle args = new Bundle();
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
            sampleSlide.setArguments(args);

            return sampleSlide;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // onCreate runs before onCreateView, so layoutResId is set before inflation; without
            // the key it keeps its default of 0.
            if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID))
            {
                layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            // attachToRoot is false because the fragment host attaches the returned view itself.
            return inflater.inflate(layoutResId, container, false);
        }
    }
}
