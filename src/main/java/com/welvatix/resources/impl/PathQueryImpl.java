/*
 * Builds absolute file-system paths for avatar and animation resources by joining strings with
 * File.separator; nothing is created or checked on disk. Most paths start from
 * getResourcesAvatarCategoryPath, which puts the caller's resource folder under the
 * external-storage root plus APP_NAME/.3d_/resources. From there they branch into downloaded
 * (avatars, animations, groups, styles, shared sprites and accessories) or generated (rendered
 * animation images, text images, saved-avatar list). The public interface methods mostly forward
 * to static helpers that are layered on each other, so changing one folder constant or helper
 * moves every path built on it. The key store, certificate and GIF paths sit outside this tree.
 */
package com.welvatix.resources.impl;

import android.content.Context;
import android.os.Environment;

import com.welvatix.resources.PathQuery;

import java.io.File;

/**
 * Every storage-root constant here is read from Environment.getExternalStorageDirectory once, when
 * the class is initialised, so a later change of that directory is not seen by any path built
 * here.
 */
public class PathQueryImpl implements PathQuery {

	static final String FILE_EXTN = ".jpg";

	static final String ATTACHMENT_FILE_EXTN = ".jpg";

	static final int MAX_SAVED_AVATAR_COUNT = 10;

	/**
	 * This specifies the file is present in internal memory.
	 */
	static final int FILE_TYPE_INTERNAL = 2;

	/**
	 * This specifies the file is present in external memory.
	 */
	static final int FILE_TYPE_SDCARD = 1;

	/**
	 * Current application name.
	 */
	static final String APP_NAME = "Xpresso";

	/**
	 * Key pad Extension.
	 */
	static final String KEY_PAD_FILE_EXTN = ".png";

	/**
	 * animation file extension.
	 */
	static final String ANIMATION_EXTENSION = ".mobiAnim";

	/**
	 * Folder, Where the 3D resources to be stored.
	 */
	static final String RESOURCES = "resources";

	/**
	 * System folder name.
	 */
	static final String SYSTEM_FOLDER_NAME = "System";

	/**
	 * Prefix for high resolution resource packs, like high_x00002.
	 */
	static final String HIGHRESPACKEXTENSION = "high_";

	/**
	 * Prefix for low resolution resource packs, like low_x00002.
	 */
	static final String LOWRESPACKEXTENSION = "low_";

	/**
	 * Resource name is .3d_id.
	 */
	static final String THREE_DIM = ".3d_";

	/**
	 * Default animation id of the system.
	 */
	static final String DEFAULT_ANIMATION_ID = "b1000000" + PathQueryImpl.IMAGE_EXTN;

	/**
	 * Avatar default animation.
	 */
	static final String AVATAR_DEFAULT_ANIMATION = "smiley";

	/**
	 * Image extension definition to append for the image files.
	 */
	static final String IMAGE_EXTN = ".png";

	/**
	 * JSON extension.
	 */
	public static final String JSON_EXTN = ".json";

	/**
	 * Avatar type index representing Human.
	 */
	static final String AVATAR_TYPE_HUMAN = "0";

	/**
	 * Avatar pack config file name.
	 */
	static final String AVATAR_PACK_CONFIG_FILE_NAME = "av" + "config" + PathQueryImpl.JSON_EXTN;

	/**
	 * Zip extension.
	 */
	public static final String ZIP_EXTN = ".zip";

	/**
	 * Common folder name.
	 */
	static final String COMMON_SPRITES = "csr";

	/**
	 * Downloaded folder name.
	 */
	static final String DOWNLOADED_ = "downloaded";

	/**
	 * Animation folder name.
	 */
	static final String DOWNLOADED_ANIMATIONS_ = "animations";

	/**
	 * Generated folder name.
	 */
	static final String GENERATED_ = "generated";

	/**
	 * Sprites folder name of downloaded.
	 */
	static final String SPRITES_ = "sr";

	/**
	 * Accessories folder name of downloaded.
	 */
	static final String ACCESSORIES_ = "ac";

