/*
 * Lets the user mark, on six swipeable tabs, which materials a customer can supply and in which
 * forms, then posts the choice and moves on. onCreate reads the intent, builds six pages that each
 * hold an ExpandableListView, wires tabs and pager, and requests every file type. FileTypeLoadTask
 * sorts the returned rows into six lists by category, and populateLists turns each list into an
 * ExpandableLabelAdapter. Through SetTagHandler, each adapter keeps selectedLabelIds in step with
 * the groups that have a chosen form. Submitting needs at least one such id, asks for confirmation
 * and merges all six adapters' selections into one JSON post.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.model.TagSection;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.utility.ServerConfig;
import com.product.yiqianzhuang.widget.ScrollTabView;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comfirm Step of generate smart list
 * Mainly use TabView for tags choice
 * Use ExpandableListView as tag list, and ExpandableLabelAdapter as adapter
 * Use ViewPagerAdapter to manage the view pager
 * Use ScrollTabView to display current tab selection
 *
 */
public class SetTagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only outside edit mode and forwarded unchanged to SmartMatchActivity.
     */
    private int clientType;
    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static SetTagActivity instance;

    private TextView applicationFormTab, idTab, workTab, addressTab, incomeTab, otherTab;
    /**
     * Tab headers, in the same order as the pages and as the server's category numbers: 0
     * application form, 1 id, 2 work, 3 address, 4 income, 5 other.
     */
    private TextView[] tabViews;

    private ViewPager viewPager;
    private ExpandableListView applicationFormListView, idListView, workListView, addressListView, incomeListView, otherListView;
    /**
     * Null until the file types arrive and populateLists runs; submitLabels needs all six.
     */
    private ExpandableLabelAdapter applicationFormAdapter, idAdapter, workAdapter, addressAdapter, incomeAdapter, otherAdapter;
    /**
     * The indicator is moved only from PageChangeListener, so tab clicks reach it through the page
     * change they cause.
     */
    ScrollTabView scrollTabView;

    TextView submitButton;

    private ViewPagerAdapter pagerAdapter;
    /**
     * Page i must be the page for tabViews[i], because tab clicks and page changes share one
     * index.
     */
    private ArrayList pageViews;

    // 当前标签索引值, 
    int currentTab;
    
    // 编辑标志, 1 为编辑模式
    int mode;
      

    int tabIndex;
    private String idCard, customerName, mobile;

    /**
     * Integer ids taken from the intent bundle; SmartMatchActivity sends them to the server under
     * the name lenderIds.
     */
    private ArrayList choiceIds;

    private ArrayList lenderIds;

    /**
     * Sent with the submitted labels; in edit mode it is the only extra that is read.
     */
    private long customerId;

    private double amount;
    
    /**
     * Filled by FileTypeLoadTask with the TagSection rows of categories 0 to 5 respectively; the
     * lists are only appended to, and loadFileTypes runs once from onCreate.
     */
    public ArrayList applicationFormItems = new ArrayList();
    public ArrayList idItems = new ArrayList();
    public ArrayList workItems = new ArrayList();
    public ArrayList addressItems = new ArrayList();
    public ArrayList incomeItems = new ArrayList();
    public ArrayList otherItems = new ArrayList();

    /**
     * Group ids, as the strings built from TagSection ids, of groups on any page that have at
     * least one chosen form; only SetTagHandler changes it.
     */
    ArrayList selectedLabelIds = new ArrayList();

    /**
     * Created when the activity is constructed, so its messages run on that thread's looper after
     * the posting call has returned.
     */
    private Handler handler = new SetTagHandler(this);

    /**
     * For each of the six tabs, builds the group names, the matching group id strings and the
     * preset forms of sections whose selectedValues is non-empty, then sets a new adapter on that
     * tab's list view.
     */
    private void populateLists(int currentTab) {

        for (int i = 0; i < tabViews.length; i++) {
            switch (i) {

            // / 申请单标签列表

                case 0: {

                    ArrayList labelData = new ArrayList();
                    HashMap childData = new HashMap();
                    ArrayList groupIds = new ArrayList();

                    ArrayList childSelectedData;

                    // Index j keeps labelData and groupIds parallel, which the adapter relies on
                    // to find a group's id from its position.
                    for (int j = 0; j < applicationFormItems.size(); j++) {
                        labelData.add(((TagSection) applicationFormItems.get(j)).getName());
                        groupIds.add(((TagSection) applicationFormItems.get(j)).getId() + "");

                        if (!((TagSection) applicationFormItems.get(j)).getSelectedValues().equals("")) {
                            String labels = ((TagSection) applicationFormItems.get(j)).getSelectedValues();
                            // selectedValues is read as a bracketed, comma-separated list: the
                            // first and last characters are cut and the rest is split on commas,
                            // so "[原件, 复印件]" gives "原件" and " 复印件"; the adapter trims the spaces.
                            labels = labels.substring(1, labels.length() - 1);
                            String[] temp = labels.split(",");
                            childSelectedData = new ArrayList();
                            for (int k = 0; k < temp.length; k++) {
                                childSelectedData.add(temp[k]);
                                // Keyed by section name, because the adapter looks presets up by
                                // the names in labelData.
                                childData.put(((TagSection) applicationFormItems.get(j)).getName(), childSelectedData);
                            }
                        }

                    }
                    // Building the adapter queues a message for each preset group, so those ids
                    // join selectedLabelIds shortly after this returns.
                    applicationFormAdapter = new ExpandableLabelAdapter(labelData, this, childData, groupIds, handler);
                    applicationFormListView.setAdapter(applicationFormAdapter);
                    break;
                }

                // Same steps as case 0, for idItems and the id page.
                case 1: {
                    // id列表
                    ArrayList labelData = new ArrayList();
                    HashMap childData = new HashMap();
                    ArrayList groupIds = new ArrayList();

                    ArrayList childSelectedData;

                    for (int j = 0; j < idItems.size(); j++) {
                        labelData.add(((TagSection) idItems.get(j)).getName());
                        groupIds.add(((TagSection) idItems.get(j)).getId() + "");

                        if (!((TagSection) idItems.get(j)).getSelectedValues().equals("")) {
                            String labels = ((TagSection) idItems.get(j)).getSelectedValues();
                            labels = labels.substring(1, labels.length() - 1);
                            String[] temp = labels.split(",");
                            childSelectedData = new ArrayList();
                            for (int k = 0; k < temp.length; k++) {
                                childSelectedData.add(temp[k]);
                                childData.put(((TagSection) idItems.get(j)).getName(), childSelectedData);
                            }
                        }

                    }
                    idAdapter = new ExpandableLabelAdapter(labelData, this, childData, groupIds, handler);
                    idListView.setAdapter(idAdapter);
                    break;
                }

                // Same steps, for workItems and the work page.
                case 2: {
                    // 工作列表
                    ArrayList labelData = new ArrayList();
                    HashMap childData = new HashMap();
                    ArrayList groupIds = new ArrayList();

                    ArrayList childSelectedData;

                    for (int j = 0; j < workItems.size(); j++) {
                        labelData.add(((TagSection) workItems.get(j)).getName());
                        groupIds.add(((TagSection) workItems.get(j)).getId() + "");

                        if (!((TagSection) workItems.get(j)).getSelectedValues().equals("")) {
                            String labels = ((TagSection) workItems.get(j)).getSelectedValues();
                            labels = labels.substring(1, labels.length() - 1);
                            String[] temp = labels.split(",");
                            childSelectedData = new ArrayList();
                            for (int k = 0; k < temp.length; k++) {
                                childSelectedData.add(temp[k]);
                                childData.put(((TagSection) workItems.get(j)).getName(), childSelectedData);
                            }
                        }

                    }
                    workAdapter = new ExpandableLabelAdapter(labelData, this, childData, groupIds, handler);
                    workListView.setAdapter(workAdapter);
                    break;
                }

                // Same steps, for addressItems and the address page.
                case 3: {
                    // 地址列表
                    ArrayList labelData = new ArrayList();
                    HashMap childData = new HashMap();
                    ArrayList groupIds = new ArrayList();

                    ArrayList childSelectedData;

                    for (int j = 0; j < addressItems.size(); j++) {
                        labelData.add(((TagSection) addressItems.get(j)).getName());
                        groupIds.add(((TagSection) addressItems.get(j)).getId() + "");

                        if (!((TagSection) addressItems.get(j)).getSelectedValues().equals("")) {
                            String labels = ((TagSection) addressItems.get(j)).getSelectedValues();
                            labels = labels.substring(1, labels.length() - 1);
                            String[] temp = labels.split(",");
                            childSelectedData = new ArrayList();
                            for (int k = 0; k < temp.length; k++) {
                                childSelectedData.add(temp[k]);
                                childData.put(((TagSection) addressItems.get(j)).getName(), childSelectedData);
                            }
                        }

                    }
                    addressAdapter = new ExpandableLabelAdapter(labelData, this, childData, groupIds, handler);
                    addressListView.setAdapter(addressAdapter);
                    break;
                }

                // Same steps, for incomeItems and the income page.
                case 4: {
                    // 收入列表
                    ArrayList labelData = new ArrayList();
                    HashMap childData = new HashMap();
                    ArrayList groupIds = new ArrayList();

                    ArrayList childSelectedData;

                    for (int j = 0; j < incomeItems.size(); j++) {
                        labelData.add(((TagSection) incomeItems.get(j)).getName());
                        groupIds.add(((TagSection) incomeItems.get(j)).getId() + "");

                        if (!((TagSection) incomeItems.get(j)).getSelectedValues().equals("")) {
                            String labels = ((TagSection) incomeItems.get(j)).getSelectedValues();
                            labels = labels.substring(1, labels.length() - 1);
                            String[] temp = labels.split(",");
                            childSelectedData = new ArrayList();
                            for (int k = 0; k < temp.length; k++) {
                                childSelectedData.add(temp[k]);
                                childData.put(((TagSection) incomeItems.get(j)).getName(), childSelectedData);
                            }
                        }

                    }
                    incomeAdapter = new ExpandableLabelAdapter(labelData, this, childData, groupIds, handler);
                    incomeListView.setAdapter(incomeAdapter);
                    break;
                }

                // Same steps, for otherItems and the other page.
                case 5: {
                    // 其他列表
                    ArrayList labelData = new ArrayList();
                    HashMap childData = new HashMap();
                    ArrayList groupIds = new ArrayList();

                    ArrayList childSelectedData;

                    for (int j = 0; j < otherItems.size(); j++) {
                        labelData.add(((TagSection) otherItems.get(j)).getName());
                        groupIds.add(((TagSection) otherItems.get(j)).getId() + "");

                        if (!((TagSection) otherItems.get(j)).getSelectedValues().equals("")) {
                            String labels = ((TagSection) otherItems.get(j)).getSelectedValues();
                            labels = labels.substring(1, labels.length() - 1);
                            String[] temp = labels.split(",");
                            childSelectedData = new ArrayList();
                            for (int k = 0; k < temp.length; k++) {
                                childSelectedData.add(temp[k]);
                                childData.put(((TagSection) otherItems.get(j)).getName(), childSelectedData);
                            }
                        }

                    }
                    otherAdapter = new ExpandableLabelAdapter(labelData, this, childData, groupIds, handler);
                    otherListView.setAdapter(otherAdapter);
                    break;
                }
            }
        }

    }

    /**
     * 通过Intent读取传过来的数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        // Flag 1 is edit mode, where only customerId is read. Every other field keeps its default,
        // and that affects what openSmartMatch forwards.
        mode = intent.getIntExtra("flag", 0);
        if (intent == null || mode == 1) {
            customerId = intent.getLongExtra("customerId", 0);
            return;
        } else {
        
            // Outside edit mode every value comes from the bundle; a missing key leaves null for
            // objects and 0 for numbers.
            Bundle bundle = intent.getExtras();
            customerId = bundle.getLong("customerId", 0);
            // Cast from a Serializable extra, so the caller must have put an ArrayList.
            lenderIds = (ArrayList) bundle.getSerializable("lenderIds");
            idCard = bundle.getString("idCard");
            customerName = bundle.getString("customerName");

            // 选中供应商id
            choiceIds = bundle.getIntegerArrayList("choiceIds");
            mobile = bundle.getString("mobile");
            amount = bundle.getDouble("amount");
            clientType = bundle.getInt("clientType");
        }
    }

    /**
     * initTabPages must run first, since this uses the tab views, the pager and the submit button
     * found there.
     */
    private void bindListeners() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        submitButton.setOnClickListener(new SubmitTagsClickListener(this));
    }

    /**
     * Reached only when selectedLabelIds is non-empty; the confirm button runs submitLabels, and
     * the cancel button only dismisses.
     */
    final void showConfirmDialog() {

        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.hideTitle();
        dialog.setDialogMessage("已确认完成材料清单？");
        dialog.setNegativeButton("取消", new CancelClickListener(this, dialog));
        dialog.setPositiveButton("确定", new ConfirmClickListener(this, dialog));
    }

    // / 添加工单标签
    final void submitLabels() {
        // The merge starts from the first adapter's copy, so on a group id shared by two pages the
        // later page's forms win. All six adapters exist here, because selectedLabelIds stays
        // empty until they are built and the submit button checks it first.
        HashMap labels = applicationFormAdapter.getSelectedLabels();
        labels.putAll(idAdapter.getSelectedLabels());
        labels.putAll(workAdapter.getSelectedLabels());
        labels.putAll(addressAdapter.getSelectedLabels());
        labels.putAll(incomeAdapter.getSelectedLabels());
        labels.putAll(otherAdapter.getSelectedLabels());

        HashMap parameters = new HashMap();

        parameters.put("customerId", customerId);
        JSONArray jsonArray = new JSONArray();

        // Emits one object per chosen form. For example, group "12" holding [原件, 复印件] gives
        // {labelId:12, property:原件} and {labelId:12, property:复印件}. The ids here are keys of
        // labels because both come from the same groupIds strings.
        for (int i = 0; i < selectedLabelIds.size(); i++) {
            try {
                for (int j = 0; j < ((ArrayList) labels.get(selectedLabelIds.get(i))).size(); j++) {
                    JSONObject jsonObject = new JSONObject();
                    // The ids were built as int plus "", so they parse back to the same number.
                    jsonObject.put("labelId", Integer.parseInt((String) selectedLabelIds.get(i)));
                    jsonObject.put("property", ((ArrayList) labels.get(selectedLabelIds.get(i))).get(j));
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The whole array goes as one string field beside customerId.
        parameters.put("orderSmarts", jsonArray.toString());
        // The callback decides the next screen once the post succeeds.
        HttpPostTask task = new HttpPostTask(this, parameters, true, new SubmitLabelsCallback(this));
        String path = ServerConfig.getBaseUrl() + "/do/salesman/order/setLabelable";
        task.execute(path);
    }

    /**
     * 初始化控件
     */
    private void initTabPages() {

        submitButton = (TextView) findViewById(R.id.settag_submit);

        applicationFormTab = (TextView) findViewById(R.id.tv_applicationform);
        idTab = (TextView) findViewById(R.id.tv_id);
        workTab = (TextView) findViewById(R.id.tv_work);
        addressTab = (TextView) findViewById(R.id.tv_address);
        incomeTab = (TextView) findViewById(R.id.tv_income);
        otherTab = (TextView) findViewById(R.id.tv_other);

        tabViews = new TextView[] {
                applicationFormTab, idTab, workTab, addressTab, incomeTab, otherTab
        };
        viewPager = (ViewPager) findViewById(R.id.set_tag_viewpager);
        scrollTabView = (ScrollTabView) findViewById(R.id.scroll_tab_view);
        // The indicator is given one slot per tab header.
        scrollTabView.setTabNum(tabViews.length);
        scrollTabView.setCurrentNum(currentTab); /* 初始默认为第一项 */
        Resources resources = getResources();
        scrollTabView.setColors(resources.getColor(R.color.main_color), resources.getColor(R.color.main_color));

        // All six pages come from one layout with no parent; the pager adapter receives them
        // through pageViews.
        View applicationFormPage = getLayoutInflater().inflate(R.layout.set_tag_expandable_listview, null);
        applicationFormListView = (ExpandableListView) applicationFormPage.findViewById(R.id.set_tag_expandable_listview);
        // A null indicator hides the default expand arrow on group rows.
        applicationFormListView.setGroupIndicator(null);

        View idPage = getLayoutInflater().inflate(R.layout.set_tag_expandable_listview, null);
        idListView = (ExpandableListView) idPage.findViewById(R.id.set_tag_expandable_listview);
        idListView.setGroupIndicator(null);

        View workPage = getLayoutInflater().inflate(R.layout.set_tag_expandable_listview, null);
        workListView = (ExpandableListView) workPage.findViewById(R.id.set_tag_expandable_listview);
        workListView.setGroupIndicator(null);

        View addressPage = getLayoutInflater().inflate(R.layout.set_tag_expandable_listview, null);
        addressListView = (ExpandableListView) addressPage.findViewById(R.id.set_tag_expandable_listview);
        addressListView.setGroupIndicator(null);

        View incomePage = getLayoutInflater().inflate(R.layout.set_tag_expandable_listview, null);
        incomeListView = (ExpandableListView) incomePage.findViewById(R.id.set_tag_expandable_listview);
        incomeListView.setGroupIndicator(null);

        View otherPage = getLayoutInflater().inflate(R.layout.set_tag_expandable_listview, null);
        otherListView = (ExpandableListView) otherPage.findViewById(R.id.set_tag_expandable_listview);
        otherListView.setGroupIndicator(null);

        pageViews = new ArrayList();
        pageViews.add(applicationFormPage);
        pageViews.add(idPage);
        pageViews.add(workPage);
        pageViews.add(addressPage);
        pageViews.add(incomePage);
        pageViews.add(otherPage);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // Highlights the starting tab, currentTab, which is 0 on a fresh activity.
        updateTabSelection();
    }

    /**
     * Needs mode, so readIntentExtras must run first.
     */
    private void setupTitle() {
        if (mode != 1) {
            setTitleText("确认材料清单");
        } else {
            setTitleText("编辑");
        }

        initBackButton();
    }

    /**
     * setCurrentItem fires onPageSelected only when the page really changes. That callback calls
     * back here, and the second call finds the page already current, so the loop stops after one
     * round.
     */
    final void updateTabSelection() {
        viewPager.setCurrentItem(currentTab);
        for (int i = 0; i < tabViews.length; i++) {
            if (i == currentTab) {
                tabViews[i].setTextColor(getResources().getColor(R.color.bluedialogtitle));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    // 下载标签
    private void loadFileTypes() {

        HashMap parameters = new HashMap();
        FileTypeLoadTask fileTypeLoadTask = new FileTypeLoadTask(this, this, parameters, false);
        String path = ServerConfig.getBaseUrl() + "/do/salesman/fileType/listAll";

        fileTypeLoadTask.execute(path);

    }

    /**
     * Reached only outside edit mode, and forwards the values that readIntentExtras read from the
     * bundle.
     */
    protected void openSmartMatch() {
        Intent intent = new Intent(SetTagActivity.this, SmartMatchActivity.class);

        intent.putExtra("lenderIds", lenderIds);
        intent.putExtra("customerId", customerId);
        intent.putExtra("choiceIds", choiceIds);
        intent.putExtra("customerName", customerName);
        intent.putExtra("idCard", idCard);
        intent.putExtra("mobile", mobile);
        intent.putExtra("clientType", clientType);
        intent.putExtra("amount", amount);

        startActivity(intent);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_applicationform:
                currentTab = 0;
                updateTabSelection();
                break;
            case R.id.tv_id:
                currentTab = 1;
                updateTabSelection();
                break;
            case R.id.tv_income:
                currentTab = 4;
                updateTabSelection();
                break;
            case R.id.tv_work:
                currentTab = 2;
                updateTabSelection();
                break;
            case R.id.tv_other:
                currentTab = 5;
                updateTabSelection();
                break;
            case R.id.tv_address:
                currentTab = 3;
                updateTabSelection();
                break;
        }
    }

  //设置Tag步骤入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        inflateContent(R.layout.activity_set_tag);
        readIntentExtras();
        setupTitle();
        initTabPages();
        bindListeners();
        loadFileTypes();
    }

    /**
     * 一页的材料列表：每种材料（组）下列出可提供的形式（原件、复印件），点选时选中或取消。
     * 某组有无选中的形式变化时告诉handler（what为1有、0无，obj为组的id）。
     */
    private static class ExpandableLabelAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
        /** 材料可提供的形式，即提交的property */
        private static final String[] PROPERTIES = {"原件", "复印件"};

        /**
         * Group names in server order, parallel to groupIds by position.
         */
        private final ArrayList labelData;
        private final SetTagActivity activity;
        private final ArrayList groupIds;
        private final Handler handler;
        /** 组的id -> 选中的形式 */
        private final HashMap selected = new HashMap();

        /**
         * Trims each preset form, stores it under the group's id and queues a "has selection"
         * message for that group. A preset form not in PROPERTIES is still stored and submitted,
         * but no row shows it checked.
         */
        ExpandableLabelAdapter(ArrayList labelData, SetTagActivity activity, HashMap childData, ArrayList groupIds, Handler handler) {
            this.labelData = labelData;
            this.activity = activity;
            this.groupIds = groupIds;
            this.handler = handler;
            for (int i = 0; i < labelData.size(); i++) {
                ArrayList values = (ArrayList) childData.get(labelData.get(i));
                if (values != null) {
                    ArrayList properties = new ArrayList();
                    for (int j = 0; j < values.size(); j++) {
                        properties.add(((String) values.get(j)).trim());
                    }
                    selected.put(groupIds.get(i), properties);
                    handler.obtainMessage(1, groupIds.get(i)).sendToTarget();
                }
            }
        }

        /** 选中的形式：组的id -> 形式的列表，只含有选中的组（每次给一个新的表） */
        HashMap getSelectedLabels() {
            // The lists inside are shared with this adapter; only the map itself is new.
            return new HashMap(selected);
        }

        @Override
        public int getGroupCount() {
            return labelData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group offers the same two forms as children.
            return PROPERTIES.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return labelData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return PROPERTIES[childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
            ArrayList properties = (ArrayList) selected.get(groupIds.get(groupPosition));
            // Chosen forms follow the name in list form, for example "name  [原件]"; groups without
            // a choice show the name alone.
            view.setText(labelData.get(groupPosition) + (properties == null ? "" : "  " + properties));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            ArrayList properties = (ArrayList) selected.get(groupIds.get(groupPosition));
            view.setText(PROPERTIES[childPosition]);
            view.setChecked(properties != null && properties.contains(PROPERTIES[childPosition]));
            // The tag carries both positions, so the one shared onClick knows which row was
            // tapped.
            view.setTag(new int[] {groupPosition, childPosition});
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View v) {
            int[] position = (int[]) v.getTag();
            Object groupId = groupIds.get(position[0]);
            ArrayList properties = (ArrayList) selected.get(groupId);
            if (properties == null) {
                properties = new ArrayList();
                selected.put(groupId, properties);
            }
            if (!properties.remove(PROPERTIES[position[1]])) {
                properties.add(PROPERTIES[position[1]]);
            }
            // Dropping empty lists keeps the rule that selected holds only groups with a chosen
            // form, which the message below and submitLabels rely on.
            if (properties.isEmpty()) {
                selected.remove(groupId);
            }
            handler.obtainMessage(properties.isEmpty() ? 0 : 1, groupId).sendToTarget();
            // Redraws both the check marks and the group header that lists the chosen forms.
            notifyDataSetChanged();
        }
    }

    /**
     * 记下有选中形式的材料（what为1加入、0去掉，obj为材料的id）
     */
    private static class SetTagHandler extends Handler {
        private final SetTagActivity activity;

        SetTagHandler(SetTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Repeated "has selection" messages for one group leave a single entry.
                if (!activity.selectedLabelIds.contains(msg.obj)) {
                    activity.selectedLabelIds.add(msg.obj);
                }
            } else {
                // Removal matches by equals, so the same id string from a new message removes the
                // stored one.
                activity.selectedLabelIds.remove(msg.obj);
            }
        }
    }

    /**
     * 全部材料：按类别(category 0申请单、1身份、2工作、3地址、4收入、5其他)放入各页，再列出
     */
    private static class FileTypeLoadTask extends HttpPostTask {
        private final SetTagActivity activity;

        FileTypeLoadTask(SetTagActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
            // No callback is given; results are handled by the onSuccess override below.
            super(context, params, showProgress, null);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(Object datas) {
            // Assumes the task hands over a JSONArray of file-type rows.
            JSONArray rows = (JSONArray) datas;
            ArrayList[] lists = {activity.applicationFormItems, activity.idItems, activity.workItems,
                    activity.addressItems, activity.incomeItems, activity.otherItems};
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // A row with no category reads as 0 and lands in the application form list.
                int category = row.optInt("category");
                // Categories outside 0 to 5 have no tab and are skipped.
                if (category >= 0 && category < lists.length) {
                    // selectedValues defaults to "", so populateLists treats the row as having no
                    // preset forms.
                    lists[category].add(new TagSection(row.optInt("id"), row.optString("name"),
                            row.optString("selectedValues", ""), new ArrayList()));
                }
            }
            // Runs after all six lists are filled, so every tab gets its adapter at once.
            activity.populateLists(activity.currentTab);
        }
    }

    /**
     * 标签页随翻页变化
     */
    private static class PageChangeListener implements ViewPager.OnPageChangeListener {
        private final SetTagActivity activity;

        PageChangeListener(SetTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentTab, the indicator and the header colours in step with swipes as well
            // as tab clicks.
            activity.currentTab = position;
            activity.scrollTabView.setCurrentNum(position);
            activity.updateTabSelection();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 提交：至少选了一种材料时请确认
     */
    private static class SubmitTagsClickListener implements View.OnClickListener {
        private final SetTagActivity activity;

        SubmitTagsClickListener(SetTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Empty until the file types have loaded and some group has a chosen form.
            if (activity.selectedLabelIds.isEmpty()) {
                Toast.makeText(activity, "请选择可提供的材料", Toast.LENGTH_SHORT).show();
            } else {
                activity.showConfirmDialog();
            }
        }
    }

    /**
     * Closes the confirmation and leaves every selection as it is.
     */
    private static class CancelClickListener implements View.OnClickListener {
        private final SetTagActivity activity;
        private final MessageDialog dialog;

        CancelClickListener(SetTagActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * 确认材料清单：提交选中的材料
     */
    private static class ConfirmClickListener implements View.OnClickListener {
        private final SetTagActivity activity;
        private final MessageDialog dialog;

        ConfirmClickListener(SetTagActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed before the post starts.
            dialog.dismiss();
            activity.submitLabels();
        }
    }

    /**
     * 材料已保存：编辑时带结果码211回到上一页，否则去智能匹配
     */
    private static class SubmitLabelsCallback implements ResultCallback {
        private final SetTagActivity activity;

        SubmitLabelsCallback(SetTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // Result code 211 goes back to the screen that opened the edit; otherwise the flow
            // continues to matching.
            if (activity.mode == 1) {
                activity.setResult(211);
                activity.finish();
            } else {
                activity.openSmartMatch();
            }
        }
    }
}
