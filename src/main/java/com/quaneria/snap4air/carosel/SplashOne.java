/*
 * Fragment that inflates the splashone layout and makes its txt_tag text bold and black;
 * newInstance returns a plain instance with no arguments.
 */
package com.quaneria.snap4air.carosel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneria.snap4air.R;

public class SplashOne extends Fragment {
    /**
     * The context argument is not used; each call builds a new fragment with no arguments bundle.
     */
    public static Fragment newInstance(Context context) {
        return new SplashOne();
    }
    TextView txt_tag;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.splashone, null);

        txt_tag = (TextView) root.findViewById(R.id.txt_tag);

        // Passing the current typeface with the BOLD style keeps the font family set in the layout
        // and only adds bold.
        txt_tag.setTypeface(txt_tag.getTypeface(), Typeface.BOLD);
        txt_tag.setTextColor(Color.parseColor("#000000"));

        return root;
    }
}
