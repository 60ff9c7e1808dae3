/*
 * Shows an ID-card photo scaled to screen width between two masks that leave a crop band with a
 * 1060:707 width-to-height ratio, then saves the part inside the band and returns its file path.
 * The first image comes from the intent's path or Uri. The change button can replace it with a
 * camera shot or a gallery pick, after a permission check. A one-time pre-draw listener sizes the
 * masks once the layout height is known. On submit, cropPhoto cuts the band from the image view at
 * its current position, and the saved file path goes back as CARD_PHOTO_PATH.
 */
package com.lanlelio.android.sixcity.ui.address;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.widget.ActionSheetDialog;
import com.lanlelio.android.sixcity.widget.PinchableImageView;

import java.io.File;

import com.selratec.app.R;
import unnamed.DensityUtils;
import unnamed.ImageFileUtils;
import unnamed.PermissionUtils;
import unnamed.StringUtils;

public class CardPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Codes 100 and 101 are matched in onActivityResult; 123 and 124 are passed to PermissionUtils
     * and matched in onRequestPermissionsResult.
     */
    private static final int EXTRA_REQUEST_TAKE_PHOTO = 100;
    private static final int EXTRA_REQUEST_PICK_PHOTO = 101;
    private static final int EXTRA_REQUEST_SDCARD_READ = 123;
    private static final int EXTRA_REQUEST_CAMERA = 124;

    private PinchableImageView photoView;
    private View topMask;
    private View bottomMask;
    private TextView submitButton;

    /**
     * Chooses the title and the output file name; defaults to true when the extra is missing.
     */
    private boolean isPositiveSide;

    /**
     * Screen width in pixels. It is both the width images are scaled to and the crop band's width.
     */
    private int containerWidth;
    private int cropHeight;

    private Uri photoUri;
    /**
     * Stays 0 until a bitmap is shown, and onClick ignores submit while it is 0.
     */
    private int bitmapWidth;
    private Bitmap croppedBitmap;

    /**
     * Height of each mask, which is also the offset of the crop band from the layout's top.
     */
    private int verticalMargin;

    private boolean layoutReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_photo);

        Intent intent = getIntent();
        // 相机在前台时本页可能被销毁重建，拍照文件的Uri从保存的状态取回
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("PHOTO_URI");
        // A file path takes precedence over a Uri; when neither is given, no bitmap is shown.
        Uri uri = (Uri) intent.getExtras().get("CARD_PHOTO_URI");
        String path = intent.getStringExtra("CARD_PHOTO_PATH");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            bitmap = ImageFileUtils.decodeFile(path);
        } else if (uri != null) {
            bitmap = ImageFileUtils.decodeUri(uri, this);
        }
        isPositiveSide = intent.getBooleanExtra("IS_CARD_POSITIVE", true);
        if (isPositiveSide) {
            setTitleRes(R.string.sixcity_card_photo_positive);
        } else {
            setTitleRes(R.string.sixcity_card_photo_other);
        }
        initViews();
        showBitmap(bitmap);
    }

    private void initViews() {
        submitButton = (TextView)findViewById(R.id.card_photo_submit);
        showRightButtonText(getString(R.string.sixcity_card_photo_change),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPhotoSourceDialog();
                    }
                });
        topMask = findViewById(R.id.card_photo_view_top);
        bottomMask = findViewById(R.id.card_photo_view_bottom);
        containerWidth = DensityUtils.getScreenWidth(this);
        photoView = (PinchableImageView)findViewById(R.id.card_photo_img);

        setListeners();

        setupLayoutListener();
    }

    private void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            int height = bitmap.getHeight();
            // E.g. a 2160 px wide bitmap on a 1080 px screen gives 0.5 and comes out 1080 px wide.
            // The zero guard keeps the matrix from collapsing when containerWidth is 0.
            float scale = containerWidth / (bitmapWidth * 1.0f);
            if (scale == 0f) {
                scale = 0.0000001f;
            }
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, height, m, true);
            photoView.setImageBitmap(scaledBitmap);
            // createBitmap may return the source itself when nothing changes, so the source is
            // recycled only when a new bitmap was made.
            if (!bitmap.equals(scaledBitmap)) {
                bitmap.recycle();
            }
        }
    }

    public Bitmap captureView(View view, int width, int height) {
        // ARGB_4444 stores two bytes per pixel, so the capture takes half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void setupLayoutListener() {
        final View layout = findViewById(R.id.card_photo_layout);
        // onPreDraw runs before every frame. layoutReady limits the sizing to the first frame,
        // when the measured height is available. Returning true lets each draw go ahead.
        layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!layoutReady) {
                            layoutReady = true;
                            ViewGroup.LayoutParams lp;
                            int layoutHeight = layout.getMeasuredHeight();
                            // 竖直留白
                            cropHeight = (int) (containerWidth * 707.0 / 1060.0);
                            verticalMargin = (layoutHeight - cropHeight) / 2;
                            lp = topMask.getLayoutParams();
                            lp.height = verticalMargin;
                            topMask.setLayoutParams(lp);
                            lp = bottomMask.getLayoutParams();
                            lp.height = verticalMargin;
                            bottomMask.setLayoutParams(lp);
                            photoView.setBorderSizes(verticalMargin, containerWidth, layoutHeight);

                        }
                        return true;
                    }
                });
    }

    /**
     * 计算裁剪起始点
     */
    public void cropPhoto() {
        double left = 0, top = 0;
        double width, height;
        // Finds the crop rectangle inside the image view. left is how far the view is shifted off
        // the left edge, and top is how far the band starts below the view's top, floored at 0.
        // E.g. view top 300 with margin 440 gives top 140, and a height of 900 gives min(760, 720)
        // = 720. Each size is capped at the band and raised to 1 when it is 0.
        int imgLeft = photoView.getLeft();
        int imgTop = photoView.getTop();
        int imgWidth = photoView.getRight() - photoView.getLeft();
        int imgHeight = photoView.getBottom() - photoView.getTop();
        double marginTop = verticalMargin - imgTop;
        if (imgLeft < 0) {
            left = -imgLeft;
        }
        if (marginTop < 0) {
            top = 0;
        } else {
            top = marginTop;
        }
        width = imgWidth - left > containerWidth ? containerWidth : imgWidth - left;
        if (width == 0) {
            width = 1;
        }
        height = imgHeight - top > cropHeight ? cropHeight : imgHeight - top;
        if (height == 0) {
            height = 1;
        }
        // Draws the view at its own size so the crop reflects its current scale and pan.
        Bitmap bitmap = captureView(photoView, imgWidth, imgHeight);
        croppedBitmap = Bitmap.createBitmap(bitmap, (int) left, (int) top, (int) width, (int) height, null, true);
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.card_photo_submit) {
            if (bitmapWidth <= 0) {
                return;
            }
            cropPhoto();
            Intent intent = new Intent();
            // The other-side name is used unless isPositiveSide chooses the positive-side name.
            String path = ImageFileUtils.getOtherCardFileName();
            String fileName =
                    isPositiveSide ? ImageFileUtils.getPositiveCardFileName() : path;
            path = ImageFileUtils.saveBitmap(croppedBitmap, fileName);
            intent.putExtra("CARD_PHOTO_PATH", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output Uri set in takePhoto, so onCreate can restore it if the activity
        // is recreated while the camera is in front.
        outState.putParcelable("PHOTO_URI", photoUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EXTRA_REQUEST_TAKE_PHOTO:
                case EXTRA_REQUEST_PICK_PHOTO:
                    // When the result carries no Uri, the file Uri set in takePhoto is decoded
                    // instead.
                    if (data != null && data.getData() != null) {
                        // 兼容从相册取图方式
                        photoUri = data.getData();
                    }
                    Bitmap bitmap = ImageFileUtils.decodeUri(photoUri, this);
                    showBitmap(bitmap);
                    break;
            }
        }
    }

    private void showPhotoSourceDialog() {
        new ActionSheetDialog(this)
                .build()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addItem(getString(R.string.sixcity_string_Take_Photo), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // When checkPermission returns false, the action is left to
                                // onRequestPermissionsResult, which runs it if the permission is
                                // granted for this request code.
                                if (PermissionUtils.checkPermission(CardPhotoActivity.this,
                                        EXTRA_REQUEST_CAMERA)) {
                                    takePhoto();
                                }
                            }
                        })
                .addItem(getString(R.string.sixcity_string_Choose_a_Photo), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                if (PermissionUtils.checkPermission(CardPhotoActivity.this,
                                        EXTRA_REQUEST_SDCARD_READ)) {
                                    pickPhoto();
                                }
                            }
                        })
                .show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to this file, and the same Uri is decoded when the result
        // comes back.
        photoUri = Uri.fromFile(new File(ImageFileUtils.getCameraFilePath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, EXTRA_REQUEST_TAKE_PHOTO);
    }

    private void pickPhoto() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        try {
            startActivityForResult(intent, EXTRA_REQUEST_PICK_PHOTO);
        } catch (Throwable e) {
            StringUtils.showToastResource(this, R.string.sixcity_string_photo_err);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTRA_REQUEST_SDCARD_READ: {
                // Only the first grant result is checked, so each request code stands for a single
                // permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                } else {
                    StringUtils.showToastMessage(this, "Permission Denied");
                }
                break;
            }

            case EXTRA_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    StringUtils.showToastMessage(this, "Permission Denied");
                }
                break;
            }
            default:
                break;
        }
    }
}
