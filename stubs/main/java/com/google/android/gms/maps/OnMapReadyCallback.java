// Stand-in for the Maps SDK (the renderer cannot be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
