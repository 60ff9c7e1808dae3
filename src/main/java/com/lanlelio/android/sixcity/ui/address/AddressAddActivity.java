/*
 * Lets a user create a delivery address, or edit the AddressInfo passed in the starting intent,
 * including photos of both sides of an ID card. onCreate reads the extras, builds the form and
 * requests the region catalog. onResult stores that catalog, enables the city picker and, when
 * editing, maps the saved names back to picker indices. A photo tap records the card side in
 * isCardPositive, then runs camera or gallery, then CardPhotoActivity, then a background upload
 * whose outcome reaches the UI through handler. Save calls validateForm, which copies the fields'
 * text into member strings, and only then submitAddress, which reads those strings, the picker
 * indices and the two photo URLs.
 */
package com.lanlelio.android.sixcity.ui.address;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.CardPhoto;
import com.lanlelio.android.sixcity.model.City;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.widget.ActionSheetDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selratec.app.R;
import unnamed.CityPickerDialog;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import unnamed.IdCardValidator;
import unnamed.ImageFileUtils;
import com.bumptech.glide.Glide;
import unnamed.GsonUtil;
import unnamed.PermissionUtils;
import unnamed.RequestManager;
import unnamed.StringUtils;

/**
 * Receives city picks from CityPickerDialog, clicks on the photo, cancel, example and city views,
 * and the DataManager replies for both requests in onResult.
 */
@SuppressWarnings("unchecked")
public class AddressAddActivity extends BaseActivity implements CityPickerDialog.CitySelectListener, View.OnClickListener, DataManager.ResponseCallback {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText cardEdit;
    private EditText cityEdit;
    private EditText addressEdit;
    private EditText codeEdit;
    private ImageView positiveImage;
    private ImageView otherImage;
    private ImageView cancelPositiveImage;
    private ImageView cancelOtherImage;
    private CheckBox defaultCheck;
    private TextView positiveTv;
    private TextView otherTv;
    private TextView pictureExampleTv;

    private DataManager dataManager;
    private CityPickerDialog cityPicker;
    /**
     * Stays null until the catalog request succeeds; every traversal of it below tolerates a null
     * or empty list at each level.
     */
    private List<City> cityList;

    private AddressInfo addressInfo;
    /**
     * Set by the caller; when true the default checkbox is forced on and locked.
     */
    private boolean isAddressFirst;

    /**
     * Positions into cityList, then into that province's children, then into that city's children;
     * all start at 0 and are written only by onCitySelected or restoreCitySelection.
     */
    private int provinceIndex;
    private int cityIndex;
    private int areaIndex;
    private long userId;
    /**
     * Snapshot of the form written by validateForm and read by submitAddress, so validateForm must
     * run first.
     */
    private String recipientName;
    private String phoneNumber;
    private String idCard;
    private String cityText;
    private String streetAddress;
    private String postalCode;

    /**
     * File target for a camera capture; cameraPhotoPath is cleared for gallery picks, and both are
     * kept across recreation through onSaveInstanceState.
     */
    private Uri photoUri;
    private String cameraPhotoPath;
    /**
     * Which card side the current capture is for: set by the photo tap and read when choosing
     * request code 3001 or 3002.
     */
    private boolean isCardPositive;
    /**
     * Server URLs of the two photos; null or empty means the slot is missing and validateForm
     * rejects the form. The upload thread writes them before posting to handler.
     */
    private String photoPositiveUrl;
    private String photoOppositeUrl;

    private ActionSheetDialog actionSheet;

