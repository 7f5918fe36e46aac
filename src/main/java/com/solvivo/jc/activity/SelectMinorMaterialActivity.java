/*
 * Lets the user choose auxiliary materials for an order and then passes the chosen ones on to
 * CreateOrderActivity. onCreate wires the listeners and adapters, then requests the category list.
 * When the categories arrive, it requests the first page of materials. Category taps, keyword
 * searches, load-more and retry all go back through loadMaterials, which reads the shared fields
 * categoryId, keyword, pageIndex, isSearching and isLoadingMore. requestSeq lets only the newest
 * response update the screen. selectedList keeps the picked materials and their counts across
 * reloads. The "next" header button filters that list and hands it on.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.entity.Fucai;
import com.solvivo.jc.entity.Fucai.Categorylist;
import com.solvivo.jc.entity.ProductCategory;
import com.solvivo.jc.entity.ProductCategory.MinorMaterialInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.XListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements ActivityCallback so MaterialAdapter can report row button taps back through
 * onMaterialItemAction, and XListViewListener so the material list can ask for the next page.
 */
public class SelectMinorMaterialActivity extends BaseActivity implements ActivityCallback, XListView.XListViewListener {
    @ViewInject(id = R.id.lv_minor_matetial_category)
    ListView categoryListView;
    @ViewInject(id = R.id.ll_material_search)
    LinearLayout searchLayout;

    @ViewInject(id = R.id.lv_mimor_material_info)
    XListView materialListView;
    @ViewInject(id = R.id.ll_all_area)
    LinearLayout contentArea;

    @ViewInject(id = R.id.rl_minor_material_null)
    RelativeLayout emptyLayout;
    @ViewInject(id = R.id.tv_minor_material_null)
    TextView emptyText;

    @ViewInject(id = R.id.ll_out_minor_material_false_error)
    LinearLayout outErrorLayout;
    @ViewInject(id = R.id.rl_out_minor_material_false_error)
    RelativeLayout outErrorPanel;
    @ViewInject(id = R.id.rl_inside_minor_material_null)
    RelativeLayout innerEmptyLayout;
    @ViewInject(id = R.id.tv_inside_minor_material_null)
    TextView innerEmptyText;
    @ViewInject(id = R.id.rl_inside_minor_material_false_error)
    RelativeLayout innerErrorPanel;
    @ViewInject(id = R.id.ll_inside_minor_material_false_error)
    LinearLayout innerRetryLayout;

    @ViewInject(id = R.id.et_minor_material_search)
    EditText searchEdit;

    @ViewInject(id = R.id.ll_minor_material_search)
    LinearLayout searchButton;

    @ViewInject(id = R.id.probar_inner_minor_material)
    ProgressBar innerProgress;
    @ViewInject(id = R.id.probar_out_minor_material)
    ProgressBar outProgress;

    /**
     * Read from the "orderid" intent extra and passed unchanged to CreateOrderActivity.
     */
    private String orderId;
    /**
     * The most recently parsed material response, kept even when it failed. It stays null until
     * the first materials response is parsed, and onLoadMore reads its count as the total number
     * of items.
     */
    private ProductCategory productCategory;


    /**
     * Sent as the KeyWord parameter on every material request. It is null until the user searches
     * or taps a category, and a category switch clears it.
     */
    private String keyword;
    /**
     * Reassigned each time a search or category tap shows a loading dialog. Response handlers
     * dismiss whichever dialog is current.
     */
    private Dialog loadingDialog;

    /**
     * The same list instance that MaterialAdapter reads, so it is changed in place and followed by
     * notifyDataSetChanged rather than being reassigned.
     */
    private List<MinorMaterialInfo> materialList = null;
    /**
     * Materials the user has ticked, at most one entry per id. It is kept across page and category
     * reloads so that counts can be carried back onto freshly loaded rows.
     */
    private List<MinorMaterialInfo> selectedList = null;
    /**
     * The same list instance that CategoryAdapter reads. After a successful load, index 0 is the
     * prepended entry with categoryid 0.
     */
    private List<Categorylist> categories = null;

