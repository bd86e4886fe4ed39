/*
 * Lists the coin packages that the server's catalogue returns for type 2. loadProducts fills the
 * shared products list and refreshes the adapter. The list's empty view shows the loading, empty
 * or error text. A tap opens the payment method screen with that package's price in fen and its
 * pId.
 */
package com.midenix.pelrorel.one.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBackImpl;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.OneBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动心币充值: the coin packages of the server's catalogue; a tap opens
 * OneSelectMethodOfPaymentActivity with the package's price and pId.
 */
public class OneHeartCoinActivity extends OneBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** the catalogue type of the coin packages ("/v1/queryAllProduct.dx" type 1 is VIP) */
    public static final int PRODUCT_TYPE_COIN = 2;

    /**
     * Shared by the adapter and onItemClick. It is replaced only on a successful reply, so a
     * failed reload keeps the earlier packages.
     */
    private final List<OnePayProduct> products = new ArrayList<>();
    private CoinAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_heart_coin);
        findViewById(R.id.heart_coin_back).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.heart_coin_empty);
        ListView listView = (ListView) findViewById(R.id.heart_coin_list);
        adapter = new CoinAdapter();
        listView.setAdapter(adapter);
        // The empty view is visible only while the adapter has no rows. Its text is changed below
        // to say whether the list is empty or the load failed.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        loadProducts();
    }

    private void loadProducts() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", PRODUCT_TYPE_COIN);
        NetworkDataApi.getInstance().queryAllProducts(map, new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String url, Object result) {
                // A reply that arrives after the screen started finishing is dropped, so no views
                // of a closing screen are touched.
                if (isFinishing()) {
                    return true;
                }
                OnePaymentResponse response = (OnePaymentResponse) result;
                // A reply that succeeded but has no proList is treated like an error. In that case
                // the server's message is shown, or "加载失败" if there is none.
                if (response.isSuccessful() && response.proList != null) {
                    products.clear();
                    products.addAll(response.proList);
                    adapter.notifyDataSetChanged();
                    // After a successful reply, this text shows only if the list has no rows.
                    emptyView.setText("暂无充值套餐");
                } else {
                    emptyView.setText(response.getErrorMsg() == null ? "加载失败" : response.getErrorMsg());
                }
                return true;
            }

            @Override
            public boolean onFailure(String url, HttpException e) {
                if (!isFinishing()) {
                    emptyView.setText("加载失败");
                    UIUtils.showToast("网络异常，请稍后重试");
                }
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes products directly, since this list has no header rows.
        OnePayProduct product = products.get(position);
        Intent intent = new Intent(this, OneSelectMethodOfPaymentActivity.class);
        // money is the price in fen. For example, a package of 6 yuan sends 600.
        intent.putExtra(OneSelectMethodOfPaymentActivity.KEY_PRICE, product.money);
        intent.putExtra(OneSelectMethodOfPaymentActivity.KEY_PID, product.pId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class CoinAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public OnePayProduct getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the package's pId, so onItemClick also gets the pId as its id
            // argument.
            return products.get(position).pId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout. All three texts are set again below, so
            // nothing from the previous package remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.one_item_heart_coin, parent, false);
            }
            OnePayProduct product = products.get(position);
            ((TextView) convertView.findViewById(R.id.heart_coin_name)).setText(product.moneyInfor);
            ((TextView) convertView.findViewById(R.id.heart_coin_sales)).setText(product.salesInfor);
            ((TextView) convertView.findViewById(R.id.heart_coin_price)).setText("¥" + product.moneyY);
            return convertView;
        }
    }
}
