/*
 * Decodes the image bytes passed in the fragment's arguments into a bitmap and shows it in the
 * ZoomableImageView of the mapview layout. The zoom buttons change the view's own scale in steps
 * of 0.1, always on both axes together, in addition to any zooming the view does itself.
 */
package rkr.mobiz.forthepeople.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.controllers.ZoomableImageView;

/**
 * Shows the image bytes of the "imageData" argument (a form's sample) full size, zoomable by pinch
 * and by the zoom buttons.
 */
public class ImageFullViewer extends Fragment {
    ZoomableImageView image;

    public static ImageFullViewer newInstance() {
        return new ImageFullViewer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.forms);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mapview, container, false);
        image = (ZoomableImageView) view.findViewById(R.id.map);

        // The arguments must hold an "imageData" byte array before the fragment is shown; the
        // whole array is decoded, from offset 0 to its length.
        byte[] imageData = getArguments().getByteArray("imageData");
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        image.setImageBitmap(bitmap);

        ZoomControls zoomControls = (ZoomControls) view.findViewById(R.id.zoomControls);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // X and Y change by the same step, so the image keeps its aspect ratio.
                image.setScaleX(image.getScaleX() + 0.1f);
                image.setScaleY(image.getScaleY() + 0.1f);
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down only while both scales are above zero; e.g. from 1.0 one click gives
                // 0.9.
                if (image.getScaleX() > 0.0f && image.getScaleY() > 0.0f) {
                    image.setScaleX(image.getScaleX() - 0.1f);
                    image.setScaleY(image.getScaleY() - 0.1f);
                }
            }
        });

        return view;
    }
}
