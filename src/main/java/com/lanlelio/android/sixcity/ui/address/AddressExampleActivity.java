package com.lanlelio.android.sixcity.ui.address;

import android.os.Bundle;
import android.widget.ImageView;

import com.lanlelio.android.sixcity.BaseActivity;

import unnamed.AppResources;
import unnamed.DensityUtils;

/**
 * Shows sample photos of both ID card sides, opened from the address form with request code 4003.
 */
public class AddressExampleActivity extends BaseActivity {

    private ImageView exampleTopImage;
    private ImageView exampleOtherImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_address_example);
        setTitleRes(AppResources.StringRes.sixcity_address_example_title);
        exampleTopImage = (ImageView) findViewById(AppResources.IdRes.address_example_position);
        exampleOtherImage = (ImageView) findViewById(AppResources.IdRes.address_example_other);
        startUnreadPolling();
        setBackButton();
    }

    private void startUnreadPolling() {
        int width = DensityUtils.getScreenWidth(this);
        // scale the example images to a 1060:707 aspect ratio
        int height = (width-DensityUtils.dpToPx(this, 30.0F))*707/1060;
        exampleTopImage.getLayoutParams().height = height;
        exampleOtherImage.getLayoutParams().height = height;
    }
}
