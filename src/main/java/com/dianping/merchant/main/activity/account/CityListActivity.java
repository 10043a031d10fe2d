/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK.
 * onCreate asks for a location refresh so a detected city can fill the top row, then requests the
 * city list with daily caching. The response fills allCities, which is shown with an alphabet
 * index bar and a floating letter overlay. Typing in the search box filters allCities by name into
 * cities and shows the matches without the index bar; clearing the box restores the full list. The
 * shared field cities is what each CityAdapter copies and what the section indexer reads, so it
 * must be set before a new adapter is built.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.model.City;
import com.dianping.model.Location;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.locationservice.LocationService;
import com.dianping.utils.MergeAdapter;
import com.dianping.widget.AlphabetBar;

import java.util.ArrayList;

/**
 * DpPos
 * <p/>
 * Activity for Choose City.
 */
public class CityListActivity extends MerchantActivity implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Serves only as the SectionIndexer behind the alphabet bar; the list view itself is given
     * mAdapter.
     */
    protected SectionIndexerMergeAdapter mergeAdapter;
    protected CityAdapter mAdapter;

    /**
     * 所有城市列表
     */
    protected ArrayList<City> allCities;

    /**
     * 搜索结果城市列表
     */
    protected ArrayList<City> cities;


    /**
     * gps定位到的城市
     */
    protected City gpsCity;

    //定位状态
    int gpsStatus;

    /**
     * Lets the request callbacks recognise this request and lets a cancelled progress dialog abort
     * it. It is set to null after a failure or an abort.
     */
    MApiRequest getCityListReq;

    AlphabetBar indexBar;
    EditText searchEditText;
    /**
     * Letter overlay shown while the user drags the list or touches the index bar.
     */
    TextView curChar;
    TextView gpscitynameTextView;

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound first because the location and request callbacks write into them.
        initView();

        // fetch gps city
        locationService().refresh();

        // Created before the request is sent so onRequestFinish can append to it; it stays empty
        // if the request fails.
        allCities = new ArrayList<City>(1);
        getCityList();

        searchEditText.addTextChangedListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.city_list_activity);
        // Gives mergeAdapter a value from the moment the content view is set; setAdapterAllCities
        // later replaces it.
        mergeAdapter = new SectionIndexerMergeAdapter();
    }


    @Override
    public void onClick(View v) {
        // Tapping the GPS row does nothing until a location has produced a city.
        if (v.getId() == R.id.gpsCityLayout && gpsCity != null) {
            chooseFinish(gpsCity);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The clicked item comes from whichever adapter is current, so it is a City from either
        // the full list or the search matches.
        Object obj = parent.getItemAtPosition(position);
        if (obj != null) {
            chooseFinish((City) obj);
        }
    }

    /**
     * finish with a selected city
     */
    private void chooseFinish(City city) {
        Intent intent = new Intent();
        intent.putExtra("city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean locationCare() {
        return true;
    }

    private void initView() {

        gpscitynameTextView = (TextView) findViewById(R.id.gpsCity);
        searchEditText = (EditText) findViewById(R.id.start_search);
        curChar = (TextView) findViewById(R.id.currentChar);
        listView = (ListView) findViewById(R.id.list);
        indexBar = (AlphabetBar) findViewById(R.id.sideBar);

        findViewById(R.id.gpsCityLayout).setOnClickListener(this);
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(this);
    }

    @Override
    public void onLocationChanged(LocationService sender, Location location) {
        // Status -1 and status 1 each select a fixed text. The hasLocation check runs last, so a
        // known location overrides either text with the city name.
        if (sender.status() == -1) {
            setGpsCityName("无法获取当前所在城市");
        }
        if (sender.status() == 1) {
            setGpsCityName("正在定位城市...");
        }
        if (sender.hasLocation()) {
            // gpsCity is read from the activity's location(), not from the location parameter.
            gpsCity = location().city();
            setGpsCityName(location().city().name());
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {

        // Reads the whole field rather than the edited part, so every edit re-runs the search over
        // allCities from scratch.
        String key = searchEditText.getText().toString();

        // An empty box rebuilds the full indexed list, so deleting the last letter brings the
        // index bar back.
        if (key.length() <= 0) {
            setAdapterAllCities();
        } else {
            searchCity(key);
        }
    }

    private void setGpsCityName(String name) {
        gpscitynameTextView.setText(name);
    }

    private void getCityList() {
        // With CacheType.DAILY the result may come from cache; either way it arrives in
        // onRequestFinish.
        getCityListReq = mapiGet("http://api.merchant.example/mapi/querycitylist.mp", this, CacheType.DAILY);
        mapiService().exec(getCityListReq, this);
    }

    /**
     * 获取全部城市列表并渲染
     */
    private void setAdapterAllCities() {
        // cities must point at allCities before the adapter is built, because CityAdapter copies
        // from cities and the indexer reads it.
        cities = allCities;

        mAdapter = new CityAdapter(this);

        // A fresh indexer is made each time. Because it reads cities directly, it matches the list
        // now shown.
        mergeAdapter = new SectionIndexerMergeAdapter();
        mergeAdapter.addAdapter(mAdapter);

        listView.setAdapter(mAdapter);
        // The scroll listener keeps the overlay letter in step with the top visible row.
        listView.setOnScrollListener(new OnListScrollListener());

        indexBar.setListView(listView);
        indexBar.setSectionIndexter(mergeAdapter);
        indexBar.setVisibility(View.VISIBLE);
        indexBar.setOnSelectedListener(new OnListSelectedListener());
    }

    /**
     * 设置搜索结果城市列表并渲染
     */
    private void setAdapterSelectCities() {
        // Search results are not grouped by letter, so the index bar and both listeners are
        // switched off until setAdapterAllCities restores them.
        indexBar.setVisibility(View.GONE);
        listView.setOnScrollListener(null);
        indexBar.setOnSelectedListener(null);

        mAdapter = new CityAdapter(this);

        listView.setAdapter(mAdapter);
    }

    /**
     * 搜索城市
     *
     * @param keyword
     */
    private void searchCity(String keyword) {
        // Matching is a case-sensitive substring test on the city name. A keyword that matches
        // nothing leaves cities empty and shows an empty list.
        ArrayList<City> selectCities = new ArrayList<City>();

        for (City city : allCities) {
            if (city.name().contains(keyword)) {
                selectCities.add(city);
            }
        }

        cities = selectCities;

        setAdapterSelectCities();
    }

    /**
     * Returns null for a null object, an Id of -1, or a null Name or FirstChar, and callers skip
     * null results. Only the first character of FirstChar is kept.
     */
    private City convertToCity(DPObject dpObject) {
        City city = null;
        if (dpObject != null) {
            int cityId = dpObject.getInt("Id");
            String cityName = dpObject.getString("Name");
            String firstChar = dpObject.getString("FirstChar");
            if (cityId != -1 && cityName != null && firstChar != null) {
                city = new City(cityId, cityName, null, 0, 0,
                        firstChar.charAt(0), 0);
            }
        }
        return city;
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getCityListReq) {
            // Each entry is converted and valid ones are appended to allCities; a missing List
            // array leaves allCities unchanged.
            DPObject[] CityList = ((DPObject) response.result())
                    .getArray("List");
            if (CityList != null) {
                for (int i = 0; i < CityList.length; i++) {
                    City aCity = convertToCity(CityList[i]);
                    if (aCity != null) {
                        allCities.add(aCity);
                    }
                }
            }
            // Runs even when nothing was added, so the index bar turns visible over an empty list.
            setAdapterAllCities();
        }
    }


    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getCityListReq) {
            // On failure the dialog is closed, the request reference is dropped and the index bar
            // is hidden; allCities stays empty.
            dismissProgressDialog();
            getCityListReq = null;
            indexBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborts the city list request only if a reference to it is still held when the user
        // cancels the progress dialog.
        if (getCityListReq != null) {
            mapiService().abort(getCityListReq, this, true);
            getCityListReq = null;
        }
    }

    protected void showSelectedChar(int pos) {

        // Maps a list position to its section and shows that letter. Indexes outside the section
        // array leave the overlay text unchanged.
        Object[] sections = mergeAdapter.getSections();
        int i = mergeAdapter.getSectionForPosition(pos);
        if (i >= 0 && sections != null && i < sections.length)
            curChar.setText(sections[i].toString());
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    /**
     * Maps list positions to A–Z sections by each city's first letter. It reads the shared cities
     * list rather than the adapters it holds.
     */
    class SectionIndexerMergeAdapter extends MergeAdapter implements
            SectionIndexer {
        /**
         * Twenty-six section labels; index i stands for the i-th letter, so section 2 is "C".
         */
        protected final String[] SECTIONS =
                {"A",
                        "B",
                        "C",
                        "D",
                        "E",
                        "F",
                        "G",
                        "H",
                        "I",
                        "J",
                        "K",
                        "L",
                        "M",
                        "N",
                        "O",
                        "P",
                        "Q",
                        "R",
                        "S",
                        "T",
                        "U",
                        "V",
                        "W",
                        "X",
                        "Y",
                        "Z"};

        @Override
        public int getPositionForSection(int section) {
            // Returns the index of the first city whose firstChar() equals the section's label, or
            // -1 when none does. For example, if index 4 is the first city with firstChar() equal
            // to "C", section 2 returns 4. Section 0 and out-of-range sections return 0.
            int p = 0;
            if (section > 0 && section < SECTIONS.length) {
                String str = SECTIONS[section];
                if (cities != null) {
                    for (int i = 0; i < cities.size(); i++) {
                        if (cities.get(i).firstChar().equals(str)) {
                            return i + p;
                        }
                    }
                }
                p = -1;
            }
            return p;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The offset p is 0, so a position is used directly as an index into cities. For
            // example, position 3 with firstChar() equal to "D" gives section 3. Positions outside
            // the list, or letters matching no label, give 0.
            int p = 0;
            if (position >= p && position < cities.size()
                    + p) {
                int i = position - p;
                String str = cities.get(i).firstChar();
                for (i = 0; i < SECTIONS.length; i++) {
                    if (SECTIONS[i].equals(str)) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            return SECTIONS;
        }
    }

    /**
     * 右侧字符索引栏点击监听器
     */
    protected class OnListSelectedListener implements AlphabetBar.OnSelectedListener {
        @Override
        public void onSelected(int pos) {
            // The pos from the bar is treated as a list position when choosing the letter to show.
            curChar.setVisibility(View.VISIBLE);
            showSelectedChar(pos);
        }

        @Override
        public void onUnselected() {
            // Hiding goes through runOnUiThread, so the overlay view is only changed on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    curChar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * 滚动时监听器
     */
    protected class OnListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Uses the first visible position, so the overlay shows the letter of the top row.
            int pos = view.getFirstVisiblePosition();
            showSelectedChar(pos);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // The overlay appears when a touch drag starts and hides once scrolling stops;
                // other scroll states leave it as it is.
                case SCROLL_STATE_IDLE:
                    curChar.setVisibility(View.INVISIBLE);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    curChar.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * city adapter
     */
    protected class CityAdapter extends ArrayAdapter<City> {
        /**
         * Copies the current contents of cities when constructed, so later reassignments of cities
         * reach the list only through a newly built adapter.
         */
        public CityAdapter(Context context) {
            super(context, R.layout.base_list_item, R.id.title);
            if (cities != null) {
                for (City city : cities) {
                    add(city);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder viewHolder;

            // New rows are inflated and tagged with a holder; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.base_list_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }

            Object obj = getItem(position);
            if (obj != null) {
                City city = (City) obj;
                String cityName = city.name();
                viewHolder.textView.setText(cityName);
            }
            return (convertView);
        }

        public class BasicViewHolder {
            public TextView textView;
        }
    }
}