    /**
     * Created on the main thread, so handleMessage runs there. what 2 means an upload succeeded,
     * with obj the Boolean side; what -1 means failure, with obj the message to show. Both cases
     * first close the upload dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
                case 2:
                    if ((boolean) msg.obj) {
                        Glide.with(AddressAddActivity.this).load(photoPositiveUrl).into(positiveImage);
                        resetPositivePhoto();
                    } else {
                        Glide.with(AddressAddActivity.this).load(photoOppositeUrl).into(otherImage);
                        resetOtherPhoto();
                    }
                    break;
                case -1:
                    StringUtils.showToastMessage(AddressAddActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        dataManager = new DataManager(this, this, getSimpleName());
        // A null ADDRESS_MODEL means add mode; USER_ID defaults to 0 when absent.
        isAddressFirst = getIntent().getBooleanExtra("ADDRESS_FIRST", false);
        addressInfo = (AddressInfo) getIntent().getSerializableExtra("ADDRESS_MODEL");
        userId = getIntent().getLongExtra("USER_ID", 0L);
        // 相机在前台时本页可能被销毁重建，取回拍照文件和正在拍的那一面
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("PHOTO_URI");
            cameraPhotoPath = savedInstanceState.getString("CAMERA_PHOTO_PATH");
            isCardPositive = savedInstanceState.getBoolean("IS_CARD_POSITIVE");
        }

        if (addressInfo == null) {
            setTitleRes(R.string.sixcity_address_add_title);
        } else {
            setTitleRes(R.string.sixcity_address_edit_title);
        }
        initViews();
        // The catalog arrives later in onResult; until then cityEdit has no click listener, so the
        // picker cannot be opened before the list exists.
        loadCities();
        cityPicker = new CityPickerDialog(this, this);
    }

    private void loadCities() {
        showLoading(false);
        String api_city = "catelog/position";
        // Cached fetch; onResult recognizes the reply by the tag "catelog/position".
        dataManager.fetchWithCache(api_city, null, new TypeToken<ResponseBase<Object, City>>() {
        }.getType(), api_city, 604800000L);
    }

    private void initViews() {
        setBackButton();
        showRightButtonText(getString(R.string.sixcity_address_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only when every check passes; otherwise validateForm has already marked
                // the bad fields.
                if (validateForm())
                    submitAddress();
            }
        });
        nameEdit = (EditText) findViewById(R.id.edit_address_add_name);
        phoneEdit = (EditText) findViewById(R.id.edit_address_add_phone);
        cardEdit = (EditText) findViewById(R.id.edit_address_add_card);
        cityEdit = (EditText) findViewById(R.id.edit_address_add_city);
        addressEdit = (EditText) findViewById(R.id.edit_address_add_address);
        codeEdit = (EditText) findViewById(R.id.edit_address_add_code);
        positiveImage = (ImageView) findViewById(R.id.address_add_card_positive);
        otherImage = (ImageView) findViewById(R.id.address_add_card_other);
        cancelPositiveImage = (ImageView) findViewById(R.id.address_add_cancle_positive);
        cancelOtherImage = (ImageView) findViewById(R.id.address_add_cancle_other);
        defaultCheck = (CheckBox) findViewById(R.id.address_add_check);
        positiveTv = (TextView) findViewById(R.id.address_add_positive_tv);
        otherTv = (TextView) findViewById(R.id.address_add_other_tv);
        pictureExampleTv = (TextView) findViewById(R.id.address_add_picture_example);
        pictureExampleTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        pictureExampleTv.getPaint().setAntiAlias(true);
        // A first address is saved as default, so the box is checked and cannot be unticked.
        if (isAddressFirst) {
            defaultCheck.setChecked(isAddressFirst);
            defaultCheck.setClickable(false);
        }
        int width = DensityUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams positiveParams = (RelativeLayout.LayoutParams) positiveImage.getLayoutParams();
        RelativeLayout.LayoutParams otherParams = (RelativeLayout.LayoutParams) otherImage.getLayoutParams();
        // The two card images share the screen width less 105dp. For example, at a width of 1080px
        // and density 3: (1080 - 315) / 2 = 382, then 382 * 707 / 1060 = 254px high, with integer
        // division at each step.
        int height = (width - DensityUtils.dpToPx(this, 105.0F)) / 2;
        // scale the card images to a 1060:707 aspect ratio
        positiveParams.height = otherParams.height = (height * 707 / 1060);
        positiveImage.setLayoutParams(positiveParams);
        otherImage.setLayoutParams(otherParams);
        // Edit mode prefills only after every view has been found.
        if (addressInfo != null)
            fillForm();
        setListeners();
    }

    /**
     * Prefills each field from addressInfo and seeds photoPositiveUrl and photoOppositeUrl, so an
     * edit can be saved without uploading the photos again.
     */
    private void fillForm() {
        cancelOtherImage.setVisibility(View.VISIBLE);
        cancelPositiveImage.setVisibility(View.VISIBLE);
        nameEdit.setText(addressInfo.getRecipientName());
        phoneEdit.setText(addressInfo.getPhoneNumber());
        cardEdit.setText(addressInfo.getIdCard());
        cityEdit.setText(addressInfo.getCitys());
        addressEdit.setText(addressInfo.getStreetAddress1());
        codeEdit.setText(addressInfo.getPostalcode());
        Glide.with(this).load(addressInfo.getIdCardPositive()).into(positiveImage);
        showPhotoLoaded(positiveImage, positiveTv);
        Glide.with(this).load(addressInfo.getIdCardOpposite()).into(otherImage);
        showPhotoLoaded(otherImage, otherTv);
        cancelPositiveImage.setVisibility(View.VISIBLE);
        cancelOtherImage.setVisibility(View.VISIBLE);
        boolean checked = addressInfo.isDefault();
        defaultCheck.setChecked(checked);
        defaultCheck.setClickable(!checked);
        photoPositiveUrl = addressInfo.getIdCardPositive();
        photoOppositeUrl = addressInfo.getIdCardOpposite();
    }

