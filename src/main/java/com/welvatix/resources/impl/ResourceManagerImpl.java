/*
 * Manages an app's files on external storage: it deletes generated, downloaded and text-image
 * folders, builds text-image paths, reads an SQL file as text, saves group thumbnails and keeps a
 * per-user saved-avatars list file. Folder and file paths come from static PathQueryImpl methods
 * or from the superclass's getPathQuery(). The class shares two static fields: a lazily created
 * singleton and a mount flag that canProceed checks. storeCustomizedAvatar reads the list file,
 * may evict the oldest entry through cleanOldSavedAvatarFolder, and then rewrites the whole file.
 */
package com.welvatix.resources.impl;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ResourceManagerImpl extends ResourceManagerClientImpl {

	private static final String TAG = " ResourceManagerImpl ";

	/**
	 * Created once by getInstance and reused for the life of the process.
	 */
	private static ResourceManager impl = null;

	private static boolean isSDCardStorageMounted = false;

	public ResourceManagerImpl(Context context) {
		super(context);
	}

	/**
	 * Throws SDCARD_UNMOUNTED whenever the static flag is false; no other state is consulted.
	 */
	private static void canProceed() throws ResourceException {
		if (!isSDCardStorageMounted)
			throw new ResourceException(" SDCard is unmounted "
					, ResourceException.SDCARD_UNMOUNTED);
	}
	
	/**
	 * Deletes depth-first: it recurses into each child, then removes the directory only if it is
	 * empty by then; a plain file is removed directly.
	 */
	public static void deleteFoldersForSavedAvatars(File folder) {

	    if (folder.isDirectory()) {
	    	
	    	Log.d(TAG,"deleteFoldersForSavedAvatars dir **************"+folder.getAbsolutePath()+"  **************");

	    	if (folder.list().length == 0) {
	    		//no more files
	    		folder.delete();
	    		
	    	} else {
	            String files[] = folder.list();
	            for (String temp : files) {
	                File fileDelete = new File(folder, temp);

	                //recursive delete
	               deleteFoldersForSavedAvatars(fileDelete);

	               
	            }
	            // The list is taken again after recursion because a child that failed to delete
	            // keeps this directory non-empty, and the directory is then left in place.
	            if (folder.list().length == 0) {
	            	
	           	 	folder.delete();
	           	 
	           	 
	            }
	    	}
	    } else {
	        Log.d(TAG,"delete file :"+folder.getAbsolutePath());
	        folder.delete();
	    }
	}

	/**
	 * Stores the application context rather than the caller's context, so an Activity passed in is
	 * not kept by the singleton.
	 */
	public static ResourceManager getInstance(Context context) {
		if (impl == null) {
			impl = new ResourceManagerImpl(context.getApplicationContext());
		}
		return impl;
	}

	/**
	 * Each line of the file becomes one list entry; a missing file raises IOException, so callers
	 * must create the file first.
	 */
	private List<String> readSavedAvatarsFromFilePath(String path)
			throws IOException {
		
		List<String> list = new ArrayList<String>();
		
		BufferedReader br = new BufferedReader(new FileReader(new File(path)));

		String line = null;
		while ((line = br.readLine()) != null) {
			list.add(line);
		}

		br.close();
		return list;

	}

	/**
	 * Stops at the first child that cannot be removed and returns false, leaving its remaining
	 * siblings undeleted; for a path that does not exist, isDirectory is false and delete()
	 * returns false.
	 */
	private boolean removeDirectoryRecursive(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = removeDirectoryRecursive(new File(dir,
						children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Renames the entry first, so its original name is freed before the delete; for example /x/a
	 * becomes /x/a12345 with the millisecond clock appended. If the rename fails, the delete
	 * targets a path that does not exist and the original stays.
	 */
	private void renameDelete(File toDelete) {
		File rename = new File(toDelete.getAbsolutePath()
				+ System.currentTimeMillis());
		toDelete.renameTo(rename);
		rename.delete();
	}

	@Override
	public void cleanGeneratedFolder(String userId, String newPath,
			String newDefaultPath) {

		String generatedUserPath = PathQueryImpl.getGeneratedPath(userId);
		File file = new File(generatedUserPath);

		if (file.exists()) {

			Log.d(TAG, "deleting");
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				for (File toDelete : listFiles) {

					// Keeps only entries whose absolute path matches newPath or newDefaultPath,
					// ignoring case; every other child of the user's generated folder is removed.
					if (toDelete.getAbsolutePath().equalsIgnoreCase(newPath)
							|| toDelete.getAbsolutePath().equalsIgnoreCase(
									newDefaultPath)) {
						Log.d(TAG, "Not Deleting:" + newPath);
					} else {
						delete(toDelete);
					}
				}
			}

		} else {

			Log.d(TAG, "generatedDir :" + file.getAbsolutePath() + " exists:"
					+ file.exists());
		}
	}

	@Override
	public void cleanOldSavedAvatarFolder(String userId, String oldestSavedAvatarName) {
		String generatedUserPath = PathQueryImpl.getGeneratedPath(userId);
		File file = new File(generatedUserPath);

		if (file.exists()) {
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				for (File toDelete : listFiles) {
					// Matches by folder name, ignoring case; callers pass the hashCode string of
					// an avatar entry, as storeCustomizedAvatar does.
					if (toDelete.getName().equalsIgnoreCase(oldestSavedAvatarName)) {
						Log.d(TAG, "Deleting oldest saved avatar folder: " + oldestSavedAvatarName);
						delete(toDelete);
					}
				}
			}
		} else {
			Log.d(TAG, "generatedDir :" + file.getAbsolutePath() + " exists:"
					+ file.exists());
		}
		Thread.dumpStack();
		
	}
	
	@Override
	public void clearTextImageDirectory(int userId, boolean isClipString) {
		String textImagesDirectory = PathQueryImpl.getTextImagePath(userId + "", isClipString);
		File textImagesDirectoryFile = new File(textImagesDirectory);
		if (textImagesDirectoryFile.exists()) {
			try {
				// Any failure during deletion is swallowed, so callers get no signal.
				delete(textImagesDirectoryFile);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * delete a dir with all its files.
	 * 
	 * @param toDelete
	 */
	public void delete(File toDelete) {

		// Same depth-first order as deleteFoldersForSavedAvatars, but every removal goes through
		// renameDelete; a directory that still has entries after recursion is left in place.
		if (toDelete.isDirectory()) {
			Log.d(TAG,
					"delete dir **************" + toDelete.getAbsolutePath()
							+ "  **************");

			if (toDelete.list().length == 0) {
				// no more files
				renameDelete(toDelete);

			} else {
				String files[] = toDelete.list();
				for (String temp : files) {
					File fileDelete = new File(toDelete, temp);

					// recursive delete
					delete(fileDelete);

				}
				if (toDelete.list().length == 0) {
					renameDelete(toDelete);
				}
			}
		} else {
			Log.d(TAG, "delete file :" + toDelete.getAbsolutePath());
			renameDelete(toDelete);
		}
	}

	@Override
	public boolean deleteAnimationGeneratedImage(int userId,
			String groupResourceId, String animationId) {
		Log.d(TAG, "deleteAnimationGeneratedImage  animation_id = "
				+ animationId);
		String filePath = PathQueryImpl.getGeneratedAnimationIDImagePath(
				userId + "", groupResourceId, animationId);

		Log.d(TAG, "deleteIndividualAnimationFile filePath :" + filePath);

		/**
		 * delete files and folders associated with filePath
		 */

		File fileToDelete = new File(filePath);
		// Returns false when the path is missing or any part of it cannot be removed.
		return removeDirectoryRecursive(fileToDelete);
	}

	@Override
	public boolean deleteAnimationResources(int userId,
			String groupResourceId, String animationPackId) {
		Log.d(TAG, "deleteAnimationFile  animation_id = " + animationPackId);
		String filePath = PathQueryImpl.getDownloadedAnimationIdPath(
				(userId + ""), animationPackId);
		Log.d(TAG, "deleteIndividualAnimationFile filePath :" + filePath);

		/**
		 * delete files and folders associated with filePath
		 */

		File fileToDelete = new File(filePath);
		// The result of this delete is ignored; the return value reflects only the generated-image
		// deletion below.
		removeDirectoryRecursive(fileToDelete);
		
		return deleteAnimationGeneratedImage(userId, groupResourceId, animationPackId);

	}

	@Override
	public void deleteGIFDirectory(Context context) {

		String gifDestination = PathQueryImpl.getGIFPathForSave(context);
		File toDelete = new File(gifDestination);
		if (toDelete.exists()) {
			delete(toDelete);
		}
	}

	@Override
	public boolean deleteGroupResourcesImage(int userId, String groupResourceId) {
		String filePath = PathQueryImpl.getDownloadedGroupIdPath(userId + "",
				groupResourceId);
		File destFile = new File(filePath);
		return removeDirectoryRecursive(destFile);
	}

	@Override
	public boolean deleteResources() {
		Log.d(TAG, "deleteResources ");
		
		File toDelete = new File(PathQueryImpl.EXTERNAL_STORAGE_APP_DIRECTORY);
		Log.d(TAG, "deleteResources toDelete " + toDelete);
		
		// Wipes the whole app directory and then recreates it empty; the result is true only if
		// the directory exists after mkdir.
		delete(toDelete);
		toDelete.mkdir();
		return toDelete.exists();

	}

	@Override
	public void deleteSavedAvatarsFile(String userId) {
		String savedAvatarsPath = getPathQuery().getSavedAvatarPath(userId);
		File toDelete = new File(savedAvatarsPath);
		if(toDelete.exists()){
			// Removes only the list file; the avatar folders under the generated path stay.
			toDelete.delete();
		}
		

	}

	@Override
	public String generateTextImageDirectory(int userId, String type,
			boolean isClipString) {
		String textImagesDir = PathQueryImpl.getTextImagePath(userId + "",
				isClipString);
		File textImagesFile = new File(textImagesDir);
		if (!textImagesFile.exists()) {
			textImagesFile.mkdirs();
		}
		String textImagesDirForText = null;
		// A null type still creates the base folder and then returns null.
		if (type == null)
			textImagesDirForText = null;
		else {
			int hash = type.hashCode();
			// The folder key is the type's hashCode prefixed with "X".
			String key = "X" + hash;
			textImagesDirForText = PathQueryImpl.getTextImagePathForText(
					userId + "", key, isClipString);
			File textImagesDirForTextFile = new File(textImagesDirForText);
			if (!textImagesDirForTextFile.exists()) {
				// mkdir creates only this last level, which works because the base folder was
				// ensured just above.
				textImagesDirForTextFile.mkdir();
			}
		}
		return textImagesDirForText;
	}

	@Override
	public List<String> generateTextImagePaths(int userId, String type,
			int offset, int count, boolean isClipString) {
		String textImagesDir = PathQueryImpl.getTextImagePath(userId + "",
				isClipString);
		File textImagesFile = new File(textImagesDir);
		if (!textImagesFile.exists()) {
			textImagesFile.mkdir();
		}
		// Here type is used unchanged as the folder key, without the "X"+hash step, and this
		// folder is not created.
		String textImagesDirForText = PathQueryImpl.getTextImagePathForText(
				userId + "", type, isClipString);
		List<String> result = new ArrayList<String>(count);
		for (int index = 0; index < count; index++) {
			// With offset 10 and count 2 the result is dir/10_0.png and dir/10_1.png; count 0
			// gives an empty list, and a negative count makes the ArrayList constructor throw
			// IllegalArgumentException.
			String filePath = textImagesDirForText + File.separator + offset
					+ "_" + index + ".png";
			result.add(filePath);
		}
		return result;

	}

	@Override
	public String getCertificatPath(Context context) {
		return PathQueryImpl.getCertificatPath(context);

	}

	@Override
	public String getKeyStorePath(Context context) {
		return PathQueryImpl.getKeyStorePath(context);
	}



	@Override
	public String getResourcesDbFileString(String dbName) {
		// Returns the whole file as one string, or null when the file is missing or cannot be
		// read; IOUtils.toString decodes with the platform default charset.
		String initSql = null;
		String sqlFileName = PathQueryImpl.getResourcesSqlFile(dbName);
		FileInputStream fileStream = null;

		try {

			File initSqlFile = new File(sqlFileName);
			if (initSqlFile != null) {
				if (initSqlFile.exists()) {
					fileStream = new FileInputStream(initSqlFile);
					if (fileStream != null) {
						initSql = IOUtils.toString(fileStream);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Error loading init SQL from raw", e);
			return initSql;

		} catch (SQLException sqle) {
			Log.e(TAG, "Error executing init SQL", sqle);
			return initSql;
		} finally {
			// Closing in finally releases the stream on both the success and the error paths.
			if (fileStream != null) {
				IOUtils.closeQuietly(fileStream);
				fileStream = null;
			}

		}
		return initSql;

	}

	@Override
	public void saveDownloadedGroupThumbnail(int userId, String groupResourceId,
			byte[] thumbnail) throws ResourceException{
		// An empty or null thumbnail is ignored without an error.
		if (thumbnail == null || thumbnail.length == 0) {
			return;
		}

		String fileName = groupResourceId + ".png";
		String destinationPath = PathQueryImpl.getDownloadedGroupIdPath(userId +"", groupResourceId);
		File destinationFile = null;
		Log.v(TAG, " saveAnimationPackThumbnail path = " + destinationPath);
		try {
			new File(destinationPath).mkdirs();
			destinationFile = new File(destinationPath + File.separator + fileName);
			// Writes <groupResourceId>.png inside the group folder, replacing any earlier file of
			// that name.
			FileOutputStream outputStream = new FileOutputStream(destinationFile, false);
			outputStream.write(thumbnail);
			outputStream.close();
			
			
			
			Log.e(TAG, "saveDownloadedGroupThumbnail done destinationFile :"+destinationFile.getAbsolutePath());
			
		} catch (Exception fe) {
			if (destinationFile != null) {
				
				Log.e(TAG, "saveDownloadedGroupThumbnail file not fpound :"+destinationFile.getAbsolutePath());
			}
			fe.printStackTrace();
			
			// Every failure, including an I/O error, is reported as FILE_FORMAT_ERROR.
			throw new ResourceException(fe.getMessage(), ResourceException.FILE_FORMAT_ERROR);
			
		}

		

		
	}

	@Override
	public List<String> readSavedAvatars(String userId) throws ResourceException  {
		String savedAvatarPath = getPathQuery().getSavedAvatarPath(userId);
		
		List<String> list = new ArrayList<String>();
		BufferedReader br = null;
		
		try {
			
			// One avatar per line, oldest first; a missing or unreadable file is reported as
			// FILE_NOT_FOUND.
			br = new BufferedReader(new FileReader(new File(savedAvatarPath)));

			String line = null;
			while ((line = br.readLine()) != null) {
				list.add(line);
			}

			br.close();
		} catch (IOException e) {
			if(br !=null){
				try{
					br.close();
				}catch (Exception ffe) {
				}
			}
			throw new ResourceException(" Avtar file is missing from the path"
					, ResourceException.FILE_NOT_FOUND);
		}

		return list;
		

	}

	@Override
	public void storeCustomizedAvatar(Context context,String userId,
			String customizedAvatar) throws ResourceException {
		
		
		BufferedWriter bfw = null;
		try {
			
			// The generated folder must exist before the list file inside it can be created.
			String generatedUserPath = PathQueryImpl.getGeneratedPath(String.valueOf(userId));
			
			File generatedUserPathFile = new File(generatedUserPath);
			if (!generatedUserPathFile.exists()) {
				generatedUserPathFile.mkdirs();
			}
			
			
			
			
			String savedAvatarPath = getPathQuery().getSavedAvatarPath(String.valueOf(userId));
			
			File file = new File(savedAvatarPath);
			if (!file.exists()) {
				// creating new file
				
				Log.d(TAG,"Creating new file: "+savedAvatarPath);
				
				// An empty file lets the read below succeed on the first save.
				file.createNewFile();
			}

			List<String> savedList = readSavedAvatarsFromFilePath(savedAvatarPath);

			// Removing an existing copy moves a re-saved avatar to the end; remove drops only the
			// first occurrence.
			if (savedList.contains(customizedAvatar)) {
				savedList.remove(customizedAvatar);
				
			}

			// Eviction happens only when the size equals the maximum exactly. If the maximum were
			// 3 and the file held a, b, c, saving d deletes folder "97" (the hashCode of "a") and
			// writes b, c, d; saving b instead leaves a, c, so nothing is evicted and a, c, b is
			// written.
			if (savedList.size() == PathQueryImpl.MAX_SAVED_AVATAR_COUNT) {
				cleanOldSavedAvatarFolder(userId, String.valueOf(savedList.get(0).hashCode()));
				
				savedList.remove(0);
				

			}

			savedList.add(customizedAvatar);
			
			
			
			// The file is rewritten from scratch, not appended, and each entry ends with a
			// newline.
			bfw = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), false));
			
			
			Iterator<String> iterator = savedList.iterator();
			while (iterator.hasNext()) {
				bfw.write(iterator.next() + "\n");

			}
			
			
			
			bfw.close();

		}  catch (IOException e) {
			
			if(bfw !=null){
				try{
					bfw.close();
				}catch (Exception ffe) {
				}
			}
			
			// Any I/O failure while creating, reading or writing is reported as FILE_NOT_FOUND.
			throw new ResourceException(" Avtar file is missing from the path",ResourceException.FILE_NOT_FOUND);
		}

	}
}
