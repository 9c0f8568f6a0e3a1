/*
 * Builds a pull-to-refresh and pull-to-load grid out of a ScrollView that stacks a header, an
 * inner GridView and a footer, each sized to fill the viewport, and parks the scroll offset at the
 * header's height so only the grid shows at rest. The ScrollView ignores touches itself, while the
 * inner grid reads drags and scrolls the outer view to reveal the header or footer. On release,
 * dropHeader or dropFooter either snaps back or switches to a busy state and calls the listener's
 * onRefresh or onLoad. The caller ends that state with refreshFinish or loadFinish. All scroll
 * animations run on one background thread that posts each step to a Handler, which does the
 * scrolling on the thread the view was built on.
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
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisanex.ccas.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The outer vertical scroll offset encodes the pull state: an offset equal to headerView's height
 * is rest, a smaller one means the header is pulled into view, and a larger one means the footer
 * is.
 */
public class PullGridView extends ScrollView {
	private View headerView;
	private View headerPullLayout;
	private ImageView headerPullArrow;
	private TextView headerPullMsg;
	private TextView headerPullDate;

	private View headerRefreshLayout;
	private TextView headerRefreshMsg;

	private View footerView;
	private View footerRefreshLayout;
	private TextView footerRefreshMsg;
	private View footerRefreshProgress;
	private PullGrid pullGrid;

	/**
	 * These are captured in the runnable posted by init after the first layout, and they stay 0
	 * until it runs, so the thresholds below depend on that post having executed.
	 */
	private int headerPullLayoutHeight;
	private int headerRefreshLayoutHeight;
	private int footerRefreshLayoutHeight;

	private OnPullListChangeListener onPullListChangeListener;

	private ExecutorService threadPool;
	private SharedPreferences sp;
	private RelativeDateFormat dateFormat;
	private String key;
	/**
	 * Ensures onMeasure resizes the children only on the first real measure pass.
	 */
	private boolean isMeasureDone = false;

