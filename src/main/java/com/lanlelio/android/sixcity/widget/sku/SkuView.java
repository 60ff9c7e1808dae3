/*
 * Renders one SkuLayout per SKU type of a product and keeps the combined selection consistent
 * across them. bind must run first: it stores the types, SKUs and the preselected SKU's property
 * ids. render builds the layouts, replays that preselection, and attaches a listener so each user
 * change updates selectedPositions and selectedPropIds, recomputes which positions in other types
 * have no in-stock SKU (updateAvailability and markUnable), looks for the SKU that matches the
 * full selection (matchSku) and pushes the disabled positions back to every layout through
 * refreshStates.
 */
package com.lanlelio.android.sixcity.widget.sku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlelio.android.sixcity.model.ProductModel;
import com.lanlelio.android.sixcity.model.Sku;
import com.lanlelio.android.sixcity.model.SkuProperty;
import com.lanlelio.android.sixcity.model.SkuType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;

public class SkuView extends LinearLayout {

    /**
     * Properties of each type keyed by type name; a repeated type name keeps only the last list.
     */
    private Map<String, List<SkuProperty>>   propertiesByType;
    private List<SkuType>                    skuTypes;
    private List<Sku>                        skus;

    private String                           selectedSkuId;
    /**
     * Per type name, the 0-based position of the selected button.
     */
    private Map<String, Integer>             selectedPositions;
    /**
     * Per type name, the prop id of the selected property.
     */
    private Map<String, String>              selectedPropIds;
    /**
     * Per type name, positions that cannot be selected; empty as a whole when nothing is selected.
     */
    private Map<String, List<Integer>>       unablePositions;
    private List<SkuLayout>                  layouts = new ArrayList<>();
    private OnSkuMatchListener               matchListener;
    /**
     * Prop ids of the preselected SKU, matched against each property when layouts are built.
     */
    private List<String>                     selectedIds;
    private int                              typeCount;
    private boolean                          allowEmpty;

    public SkuView(Context context) {
        super(context);
    }

    public SkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Resets the selection maps, so render must follow bind before any state refresh or click is
     * handled.
     */
    public void bind(ProductModel product, String selectedSkuId, boolean allowEmpty) {

        if(product == null) {
            return;
        }

        skuTypes = product.getSkuClasses();
        // 没有sku列表时按空列表处理，绑定和点选都要遍历它
        skus = product.getSkus() == null ? new ArrayList<Sku>() : product.getSkus();
        this.selectedSkuId = selectedSkuId;
        this.allowEmpty = allowEmpty;
        selectedPositions = new HashMap<>();
        selectedPropIds = new HashMap<>();
        unablePositions = new HashMap<>();
        if(isEmpty(skuTypes)) {
            return;
        }

        typeCount = skuTypes.size();
        propertiesByType = new HashMap<>();
        for(SkuType type : skuTypes) {
            propertiesByType.put(type.getTypeName(), type.getSkuProperties());
        }

        // 初始化
        if(skus == null || skus.isEmpty()) {
           selectedIds = new ArrayList<>();
        }

        // With no id given the SKU flagged as selected is used; if several match, the last one
        // wins.
        if(selectedSkuId == null) {
            for(Sku temp : skus) {
                if(temp.isSelected()) {
                    selectedIds = temp.getPropIds();
                }
            }
        } else {
            for(Sku temp : skus) {
                if(temp.getSkuId().equals(selectedSkuId)) {
                    selectedIds = temp.getPropIds();
                }
            }
        }

    }

    /**
     * Each type's layout is created and added in list order, so the view shows the types top to
     * bottom in that order.
     */
    public void render(OnSkuMatchListener matchListener) {
        if(isEmpty(skuTypes)) {
            // 没有necessarySku，上一个商品的按钮也不再显示
            removeAllViews();
            return;
        }

        // 移除已有视图
        if(getChildCount() != 0) {
            removeAllViews();
        }

        this.matchListener = matchListener;
        for (SkuType skuType : skuTypes) {

            String typeName = skuType.getTypeName();
            SkuLayout layout = new SkuLayout(getContext());
            View v = layout.createView(typeName, skuType.getSkuProperties(), -1, selectedIds);
            addView(v);
            layouts.add(layout);

            // Replays the preselection through the same steps as a click; refreshStates here only
            // reaches the layouts created so far.
            if(selectedIds != null && !CollectionUtils.isEmpty(skuType.getSkuProperties())) {
                int i = 0;
                for (SkuProperty property : skuType.getSkuProperties()) {
                    if (selectedIds.contains(property.getPropId())) {
                        selectedPositions.put(typeName, i);
                        selectedPropIds.put(typeName,property.getPropId());
                        updateAvailability(true, property);
                        matchSku(typeName, property);
                    }
                    i++;
                }
                refreshStates();
            }


            layout.setChangeListener(new SkuLayout.OnSkuChangeListener() {
                @Override
                public void onSkuChanged(String type, SkuProperty sku, boolean status, int index) {
                    // Deselection drops this type from both maps before availability is
                    // recomputed, so its former choice no longer restricts other types.
                    if(!status) {
                        // 移除type-->index,移除type-->propId
                        selectedPositions.remove(type);
                        selectedPropIds.remove(type);
                        updateAvailability(status, null);
                        matchSku(type, null);

                    } else {
                        selectedPositions.put(type, index);
                        selectedPropIds.put(type, sku.getPropId());
                        updateAvailability(status, sku);
                        matchSku(type, sku);
                    }

                    refreshStates();
                }
            });
        }
    }

