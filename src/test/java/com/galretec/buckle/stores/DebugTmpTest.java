package com.galretec.buckle.stores;

import android.content.Intent;
import android.os.Bundle;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.NearbyStoresActivity;
import com.galretec.buckle.ui.StoreDetailsActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static com.galretec.buckle.stores.Stores.*;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        TestBackend.reset();
        TestBackend.loggedInUser();
        Stores.locationOn();
        chooseNanshan();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class);
        Bundle b = new Bundle();
        b.putString("key-store-item-id", "5006");
        i.putExtra("key-store-item-bundle", b);
        StoreDetailsActivity store = start(StoreDetailsActivity.class, i);
        for (int k = 0; k < 20; k++) { settle(); }
        System.out.println("DETAILS " + texts(store.getWindow().getDecorView()));

        NearbyStoresActivity screen = start(NearbyStoresActivity.class);
        locateInNanshan(screen);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        for (int k = 0; k < 5; k++) { settle(); System.out.println("STATE " + refresh.getState() + " " + texts(screen, R.id.recycler_nearby_stores)); }
        screen.findViewById(R.id.tv_nearBy_rate).performClick();
        System.out.println("AUTO " + refresh.autoRefresh());
        for (int k = 0; k < 5; k++) { settle(); System.out.println("STATE " + refresh.getState() + " " + texts(screen, R.id.recycler_nearby_stores)); }
    }
}
