/*
 * Hands out one QugoDbManager per Context, creating a QugoDbManagerImpl on first request and
 * caching it in a WeakHashMap guarded by mapLock, so a context no longer referenced elsewhere can
 * drop out of the cache. The manager receives the context and listener only as weak references.
 * The class also builds the UriMatcher for AUTHORITY URIs and unloads managers on request.
 */
package com.welvatix.db;

import android.content.Context;
import android.content.UriMatcher;
import android.util.Log;

import com.welvatix.db.internal.impl.QugoDbManagerImpl;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import unnamed.AssetDebug;

public class QugoDbManagerFactory {
    private static final boolean DEBUG_ON = AssetDebug.isDebug();
	public static QugoDbManager getDbManager(Context context, QugoDbQueryListener listener){
        QugoDbManager qugoDbManager = null;
        if(DEBUG_ON)Log.v(TAG, " getDbManager context = "+context);
        // A null context gets null back and never reaches the map.
        if(context==null){
            if(DEBUG_ON)Log.d(TAG, "getDbManager returning qugoDbManager = " + qugoDbManager);
            return null;
        }
        synchronized (mapLock) {
             qugoDbManager=qugoDbManagerMap.get(context);
        }
        if(DEBUG_ON)Log.v(TAG, " getDbManager from MAP qugoDbManager = " + qugoDbManager);

        // A new manager is put into the map, so later calls for this context reuse it.
        if(qugoDbManager==null){
            // Without a listener the manager gets a null reference rather than a WeakReference
            // wrapping null.
            WeakReference<QugoDbQueryListener> lstnr = null;
            if (listener != null) {
            	lstnr = new WeakReference<QugoDbQueryListener>(listener);
            }
            qugoDbManager = new QugoDbManagerImpl(new WeakReference<Context>(context), lstnr);
            synchronized (mapLock) {
                qugoDbManagerMap.put(context, qugoDbManager);
            }
            if(DEBUG_ON)Log.v(TAG, " getDbManager intantiated qugoDbManager = " + qugoDbManager);
        }else if(listener!=null && ((QugoDbManagerImpl)qugoDbManager).getListener() != listener){
            ((QugoDbManagerImpl)qugoDbManager).setListener(new WeakReference<QugoDbQueryListener>(listener));
        }
        if(DEBUG_ON)Log.d(TAG, "getDbManager returning qugoDbManager = " + qugoDbManager);
        return qugoDbManager;
    }

    /**
     * Keys are held weakly by WeakHashMap, so the map alone does not keep a Context alive.
     */
    private static WeakHashMap<Context, QugoDbManager> qugoDbManagerMap = new WeakHashMap<Context,QugoDbManager>();
    private static Object mapLock = new Object();
    private static String TAG = QugoDbManagerFactory.class.getSimpleName();

    /**
     * Codes are URI_TYPE ordinals: content://com.welvatix.asset/<table> is ALL, <table>/<id> is
     * ID_BASED, and <table>/<URI_TYPE name>, with or without an id after it, is that type.
     */
    public static UriMatcher getUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(QugoDbManager.AUTHORITY, "*", URI_TYPE.ALL.ordinal());
        matcher.addURI(QugoDbManager.AUTHORITY, "*/#", URI_TYPE.ID_BASED.ordinal());
        // A named second segment gives that type's ordinal with or without a trailing id, e.g.
        // messages/UPDATE_SET/7 gives 3; ALL and ID_BASED are also registered as literal names.
        for (URI_TYPE type : URI_TYPE.values()) {
            matcher.addURI(QugoDbManager.AUTHORITY, "*/" + type.name(), type.ordinal());
            matcher.addURI(QugoDbManager.AUTHORITY, "*/" + type.name() + "/#", type.ordinal());
        }
        return matcher;
    }

    /**
     * The cast needs a manager built by this factory; any other QugoDbManager implementation
     * throws ClassCastException. Null is ignored.
     */
    public static void unload(QugoDbManager qugoDbManager) {
        if (qugoDbManager != null) {
            ((QugoDbManagerImpl) qugoDbManager).unload();
        }

    }

    /**
     * The lookup happens under the lock and unload runs outside it; an unknown context does
     * nothing, and the map entry stays in place.
     */
    public static void unloadDbManager(Context context) {
	    	QugoDbManagerImpl qugoDbManager = null;
	        synchronized (mapLock) {
	            qugoDbManager=(QugoDbManagerImpl)qugoDbManagerMap.get(context);
	        }
	        if (qugoDbManager != null) {
	            qugoDbManager.unload();
	        }
    }

    /**
     * getUriMatcher uses these ordinals as match codes, so reordering the constants changes the
     * codes it returns.
     */
    enum URI_TYPE {
        ALL,
        ID_BASED,
        JOIN_BASED,
        UPDATE_SET,
        ANIMATION_MULTIPLE_INSERT_UPDATE,
        ANIMATION_INSERT,
        GROUP_SUB_GROUP_ANIM_JOIN,
        USER_STATE_CHANGED;
    }
}
