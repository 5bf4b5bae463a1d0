/*
 * A horizontal RecyclerView that snaps so that the first or last visible item ends up centred on
 * screen. Both fling and the idle scroll state run the same geometry: they find the first and last
 * visible child views and compute how far each would have to move to sit centred. fling picks a
 * target using speed and direction and always consumes the gesture. When scrolling settles,
 * onScrollStateChanged corrects the position to whichever item crosses the screen midpoint.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SnappyRecyclerView extends RecyclerView
{

    public SnappyRecyclerView(Context context)
    {
        super(context);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        // Requires a non-null LinearLayoutManager; any other layout manager makes this cast fail.
        LinearLayoutManager manager = ( LinearLayoutManager ) getLayoutManager( );
        // Uses the full display width rather than the view's own width, so centring assumes the
        // list spans the screen.
        int screenWidth = Resources.getSystem( ).getDisplayMetrics( ).widthPixels;

        View last = manager.findViewByPosition( manager.findLastVisibleItemPosition( ) );
        View front = manager.findViewByPosition( manager.findFirstVisibleItemPosition( ) );
        if( last == null || front == null ) return super.fling( velocityX, velocityY );

        int lastWidth = last.getWidth( );
        int frontWidth = front.getWidth( );

        // Half the leftover space around an item is the left offset that centres it, e.g. screen
        // 1080 and item 800 give 140.
        int lastPadding = (screenWidth - lastWidth) / 2;
        int frontPadding = ( screenWidth - frontWidth ) / 2;
        // The x where the front item's right edge sits when it is centred: 140 + 800 = 940 in that
        // example.
        int frontEdge = frontPadding + frontWidth;

        int lastEnd = last.getLeft( );
        int frontEnd = front.getRight( );

        // Scrolling by startPad moves the last item's left edge to its centred offset, e.g. left
        // 700 gives 700 - 140 = 560.
        int startPad = lastEnd - lastPadding;
        // Scrolling by -frontPad moves the front item's right edge to its centred position, e.g.
        // right 600 gives 940 - 600 = 340, so it scrolls by -340.
        int frontPad = frontEdge - frontEnd;

        // Below 1000 px/s, position decides first: an item already past the midpoint wins, and
        // direction only breaks the tie when neither test applies.
        if( Math.abs( velocityX ) < 1000 ) {
            if( lastEnd > screenWidth / 2 ) {    // if fling doesn't have enough velocity, snap to closest stop
                smoothScrollBy( -frontPad, 0 );
            } else if( frontEnd < screenWidth / 2 ) {
                smoothScrollBy( startPad, 0 );
            } else if( velocityX > 0 ) {
                smoothScrollBy( -frontPad, 0 );
            } else {
                smoothScrollBy( startPad, 0 );
            }
        } else {    // If there is enough velocity, but there is not enough to reach next position due to padding of views, override
            // A fast fling never runs the default momentum; it snaps straight to the last item for
            // positive velocity and to the front item otherwise.
            if( velocityX > 0 ) {
                smoothScrollBy( startPad, 0 );
            } else {
                smoothScrollBy( -frontPad, 0 );
            }
        }

        // Returning true reports the fling as handled whenever both views were found, so
        // RecyclerView's own fling does not run.
        return true;
    }

    @Override
    public void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged( state );

        // The snap's own smoothScrollBy ends in idle again; once a single item is centred, neither
        // midpoint test holds and no further scroll starts.
        if ( state == SCROLL_STATE_IDLE )    // Snap to closest position when idle
        {
            LinearLayoutManager manager = ( LinearLayoutManager ) getLayoutManager( );
            int screenWidth = Resources.getSystem( ).getDisplayMetrics( ).widthPixels;

            View last = manager.findViewByPosition( manager.findLastVisibleItemPosition( ) );
            View front = manager.findViewByPosition( manager.findFirstVisibleItemPosition( ) );
            if( last == null || front == null ) return;

            int lastWidth = last.getWidth( );
            int frontWidth = front.getWidth( );

            int lastPadding = (screenWidth - lastWidth) / 2;
            int frontPadding = ( screenWidth - frontWidth ) / 2;
            int frontEdge = frontPadding + frontWidth;

            int lastEnd = last.getLeft( );
            int frontEnd = front.getRight( );

            int startPad = lastEnd - lastPadding;
            int frontPad = frontEdge - frontEnd;

            // Unlike fling, there is no direction fallback: if neither edge crosses the midpoint,
            // the position is left as is.
            if ( lastEnd > screenWidth / 2 )
            {
                smoothScrollBy( -frontPad, 0 );
            } else if ( frontEnd < screenWidth / 2 )
            {
                smoothScrollBy( startPad, 0 );
            }
        }
    }
}
