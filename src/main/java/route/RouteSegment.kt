package route

import com.google.android.gms.maps.model.LatLng

/** One stretch of a route on the map, as its points. */
class RouteSegment(val points: List<LatLng>?)