    /**
     * A type missing from unablePositions means nothing is selected anywhere. With allowEmpty,
     * null is passed, which resets that layout's previously disabled positions.
     */
    public void refreshStates() {
        // A layout whose title is missing from unablePositions also falls into the else branch
        // before any selection has been made.
        for (SkuLayout layout : layouts) {


            String title = layout.getTitle();
            if(unablePositions.containsKey(title)) {
                layout.updateButtonStates(unablePositions.get(title));
            } else {
                if(!allowEmpty) {
                    // Without allowEmpty the first position of that layout is disabled.
                    List<Integer> unableIds = new ArrayList<>();
                    unableIds.add(0);
                    layout.updateButtonStates(unableIds);
                } else {
                    layout.updateButtonStates(null);
                }

            }
        }
    }



    // 当发生Sku属性重新选择时都会调用该方法
    private Sku matchSku(String type, SkuProperty sku) {

        // A full match needs a selection in every type; e.g. with types colour and size, choosing
        // red alone reports null, and choosing red then M reports the first SKU whose prop ids
        // contain both. Stock is not checked here.
        if(sku != null) {
            String id = sku.getPropId();
            selectedPropIds.put(type, id);
        } else {
            selectedPropIds.remove(type);
        }

        for(Sku model : skus) {
            List<String> propIds = model.getPropIds();
            if(isEmpty(propIds)) {
                continue;
            }

            boolean isSelectPropId = true;
            // With fewer selections than types no SKU can match and the loop falls through to the
            // null report.
            if(typeCount == selectedPropIds.size()) {
                for(String key : selectedPropIds.keySet()) {
                    isSelectPropId = propIds.contains(selectedPropIds.get(key));
                    if(!isSelectPropId) {
                        break;
                    }
                }

                if(isSelectPropId) {
                    if(matchListener != null) {
                        matchListener.onSkuMatched(type, model, sku);
                    }

                    return model;
                }
            }
        }

        // 没有匹配到sku
        if(matchListener != null) {
            matchListener.onSkuMatched(type, null, sku);
        }
        return null;
    }

    /**
     * For example, with SKUs red+S (quantity 2), red+M (quantity 0) and blue+M (quantity 1),
     * selecting red yields size -> [1] and colour -> [], since only red+M contains both red and M
     * and it has no stock.
     */
    protected void updateAvailability(boolean status, SkuProperty sku) {
        unablePositions.clear();
        // 1.初始化
        for (String key : propertiesByType.keySet()) {
            unablePositions.put(key, new ArrayList<Integer>());
        }

        // Clearing the map entirely makes refreshStates treat every layout as having no selection.
        if(selectedPropIds.size() == 0) {
            // 恢复初始化
            unablePositions.clear();
            return;
        }

        for (String _type : selectedPropIds.keySet()) {
            List<String> _types = new ArrayList<>();
            // Only the prop id is needed because markUnable compares ids alone.
            SkuProperty selectedProp = new SkuProperty(selectedPropIds.get(_type), "");
            for (String key : propertiesByType.keySet()) {
                // A selection restricts only other types, never the choices within its own type.
                if (!_type.equals(key)) {
                    _types.add(key);
                }
            }

            for (String type : _types) {
                List<SkuProperty> props = propertiesByType.get(type);
                // A position is added once for each selected type that rules it out, so duplicates
                // can appear in the list.
                for (SkuProperty prop : props) {
                    // 组合
                    markUnable(selectedProp, prop, props.indexOf(prop), type);
                }
            }
        }
    }

    private void markUnable(SkuProperty source, SkuProperty mark, int position, String type) {
        // 只要有一个有库存的Sku同时包含这两项，该位置即可选
        boolean noneInStock = true;
        for (Sku sku : skus) {
            List<String> propIds = sku.getPropIds();
            if(isEmpty(propIds)) {
                continue;
            }

            boolean isContains;
            // updateAvailability always passes a source; a null source instead requires every
            // currently selected prop id together with mark.
            if (source != null) {
                isContains = propIds.contains(source.getPropId()) && propIds.contains(mark.getPropId());
            } else {
                boolean isSelectPropId = true;
                for(String key : selectedPropIds.keySet()) {
                    if(!propIds.contains(selectedPropIds.get(key))) {
                        isSelectPropId = false;
                    }
                }
                isContains = isSelectPropId && propIds.contains(mark.getPropId());
            }

            // One in-stock SKU containing both ids is enough to keep the position selectable.
            if(isContains && sku.getQuantity() > 0) {
                noneInStock = false;
                break;
            }
        }

        // 没有可用的Sku时记录该位置(置为不可选)
        if (noneInStock && unablePositions.containsKey(type)) {
            unablePositions.get(type).add(position);
        }

    }

    /**
     * Treats null the same as an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        if(list == null) {
            return true;
        }

        return list.size() == 0 ? true : false;
    }
    public interface OnSkuMatchListener {

        /**
         * sku is null when no SKU matches the current selection; p is null after a deselection.
         */
        void onSkuMatched(String type, Sku sku, SkuProperty p);
    }
}
