/*
 * Keeps every page setting in its argument Bundle: newInstance creates the Bundle with mode and
 * position, each setter writes one key into it, and onCreateView reads the keys back when the page
 * view is built. Because the setters call getArguments() directly, a fragment must come from
 * newInstance, or have arguments set, before any setter is used. An image, background or colour
 * left at 0 keeps what the layout defines, while a margin is applied whenever its key was set, so
 * a margin of 0 can be set on purpose.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.base.R;

/**
 * One page of TutorialActivity2: a title, a description and an image on a background. The
 * setters run before the page view exists; their values are kept in the arguments, so a page
 * recreated by the pager shows the same content. Colours and images are resource ids, margins
 * are pixels (top: above the title, bottom: below the image).
 */
public class TutorialFragment extends Fragment {

    private static final String ARG_MODE = "mode";
    private static final String ARG_POSITION = "position";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_BACKGROUND = "background";
    private static final String ARG_TEXT_COLOR = "text_color";
    private static final String ARG_DESCRIPTION_COLOR = "description_color";
    private static final String ARG_TOP_MARGIN = "top_margin";
    private static final String ARG_BOTTOM_MARGIN = "bottom_margin";

    /**
     * Mode and position go into the Bundle here; the setters later add their keys to this same
     * Bundle.
     */
    public static TutorialFragment newInstance(int mode, int position) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like every setter, this only writes the Bundle; a page whose view already exists shows the
     * change only when its view is next created.
     */
    public void setImage(int resId) {
        getArguments().putInt(ARG_IMAGE, resId);
    }

    public void setTitle(String title) {
        getArguments().putString(ARG_TITLE, title);
    }

    public void setDescription(String description) {
        getArguments().putString(ARG_DESCRIPTION, description);
    }

    public void setBackground(int resId) {
        getArguments().putInt(ARG_BACKGROUND, resId);
    }

    public void setTextColor(int colorRes) {
        getArguments().putInt(ARG_TEXT_COLOR, colorRes);
    }

    public void setDescriptionColor(int colorRes) {
        getArguments().putInt(ARG_DESCRIPTION_COLOR, colorRes);
    }

    /**
     * Pixel values are applied as given, with no dp conversion.
     */
    public void setTopMargin(int px) {
        getArguments().putInt(ARG_TOP_MARGIN, px);
    }

    public void setBottomMargin(int px) {
        getArguments().putInt(ARG_BOTTOM_MARGIN, px);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view.
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        Bundle args = getArguments();
        TextView heading = (TextView) view.findViewById(R.id.heading);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        ImageView image = (ImageView) view.findViewById(R.id.welcome_img);

        // A title that was never set reads as null, so the heading is left empty.
        heading.setText(args.getString(ARG_TITLE));
        content.setText(args.getString(ARG_DESCRIPTION));
        // getInt returns 0 for a missing key, so 0 here means keep the layout's own image.
        if (args.getInt(ARG_IMAGE) != 0) {
            image.setImageResource(args.getInt(ARG_IMAGE));
        }
        if (args.getInt(ARG_BACKGROUND) != 0) {
            view.findViewById(R.id.tutorial_container).setBackgroundResource(args.getInt(ARG_BACKGROUND));
        }
        if (args.getInt(ARG_TEXT_COLOR) != 0) {
            // The stored value must be a colour resource id; it is resolved here with the
            // inflater's context.
            heading.setTextColor(ContextCompat.getColor(inflater.getContext(), args.getInt(ARG_TEXT_COLOR)));
        }
        if (args.getInt(ARG_DESCRIPTION_COLOR) != 0) {
            content.setTextColor(ContextCompat.getColor(inflater.getContext(), args.getInt(ARG_DESCRIPTION_COLOR)));
        }
        // containsKey rather than a non-zero test, so an explicit 0 still removes the layout's top
        // margin.
        if (args.containsKey(ARG_TOP_MARGIN)) {
            ((ViewGroup.MarginLayoutParams) heading.getLayoutParams()).topMargin = args.getInt(ARG_TOP_MARGIN);
        }
        // The bottom margin goes on the image, not on the page container.
        if (args.containsKey(ARG_BOTTOM_MARGIN)) {
            ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).bottomMargin = args.getInt(ARG_BOTTOM_MARGIN);
        }
        return view;
    }
}
