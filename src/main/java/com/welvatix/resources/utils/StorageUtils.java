package com.welvatix.resources.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
   /**
    * Bytes per kilobyte; every size in this class is floored to whole kilobytes by dividing by
    * this.
    */
   private static final long divisionfactor = 1024L;

   private static final int JPEG_IMG_BYTES = 3;

   private static final int PNG_IMG_BYTES = 4;

   /**
    * Checks the external storage validity.
    *
    * @return {@code true} if valid, otherwise {@code false}
    */
   public static boolean checkExternalStorageValid() {
      // Writable already implies readable, so this is true only when the state is MEDIA_MOUNTED.
      return isExternalStorageWritable() && isExternalStorageReadable();
   }

   /**
    * returns the available external memory in kb.
    */
   public static long getAvailableExternalMemorySize() {
      // Stays 0 when storage is not mounted for writing, so the external space checks then return
      // false for any non-negative size.
      long availableSpace = 0L;
      if (isExternalStorageAccessibleforWrite()) {
         File path = Environment.getExternalStorageDirectory();
         StatFs stat = new StatFs(path.getPath());
         long blockSize = stat.getBlockSize();
         long availableBlocks = stat.getAvailableBlocks();
         // Multiplied as longs; e.g. 1,000 free blocks of 4,096 bytes give 4,096,000 bytes, which
         // is 4,000 KB.
         availableSpace = availableBlocks * blockSize;
         availableSpace /= divisionfactor;
      }
      return availableSpace;
   }

   /**
    * returns the available internal memory in kb.
    */
   public static long getAvailableInternalMemorySize() {
      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      long availableSpace = availableBlocks * blockSize;
      return availableSpace / divisionfactor;
   }

   /**
    * returns boolean value if the external storage is accessible.
    */
   public static boolean isExternalStorageAccessibleforWrite() {
      boolean mExternalStorageAvailable = false;
      String state = Environment.getExternalStorageState();
      // Only MEDIA_MOUNTED counts; read-only media leaves the result false.
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         // We can read and write the media
         mExternalStorageAvailable = true;
      } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
         // We can only read the media
      }
      return mExternalStorageAvailable;
   }

   /* Checks if external storage is available for read */
   private static boolean isExternalStorageReadable() {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
         return true;
      }
      return false;
   }

   /* Checks if external storage is available for read and write */
   private static boolean isExternalStorageWritable() {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         return true;
      }
      return false;
   }

   /**
    * @param wd - desired width
    * @param ht -desired height
    */
   public static boolean isSpaceAvailableOnExternalStorage(int wd, int ht) {

      // Estimates 3 bytes per pixel and floors to kilobytes, so the value is in KB; e.g. 1000 x
      // 1000 gives 3,000,000 bytes, which is 2,929 KB.
      long sizeInBytes = (wd * ht * JPEG_IMG_BYTES) / divisionfactor;

      long availMemInKb = StorageUtils.getAvailableExternalMemorySize();

      // Strictly greater, so free space equal to the estimate counts as not enough.
      return (availMemInKb > sizeInBytes) ? true : false;
   }

   /**
    * Function to check whether required memory is available on EXTERNAL storage to
    * store the needed file.
    *
    * @param byteCount The byte count of the file whose space is needed
    * @return a boolean value "true" if memory available and "false" if not
    */
   public static boolean isSpaceAvailableOnExternalStorage(long byteCount) {
      long availMemInKb = StorageUtils.getAvailableExternalMemorySize();
      // The byte count is floored to KB first, so anything under 1,024 bytes needs only 1 KB free.
      return (availMemInKb > (byteCount / divisionfactor)) ? true : false;

   }

   /**
    * Function to check whether required memory is available on INTERNAL storage to
    * store the needed file.
    *
    * @param byteCount The byte count of the file whose space is needed
    * @return a boolean value "true" if memory available and "false" if not
    */
   public static boolean isSpaceAvailableOnInternalStorage(long byteCount) {
      long availMemInKb = StorageUtils.getAvailableInternalMemorySize();
      // Unlike the external checks, equality passes here: true when the floored size is at most
      // the free KB.
      return ((byteCount / divisionfactor) > availMemInKb) ? false : true;
   }



}
