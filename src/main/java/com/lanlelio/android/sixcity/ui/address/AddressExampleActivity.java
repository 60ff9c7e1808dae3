/*
 * Shows sample photos of both ID card sides, sized from the screen width.
 */
package com.lanlelio.android.sixcity.ui.address;

import android.os.Bundle;
import android.widget.ImageView;

import com.lanlelio.android.sixcity.BaseActivity;

import com.selratec.app.R;
import unnamed.DensityUtils;

public class AddressExampleActivity extends BaseActivity {

    private ImageView exampleTopImage;
    private ImageView exampleOtherImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_example);
        setTitleRes(R.string.sixcity_address_example_title);
        exampleTopImage = (ImageView) findViewById(R.id.address_example_position);
        exampleOtherImage = (ImageView) findViewById(R.id.address_example_other);
        resizeExampleImages();
        setBackButton();
    }

    private void resizeExampleImages() {
        // For example, at a width of 1080px and density 3: (1080 - 90) * 707 / 1060 = 660px after
        // subtracting 30dp. Both images share this height.
        int width = DensityUtils.getScreenWidth(this);
        // scale the example images to a 1060:707 aspect ratio
        int height = (width-DensityUtils.dpToPx(this, 30.0F))*707/1060;
        exampleTopImage.getLayoutParams().height = height;
        exampleOtherImage.getLayoutParams().height = height;
    }
}
