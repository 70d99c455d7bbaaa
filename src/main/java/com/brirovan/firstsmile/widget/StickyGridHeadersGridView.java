/*
 * Wrapping happens in setAdapter: a header-aware adapter is put behind HeaderGridAdapter, whose
 * rebuild flattens the sections into two parallel arrays that give each grid position a kind and a
 * value. GridView then asks the wrapper for counts, views, ids and enabled states by position.
 * getView hands out a HeaderCell for each header, a FillerCell for each empty cell and the
 * delegate's own views for items. onMeasure rebuilds the arrays when GridView settles on another
 * column count, and dispatchDraw reads the same arrays through sectionOf and headerPositionOf to
 * paint the pinned header; rebuild also resets stickySection, which the two share.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with section headers. A StickyGridHeadersSimpleAdapter (items grouped by equal
 * consecutive getHeaderId) or StickyGridHeadersBaseAdapter (getNumHeaders/getCountForHeader) is
 * wrapped so that each section starts on a new row with its header spanning that row; the rest of
 * the header row and of the section's last row are filled with empty cells. Grid positions
 * therefore count header and filler cells: getItemIdAtPosition gives the adapter's id for an item
 * and a negative id for a header (-1) or filler (-2) cell. With sticky headers on, the header of
 * the section at the top stays pinned until the next header pushes it away.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * Values stored in HeaderGridAdapter.kinds; alongside them, values holds a delegate position
     * for KIND_ITEM and a section index for the other two kinds.
     */
    private static final int KIND_ITEM = 0;
    private static final int KIND_HEADER = 1;
    private static final int KIND_FILLER = 2;

    private boolean areHeadersSticky = true;
    /**
     * Null when the adapter given is not header-aware; dispatchDraw and onMeasure then add nothing
     * to GridView's behaviour.
     */
    private HeaderGridAdapter headerAdapter;
    /**
     * The view drawn as the pinned header, and in stickySection the section it was built for; -1
     * makes dispatchDraw fetch the view again.
     */
    private View stickyHeader;
    private int stickySection = -1;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // header rows draw across all columns, past the first cell's bounds
        setClipChildren(false);
    }

    /**
     * Redraws at once, since only dispatchDraw reads the flag.
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops listening to its delegate, so changes there no longer rebuild an
        // adapter the grid has dropped.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        // The pinned view came from the previous adapter's headers, so it is dropped rather than
        // handed to the new one as a convertView.
        stickyHeader = null;
        stickySection = -1;
        if (adapter instanceof StickyGridHeadersSimpleAdapter || adapter instanceof StickyGridHeadersBaseAdapter) {
            // Before the first measure the column count may not be positive, so one column is
            // assumed; onMeasure replaces it with the real count.
            headerAdapter = new HeaderGridAdapter(adapter, getNumColumns() > 0 ? getNumColumns() : 1);
            super.setAdapter(headerAdapter);
        } else {
            headerAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        // GridView settles its column count while measuring, so a different count makes the cell
        // layout wrong: with 3 columns a header row is 3 cells, with 4 columns it is 4. The arrays
        // are rebuilt, observers told, and the grid measured again with the new cells.
        if (headerAdapter != null && columns > 0 && columns != headerAdapter.numColumns) {
            headerAdapter.numColumns = columns;
            headerAdapter.rebuild();
            headerAdapter.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Painted after super.dispatchDraw so the pinned header lies over the children.
        if (!areHeadersSticky || headerAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Every cell of the first visible row belongs to the section shown at the top, so that
        // section's header is the one to pin.
        int section = headerAdapter.sectionOf(first);
        if (section < 0) {
            return;
        }
        int top = getPaddingTop();
        // When the top row is this section's own header row and it has not moved above the
        // padding, the real header is in full view and nothing is pinned.
        if (headerAdapter.headerPositionOf(section) == first && getChildAt(0).getTop() >= top) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        // The view is fetched only when the section changes, and the old view goes back to the
        // adapter as convertView.
        if (stickyHeader == null || section != stickySection) {
            stickyHeader = headerAdapter.getHeaderView(section, stickyHeader, this);
            stickySection = section;
        }
        // Measured and laid out by hand because the view is never added to the grid; its width is
        // the padded content width.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpecOf(stickyHeader));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());

        // Push-up: a visible next header row limits how low the pinned header may sit. Example:
        // padding top 0, pinned height 40 and next header top 30 give limit -10, so the header is
        // drawn 10 pixels above the top. For the last section headerPositionOf gives -1 and the
        // check fails.
        int next = headerAdapter.headerPositionOf(section + 1);
        if (next >= first && next - first < getChildCount()) {
            int limit = getChildAt(next - first).getTop() - stickyHeader.getMeasuredHeight();
            if (limit < top) {
                top = limit;
            }
        }
        // The clip keeps a pushed header out of the padding; restoreToCount undoes both clip and
        // translation.
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * A positive layout height is used exactly; any other value lets the header take its natural
     * height.
     */
    private static int heightSpecOf(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp != null && lp.height > 0) {
            return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    /**
     * First cell of a header row; measures and lays out its header view at the full grid width.
     */
    private class HeaderCell extends FrameLayout {

        /**
         * Also passed back to the adapter as convertView when the cell is bound again.
         */
        View header;

        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        void setHeader(View view) {
            // A view can have only one parent, so the header leaves any group it is still in
            // before being added here; the same view again is left in place.
            if (view != header) {
                removeAllViews();
                header = view;
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header spans the grid's content width, not one column; before the grid has a
            // measured width the cell's own width is used.
            int gridWidth = StickyGridHeadersGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            if (gridWidth <= 0) {
                gridWidth = MeasureSpec.getSize(widthMeasureSpec);
            }
            int height = 0;
            if (header != null) {
                header.measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY), heightSpecOf(header));
                height = header.getMeasuredHeight();
            }
            // The cell claims only its column's width but the header's height, so GridView sizes
            // the header row from it.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (header != null) {
                // Shifts the header from the cell's left edge to the grid's left list padding.
                // Example: a cell at left 20 with padding 20 gives offset 0; a cell at left 30
                // gives -10.
                int offset = getListPaddingLeft() - left;
                header.layout(offset, 0, offset + header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        }
    }

    /**
     * Empty cell; as tall as the cell before it in the same row, since GridView takes a row's
     * height from its last cell.
     */
    private static class FillerCell extends View {

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the measured height of the previous child in the parent; a filler that is the
            // first child, or has no ViewGroup parent, gets height 0.
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Answers every adapter question by looking up kinds and values at the grid position and, for
     * items, forwarding to the delegate.
     */
    private class HeaderGridAdapter extends BaseAdapter {

        final ListAdapter delegate;
        int numColumns;
        private int count;
        /**
         * Parallel arrays of length count; kinds[p] holds a KIND constant and values[p] the
         * matching delegate position or section index.
         */
        private int[] kinds = new int[0];
        private int[] values = new int[0];
        /**
         * Per section, in order: the grid position of its header cell, and the argument for the
         * delegate's getHeaderView (the header index for a base adapter, the first item position
         * for a simple one).
         */
        private final ArrayList<Integer> sectionHeaderPos = new ArrayList<Integer>();
        private final ArrayList<Integer> sectionHeaderArg = new ArrayList<Integer>();

        private final DataSetObserver observer = new DataSetObserver() {
            // The wrapper rebuilds before its own observers, the grid among them, hear of the
            // change, so they read the new count and cells.
            @Override
            public void onChanged() {
                rebuild();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        /**
         * rebuild runs at once so count is valid before GridView asks; release undoes the
         * registration.
         */
        HeaderGridAdapter(ListAdapter delegate, int numColumns) {
            this.delegate = delegate;
            this.numColumns = numColumns;
            delegate.registerDataSetObserver(observer);
            rebuild();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        /**
         * Works out the grid cells: for each section its header row, its items, and fillers up
         * to the end of its last row.
         */
        void rebuild() {
            // Section numbers may now stand for other headers, so the pinned view is fetched again
            // on the next draw.
            stickySection = -1;
            sectionHeaderPos.clear();
            sectionHeaderArg.clear();
            ArrayList<int[]> sections = new ArrayList<int[]>();
            // Each section is {getHeaderView argument, first item position, item count}; a header
            // whose count is 0 gets a header row and no item rows.
            if (delegate instanceof StickyGridHeadersBaseAdapter) {
                StickyGridHeadersBaseAdapter base = (StickyGridHeadersBaseAdapter) delegate;
                int start = 0;
                for (int h = 0; h < base.getNumHeaders(); h++) {
                    int n = base.getCountForHeader(h);
                    sections.add(new int[]{h, start, n});
                    start += n;
                }
            } else {
                StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) delegate;
                int total = simple.getCount();
                int start = 0;
                // A section ends where getHeaderId differs from its first item's or at the end;
                // ids A, A, B give {0,0,2} and {2,2,1}. An empty adapter yields no sections.
                for (int i = 1; i <= total; i++) {
                    if (i == total || simple.getHeaderId(i) != simple.getHeaderId(start)) {
                        sections.add(new int[]{start, start, i - start});
                        start = i;
                    }
                }
            }
            int size = 0;
            for (int[] s : sections) {
                // Each section takes one header row plus whole item rows: 3 columns and 4 items
                // give 3 + 2*3 = 9 cells.
                size += numColumns + rowsOf(s[2]) * numColumns;
            }
            kinds = new int[size];
            values = new int[size];
            int pos = 0;
            for (int sec = 0; sec < sections.size(); sec++) {
                int[] s = sections.get(sec);
                sectionHeaderPos.add(pos);
                sectionHeaderArg.add(s[0]);
                // Layout per section: header, fillers to the end of that row, the items, then
                // fillers up to end. With 3 columns and 4 items: header, filler, filler, four
                // items, filler, filler.
                kinds[pos] = KIND_HEADER;
                values[pos++] = sec;
                for (int c = 1; c < numColumns; c++) {
                    kinds[pos] = KIND_FILLER;
                    values[pos++] = sec;
                }
                for (int i = 0; i < s[2]; i++) {
                    kinds[pos] = KIND_ITEM;
                    values[pos++] = s[1] + i;
                }
                int end = sectionHeaderPos.get(sec) + numColumns + rowsOf(s[2]) * numColumns;
                while (pos < end) {
                    kinds[pos] = KIND_FILLER;
                    values[pos++] = sec;
                }
            }
            count = size;
        }

        /**
         * Rounds up: 4 items in 3 columns need (4+2)/3 = 2 rows; 0 items need 0.
         */
        private int rowsOf(int items) {
            return (items + numColumns - 1) / numColumns;
        }

        int sectionOf(int position) {
            if (position < 0 || position >= count) {
                return -1;
            }
            // Header and filler cells store their section; an item stores a delegate position, so
            // its section is the last one whose header comes at or before it.
            if (kinds[position] != KIND_ITEM) {
                return values[position];
            }
            for (int sec = sectionHeaderPos.size() - 1; sec >= 0; sec--) {
                if (sectionHeaderPos.get(sec) <= position) {
                    return sec;
                }
            }
            return -1;
        }

        /**
         * -1 for any index outside the sections, which dispatchDraw relies on past the last
         * section.
         */
        int headerPositionOf(int section) {
            return section >= 0 && section < sectionHeaderPos.size() ? sectionHeaderPos.get(section) : -1;
        }

        View getHeaderView(int section, View convertView, ViewGroup parent) {
            int arg = sectionHeaderArg.get(section);
            if (delegate instanceof StickyGridHeadersBaseAdapter) {
                return ((StickyGridHeadersBaseAdapter) delegate).getHeaderView(arg, convertView, parent);
            }
            return ((StickyGridHeadersSimpleAdapter) delegate).getHeaderView(arg, convertView, parent);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Header and filler cells have no data item.
            return kinds[position] == KIND_ITEM ? delegate.getItem(values[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            if (position < 0 || position >= count) {
                return -1; // an empty grid's selection (GridView.setSelection before any row), as the library answers
            }
            switch (kinds[position]) {
                case KIND_ITEM:
                    return delegate.getItemId(values[position]);
                case KIND_HEADER:
                    return -1;
                default:
                    return -2;
            }
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Headers take type delegate count and fillers one more, so GridView never offers a
            // header or filler cell to the delegate as convertView, or the reverse.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (kinds[position]) {
                case KIND_ITEM:
                    return delegate.getItemViewType(values[position]);
                case KIND_HEADER:
                    return delegate.getViewTypeCount();
                default:
                    return delegate.getViewTypeCount() + 1;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Must be false for GridView to consult isEnabled, which turns off header and filler
            // cells.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kinds[position] == KIND_ITEM && delegate.isEnabled(values[position]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (kinds[position]) {
                case KIND_ITEM:
                    return delegate.getView(values[position], convertView, parent);
                case KIND_HEADER: {
                    HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                    // The cell's current header goes back to the delegate as convertView;
                    // forceLayout makes a recycled cell be measured again for its new header.
                    cell.setHeader(getHeaderView(values[position], cell.header, parent));
                    cell.forceLayout();
                    return cell;
                }
                default: {
                    View cell = convertView instanceof FillerCell ? convertView : new FillerCell(getContext());
                    // A recycled filler is measured again so it takes its new row's height rather
                    // than keeping the old one.
                    cell.forceLayout();
                    return cell;
                }
            }
        }
    }
}
