/*
 * Bridges slash-separated path strings and JSON text to Firestore reads, writes and live
 * listeners, and reports every outcome through the TrackingListener given at construction. Read
 * and listen calls first turn the path into a reference by alternating collection and document
 * segments. Each then runs one asynchronous task whose handler converts document maps to JSON text
 * for onAction, or sends an error string to onDetail tagged with the caller's request id. Write
 * calls parse JSON into a map with Gson, then set or merge it and report through the callback
 * methods each one uses. A static flag shared by all instances gates part of the logging.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirestoreBridge {
    private static final String TAG = FirestoreBridge.class.getSimpleName();
    /**
     * The default app's Firestore instance; every reference this class builds starts from it.
     */
    private FirebaseFirestore firestore;
    private WeakReference<Context> contextRef;
    /**
     * Receives every asynchronous result, and it is used without a null check, so a non-null
     * listener must be passed before any task can complete.
     */
    private TrackingListener callback;
    /**
     * Static, so one switch covers all instances; several Log calls below run whether or not it is
     * set.
     */
    private static boolean loggingEnabled = true;


    public FirestoreBridge(Context context, TrackingListener cb) {
        firestore = FirebaseFirestore.getInstance();
        contextRef = new WeakReference<>(context);
        callback = cb;
    }

    /**
     * Builds a CollectionReference from a path whose segments alternate collection id and document
     * id and end on a collection, so only odd segment counts from 1 to 13 produce a reference; any
     * other count returns null. For example "users/u1/orders" splits into 3 parts and yields
     * collection users, document u1, subcollection orders, while "users/u1" has 2 parts and yields
     * null. String.split drops trailing empty strings, so "users/" counts as 1 part, but a leading
     * slash adds an empty first part.
     */
    private CollectionReference collectionRef(String path) {
        CollectionReference reference = null;
        String pathVal[] = path.split("/");
        if (loggingEnabled) {
            Log.d(TAG, "CollectionReference path " + path);
        }
        if (path != null) {
            if (loggingEnabled) {
                Log.d(TAG, "CollectionReference length " + pathVal.length);
            }
            // One segment means the path has no slash, so the whole string is the collection id.
            if (pathVal.length == 1) {
                reference = firestore.collection(path);
            } else if (pathVal.length == 3) { //Collection Id Document Id SubCollection Id
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]);
            } else if (pathVal.length == 5) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]);
            } else if (pathVal.length == 7) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]);
            } else if (pathVal.length == 9) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]).collection(pathVal[8]);
            } else if (pathVal.length == 11) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]).collection(pathVal[8]).document(pathVal[9]).collection(pathVal[10]);
            } else if (pathVal.length == 13) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]).collection(pathVal[8]).document(pathVal[9]).collection(pathVal[10]).document(pathVal[11]).collection(pathVal[12]);
            }
        }
        return reference;
    }


    /**
     * Mirror of collectionRef for documents: segments must end on a document id, so only even
     * counts from 2 to 14 produce a reference and anything else returns null. For example
     * "users/u1/orders/o9" splits into 4 parts and yields document o9 in subcollection orders
     * under users/u1.
     */
    private DocumentReference documentRef(String path) {
        DocumentReference reference = null;
        String pathVal[] = path.split("/");
        if (loggingEnabled) {
            Log.d(TAG, "getDocumentReference pathVal " + pathVal);
        }
        if (path != null) {
            if (loggingEnabled) {
                Log.d(TAG, "getDocumentReference pathVal length " + pathVal.length);
            }
            if (pathVal.length == 2) {//Collection Id Document Id
                reference = firestore.collection(pathVal[0]).document(pathVal[1]);
            } else if (pathVal.length == 4) { //Collection Id Document Id SubCollection Id SubDocument Id
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]);
            } else if (pathVal.length == 6) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]);
            } else if (pathVal.length == 8) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]);
            } else if (pathVal.length == 10) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]).collection(pathVal[8]).document(pathVal[9]);
            } else if (pathVal.length == 12) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]).collection(pathVal[8]).document(pathVal[9]).collection(pathVal[10]).document(pathVal[11]);
            } else if (pathVal.length == 14) {
                reference = firestore.collection(pathVal[0]).document(pathVal[1]).collection(pathVal[2]).document(pathVal[3]).collection(pathVal[4]).document(pathVal[5]).collection(pathVal[6]).document(pathVal[7]).collection(pathVal[8]).document(pathVal[9]).collection(pathVal[10]).document(pathVal[11]).collection(pathVal[12]).document(pathVal[13]);
            }
        }
        return reference;
    }

    /**
     * Attaches a real-time snapshot listener, so Firestore calls onEvent with the first snapshot
     * and again after each later change in the collection. The listener registration that
     * addSnapshotListener returns is not kept here.
     */
    public void registerCollectionCallbackListener(final String path) {
        CollectionReference reference = collectionRef(path);
        if (loggingEnabled) {
            Log.d(TAG, "registerCollectionCallbackListener " + path);
        }
        // reference is null when the path has an even or out-of-range segment count; no listener
        // is added then.
        if (reference == null) {
            return;
        }
        reference.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                // On a listen error the callback is not told anything; the error is only logged
                // when logging is on, and snapshots is not read.
                if (e != null) {
                    if (loggingEnabled)
                        Log.w(TAG, "listen:error", e);
                    return;
                }

                // The first snapshot reports every existing document as ADDED, so the callback
                // gets one onResult per document before any live changes arrive.
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    switch (dc.getType()) {
                        case ADDED:
                            if (loggingEnabled)
                                Log.d(TAG, "New doc: " + dc.getDocument().getData());
                            // All three change types send code 1 with the path, so the receiver
                            // cannot tell adds, edits and removals apart by code. The payload is
                            // the map's toString form, such as {name=Ann}, not JSON.
                            String addMapStr = (dc.getDocument() != null && dc.getDocument().getData() != null) ? dc.getDocument().getData().toString() : null;
                            callback.onResult(1, path, addMapStr);
                            break;
                        case MODIFIED:
                            if (loggingEnabled)
                                Log.d(TAG, "Modified doc: " + dc.getDocument().getData());
                            String modifyMapStr = (dc.getDocument() != null && dc.getDocument().getData() != null) ? dc.getDocument().getData().toString() : null;
                            callback.onResult(1, path, modifyMapStr);
                            break;
                        case REMOVED:
                            if (loggingEnabled)
                                Log.d(TAG, "Removed doc: " + dc.getDocument().getData());
                            String removeMapStr = (dc.getDocument() != null && dc.getDocument().getData() != null) ? dc.getDocument().getData().toString() : null;
                            // For a removal, getData holds the document's last known content, so
                            // the removed fields are still sent.
                            callback.onResult(1, path, removeMapStr);
                            break;
                    }
                }

            }
        });
    }


    /**
     * One-shot read of a whole collection. An invalid path is reported at once through onDetail
     * with -1. On success each document's data becomes one JSONObject in a JSONArray, and the
     * array's text goes to onAction with the path and the caller's request id; a failed task goes
     * to onDetail with -1.
     */
    public void readCollectionPath(final String path, final String requestid) {
       if(loggingEnabled){ Log.d(TAG, "readCollectionPath " + path); }
        CollectionReference reference = collectionRef(path);
        if (reference == null) {
            callback.onDetail(-1, path, "invalid collection path ", requestid);
            return;
        }
        reference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                              @Override
                              public void onComplete(Task<QuerySnapshot> task) {
                                  if (task.isSuccessful()) {
                                      JSONArray arr = new JSONArray();
                                      // An empty collection gives no iterations, so onAction
                                      // receives "[]".
                                      for (DocumentSnapshot document : task.getResult()) {
                                          Log.d(TAG, document.getId() + " => " + document.getData());
                                          Map<String, Object> jsonMap = document.getData();
                                          JSONObject json = new JSONObject(jsonMap);
                                          arr.put(json);
                                      }
                                     if(loggingEnabled){  Log.d(TAG, "readCollection json " + arr.toString()); }
                                      callback.onAction(arr.toString(), path, requestid);
                                  } else {
                                      Log.d(TAG, "Error getting documents: ", task.getException());
                                      // toString on the exception gives its class name followed by
                                      // its message.
                                      callback.onDetail(-1, path, task.getException().toString(), requestid);
                                  }
                              }
                          }
        );
    }


    /**
     * Unlike the read methods, path is passed to collection() unsplit and documentid names the
     * document inside it. A plain set without merge replaces the whole document, so fields missing
     * from jsonData are removed.
     */
    public void writeCollectionPath(final String documentid, final String jsonData, final String path) {
        try {
            // Parsing with JSONObject first makes non-object text such as "[1]" fail with
            // JSONException, which reaches onFailed instead of Gson.
            JSONObject json = new JSONObject(jsonData);
            // Gson maps untyped JSON numbers to Double by default, so a value of 3 is stored in
            // Firestore as 3.0.
            Map<String, Object> map = new Gson().fromJson(
                    json.toString(), new TypeToken<HashMap<String, Object>>() {
                    }.getType()
            );
            firestore.collection(path).document(documentid).set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "writeCollection DocumentSnapshot successfully written!");
                    // onCompleted carries no path or id, so overlapping writes cannot be told
                    // apart by the receiver.
                    callback.onCompleted();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, "writeCollection Error writing document", e);
                    callback.onFailed(-1, e.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailed(-1, e.getMessage());
        }

    }

    /**
     * One-shot read of a single document, reported through onAction as JSON text or through
     * onDetail with -1 and a reason, each tagged with the request id.
     */
    public void readDocumentPath(final String path, final String requestid) {
        if(loggingEnabled){ Log.d(TAG, "readDocumentPath " + path); }
        DocumentReference reference = documentRef(path);
        if (reference == null) {
            callback.onDetail(-1, path, "invalid document path ", requestid);
            return;
        }
        reference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    Log.d(TAG, "DocumentSnapshot collection: " + task.getResult().toString());
                    // Reading a missing document still succeeds as a task, with exists() false, so
                    // absence is handled here rather than in the failure branch.
                    if (document != null && document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + task.getResult().getData().toString());
                        Map<String, Object> jsonMap = task.getResult().getData();
                        JSONObject json = new JSONObject(jsonMap);
                        if(loggingEnabled){ Log.d(TAG, "readDocumentPath json " + json); }
                        Log.d(TAG, "mCallback "+callback);
                        callback.onAction(json.toString(), path, requestid);
                    } else {
                        Log.d(TAG, "No such document");
                        callback.onDetail(-1, path, "document not exists ", requestid);
                    }
                } else {
                    Log.d(TAG, "get failed with ", task.getException());
                    callback.onDetail(-1, path, task.getException().toString(), requestid);
                }
            }
        });
    }


    /**
     * Merges the fields of jsonData into path/documentId/subCollection/subDocumentId. Firestore
     * creates the document if it is absent and keeps any fields not named in the map. Neither
     * outcome reaches the callback; both are only logged.
     */
    public void appendDocumentFeild(final String path, final String jsonData, final String documentId, final String subCollection, final String subDocumentId) {
        try {
            JSONObject json = new JSONObject(jsonData);
            Map<String, Object> map = new Gson().fromJson(json.toString(), new TypeToken<HashMap<String, Object>>() {
            }.getType());

            // path goes straight to collection(), which accepts a slash-separated collection path,
            // rather than through collectionRef.
            firestore.collection(path).document(documentId)
                    .collection(subCollection).document(subDocumentId)
                    .set(map, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "appendDocumentFeild DocumentSnapshot successfully written!"+subDocumentId);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, "appendDocumentFeild Error writing document" + subDocumentId + " exception : " + e);

                }
            });


        } catch (JSONException e) {
            // Malformed JSON is only printed to the error stream; the caller hears nothing.
            e.printStackTrace();
        }


    }

    /**
     * Merges jsonData into the document that documentRef resolves from path, then echoes isRefresh
     * back to the callback. Success goes to onStatusChanged with 200 and failure goes to onUpdate
     * with 400.
     */
    public void updateDocumentPath( final String path,final String jsonData,  final boolean isRefresh) {
        DocumentReference reference = documentRef(path);
        if(loggingEnabled) {
            Log.d(TAG, "updateDocumentPath " + path+" data : "+jsonData+" isRefresh : "+isRefresh);
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            Map<String, Object> map = new Gson().fromJson(json.toString(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if(loggingEnabled) {
                Log.d(TAG, " document ref "+ reference );
            }
            // When path has an odd or out-of-range segment count, reference is null, so this call
            // throws and the catch below reports it through onUpdate with 400.
            reference.set(map, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "updateCollectionPath DocumentSnapshot successfully written!"+path);
                            callback.onStatusChanged(200, "updated successfull ", isRefresh);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, "updateCollectionPath Error writing document" + path + " exception : " + e);
                    callback.onUpdate(400, e.toString(), isRefresh);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdate(400, e.toString(), isRefresh);
        }
    }


}