	public PullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated, so every field stays null there.
		if (!isInEditMode())
			init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);

		headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.pull_scroll_view_header, null);
		headerView.setVisibility(View.INVISIBLE);
		headerPullLayout = headerView.findViewById(R.id.header_pull_layout);
		headerPullArrow = (ImageView) headerView
				.findViewById(R.id.header_pull_arrow);
		headerPullMsg = (TextView) headerView.findViewById(R.id.header_pull_msg);
		headerPullDate = (TextView) headerView
				.findViewById(R.id.header_pull_date);
		headerRefreshLayout = headerView.findViewById(R.id.header_refresh_layout);
		headerRefreshMsg = (TextView) headerView
				.findViewById(R.id.header_refresh_msg);

		footerView = LayoutInflater.from(getContext()).inflate(
				R.layout.pull_scroll_view_footer, null);
		footerView.setVisibility(View.INVISIBLE);
		footerRefreshLayout = footerView.findViewById(R.id.footer_refresh_layout);
		footerRefreshProgress = footerView.findViewById(R.id.footer_refresh_progress);
		footerRefreshMsg = (TextView) footerView.findViewById(R.id.footer_refresh_msg);

		// getGridView creates the grid lazily, so the same instance is returned to callers and
		// added to the layout here.
		pullGrid = (PullGrid) getGridView();

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(headerView);
		linearLayout.addView(pullGrid);
		linearLayout.addView(footerView);
		addView(linearLayout);

		// Posting delays this until after layout, when the sub-layout heights are real and
		// scrolling to the rest position has content to scroll through.
		post(new Runnable() {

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
				// Hides the header by scrolling past it, so the grid fills the viewport.
				scrollTo(0, headerView.getHeight());

				// showHeader and showFooter only set the enabled flag; their visibility is applied
				// here, once, from whatever that flag holds when this runnable runs.
				if (headerView.isEnabled())
					headerView.setVisibility(View.VISIBLE);
				else
					headerView.setVisibility(View.INVISIBLE);

				if (footerView.isEnabled())
					footerView.setVisibility(View.VISIBLE);
				else
					footerView.setVisibility(View.INVISIBLE);
			}
		});

		// A single thread runs scroll and fling animations one after another, and each reads the
		// current offset only when it starts.
		threadPool = Executors.newSingleThreadExecutor();
		// Mode 0 opens a private preferences file, which holds the last-update time stored under
		// each key.
		sp = getContext().getSharedPreferences(
				PullGridView.class.getSimpleName(), 0);
		dateFormat = new RelativeDateFormat(getContext());
	}

	public void showHeader(boolean bool) {
		headerView.setEnabled(bool);
	}

	public void showFooter(boolean bool) {
		footerView.setEnabled(bool);
	}

	/**
	 * A null key hides the last-update line, but it leaves any earlier key in place, so
	 * refreshFinish still saves under that old key.
	 */
	public void setKey(String key) {
		if (key != null) {
			this.key = key;
			headerPullDate.setVisibility(View.VISIBLE);
		} else {
			headerPullDate.setVisibility(View.GONE);
		}
		// A disabled date view means its text is stale, so the next header pull fills it in again.
		headerPullDate.setEnabled(false);
	}

	private void saveUpdateTime(long millisecond) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, millisecond);
		editor.commit();
	}

	private String getUpdateTime() {
		// With nothing saved yet for the key, the current time is formatted instead.
		return dateFormat.format(sp.getLong(key, System.currentTimeMillis()));
	}

	/**
	 * Simulates a user pull: from rest offset H, pulling by -headerPullLayoutHeight lands exactly
	 * on the release threshold, so dropHeader then starts a refresh.
	 */
	public void toRefresh() {
		post(new Runnable() {

			public void run() {
				if (pullGrid.getCount() > 0) {
					pullGrid.setSelection(0);
				}
				pullHeaderBy(0, -headerPullLayoutHeight);
				dropHeader();
			}
		});
	}

	public void toDelayRefresh(long millisecond) {
		postDelayed(new Runnable() {

			public void run() {
				if (pullGrid.getCount() > 0) {
					pullGrid.setSelection(0);
				}
				pullHeaderBy(0, -headerPullLayoutHeight);
				dropHeader();
			}
		}, millisecond);
	}

	/**
	 * Puts the header back into its pull state and animates to rest, which hides the header again.
	 */
	public void refreshFinish() {
		headerPullLayout.setVisibility(View.VISIBLE);
		headerPullLayout.setEnabled(true);
		headerPullArrow.setImageResource(R.drawable.pull_scroll_arrow_down);
		// The tag records which arrow is shown, so pullHeaderBy changes it, and animates the flip,
		// only when the direction actually changes.
		headerPullArrow.setTag(R.drawable.pull_scroll_arrow_down);
		headerPullMsg.setText(R.string.pull_view_pull_to_refresh);
		headerRefreshLayout.setVisibility(View.GONE);
		headerRefreshLayout.setEnabled(false);
		scrollViewTo(headerView.getHeight(), 250);

		// The time is recorded only for refreshes that used a visible header with a key.
		if (headerView.isEnabled() && key != null) {
			saveUpdateTime(System.currentTimeMillis());
		}
	}

	/**
	 * Mirrors toRefresh for the footer: it jumps to the last item and pulls exactly to the load
	 * threshold before releasing.
	 */
	public void toLoad() {
		post(new Runnable() {

			public void run() {
				if (pullGrid.getCount() > 0) {
					pullGrid.setSelection(pullGrid.getCount() - 1);
				}
				pullFooterBy(0, footerRefreshLayoutHeight);
				dropFooter();
			}
		});
	}

	public void toDelayLoad(long millisecond) {
		postDelayed(new Runnable() {

			public void run() {
				if (pullGrid.getCount() > 0) {
					pullGrid.setSelection(pullGrid.getCount() - 1);
				}
				pullFooterBy(0, footerRefreshLayoutHeight);
				dropFooter();
			}
		}, millisecond);
	}

	/**
	 * Hides the progress view, which re-enables footer pulling, and scrolls back to rest.
	 */
	public void loadFinish() {
		footerRefreshProgress.setVisibility(View.GONE);
		footerRefreshProgress.setEnabled(false);
		footerRefreshMsg.setText(R.string.pull_view_pull_to_load);
		scrollViewTo(headerView.getHeight(), 250);
	}

	public GridView getGridView() {
		if (pullGrid == null) {
			pullGrid = new PullGrid(getContext());
		}
		return pullGrid;
	}

	public void setOnPullListChangeListener(OnPullListChangeListener l) {
		this.onPullListChangeListener = l;
	}

	/**
	 * True while the offset is above rest, meaning part of the header is showing.
	 */
	private boolean isHeaderPulling() {
		return headerView.getHeight() - computeVerticalScrollOffset() > 0;
	}

	/**
	 * True while the offset is below rest, meaning part of the footer is showing.
	 */
	private boolean isFooterPulling() {
		return computeVerticalScrollOffset() - headerView.getHeight() > 0;
	}

	private void pullHeaderBy(int x, int y) {
		// Clamps the scroll so a header pull never moves past the rest position into footer
		// territory; for example, with H=800, offset 790 and y=30, y becomes 10.
		if (computeVerticalScrollOffset() + y > headerView.getHeight()) {
			y = headerView.getHeight() - computeVerticalScrollOffset();
		}
		scrollBy(x, y);
		if (headerView.isEnabled() && headerPullLayout.isEnabled()) {
			// The pull layout is fully revealed once the offset is at or above H minus its height,
			// so releasing there starts a refresh; for example, with H=800 and a pull layout
			// height of 120, that means offset 680 or less.
			if (computeVerticalScrollOffset() <= headerView.getHeight()
					- headerPullLayoutHeight) {
				// A null tag means no arrow has been set yet, so the icon is set without the
				// rotation.
				if (headerPullArrow.getTag() == null
						|| (Integer) headerPullArrow.getTag() != R.drawable.pull_scroll_arrow_up) {
					headerPullArrow.setImageResource(R.drawable.pull_scroll_arrow_up);
					headerPullMsg.setText(R.string.pull_view_drop_can_refresh);
					if (headerPullArrow.getTag() != null) {
						RotateAnimation rotateAnimation = new RotateAnimation(-180,
								0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(200);
						headerPullArrow.startAnimation(rotateAnimation);
					}
					headerPullArrow.setTag(R.drawable.pull_scroll_arrow_up);
				}
			} else if (computeVerticalScrollOffset() < headerView.getHeight()) {
				if (headerPullArrow.getTag() == null
						|| (Integer) headerPullArrow.getTag() != R.drawable.pull_scroll_arrow_down) {
					headerPullArrow.setImageResource(R.drawable.pull_scroll_arrow_down);
					headerPullMsg.setText(R.string.pull_view_pull_to_refresh);
					if (headerPullArrow.getTag() != null) {
						RotateAnimation rotateAnimation = new RotateAnimation(180,
								0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(200);
						headerPullArrow.startAnimation(rotateAnimation);
					}
					headerPullArrow.setTag(R.drawable.pull_scroll_arrow_down);
				}
			}
			// The date text is built once per pull, on the first movement, and kept until
			// dropHeader disables it again.
			if (key != null && !headerPullDate.isEnabled()) {
				headerPullDate.setEnabled(true);
				headerPullDate.setText(getResources().getString(
						R.string.pull_view_last_update, getUpdateTime()));
			}
		}
	}

	private void pullFooterBy(int x, int y) {
		// Clamps so a footer pull never scrolls above the rest position into the header.
		if (computeVerticalScrollOffset() + y < headerView.getHeight()) {
			y = headerView.getHeight() - computeVerticalScrollOffset();
		}
		scrollBy(x, y);
		if (footerView.isEnabled() && !footerRefreshProgress.isEnabled()) {
			// Past H plus the footer layout height the footer is fully shown, so the message
			// switches to release-to-load.
			if (computeVerticalScrollOffset() >= headerView.getHeight()
					+ footerRefreshLayoutHeight) {
				if (footerRefreshMsg.getTag() == null
						|| (Integer) footerRefreshMsg.getTag() != R.string.pull_view_drop_can_load) {
					footerRefreshMsg.setText(R.string.pull_view_drop_can_load);
				}
			} else if (computeVerticalScrollOffset() > headerView.getHeight()) {
				if (footerRefreshMsg.getTag() == null
						|| (Integer) footerRefreshMsg.getTag() != R.string.pull_view_pull_to_load) {
					footerRefreshMsg.setText(R.string.pull_view_pull_to_load);
				}
			}
		}
	}

	/**
	 * Runs on release. In pull mode it either starts a refresh and parks the refresh layout in
	 * view, or snaps back. While a refresh is running it only repositions the view.
	 */
	private void dropHeader() {
		if (headerView.isEnabled()) {
			if (headerPullLayout.isEnabled()) {
				headerPullDate.setEnabled(false);
				// This uses the same threshold as pullHeaderBy, so the message the user last saw
				// matches what release does.
				if (computeVerticalScrollOffset() <= headerView.getHeight()
						- headerPullLayoutHeight) {
					headerPullLayout.setVisibility(View.GONE);
					headerPullLayout.setEnabled(false);
					headerRefreshLayout.setVisibility(View.VISIBLE);
					headerRefreshLayout.setEnabled(true);
					headerRefreshMsg.setText(R.string.pull_view_refresh_now);
					if (onPullListChangeListener != null) {
						onPullListChangeListener.onRefresh();
					}
					// Keeps just the refresh layout visible by stopping short of rest by its
					// height.
					scrollViewTo(headerView.getHeight() - headerRefreshLayoutHeight,
							250);
				} else if (computeVerticalScrollOffset() < headerView.getHeight()) {
					scrollViewTo(headerView.getHeight(), 250);
				}
			} else if (headerRefreshLayout.isEnabled()) {
				if (computeVerticalScrollOffset() <= headerView.getHeight()
						- headerRefreshLayoutHeight) {
					scrollViewTo(headerView.getHeight() - headerRefreshLayoutHeight,
							250);
				} else if (computeVerticalScrollOffset() < headerView.getHeight()) {
					scrollViewTo(headerView.getHeight(), 250);
				}
			}
		} else {
			scrollViewTo(headerView.getHeight(), 250);
		}

	}

	/**
	 * An enabled progress view marks a load in progress, so a repeated release past the threshold
	 * only repositions and does not call onLoad twice.
	 */
	private void dropFooter() {
		if (footerView.isEnabled()) {
			if (computeVerticalScrollOffset() >= headerView.getHeight()
					+ footerRefreshLayoutHeight) {
				if (!footerRefreshProgress.isEnabled()) {
					footerRefreshProgress.setVisibility(View.VISIBLE);
					footerRefreshProgress.setEnabled(true);
					footerRefreshMsg.setText(R.string.pull_view_load_now);
					if (onPullListChangeListener != null) {
						onPullListChangeListener.onLoad();
					}
				}
				scrollViewTo(headerView.getHeight() + footerRefreshLayoutHeight,
						250);
			} else if (computeVerticalScrollOffset() > headerView.getHeight()) {
				scrollViewTo(headerView.getHeight(), 250);
			}
		} else {
			scrollViewTo(headerView.getHeight(), 250);
		}

	}

	/**
	 * Animates the outer scroll in steps of about 25 ms: for 250 ms that is 10 steps, and from 600
	 * to 805 each step adds (205/10)=20, ending at 800.
	 */
	private void scrollViewTo(final int toY, final long duration) {
		threadPool.execute(new Runnable() {

			public void run() {
				int collect = 25;
				int durationCount = (int) (duration / collect);

				final int currentY = PullGridView.this.computeVerticalScrollOffset();
				// A duration under 25 ms would make durationCount 0 and this division fail.
				int offset = (toY - currentY) / durationCount;

				for (int i = 0; i < durationCount; i++) {
					int y = currentY + offset * (i + 1);
					scrollHandler
							.obtainMessage(WHAT_SCROLL_OUTSIDE, 0, y)
							.sendToTarget();
					try {
						Thread.sleep(collect);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The final message lands exactly on toY, making up for the remainder lost to
				// integer division, such as the last 5 in the example above.
				scrollHandler.obtainMessage(WHAT_SCROLL_OUTSIDE, 0, toY)
						.sendToTarget();
			}
		});
	}

	/**
	 * The outer ScrollView never handles touches itself; all dragging arrives through
	 * PullGrid.onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Inner grid that turns its own drags into outer scrolls once the grid can scroll no farther
	 * in the drag's direction, or while the header or footer is already partly showing.
	 */
	class PullGrid extends GridView {
		private VelocityTracker velocityTracker;
		private float touchY;
		/**
		 * Once set, every move of the gesture drives the outer view by hand instead of GridView's
		 * own scrolling, until the finger lifts or the gesture is cancelled.
		 */
		private boolean isIntercept = false;

		private int touchSlop, maxVelocity, minVelocity;

		public PullGrid(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			maxVelocity = ViewConfiguration.get(getContext())
					.getScaledMaximumFlingVelocity();
			minVelocity = ViewConfiguration.get(getContext())
					.getScaledMinimumFlingVelocity();
		}

		/**
		 * An empty grid counts as being at both the top and the bottom, so it can always be pulled
		 * either way.
		 */
		protected boolean isScrollTop() {
			return getCount() == 0
					|| (getFirstVisiblePosition() == 0
							&& getChildAt(0) != null && getChildAt(0).getTop() >= 0);
		}

		protected boolean isScrollBottom() {
			return getCount() == 0
					|| (getLastVisiblePosition() == getCount() - 1 && getChildAt(
							getChildCount() - 1).getBottom() <= getHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean bool = true;
			if (isIntercept) {
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(ev);
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Raw screen Y is used because the grid itself moves when the outer view
					// scrolls; touchY is reset on each move, so dy is the distance since the last
					// event.
					int dy = (int) (ev.getRawY() - touchY);
					if (dy > 0) {
						if (isFooterPulling()) {
							touchY = ev.getRawY();
							pullFooterBy(0, -dy);
						} else if (isHeaderPulling() || isScrollTop()) {
							touchY = ev.getRawY();
							// Pulling out header or footer moves at half the finger distance, for
							// resistance: dy=30 scrolls by -15. Pushing a pulled panel back moves
							// 1:1.
							pullHeaderBy(0, -Math.round(dy / 2f));
						} else {
							touchY = ev.getRawY();
							// Neither panel is involved, so the drag scrolls the grid contents by
							// the same distance with no animation duration.
							smoothScrollBy(-dy, 0);
						}
					} else {
						if (isHeaderPulling()) {
							touchY = ev.getRawY();
							pullHeaderBy(0, -dy);
						} else if (isFooterPulling() || isScrollBottom()) {
							touchY = ev.getRawY();
							pullFooterBy(0, -Math.round(dy / 2f));
						} else {
							touchY = ev.getRawY();
							smoothScrollBy(-dy, 0);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Release settles whichever panel is showing; only when neither shows does the
					// tracked velocity become a manual fling.
					isIntercept = false;
					if (isHeaderPulling()) {
						dropHeader();
					} else if (isFooterPulling()) {
						dropFooter();
					} else {
						// 1000 gives velocity in pixels per second, capped at the system maximum
						// fling velocity.
						velocityTracker.computeCurrentVelocity(1000,
								maxVelocity);
						toFling(velocityTracker.getYVelocity());
					}
					velocityTracker.recycle();
					velocityTracker = null;
					break;
				}
			} else {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchY = ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					float dy = ev.getRawY() - touchY;
					if (isFooterPulling() || isHeaderPulling()) {
						if (Math.abs(dy) > touchSlop) {
							isIntercept = true;
							touchY = ev.getRawY();
							// Rewriting the event as CANCEL makes GridView's own handling end its
							// press or scroll before this view takes over.
							ev.setAction(MotionEvent.ACTION_CANCEL);
						}
					} else if ((isScrollTop() && dy > 0)
							|| (isScrollBottom() && dy < 0)) {
						if (Math.abs(dy) > touchSlop) {
							isIntercept = true;
							touchY = ev.getRawY();
							ev.setAction(MotionEvent.ACTION_CANCEL);
						}
					} else {
						touchY = ev.getRawY();
					}
					break;
				}
				// GridView processes events only while not intercepting, including the one
				// rewritten to CANCEL above.
				bool = super.onTouchEvent(ev);
			}
			return bool;
		}

		/**
		 * Fakes a decelerating fling with one smoothScrollBy every 20 ms, each step smaller than
		 * the last, and stops early once the grid's total scroll range has been used up.
		 */
		private void toFling(final float velocityY) {
			threadPool.execute(new Runnable() {

				public void run() {
					float absVelocityY = Math.abs(velocityY);
					// Reduces velocity to its direction, +1 or -1; a zero velocity never passes
					// the minimum check, so the result of dividing zero by zero is never used.
					int _velocityY = (int) (velocityY / absVelocityY);
					if (absVelocityY > minVelocity) {
						absVelocityY = Math.min(absVelocityY, maxVelocity);
						int scrollYLen = pullGrid.computeVerticalScrollRange();
						int collect = 20;
						// Duration scales linearly across the fling range: with min 50, max 8000
						// and speed 4025, that is 3975/7950*1000=500 ms, or 25 steps starting at
						// 198 px and shrinking toward 7 px.
						int duration = (int) ((absVelocityY - minVelocity)
								/ (maxVelocity - minVelocity) * 1000);
						int durationCount = duration / collect;
						int offset = (int) (-_velocityY
								* (absVelocityY - minVelocity) / collect);
						for (int i = 0; i < durationCount; i++) {
							if (scrollYLen <= 0)
								break;
							int toY = (durationCount - i) * offset
									/ durationCount;
							scrollYLen -= Math.abs(toY);
							// Each step asks the grid to scroll that distance over 20 ms, matching
							// the sleep between messages.
							scrollHandler.obtainMessage(WHAT_SCROLL_INSIDE,
									toY, collect).sendToTarget();
							try {
								Thread.sleep(collect);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	public interface OnPullListChangeListener {
		public void onRefresh();

		public void onLoad();
	}

	/**
	 * Message codes for scroll steps: the outside one scrolls the whole view to an absolute Y, and
	 * the inside one scrolls the grid contents by a distance.
	 */
	private final int WHAT_SCROLL_OUTSIDE = 10000, WHAT_SCROLL_INSIDE = 10001;
	/**
	 * Created as a field, this Handler belongs to the thread that constructs the view, so
	 * worker-thread steps are applied there.
	 */
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SCROLL_OUTSIDE:
				PullGridView.this.smoothScrollTo(msg.arg1, msg.arg2);
				break;
			case WHAT_SCROLL_INSIDE:
				pullGrid.smoothScrollBy(msg.arg1, msg.arg2);
				break;
			}
		};
	};

	/**
	 * On the first measure pass, the header, grid and footer are each set to the full inner size,
	 * making the content three viewports tall, so rest offset H equals the viewport height; size
	 * changes after the first pass do not resize them.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!isMeasureDone && !isInEditMode()) {
			isMeasureDone = true;

			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
					- getPaddingRight();
			int height = MeasureSpec.getSize(heightMeasureSpec)
					- getPaddingTop() - getPaddingBottom();

			ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			headerView.setLayoutParams(layoutParams);

			layoutParams = pullGrid.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			pullGrid.setLayoutParams(layoutParams);

			layoutParams = footerView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			footerView.setLayoutParams(layoutParams);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
