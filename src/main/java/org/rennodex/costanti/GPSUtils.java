/*
 * Reads the device's last known position and turns it into a coordinate pair, a Location or a
 * "lat,lon" string. It also decides whether a new fix is far enough from
 * CostantiFast.ultima_loc_registrata to count as an update. The two converters both go through
 * getLastKnowGPS.
 */
package org.rennodex.costanti;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class GPSUtils {
	
	
	/**
	 * Tries the enabled providers from last to first and keeps the first non-null last-known fix.
	 * Returns null only if a call throws.
	 */
	public static double[] getLastKnowGPS(Context ctx){
		double[] vetrRit = null;
		try{
			LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			
			List <String> providers = locationManager.getProviders(true);
			Location bestProvider = null;

			for (int i=providers.size()-1; i>=0; i--){
			    bestProvider = locationManager.getLastKnownLocation(providers.get(i));
			     if (bestProvider != null) break;
			    }
			// The array is created before the null check. With no fix, the result is {0.0, 0.0}
			// rather than null, and both converters then report 0,0.
			vetrRit = new double[2];
			if (bestProvider != null){
				vetrRit[0] = bestProvider.getLatitude();
				vetrRit[1] = bestProvider.getLongitude();
			}
		} catch (Exception e) {
			vetrRit = null;
		}
		return vetrRit;
				
	}
	
	public static Location getLastKnowGPSLocation(Context ctx){
		double[] vet = getLastKnowGPS(ctx);
		if (vet != null && vet.length >= 2){
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(vet[0]);
			location.setLongitude(vet[1]);
			return location;
		}else return null;
		
	}
	public static String getLastKnowGPSLocationString(Context ctx){
		double[] vet = getLastKnowGPS(ctx);
		if (vet != null && vet.length >= 2){
			// Locale.US keeps a dot as the decimal mark, for example "45.12345678,9.12345678".
			return String.format(Locale.US, "%.8f", vet[0]) + ","+ String.format(Locale.US, "%.8f", vet[1]);
		}else return null;
		
	}
	
	/**
	 * Returns -1 when the distance cannot be computed, such as when l1 is null. The cast
	 * truncates, so 399.9 becomes 399.
	 */
	public static int getDistanceInMeter(Location l1, Location l2){
		int meter = -1;
		try{
			meter = (int)l1.distanceTo(l2); 
		}catch (Exception e) {	}
		
		return meter;
	}

	/**
	 * A null location, an unknown distance (-1) or a distance over 400 m each return true.
	 */
	public static boolean checkUpdateLocation(Location location) {
		boolean aggiornare = true;
		if (location != null){
			int meter = getDistanceInMeter(CostantiFast.ultima_loc_registrata,location);
			aggiornare = (meter == -1 || meter > CostantiFast.MIN_DISTANCE_CHANGE_FOR_UPDATES);
		}
		return aggiornare;
	}

	
	
}
