/*
 * Runs a paged tutorial screen. A subclass supplies a TutorialConfig, and the activity builds a
 * pager with one TutorialFragment per page, a row of indicator dots, and an inflated bottom bar
 * with skip, next and done controls. Each page change updates the dots and switches the bottom bar
 * between its next/skip state and its done state. For bottom type 2 and for mode 3, the done view
 * slides in through a spring whose value BottomSlideListener maps to a vertical offset. Mode,
 * bottom type, skip visibility and the custom layout are read in initContent, so their setters
 * take effect only if called before it.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.belvalin.hs.healthcloud.base.R;
import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils;

public abstract class TutorialActivity2 extends BaseActivity {

  private TutorialConfig config;
  public NoScrollableViewPager pager;
  private PagerAdapter pagerAdapter;
  private Spring animationController;
  /**
   * Spring system that initContent uses to create animationController.
   */
  private final BaseSpringSystem animationFactory = SpringSystem.create();

  /**
   * 教程类型: 3 模拟进入首页的效果且不使用翻页动画, 其他值为普通教程
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Also passed to every fragment and checked in onPageSelected.
   */
  private int mode = 0;
  // 0, 1, 2 分别对应 tutorial_bottom_1, tutorial_bottom_2, tutorial_bottom_3
  private int bottomType = 0;
  /**
   * When false, the skip button is hidden at inflation and is not shown again on page changes.
   */
  private boolean showSkip = true;
  /**
   * -1 means no custom layout; the value is used only when bottomType is 2.
   */
  private int customBottomLayout = -1;

  public void setBottomType(int bottomType) {
    this.bottomType = bottomType;
  }

  public void setShowSkip(boolean showSkip) {

    this.showSkip = showSkip;
  }

  public void setCustomBottomLayout(int customBottomLayout) {
    this.customBottomLayout = customBottomLayout;
  }

  private LinearLayout circleContainer;

  private final BottomSlideListener indicatorListener = new BottomSlideListener();

  private Button skipButton;
  private ImageButton nextButton;
  private View doneView;
  private ViewStub bottomStub;

  /**
   * Creates a {@link TutorialConfig} for current tutorial Activity.
   */
  protected abstract TutorialConfig createConfig();

  @Override
  protected boolean loadConfig() {
    // Assigns config as a side effect; a null config, or a count of zero or less, makes this
    // return false.
    return (config = createConfig()) != null && config.getCount() > 0;
  }

  @Override
  protected void onPreCreate(Bundle savedInstState) {

  }

  @Override
  protected void initContent() {
    if (!DeviceUtils.isStatusBarTranslucentSupported()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    setContentView(R.layout.activity_tutorial);
    onCreateContent(null);
    // Inflates the bottom bar first, so skipButton, nextButton and doneView are set before any
    // page callback uses them.
    initBottomViews();
    // init ViewPagers
    pager = (NoScrollableViewPager) findViewById(R.id.pager);
    pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    // Mode 3 keeps the default sliding, with no custom transform.
    if (mode != 3)
      pager.setPageTransformer(true, new TutorialPageTransformer());
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
        // Feeds the state to the pager so its noScroll check knows whether a swipe is in progress.
        pager.setPagerScrollState(state);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        selectIndicator(position);

        // Example with four pages: selecting position 3 shows the done state, and positions 0 to 2
        // restore the next and skip state.
        if (position == config.getCount() - 1) {         //如果滑到最后一页
          if (mode == 3) {         //模拟进入首页的效果
            // Waits 1100 ms before hiding the bottom bar and starting the spring, so the last page
            // is seen first.
            pager.postDelayed(new Runnable() {
              @Override
              public void run() {
                findViewById(R.id.bottom_container).setVisibility(View.GONE);
                // An end value of 1 makes BottomSlideListener move doneView's offset from its
                // height down to 0, sliding it into place.
                animationController.setEndValue(1.0D);
                doneView.setVisibility(View.VISIBLE);
              }
            }, 1100);
          } else {
            if (bottomType == 2) {
              findViewById(R.id.bottom_container).setVisibility(View.GONE);
              animationController.setEndValue(1.0D);
            } else {
              // INVISIBLE keeps the skip button's space in the layout, while GONE removes the next
              // button's space.
              skipButton.setVisibility(View.INVISIBLE);
              nextButton.setVisibility(View.GONE);
            }

            doneView.setVisibility(View.VISIBLE);
          }
        } else if (position < config.getCount() - 1) {
          if (bottomType == 2) {
            findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
            // Springing back to 0 pushes doneView down by its own height.
            animationController.setEndValue(0.0D);
          } else {
            // Skip reappears only when enabled, which matches initBottomViews.
            if (showSkip) {
              skipButton.setVisibility(View.VISIBLE);
            }
            nextButton.setVisibility(View.VISIBLE);
          }
          doneView.setVisibility(View.GONE);
        }
      }
    });

    // Created after the listener is registered but before any page can be selected; onResume adds
    // the slide listener to it.
    animationController = animationFactory.createSpring();
    initIndicators();
  }

  // override this method to add other views
  protected abstract void onCreateContent(Bundle savedInstanceState);

  private void selectIndicator(int position) {
    // Expects circleContainer to hold one ImageView per page, as initIndicators adds them.
    if (position < config.getCount()) {
      for (int i = 0; i < config.getCount(); i++) {
        ImageView iv = (ImageView) circleContainer.getChildAt(i);
        if (i == position) {
          iv.setImageResource(R.mipmap.ic_swipe_indicator_select);
        } else {
          iv.setImageResource(R.mipmap.ic_swipe_indicator_unselect);
        }
      }
    }
  }

  private void initIndicators() {
    circleContainer = LinearLayout.class.cast(findViewById(R.id.circles));
    int dp = 5;
    final float scale = getResources().getDisplayMetrics().density;
    // Converts 5 dp to pixels, rounding to nearest: density 3 gives 15.5, cast to 15, and density
    // 1.5 gives 8.
    int pixels = (int) (dp * scale + 0.5f);

    for (int i = 0; i < config.getCount(); i++) {
      ImageView iView = new ImageView(this);
      iView.setImageResource(R.mipmap.ic_swipe_indicator_white_18dp);
      iView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      iView.setAdjustViewBounds(true);
      iView.setPadding(pixels, 0, pixels, 0);
      circleContainer.addView(iView);
    }
    // Marks the first page's dot.
    selectIndicator(0);
  }

  private void initBottomViews() {
    bottomStub = (ViewStub) findViewById(R.id.bottom_stub);
    // Only the values 0, 1 and 2 pick a layout here.
    switch (bottomType) {
      case 0:
        bottomStub.setLayoutResource(R.layout.tutorial_bottom_1);
        break;
      case 1:
        bottomStub.setLayoutResource(R.layout.tutorial_bottom_2);
        break;
      case 2:
        if (customBottomLayout != -1) {
          bottomStub.setLayoutResource(customBottomLayout);
        } else {
          bottomStub.setLayoutResource(R.layout.tutorial_bottom_3);
        }
        break;
    }
    // The chosen layout must provide views with the ids skip, next and done, which the code below
    // uses without null checks.
    bottomStub.inflate();

    skipButton = Button.class.cast(findViewById(R.id.skip));
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishTutorial();
      }
    });

    nextButton = ImageButton.class.cast(findViewById(R.id.next));
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moves to the next page with animation; this works even while swiping is disabled.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
      }
    });

    doneView = findViewById(R.id.done);
    doneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishTutorial();
      }
    });

    if (!showSkip) {
      skipButton.setVisibility(View.INVISIBLE);
    }
  }

  private class BottomSlideListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      // Maps spring value 0 to doneView's height and 1 to 0. With a height of 120 px, a value of
      // 0.5 gives translationY 60.
      float translationY = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0.0, 1.0, doneView.getHeight(), 0.0);
      doneView.setTranslationY(translationY);
    }
  }

  private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    public TutorialPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      TutorialFragment fragment = TutorialFragment.newInstance(mode, position);
      // Each array is indexed by page, so once set it must cover position; TutorialConfig's
      // setters pad shorter arrays to the page count. Null or empty arrays are skipped.
      if (config.getImages() != null && config.getImages().length > 0) {

        fragment.setImage(config.getImages()[position]);
      }
      if (config.getTitles() != null && config.getTitles().length > 0) {

        fragment.setTitle(config.getTitles()[position]);
      }

      if (config.getDescriptions() != null && config.getDescriptions().length > 0) {

        fragment.setDescription(config.getDescriptions()[position]);
      }
      if (config.getBackgrounds() != null && config.getBackgrounds().length > 0) {

        fragment.setBackground(config.getBackgrounds()[position]);
      }
      if (config.getTextColors() != null && config.getTextColors().length > 0) {

        fragment.setTextColor(config.getTextColors()[position]);
      }

      if (config.getDescriptionColors() != null && config.getDescriptionColors().length > 0) {

        fragment.setDescriptionColor(config.getDescriptionColors()[position]);
      }

      if (config.getTopMargins() != null && config.getTopMargins().length > 0) {
        fragment.setTopMargin(config.getTopMargins()[position]);
      }
      if (config.getBottomMargins() != null && config.getBottomMargins().length > 0) {
        fragment.setBottomMargin(config.getBottomMargins()[position]);
      }
      // The hook runs after the fragment is filled and before it is returned; subclasses receive
      // only the position.
      onFragmentCreated(position);
      return fragment;
    }

    @Override
    public int getCount() {
      return config.getCount();
    }

  }

  /**
   * Does nothing by default.
   */
  protected void onFragmentCreated(int position) { }

  protected void finishTutorial() {
    finish();
    // Replaces the default exit animation with a fade.
    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
  }

  @Override
  public void onBackPressed() {
    // Steps back one page. On the first page, or while swiping is disabled, back does nothing,
    // because super is never called, so back never closes the activity.
    if (pager.getCurrentItem() != 0 && !pager.isNoScroll()) {
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (pager != null) {
      // Removes the anonymous page listener, which holds references to this activity's views.
      pager.clearOnPageChangeListeners();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (animationController != null) {
      // Paired with onResume, so spring updates move doneView only while the activity is resumed.
      animationController.removeListener(indicatorListener);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (animationController != null) {
      animationController.addListener(indicatorListener);
    }
  }

  @Override
  protected boolean hasTitleBar() {
    return false;
  }

  @Override
  protected boolean canSwipeBack() {
    return false;
  }

  @Override
  protected boolean hasDefaultBackground() {
    return false;
  }

  public class TutorialPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
      // Example: with a page width of 1080 at position 0.5, the page is shifted by -540. This
      // cancels the pager's own slide, so the page stays put while its container and text fade to
      // alpha 0.5.
      int pageWidth = page.getWidth();
      View container = page.findViewById(R.id.tutorial_container);
      View heading = page.findViewById(R.id.heading);
      View content = page.findViewById(R.id.tv_content);
      View welcomeImg = page.findViewById(R.id.welcome_img);

      if (position > -1 && position < 1) {
        // Pages at or beyond ±1 keep their last translation.
        ViewHelper.setTranslationX(page, pageWidth * -position);
      }
      if (container != null) {
        ViewHelper.setAlpha(container, 1.0F - Math.abs(position));
      }
      if (heading != null) {
        // Heading and content move a full width relative to the pinned page, for example +540 at
        // position 0.5.
        ViewHelper.setTranslationX(heading, pageWidth * position);
        ViewHelper.setAlpha(heading, 1.0F - Math.abs(position));
      }
      if (content != null) {
        ViewHelper.setTranslationX(content, pageWidth * position);
        ViewHelper.setAlpha(content, 1.0F - Math.abs(position));
      }
      if (welcomeImg != null) {
        // pageWidth / 2 is integer division, so the image moves half as far: 270 at position 0.5
        // for a width of 1080.
        ViewHelper.setTranslationX(welcomeImg, pageWidth / 2 * position);
        ViewHelper.setAlpha(welcomeImg, 1.0F - Math.abs(position));
      }
    }
  }
}
