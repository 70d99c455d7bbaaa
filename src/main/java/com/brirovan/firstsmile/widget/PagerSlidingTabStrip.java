/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout and keeps it in step with
 * a ViewPager. setViewPager must be called first: it registers the inner PageListener and calls
 * notifyDataSetChanged, which rebuilds every tab through addTab. While the pager scrolls,
 * PageListener stores the page index and fraction, scrolls the strip toward that tab and
 * invalidates, so onDraw slides the indicator between tabs. Each pager callback is then forwarded
 * to the delegate listener. Badge counts and dot flags are kept in sparse arrays by position,
 * apart from the badge views, and are reapplied whenever the tabs are rebuilt.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tab strip for a ViewPager: one tab per page, an indicator under the current page that follows
 * the swipe, and a thin underline across the strip. The adapter decides what a tab shows:
 * IconTextTabProvider an icon and a text, IconNotfTabProvider an icon, TextNotfTabProvider a text,
 * any other adapter its page title. Every tab can carry a red badge with a count (set…Count) or a
 * plain red dot (setIconNotfIndicatorShow). Tapping a tab selects its page and calls the
 * OnTabClickListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTextTabProvider {
        int getPageIconResId(int position);

        String getPageText(int position);
    }

    public interface IconNotfTabProvider {
        int getPageIconResId(int position);
    }

    public interface TextNotfTabProvider {
        CharSequence getPageText(int position);
    }

    public interface OnTabClickListener {
        void OnTabClick(int position);
    }

    /**
     * Fill colour of every badge background, both count badges and dots.
     */
    private static final int BADGE_COLOR = 0xFFF44336;

    /**
     * Holds only tab views, in adapter order, so child i is the tab for page i; onDraw,
     * scrollToChild and updateTabStyles all rely on that.
     */
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    /**
     * Optional listener that gets each pager callback after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;
    private ViewPager pager;

    /**
     * One badge view per tab at the same index. It is cleared and refilled on every rebuild, so
     * updateBadge skips positions outside its size.
     */
    private final ArrayList<TextView> badges = new ArrayList<TextView>();
    /**
     * Badge state by position, kept across rebuilds. In updateBadge a non-empty count takes
     * precedence over the dot flag.
     */
    private final SparseArray<String> badgeCounts = new SparseArray<String>();
    private final SparseBooleanArray badgeDots = new SparseBooleanArray();

    private int tabCount;
    /**
     * Mirror the last scroll callback: the page at the left of the viewport, and the fraction (0
     * up to below 1) scrolled toward the next page.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int scrollOffset;
    private boolean shouldExpand = false;
    private boolean isMain = true;
    /**
     * Last x passed to scrollTo, so repeated scroll callbacks with the same target skip the call.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets expanded tabs stretch to the strip's width.
        setFillViewport(true);
        // A HorizontalScrollView does not draw itself by default. Without setWillNotDraw(false),
        // onDraw, which paints the indicator and underline, would never run.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Converted from dp once. At density 2.0, for example, the indicator is 6 px high and the
        // scroll offset is 104 px.
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        tabPadding = dp(16);
        scrollOffset = dp(52);
    }

    public void setViewPager(ViewPager pager) {
        // notifyDataSetChanged reads the adapter without checking for null, so a pager without one
        // is rejected here.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaches from a previously bound pager so its scrolling no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * In spite of its name, this method registers the listener that runs after a tab tap has set
     * the pager's page.
     */
    public void OnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // With no pager bound there is nothing to build from, and the method returns at once.
        if (pager == null) {
            return;
        }
        // Tab views and the badge list are cleared together so the badges stay aligned with the
        // new tabs. badgeCounts and badgeDots are kept, and addTab reapplies them.
        tabsContainer.removeAllViews();
        badges.clear();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter);
        }
        // The strip starts at the pager's current page with no partial scroll, so the indicator
        // sits under that tab.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
        // Tab positions are only known after layout, so scrolling to the current tab waits for the
        // next global layout. The listener removes itself, so it runs once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, PagerAdapter adapter) {
        View content;
        // The adapter's type decides the content, checked in this order. An adapter implementing
        // more than one interface therefore gets icon and text.
        if (adapter instanceof IconTextTabProvider) {
            IconTextTabProvider provider = (IconTextTabProvider) adapter;
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(isMain ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            box.setGravity(Gravity.CENTER);
            box.addView(createIcon(provider.getPageIconResId(position)), new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView text = createText(provider.getPageText(position));
            // The 2dp gap is placed on the side of the text that faces the icon: above it when the
            // box is vertical, before it when horizontal.
            if (isMain) {
                text.setPadding(0, dp(2), 0, 0);
            } else {
                text.setPadding(dp(6), 0, 0, 0);
            }
            box.addView(text);
            content = box;
        } else if (adapter instanceof IconNotfTabProvider) {
            content = createIcon(((IconNotfTabProvider) adapter).getPageIconResId(position));
        } else if (adapter instanceof TextNotfTabProvider) {
            content = createText(((TextNotfTabProvider) adapter).getPageText(position));
        } else {
            content = createText(adapter.getPageTitle(position));
        }

        // The content is wrapped in a FrameLayout so the badge can sit over its top corner. The
        // 8dp margins on the left, top and right make room for the badge there.
        FrameLayout anchor = new FrameLayout(getContext());
        int badgeRoom = dp(8);
        // Only a bare icon gets a fixed 24dp box. The icon-and-text box is a LinearLayout, not an
        // ImageView, so it wraps its content.
        int contentSize = content instanceof ImageView ? dp(24) : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(contentSize, contentSize, Gravity.CENTER);
        contentParams.setMargins(badgeRoom, badgeRoom, badgeRoom, 0);
        anchor.addView(content, contentParams);

        TextView badge = new TextView(getContext());
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setIncludeFontPadding(false);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(BADGE_COLOR);
        badgeBackground.setCornerRadius(dp(8));
        badge.setBackgroundDrawable(badgeBackground);
        anchor.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The badge is added before updateBadge so badges.get(position) finds it. Tabs are built
        // in order 0 to n-1, which keeps the list index equal to the position.
        badges.add(badge);
        updateBadge(position);

        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        // The content description always comes from getPageTitle, whatever the adapter type, so
        // icon-only tabs still get one.
        tab.setContentDescription(adapter.getPageTitle(position));
        tab.addView(anchor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // position is captured per tab, so each tab selects its own page. The pager is switched
        // before the click listener runs.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
                if (tabClickListener != null) {
                    tabClickListener.OnTabClick(position);
                }
            }
        });
        // Expanded tabs get width 0 and weight 1, so they share the container's width equally.
        // Otherwise each tab wraps its content and the strip can scroll.
        tabsContainer.addView(tab, shouldExpand
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private ImageView createIcon(int resId) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(resId);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return icon;
    }

    private TextView createText(CharSequence text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The tag lets updateTabStyles find the label inside any tab layout through
        // findViewWithTag.
        tv.setTag("tabText");
        return tv;
    }

    /**
     * Reapplies selection, width mode and text colour to tabs that already exist. This is why
     * setTextColor and setShouldExpand take effect after the tabs are built.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == currentPosition);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View text = tab.findViewWithTag("tabText");
            if (text instanceof TextView) {
                ((TextView) text).setTextColor(textColor);
            }
        }
    }

    private void updateBadge(int position) {
        // Handles setter calls made before the tabs exist or past the tab count. The state is
        // already stored and is applied on the next rebuild.
        if (position < 0 || position >= badges.size()) {
            return;
        }
        TextView badge = badges.get(position);
        String count = badgeCounts.get(position);
        // Count badge: at least 16dp square with 4dp side padding, which with the 8dp corner
        // radius makes "3" round and "99" a pill shape.
        if (count != null && !count.isEmpty()) {
            badge.setText(count);
            badge.setMinWidth(dp(16));
            badge.setMinHeight(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            badge.setVisibility(View.VISIBLE);
        } else if (badgeDots.get(position)) {
            badge.setText("");
            badge.setMinWidth(dp(8));
            badge.setMinHeight(dp(8));
            badge.setPadding(0, 0, 0, 0);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Nothing to scroll before the tabs are built, or for a position past them.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Places the tab's left edge plus offset scrollOffset pixels from the strip's edge.
        // Example: left 300, offset 50, scrollOffset 104 scrolls to 246. The first tab at rest is
        // not shifted, so it scrolls to 0.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped in the layout editor, when there are no tabs, or when currentPosition
        // is past the built tabs.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends linearly toward the next tab. At offset 0.25, going from a tab spanning 0–100 to
        // one spanning 100–250, the indicator spans 25 to 137.5.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        rectPaint.setColor(underlineColor);
        // The underline spans the whole container width, not only the visible part, because the
        // canvas is drawn at the scrolled position.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        rectPaint.setColor(indicatorColor);
        // The indicator is drawn after the underline, so it covers the underline where they
        // overlap.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    public void setIndicatorColorResource(int resId) {
        // Takes a colour resource id, not a colour value, and invalidates so the indicator is
        // redrawn.
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    /**
     * Main tabs put the icon above the text; other tabs put it before the text. Takes effect when
     * the tabs are built.
     */
    public void setIsMain(boolean isMain) {
        this.isMain = isMain;
    }

    /**
     * Badge with count on a text tab; an empty count hides it.
     */
    public void setTextNotfIndicatorCount(int position, String count) {
        // Writes the same map as setIconNotfIndicatorCount, so text and icon tabs share one count
        // per position.
        badgeCounts.put(position, count);
        updateBadge(position);
    }

    /**
     * Badge with count on an icon tab; an empty count hides it.
     */
    public void setIconNotfIndicatorCount(int position, String count) {
        // Shares the count map with setTextNotfIndicatorCount. The last call for a position wins,
        // whichever tab kind it is.
        badgeCounts.put(position, count);
        updateBadge(position);
    }

    /**
     * Red dot without a count on a tab; a count badge takes its place while one is set.
     */
    public void setIconNotfIndicatorShow(int position, boolean show) {
        // The flag is stored even when no tab exists yet at this position, and shows up once the
        // tabs are built.
        badgeDots.put(position, show);
        updateBadge(position);
    }

    private int dp(int value) {
        // The cast truncates: 3dp at density 1.5 is 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stores the left page and the fraction toward the next one. The strip scrolls by the
            // same fraction of that tab's width, so it moves in step with the swipe.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, the state resets to the settled page with zero offset, so
                // the indicator snaps exactly under it even if the last scroll callback left a
                // fraction.
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected flag changes here; text colour and widths stay as updateTabStyles
            // left them.
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                tabsContainer.getChildAt(i).setSelected(i == position);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
