/*
 * Runs a four-question feedback survey as a pager of fragments and uploads the answers once the
 * last one is given. Each question fragment reports its pick through onFeedbackAnswer, which
 * stores it on the shared static entity. For the first three questions it then moves the pager
 * forward after a short delay; the fourth starts the submit request. The title-bar back button and
 * the hardware back key both step to the previous page before leaving. Fragment tags and the pager
 * position are saved with the instance state so a recreated activity reuses the fragments the
 * FragmentManager restored.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.NoScrollViewPager;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloud.patient.entity.FeedbackEntity;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity implements FeedbackCallback {

    /**
     * Static, so it outlives any one activity instance; each answer field is written only when
     * that question is answered, and nothing here resets it.
     */
    public static FeedbackEntity feedbackEntity = new FeedbackEntity();

    private NoScrollViewPager viewPager;
    /**
     * Maps pager position to the FragmentManager tag of the fragment shown there; it is filled in
     * instantiateItem and read in getItem.
     */
    private HashMap<Integer, String> fragmentTags;
    /**
     * Page the activity treats as current; back navigation and delayed advances update it before
     * moving the pager.
     */
    private int currentPage;
    /**
     * Used only to carry the pager position through onSaveInstanceState and initData.
     */
    private int currentPosition = 0;

    /**
     * Runs delayed page advances on the main thread; onDestroy clears it so a pending advance
     * never runs after the activity is gone.
     */
    public Handler handler = new Handler();

    /**
     * Shows the page after pageIndex once 300 ms have passed; for example, answering question 0
     * sets currentPage to 1 and moves the pager there.
     */
    private void goToPageDelayed(final int pageIndex) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = pageIndex + 1;
                viewPager.setCurrentItem(currentPage);
            }
        }, 300);
    }

    /**
     * Same rule as the back key: it steps back one page, and only on page 0 does it close the
     * screen.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPage > 0) {
                currentPage--;
                viewPager.setCurrentItem(currentPage);
            } else {
                finish();
            }
        }
    };

    /**
     * Posts the string built from all four answers; the loading dialog opens in onStart and closes
     * in onFinish.
     */
    private void submitFeedback() {
        HealthRecordApi.getInstance().submitFeedback(feedbackEntity.buildSubmitString(), new RequestCallback<String>() {
            @Override
            public void onStart() {
                UiUtils.showLoadingDialog(FeedbackActivity.this, "数据提交...");
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Either alert closes the screen from its button, and the dismiss listener also
                // finishes it when the dialog is dismissed any other way.
                super.onSuccess(response);
                (success ? UiUtils.showAlertDialog(FeedbackActivity.this, "感谢您的反馈，我们会继续努力，将产品越做越好！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }) : UiUtils.showAlertDialog(FeedbackActivity.this, response.msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public boolean shouldShowErrorToast() {
                // Turns off the error toast for this request, so the user gets no message when the
                // request fails.
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FeedbackActivity.this);
            }
        });
    }

    /**
     * On back with currentPage above 0 it moves to the previous page and returns false without
     * calling the base class; otherwise the base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage > 0) {
                currentPage--;
                viewPager.setCurrentItem(currentPage);
            } else {
                consumed = super.onKeyDown(keyCode, event);
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag map goes into the bundle so the restored adapter can find the fragments that
        // already exist.
        outState.putSerializable("tag", fragmentTags);
        currentPosition = viewPager.getCurrentItem();
        outState.putInt("position", currentPosition);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_feedback);
        titleBar.setTitle("反馈建议");
        titleBar.setLeftClickListener(backClickListener);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The restored state sets both currentPage and currentPosition, so the delayed advances
        // and back steps start from the restored page.
        if (null != bundle) {
            fragmentTags = (HashMap<Integer, String>) bundle.getSerializable("tag");
            currentPage = currentPosition = bundle.getInt("position");
        } else {
            // A fresh start has no tags yet; instantiateItem fills the map as pages are created.
            fragmentTags = new HashMap<>(5);
        }
        // The adapter is set only after fragmentTags exists, because getItem reads it.
        viewPager.setAdapter(new FeedbackPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Serves the four question fragments, reusing any fragment the FragmentManager already holds
     * for a position.
     */
    public class FeedbackPagerAdapter extends FragmentPagerAdapter {
        public FeedbackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // If a fragment was recorded under this position's tag and still exists, it is
            // returned instead of building a new one; positions beyond 3 yield null, but getCount
            // keeps them out.
            String tag = fragmentTags.get(position);
            fragment = getSupportFragmentManager().findFragmentByTag(tag);

            if (null == fragment) {
                switch (position) {
                    case 0:
                        fragment = new FeedbackOption1Fragment();
                        break;
                    case 1:
                        fragment = new FeedbackOption2Fragment();
                        break;
                    case 2:
                        fragment = new FeedbackOption3Fragment();
                        break;
                    case 3:
                        fragment = new FeedbackOption4Fragment();
                        break;
                    default:
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the tag given to the fragment for this position, whether it was newly added
            // or found again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentTags.put(position, fragment.getTag());
            return fragment;
        }

    }

    /**
     * Question numbers 0 to 3 fill first to fourth; for example, question 1 with answer "2" sets
     * second to "2" and shows page 2 after 300 ms. Question 3 submits at once, and any other
     * number is ignored.
     */
    @Override
    public void onFeedbackAnswer(int questionNum, String answer) {
        switch (questionNum) {
            case 0:
                feedbackEntity.first = answer;
                goToPageDelayed(questionNum);
                break;
            case 1:
                feedbackEntity.second = answer;
                goToPageDelayed(questionNum);
                break;
            case 2:
                feedbackEntity.third = answer;
                goToPageDelayed(questionNum);
                break;
            case 3:
                feedbackEntity.fourth = answer;
                submitFeedback();
                break;
            default:
                break;
        }
    }
}