    /**
     * Zero selects every category. It is also forced to zero while a keyword search is running.
     */
    private int categoryId = 0;
    /**
     * One-based page number sent with each material request. Category taps and searches reset it
     * to 1, and onLoadMore advances it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;


    private CategoryAdapter categoryAdapter = null;
    private MaterialAdapter materialAdapter = null;
    /**
     * Set by the search button before loadMaterials runs. It forces Categoryid to 0, makes onStart
     * show a dialog, and makes the next response replace the list. Every outcome of the request
     * clears it.
     */
    private boolean isSearching = false;
    /**
     * Marks that the pending response is an extra page and should be appended without scrolling
     * back to the top.
     */
    private boolean isLoadingMore = false;
    /**
     * Incremented by every loadMaterials call. Each callback captures its own value and ignores
     * itself if a newer request has started since.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.select_minor_material);
        setLeft1("取消 ");
        setRight1("下一步");
        setTitle("选择辅材");
        orderId = getIntent().getStringExtra("orderid");
        // Listeners only touch views, so they can be attached before the adapters exist.
        initListeners();
        initAdapters();
        // Materials are not requested here. loadCategories starts them once the category list has
        // been parsed.
        loadCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both adapters keep references to these lists, so later code must keep mutating these same
     * instances.
     */
    private void initAdapters() {
        categories = new ArrayList<Categorylist>();
        materialList = new ArrayList<ProductCategory.MinorMaterialInfo>();
        selectedList = new ArrayList<ProductCategory.MinorMaterialInfo>();
        categoryAdapter = new CategoryAdapter(this, categories);
        categoryListView.setAdapter(categoryAdapter);

        materialAdapter = new MaterialAdapter(this, materialList);
        materialAdapter.setListener(this);
        materialListView.setAdapter(materialAdapter);
    }

    private void initListeners() {
        searchButton.setOnClickListener(this);
        outErrorLayout.setOnClickListener(this);
        innerRetryLayout.setOnClickListener(this);
        materialListView.setPullLoadEnable(true);
        materialListView.setXListViewListener(this);
        // Pull-to-refresh is disabled, which is why onRefresh is left empty.
        materialListView.setPullRefreshEnable(false);
    }

