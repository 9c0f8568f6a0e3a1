/*
 * Shows one of three wallpaper fragments in a single container, picked by matching the launching
 * intent's action against each fragment's simple class name. On first creation it reads only the
 * extras the chosen fragment needs and adds it in one transaction.
 */
package com.prisanex.ccas.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dto.CategoryDTO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.ui.fragment.WallpaperBrowserFragment;
import com.prisanex.ccas.ui.fragment.WallpaperCategoryFragment;
import com.prisanex.ccas.ui.fragment.WallpaperDataFragment;

import java.util.ArrayList;

/**
 * Wallpaper activity.
 * <p/>
 * The intent action selects the fragment to show.
 * <p/>
 * Intent("WallpaperDataFragment")
 * <p/>
 * Intent("WallpaperCategoryFragment") <br> key: {@code CategoryDTO}
 * <p/>
 * Intent("WallpaperBrowserFragment") <br> key: {@code index}<br> key: {@code WallpaperDTO}<br> key: {@code category_id}
 */

public class WallpaperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // On recreation the fragment manager restores the fragment already added, so adding it
        // again here would stack a duplicate.
        if (savedInstanceState == null) {
            String action = getIntent().getAction();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (WallpaperDataFragment.class.getSimpleName().equals(action)) {
                transaction.add(R.id.fragment_container, new WallpaperDataFragment());
            } else if (WallpaperCategoryFragment.class.getSimpleName().equals(action)) {
                // The cast relies on the sender having put a CategoryDTO under this key.
                CategoryDTO category = (CategoryDTO) getIntent().getParcelableExtra("CategoryDTO");
                transaction.add(R.id.fragment_container, WallpaperCategoryFragment.getInstance(category));
            } else if (WallpaperBrowserFragment.class.getSimpleName().equals(action)) {
                ArrayList<WallpaperDTO> list = getIntent().getParcelableArrayListExtra("WallpaperDTO");
                // A missing "index" extra falls back to position 0 of the list.
                int index = getIntent().getIntExtra("index", 0);
                String category_id = getIntent().getStringExtra("category_id");
                transaction.add(R.id.fragment_container, WallpaperBrowserFragment.getInstance(list, index, false, category_id));
            }
            // An action matching none of the three commits an empty transaction, leaving the
            // container without a fragment.
            transaction.commit();
        }
    }
}
