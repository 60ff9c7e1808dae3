/*
 * Search screen where the user types a keyword, taps a saved history tag, or picks a category from
 * a grid; each path opens SearchResultActivity with the request URL, parameters, title and type in
 * the intent. A drop-down popup picks the search type, kept in searchType as deal, experience or
 * discovery, and keyword and history searches pass it on; category taps always use deal.
 * Categories are fetched once on create and put into the grid when onResult receives them. The
 * history tags reload on every resume.
 */
package com.selratec.app.home.search;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.CategoryItem;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.widget.AutoTextLayout;
import com.selratec.app.widget.NoScrollGridView;
import com.lanlelio.android.sixcity.widget.NoScrollListView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DensityUtils;
import unnamed.PrefStore;

public class SearchActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        DataManager.DataCallback, AutoTextLayout.OnTagClickListener {
    private EditText searchEdit;
    private TextView searchButton;
    private TextView clearButton;
    private TextView typeView;
    private AutoTextLayout historyLayout;
    private NoScrollGridView typeGrid;
    private NoScrollListView typeList;
    private AdapterTextView typeAdapter;
    private AdapterGrid gridAdapter;
    private PopupWindow typePopup;
    private DataManager dataManager;
    /**
     * Maps each display label from the searchs_type array to its API type. Only the first three
     * labels are mapped.
     */
    private Map<String, String> typeMap = new HashMap<>();
    /**
     * The API value sent as search_type. It is set to deal in initTypeList and replaced on each
     * drop-down choice.
     */
    private String searchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        dataManager = new DataManager(this, this, getClassName());
        setTitleResource(R.string.search_title);
        showBackButton();
        initViews();

        loadCategories();
    }

    private void loadCategories() {
        // The progress shown here is closed by onResult for any reply.
        showLoading(false);
        dataManager.requestApi("v1/categories.json",
                new TypeToken<List<CategoryItem>>() {
                }.getType());
    }

    private void initViews() {
        typeView = (TextView) findViewById(R.id.search_tv_type);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (TextView) findViewById(R.id.search_btn);
        clearButton = (TextView) findViewById(R.id.search_clear);
        clearButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clearButton.getPaint().setAntiAlias(true);
        historyLayout = (AutoTextLayout) findViewById(R.id.search_history_layout);
        typeGrid = (NoScrollGridView) findViewById(R.id.search_type_grid);
        gridAdapter = new AdapterGrid(this);
        typeGrid.setAdapter(gridAdapter);
        bindClicks();
        initTypeList();
    }

    private void initTypeList() {
        // The array needs at least three entries, since indexes 0 to 2 are read below. Entry 0 is
        // shown first and pairs with the initial deal type.
        String types[] = getResources().getStringArray(R.array.searchs_type);
        typeView.setText(types[0]);
        List<String> typeItems = new ArrayList<String>();
        for (int i = 0; i < types.length; i++) {
            typeItems.add(types[i]);
        }
        typeMap.put(types[0], "deal");
        typeMap.put(types[1], "experience");
        typeMap.put(types[2], "discovery");
        // This list is built in code, not placed in the layout; it becomes the popup's content the
        // first time the type view is tapped.
        typeList = new NoScrollListView(this);
        typeList.setDivider(null);
        typeAdapter = new AdapterTextView(this);
        typeList.setAdapter(typeAdapter);
        typeAdapter.setItems(typeItems);
        typeList.setOnItemClickListener(this);
        searchType = "deal";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows tags saved by searches made before leaving for the result screen.
        historyLayout.setTags(PrefStore.loadHistory(), this);
    }

    private void bindClicks() {
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        typeView.setOnClickListener(this);
        typeGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // An empty keyword is not saved to history, but it still starts a search.
                String keyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    PrefStore.addHistory(keyword);
                }
                onTagClick(keyword);
                break;
            case R.id.search_clear:
                // Clears the stored history, then redraws the tags from the store.
                PrefStore.removeObject("KEY_HISTORY");
                historyLayout.setTags(PrefStore.loadHistory(), this);
                break;
            case R.id.search_tv_type:
                // The popup is created once, sized to the type view's width at that first tap, and
                // reused. Being focusable and having a background drawable let a tap outside it or
                // the back key dismiss it.
                if (typePopup == null) {
                    typePopup = new PopupWindow(typeList, typeView.getWidth(),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    typePopup.setFocusable(true);
                    typePopup.setBackgroundDrawable(new BitmapDrawable());
                }
                // Shown 1 dp below the type view.
                typePopup.showAsDropDown(typeView, 0, DensityUtils.dpToPx(this, 1f));
                break;
            default:
                break;
        }
    }

    /**
     * Keyword searches pass a HashMap and category searches pass null; both get through the
     * Serializable cast.
     */
    private void startResultActivity(String reqUrl,
                                     Map<String, Object> params, String title, String type) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("PARAMS", (Serializable) params);
        intent.putExtra("REQUEST_URL", reqUrl);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }

    /**
     * Shared by history tags and the search button. The keyword is URL-encoded as UTF-8 unless it
     * is empty, and if encoding throws, the raw text is sent. The title passed on stays unencoded:
     * "a b" is sent as "a+b" but shown as "a b".
     */
    @Override
    public void onTagClick(String title) {
        Map<String, Object> params = new HashMap<String, Object>();
        String keyword = title;
        try {
            if (!TextUtils.isEmpty(title)) {
                keyword = URLEncoder.encode(title, "utf-8");
            }
        } catch (Exception e) {
        }
        params.put("keyword", keyword);
        params.put("search_type", searchType);
        startResultActivity("v1/search.json?", params, title, searchType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The grid and the popup list share this listener. The grid is told apart by its id, and
        // anything else is treated as the type list.
        if (parent.getId() == R.id.search_type_grid) {
            CategoryItem cate = (CategoryItem) parent
                    .getItemAtPosition(position);
            // The category id goes into the URL, so id 5 gives v1/categories/5.json?. Params are
            // null and the type is always deal.
            if (cate != null)
                startResultActivity("v1/categories/" + cate.getId()
                        + ".json?", null, cate.getName(), "deal");
        } else {
            String item = (String) parent.getItemAtPosition(position);
            typeView.setText(item);
            typePopup.dismiss();
            // Records the choice for the adapter's highlight and maps the label to its API type.
            typeAdapter.setSelectedIndex(position);
            searchType = typeMap.get(item);
        }
    }

    @Override
    public void onResult(ResponseBase response, String requestTag) {
        // Progress closes before the tag check. Only the categories reply is handled, and on
        // failure the grid keeps its current items.
        dismissProgress();
        if ("v1/categories.json".equals(requestTag)) {
            if (response.isSuccess()) {
                List<CategoryItem> items = (List<CategoryItem>) response
                        .getData();
                gridAdapter.setItems(items);
            }
        }
    }

}
