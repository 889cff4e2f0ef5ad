/*
 * SAX handler that extracts the latitude and longitude of the first geometry in a geocoding XML
 * response. startElement and endElement raise and lower nested flags in the order geometry,
 * location, then lat or lng. characters parses the text under a raised lat or lng flag into the
 * public fields. After parsing, getLocationResult copies both values into a Location whose
 * provider is "locationResult".
 */
package es.teldanor.android.mapslibrary.utils;

import android.location.Location;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class T21GoogleGeocodeXmlHandler extends DefaultHandler{

	/**
	 * These flags record the current depth, so a lat or lng element outside geometry and location
	 * is ignored because locationFlag stays false there.
	 */
	private boolean geometryFlag = false;
	private boolean locationFlag = false;
	private boolean latFlag = false;
	private boolean lngFlag = false;
	private Location loc;
	public Double lat;
	public Double lng;
	
	public T21GoogleGeocodeXmlHandler() {
		loc = new Location("locationResult");
	}
	
	@Override
	public void startDocument() throws SAXException { }
	
	@Override
	public void endDocument() throws SAXException { }
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// Only the first result's geometry is read, so later results don't overwrite its lat and lng.
		if(name.trim().equals("geometry") && lat == null) {
			this.geometryFlag = true;
		}
		if(geometryFlag) {
			if(name.trim().equals("location")) {
				this.locationFlag = true;
			} else if(locationFlag) {
				if(name.trim().equals("lat")) {
					this.latFlag = true;
				} else if(name.trim().equals("lng")) {
					this.lngFlag = true;
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String name, String qName) throws SAXException {
		if(geometryFlag) {
			// A closing geometry tag clears only geometryFlag, since the inner flags were already
			// lowered by their own end tags.
			if(name.trim().equals("geometry")) {
				this.geometryFlag = false;
			} else if(name.trim().equals("location")) {
				this.locationFlag = false;
			} else if(locationFlag) {
				if(name.trim().equals("lat")) {
					this.latFlag = false;
				} else if(name.trim().equals("lng")) {
					this.lngFlag = false;
				}
			}
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length) {
		String chString = "";
   		if(ch!=null) {
   			chString = new String(ch, start, length);
   		}
   		
   		// A text such as "41.3877815" becomes the double 41.3877815; text outside lat and lng is
   		// read but discarded.
   		if(this.latFlag) {
   			lat = Double.parseDouble(chString);
   		} else if(this.lngFlag) {
   			lng = Double.parseDouble(chString); 
   		}
	}
	
	public Location getLocationResult() {
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		return loc;
	}
}
