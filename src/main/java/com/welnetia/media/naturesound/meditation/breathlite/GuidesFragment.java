/*
 * Renders one guide page, an image and a caption, both chosen by the page position that the pager
 * adapter passes in the arguments under arg_img_resouce_pos. The caption comes from strGuides and
 * the image from setImageGuideResource. The two must stay aligned by index over the nine positions
 * 0 to 8.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("ValidFragment")
public class GuidesFragment extends Fragment {

    /**
     * Captions by position; several positions share one, e.g. positions 0 and 1 both read How to:
     * Basics.
     */
    String[] strGuides = {"How to: Basics", "How to: Basics", "How to: Enjoy",
            "How to: Enjoy", "Meditations", "Meditations", "Meditations",
            "Meditations", "Meditations"};
    int position;
    ImageView imgGuide;
    TextView tvGuide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pager_item, container,
                false);
        Bundle args = getArguments();
        // A missing key gives position 0; a position outside 0 to 8 sets no image and then throws
        // ArrayIndexOutOfBoundsException at the caption lookup.
        position = args.getInt("arg_img_resouce_pos");
        imgGuide = (ImageView) rootView.findViewById(R.id.imgGuide);
        setImageGuideResource(position);

        // The font is loaded from assets again for each page view created.
        Typeface typeChampagne = Typeface.createFromAsset(rootView.getContext().getAssets(), "font/champagne_limousines.ttf");
        tvGuide = (TextView) rootView.findViewById(R.id.tvGuide);
        tvGuide.setText(strGuides[position]);
        tvGuide.setTypeface(typeChampagne);

        return rootView;
    }

    /**
     * Maps position n to drawable g00 followed by n + 1, e.g. 4 to g005; any other position leaves
     * the image view as the layout defines it.
     */
    void setImageGuideResource(int position) {

        switch (position) {

            case 0:
                imgGuide.setImageResource(R.drawable.g001);
                break;
            case 1:
                imgGuide.setImageResource(R.drawable.g002);
                break;
            case 2:
                imgGuide.setImageResource(R.drawable.g003);
                break;
            case 3:
                imgGuide.setImageResource(R.drawable.g004);
                break;
            case 4:
                imgGuide.setImageResource(R.drawable.g005);
                break;
            case 5:
                imgGuide.setImageResource(R.drawable.g006);
                break;
            case 6:
                imgGuide.setImageResource(R.drawable.g007);
                break;
            case 7:
                imgGuide.setImageResource(R.drawable.g008);
                break;
            case 8:
                imgGuide.setImageResource(R.drawable.g009);
                break;
        }

    }
}
