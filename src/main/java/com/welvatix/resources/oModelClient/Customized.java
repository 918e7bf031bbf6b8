package com.welvatix.resources.oModelClient;

/**
 * Placeholder held by AvatarSet; no member of it is read.
 */
public class Customized {

}
