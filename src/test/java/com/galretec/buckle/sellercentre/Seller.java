package com.galretec.buckle.sellercentre;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.TestBackend;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.server.MerchantApi;
import com.galretec.buckle.utils.RetrofitUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.shopOf;

import static org.robolectric.Shadows.shadowOf;

/** What the seller centre tests share: a merchant and its customers in the stand-in, and working the screens. */
final class Seller {

    static final String PAY_PASSWORD = "246810";

    private Seller() {
    }

    /**
     * A logged-in merchant (the app's token is its) whose application the staff accepted and whose
     * shop is set up and open, with the balance and the pay password PAY_PASSWORD.
     */
    static Map<String, Object> merchant(String balance) {
        TestBackend.reset();
        Map<String, Object> user = TestBackend.loggedInUser();
        Map<String, Object> application = new ConcurrentHashMap<>();
        String[][] fields = {{"mer_name", "湘味餐饮店"}, {"mer_sname", "湘味小馆"}, {"cont_mobile", "13800000000"},
                {"bank_name", "招商银行"}, {"acct_no", "6225880012345678"}, {"acct_name", "张三"}, {"mer_province", "44"}, {"mer_city", "4403"}, {"mer_area", "440305"},
                {"mer_addr", "科技园南路18号"}, {"status", "0"}};
        for (String[] f : fields) {
            application.put(f[0], f[1]);
        }
        application.put("user_id", user.get("user_id"));
        server().table("merchant_applications").add(application);
        MerchantApi.review(server(), (String) user.get("user_id"), null);
        Map<String, Object> shop = shopOf(user);
        shop.put("status", "1");
        shop.put("business_status", "1");
        user.put("account_money", balance);
        user.put("paypass", "1");
        user.put("pay_password", PAY_PASSWORD);
        TestBackend.storeUser(user);
        return user;
    }

    static String shoperId(Map<String, Object> merchant) {
        return (String) shopOf(merchant).get("shoper_id");
    }

    /** A customer of the stand-in (not the app's user) with a balance and a password-free limit. */
    static Map<String, Object> customer(String balance, String noSecretMoney) {
        Map<String, Object> user = server().newUser(TestBackend.newPhone(), "abc12345", "");
        user.put("account_money", balance);
        user.put("no_secret_money", noSecretMoney);
        user.put("paypass", "1");
        user.put("pay_password", "135790");
        return user;
    }

    /** A pay code the customer shows, good for a minute; what the scanner reads from it. */
    static String payCode(Map<String, Object> customer) {
        String code = String.valueOf(100000000000000000L + System.nanoTime() % 100000000000000000L);
        server().table("pay_codes").add(fields("code", code, "user_id", customer.get("user_id"),
                "validity_time", time(System.currentTimeMillis() + 60000), "status", "1", "order_id", ""));
        return "{\"type\":\"pay\",\"code\":\"" + code + "\"}";
    }

    /** A coupon of the merchant's shop the customer holds, usable on bills from orderMoney. */
    static Map<String, Object> coupon(Map<String, Object> customer, Map<String, Object> merchant, String money,
                                      String orderMoney) {
        Map<String, Object> c = fields("id", server().newId(), "user_id", customer.get("user_id"), "coupon_id", "",
                "shoper_id", shoperId(merchant), "title", "满" + orderMoney + "减" + money, "money", money,
                "order_money", orderMoney, "sale_money", "0.00", "use_info", "到店使用", "notice_info", "每单一张",
                "careful_info", "不找零", "validity_time", "2099-12-31", "use_code", "1234567890" + (System.nanoTime() % 1000000),
                "status", "1", "order_id", "", "create_time", time(System.currentTimeMillis()), "use_time", "");
        server().table("user_coupons").add(c);
        return c;
    }

    /** A collection the customer paid the merchant at the time ("yyyy-MM-dd HH:mm:ss"), already credited. */
    static Map<String, Object> paidCollection(Map<String, Object> customer, Map<String, Object> merchant, String money,
                                              String when) {
        Map<String, Object> order = fields("order_id", server().newId(), "type", "paycode", "code", "", "user_id",
                customer.get("user_id"), "shoper_id", shoperId(merchant), "order_money", money, "discount_money", "0.00",
                "pay_money", money, "user_coupon_id", "", "return_coin", "0.00", "payment", "account", "status", "1",
                "create_time", when, "pay_time", when, "settled", "1");
        server().table("orders").add(order);
        return order;
    }

    /** The customer pays a collection waiting for them from their balance (member/pay_code_status_pay.html); its status. */
    static String customerPays(Map<String, Object> customer, String orderId, String password) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", server().login(customer));
        form.put("order_id", orderId);
        form.put("payment", "account");
        form.put("paypass", password);
        return api().homePayCode2OrderAmount(form).toBlocking().first().getStatus();
    }

    /** The customer buys one of the coupon a shop sells and pays for it from their balance; the coupon they hold. */
    static Map<String, Object> buys(Map<String, Object> customer, String couponId) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", server().login(customer));
        form.put("coupon_id", couponId);
        form.put("buy_num", "1");
        form.put("couponId", api().createCouponOrder(form).toBlocking().first().getInfo().getCouponId());
        form.put("payment", "account");
        form.put("password", "135790");
        api().buyCouponAmount(form).toBlocking().first();
        return server().find("user_coupons", "coupon_id", couponId);
    }

    /** The app's interface to the backend, for the calls a test makes as another user or directly. */
    static RetrofitService api() {
        return RetrofitUtils.getInstance().create(RetrofitService.class);
    }

    static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> row = new ConcurrentHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return row;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static int rows(Activity screen, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** A view of a row of the list, laid out as the screen shows it. */
    static View row(Activity screen, int recyclerId, int position) {
        RecyclerView list = screen.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity screen, int recyclerId, int position, int id) {
        return ((TextView) row(screen, recyclerId, position).findViewById(id)).getText().toString();
    }

    /** The dialog shown last, while it shows. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of a view of the dialog shown last ("" when none shows or it lacks the view). */
    static String dialogText(int id) {
        Dialog dialog = dialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