	/**
	 * background image folder name.
	 */
	static final String MOOD_IMAGE_BG_ = "mi";

	/**
	 * Animation name of download resource.
	 */
	static final String ANIMATIONS_ = "an";

	/**
	 * Animation thumbnail of downloaded resource.
	 */
	static final String THUMBNAIL_ANIMATIONS_ = "ln";

	/**
	 * common accessories folder name.
	 */
	static final String COMMON_ACCESSORIES = "ca";

	/**
	 * Assets folder name of resource.
	 */
	static final String ASSETS = "as";

	/**
	 * Mesh folder name of resource.
	 */
	static final String MESH = "me";

	/**
	 * Animation images name of generated.
	 */
	static final String ANIMATION_IMAGES_ = "animation_images";

	/**
	 * Animation images cache folder name of generated.
	 */
	static final String ANIMATION_IMAGES_CACHE = "animation_images_cache";

	/**
	 * Application root directory on external storage.
	 */
	static final String EXTERNAL_STORAGE_APP_DIRECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ PathQueryImpl.APP_NAME;

	/**
	 * Save root directory.
	 */
	static final String EXTERNAL_STORAGE_DIRECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Resources folder name.
	 */
	static final String RESOURCES_ = "resources";

	/**
	 * Saved avatars folder name.
	 */
	static final String SAVED_AVATARS = "SavedAvatars";

	/**
	 * Saved avatars file name.
	 */
	static final String SAVED_AVATAR_FILE_NAME = "saved_avatars.txt";

	/**
	 * Default external directory for 3D application.
	 */
	static final String EXTERNAL_STORAGE_APP_DIRECTORY_3D = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ PathQueryImpl.APP_NAME + File.separator + PathQueryImpl.THREE_DIM;

	/**
	 * Downloaded folder to save avatar.
	 */
	static final String DOWNLOADED_AV_ = PathQueryImpl.DOWNLOADED_
			+ File.separator + "av";

	/**
	 * Default file path.
	 */
	static String device_file_path = PathQueryImpl.EXTERNAL_STORAGE_APP_DIRECTORY;

	/**
	 * GIF Location to save the GIFs created Temporarily.
	 */
	static final String GIF_LOCATION = APP_NAME + File.separator + "GIF";

	/**
	 * Same folder name that GIF_LOCATION appends under APP_NAME.
	 */
	static final String GIF = "GIF";

	static final String IMAGES = "QugoImages";

	/**
	 * Initial resources SQL file name.
	 */
	static final String RESOURCES_SQL_FILE = "integration_resource_initial.sql";

	/**
	 * Joined after the downloaded folder and STYLE_LOCATION by getBackGroundImagePath, giving
	 * .../downloaded/Styles/bg.
	 */
	static final String BG_LOCATION = "bg";

	static final String STYLE_LOCATION = "Styles";

	/**
	 * Generated text images are split into TEXT_IMAGES_DEFAULT and TEXT_IMAGES_CUSTOM subfolders
	 * by getTextImagePath.
	 */
	static final String TEXT_IMAGES = "text_images";

	static final String TEXT_IMAGES_DEFAULT = "default";

	static final String TEXT_IMAGES_CUSTOM = "custom";

	/**
	 * Sits inside GROUPS_, giving .../downloaded/groups/group_images for group thumbnails.
	 */
	static final String GROUP_IMAGES_ = "group_images";

	static final String GROUPS_ = "groups";

	/**
	 * Colour tables live under the downloaded avatar folder, not under animations:
	 * .../downloaded/av/colors/color_swatch and .../downloaded/av/colors/color_table.
	 */
	static final String COLOR_TABLE_DIR = "colors";

	static final String COLOR_TABLE_SWATCH = "color_swatch";

	static final String COLOR_TABLE_TABLE = "color_table";

	/**
	 * Same result as getCommonSpritesPath; for relativePath "h1" it is
	 * .../.3d_/resources/h1/downloaded/csr.
	 */
	@Override
	public String getCommonSpritesFullPath(String relativePath) {
		return getCommonSpritesPath(relativePath);
	}

