/*
 * Two-level bitmap cache with an in-memory LruCache and a DiskLruCache, where remove, put and get
 * hold one lock. put fills memory when the key is absent there and writes to disk when the disk
 * lacks the key; while memCache is null it does nothing. get reads only the disk level, and
 * getFromMemory reads the memory level. A disk entry holds, in value index 0, a Java-serialized
 * byte array of the bitmap's PNG encoding, which readFromDisk decodes back.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BitmapCache
{

	private static BitmapCache instance = null;
	private LruCache<String, Bitmap> memCache;
	private DiskLruCache diskCache;
	private boolean writing;
	private Object lock = new Object();
	public void remove(String key) throws IOException {

		synchronized (lock) {
			if(memCache!=null) memCache.remove(key);
			if(diskCache!=null && diskCache.get(key)!=null){
				diskCache.remove(key);
			}

		}
	}

	public void put(String key, Bitmap bitmap) throws IOException {
		synchronized (lock) {
			if(memCache!=null) {
				if (getFromMemory(key) == null) {
					memCache.put(key, bitmap);
				}
				if (diskCache!=null && diskCache.get(key) == null) {
					writeToDisk(key, bitmap);
				}
			}
		}

	}

	public void writeToDisk(String key, Bitmap bitmap)  {


		DiskLruCache.Editor editor = null;
		ObjectOutputStream obj_out = null;
		try {
			// DiskLruCache.edit returns null while another edit of the same key is open, and then
			// nothing is written.
			editor = diskCache.edit(key);
			if(editor == null)
			{
				return;
			}
			obj_out = new ObjectOutputStream(editor.newOutputStream(0));
			// A Bitmap is not Serializable, so its PNG bytes are what is serialized.
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			obj_out.writeObject(png.toByteArray());
			editor.commit();
		}
		catch (IOException e) {
		}
		finally {
			try {
				if(obj_out!=null) obj_out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public Bitmap getFromMemory(String key){
		return memCache == null ? null : memCache.get(key);
	}
	public Bitmap get(String key) {

		synchronized (lock) {
			// Waits on lock while writing is set; an interrupt only restarts the wait.
			while (writing) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					continue;
				}
			}

			return diskCache != null ? readFromDisk(key) : null;
		}

	}

	public Bitmap readFromDisk(String key) {


		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = diskCache.get(key);
			if(snapshot!=null){

				// The entry holds the bitmap's PNG bytes, Java-serialized by writeToDisk.
				ObjectInputStream input = new ObjectInputStream(snapshot.getInputStream(0));
				byte[] png = (byte[]) input.readObject();
				return BitmapFactory.decodeByteArray(png, 0, png.length);
			}

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		finally {
			// Closing the snapshot closes its input stream as well.
			if(snapshot!=null) snapshot.close();
		}

		return null;

	}

}
