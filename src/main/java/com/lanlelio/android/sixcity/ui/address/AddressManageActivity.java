/*
 * Shows the user's saved addresses in a swipe-menu list and lets them add, edit and delete them,
 * or, in select mode, pick one to hand back to the caller. Each onResume requests the list through
 * DataManager, and onResult tells the responses apart by their request key. A list response fills
 * the adapter or shows an empty or error state. A successful delete drops the row the adapter
 * marked. The selected address starts from the launching intent, falls back to the default
 * address, follows taps in select mode and is returned from finish().
 */
package com.lanlelio.android.sixcity.ui.address;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.widget.listview.SwipeMenu;
import com.lanlelio.android.sixcity.widget.listview.SwipeMenuItem;
import com.lanlelio.android.sixcity.widget.listview.SwipeMenuListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.AddressAdapter;
import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.StringUtils;
import unnamed.SwipeMenuCreator;

public class AddressManageActivity extends BaseActivity implements AddressAdapter.AddressDeleteListener,
        View.OnClickListener, DataManager.DataCallback {
    private SwipeMenuListView addressList;
    private TextView errorView;
    private AddressAdapter adapter;

    /**
     * Read from IS_SELECTED. When true, a row tap picks the address instead of opening the editor,
     * and the swipe menu gets an edit item ahead of delete.
     */
    private boolean isSelectMode;
    /**
     * The address returned to the caller. It may be null until a list load finds a default
     * address.
     */
    private AddressInfo selectedAddress;

    private DataManager dataManager;
    private long userId;

    /**
     * These keys are both the request path and the flag that onResult compares to route each
     * response.
     */
    private final static  String KEY_ADDRESS_LIST = "user/address/list";
    private final static  String KEY_ADDRESS_REMOVE = "user/address/del";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isSelectMode = intent.getBooleanExtra("IS_SELECTED", false);
        selectedAddress = (AddressInfo) intent.getSerializableExtra("CHECK_MODEL");
        // This activity is passed as the callback, so the results of both fetch calls arrive in
        // onResult.
        dataManager = new DataManager(this, this, getSimpleName());
        // Defaults to 0 when the extra is missing, and is sent as UserId with every request.
        userId = getIntent().getLongExtra("USER_ID",0);

        // The layout must be set first: initViews looks up errorView and addressList, and
        // setListeners and setAdapter then use them.
        setContentView(R.layout.activity_addressmanage);

        initViews();
        setListeners();
        adapter = new AddressAdapter(this, isSelectMode, this);
        addressList.setAdapter(adapter);
        addressList.setDividerHeight(0);
    }

    private void initViews() {
        setTitleRes(R.string.sixcity_string_address_Book);
        setBackButton();
        showRightButtonIcon(R.drawable.btn_add_order, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressManageActivity.this, AddressAddActivity.class);
                // True only when the adapter has no rows, telling the add screen this will be the
                // first address.
                intent.putExtra("ADDRESS_FIRST", adapter.getCount() <=0);
                intent.putExtra("USER_ID",userId);
                startActivity(intent);
            }
        });
        errorView = (TextView) findViewById(R.id.tv_request_err);
        addressList = (SwipeMenuListView) findViewById(R.id.myadddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A row tap outside select mode disables the list before opening the editor, so it is
        // re-enabled here. Reloading on every resume picks up addresses added or edited on other
        // screens.
        addressList.setEnabled(true);
        loadAddresses();
    }

    private void showAddresses(List<AddressInfo> addresses) {
        // Moves the first default address to the front, e.g. [A, B(default), C] becomes [B, A, C].
        // The break right after the move ends iteration before the modified list is walked
        // further.
        for (AddressInfo address : addresses) {
            if (address.isDefault()) {
                if (selectedAddress == null) {
                    selectedAddress = address;
                }
                addresses.remove(address);
                addresses.add(0, address);
                break;
            }
        }
        adapter.setItems(addresses);
        adapter.setSelectedAddress(selectedAddress);

        // Menu indexes follow the order items are added: in select mode edit is 0 and delete is 1,
        // otherwise delete is 0, which is what the click switch below expects.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                if (isSelectMode) {
                    SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                    editItem.setBackground(new ColorDrawable(Color.rgb(0x3E, 0x70, 0xA7)));
                    editItem.setWidth(dpToPx(70));
                    editItem.setTitle(R.string.sixcity_edit);
                    editItem.setTitleSize(18);
                    editItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(editItem);
                }

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dpToPx(70));
                deleteItem.setTitle(R.string.sixcity_delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        addressList.setMenuCreator(creator);
        addressList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                AddressInfo info = adapter.getItem(position);
                if (isSelectMode) {
                    switch (index) {
                        case 0:
                            // 修改
                            ActivityLauncher.startAddressAdd(AddressManageActivity.this,
                                    adapter.getCount() <= 1, info, 0,userId);
                            break;
                        case 1:
                            // 删除
                            adapter.setSelectedPosition(position);
                            deleteAddress(info,position);
                            break;
                    }
                } else {
                    if (index == 0) {
                        // 删除
                        adapter.setSelectedPosition(position);
                        deleteAddress(info,position);
                    }
                }
            }
        });
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AddressInfo addressModel = (AddressInfo) adapterView.getItemAtPosition(i);
                if (isSelectMode) {
                    selectedAddress = addressModel;
                    adapter.setSelectedAddress(selectedAddress);
                } else {
                    // Stays disabled until onResume re-enables it.
                    addressList.setEnabled(false);
                    ActivityLauncher.startAddressAdd(AddressManageActivity.this,
                            adapter.getCount() <= 1, addressModel, 0,userId);
                }
            }
        });
    }

    private void loadAddresses() {
        // The loading state is dismissed in onResult, but only for the list key.
        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        dataManager.fetch(KEY_ADDRESS_LIST, params,
                new TypeToken<ResponseBase<Object, AddressInfo>>() {
                }.getType());
    }

    private void deleteAddress(AddressInfo info, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("AddressId", info.getId());
        // When the default address is deleted and others remain, SetId names the next row as the
        // new default. Because showAddresses puts the default first, that is usually row 1.
        if (info.isDefault() && adapter.getCount() > 1) {
            params.put("SetId", adapter.getItem(position + 1).getId());
        }
        dataManager.fetch(KEY_ADDRESS_REMOVE, params, new TypeToken<ResponseBase>() {
        }.getType());
    }

    private void setListeners() {
        errorView.setOnClickListener(this);
    }

    private int dpToPx(int dp) {
        // Converts with the screen density, e.g. 70 dp at density 2.0 gives 140 px, truncated to
        // int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_request_err) {
            loadAddresses();
        }
    }

    @Override
    public void finish() {
        // The result is set only when a choice exists in select mode. Otherwise no result is set
        // here.
        if (isSelectMode && selectedAddress != null) {
            setResult(RESULT_OK, getIntent().putExtra("ADDRESS_MODEL", selectedAddress));
        }
        super.finish();
    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public void onResult(ResponseBase response, String flag) {
        if (KEY_ADDRESS_LIST.equals(flag)) {
            dismissLoadingDialog();
            if (response.isSuccess()) {
                List<AddressInfo> result = response.getList();
                // Cleared before either branch so no old rows remain when the new list is empty.
                adapter.clear();
                if (!CollectionUtils.isEmpty(result)) {
                    addressList.setVisibility(View.VISIBLE);
                    showAddresses(result);
                } else {
                    addressList.setVisibility(View.GONE);
                    setErrorState(false);
                }
            } else {
                addressList.setVisibility(View.GONE);
                setErrorState(true);
                StringUtils.showToastMessage(this, response.getMessage());
            }
        } else if (KEY_ADDRESS_REMOVE.equals(flag)) {
            if (response.isSuccess()) {
                adapter.removeSelected();
                // 删除的是选中地址时，改选第一行（列表空了则不选）
                boolean selectedKept = false;
                // Checks by id whether the selected address still has a row. The loop is skipped
                // when nothing is selected.
                for (int i = 0; selectedAddress != null && i < adapter.getCount(); i++)
                    if (adapter.getItem(i).getId() == selectedAddress.getId()) selectedKept = true;
                if (selectedAddress != null && !selectedKept) {
                    selectedAddress = adapter.getCount() > 0 ? adapter.getItem(0) : null;
                    adapter.setSelectedAddress(selectedAddress);
                }
            } else {
                // On failure the list and the marked row stay as they were.
                StringUtils.showToastMessage(this, response.getMessage());
            }
        }
    }

    /**
     * true shows the network error text with a refresh icon and enables the view, so onClick can
     * retry the load. false shows the empty-list text with no icon and disables taps.
     */
    private void setErrorState(boolean networkError) {
        if (networkError) {
            errorView.setTextColor(Color.parseColor("#828282"));
            errorView.setText(R.string.sixcity_Network_error);
            errorView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_refresh, 0, 0);
            errorView.setEnabled(true);
        } else {
            errorView.setText(R.string.string_not_null);
            errorView.setTextColor(Color.parseColor("#333333"));
            errorView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            errorView.setEnabled(false);
        }
    }
}