	/**
	 * Appends fileName inside the animation's thumbnail folder, e.g. resourcePath "h1", id "a7",
	 * fileName "t.png" gives .../resources/h1/downloaded/animations/a7/ln/t.png.
	 */
	@Override
	public String getDownloadedAnimation3DThumbnailFilePath(
			String resourcePath, String id, String fileName) {

		return getDownloadedAnimationIdLnPath(resourcePath, id)
				+ File.separator + fileName;
	}

	/**
	 * The cache folder sits inside the animation_images folder of the generated id folder:
	 * .../generated/<id>/animation_images/animation_images_cache.
	 */
	@Override
	public String geAnimationImagesCache(String resourceHashPath, String id) {
		return getGeneratedAnimationCacheImagePath(resourceHashPath, id);
	}

	@Override
	public String getAnimationFileFullPath(String resourcePath, String id) {
		return getDownloadedAnimationIdAnPath(resourcePath, id);
	}

	public String getAnimationAccesoryFullPath(String resourcePath, String id) {
		return getDownloadedAnimationIdAcPath(resourcePath, id);
	}

	/**
	 * Returns the per-animation folder that the an, ln, sr and ac helpers below extend.
	 */
	@Override
	public String getDownloadedAnimationPath(String resourcePath, String imageId) {
		return getDownloadedAnimationIdPath(resourcePath, imageId);
	}

	/**
	 * animationId picks the generated folder and imageId becomes the file name with IMAGE_EXTN,
	 * e.g. "a7" and "e3" give .../generated/a7/animation_images/e3.png.
	 */
	@Override
	public String getGeneratedStickerPath(String resourcePath,
			String animationId, String imageId) {
		return getGeneratedAnimationIDImagePath(resourcePath, animationId,
				imageId);
	}

	/**
	 * Unlike the other builders, this result ends with a separator, so a file name can be appended
	 * without adding another; "h1" and "a7" give .../resources/h1/generated/a7/.
	 */
	@Override
	public String getGeneratedPathWithAvatar(String resourcePath, String id) {
		return getResourcesAvatarCategoryPath(resourcePath) + File.separator
				+ GENERATED_ + File.separator + id + File.separator;
	}

	/**
	 * Same folder as the generated animation images of id ad: .../generated/<ad>/animation_images.
	 */
	@Override
	public String getKeypadImagesPathForAvatar(String resourceHashPath,
			String ad) {
		return getGeneratedAnimationImagesPath(resourceHashPath, ad);
	}

	public String getKeypadImageSaveLocation(String avatarD,
			String resourceHashPath) {
		return getGeneratedAnimationImagesPath(avatarD, resourceHashPath);
	}

	/**
	 * Resolves to .../downloaded/av/<id>/me, beside the as and ac folders of the same avatar.
	 */
	@Override
	public String getAvatarMeshFullPath(String resourcePath, String id) {
		return getAvatarMeshPath(resourcePath, id);
	}

	@Override
	public String getAvatarAssetsPathByAvatarId(String resourcePath,
			String avatarId) {
		return getAvatarAssetsPath(resourcePath, avatarId);
	}

	@Override
	public String getCommonAccessoriesFullPath(String relativePath) {
		return getCommonAccessoriesPath(relativePath);
	}

	/**
	 * Root folder for downloaded animations, and also the parent of the initial resources SQL
	 * file.
	 */
	@Override
	public String getDownloadedAnimationExtractionFullPath(String relativePath) {
		return getDownloadedAnimationsPath(relativePath);
	}

	/**
	 * Gives .../generated/<avatarId> with no trailing separator, which is the only difference from
	 * getGeneratedPathWithAvatar.
	 */
	@Override
	public String getGeneratedAvatarHashPathForAvatar(String resourcePath,
			String avatarId) {
		return getGeneratedPath(resourcePath) + File.separator + avatarId;
	}

