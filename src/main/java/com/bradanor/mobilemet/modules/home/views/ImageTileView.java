/*
 * Base tile that shows a picture from an ImageTileModel. Subclasses supply the layout, which must
 * hold image_tile_view, and call loadImageForOrientation, for example on resume. Portrait images
 * are cached on the model; landscape images are read from file on every call.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.tiles.ImageTileModel;

public class ImageTileView extends BaseTileView {
	private ImageView imageView;
	private Boolean loaded = false;

	@Override
	protected int getLayoutId() { return -1; }   // This class does not contain UI, and should be subclassed and its layout defined in that subclass.

	@Override
	protected void tileWasTapped() {
		// This class does not reference a specific controller view
	}

	@Override
	protected boolean allowsTap() { return true; }

    /**
     * Returns early, leaving the view unchanged, when no image view was found or the tile is not
     * an ImageTileModel.
     */
    void loadImageForOrientation(int orientation) {
        loaded = false;
        if (imageView == null)
            return;

        if (!(tile instanceof ImageTileModel))
            return;

        if (loaded)    // If we have already loaded image for current orientation then skip this.
            return;

        ImageTileModel model = ((ImageTileModel) tile);

        String portrait = model.image;
        String landscape = model.landscape_image;

        // model.bitmap caches the portrait image, shared by every view of the same model.
        Bitmap use_me = model.bitmap;

        // Any non-portrait value, including undefined, takes the landscape branch.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (portrait != null) {
                if (use_me == null) {
                    use_me = Util.Json.load_bitmap_from_filepath(portrait, this.getContext());
                    model.bitmap = use_me;
                }

                if (use_me != null)
                    imageView.setImageBitmap(use_me);
            }
        } else {
            if (landscape != null) {
                // The landscape bitmap is not stored on the model, so each call reads the file
                // again.
                use_me = Util.Json.load_bitmap_from_filepath(landscape, this.getContext());

                if (use_me != null)
                    imageView.setImageBitmap(use_me);
            } else if (portrait != null) {
                if (use_me == null) {
                    use_me = Util.Json.load_bitmap_from_filepath(portrait, this.getContext());
                    model.bitmap = use_me;
                }

                if (use_me != null)
                    imageView.setImageBitmap(use_me);
            }
        }

        // Crops to fill the tile, whichever image or none was set.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        loaded = true;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Null if the subclass layout lacks this id; loading then does nothing.
		imageView = (ImageView)view.findViewById(R.id.image_tile_view);

		return view;
	}
}
