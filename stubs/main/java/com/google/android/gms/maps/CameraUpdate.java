// Stand-in for the Maps SDK (the renderer cannot be had here): a camera move for a map of a size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {

	CameraPosition apply(int width, int height);
}