	/**
	 * Returns a folder, not a file: the animation's ln folder, to which
	 * getDownloadedAnimation3DThumbnailFilePath appends a file name.
	 */
	@Override
	public String getAnimationThumbnailFullPath(String hash_3D, String aniId) {
		return getDownloadedAnimationIdLnPath(hash_3D, aniId);
	}

	/**
	 * String.hashCode can be negative, so a name such as -1234.gif is possible, and equal
	 * extension strings always map to the same file.
	 */
	@Override
	public String getGIFFullPath(Context context, String obj,
			String origFileName, String extension) {
		// The GIF file is named after the hash code of the last argument.
		return PathQueryImpl.getGIFPathForSave(context) + File.separator
				+ extension.hashCode() + ".gif";
	}

	@Override
	public String getDownloadedGroupImagePath(String resourcePath) {
		return PathQueryImpl.getDownloadedGroupThumbnailPath(resourcePath);
	}

	/**
	 * Returns the relative path APP_NAME/GIF; getGIFPathForSave prefixes it with the
	 * external-storage root to make it absolute.
	 */
	@Override
	public String getGIFPath() {
		return PathQueryImpl.GIF_LOCATION;
	}

	@Override
	public String getBackGroundImagePath(String resourcePath) {
		return PathQueryImpl.getDownloadedPath(resourcePath)
				+ File.separator + STYLE_LOCATION + File.separator + BG_LOCATION;
	}

	/**
	 * Avatar helpers start from getDownloadedAvatarPath, then add the avatar id and a two-letter
	 * folder; "h1" and "v2" give .../resources/h1/downloaded/av/v2/as.
	 */
	static String getAvatarAssetsPath(String resourcePath, String avatarId) {
		return PathQueryImpl.getDownloadedAvatarPath(resourcePath)
				+ File.separator + avatarId + File.separator
				+ PathQueryImpl.ASSETS;
	}

	static String getAvatarMeshPath(String resourcePath,
			String avatarId) {
		return PathQueryImpl.getDownloadedAvatarPath(resourcePath)
				+ File.separator + avatarId + File.separator + PathQueryImpl.MESH;
	}

	/**
	 * ACCESSORIES_ is the same ac name used under animation folders, but here it sits under the
	 * avatar id, so the two paths differ.
	 */
	static String getAvatarAccessoryPath(String resourcePath,
			String avatarId) {
		return PathQueryImpl.getDownloadedAvatarPath(resourcePath)
				+ File.separator + avatarId + File.separator
				+ PathQueryImpl.ACCESSORIES_;
	}

	/**
	 * The pack config file lies directly in the av folder, not per avatar:
	 * .../downloaded/av/avconfig.json.
	 */
	static String getAvatarConfigPath(String resourcePath) {
		return PathQueryImpl.getDownloadedAvatarPath(resourcePath)
				+ File.separator + PathQueryImpl.AVATAR_PACK_CONFIG_FILE_NAME;
	}

	/**
	 * DOWNLOADED_AV_ already holds a separator between downloaded and av, so this yields
	 * .../resources/<r>/downloaded/av.
	 */
	static String getDownloadedAvatarPath(String resourcePath) {
		return PathQueryImpl.getResourcesAvatarCategoryPath(resourcePath)
				+ File.separator + PathQueryImpl.DOWNLOADED_AV_;
	}

	/**
	 * The SQL file sits in the animations folder:
	 * .../downloaded/animations/integration_resource_initial.sql.
	 */
	static String getResourcesSqlFile(String resourcePath) {
		return PathQueryImpl.getDownloadedAnimationsPath(resourcePath)
				+ File.separator + PathQueryImpl.RESOURCES_SQL_FILE;
	}

	static String getDownloadedGroupsPath(String resourcePath) {
		return PathQueryImpl.getDownloadedPath(resourcePath)
				+ File.separator + GROUPS_;
	}

	static String getDownloadedGroupThumbnailPath(String resourcePath) {
		return PathQueryImpl.getDownloadedGroupsPath(resourcePath)
				+ File.separator + GROUP_IMAGES_;
	}

