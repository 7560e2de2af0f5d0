/*
 * Sends HTTP GET requests to Google's geocoding and directions JSON services and turns the replies
 * into ServiceResponse values. Each fetch method builds a URL and calls the inherited
 * generic_getStringByGET. Only when that returns code 0 does it pass the body to the matching
 * parse method; otherwise the transport response is returned unchanged. On success a parser
 * returns code 0 with an AddressLocation, a list of them, a Route or a country string. It returns
 * ERROR_GOOGLE_GEOCODING when status is not OK or nothing is found, and -100005 with the exception
 * message when parsing throws.
 */
package com.draderen.library.net;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.draderen.library.map.Route;
import com.draderen.library.utils.DLog;
import com.draderen.library.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapsNetworkManager extends NetworkManager {

	/**
	 * Also returned by the route and region parsers, not only by geocoding.
	 */
	public static final int ERROR_GOOGLE_GEOCODING = -200001;

	public ServiceResponse google_GeocodeOneLocation(String address) {
		// The one-argument URLEncoder.encode uses the platform default charset to escape the
		// address.
		ServiceResponse sr = generic_getStringByGET(
				"https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&sensor=true");
		// The response data is cast to String, so a successful GET is expected to carry the body
		// text.
		if (sr.responseCode == 0) {
			sr = parseGoogle_GeocodeOneLocation((String) sr.responseData);
		}
		return sr;
	}

	public ServiceResponse parseGoogle_GeocodeOneLocation(String response) {

		ServiceResponse sr;

		try {

			JSONObject jObject = new JSONObject(response);
			JSONArray itemArray;

			if (jObject.getString("status").equals("OK")) {
				itemArray = jObject.getJSONArray("results");
				// Only the first result is kept, even when several match.
				if (itemArray.length() > 0) {
					jObject = itemArray.getJSONObject(0);
					AddressLocation al = new AddressLocation();
					al.address = jObject.getString("formatted_address");
					// jObject is reassigned to the nested location object only after
					// formatted_address is read, so these two steps must stay in this order.
					jObject = jObject.getJSONObject("geometry").getJSONObject("location");
					// This relies on AddressLocation providing a non-null location; a
					// NullPointerException here would be caught below and reported as -100005.
					al.location.setLatitude(jObject.getDouble("lat"));
					al.location.setLongitude(jObject.getDouble("lng"));

					sr = new ServiceResponse(0, al);
				} else {
					sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);
				}

			} else {
				sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);
			}

		} catch (Throwable e) {
			// Any Throwable, such as malformed JSON or a missing key, is logged and turned into
			// code -100005 carrying the localized message, so callers get a response instead of an
			// exception.
			DLog.e(e.getMessage(), e);
			sr = new ServiceResponse(-100005, e.getLocalizedMessage());
		}

		return sr;

	}

	public ServiceResponse google_GeocodeMultipleLocations(String address) {
		ServiceResponse sr = generic_getStringByGET(
				"https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&sensor=true");
		if (sr.responseCode == 0) {
			sr = parseGoogle_GeocodeMultipleLocations((String) sr.responseData);
		}
		return sr;
	}

	public ServiceResponse parseGoogle_GeocodeMultipleLocations(String response) {

		ServiceResponse sr;

		try {

			JSONObject jObject = new JSONObject(response);
			JSONArray itemArray;
			int count;

			if (jObject.getString("status").equals("OK")) {

				itemArray = jObject.getJSONArray("results");
				count = itemArray.length();

				if (count > 0) {

					// Results are kept in the order the service returned them.
					List<AddressLocation> locations = new ArrayList<AddressLocation>(count);
					// If any single result lacks a field, the whole list is dropped and -100005 is
					// returned.
					for (int i = 0; i < count; i++) {
						AddressLocation al = new AddressLocation();
						jObject = itemArray.getJSONObject(i);
						al.address = jObject.getString("formatted_address");
						jObject = jObject.getJSONObject("geometry").getJSONObject("location");
						al.location.setLatitude(jObject.getDouble("lat"));
						al.location.setLongitude(jObject.getDouble("lng"));
						locations.add(al);
					}

					sr = new ServiceResponse(0, locations);
				} else {
					sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);
				}

			} else {
				sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);
			}

		} catch (Throwable e) {
			DLog.e(e.getMessage(), e);
			sr = new ServiceResponse(-100005, e.getLocalizedMessage());
		}

		return sr;

	}

	/**
	 * A null origin or destination throws here, before any request is made, and no catch handles
	 * it.
	 */
	public ServiceResponse google_Route(Location origin, Location destination) {
		return google_Route(origin.getLatitude(), origin.getLongitude(), destination.getLatitude(),
				destination.getLongitude());
	}

	public ServiceResponse google_Route(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
		// The coordinates are joined through the default double-to-string conversion, so 40.4 and
		// -3.7 become origin=40.4,-3.7.
		ServiceResponse sr = generic_getStringByGET("https://maps.google.com/maps/api/directions/json?origin="
				+ latitudeA + "," + longitudeA + "&destination=" + latitudeB + "," + longitudeB + "&sensor=true");
		if (sr.responseCode == 0) {
			sr = parseGoogle_Route((String) sr.responseData);
		}
		return sr;
	}

	public ServiceResponse parseGoogle_Route(String response) {

		ServiceResponse sr;

		try {

			JSONObject jObject = new JSONObject(response);
			JSONArray itemArray;
			int count;

			if (jObject.getString("status").equals("OK")) {

				itemArray = jObject.getJSONArray("routes");

				if (itemArray.length() > 0) {

					jObject = itemArray.getJSONObject(0);

					Route r = new Route();

					// The distance and time come from the first leg only, taken from their "value" fields.
					r.distance = jObject.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
					r.time = jObject.getJSONArray("legs").getJSONObject(0).getJSONObject("duration").getInt("value");
					// Overview points come from the route's overview_polyline. The detailed points
					// come from the polyline of each step of the first leg, appended in step
					// order.
					r.routePointsOverview = Utils.decodePolyline(
							jObject.getJSONObject("overview_polyline").getString("points"));

					JSONArray steps = jObject.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
					List<GeoPoint> detailed = new LinkedList<GeoPoint>();

					count = steps.length();

					for (int i = 0; i < count; i++) {
						// The value returned by decodePolylineAppend replaces detailed on each
						// pass, so the next step appends to whatever list it returned.
						detailed = Utils.decodePolylineAppend(
								steps.getJSONObject(i).getJSONObject("polyline").getString("points"), detailed);
					}

					r.routePointsDetailed = detailed;

					sr = new ServiceResponse(0, r);

				} else {
					// An empty routes array reuses the geocoding error code.
					sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);
				}

			} else {
				sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);
			}

		} catch (Throwable e) {
			DLog.e(e.getMessage(), e);
			sr = new ServiceResponse(-100005, e.getLocalizedMessage());
		}

		return sr;

	}

	public ServiceResponse google_Region(Location location) {
		return google_Region(location.getLatitude(), location.getLongitude());
	}

	public ServiceResponse google_Region(double latitude, double longitude) {
		// This is a reverse lookup that queries by latlng instead of by address.
		ServiceResponse sr = generic_getStringByGET(
				"https://maps.google.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true");
		if (sr.responseCode == 0) {
			sr = parseGoogle_Region((String) sr.responseData);
		}
		return sr;
	}

	public ServiceResponse parseGoogle_Region(String response) {

		ServiceResponse sr;

		try {

			JSONObject jObject = new JSONObject(response), tempObj;
			JSONArray itemArray, tempArray;
			int i, j, tam, tam2;

			if (jObject.getString("status").equals("OK")) {

				itemArray = jObject.getJSONArray("results");
				tam = itemArray.length();

				// Scans every result and every address component in order and returns at the first
				// component whose first type is "country". A component that lists "country" in a
				// later position is not matched.
				for (i = 0; i < tam; i++) {
					tempArray = itemArray.getJSONObject(i).getJSONArray("address_components");
					tam2 = tempArray.length();

					for (j = 0; j < tam2; j++) {

						tempObj = tempArray.getJSONObject(j);

						if (tempObj.getJSONArray("types").getString(0).equals("country")) {
							String country = tempObj.getString("short_name");
							sr = new ServiceResponse(0, country);
							return sr;
						}

					}
				}

			} 

			// Reached when status is not OK or no component qualifies, including when results is
			// empty.
			sr = new ServiceResponse(ERROR_GOOGLE_GEOCODING);

		} catch (Throwable e) {
			DLog.e(e.getMessage(), e);
			sr = new ServiceResponse(-100005, e.getLocalizedMessage());
		}

		return sr;

	}

}
