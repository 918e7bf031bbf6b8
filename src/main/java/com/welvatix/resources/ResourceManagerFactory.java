package com.welvatix.resources;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

/**
 * 
 * This will dynamically load the class derived from the ResourceManager. 
 * 
 */
public class ResourceManagerFactory 
{
	
    /**
     * Turns on verbose logging of the class that is loaded.
     */
    static final boolean DEBUG_ON = true;
    
	private static final String PACKAGE = "com.welvatix.resources.impl";
	/**
	 * Only index 1 is loaded below; the client implementation at index 0 is never used here.
	 */
	private static final String[] CLASS_TO_LOAD = { "ResourceManagerClientImpl", "ResourceManagerImpl"};
    private static final String TAG = " ResourceManagerImpl ";
    
	/**
	 * resourceManagerWeakHashMap - stores the resource manager objects by the application context 
	 */
	private static WeakHashMap<Context, ResourceManager> resourceManagerWeakHashMap = 
			new WeakHashMap<Context, ResourceManager>();

	/**
	 * Returns the resource manager for the application context, loading it on first use
	 * @param context
	 * @return
	 */
	public static ResourceManager getResourceManager(final Context context)
	{
		// The cache is keyed by the application context, so every Activity of one app shares one
		// manager; weak keys let the entry be dropped once that context is collected.
		ResourceManager resourceManager = resourceManagerWeakHashMap.get(context.getApplicationContext());
		
		if (resourceManager==null) 
		{
			try 
			{
	    		// Loaded by reflection, so this package needs no compile-time dependency on the
	    		// implementation.
	    		String loadingClass = PACKAGE+"."+CLASS_TO_LOAD[1];
			    if(DEBUG_ON) Log.v(TAG, " getResourceManager loadingClass = "+loadingClass);
				Class<?> srm = Class.forName(PACKAGE+"."+CLASS_TO_LOAD[1]);
				
				Method m = srm.getMethod("getInstance", Context.class);
				// Static call through reflection; the implementation must have a public static
				// getInstance(Context) method.
				resourceManager = (ResourceManager) m.invoke(null, context);
				
				// Nothing is cached if loading fails, so the next call tries again.
				resourceManagerWeakHashMap.put(context.getApplicationContext(), resourceManager);
				
				
			} catch(ClassNotFoundException e){
				// Failures are only printed, and null is returned to the caller.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		
		return resourceManager;
		
	}

}