    /**
     * Requests the category list. onStart shows the full-screen progress, a network failure shows
     * the full-screen retry panel, and success goes to parseResponse.
     */
    private void loadCategories() {

        mHttpApi.request(paramFactory("v3.7", true, "AuxiliaryCategoryList", null, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object message) {
                parseResponse((String) message);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showError();
            }

            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            // Switches to the content area before parsing, so a parse exception leaves the content
            // area showing with whatever categories were there before.
            public void parseResponse(String message) {
                showContent();
                super.onSuccess(message);
                LogUtils.log("message", message);
                try {
                    Fucai fucai = JsonParser.parse(message, Fucai.class);
                    if (fucai != null && fucai.issuccess == 1) {
                        if (fucai.count != 0) {
                            // Prepend an "all" entry that is selected by default
                            Fucai f = new Fucai();
                            Categorylist firstCategory = f.new Categorylist();
                            firstCategory.categoryid = 0;
                            firstCategory.categoryname = "全部";
                            firstCategory.selected = true;
                            // Mutates the server's list in place, then replaces categories
                            // wholesale. A retry therefore resets the highlight to the prepended
                            // entry.
                            List<Categorylist> list = fucai.categorylist;
                            list.add(0, firstCategory);
                            categories.clear();
                            categories.addAll(list);
                            categoryAdapter.notifyDataSetChanged();
                            // Starts the first material page with the current categoryId, which is
                            // 0 on first load.
                            loadMaterials();
                        } else {
                            // A successful response with count 0 hides the content and shows the
                            // outer empty panel.
                            showEmpty();
                            emptyText.setText("无相应辅材");
                        }
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Builds one material page request from the shared state and applies the response according to
     * isSearching and isLoadingMore.
     */
    private void loadMaterials() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The seq value captured here is compared with requestSeq in the callbacks. For example,
        // tapping category A and then B sends seq 1 and then seq 2, and A's late reply with seq 1
        // is dropped.
        final int seq = ++requestSeq;

        // A keyword search always covers every category, whatever category was highlighted before.
        if (isSearching) {
            params.put("Categoryid", "0");
        } else {
            params.put("Categoryid", "" + categoryId);
        }
        params.put("KeyWord", keyword);
        params.put("Page", "" + pageIndex);
        params.put("PageSize", "" + pageSize);
        params.put("CityName", CityHolder.cityName);
        // The request itself is asynchronous. Callers such as onLoadMore and the category click
        // return before any of these callbacks run.
        mHttpApi.request(paramFactory("v3.7", true, "AuxiliaryList", params, true), new AjaxCallBack() {

            @Override
            public void onSuccess(Object message) {
                if (seq != requestSeq) {
                    return;
                }
                parseResponse((String) message);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Stale failures are ignored as well, so an old error cannot hide a newer list.
                if (seq != requestSeq) {
                    return;
                }
                // Both flags are cleared so that the next successful response is not mistaken for
                // a search or an extra page.
                isSearching = false;
                isLoadingMore = false;
                showInnerError();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only searches create a dialog here, because the category click creates its own
                // dialog before it calls loadMaterials.
                if (isSearching) {
                    loadingDialog = ToastUtils2.createLoadingDialog(SelectMinorMaterialActivity.this, "正在加载...");
                    loadingDialog.show();
                }
            }

            public void parseResponse(String message) {
                super.onSuccess(message);
                LogUtils.log("message", message);
                try {
                    // The result is stored in the field even when issuccess is not 1, so
                    // onLoadMore later compares against this response's count.
                    productCategory = JsonParser.parse(message, ProductCategory.class);
                    if (productCategory != null && productCategory.issuccess == 1) {
                        if (productCategory.count != 0) {
                            List<MinorMaterialInfo> list = productCategory.list;
                            // Carry over counts and selection of already selected materials
                            for (MinorMaterialInfo m : list) {
                                for (MinorMaterialInfo g : selectedList) {
                                    // Only selections with a nonzero count are copied. For
                                    // example, if id 7 was selected with count 2.5, the reloaded
                                    // row for id 7 gets 2.5 and the selected flag.
                                    if (g.goodCount != 0 && m.id == g.id) {
                                        m.goodCount = g.goodCount;
                                        m.isSelected = g.isSelected;
                                    }
                                }
                            }
                            
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            showInnerContent();
                            // A search replaces the list and scrolls to the top, and an extra page
                            // is appended where it is. The remaining branch appends and scrolls to
                            // the top; it expects an empty list, as on first load or after a
                            // category tap has cleared it.
                            if (isSearching) {
                                isSearching = false;
                                materialList.clear();
                                materialList.addAll(list);
                                materialAdapter.notifyDataSetChanged();
                                materialListView.setSelection(0);
                            } else if (isLoadingMore) {
                                isLoadingMore = false;
                                materialList.addAll(list);
                                materialAdapter.notifyDataSetChanged();
                            } else {
                                materialList.addAll(list);
                                materialAdapter.notifyDataSetChanged();
                                materialListView.setSelection(0);
                            }
                            materialListView.setEnabled(true);
                        } else {
                            // A successful response with no items hides the list and shows the
                            // inner empty panel.
                            isSearching = false;
                            showInnerEmpty();
                            innerEmptyText.setText("无相应辅材");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    } else {
                        isSearching = false;
                        showInnerError();
                        innerProgress.setVisibility(View.GONE);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, true);

    }

    @Override
    public void onRefresh() {
    }

    /**
     * Called by XListView when the user pulls past the end. It either requests the next page or
     * reports that nothing is left.
     */
    @Override
    public void onLoadMore() {
        // No material response has been parsed yet, so there is no total to compare with.
        if (productCategory == null) {
            materialListView.stopLoadMore();
            return;
        }
        // The page is advanced first and rolled back if everything is already loaded.
        pageIndex += 1;

        isLoadingMore = true;
        // For example, with count 45 and pages of 20, the list reaches 40 after two pages, so page
        // 3 is requested. Once 45 rows are present, the next pull restores pageIndex and shows the
        // toast instead.
        if (materialList.size() == productCategory.count) {
            isLoadingMore = false;
            pageIndex -= 1;
            ToastUtils2.showToast(SelectMinorMaterialActivity.this, "暂无更多数据");
        } else {
            loadMaterials();
        }
        // The footer is stopped right away. The new page arrives later through parseResponse.
        materialListView.stopLoadMore();
    }

    /**
     * Receives row actions from MaterialAdapter. The position indexes materialList, and the view's
     * tag holds the row's count field for the plus and minus buttons.
     */
    @Override
    public void onMaterialItemAction(View v, int viewId, int position, boolean isChecked) {
        switch (viewId) {
            case R.id.ll_minor_material:
            case R.id.iv_minor_material_select:
                MinorMaterialInfo good = materialList.get(position);
                // Toggles selection and records the category that is current when the row is
                // tapped, which is 0 after a search or on the first entry.
                good.isSelected = !good.isSelected;
                good.categoryid = categoryId;
                materialAdapter.notifyDataSetChanged();

                if (good.isSelected) {
                    good.isSelected = true;
                    boolean ishas = false;
                    // Matches by id rather than by reference, because reloaded rows are new
                    // objects that can share an id with a stored selection.
                    for (MinorMaterialInfo m : selectedList) {
                        if (m.id == good.id) {
                            ishas = true;
                        }
                    }

                    if (!ishas) {
                        selectedList.add(good);
                    }
                } else {
                    // Removes every entry with this id by rebuilding the list, then refills
                    // selectedList in place.
                    ArrayList<MinorMaterialInfo> list = new ArrayList<MinorMaterialInfo>();
                    for (MinorMaterialInfo g : selectedList) {
                        if (g.id != good.id) {
                            list.add(g);
                        }
                    }
                    selectedList.clear();
                    selectedList.addAll(list);
                }
                break;
            case R.id.iv_number_add:
                good = materialList.get(position);
                good.goodCount += 1;
                // Rounds to two decimals after each step. For example, 1.5 becomes 2.5, and
                // repeated additions cannot build up long binary fractions.
                DecimalFormat df = new DecimalFormat("0.00");
                good.goodCount = Double.parseDouble(df.format(good.goodCount));

                EditText addet = (EditText) v.getTag();
                materialList.remove(position);
                materialList.add(position, good);
                materialAdapter.notifyDataSetChanged();
                // Setting the text fires CountWatcher, which parses it back into goodCount and
                // copies the value to any selectedList entry with the same id.
                addet.setText("" + good.goodCount);
                break;
            case R.id.iv_number_delete:
                good = materialList.get(position);
                // The count stops at zero, so minus on 0 or 0.5 gives 0.0.
                good.goodCount = Math.max(0, good.goodCount - 1);

                DecimalFormat dff = new DecimalFormat("0.00");
                good.goodCount = Double.parseDouble(dff.format(good.goodCount));

                EditText delet = (EditText) v.getTag();
                materialList.remove(position);
                materialList.add(position, good);
                materialAdapter.notifyDataSetChanged();
                // As with the plus button, the watcher copies the new count into selectedList.
                delet.setText("" + good.goodCount);

                break;
        }
    }

    /**
     * Outer states swap the whole content area for the outer panel. Loading shows the progress bar
     * there and hides the retry control.
     */
    protected void showLoading() {
        emptyLayout.setVisibility(View.GONE);
        contentArea.setVisibility(View.GONE);
        outErrorPanel.setVisibility(View.VISIBLE);
        outErrorLayout.setVisibility(View.GONE);
        outProgress.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        emptyLayout.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
        outErrorPanel.setVisibility(View.GONE);
        outErrorLayout.setVisibility(View.GONE);
        outProgress.setVisibility(View.GONE);
    }

    protected void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        contentArea.setVisibility(View.GONE);
        outErrorPanel.setVisibility(View.GONE);
        outErrorLayout.setVisibility(View.GONE);
        outProgress.setVisibility(View.GONE);
    }

    protected void showError() {
        emptyLayout.setVisibility(View.GONE);
        contentArea.setVisibility(View.GONE);
        outErrorPanel.setVisibility(View.VISIBLE);
        outErrorLayout.setVisibility(View.VISIBLE);
        outProgress.setVisibility(View.GONE);
    }

    /**
     * Inner states keep the content area and category list visible and swap only the material list
     * for an inner panel.
     */
    protected void showInnerEmpty() {
        innerEmptyLayout.setVisibility(View.VISIBLE);
        innerErrorPanel.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
        materialListView.setVisibility(View.GONE);
        innerRetryLayout.setVisibility(View.GONE);
        innerProgress.setVisibility(View.GONE);
    }

    protected void showInnerError() {
        innerEmptyLayout.setVisibility(View.GONE);
        innerErrorPanel.setVisibility(View.VISIBLE);
        contentArea.setVisibility(View.VISIBLE);
        innerRetryLayout.setVisibility(View.VISIBLE);
        innerProgress.setVisibility(View.GONE);
        materialListView.setVisibility(View.GONE);
    }

    /**
     * Like showInnerError, but shows the progress bar in the inner panel instead of the retry
     * control.
     */
    protected void showInnerLoading() {
        innerEmptyLayout.setVisibility(View.GONE);
        innerErrorPanel.setVisibility(View.VISIBLE);
        contentArea.setVisibility(View.VISIBLE);
        materialListView.setVisibility(View.GONE);
        innerRetryLayout.setVisibility(View.GONE);
        innerProgress.setVisibility(View.VISIBLE);
    }

    protected void showInnerContent() {
        innerEmptyLayout.setVisibility(View.GONE);
        innerErrorPanel.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
        materialListView.setVisibility(View.VISIBLE);
        innerProgress.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The "next" header button. It drops selections whose count is 0, clears the tick on
            // zero-count visible rows, and continues only if at least one selection remains.
            case R.id.ll_header_right:
                if (selectedList != null && selectedList.size() > 0) {
                    boolean b = false;
                    List<MinorMaterialInfo> list = new ArrayList<ProductCategory.MinorMaterialInfo>();
                    for (MinorMaterialInfo m : selectedList) {
                        if (m.goodCount != 0) {
                            b = true;
                            list.add(m);
                        }
                    }

                    selectedList.clear();
                    selectedList.addAll(list);

                    for (MinorMaterialInfo m : materialList) {
                        if (m.goodCount == 0) {
                            m.isSelected = false;
                        }
                    }
                    materialAdapter.notifyDataSetChanged();
                    if (b) {
                        Intent intent = new Intent(this, CreateOrderActivity.class);
                        // selectedList was created as an ArrayList, so the cast to Serializable
                        // holds. The child screen's result is handled in onActivityResult.
                        intent.putExtra("data", (Serializable) selectedList);
                        intent.putExtra("orderid", orderId);
                        startActivityForResult(intent, 778);
                    } else {
                        ToastUtils2.showToast(this, "请先选择材料");
                    }
                } else {
                    ToastUtils2.showToast(this, "请先选择材料");
                }
                break;
            case R.id.ll_minor_material_search:
                // The page is reset even for an empty keyword, but an empty keyword sends no
                // request.
                pageIndex = 1;
                keyword = searchEdit.getText().toString().trim();
                if (!StringUtils.isNullOrEmpty(keyword)) {
                    // isSearching must be set before loadMaterials, which reads it for the
                    // Categoryid parameter and in onStart for the dialog.
                    isSearching = true;
                    categoryId = 0;
                    loadMaterials();
                    // Highlights the prepended entry, because the search runs across all
                    // categories.
                    resetCategorySelection();
                }
                break;
            // The inner retry repeats the material request with the current category, keyword and
            // page.
            case R.id.ll_inside_minor_material_false_error:
                loadMaterials();
                break;
            // The outer retry starts again from the category list, which then loads the first
            // material page.
            case R.id.ll_out_minor_material_false_error:
                loadCategories();
                break;
        }
    }

    /**
     * Clears every highlight and marks index 0. It relies on categories already holding the
     * prepended entry at index 0.
     */
    private void resetCategorySelection() {
        for (Categorylist c : categories) {
            c.selected = false;
        }
        categories.get(0).selected = true;
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the input rounded to two decimals, or "0.00" for null, empty or unparseable text.
     * For example, "3.456" gives "3.46", while "abc" and "-" give "0.00".
     */
    private String formatPrice(String str) {
        String result = "0.00";
        if (!StringUtils.isNullOrEmpty(str)) {
            try {
                double value = Double.parseDouble(str);
                DecimalFormat df = new DecimalFormat("0.00");
                result = df.format(value);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Renders the category column from the activity's categories list and handles category taps
     * inside each row.
     */
    class CategoryAdapter extends BaseListAdapter {
        private List<Categorylist> categoryItems;

        @Override
        public Object getItem(int index)
        {
            return getCategory(index);
        }

        public CategoryAdapter(Context context, List<Categorylist> values) {
            super(context, values);
            categoryItems = values;
        }

        @Override
        public int getCount() {
            return categoryItems.size();
        }

        public Categorylist getCategory(int index) {
            Categorylist categoryItem = categoryItems.get(index);
            return categoryItem;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's holder through its tag, and reattaches the click listener every time so
         * that it captures the current position.
         */
        @Override
        protected View getItemView(View convertView, final int position) {
            final CategoryViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.materia_type_item, null);
                viewHolder = new CategoryViewHolder();
                viewHolder.categoryNameView = (TextView) convertView.findViewById(R.id.tv_type_nanme);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();

            }

            final Categorylist category = categoryItems.get(position);
            viewHolder.categoryNameView.setText(category.categoryname);

            // The highlight colour follows the selected flag set by the click handler or by
            // resetCategorySelection.
            if (category.selected) {
                viewHolder.categoryNameView.setBackgroundColor(Color.parseColor("#a2d7fe"));
            } else {
                viewHolder.categoryNameView.setBackgroundColor(Color.parseColor("#43adfe"));
            }

            viewHolder.categoryNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No dialog is created while an extra page is loading. Otherwise the dialog is
                    // dismissed by the response of the request started below.
                    if (!isLoadingMore) {
                        loadingDialog = ToastUtils2.createLoadingDialog(SelectMinorMaterialActivity.this, "正在加载...");
                        loadingDialog.show();
                    }

                    // Clearing first lets the default branch of parseResponse append the new
                    // category's first page into an empty list.
                    materialList.clear();
                    pageIndex = 1;
                    // The keyword survives only when the tapped category matches categoryId.
                    // Tapping the first entry always clears it.
                    if (categoryId != category.categoryid) {
                        keyword = "";
                    }
                    categoryId = category.categoryid;

                    if (position == 0) {
                        categoryId = 0;
                        keyword = "";
                    }
                    searchEdit.setText("");
                    // Bumps requestSeq, so any reply still pending for the previous category is
                    // ignored.
                    loadMaterials();

                    for (Categorylist c : categoryItems) {
                        c.selected = false;
                    }
                    category.selected = true;
                    categories.remove(position);
                    categories.add(position, category);
                    categoryAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class CategoryViewHolder {
            TextView categoryNameView;
        }
    }

    /**
     * Renders the material rows from the activity's materialList and forwards button taps to the
     * listener with the row position.
     */
    class MaterialAdapter extends BaseAdapter {

        private Context context;
        private List<MinorMaterialInfo> materials;
        private ActivityCallback listener;
        /**
         * Holds the holder of the row most recently bound in getView, not a fixed row.
         */
        private MaterialViewHolder holder = null;

        public MaterialAdapter(Context context, List<MinorMaterialInfo> list) {
            this.context = context;
            this.materials = list;
        }

        /**
         * After this call the adapter reads the given list and no longer the activity's
         * materialList.
         */
        public void setMaterials(List<MinorMaterialInfo> materials) {
            this.materials = materials;
        }

        public void setListener(ActivityCallback listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int position) {
            return materials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new MaterialViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.select_minor_material_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_minor_material);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_unit_price);
                holder.countEdit = (EditText) convertView.findViewById(R.id.et_minor_material_count);
                holder.selectButton = (ImageView) convertView.findViewById(R.id.iv_minor_material_select);
                holder.minusButton = (ImageView) convertView.findViewById(R.id.iv_number_delete);
                holder.plusButton = (ImageView) convertView.findViewById(R.id.iv_number_add);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_minor_material);
                // One watcher is attached per inflated view and bound to that holder. It reads the
                // row position from the tag when the text changes, so a recycled view edits the
                // row it currently shows.
                holder.countEdit.addTextChangedListener(new CountWatcher(holder));
                convertView.setTag(holder);
            } else {
                holder = (MaterialViewHolder) convertView.getTag();
            }

            final MinorMaterialInfo info = materials.get(position);
            // The tag must be set before the setText below, because that call fires CountWatcher,
            // which reads this tag.
            holder.countEdit.setTag(position);

            String good = info.brandname + "-" + info.auxiliarycategoryname + "-" + info.texture;
            holder.nameView.setText(good);

            holder.priceView.setText("" + info.price);

            // Unselected rows disable the count field, and their plus and minus buttons are
            // ignored by the click handlers below.
            if (info.isSelected) {
                holder.countEdit.setEnabled(true);

                holder.plusButton.setBackgroundResource(R.drawable.main_material_add_able);
                holder.minusButton.setBackgroundResource(R.drawable.main_material_delete_able);
                holder.selectButton.setBackgroundResource(R.drawable.circle_select_true);
            } else {
                holder.countEdit.setEnabled(false);
                holder.plusButton.setBackgroundResource(R.drawable.main_material_add_unable);
                holder.minusButton.setBackgroundResource(R.drawable.main_material_delete_unable);
                holder.selectButton.setBackgroundResource(R.drawable.circle_select_false);
            }
            // This runs through CountWatcher as well. For example, 2.0 is written as "2.0",
            // formatted to "2.00" and parsed back to 2.0.
            holder.countEdit.setText("" + info.goodCount);

            // The plus and minus buttons carry the count field as their tag, so
            // onMaterialItemAction can write the new value into it.
            holder.plusButton.setTag(holder.countEdit);
            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.isSelected){
                        listener.onMaterialItemAction(v, v.getId(), position, false);
                    }
                }
            });

            holder.minusButton.setTag(holder.countEdit);
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.isSelected){
                        listener.onMaterialItemAction(v, v.getId(), position, false);
                    }
                }
            });

            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMaterialItemAction(holder.selectButton, v.getId(), position, false);
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        /**
         * Checks each edit of a count field, restores the previous text when a limit is exceeded,
         * and then stores the resulting number in the row's material.
         */
        class CountWatcher implements TextWatcher {
            private String lastText;
            MaterialViewHolder holder;
            private int cursorPos;

            CountWatcher(MaterialViewHolder viewHolder) {
                holder = viewHolder;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Allow at most four integer digits and two decimal places, otherwise restore the previous text
                String result = holder.countEdit.getText().toString();
                if (result.contains(".")) {
                    // Splitting "." alone yields an empty array, so this check prevents indexing
                    // into it. "5." yields one part, so the decimal check below is skipped.
                    if (result.split("\\.").length != 0) {
                        // For example, "12345.1" has a five-digit integer part and is rolled back,
                        // while "12.345" passes here and is rolled back by the decimal check
                        // instead.
                        if (result.split("\\.")[0].replace("-", "").length() > 4) {
                            if (holder.countEdit.getSelectionStart() == 0) {
                                cursorPos = 0;
                            } else {
                                // The cursor moves back one place, since the rejected character
                                // was just typed before it, and is then clamped to the restored
                                // text's length.
                                cursorPos = holder.countEdit.getSelectionStart() - 1;
                            }

                            // Restoring the text fires this watcher again. The restored value
                            // passes the checks and is then parsed below.
                            holder.countEdit.setText(lastText);
                            holder.countEdit.setSelection(Math.min(cursorPos, holder.countEdit.length()));
                            ToastUtils2.showToast(mContext, "整数最多只能输入四位");
                        } else if (result.split("\\.").length > 1) {
                            if (result.split("\\.")[1].length() > 2) {
                                if (holder.countEdit.getSelectionStart() == 0) {
                                    cursorPos = 0;
                                } else {
                                    cursorPos = holder.countEdit.getSelectionStart() - 1;
                                }

                                holder.countEdit.setText(lastText);
                                holder.countEdit.setSelection(Math.min(cursorPos, holder.countEdit.length()));
                                ToastUtils2.showToast(mContext, "小数最多只能输入两位");
                            }
                        }
                    }
                } else {
                    if (result.replace("-", "").length() > 4) {
                        if (holder.countEdit.getSelectionStart() == 0) {
                            cursorPos = 0;
                        } else {
                            cursorPos = holder.countEdit.getSelectionStart() - 1;
                        }

                        holder.countEdit.setText(lastText);
                        holder.countEdit.setSelection(Math.min(cursorPos, holder.countEdit.length()));
                        ToastUtils2.showToast(mContext, "整数最多只能输入四位");
                    }
                }

                // The position comes from the tag set in getView, and the final text goes through
                // formatPrice, so empty or unparseable input stores 0.
                int postion = (Integer) holder.countEdit.getTag();
                MinorMaterialInfo materialProduct = materials.get(postion);
                materialProduct.goodCount = Double.parseDouble(formatPrice(holder.countEdit.getText().toString()));
                
                // Entries in selectedList may be different objects from the visible rows after a
                // reload, so the count is copied to them by id.
                for (MinorMaterialInfo m : selectedList) {
                    if (materialProduct.id== m.id) {
                        m.goodCount = materialProduct.goodCount;
                    }
                }
                
                if(postion==0){
                    LogUtils.log("ee",materialProduct.goodCount+"");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text before each change so afterTextChanged can roll back a rejected
                // edit.
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        }

        class MaterialViewHolder {
            public TextView nameView;
            public TextView priceView;
            public EditText countEdit;
            public ImageView selectButton;
            public ImageView minusButton;
            public ImageView plusButton;
            public LinearLayout itemLayout;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 777 from the child screen closes this screen too. The request code is not
        // checked, and any other result leaves this screen open.
        if (resultCode == 777) {
            finish();
        }
    }
}
