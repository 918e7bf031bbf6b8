package com.welvatix.resources.oModelClient;

/**
 * The avatar's "Feature" object; it has the same shape as Style, a "Customizable" JSON array.
 */
public class Feature extends Style {

}
