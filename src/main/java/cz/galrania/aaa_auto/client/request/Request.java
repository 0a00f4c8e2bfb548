/*
 * Sets out the contract that the API calls in this package follow. A subclass supplies the HTTP
 * method, the full address, optional body bytes, an optional basic-auth pair, an optional X-App
 * token and a parser that turns the reply stream into a Response. The base class holds the server
 * base address and charset name, plus a metadata Bundle for each instance. It also keeps
 * process-wide country and language selections in static fields, and these stay null until a
 * setter or a setDefault method runs.
 */
package cz.galrania.aaa_auto.client.request;

import android.os.Bundle;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

public abstract class Request {

    // --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------

	// Server base url
	protected final String BASE_URL = "https://api.dealer.example";

	// Charset
	protected final String CHARSET = "UTF-8";

	// Request metadata
	private Bundle mMetaData = null;

	public Bundle getMetaData() {
		return mMetaData;
	}

	public void setMetaData(Bundle mMetaData) {
		this.mMetaData = mMetaData;
	}

	/**
	 * Country codes
	 */
	public static String[] country = {"CZ", "SK", "RU", "HU"};
	/**
	 * Static, so one value is shared by every Request. It starts null and stays null until
	 * setCountry or setDefaultCountry is called.
	 */
	private static String mCountry;
	public static String getCountry() {
		return mCountry;
	}
	public static void setCountry(String country) {
		Request.mCountry = country;
	}

	/**
	 * Language codes
	 */
	public static String[] language = { "cs", "sk", "en", "ru", "hu" };
	private static String mLanguage;
	public static String getLanguage() {
		return mLanguage;
	}
	public static void setLanguage(String language) {
		Request.mLanguage = language;
	}

	// --------------------------------------------------------------
	// ABSTRACT
	// --------------------------------------------------------------

	public abstract String getRequestMethod();

	public abstract String getAddress();

	public abstract byte[] getContent();

	public abstract String getBasicAuthUsername();

	public abstract String getBasicAuthPassword();

	public abstract String getXAppToken();

	public abstract Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException;

    /**
     * Takes index 0 of country, so the default becomes CZ, and any earlier choice is overwritten.
     */
    public static void setDefaultCountry() {
        Request.setCountry(Request.country[0]);
    }

    /**
     * Takes index 0 of language, so the default becomes cs.
     */
    public static void setDefaultLanguage() {
        Request.setLanguage(Request.language[0]);
    }

}
