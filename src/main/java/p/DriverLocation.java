/*
 * Immutable holder of a driver's id and latitude/longitude, set once by the constructor and read
 * back only through the getters.
 */
package p;

/**
 * A driver's id and position, as read from and written to JSON.
 */
public class DriverLocation {
	private int tID;
	private double lat;
	private double lng;
	
	public DriverLocation(int tID, double lat, double lng){
		this.tID = tID;
		this.lat = lat;
		this.lng = lng;
	}//end DriverLocation()
	
	/**
	 * The driver's id.
	 */
	public int gettID(){
		return this.tID;
	}//end gettID()
	
	/**
	 * The latitude in degrees.
	 */
	public double getLat(){
		return this.lat;
	}//end getLat()
	
	/**
	 * The longitude in degrees.
	 */
	public double getLng(){
		return this.lng;
	}//end getLng()
}
