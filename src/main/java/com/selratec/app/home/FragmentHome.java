/*
 * Runs the home tab: a swiping image banner sits above a paged list of articles, and the title bar
 * has a check-in button and a search button. A pull down resets to page 1 and requests both the
 * banner galleries and the first deals page, and a pull up asks for the next deals page. Every
 * reply comes back through onResult, which picks its branch by request tag. The galleries list is
 * shared by the banner's click and page-change handlers, which index it by banner position. Banner
 * auto-play runs only between onStart and onStop.
 */
package com.selratec.app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selratec.app.BaseFragment;
import com.selratec.app.R;
import com.selratec.app.TabMainActivity;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.home.search.SearchActivity;
import com.selratec.app.model.BaseItem;
import com.selratec.app.model.Gallery;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.Sign;
import com.selratec.app.model.SignErr;
import com.selratec.app.util.DialogUtil;
import com.selratec.app.widget.EmptyPullToRefreshListView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import com.bumptech.glide.Glide;
import unnamed.GsonUtil;
import unnamed.LinkRouter;

/**
 * Acts as its own listener for the banner, the list, pull-to-refresh, the error view and
 * DataManager replies, so all shared state lives in the fields below.
 */
public class FragmentHome extends BaseFragment implements OnBannerListener,
        ViewPager.OnPageChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, DataManager.DataCallback,
        EmptyPullToRefreshListView.OnErrorClickListener {
    private EmptyPullToRefreshListView listView;
    private Banner banner;
    private AdapterArticle articleAdapter;
    private TextView articleTitleView;
    private ImageView titleAddButton;
    /**
     * Last gallery list received; null before the first successful galleries reply. Banner taps
     * and page changes read it by position.
     */
    private List<Gallery> galleries;
    /**
     * Page of deals to request next, starting at 1. A pull down resets it, a pull up increments
     * it, and a failed later page steps it back.
     */
    private int currentPage = 1;
    private DataManager dataManager;
    private DialogUtil dialogUtil;
    private String clipboardUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup and the first load run only while contentView is null, so a later call with
        // contentView already set skips both.
        if (contentView == null) {
            inflateContent(R.layout.fragment_home);
            setTitleResource(R.string.home_title);
            // Passing this makes every reply arrive in onResult.
            dataManager = new DataManager(getActivity(), this,
                    TabMainActivity.class.getSimpleName());
            dialogUtil = new DialogUtil(getActivity());
            initViews();

            // Start the first refresh shortly after the list has been set up
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // setRefreshing(true) only shows the header (this PullToRefresh calls no
                    // listener for it), so onPullDownToRefresh performs the first load.
                    listView.setRefreshing(true);
                    onPullDownToRefresh(listView);
                }
            };
            // postDelayed runs the Runnable on the main thread after 200 ms, and the Handler
            // message then starts the refresh from that same thread.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage());
                }
            }, 200);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        clipboardUrl = getClipboardText();

        // Auto-play is stopped in onStop and restarted here, so the banner only cycles while the
        // fragment is started.
        banner.startAutoPlay();
    }

    private void loadDeals() {
        // The page number goes in the URL, but the tag passed below leaves it out, so replies for
        // every page land in the same onResult branch.
        String url = "v1/deals.json?page=" + currentPage;
        Type type = new TypeToken<List<BaseItem>>() {
        }.getType();
        dataManager.requestApiWithTag(url, type, "v1/deals.json?page=");
    }

    private void loadGalleries() {
        Type type = new TypeToken<List<Gallery>>() {
        }.getType();
        // No tag is given here; onResult matches this reply on the string "v1/galleries.json".
        dataManager.requestApi("v1/galleries.json", type);
    }

    private void initViews() {
        listView = (EmptyPullToRefreshListView) findView(R.id.home_listview);
        // The banner, its title text and the add button sit in a list header, so they scroll with
        // the articles.
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_header_home, null);
        // The header is added before setAdapter is called, which older Android ListView versions
        // require.
        listView.getRefreshableView().addHeaderView(header);
        banner = (Banner) header.findViewById(R.id.banner);
        // The height is half the screen width: 1080 px wide gives 1080 * 375 / 750 = 540 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (DensityUtils.getScreenWidth(getContext()) * 375) / 750);
        banner.setLayoutParams(layoutParams);
        articleAdapter = new AdapterArticle(getActivity());
        listView.setAdapter(articleAdapter);
        articleTitleView = (TextView) header.findViewById(R.id.home_article_title);
        titleAddButton = (ImageView) header.findViewById(R.id.link_title_add);
        // The first listener is the check-in button. It calls the check-in API only when
        // requireLogin returns false. The reply comes back in onResult under the v1/checkins.json
        // tag, which closes the progress shown here.
        setButtons(R.drawable.btn_sign_in, R.drawable.btn_search,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!requireLogin(getActivity())) {
                            showLoading(false);
                            dataManager.requestWithParams(
                                    "v1/checkins.json", null, new TypeToken<Sign>() {
                                    }.getType());
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                SearchActivity.class));
                    }
                });
        bindListeners();
        // Images are supplied later in onResult. Slides change every 2000 ms, and this fragment
        // receives the banner's clicks and page changes.
        banner.setBannerStyle(1).setBannerAnimation(Transformer.Default).setDelayTime(2000)
                .isAutoPlay(true).setIndicatorGravity(7)
                .setOnBannerListener(this).setOnPageChangeListener(this);
    }

    private void bindListeners() {
        titleAddButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setErrorClickListenr(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The position includes the header row, and for that row getItemAtPosition returns null,
        // so a header tap is ignored below.
        BaseItem baseItem = (BaseItem) adapterView.getItemAtPosition(position);
        if (baseItem == null)
            return;

        // Discoveries and experiences open a show-detail screen with their own API prefix; any
        // other type opens as an article.
        String type = baseItem.getType();

        if (type.equals("discoveries")) {
            LinkRouter.openShowDetail(getActivity(), "v1/discoveries/", baseItem.getId(), "discoveries");

        } else if (type.equals("experiences")) {

            LinkRouter.openShowDetail(getActivity(), "v1/experiences/", baseItem.getId(), "experiences");

        } else {

            LinkRouter.openArticleDetail(getActivity(), baseItem.getId());
        }
    }

    /**
     * Routes each reply by its request tag. The tag strings here must match the ones used when the
     * requests were made.
     */
    @Override
    public void onResult(ResponseBase response, String requestTag) {
        if ("v1/galleries.json".equals(requestTag)) {
            if (response.isSuccess()) {
                galleries = (List<Gallery>) response.getData();
                // Auto-play stops before the new images are set. If the new list is empty, the
                // banner stays stopped with its old images until the next onStart.
                banner.stopAutoPlay();
                if (CollectionUtils.isEmpty(galleries))
                    return;
                List<String> images = new ArrayList<>();
                for (Gallery item : galleries) {
                    images.add(item.getImage());
                }
                banner.setImageLoader(new MyImageLoader())
                        .setImages(images).start();
            }
        } else if ("v1/deals.json?page=".equals(requestTag)) {
            // Closes the refresh header or footer for every deals reply, whether it succeeded or
            // failed.
            listView.onRefreshComplete();
            if (response.isSuccess()) {
                List<BaseItem> items = (List<BaseItem>) response.getData();
                // Page 1 replaces the list; later pages are appended.
                if (currentPage == 1) {
                    articleAdapter.clear();
                }
                // An empty page turns off pull-up, so the list stops asking for more, and any
                // non-empty page turns it back on. Example: if pages 1 and 2 are full and page 3
                // is empty, pages 1 and 2 stay shown with only pull-down enabled.
                if (CollectionUtils.isEmpty(items)) {
                    listView.setNullView(3);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                articleAdapter.addAll(items);

            } else {
                listView.setErrorView(3);
                // After a failure on a later page, the mode is left unchanged and the page steps back,
                // so the next pull-up asks for the failed page again.
                if (currentPage == 1) {
                    // A failed first page leaves only pull-down enabled, the same state as an
                    // empty first page.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    currentPage--;
                }
            }
        } else if ("v1/checkins.json".equals(requestTag)) {
            dismissProgress();
            // The sign_failed text is kept unless a non-null Sign arrives, which gives the message
            // with its credit points.
            String content = getString(R.string.sign_failed);
            if (response.isSuccess()) {
                Sign sign = (Sign) response.getData();
                if (sign != null) {
                    content = getString(R.string.sign_content,
                            sign.getCredit().getPoints());
                }
            } else {
                // On failure the message is parsed as JSON, and the first checkin_date entry, when
                // there is one, is shown as the dialog text.
                SignErr signErr = GsonUtil.fromJson(response.getMessage(),
                        new TypeToken<SignErr>() {
                        }.getType());
                if (signErr != null && signErr.getCheckin_date() != null && signErr.getCheckin_date().length > 0) {
                    content = signErr.getCheckin_date()[0];
                }
            }
            dialogUtil
                    .showSignDialog(content,
                            response.isSuccess());
        } else if ("v1/grades.json".equals(requestTag)) {
            if (response.isSuccess()) {

            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Resets to page 1 and reloads both the banner and the list. The initial load and onErrorClick
     * reuse this method.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currentPage = 1;
        loadGalleries();
        loadDeals();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: with page 2 shown, a pull-up asks for page 3. If that fails, onResult sets
        // currentPage back to 2, so the next pull-up asks for page 3 again.
        currentPage += 1;
        loadDeals();
    }

    @Override
    public void onErrorClick() {
        // Tapping the error view shows the refresh header and reloads from page 1.
        listView.setRefreshing(true);
        onPullDownToRefresh(listView);
    }

    /**
     * The banner calls this for each image path set in onResult. Glide loads the image into a
     * center-cropped view, with the default gallery image shown while it loads and if it fails.
     */
    public class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getActivity())
                    .load(path)
                    .placeholder(R.drawable.img_default_gallery)
                    .error(R.drawable.img_default_gallery)
                    .into(imageView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onBannerItemClick(int position) {
        // position indexes galleries in the order the images were handed to the banner. An empty
        // refresh leaves the old images up, so a tap past the latest list opens nothing.
        if (CollectionUtils.isEmpty(galleries) || galleries.size() <= position)
            return;
        Gallery gallery = galleries.get(position);
        if (gallery == null) return;

        String articleType = gallery.getArticle_type();
        // An article id that is missing or not a number leaves articleId at 0, which sends the tap
        // to the gallery's web link.
        long articleId = 0;
        try {
            articleId = Long.parseLong(gallery.getArticle_id());
        } catch (Exception e) {
        }
        if (articleId > 0 && !TextUtils.isEmpty(articleType)) {
            // Only deal, discovery and experience open anything; another type with a valid id does
            // nothing.
            if (articleType.equals("deal")) {
                LinkRouter.openArticleDetail(getActivity(), articleId);
            } else if (articleType.equals("discovery")) {
                LinkRouter.openShowDetail(getActivity(), "v1/discoveries/", articleId, "discovery");
            } else if (articleType.equals("experience")) {
                LinkRouter.openShowDetail(getActivity(), "v1/experiences/", articleId, "experience");
            }
        } else {
            // No article behind this banner: open its link instead
            LinkRouter.openWeb(getActivity(), gallery.getUrl());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sets the header title text to the title of the selected gallery. A position beyond the
     * current list leaves the previous title.
     */
    @Override
    public void onPageSelected(int position) {
        if (CollectionUtils.isEmpty(galleries))
            return;
        if (galleries.size() > position) {
            Gallery gallery = galleries.get(position);
            articleTitleView.setText(gallery.getTitle());
        }
    }
}
