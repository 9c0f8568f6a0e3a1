/*
 * A wheel-style picker: a ListView shows rowNumber fixed-height text rows and treats the row under
 * its vertical midpoint as the selection. In looping mode the adapter reports Integer.MAX_VALUE
 * rows and maps each position onto the data modulo its size; otherwise setData pads the list with
 * blank rows so the first and last entries can reach the middle. Each scroll step redraws every
 * row view, so each one works out its color and text size from its distance to the center row.
 * When scrolling stops, the list snaps the center row into the highlighted middle band and reports
 * the new index to the listener. onMeasure must run before rows draw, because it sets the row
 * height and text sizes.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prisanex.ccas.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Number of visible rows; the middle one, rowNumber / 2 (2 for 5), is the selection row, and
     * that offset is used for padding, scroll positions and the highlight band.
     */
    private int rowNumber = 5;
    // 是否无限循环滚动
    private boolean isUnlimited = true;
    /**
     * Color for every row except the one under the midpoint, which uses selectedColor.
     */
    private int normalColor = 0xff000000;
    private int selectedColor = Color.parseColor("#5AA821");
    // 数据容器
    private ArrayList<String> data;
    // 选择项变化监听器
    private OnSelectionChangeListener onSelectionChangeListener;

    // 画笔
    private Paint paint;
    // 选择项的背景
    private Drawable selectedBackground;
    // item的child集
    private Set<SelectItemView> childSet;
    // 每个Item的高
    private int itemHeight;
    // 字体大小
    private float textSize;
    // 字体大小从选中到非选中的变幻度
    private float textSizeDelta;

    /**
     * Builds the shared paint, the highlight drawable and an adapter over a still empty list; rows
     * appear once setData is called.
     */
    public SelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 设置画笔居中
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Center alignment lets SelectItemView.onDraw pass the row's horizontal midpoint as the
        // text x coordinate.
        paint.setTextAlign(Paint.Align.CENTER);

        // 设置背景
        selectedBackground = getResources().
                getDrawable(R.drawable.img_select_list_view);

        // 存储实例化的 Item View
        childSet = new HashSet<>();

        // 初始化数据容器
        data = new ArrayList<>();

        // 设置Adapter
        SelectAdapter adapter = new SelectAdapter();

        // 属性设置
        setDivider(null);
        setCacheColorHint(Color.TRANSPARENT);
        // A ViewGroup skips onDraw by default; without this the highlight band would never be
        // painted.
        setWillNotDraw(false);
        // The list listens to its own scrolling to redraw rows and to snap to the center row.
        setOnScrollListener(this);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(adapter);
    }

    // =====================================================================
    // 对外支持
    // =====================================================================

    /**
     * 设置当前数据
     *
     * @param list 数据
     */
    public void setData(ArrayList<String> list) {
        // Looping mode needs a non-empty list here, since setSelection reduces positions modulo
        // data.size().
        data.clear();
        if (isUnlimited) {
            data.addAll(list);
        } else {
            // Fixed mode pads with rowNumber - 1 blanks and inserts the list after the first
            // rowNumber / 2 of them: for 5 rows and a, b, c the result is two blanks, a, b, c, two
            // blanks, so both a and c can sit in the middle row.
            for (int i = 0; i < rowNumber - 1; i++) {
                data.add("");
            }
            data.addAll(rowNumber / 2, list);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        // Position 0 is an index into the caller's list; setSelection translates it for the
        // current mode.
        setSelection(0);
    }

    /**
     * 设置当前选项内容变化的监听器
     *
     * @param listener 监听器
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        onSelectionChangeListener = listener;
    }

    /**
     * 获取 选中的内容在数据内的位置索引
     *
     * @return 索引值
     */
    public int getSelection() {
        // Maps the adapter position under the midpoint back to a list index: modulo the list size
        // when looping, minus the leading padding otherwise, e.g. padded index 4 with 5 rows gives
        // list index 2.
        return isUnlimited ? getCenterPosition() % data.size() : getCenterPosition() - rowNumber / 2;
    }

    // =====================================================================
    // 框架重写
    // =====================================================================

    @Override
    public void setSelection(int position) {
        // The listener hears the requested list index before the list moves; the scroll-stop path
        // reports the snapped result instead.
        if (null != onSelectionChangeListener) {
            onSelectionChangeListener.onSelectionChange(position);
        }
        // super.setSelection puts the given adapter position in the top row, so the target ends up
        // rowNumber / 2 rows lower, in the middle. Looping mode starts from a multiple of
        // data.size() near Integer.MAX_VALUE / 2 so there is room to scroll both ways: with 4
        // entries 1073741823 % 4 is 3, the base is 1073741820, and selecting 1 puts 1073741819 on
        // top and 1073741821, which is 1 modulo 4, in the middle.
        super.setSelection(isUnlimited ? Integer.MAX_VALUE / 2
                - Integer.MAX_VALUE / 2 % data.size() + position - rowNumber / 2 :
                position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Rounding up makes the rows cover the whole height; e.g. 500 px gives 100 px rows, 50 px
        // center text and a 12.5 px step.
        itemHeight = (int) Math.ceil(measuredHeight / rowNumber);
        textSize = (float) itemHeight / 2;
        // Text shrinks by this step per row of distance, so rows rowNumber / 2 away draw at half
        // the center size.
        textSizeDelta = textSize / 2 / (rowNumber / 2);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当滚动状态为，停止滚动时，设置滚动对齐方式
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Goes to super so the raw adapter position is used without the looping translation or
            // a second listener call; placing the center position minus rowNumber / 2 at the top
            // aligns that row with the highlight band after a fling stops part-way through a row.
            super.setSelection(getCenterPosition() - rowNumber / 2);
            if (null != onSelectionChangeListener) {
                onSelectionChangeListener.onSelectionChange(getSelection());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Row styling depends on the center, which changes with every scroll step; childSet holds
        // every row view created so far.
        for (SelectItemView child : childSet) {
            child.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band covers row rowNumber / 2, e.g. y 200 to 300 for 100 px rows; children are drawn
        // after onDraw, so the text appears on top of it.
        selectedBackground.setBounds(0, itemHeight * (rowNumber / 2), getWidth(),
                itemHeight * (1 + rowNumber / 2));
        selectedBackground.draw(canvas);
    }

    // =====================================================================
    // 逻辑操作
    // =====================================================================

    public int getCenterPosition() {
        // Adapter position of the row at the view's midpoint; row views compare it with their tag.
        return pointToPosition(getWidth() / 2, getHeight() / 2);
    }

    // =====================================================================
    // 数据容器
    // =====================================================================

    class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty list reports no rows in looping mode, so getItem never takes a modulo by
            // zero.
            return isUnlimited ? (data.isEmpty() ? 0 : Integer.MAX_VALUE) : data.size();
        }

        @Override
        public String getItem(int position) {
            return isUnlimited ? data.get(position % data.size()) : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new SelectItemView(getContext());
            }

            SelectItemView itemView = (SelectItemView) convertView;
            itemView.setText(getItem(position));
            // The tag holds the adapter position, which onDraw compares with the center position.
            itemView.setTag(position);
            return convertView;
        }
    }

    // =====================================================================
    // 数据绘制
    // =====================================================================

    class SelectItemView extends View {

        private String text;

        /**
         * Registering here lets onScroll invalidate the view; the list recycles views, so only
         * views it actually creates are added.
         */
        public SelectItemView(Context context) {
            super(context);
            setClickable(true);
            childSet.add(this);
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Height is fixed to itemHeight, so exactly rowNumber rows fill the list.
            setMeasuredDimension(measuredWidth, itemHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (null != text) {

                int tag = (Integer) getTag();
                int position = getCenterPosition();
                // paint is shared by all rows, so color and size are set on every draw.
                if (position == tag) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(normalColor);
                }

                // 根据距离选中项的距离，校正文字大小
                float delta = Math.abs(position - tag) * textSizeDelta;
                // E.g. with textSize 50 and a 12.5 step, the row at position 7 while the center is
                // 5 draws at 25.
                paint.setTextSize(textSize - delta);

                // ascent is negative, so this centers the glyphs vertically: a 100 px row with
                // ascent -40 and descent 10 gets baseline (100 + 40 - 10) / 2 = 65.
                canvas.drawText(text, getWidth() / 2.0F, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
            }
        }
    }

    // =====================================================================
    // 回调
    // =====================================================================

    /**
     * 选项变化的监听器
     */
    public interface OnSelectionChangeListener {
        /**
         * Receives list indices: the requested one from setSelection and the snapped one when
         * scrolling stops.
         */
        public void onSelectionChange(int position);
    }
}
