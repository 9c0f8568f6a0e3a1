/*
 * Shows a swipeable introduction of three pages, each with a body image and a page-index image.
 * Any page's button closes the activity. Pager views removed by destroyItem go onto a stack and
 * are reused by instantiateItem. Bitmaps come through an LruCache that is measured in bytes and
 * capped at half the heap. That cache recycles each bitmap it drops, and onDestroy empties it.
 */
package com.prisanex.ccas.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisanex.ccas.R;

import java.util.Stack;

public class IntroduceActivity extends BaseActivity {

    private DrawableLoader drawableLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        // The limit is in bytes because sizeOf returns byte counts; for a 256 MB heap it is
        // 134217728.
        drawableLoader = new DrawableLoader((int) (Runtime.getRuntime().maxMemory() / 2));
        ViewPager viewPager = (ViewPager) findViewById(R.id.introduce_view_page);
        viewPager.setAdapter(new IntroduceAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Evicting everything runs entryRemoved for each entry, which recycles every cached
        // bitmap.
        drawableLoader.evictAll();
    }

    class IntroduceAdapter extends PagerAdapter {

        protected IntroduceAdapter() {
        }

        /**
         * bodyList and indexList are parallel arrays indexed by page position, so they must keep
         * the same length; getCount reads only bodyList.
         */
        private final int[] bodyList = new int[]{
                R.drawable.introduce_body_00,
                R.drawable.introduce_body_01,
                R.drawable.introduce_body_02
        };

        private final int[] indexList = new int[]{
                R.drawable.img_index_00,
                R.drawable.img_index_01,
                R.drawable.img_index_02
        };

        /**
         * One listener is shared by every page's button, and each click finishes the activity.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        /**
         * Holds page views that were detached from the pager; instantiateItem takes from it before
         * inflating a new one.
         */
        private Stack<View> viewStack = new Stack<>();


        @Override
        public int getCount() {
            return bodyList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // A reused view already has its child tags and click listener, so only the images are
            // set again.
            if (viewStack.size() > 0) {
                view = viewStack.pop();
            } else {
                view = LayoutInflater.from(IntroduceActivity.this).inflate(
                        R.layout.item_introduce, null);
                // Each child ImageView is cached as a tag under its own id, which avoids a
                // findViewById lookup on every bind.
                view.setTag(R.id.introduce_body, view.findViewById(R.id.introduce_body));
                view.setTag(R.id.introduce_index, view.findViewById(R.id.introduce_index));
                view.findViewById(R.id.introduce_btn).setOnClickListener(onClickListener);
            }
            ImageView indexImage = (ImageView) view.getTag(R.id.introduce_index);
            ImageView bodyImage = (ImageView) view.getTag(R.id.introduce_body);
            indexImage.setImageBitmap(drawableLoader.loadBitmap(indexList[position]));
            bodyImage.setImageBitmap(drawableLoader.loadBitmap(bodyList[position]));
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Pushing the view here is what lets instantiateItem reuse it for another position.
            viewStack.push(view);
        }
    }

    class DrawableLoader extends LruCache<Integer, Bitmap> {

        public DrawableLoader(int maxSize) {
            super(maxSize);
        }

        public Bitmap loadBitmap(int resId) {
            Bitmap bitmap = get(resId);
            // A cache hit whose bitmap was already recycled is treated as a miss and decoded
            // again.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
                put(resId, bitmap);
            }
            return bitmap;
        }

        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            // A recycled bitmap counts as 0 bytes; a live one costs row bytes times height, for
            // example 4320 × 1920 = 8294400 bytes for a 1080-wide ARGB_8888 image.
            return value.isRecycled() ? 0 : value.getRowBytes() * value.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // This runs on eviction, on replacement by put and on evictAll, so the cache owns
            // every bitmap it stores.
            if (oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }
}
