/*
 * Holds the per-page settings for a tutorial with a fixed page count. These are image and
 * background resources, titles, descriptions, colors and margins, each stored as an array indexed
 * by page. The array setters pad any shorter array to the page count, so readers can index every
 * page within range.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import com.belvalin.hs.healthcloud.base.R;

/**
 * Configures a tutorial.
 *
 */
public class TutorialConfig {
  /**
   * Fixed by the constructor; each padded array is sized to it.
   */
  private final int count;
  private int[] images;
  private String[] titles;
  private String[] descriptions;
  private int[] backgrounds;
  private int[] textColors;
  private int indicatorColor = R.color.tc3;
  private int indicatorSelectedColor = R.color.tutorial_indicator_selected;
  private int[] descriptionColors;
  private int[] topMargins;
  private int[] bottomMargins;

  public TutorialConfig(int numOfPages) {
    this.count = numOfPages;
  }

  public int getCount() {
    return count;
  }

  public void setIndicatorColor(int indicatorColor) {
    this.indicatorColor = indicatorColor;
  }

  public void setImages(int[] images) {
    // Example: a count of 4 with two images gives a new array of four whose last two entries are
    // 0. An array of length 4 or more is kept by reference without a copy. A null argument throws
    // NullPointerException when length is read.
    if (images.length < count) {
      this.images = new int[count];
      System.arraycopy(images, 0, this.images, 0, images.length);
    } else {
      this.images = images;
    }

  }

  public void setTitles(String[] titles) {
    // Follows the same padding rule; missing titles become null.
    if (titles.length < count) {
      this.titles = new String[count];
      System.arraycopy(titles, 0, this.titles, 0, titles.length);
    } else {
      this.titles = titles;
    }
  }

  public void setIndicatorSelectedColor(int indicatorSelectedColor) {
    this.indicatorSelectedColor = indicatorSelectedColor;
  }

  public void setBackgrounds(int[] backgrounds) {
    // Shorter arrays are padded with 0 entries, as in setImages.
    if (backgrounds.length < count) {
      this.backgrounds = new int[count];
      System.arraycopy(backgrounds, 0, this.backgrounds, 0, backgrounds.length);
    } else {
      this.backgrounds = backgrounds;
    }

  }

  public void setDescriptions(String[] descriptions) {
    // Missing descriptions become null after padding.
    if (descriptions.length < count) {
      this.descriptions = new String[count];
      System.arraycopy(descriptions, 0, this.descriptions, 0, descriptions.length);
    } else {
      this.descriptions = descriptions;
    }
  }

  public int[] getImages() {
    return images;
  }

  public void setTextColors(int[] textColors) {
    // Padded text colors are 0.
    if (textColors.length < count) {
      this.textColors = new int[count];
      System.arraycopy(textColors, 0, this.textColors, 0, textColors.length);
    } else {
      this.textColors = textColors;
    }
  }

  public int[] getBackgrounds() {
    return backgrounds;
  }

  public void setDescriptionColors(int[] descriptionColors) {
    // Padded description colors are 0; longer arrays are stored as given.
    if (descriptionColors.length < count) {
      this.descriptionColors = new int[count];
      System.arraycopy(descriptionColors, 0, this.descriptionColors, 0, descriptionColors.length);
    } else {
      this.descriptionColors = descriptionColors;
    }
  }

  public String[] getTitles() {
    return titles;
  }

  public String[] getDescriptions() {
    return descriptions;
  }

  public int[] getTextColors() {
    return textColors;
  }

  public int[] getDescriptionColors() {
    return descriptionColors;
  }

  public int[] getTopMargins() {
    return topMargins;
  }

  public int[] getBottomMargins() {
    return bottomMargins;
  }


}
