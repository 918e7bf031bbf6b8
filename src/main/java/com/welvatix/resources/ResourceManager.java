package com.welvatix.resources;

import android.content.Context;

import com.welvatix.resources.oModelClient.AvConfig;
import com.welvatix.resources.oModelClient.Avatar;
import com.welvatix.resources.oModelClient.ColorComplements;
import com.welvatix.resources.oModelClient.ColorSwatch;
import com.welvatix.resources.oModelClient.CustomizedAvatar;

import java.util.List;

/**
 * 
 * Access to the avatar, animation and generated image resources.
 *
 */
public interface ResourceManager 
{
	
	/**
	 * Prefix used to name high-resolution pack files.
	 */
	public static final String HIGHRESPACKEXTENSION = "high_";
	public static final String GIF_EXTN = ".gif";
	public static final String MP4_EXTN = ".mp4";
	
	
	
	/**
	 * Returns the Avatar JSON for a particular avatarId 
	 * passed to this API
	 * 
	 * @param categoryId avatar category
	 * @param avatarId avatar Id
	 * 
	 * @return
	 */
	public Avatar getAvatarJsonByAvatarId(String categoryId, String avatarId) throws ResourceException;

	/**
	 * Returns the Avatar Configuration JSON for any avatarCategory 
	 * passed to this API
	 * 
	 * @param avatarCategory avatar category 
	 * 
	 * @return
	 */
	public AvConfig loadAvatarConfigJsonByAvatarCategory(String avatarCategory) throws ResourceException;

	
	/**
	 * The function returns the default picture path.
	 * @return
	 */
	public String getFilePathToDefaultPicture();

	/**
	 * The function returns the default downloaded picture path.
	 * 
	 * @return
	 */
	public String getFilePathToDefaultPictureDownload();
	

	/**
	 * 
	 * The function returns the location of the saved images.
	 * 
	 * @return
	 */
	public String getFilePathToDownloadedGif();
	
	/**
	 * @return
	 */
	public String getFilePathToHighGif();
	
	
	/**
	 * @return hidden file path
	 */
	public String getFilePathToHiddenGif();
	
	/**
	 * Root directory path for this module's resources.
	 */
	public String getXpressoRootPath();
	
	
	
	/**
	 * @param animationID
	 * 
	 * @param avatarID
	 * 
	 * @param fileName
	 * 
	 * @return <code>true</code> if all files and folders were deleted.<br/>
	 * 
	 * <code>false</code> otherwise.<br/>
	 * 
	 * @throws ResourceException
	 * 
	 */
	
	public boolean deleteAnimationResources(int animationID, String avatarID, String fileName) throws ResourceException;
	
	/**
	 * This API will clear all the temporary folder data for specific avatar. 
	 * 
	 * @param avatarId
	 * @param dirName
	 *        full name of the directory, the hash code generated for each set of zIds. 
	 * @param text
	 * @throws ResourceException
	 */
	public void cleanGeneratedFolder(String avatarId, String dirName, String text) throws ResourceException;
	
	/**
	 * @param mType
	 * @param keepFirst
	 * @throws ResourceException
	 */
	void clearTextImageDirectory(int mType, boolean keepFirst) throws ResourceException;
	
	/**
	 * Converts a color string to a color value
	 * @param mainColor
	 * @return
	 */
	public int convertToColor(String mainColor) ;
	
	/**
	 * convert to hex
	 * @param red
	 * @param green
	 * @param blue
	 * @return
	 */
	public String convertToHex(int red, int green, int blue);

	
	/**
	 * @param c
	 */
	public  void deleteGIFDirectory(final Context c);
	
	/**
	 * Retrieves the color complement of the passed hex color
	 * @param colorHex
	 * @return
	 */
	public ColorComplements getColorComplement(String colorHex, String tableName, String categoryId);
	
	/**
	 * Retrieves list of the compatible colors for the required avatar and accessory
	 * @return
	 */
	public ColorSwatch getColorSwatchs(String categoryId, String colorSwatchName) throws ResourceException;
	
	/**
	 * Both lookups need a Context and may throw ResourceException.
	 */
	public String getKeyStorePath(Context context) throws ResourceException;
    public String getCertificatPath(Context context) throws ResourceException;

	
	/**
	 * @param dbName
	 * 
	 * @return the path of the db file
	 */
	public String getResourcesDbFileString(String dbName) throws ResourceException;
	
	
	/**
	 * This function will generate the text images and 
	 * returns the path to the folder. 
	 * 
	 * @return
	 * 			absolute path
	 */
	public String generateTextImageDirectory(int type, String text, boolean pack) throws  ResourceException;
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public List<String> generateTextImagePaths(int type, String text, int start, int end, boolean pack) throws ResourceException;
	
	
	/**
	 * @param aid
	 * @param zIds
	 * @param text
	 */
	public  boolean deleteAnimationGeneratedImage(int aid, String zIds, String text);
	
	/**
	 * @param groupId
	 * @param fileName - name of the file downloaded
	 * @throws ResourceException
	 */
	public  boolean deleteGroupResourcesImage(int groupId, String fileName) throws  ResourceException;
	
	/**
	 * Reads the binary buffer into customized avatar
	 * @param buffer
	 * @return
	 */
	public CustomizedAvatar getAvatarFromCustomizedBytes(byte[] buffer) throws ResourceException;
	
	/**
	 * Retrieves the buffer from the customizedAvatar
	 * @param customizedAvatar
	 * @return
	 */
	public byte[] getCustomizedAvatarBytes(CustomizedAvatar customizedAvatar) throws ResourceException;
	
	/**
	 * Saves the avatar
	 * @param c
	 * @param name
	 * @param avatar
	 */
	public void storeCustomizedAvatar(final Context c, final String name, final String avatar) throws ResourceException;

	
	/**
	 * Reads the file which is saved by the name saveId
	 * @param saveId
	 * @return
	 */
	public CustomizedAvatar getCustomizedAvatar(String saveId) throws ResourceException;
	
	/**
	 * @param imageName
	 * @throws ResourceException
	 */
	public void deleteSavedAvatarsFile(String imageName) throws ResourceException;
	
	/**
	 * @param location 
	 * 
	 * @return reads the list of avatars stored in last save
	 */
	List<String> readSavedAvatars(String location) throws ResourceException ;
	
	/**
	 * @param avatarId
	 * @param location
	 * @throws ResourceException
	 */
	public void cleanOldSavedAvatarFolder(String avatarId, String location) throws ResourceException;
	
	/**
	 * saves the thumbnail file for the group
	 * 
	 * <br/>
	 * @param groupId
	 *            - used for the folder name
	 * @param fileName
	 *            - file name for the thumbnail
	 * @param thumbInByteArray
	 *            - thumbnail in byte array to be saved in the file
	 * @throws ResourceException
	 */
	void saveDownloadedGroupThumbnail(int groupId, String fileName, byte[] thumbInByteArray) throws ResourceException;
	
	/**
	 * @return - true if deleted successfully
	 */
	boolean deleteResources() throws ResourceException;

	/**
	 * Gives path lookups without going through the file operations of this interface.
	 */
	PathQuery getPathQuery();
	
	 /** 
     * 
     * @param pathToDir - file path of the directory
     * to be deleted recursively
     * 
     * @return <code>true</code> if all directories
     * were deleted.<br/>
     * 
     * <code>false</code> otherwise.<br/>
     * 
     */
    
    public boolean deleteDirectory(String pathToDir);

}
