/*
 * Finds the drivers within 1 km of a passenger. The constructor loads driver positions into an
 * R*-tree, with longitude as x and latitude as y. It then uses search to query a bounding
 * rectangle around the passenger and keeps only matches inside the exact great-circle distance.
 * Finally it rebuilds DriverLocation objects from the surviving entries. main parses both inputs
 * from JSON arguments and prints the result as JSON.
 */
package p;

import com.github.davidmoten.grumpy.core.Position;
import com.github.davidmoten.rtree2.Entry;
import com.github.davidmoten.rtree2.Iterables;
import com.github.davidmoten.rtree2.RTree;
import com.github.davidmoten.rtree2.geometry.Geometries;
import com.github.davidmoten.rtree2.geometry.Point;
import com.github.davidmoten.rtree2.geometry.Rectangle;
import com.google.code.geocoder.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Constructs a driver map with the RTree on java.
 */

public class RTreeMap {
	/**
	 * Filled once by the constructor; the getter returns this same list, not a copy.
	 */
	private ArrayList<DriverLocation> driverLocations;
	
	public RTreeMap(ArrayList<DriverLocation> locations, LatLng passengerLocation){
		// The tree is immutable: each add returns a new tree, so r must be reassigned every time.
		RTree<String, Point> r = RTree.star().create();
		for(int i = 0; i < locations.size(); i++)
			r = r.add(Integer.toString(locations.get(i).gettID()),
				Geometries.point(locations.get(i).getLng(), locations.get(i).getLat()));
		
		List<Entry<String, Point>> entries = Iterables.toList(search(r, 
			Geometries.point(passengerLocation.getLng().doubleValue(), passengerLocation.getLat().doubleValue()), 1)); /* 1 km search radius */
		driverLocations = new ArrayList<>();
		
		for(int i = 0; i < entries.size(); i++){
			// Entries missing a value or a geometry are skipped.
			if((entries.get(i).value() == null) || (entries.get(i).geometry() == null))
				continue;
			// Passes y (latitude) before x (longitude), the reverse of the point's order.
			DriverLocation driverLocation = new DriverLocation(Integer.parseInt(entries.get(i).value()),
				entries.get(i).geometry().y(), entries.get(i).geometry().x());
			driverLocations.add(driverLocation);
		}//end for
	}//end RTreeMap()
	
	public ArrayList<DriverLocation> getDriverLocations(){
		return this.driverLocations;
	}//end getDriverLocations()

	/**
	 * Reads the passenger location (args[0]) and the driver locations (args[1]) as JSON
	 * and prints the drivers near the passenger as JSON.
	 */
	public static void main(String[] args) {
		JsonParser parser = new JsonParser();
		// args[1] must be a JSON array; null elements are dropped below.
		JsonArray array = parser.parse(args[1]).getAsJsonArray();
		Gson gson = new Gson();
		ArrayList<DriverLocation> locations = new ArrayList<>();
		
		for(int i = 0; i < array.size(); i++){
			if(!array.get(i).isJsonNull())
				locations.add(gson.fromJson(array.get(i), DriverLocation.class));
		}
		// args[0] must be an object with lat and lng, read as strings and parsed as doubles.
		JsonObject object = (JsonObject)parser.parse(args[0]);
		LatLng coords = new LatLng(BigDecimal.valueOf(Double.parseDouble(object.get("lat").getAsString())),
				BigDecimal.valueOf(Double.parseDouble(object.get("lng").getAsString())));
		RTreeMap driverMap = new RTreeMap(locations, coords);
        System.out.println(gson.toJson(driverMap.getDriverLocations()));
    }//end main()

	/**
	 * Search using r-tree.
	 */
	public static <T> Iterable<Entry<T, Point>> search(
			final RTree<T, Point> r, final Point from, final double maxDistanceKm) {
		// Position takes latitude first, so y comes before x.
		final Position p = Position.create(from.y(), from.x());
		// The rectangle is only a coarse prefilter; its corners lie farther away than the radius,
		// so the exact distance check follows.
		final Rectangle bounds = createBounds(p, maxDistanceKm);
		Iterable<Entry<T, Point>> search = r.search(bounds);
		return Iterables.filter(search, entry -> {
			Point g = entry.geometry();
			// Strict less-than, so a point exactly maxDistanceKm away is excluded.
			return p.getDistanceToKm(Position.create(g.y(), g.x())) < maxDistanceKm;
		});
	}

	private static Rectangle createBounds(Position p, double maxDistanceKm) {
		// Bearings 0, 180, 270 and 90 degrees give the points maxDistanceKm to the north, south,
		// west and east; for 1 km the box is about 2 km wide.
		Position north = p.predict(maxDistanceKm, 0);
		Position south = p.predict(maxDistanceKm, 180);
		Position west = p.predict(maxDistanceKm, 270);
		Position east = p.predict(maxDistanceKm, 90);
		return Geometries.rectangle(west.getLon(), south.getLat(), east.getLon(), north.getLat());
	}

	/**
	 * Indexes a circle by its bounding rectangle and returns the new tree.
	 */
	private static <T> RTree<GeoCircleValue<T>, Rectangle> add(RTree<GeoCircleValue<T>, Rectangle> set, 
			final GeoCircleValue<T> value) {
		Position pos = Position.create(value.lat, value.lon);
		Rectangle bounds = createBounds(pos, value.radiusKm);
		return set.add(value, bounds);
	}

	/**
	 * A circle with a centre, a radius in km and a payload.
	 */
	private static class GeoCircleValue<T> {
		float lat;
		float lon;
		double radiusKm;
		T value;
		
		GeoCircleValue(float lat, float lon, double radiusKm, T value) {
			this.lat = lat;
			this.lon = lon;
			this.radiusKm = radiusKm;
			this.value = value;
		}
	}
}