	/**
	 * Group id folders are siblings of group_images inside groups, so an id equal to group_images
	 * resolves to the thumbnail folder.
	 */
	static String getDownloadedGroupIdPath(String resourcePath,
			String id) {
		return PathQueryImpl.getDownloadedGroupsPath(resourcePath)
				+ File.separator + id;
	}

	static String getColorSwatchTablePath(String resourcePath) {
		return PathQueryImpl.getDownloadedAvatarPath(resourcePath)
				+ File.separator + COLOR_TABLE_DIR + File.separator
				+ COLOR_TABLE_SWATCH;
	}

	static String getColorTablePath(String resourcePath) {
		return PathQueryImpl.getDownloadedAvatarPath(resourcePath)
				+ File.separator + COLOR_TABLE_DIR + File.separator
				+ COLOR_TABLE_TABLE;
	}

	/**
	 * A file path, not a folder: .../generated/saved_avatars.txt, one file for every avatar under
	 * that resource path.
	 */
	@Override
	public String getSavedAvatarPath(String resourcePath) {
		return getGeneratedPath(resourcePath)
				+ File.separator + PathQueryImpl.SAVED_AVATAR_FILE_NAME;
	}

	/**
	 * Parent of every per-animation path: .../downloaded/animations.
	 */
	static String getDownloadedAnimationsPath(String resourcePath) {
		return PathQueryImpl.getDownloadedPath(resourcePath)
				+ File.separator + PathQueryImpl.DOWNLOADED_ANIMATIONS_;
	}

	/**
	 * id is appended as given, so an empty id yields the animations folder followed by a trailing
	 * separator.
	 */
	static String getDownloadedAnimationIdPath(String resourcePath,
			String id) {
		return PathQueryImpl.getDownloadedAnimationsPath(resourcePath)
				+ File.separator + id;
	}

	static String getDownloadedAnimationIdAnPath(String resourcePath,
			String id) {
		return PathQueryImpl.getDownloadedAnimationIdPath(resourcePath, id)
				+ File.separator + PathQueryImpl.ANIMATIONS_;
	}

	static String getDownloadedAnimationIdLnPath(String resourcePath,
			String id) {
		return PathQueryImpl.getDownloadedAnimationIdPath(resourcePath, id)
				+ File.separator + PathQueryImpl.THUMBNAIL_ANIMATIONS_;
	}

	/**
	 * Sprite folder for one animation; shared sprites instead use COMMON_SPRITES directly under
	 * downloaded.
	 */
	static String getDownloadedAnimationIdSrPath(String resourcePath,
			String id) {
		return PathQueryImpl.getDownloadedAnimationIdPath(resourcePath, id)
				+ File.separator + PathQueryImpl.SPRITES_;
	}

	static String getDownloadedAnimationIdAcPath(String resourcePath,
			String id) {
		return PathQueryImpl.getDownloadedAnimationIdPath(resourcePath, id)
				+ File.separator + PathQueryImpl.ACCESSORIES_;
	}

	/**
	 * Base of the downloaded branch; most downloaded paths are built on this result.
	 */
	static String getDownloadedPath(String resourcePath) {
		return PathQueryImpl.getResourcesAvatarCategoryPath(resourcePath)
				+ File.separator + PathQueryImpl.DOWNLOADED_;
	}

	/**
	 * Base of the generated branch, a sibling of downloaded under the same resource folder.
	 */
	static String getGeneratedPath(String resourcePath) {
		return PathQueryImpl.getResourcesAvatarCategoryPath(resourcePath)
				+ File.separator + PathQueryImpl.GENERATED_;
	}

	/**
	 * isDefault only chooses the last folder name: true gives .../generated/text_images/default,
	 * false gives .../generated/text_images/custom.
	 */
	static String getTextImagePath(String resourcePath,
			boolean isDefault) {
		if (isDefault) {
			return PathQueryImpl.getGeneratedPath(resourcePath)
					+ File.separator + TEXT_IMAGES + File.separator
					+ TEXT_IMAGES_DEFAULT;
		} else {
			return PathQueryImpl.getGeneratedPath(resourcePath)
					+ File.separator + TEXT_IMAGES + File.separator
					+ TEXT_IMAGES_CUSTOM;
		}
	}

