/*
 * Interface for building file-system paths to resources, such as sprites, accessories,
 * backgrounds, avatar assets and meshes, and saved avatars. It also covers generated stickers and
 * keypad images, downloaded animations, thumbnails, group images and GIFs. Each method returns a
 * String path built from the ids, names or hashes passed in. Callers get an implementation through
 * ResourceManager.getPathQuery().
 */
package com.welvatix.resources;

import android.content.Context;

/**
 * 
 * Gives access to the resource paths.
 *
 */
public interface PathQuery 
{
	public String getCommonSpritesFullPath(String backgroundName);
	
	public String getAnimationFileFullPath(String avatarId, String fileName);
	
	public String getResourceDownloadFullPath(String resources);
	public String getResourceRootDirectory() ;
	public  String getSavedAvatarPath(String imageName);
	
	public  String getBackGroundImagePath(String imageName);
	public  String getCommonAccessoriesFullPath(String bgId);
	public  String getAvatarAssetsPathByAvatarId(String avatarId, String zId) ;
	
	public  String getGeneratedStickerPath( String animationImageDirectory, String zId, String type);
	
	public  String getGeneratedAvatarHashPathForAvatar(String avatarId, String hash);

	public  String getGeneratedPathWithAvatar(String avatarId, String zId);
	public  String getKeypadImagesPathForAvatar(String avatarId, String zId);
	
	
	public String getDownloadedAnimationExtractionFullPath(String animationId);
	public String getDownloadedAnimationPath(String animationId, String assetName);
	
	public String getDownloadedAnimation3DThumbnailFilePath( String _3DAnimationFileName, String animationId, String assetName);

	public  String getDownloadedGroupImagePath( String animationId);
	
	public String getAnimationThumbnailFullPath(String animationId, String fileName);
	
	public  String getAvatarMeshFullPath(String avatarId, String fileName) ;
	
	public String geAnimationImagesCache(String animationId, String itemId);
	
	/**
	 * Takes no arguments, unlike getGIFFullPath, which needs a Context and an animation name, item
	 * id and type.
	 */
	public String getGIFPath();
	
	public String getGIFFullPath(Context context, String animationName, String itemId, String animationType);
}
