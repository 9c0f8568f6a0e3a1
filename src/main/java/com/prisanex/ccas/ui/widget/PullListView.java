/*
 * Wraps a ListView between a header and a footer inside a ScrollView, so dragging past the top of
 * the list pulls out a refresh header and dragging past the bottom pulls out a load footer. The
 * first measure pass gives the header, list and footer the full content size each. The first
 * layout scrolls down by the header's height, so at rest only the list fills the view. The outer
 * ScrollView ignores touch; the inner PullList decides for each gesture whether to scroll itself
 * or move the outer scroll offset. On release, dropHeader or dropFooter either calls
 * OnPullListChangeListener or snaps back, and these animations run on one background thread that
 * posts each step to scrollHandler.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisanex.ccas.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 可以实现下拉刷新与上拉载入的ListView
 */
public class PullListView extends ScrollView {
	
	private View headerView, footerView;
	/**
	 * The enabled flags of these views also hold state: headerPullLayout enabled means idle,
	 * headerRefreshLayout enabled means refreshing, and footerRefreshProgress enabled means
	 * loading.
	 */
	private View headerPullLayout, headerRefreshLayout, footerRefreshLayout, footerRefreshProgress;
	private ImageView headerPullArrow;
	private TextView headerPullMsg, headerPullDate, headerRefreshMsg, footerRefreshMsg;
	private PullList pullList;
	private OnPullListChangeListener onPullListChangeListener;
	private String key;
	/**
	 * Measured once, after the first layout, by the runnable posted in init; every pull threshold
	 * is compared against these heights.
	 */
	private int headerPullLayoutHeight, headerRefreshLayoutHeight, footerRefreshLayoutHeight;
	
	/**
	 * Makes onMeasure resize the three children on the first pass only.
	 */
	private boolean isMeasureDone = false;
	/**
	 * One thread runs the scroll animations one after another, so a queued snap-back starts only
	 * after the previous one has sent all its steps.
	 */
	private ExecutorService threadPool;
	private SharedPreferences sp;
	private RelativeDateFormat dateFormat;
	
