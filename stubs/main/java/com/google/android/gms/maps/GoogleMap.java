// Stand-in for the Maps SDK's map (the renderer cannot be had here): each marker is a label on a
// plain view, and the camera is worked out from the view's size.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final FrameLayout view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private OnCameraChangeListener listener;

	GoogleMap(FrameLayout view) {
		this.view = view;
		// As the real map does, the camera reports once when the map is first laid out.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
				view.removeOnLayoutChangeListener(this);
				cameraChanged();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		TextView label = new TextView(view.getContext());
		label.setText(marker.getTitle());
		label.setTag(marker);
		view.addView(label);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(view.getWidth(), view.getHeight());
		cameraChanged();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.listener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Never synchronous: a listener may move the camera from its own callback. */
	private void cameraChanged() {
		OnCameraChangeListener current = listener;
		CameraPosition position = camera;
		if (current != null)
			view.post(() -> current.onCameraChange(position));
	}
}
