/*
 * Lets the user pick a delivery address and returns it to the caller as a Position extra named
 * "position" with RESULT_OK. On start it locates the device under a 30-second timeout and fills
 * the district label and the current address, which can be tapped to return directly. The user can
 * also pick a region in a dialog and type an address. Each edit asks the map service for
 * suggestions scoped to a city, and tapping one geocodes it into the returned Position. The
 * dialog's city and the located position are shared fields, and they decide which city suggestions
 * are scoped to.
 */
package com.kd8341.microshipping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.dialog.RegionDialog;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.KdListView;

import java.util.List;

import newx.app.BaseActivity;
import newx.util.Utils;
import newx.widget.BaseXListAdapter;

public class AddressActivity extends BaseActivity {

    /**
     * CountDownTimer takes milliseconds, so 30 * 1000 = 30000 gives the location attempt 30
     * seconds.
     */
    private final int TIMER = 30 * 1000;//定位最长时间

    private TextView region, current;
    private EditText address;
    private KdListView listView;
    private AddressAdapter adapter;
    private RegionDialog dlg;

    /**
     * Created once and restarted by locate. Cancelled by a location result or by onDestroy.
     */
    private CountDown countDown;//定位超时

    /**
     * Set only when location succeeds. Its city is the fallback for suggestion queries.
     */
    private Position position;
    /**
     * Set from the region dialog. When present it takes precedence over the located city.
     */
    private Region city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        current = (TextView) findViewById(R.id.current);
        initRegion();
        initAddress();

        locate();
    }

    private void initRegion() {
        region = (TextView) findViewById(R.id.region);
        region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused for later taps.
                if (dlg == null) {
                    dlg = new RegionDialog(AddressActivity.this, new RegionDialog.OnChooseRegionListener() {
                        @Override
                        public void onChooseRegion(Region area, Region city, Region region) {
                            AddressActivity.this.city = city;
                            AddressActivity.this.region.setText(region.region_name);
                        }
                    });
                }
                dlg.show();
            }
        });
    }

    private void initAddress() {
        listView = (KdListView) findViewById(R.id.listView);
        adapter = new AddressAdapter(this);
        listView.setAdapter(adapter);
        listView.forbidRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before indexing the adapter, so row 1
                // maps to suggestion 0.
                final SuggestionResult.SuggestionInfo info =
                        adapter.getItem(position - 1);
                // The geocode query is the region label text joined to the suggestion key, e.g.
                // "Xihu" + "Wenyi Road" gives "XihuWenyi Road". The suggestion's city is used as
                // the search city.
                BMap.getInstance().geoCode(info.city,
                        AddressActivity.this.region.getText() + info.key, new BMap.OnGeoListener() {
                    @Override
                    public void onGeoFinish(Position position) {
                        if (position != null) {
                            // The geocoded position takes its city from the suggestion before it
                            // is returned to the caller.
                            position.city = info.city;
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // A null geocode keeps the activity open and only warns that the
                            // address is invalid.
                            Utils.showToast(AddressActivity.this, "该地址无效！");
                        }
                    }
                });
            }
        });

        address = (EditText) findViewById(R.id.address);
        final ImageView del = (ImageView) findViewById(R.id.address_clear);
        address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = address.getText().toString();
                // On focus changes, the clear icon appears only when the field is focused and
                // holds text.
                del.setVisibility(hasFocus && str.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String str = address.getText().toString();
                // After each edit, visibility depends on the text alone, so the icon can show even
                // when the field is not focused.
                del.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
                if (Utils.isEmpty(str)) {
                    // Clearing the text empties the list, and the divider height drops to 0 so an
                    // empty list draws no line.
                    adapter.setItems(null, false);
                    listView.setDividerHeight(adapter.isEmpty() ? 0 : 1);
                } else {
                    // The city is chosen in order: the dialog's city name, then the located city,
                    // then an empty string.
                    String city = AddressActivity.this.city != null ?
                            AddressActivity.this.city.region_name
                            : (AddressActivity.this.position != null ?
                            AddressActivity.this.position.city : "");
                    // The region label is prepended only when a city is known, e.g. label "Xihu"
                    // and typed "Road" query "XihuRoad". Without a city the raw text is sent.
                    if (!Utils.isEmpty(city)) {
                        str = AddressActivity.this.region.getText() + str;
                    }
                    BMap.getInstance().suggestion(city, str, new BMap.OnSuggestionListener() {
                        @Override
                        public void onSuggestion(List<SuggestionResult.SuggestionInfo> list) {
                            // A reply that comes after the field was cleared is dropped.
                            if (Utils.isEmpty(address.getText().toString())) {
                                return;
                            }
                            adapter.setItems(list, false);
                            listView.setDividerHeight(adapter.isEmpty() ? 0 : 1);
                        }
                    });
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address.setText("");
            }
        });
    }

    private void locate() {
        // The progress dialog and the timeout start together. Either the location callback or the
        // timer's onFinish hides the progress again.
        CustomProgress.getInstance().showProgress(this);
        if (countDown == null) {
            countDown = new CountDown(TIMER, 1000);
        }
        countDown.start();
        BMap.getInstance().requestLocation(true, new BMap.OnLocationListener() {
            @Override
            public void onLocationFinish(Position position) {
                // Cancelling the timer here stops the timeout toast from appearing after a result
                // has arrived.
                countDown.cancel();
                CustomProgress.getInstance().hideProgress();
                // On a null position only the progress is hidden, and the current-address row gets
                // no click listener.
                if (position != null) {
                    AddressActivity.this.position = position;
                    // The located district also becomes the prefix used by later suggestion and
                    // geocode queries.
                    AddressActivity.this.region.setText(position.district);
                    current.setText(position.address);
                    current.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("position", AddressActivity.this.position);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from hiding progress and toasting after the activity is
        // gone.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * List rows for map suggestions. Each row shows only the suggestion key.
     */
    class AddressAdapter extends BaseXListAdapter<SuggestionResult.SuggestionInfo> {

        private Context context;

        public AddressAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getListView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Each row is a plain TextView with a row background and a left position icon, built
            // once and then reused through the holder tag.
            if (convertView == null) {
                convertView = new TextView(context);
                holder = new Holder();
                holder.text = (TextView) convertView;
                holder.text.setBackgroundResource(R.drawable.bg_row);
                holder.text.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.ic_position, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            SuggestionResult.SuggestionInfo info = getItem(position);
            holder.text.setText(info.key);
            return convertView;
        }

        class Holder {
            TextView text;
        }
    }

    /**
     * Tick callbacks are ignored. Only expiry matters.
     */
    class CountDown extends CountDownTimer{
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // On timeout, progress is hidden and a toast is shown, but the location request is not
            // cancelled, so a later result is still applied by its listener.
            CustomProgress.getInstance().hideProgress();
            Utils.showToast(AddressActivity.this, "定位超时！");
        }
    }
}
