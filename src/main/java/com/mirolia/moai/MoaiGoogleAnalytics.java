/*
 * Sends Google Analytics hits through one shared Tracker. onCreate must store the activity before
 * initialize runs, because initialize builds the tracker from it. Every send method checks
 * sTracker and silently does nothing until initialize has run. Screen names and the currency code
 * are set on the tracker itself, so they carry over to every later hit.
 */
package com.mirolia.moai;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class MoaiGoogleAnalytics {

	private static Activity sActivity = null;
	private static Tracker sTracker = null;
	
	public static Activity getActivity() {
		return sActivity;
	}

	//----------------------------------------------------------------//
	// Lifecycle methods
	//----------------------------------------------------------------//

	public static void onCreate( Activity activity ) {
		MoaiLog.i ( "MoaiGoogleAnalytics onCreate" );
		sActivity = activity;
	}

	public static void onResume() {
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	//----------------------------------------------------------------//

	public static void initialize( String appId, int dispatchInterval ) {
		// dispatchInterval is the local dispatch period in seconds; initialize ends by sending an
		// app view hit for the screen "Game".
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(sActivity);
		analytics.setLocalDispatchPeriod(dispatchInterval);

		sTracker = analytics.newTracker(appId);
		sTracker.enableAdvertisingIdCollection(true);
		sTracker. setScreenName("Game");
		sTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public static void send( String category, String action, String label, int value ) {
		if(sTracker!=null){ 
			sTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.setValue(value)
			.build());
		}
	}

	public static void sendTimings( String category, String name, String label, int timeInSeconds ) {
		if(sTracker!=null){
			// Timing values are in milliseconds, so 3 seconds becomes 3000; the product is int
			// arithmetic and wraps for inputs above 2147483 seconds.
			sTracker.send(new HitBuilders.TimingBuilder()
			.setCategory(category)
			.setLabel(label)
			.setValue(timeInSeconds*1000)
			.setVariable(name)
			.build());
		}
	}

	public static void setDimension( int dimension, String value ) {
		if(sTracker!=null){
			// Each call sends a screen-view hit carrying only this dimension, under the tracker's
			// current screen name.
			sTracker.send(new HitBuilders.ScreenViewBuilder()
			.setCustomDimension(dimension,value)
			.build());
		}
	}

	public static void setMetric( int metric, String value ) {
		if(sTracker!=null){
			// value must parse as a float, so "12.5" gives 12.5; otherwise Float.parseFloat throws
			// and no hit is sent.
			sTracker.send(new HitBuilders.ScreenViewBuilder()
			.setCustomMetric(metric, Float.parseFloat(value))
			.build());
		}
	}

	public static void setScreen( String name ) {
		if(sTracker!=null){
			// The name stays set for all later hits.
			sTracker.setScreenName(name);
			sTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	//----------------------------------------------------------------//
	// Purchase events
	//----------------------------------------------------------------//
	
	public static void setPurchaseCompleted(String a_TransID, float a_TransRevenue , float a_TransTax, float a_TransShipping, String a_currencyCode, String a_prodName, String a_prodSKU, float a_prodPrice, int a_prodQuantity) {
		if(sTracker!=null){
		Product product = new Product()
	      .setId(a_prodSKU)
	      .setName(a_prodName)
	      .setPrice(a_prodPrice)
	      .setQuantity(a_prodQuantity);

	    ProductAction productAction = new ProductAction("purchase")
	      .setTransactionId(a_TransID)
	      .setTransactionRevenue(a_TransRevenue)
	      .setTransactionTax(a_TransTax)
	      .setTransactionShipping(a_TransShipping);
	    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
	      .addProduct(product)
	      .setProductAction(productAction);
	    // Both settings stay on the tracker, so later hits also report the screen "transaction"
	    // and this currency until they are changed.
	    sTracker.setScreenName("transaction");
	    sTracker.set("&cu", a_currencyCode);
	    sTracker.send(builder.build());
	    }
	}
}