	/**
	 * Message codes: OUTSIDE scrolls this ScrollView to (arg1, arg2), and INSIDE scrolls the list
	 * by arg1 pixels over arg2 milliseconds.
	 */
	final private int WHAT_SCROLL_OUTSIDE = 10000, WHAT_SCROLL_INSIDE = 10001;
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the view,
	 * and background steps are carried out on that thread.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_SCROLL_OUTSIDE:
				smoothScrollTo(msg.arg1, msg.arg2);
				break;
			case WHAT_SCROLL_INSIDE:
				pullList.smoothScrollBy(msg.arg1, msg.arg2);
				break;
			}
		}
	};
	
	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout previews skip the inflation, measuring and scrolling set-up.
		if(!isInEditMode())
			init();
	}
	
	private void init() {
		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_scroll_view_header, null);
		// Header and footer start invisible; the runnable posted below shows each one only if it
		// is still enabled.
		headerView.setVisibility(View.INVISIBLE);
		headerPullLayout = headerView.findViewById(R.id.header_pull_layout);
		headerPullArrow = (ImageView)headerView.findViewById(R.id.header_pull_arrow);
		headerPullMsg = (TextView)headerView.findViewById(R.id.header_pull_msg);
		headerPullDate = (TextView)headerView.findViewById(R.id.header_pull_date);
		headerRefreshLayout = headerView.findViewById(R.id.header_refresh_layout);
		headerRefreshMsg = (TextView)headerView.findViewById(R.id.header_refresh_msg);
		
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_scroll_view_footer, null);
		footerView.setVisibility(View.INVISIBLE);
		footerRefreshLayout = footerView.findViewById(R.id.footer_refresh_layout);
		footerRefreshProgress = footerView.findViewById(R.id.footer_refresh_progress);
		footerRefreshMsg = (TextView)footerView.findViewById(R.id.footer_refresh_msg);
		
		// pullList is still null here, so getListView always creates a new PullList.
		pullList = (PullList)getListView();
		
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(headerView);
		container.addView(pullList);
		container.addView(footerView);
		
		this.addView(container);
		
		// Posted so it runs after the first layout, when getHeight returns real sizes.
		post(new Runnable() {
			@Override
			public void run() {
				headerPullLayoutHeight = headerPullLayout.getHeight(); 
				headerRefreshLayoutHeight = headerRefreshLayout.getHeight();
				footerRefreshLayoutHeight = footerRefreshLayout.getHeight();
				headerPullLayout.setVisibility(View.VISIBLE);
				headerPullLayout.setEnabled(true);
				headerRefreshLayout.setVisibility(View.GONE);
				headerRefreshLayout.setEnabled(false);
				footerRefreshProgress.setVisibility(View.GONE);
				footerRefreshProgress.setEnabled(false);
				// The header's height equals the content height after onMeasure, so this scroll
				// hides the header above the viewport; this offset is the rest position that every
				// other method returns to.
				scrollTo(0, headerView.getHeight());
				// Visibility is set here from the flag that showHeader or showFooter left; later
				// calls to those methods only change whether pulls react.
				if(headerView.isEnabled()) {
					headerView.setVisibility(View.VISIBLE);
				} else {
					headerView.setVisibility(View.INVISIBLE);
				}
				if(footerView.isEnabled()) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		threadPool = Executors.newSingleThreadExecutor();
		// One preferences file holds a last-update time for each key.
		sp = getContext().getSharedPreferences(PullListView.class.getSimpleName(), Context.MODE_PRIVATE);
		dateFormat = new RelativeDateFormat(getContext());
	}
	
	/**
	 * 显示头部视图
	 */
	public void showHeader(boolean show) {
		headerView.setEnabled(show);
	}
	
	/**
	 * 显示底部视图
	 */
	public void showFooter(boolean show) {
		footerView.setEnabled(show);
	}
	
	/**
	 * 设置头部日期显示的存储Key。
	 */
	public void setKey(String key) {
		// With null the date line is hidden, and this.key keeps whatever value it held before.
		if(key != null) {
			this.key = key;
			headerPullDate.setVisibility(View.VISIBLE);
		} else {
			headerPullDate.setVisibility(View.GONE);
		}
		// Disabled marks the date text as stale, so the next pullHeaderBy reloads it once.
		headerPullDate.setEnabled(false);
	}
	
	private void saveUpdateTime(long millisecond) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, millisecond);
		editor.commit();
	}
	
	private String getUpdateTime() {
		// When no time is stored, the current time is used, which formats as the just-now text.
		return dateFormat.format(sp.getLong(key, System.currentTimeMillis()));
	}
	
	/**
	 * 使用刷新功能，即是使用刷新回调来更新内容。
	 */
	public void toRefresh() {
		post(new Runnable() {
			@Override
			public void run() {
				// Jumping to the first item puts the list at its top before the header is pulled.
				if(pullList.getCount() > 0) {
					pullList.setSelection(0);
				}
				// Moving up by the pull layout's height puts the offset exactly on the refresh
				// threshold, so dropHeader switches to refreshing and calls onRefresh. Example:
				// header 800 and pull height 60 give offset 740, which passes the <= 740 test.
				pullHeaderBy(0, -headerPullLayoutHeight);
				dropHeader();
			}
		});
	}

	/**
	 * 延迟使用刷新功能，即是使用刷新回调来更新内容。
	 */
	public void toDelayRefresh(long millisecond) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pullList.getCount() > 0) {
					pullList.setSelection(0);
				}
				// Same steps as toRefresh, run after the given delay.
				pullHeaderBy(0, -headerPullLayoutHeight);
				dropHeader();
			}
		}, millisecond);
	}
	
	/**
	 * 完成刷新，使用它将回弹到最初始状态。
	 */
	public void refreshFinish() {
		headerPullLayout.setVisibility(View.VISIBLE);
		headerPullLayout.setEnabled(true);
		headerPullArrow.setImageResource(R.drawable.pull_scroll_arrow_down);
		// The tag must match the drawable shown, because pullHeaderBy compares against it to
		// decide whether to flip and animate the arrow.
		headerPullArrow.setTag(R.drawable.pull_scroll_arrow_down);
		headerPullMsg.setText(R.string.pull_view_pull_to_refresh);
		headerRefreshLayout.setVisibility(View.GONE);
		headerRefreshLayout.setEnabled(false);
		scrollViewTo(headerView.getHeight(), 250);
		// The time is stored only when a key was set and the header is enabled.
		if(headerView.isEnabled() && key != null) {
			saveUpdateTime(System.currentTimeMillis());
		}
	}
	
	/**
	 * 使用加载功能，即是使用加载回调来加载内容。
	 */
	public void toLoad() {
		post(new Runnable() {
			@Override
			public void run() {
				if(pullList.getCount() > 0) {
					// Selecting the last item puts the list at its bottom before the footer is
					// pulled.
					pullList.setSelection(pullList.getCount() - 1);
				}
				// Moving down by the footer layout's height reaches the load threshold, so
				// dropFooter starts loading and calls onLoad.
				pullFooterBy(0, footerRefreshLayoutHeight);
				dropFooter();
			}
		});
	}

	/**
	 * 延迟使用加载功能，即是使用加载回调来加载内容。
	 */
	public void toDelayLoad(long millisecond) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pullList.getCount() > 0) {
					pullList.setSelection(pullList.getCount() - 1);
				}
				pullFooterBy(0, footerRefreshLayoutHeight);
				dropFooter();
			}
		}, millisecond);
	}
	
	/**
	 * 完成加载数据。
	 */
	public void loadFinish() {
		footerRefreshProgress.setVisibility(View.GONE);
		// Clearing this flag lets the next release past the threshold call onLoad again.
		footerRefreshProgress.setEnabled(false);
		footerRefreshMsg.setText(R.string.pull_view_pull_to_load);
		scrollViewTo(headerView.getHeight(), 250);
	}

	
	public ListView getListView() {
		if(pullList == null) {
			pullList = new PullList(getContext());
		}
		return pullList;
	}
	
	public void setOnPullListChangeListener(OnPullListChangeListener onPullListChangeListener) {
		this.onPullListChangeListener = onPullListChangeListener;
	}
	
	public interface OnPullListChangeListener {
		void onRefresh();
		void onLoad();
	}
	
	//头部是否被拉出
	private boolean isHeaderPulling() {
		// True while the offset is above the rest position, so part of the header shows.
		return headerView.getHeight() - computeVerticalScrollOffset() > 0;
	}

	//底部是否被拉出
    private boolean isFooterPulling() {
    	// True while the offset is below the rest position, so part of the footer shows.
    	return computeVerticalScrollOffset() - headerView.getHeight() > 0;
    }
    
    //拉动头部，滚动位置不超过头部底边
    private void pullHeaderBy(int x, int y) {
        // Clamps the step so the offset never passes the rest position downward into the footer.
        // Example: header 800, offset 790 and y = 30 scroll by only 10.
        scrollBy(x, 
        		computeVerticalScrollOffset() + y > headerView.getHeight() ? headerView.getHeight() - computeVerticalScrollOffset() : y);
        //更新头部显示
        if(headerView.isEnabled() && headerPullLayout.isEnabled()) {
        	// Past the threshold the arrow points up and the release prompt shows. The tag records
        	// the drawable shown, so the flip animates once per crossing, and not on the first
        	// update, when the tag is still null.
        	if(computeVerticalScrollOffset() <= headerView.getHeight() - headerPullLayoutHeight) {
        		if(headerPullArrow.getTag() == null || (Integer)headerPullArrow.getTag() != R.drawable.pull_scroll_arrow_up) {
        	        headerPullArrow.setImageResource(R.drawable.pull_scroll_arrow_up);
        	        headerPullMsg.setText(R.string.pull_view_drop_can_refresh);
        	        if(headerPullArrow.getTag() != null) {
        		        final RotateAnimation rotateAnimation	= new RotateAnimation(-180, 0, 
        		        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        		        rotateAnimation.setDuration(200);
        		        headerPullArrow.startAnimation(rotateAnimation);
        	        }
                    headerPullArrow.setTag(R.drawable.pull_scroll_arrow_up);
        		}
        	} else if(computeVerticalScrollOffset() < headerView.getHeight()) { 
        		if(headerPullArrow.getTag() == null || (Integer)headerPullArrow.getTag() != R.drawable.pull_scroll_arrow_down) {
        	        headerPullArrow.setImageResource(R.drawable.pull_scroll_arrow_down);
        	        headerPullMsg.setText(R.string.pull_view_pull_to_refresh);
        	        if(headerPullArrow.getTag() != null) {
        		        final RotateAnimation rotateAnimation	= new RotateAnimation(180, 0,
        		        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        		        rotateAnimation.setDuration(200);
        		        headerPullArrow.startAnimation(rotateAnimation);
        	        }
                    headerPullArrow.setTag(R.drawable.pull_scroll_arrow_down);
        		}
        	}
        	// The date text is loaded once per pull while the flag is false, then kept until
        	// dropHeader or setKey clears the flag.
        	if(key != null && !headerPullDate.isEnabled()) {
        		headerPullDate.setEnabled(true);
        		headerPullDate.setText(getResources().getString(R.string.pull_view_last_update, getUpdateTime()));
        	}
        }
    }
    
    private void pullFooterBy(int x, int y) {
        // Mirrors the header clamp: while the footer moves, the offset never goes above the rest
        // position.
        scrollBy(x, 
        		computeVerticalScrollOffset() + y < headerView.getHeight() ? headerView.getHeight() - computeVerticalScrollOffset() : y);
        //更新底部显示
        if(footerView.isEnabled() && !footerRefreshProgress.isEnabled()) {
        	// At or beyond header height plus footer layout height the footer shows the release
        	// prompt; between rest and that point it shows the pull prompt. Nothing changes while
        	// loading, because the progress view is enabled then.
        	if(computeVerticalScrollOffset() >= headerView.getHeight() + footerRefreshLayoutHeight) {
        		if(footerRefreshMsg.getTag() == null
        				|| (Integer)footerRefreshMsg.getTag() != R.string.pull_view_drop_can_load) {
                    footerRefreshMsg.setText(R.string.pull_view_drop_can_load);
        		}
        	} else if(computeVerticalScrollOffset() > headerView.getHeight()) {
        		if(footerRefreshMsg.getTag() == null
        				|| (Integer)footerRefreshMsg.getTag() != R.string.pull_view_pull_to_load) {
                    footerRefreshMsg.setText(R.string.pull_view_pull_to_load);
        		}
        	}
        }
    }
    
    //头部放开时，所处状态的处理
    private void dropHeader() {
    	// A disabled header always snaps back to rest.
    	if(headerView.isEnabled()) {
	    	if(headerPullLayout.isEnabled()) {
	    		headerPullDate.setEnabled(false);
	    		// Released past the threshold while idle: the header switches to the refreshing
	    		// layout, notifies the listener, then settles so only the refresh layout shows.
	    		// Example: header 800 and refresh height 60 settle at 740.
	    		if(computeVerticalScrollOffset() <= headerView.getHeight() - headerPullLayoutHeight) {
		    		headerPullLayout.setVisibility(View.GONE);
		    		headerPullLayout.setEnabled(false);
		    		headerRefreshLayout.setVisibility(View.VISIBLE);
		    		headerRefreshLayout.setEnabled(true);
		    		headerRefreshMsg.setText(R.string.pull_view_refresh_now);
	                if(onPullListChangeListener != null)
	                	onPullListChangeListener.onRefresh();
		            scrollViewTo(headerView.getHeight() - headerRefreshLayoutHeight, 250);
		    	} else if(computeVerticalScrollOffset() < headerView.getHeight()) {
		    		scrollViewTo(headerView.getHeight(), 250);
		    	}
	    	} else if(headerRefreshLayout.isEnabled()) {
	    		if(computeVerticalScrollOffset() <= headerView.getHeight() - headerRefreshLayoutHeight) {
	    			scrollViewTo(headerView.getHeight() - headerRefreshLayoutHeight, 250);
	    		} else if(computeVerticalScrollOffset() < headerView.getHeight()) {
	    			scrollViewTo(headerView.getHeight(), 250);
	    		}
	    	}
    	} else {
    		scrollViewTo(headerView.getHeight(), 250);
    	}
    }
    
    //底部放开时，所处状态的处理
    private void dropFooter() {
    	if(footerView.isEnabled()) {
	    	// The progress flag stops a second release from calling onLoad while loading, though
	    	// the view still settles at the threshold.
	    	if(computeVerticalScrollOffset() >= headerView.getHeight() + footerRefreshLayoutHeight) {
	    		if(!footerRefreshProgress.isEnabled()) {
	    			footerRefreshProgress.setVisibility(View.VISIBLE);
	    			footerRefreshProgress.setEnabled(true);
	    			footerRefreshMsg.setText(R.string.pull_view_load_now);
	                if(onPullListChangeListener != null)
	                	onPullListChangeListener.onLoad();
	    		}
	            scrollViewTo(headerView.getHeight() + footerRefreshLayoutHeight, 250);
	    	} else if(computeVerticalScrollOffset() > headerView.getHeight()) {
	    		scrollViewTo(headerView.getHeight(), 250);
	    	}
    	} else {
    		scrollViewTo(headerView.getHeight(), 250);
    	}
    }
    
    //在后台线程中每25毫秒一步，分步滚动到指定位置
	private void scrollViewTo(final int toY, final long duration) {
    	threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Splits the move into duration/25 steps, which is 10 steps for 250 ms. Integer
				// division can leave a remainder, so the last message jumps exactly to toY.
				// Example: from 800 to 740, each step moves by -6.
				int length = (int)(duration / 25); 
				int y = computeVerticalScrollOffset();
				int offset = (toY - y) / length;
				for(int i = 0; i < length; i++ ) {
					// This thread only sends messages and sleeps; the scrolling itself happens on
					// the handler's thread.
					scrollHandler.obtainMessage(WHAT_SCROLL_OUTSIDE, 0, (i + 1) * offset + y).sendToTarget();
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				scrollHandler.obtainMessage(WHAT_SCROLL_OUTSIDE, 0, toY).sendToTarget(); //结束确切位置
			}
		});
    }
    
	/**
	 * 初次测量时，把headerView、pullList、footerView都设为与本视图内容区相同的大小。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child gets the full content width and height, so the scroll range is twice the
		// viewport height and the header's bottom edge is the rest offset. Sizes are set on the
		// first pass only.
		if(!isMeasureDone && !isInEditMode()) {
			isMeasureDone = true;
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
			
			ViewGroup.LayoutParams params = headerView.getLayoutParams();
			params.width = width;
			params.height = height;
			headerView.setLayoutParams(params);
			
			params = pullList.getLayoutParams();
			params.width = width;
			params.height = height;
			pullList.setLayoutParams(params);
			
			params = footerView.getLayoutParams();
			params.width = width;
			params.height = height;
			footerView.setLayoutParams(params);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 屏蔽ScrollView自身的触屏事件，由内部ListView处理。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means dragging never scrolls this view directly; only the programmatic
		// scrolls above move it.
		return false;
	}
	
	/**
	 * 屏蔽ScrollView自身的触屏事件拦截，由内部ListView处理。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	/**
	 * Decides for each gesture whether motion scrolls the list or moves the outer offset; in the
	 * second case it drives the header and footer methods of the enclosing view.
	 */
	class PullList extends ListView {

		//判断是触发ScrollView滚动还是ListView滚动的事件
		private boolean isIntercept = false;
	    private float touchY; //上次处理的触摸点Y坐标
	    protected int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); //定义的最小移动距离
	    private VelocityTracker velocityTracker; //速度追踪器
	    private int maxVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity(); //系统最大滑动速度
	    private int minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity(); //系统最小滑动速度
	    
		public PullList(Context context) {
			super(context);
			
		}
		
		protected boolean isScrollTop() {
	        // An empty list counts as being at both top and bottom, so pulls work in either
	        // direction.
	        return getCount() == 0 || ((getFirstVisiblePosition() == 0 && (getChildAt(0).getTop() == 0 || computeVerticalScrollOffset() == 0)));
	    }

		protected boolean isScrollBottom() {
	        return getCount() == 0 || ((getLastVisiblePosition() == getCount() - 1) && getChildAt(getChildCount()-1).getBottom() <= getHeight());
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	boolean result = true;
	    	// In this mode the ListView's own touch handling is skipped.
	    	if(isIntercept) {
	    		//isIntercept为true时用于获取ScrollView的Touch事件
	    		if(velocityTracker == null) {
	    			velocityTracker = VelocityTracker.obtain();
	    		}
	    		velocityTracker.addMovement(event);
	    		switch (event.getAction()) {
	    		case MotionEvent.ACTION_UP:
	    		case MotionEvent.ACTION_CANCEL:
	    			isIntercept = false;
					// On release, a visible header or footer is settled; otherwise the collected
					// velocity, in pixels per second and capped at maxVelocity, drives the list
					// fling.
					if (isHeaderPulling()) {
						dropHeader();
					} else if (isFooterPulling()) {
						dropFooter();
					} else {
						//这里处理列表的惯性滚动
						velocityTracker.computeCurrentVelocity(1000, maxVelocity);
						toFling(velocityTracker.getYVelocity());
					}
	    			velocityTracker.recycle();
	    			velocityTracker = null;
	    			break;
	    		case MotionEvent.ACTION_MOVE:
					// touchY is reset in every branch, so moveY is the distance since the last
					// move event.
					int moveY = (int)(event.getRawY() - touchY);
					if(moveY > 0) {
						if(isFooterPulling()) {
					    	//收回尾部
					        touchY = event.getRawY();
					        pullFooterBy(0, -moveY);
						} else if(isHeaderPulling() || isScrollTop()) {
					    	//拉出头部
					        touchY = event.getRawY();
					        // Pulling out moves the offset by half the finger distance, which adds
					        // resistance; retracting uses the full distance. Example: a 30 px drag
					        // down at the top moves the header by 15.
					        pullHeaderBy(0, -Math.round(moveY / 2f));
						} else {
					        touchY = event.getRawY();
					        smoothScrollBy(-moveY, 0);
						}
				    } else {
						if(isHeaderPulling()) {
					    	//收回头部
					        touchY = event.getRawY();
					        pullHeaderBy(0, -moveY);
						} else if(isFooterPulling() || isScrollBottom()) {
							//拉出尾部
					        touchY = event.getRawY();
					        pullFooterBy(0, -Math.round(moveY / 2f));
						} else {
					        touchY = event.getRawY();
					        smoothScrollBy(-moveY, 0);
						}
					}
					break;
	    		}
	    	} else {
	    		switch(event.getAction()) {
	    		case MotionEvent.ACTION_DOWN:
	    			touchY = event.getRawY();
	    			break;
	    		case MotionEvent.ACTION_MOVE:
	    			float moveY = event.getRawY() - touchY;
	    			if(isFooterPulling() || isHeaderPulling()) {
		    			// Once the move passes touchSlop while the header or footer is out, the
		    			// view takes over the gesture and turns the event into a cancel, so the
		    			// ListView ends its own gesture.
		    			if(Math.abs(moveY) > touchSlop) {
		    	    		isIntercept = true;
		    	    		touchY = event.getRawY();
		    				event.setAction(MotionEvent.ACTION_CANCEL);
		    			}
	    			} else if(isScrollTop() && moveY > 0f || isScrollBottom() && moveY < 0f) {
		    	    	//到达列表边缘，超过最小移动距离后转为拉动头部或尾部
		    	    	if(Math.abs(moveY) > touchSlop) {
		    	    		// At an edge, touchY is not reset until the slop is passed, so the
		    	    		// distance builds up over several move events before the switch.
		    	    		isIntercept = true;
		    	    		touchY = event.getRawY();
		    				event.setAction(MotionEvent.ACTION_CANCEL);
		    	    	}
	    			} else {
	    		    	//原始ListView的内部滚动
	    		        touchY = event.getRawY();
	    			}
	    			break;
	    		}
	    		// Only in this mode does the ListView handle the event, which is a cancel when the
	    		// switch has just happened.
	    		result = super.onTouchEvent(event);
	    	}
	        return result;
	    }
	    
	    //移动时惯性滚动
	    private void toFling(final float velocity) {
	    	threadPool.execute(new Runnable() {
				@Override
				public void run() {
					float absVelocity = Math.abs(velocity);
					// The sign of the velocity gives the direction, and only speeds above
					// minVelocity fling.
					final int direction = (int)(velocity / absVelocity);
					if(absVelocity > minVelocity) {
						absVelocity = Math.min(absVelocity, maxVelocity);
						final int y = pullList.computeVerticalScrollRange();
						// Duration grows linearly up to 1000 ms at maxVelocity, and each 20 ms
						// step shrinks linearly from most down to about most/count. Example: min
						// 50, max 8000 and velocity -4025 give duration 500, most 198 and count
						// 25, so the steps run from 198 down to 7.
						final int duration = (int) ((absVelocity - minVelocity) / (maxVelocity - minVelocity) * 1000); 
						final int most = (int) (- direction * (absVelocity - minVelocity) / 20f);
						final int count = (int) (duration / 20); 
						int offset = 0;
						for(int i = 0; i < count; i++) {
							// Stops once the summed step sizes reach the list's scroll range.
							if(y - offset <= 0) {
								break;
							}
							final int dy = (int) ((count - i) * most / count);
							offset += Math.abs(dy);
							scrollHandler.obtainMessage(WHAT_SCROLL_INSIDE, dy, 20).sendToTarget();
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
	    }
    }
}
