/*
 * Collects Customizable entries from an Avatar's Feature and Style lists, either all of them or
 * only those flagged as default, always with features first and styles after. Each method builds a
 * new ArrayList, skips a null source list, and logs its result at error level while DEBUG is true.
 * getDefaultCustomizablesFromAvatar concatenates the results of getDefaultFeatures and
 * getDefaultStyles.
 */
package com.welvatix.resources.oModelClient;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AvatarHelper {

	protected static final String TAG = "AvatarHelper";

	private static final boolean DEBUG = true;

	/**
	 * 
	 * @param avatar
	 * @return List<Customizable>
	 */
	public static List<Customizable> getAllCustomizablesFromAvatar(
			final Avatar avatar) {

		final List<Customizable> allCustomizables = new ArrayList<Customizable>();

		// The avatar, its Feature and its Style must be non-null; only the lists they return may
		// be null.
		final List<Customizable> featureLst = avatar.getFeature()
				.getCustomizableList();
		if (featureLst != null) {
			allCustomizables.addAll(featureLst);
		}

		final List<Customizable> styleLst = avatar.getStyle()
				.getCustomizableList();
		if (styleLst != null) {
			allCustomizables.addAll(styleLst);
		}

		// DEBUG is a compile-time true, so this logs on every call.
		if (DEBUG) {
			Log.e(TAG, "allCustomizables " + allCustomizables);
		}

		return allCustomizables;

	}

	/**
	 * 
	 * @param avatar
	 * @return List<Customizable>
	 */
	public static List<Customizable> getDefaultCustomizablesFromAvatar(
			final Avatar avatar) {

		final List<Customizable> defaultCustomizables = new ArrayList<Customizable>();

		defaultCustomizables.addAll(getDefaultFeatures(avatar));
		defaultCustomizables.addAll(getDefaultStyles(avatar));

		if (DEBUG) {
			Log.e(TAG, "getDefaultCustomizablesFromAvatar defaultCustomizables "
					+ defaultCustomizables);
		}

		return defaultCustomizables;

	}

	/**
	 * 
	 * @param avatar
	 * @return List<Customizable>
	 */
	public static List<Customizable> getDefaultFeatures(final Avatar avatar) {

		final List<Customizable> defaultCustomizables = new ArrayList<Customizable>();

		final List<Customizable> featureLst = avatar.getFeature()
				.getCustomizableList();
		if (featureLst != null) {
			// The order of the source list is kept, so defaults come out in the order they were
			// stored; an entry whose isDefault is false is dropped.
			for (int count = 0; count < featureLst.size(); count++) {
				final Customizable feature = featureLst.get(count);
				if (feature.getIsDefault()) {
					defaultCustomizables.add(feature);
				}
			}
		}

		if (DEBUG) {
			Log.e(TAG, "getDefaultFeatures defaultCustomizables "
					+ defaultCustomizables);

		}

		return defaultCustomizables;

	}

	/**
	 * 
	 * @param avatar
	 * @return List<Customizable>
	 */
	public static List<Customizable> getDefaultStyles(final Avatar avatar) {

		final List<Customizable> defaultCustomizables = new ArrayList<Customizable>();

		final List<Customizable> styleLst = avatar.getStyle()
				.getCustomizableList();
		if (styleLst != null) {
			for (int count = 0; count < styleLst.size(); count++) {
				final Customizable style = styleLst.get(count);
				if (style.getIsDefault()) {
					defaultCustomizables.add(style);
				}
			}
		}

		if (DEBUG) {
			Log.e(TAG, "getDefaultStyles defaultCustomizables "
					+ defaultCustomizables);
		}

		return defaultCustomizables;

	}

}
