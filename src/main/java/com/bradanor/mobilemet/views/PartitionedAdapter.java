/*
 * Interleaves header rows from a string array with the rows of a wrapped adapter and shows them to
 * a list as one flat sequence. Each Partition records its header's position (start), how many
 * wrapped items follow it (size) and the first position past those items (end).
 * getVirtualItemIndex uses these to turn a list position into either a wrapped index or an encoded
 * header index, and every getter branches on that result. The item counts passed to
 * updatePartitions must add up to the wrapped adapter's count, or positions and getCount disagree.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

/**
 * Creates a heterogeneous list where items in the wrapped adapter
 * are inserted between partition labels. A List with 3 partitions
 * and 2 wrapped adapter items contains 5 items.
 */

public class PartitionedAdapter extends BaseAdapter
{
    private final int count;

    private class Partition
    {
        public int start;
        public int end;
        public int size;
    };

    private final Partition[] partitions;
    private final Adapter itemAdapter;
    private final ArrayAdapter<String> headerAdapter;

    public PartitionedAdapter(Context context, int resource, Adapter source, String[] headers)
    {
        count = headers.length;

        partitions = new Partition[count];

        headerAdapter = new ArrayAdapter<String>(context, resource);
        itemAdapter = source;

        for (String str : headers)
            headerAdapter.add(str);

        // Until updatePartitions runs, each partition holds only its header, so positions 0 to
        // count-1 are all headers and no wrapped item can be reached.
        for (int i = 0; i < count; i++)
        {
            partitions[i] = new Partition();
            partitions[i].start = partitions[i].end = partitions[i].size = 0;
            partitions[i].start = i;
            partitions[i].end = i + 1;
        }

    }

    @Override
    public int getCount()
    {
        return (itemAdapter.getCount() + count);
    }

    @Override
    public Object getItem(int position)
    {
        position = getVirtualItemIndex(position);
        if (position == -1)
        {
            return (null);
        }
        else if (position < 0)
        {
            // For a header, getItem returns the Partition object, not the header text.
            return (partitions[(-position) - 2]);
        }
        else
        {
            return (itemAdapter.getItem(position));
        }
    }

    @Override
    public long getItemId(int position)
    {
        position = getVirtualItemIndex(position);

        if (position < 0)
            return (position);
        else
            return (itemAdapter.getItemId(position));
    }

    @Override
    public int getItemViewType(int position)
    {
        position = getVirtualItemIndex(position);

        if (position == -1)
        {
            return (-1);
        }
        else if (position < 0)
        {
            return (0);
        }
        else
        {
            // View type 0 is kept for headers, so wrapped types are shifted up by one, which
            // matches getViewTypeCount.
            return (1 + itemAdapter.getItemViewType(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        position = getVirtualItemIndex(position);
        if (position == -1)
        {
            return (null);
        }
        else if (position < 0)
        {
            return (headerAdapter.getView((-position) - 2, convertView, parent));
        }
        else
        {
            return (itemAdapter.getView(position, convertView, parent));
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return (1 + itemAdapter.getViewTypeCount());
    }

    /** Maps a list position to an index in the wrapped adapter; header i gives -i - 2, positions past the end give -1. */
    public int getVirtualItemIndex(int position)
    {
        // Walks the partitions in order and decrements result once for each partition passed. With
        // sizes {2, 1}, position 0 gives -2, position 2 gives 1, position 3 (header 1) gives -3,
        // position 4 gives 2 and position 5 gives -1.
        int result = position;
        for (int i = 0; i < count; i++)
        {
            if (position == partitions[i].start)
                return (-i) - 2;
            else
                result--;

            if (position < partitions[i].end)
                return (result);
        }

        return (-1);
    }

    @Override
    public boolean hasStableIds()
    {
        return (itemAdapter.hasStableIds());
    }

    public boolean areAllItemsSelectable()
    {
        return (false);
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Headers (type 0) are disabled; every other type, including -1, is enabled.
        return (getItemViewType(position) != 0);
    }

    /**
     * Lays the partitions out back to back, each taking one header slot plus its items: sizes {2,
     * 1} give starts 0 and 3 and ends 3 and 5. sizes must be no longer than the headers array, and
     * this method does not notify observers.
     */
    public void updatePartitions(int[] sizes)
    {
        int start = 0;
        for (int i = 0; i < sizes.length; i++)
        {
            int size = sizes[i];
            partitions[i].start = start;
            partitions[i].size = size;
            partitions[i].end = start + size + 1;
            start += size + 1;
        }
    }
}