	/**
	 * text is used verbatim as the file name, so any separator inside it adds folder levels.
	 */
	static String getTextImagePathForText(String resourcePath,
			String text, boolean isDefault) {
		return PathQueryImpl.getTextImagePath(resourcePath, isDefault)
				+ File.separator + text;
	}

	/**
	 * imageId is inserted between generated and animation_images: "h1" and "a7" give
	 * .../resources/h1/generated/a7/animation_images.
	 */
	static String getGeneratedAnimationImagesPath(
			String resourcePath, String imageId) {
		return PathQueryImpl.getGeneratedPath(resourcePath) + File.separator
				+ imageId + File.separator + PathQueryImpl.ANIMATION_IMAGES_;
	}

	/**
	 * The file name is emotionId plus IMAGE_EXTN, so "e3" becomes e3.png, and an id already ending
	 * in .png gets the extension twice.
	 */
	static String getGeneratedAnimationIDImagePath(
			String resourcePath, String imageId, String emotionId) {
		return PathQueryImpl.getGeneratedAnimationImagesPath(resourcePath,
				imageId) + File.separator + emotionId + PathQueryImpl.IMAGE_EXTN;
	}

	static String getGeneratedAnimationCacheImagePath(
			String resourcePath, String imageId) {
		return PathQueryImpl.getGeneratedAnimationImagesPath(resourcePath,
				imageId) + File.separator + PathQueryImpl.ANIMATION_IMAGES_CACHE;
	}

	/**
	 * Builds downloaded/csr by hand rather than through getDownloadedPath; both give the same
	 * prefix today, but changing getDownloadedPath alone would not move this folder.
	 */
	static String getCommonSpritesPath(String resourcePath) {
		return PathQueryImpl.getResourcesAvatarCategoryPath(resourcePath)
				+ File.separator + PathQueryImpl.DOWNLOADED_
				+ File.separator + PathQueryImpl.COMMON_SPRITES;
	}

	static String getCommonAccessoriesPath(String resourcePath) {
		return PathQueryImpl.getDownloadedPath(resourcePath)
				+ File.separator + PathQueryImpl.COMMON_ACCESSORIES;
	}

	/**
	 * Lives in the app's internal files directory from Context.getFilesDir, not on external
	 * storage like the resource paths.
	 */
	static String getKeyStorePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator
				+ "ts.ks";
	}

	/**
	 * Same internal files directory as the key store.
	 */
	static String getCertificatPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator
				+ "mobi_ca.crt";
	}

	/**
	 * Root of all resource paths: resourcePath is appended verbatim, so "h1" gives the
	 * external-storage root plus APP_NAME/.3d_/resources/h1, and a null resourcePath becomes the
	 * text null through string concatenation.
	 */
	static String getResourcesAvatarCategoryPath(String resourcePath) {
		return PathQueryImpl.EXTERNAL_STORAGE_APP_DIRECTORY_3D
				+ File.separator + PathQueryImpl.RESOURCES_
				+ File.separator + resourcePath;
	}

	/**
	 * Returns the .3d_ folder itself, one level above the resources folder that
	 * getResourcesAvatarCategoryPath adds.
	 */
	@Override
	public String getResourceRootDirectory() {
		return PathQueryImpl.EXTERNAL_STORAGE_APP_DIRECTORY_3D;
	}

	/**
	 * The result is the external-storage root followed by GIF_LOCATION, that is the root plus
	 * APP_NAME/GIF.
	 */
	static String getGIFPathForSave(Context context) {
		return PathQueryImpl.EXTERNAL_STORAGE_DIRECTORY
				+ File.separator + GIF_LOCATION;
	}

	/**
	 * Same as getDownloadedPath: .../resources/<r>/downloaded.
	 */
	@Override
	public String getResourceDownloadFullPath(String resourcePath) {
		return PathQueryImpl.getDownloadedPath(resourcePath);
	}

}