    /**
     * Styles a filled photo slot: cropped image, no frame, grey label.
     */
    private void showPhotoLoaded(ImageView imageView, TextView textView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(0);
        textView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        textView.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Falls back to index 0 when no name matches or the list is missing, so an unknown saved name
     * selects the first entry instead of failing.
     */
    private int indexOfCity(List<City> cityList, String cityName) {
        // The null check in the loop condition lets a missing child level pass straight to the
        // fallback.
        for (int i = 0; cityList != null && i < cityList.size(); i++)
            if (cityList.get(i).getName().equals(cityName))
                return i;
        return 0;
    }

    private void setListeners() {
        pictureExampleTv.setOnClickListener(this);
        positiveImage.setOnClickListener(this);
        otherImage.setOnClickListener(this);
        cancelPositiveImage.setOnClickListener(this);
        cancelOtherImage.setOnClickListener(this);
    }

    /**
     * Cancel clears that side's URL, so the next validateForm flags it. A card tap records the
     * side before the source dialog opens, because the later result handling reads isCardPositive.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.address_add_cancle_positive) {
            resetPhotoFrame(positiveImage);
            photoPositiveUrl = null;
            cancelPositiveImage.setVisibility(View.GONE);
        } else if (view.getId() == R.id.address_add_cancle_other) {
            resetPhotoFrame(otherImage);
            photoOppositeUrl = null;
            cancelOtherImage.setVisibility(View.GONE);
        } else if (view.getId() == R.id.address_add_card_positive) {
            isCardPositive = true;
            showPhotoSourceDialog();
        } else if (view.getId() == R.id.address_add_card_other) {
            isCardPositive = false;
            showPhotoSourceDialog();
        } else if (view.getId() == R.id.edit_address_add_city) {
            // Opens on the last stored indices: 0s in add mode, or the restored ones when editing.
            cityPicker.showPicker(cityList, provinceIndex, cityIndex, areaIndex);
        } else if (view.getId() == R.id.address_add_picture_example) {
            // The example screen comes back to the 4003 branch of onActivityResult when it
            // finishes with RESULT_OK.
            startActivityForResult(new Intent(this, AddressExampleActivity.class), 4003);
        }
    }

    /**
     * Uploads one cropped photo off the main thread and reports back through handler. On success
     * the returned file URL goes into the field chosen by isPositive before message 2 is posted.
     * An unsuccessful response posts -1 with its message, and any exception posts -1 with a
     * generic failure text.
     */
    private void uploadCardPhoto(String filePath, final boolean isPositive) {
        showLoadingDialog(getString(R.string.sixcity_card_photo_upload), false);
        Map files = new HashMap();
        final File file = new File(filePath);
        // Both sides are sent under the same part name "Face"; only isPositive decides which URL
        // the reply fills.
        files.put("Face", file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = RequestManager.getInstance(AddressAddActivity.this).uploadFiles("media/image/upload", null, files);
                    ResponseBase<CardPhoto, Object> responseBase = GsonUtil.fromJson(result, new TypeToken<ResponseBase<CardPhoto, Object>>() {
                    }.getType());
                    // The local file is removed once a response has been parsed, whether or not
                    // that response reports success.
                    if (file.exists())
                        file.delete();
                    if (responseBase.isSuccess()) {
                        if (isPositive) {
                            // Written on the worker thread before the message is sent, so the
                            // handler already sees the new value when it loads it.
                            photoPositiveUrl = responseBase.getData().getFile();
                        } else {
                            photoOppositeUrl = responseBase.getData().getFile();
                        }
                        Message msg = handler.obtainMessage(2);
                        msg.obj = isPositive;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(-1);
                        msg.obj = responseBase.getMessage();
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(-1);
                    msg.obj = getResources().getString(R.string.sixcity_picture_upload_failed);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * The same endpoint serves both add and edit. Province, city and area names are resolved from
     * the stored picker indices, and a missing level is sent as "". Without a loaded catalog an
     * edited address keeps its stored names.
     */
    private void submitAddress() {
        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        Map address = new HashMap();
        address.put("UserId", userId);
        // Walks province, city and area by the stored indices; an empty or null level yields null,
        // and every deeper level is then null too.
        City province = CollectionUtils.isEmpty(cityList) ? null : cityList.get(provinceIndex);
        List<City> subCities = province == null ? null : province.getChildren();
        City city = CollectionUtils.isEmpty(subCities) ? null : subCities.get(cityIndex);
        List<City> areas = city == null ? null : city.getChildren();
        City area = CollectionUtils.isEmpty(areas) ? null : areas.get(areaIndex);
        // 地区目录没有加载时，修改地址保留原来的省市区
        boolean keepRegion = province == null && addressInfo != null;
        address.put("Province", keepRegion ? addressInfo.getProvince() : province == null ? "" : province.getName());
        address.put("City", keepRegion ? addressInfo.getCity() : city == null ? "" : city.getName());
        address.put("Area", keepRegion ? addressInfo.getArea() : area == null ? "" : area.getName());
        address.put("RecipientName", recipientName);
        address.put("PhoneNumber", phoneNumber);
        address.put("Postalcode", postalCode);
        address.put("StreetAddress1", streetAddress);
        address.put("IdCard", idCard);
        address.put("IsDefault", defaultCheck.isChecked());
        // Only the path part of each photo URL is sent, without scheme and host. Both URLs are
        // non-empty here because submitAddress only runs after validateForm passes.
        address.put("IdCardPositive", Uri.parse(photoPositiveUrl).getPath());
        address.put("IdCardOpposite", Uri.parse(photoOppositeUrl).getPath());
        // An Id of 0 marks a new address; otherwise the edited address's Id is sent.
        if (this.addressInfo != null)
            address.put("Id", this.addressInfo.getId());
        else
            address.put("Id", 0);
        params.put("Address", address);
        // The reply reaches onResult under the tag "user/address/modify".
        dataManager.fetch("user/address/modify", params, new TypeToken<ResponseBase>() {
        }.getType());
    }

    /**
     * Every check runs even after a failure, so all bad fields are marked in one pass. Empty
     * fields get a warning hint colour, and the phone and ID card fields also turn their text red
     * when it is non-empty but invalid.
     */
    private boolean validateForm() {
        int warnColor = Color.parseColor("#ff4d6b");
        int hintColor = Color.parseColor("#888888");
        boolean valid = true;
        // Copies all field text first, because submitAddress reads these members, not the views.
        recipientName = nameEdit.getText().toString();
        phoneNumber = phoneEdit.getText().toString();
        idCard = cardEdit.getText().toString();
        cityText = cityEdit.getText().toString();
        streetAddress = addressEdit.getText().toString();
        postalCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(recipientName)) {
            nameEdit.setHintTextColor(warnColor);
            valid = false;
        } else
            nameEdit.setHintTextColor(hintColor);

        // The phone only has to be numeric; no length is checked here.
        if (TextUtils.isEmpty(phoneNumber) || !StringUtils.isNumeric(phoneNumber)) {
            phoneEdit.setHintTextColor(warnColor);
            phoneEdit.setTextColor(warnColor);
            valid = false;
        } else {
            phoneEdit.setHintTextColor(hintColor);
            phoneEdit.setTextColor(Color.parseColor("#333333"));
        }

        if (TextUtils.isEmpty(idCard) || !IdCardValidator.isValid(idCard)) {
            cardEdit.setHintTextColor(warnColor);
            cardEdit.setTextColor(warnColor);
            valid = false;
        } else {
            cardEdit.setHintTextColor(hintColor);
            cardEdit.setTextColor(Color.parseColor("#333333"));
        }

        if (TextUtils.isEmpty(cityText)) {
            cityEdit.setHintTextColor(warnColor);
            valid = false;
        } else
            cityEdit.setHintTextColor(hintColor);

        if (TextUtils.isEmpty(streetAddress)) {
            addressEdit.setHintTextColor(warnColor);
            valid = false;
        } else
            addressEdit.setHintTextColor(hintColor);

        if (TextUtils.isEmpty(postalCode)) {
            codeEdit.setHintTextColor(warnColor);
            valid = false;
        } else
            codeEdit.setHintTextColor(hintColor);

        // Photos are judged by their uploaded URL, not by what the ImageView shows, so the sample
        // images from the example screen do not count.
        if (TextUtils.isEmpty(photoPositiveUrl)) {
            showPhotoError(positiveImage, cancelPositiveImage);
            positiveTv.setBackgroundColor(warnColor);
            positiveTv.setTextColor(Color.WHITE);
            valid = false;
        } else {
            this.positiveTv.setBackgroundColor(Color.parseColor("#f6f6f6"));
            this.positiveTv.setTextColor(Color.parseColor("#999999"));
        }

        if (TextUtils.isEmpty(photoOppositeUrl)) {
            showPhotoError(otherImage, cancelOtherImage);
            otherTv.setBackgroundColor(warnColor);
            otherTv.setTextColor(Color.WHITE);
            valid = false;
        } else {
            this.otherTv.setBackgroundColor(Color.parseColor("#f6f6f6"));
            this.otherTv.setTextColor(Color.parseColor("#999999"));
        }
        return valid;
    }

    /**
     * Marks a missing photo with an error icon and frame, and hides its cancel button.
     */
    private void showPhotoError(ImageView imageView, ImageView cancelButton) {
        imageView.setImageResource(R.drawable.icon_photo_err);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundResource(R.drawable.shape_bg_photo_err);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Returns a slot to its empty placeholder look after cancel.
     */
    private void resetPhotoFrame(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.shape_bg_photo_frame);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.icon_photo_normal);
    }

    /**
     * Styles the back slot as filled after an upload or the example screen, and shows its cancel
     * button.
     */
    private void resetOtherPhoto() {
        otherImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        otherImage.setBackgroundResource(R.drawable.shape_gray_white_rect);
        otherTv.setBackgroundColor(Color.parseColor("#f6f6f6"));
        otherTv.setTextColor(Color.parseColor("#999999"));
        cancelOtherImage.setVisibility(View.VISIBLE);
    }

    private void resetPositivePhoto() {
        positiveImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        positiveImage.setBackgroundResource(R.drawable.shape_gray_white_rect);
        positiveTv.setBackgroundColor(Color.parseColor("#f6f6f6"));
        positiveTv.setTextColor(Color.parseColor("#999999"));
        cancelPositiveImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The keys written here must match the ones read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("PHOTO_URI", photoUri);
        outState.putString("CAMERA_PHOTO_PATH", cameraPhotoPath);
        outState.putBoolean("IS_CARD_POSITIVE", isCardPositive);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored at every step, leaving the photo slot unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // 4001 is a gallery pick and 4002 a camera capture; both go on to
                // CardPhotoActivity. When data is null, photoUri keeps the file URI set in
                // takePhoto. The side is passed on as request code 3001 (front) or 3002 (back).
                case 4001:
                case 4002:
                    if (data != null)
                        photoUri = data.getData();
                    Intent intent = new Intent(this, CardPhotoActivity.class);
                    intent.putExtra("IS_CARD_POSITIVE", isCardPositive);
                    intent.putExtra("CARD_PHOTO_URI", photoUri);
                    intent.putExtra("CARD_PHOTO_PATH", cameraPhotoPath);
                    startActivityForResult(intent, isCardPositive ? 3001 : 3002);
                    break;
                // The crop screen returns the path of the file to upload; here the request code,
                // not isCardPositive, decides the side.
                case 3001:
                    if (data != null) {
                        String path = data.getStringExtra("CARD_PHOTO_PATH");
                        uploadCardPhoto(path, true);
                    }
                    break;
                case 3002:
                    if (data != null) {
                        String path = data.getStringExtra("CARD_PHOTO_PATH");
                        uploadCardPhoto(path, false);
                    }
                    break;
                // Shows the sample front and back images in the filled style; the photo URLs stay
                // as they were.
                case 4003:
                    resetPositivePhoto();
                    resetOtherPhoto();
                    positiveImage.setImageResource(R.drawable.img_id_front);
                    otherImage.setImageResource(R.drawable.img_id_back);
                    break;
            }
    }

    /**
     * Ignores a second tap while the sheet is open. Codes 124 (camera) and 123 (gallery) match
     * onRequestPermissionsResult, which runs the same action once permission is granted.
     */
    private void showPhotoSourceDialog() {
        if ((actionSheet != null) && actionSheet.isShowing())
            return;
        actionSheet = new ActionSheetDialog(this).build().setCancelable(false).setCanceledOnTouchOutside(false).
                addItem(getString(R.string.sixcity_string_Take_Photo), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                if (PermissionUtils.checkPermission(AddressAddActivity.this, 124))
                                    takePhoto();
                            }
                        }).addItem(getString(R.string.sixcity_string_Choose_a_Photo), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        if (PermissionUtils.checkPermission(AddressAddActivity.this, 123))
                            pickPhoto();
                    }
                });
        actionSheet.show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Path and URI are stored before launching, so onActivityResult and onSaveInstanceState
        // can reach them after the camera returns.
        cameraPhotoPath = ImageFileUtils.createImageFile();
        photoUri = Uri.fromFile(new File(cameraPhotoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 4002);
    }

    private void pickPhoto() {
        // Clearing the camera path makes CardPhotoActivity receive a null path, so only the picked
        // URI identifies the image.
        cameraPhotoPath = null;
        Intent intent;
        // Below API 19 the generic content chooser is used; from 19 on, the media store picker.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // If no installed app handles the intent, a toast is shown instead.
        try {
            startActivityForResult(intent, 4001);
        } catch (Throwable th) {
            StringUtils.showToastResource(this, R.string.sixcity_string_photo_err);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; an empty array counts as denied.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickPhoto();
                else
                    StringUtils.showToastMessage(this, "Permission Denied");
                break;
            case 124:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    takePhoto();
                else
                    StringUtils.showToastMessage(this, "Permission Denied");
                break;
        }
    }

    @Override
    public void onResult(ResponseBase result, String requestTag) {
        dismissLoadingDialog();
        // Catalog success enables the city field and restores an edit's selection; failure only
        // shows the message, leaving the picker unreachable.
        if ("catelog/position".equals(requestTag)) {
            if (result.isSuccess()) {
                cityEdit.setOnClickListener(this);
                cityList = result.getList();
                restoreCitySelection();
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
            }
        } else if ("user/address/modify".equals(requestTag)) {
            // Success returns RESULT_OK to the caller and closes the screen.
            if (result.isSuccess()) {
                if (this.addressInfo != null)
                    StringUtils.showToastResource(this, R.string.sixcity_address_change_success);
                else
                    StringUtils.showToastResource(this, R.string.sixcity_address_add_success);
                setResult(RESULT_OK);
                finish();
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
            }
        }
    }

    /**
     * In edit mode, maps the saved names back to indices so the picker opens on the stored
     * selection. An unmatched name, or an empty or missing level, resolves to index 0 at that level.
     */
    private void restoreCitySelection() {
        if (addressInfo != null) {
            provinceIndex = indexOfCity(cityList, addressInfo.getProvince());
            // Each level is resolved from the index just found, so a fallback 0 at one level takes
            // that first entry's children for the next level.
            City province = CollectionUtils.isEmpty(cityList) ? null : cityList.get(provinceIndex);
            List<City> cities = province == null ? null : province.getChildren();
            cityIndex = indexOfCity(cities, addressInfo.getCity());
            City city = CollectionUtils.isEmpty(cities) ? null : cities.get(cityIndex);
            List<City> areas = city == null ? null : city.getChildren();
            areaIndex = indexOfCity(areas, addressInfo.getArea());
        }
    }

    /**
     * Builds "province city area" joined by single spaces, with an empty name for any missing
     * level, and stores the indices for submitAddress. For example, a city with no areas gives "P
     * C " with a trailing space.
     */
    @Override
    public void onCitySelected(int provinceIndex, int cityIndex, int areaIndex) {
        City province = CollectionUtils.isEmpty(cityList) ? null : cityList.get(provinceIndex);
        List<City> subCities = province == null ? null : province.getChildren();
        City city = CollectionUtils.isEmpty(subCities) ? null : subCities.get(cityIndex);
        List<City> areas = city == null ? null : city.getChildren();
        City area = CollectionUtils.isEmpty(areas) ? null : areas.get(areaIndex);
        StringBuilder citySb = new StringBuilder(province == null ? "" : province.getName())
                .append(" ").append(city == null ? "" : city.getName())
                .append(" ").append(area == null ? "" : area.getName());
        this.provinceIndex = provinceIndex;
        this.cityIndex = cityIndex;
        this.areaIndex = areaIndex;
        cityEdit.setText(citySb);
    }

}
