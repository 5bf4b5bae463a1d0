/*
 * Base of the tiles of the tiled home page. A tile is a fragment that shows one HomeTile of the
 * page's config (tile, given before it is added) in the layout getLayoutId() names; a tap on a
 * tile that allowsTap() calls tileWasTapped(). The layout's txtTitle and txtCaption views, when it
 * has them, are the tile's title and label.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;

public abstract class BaseTileView extends Fragment {
    protected HomeTile tile;
    protected TextView titleTextView;
    protected TextView labelTextView;

    /**
     * @return The tile's layout resource, or -1 for none.
     */
    protected abstract int getLayoutId();

    protected abstract boolean allowsTap();

    protected abstract void tileWasTapped();

    public void setTileModel(HomeTile tile) {
        this.tile = tile;
    }

    public void setTileModel(TileModel tile) {
        setTileModel((HomeTile) tile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        View view = layoutId > 0 ? inflater.inflate(layoutId, container, false) : new FrameLayout(inflater.getContext());
        titleTextView = view.findViewById(R.id.txtTitle);
        labelTextView = view.findViewById(R.id.txtCaption);
        if (allowsTap()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tileWasTapped();
                }
            });
        }
        return view;
    }
}
